/*
 * An item icon with a badge that refreshes from the inventory on each draw. When the item is
 * owned, the badge shows "+count" on yellow. Otherwise it shows the coin price on a currency
 * badge, green if the current currency covers the price and red if not. setItem changes the item
 * and its icon.
 */
package com.daldator.rotatris.context.ui.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.daldator.rotatris.context.control.InventoryController;
import com.daldator.rotatris.context.models.Inventory;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;

public final class ItemImage extends ImageWithBadge
{
  public Inventory.Item item;

  private boolean autoGetCount = true;

  public ItemImage(Inventory.Item item, float size, float badgeSize)
  {
    // Starts as a yellow rounded-square normal badge; draw overwrites its text and look on the
    // first frame.
    super(new AdvImage.Builder().withRegion(item.icon).withSize(size, size).build(), badgeSize, Badge.BADGE_COLOR.YELLOW, Badge.BADGE_FORM.ROUNDED_SQUARE, Badge.BADGE_TYPE.NORMAL);

    this.item = item;
  }

  private Inventory.Item getItem()
  {
    return this.item;
  }

  @Override
  public final void draw(Batch batch, float parentAlpha)
  {
    if (this.autoGetCount) {
      int count = InventoryController.getInstance().getItemAmount(this.item);
      int price = this.item.priceCoins;
      boolean canBuy = InventoryController.getInstance().inventory.currency >= price;

      // A count of zero or less falls through to the price branch; a price of 1500 shows "1.5K".
      if (count > 0) {
        this.badge.setBadgeText("+" + count);
        this.badge.setBadge(Badge.BADGE_COLOR.YELLOW, Badge.BADGE_FORM.ROUNDED_SQUARE, Badge.BADGE_TYPE.NORMAL);
      } else {
        this.badge.setBadgeCount(price);
        this.badge.setBadge(canBuy ? Badge.BADGE_COLOR.GREEN : Badge.BADGE_COLOR.RED, Badge.BADGE_FORM.ROUNDED_SQUARE, Badge.BADGE_TYPE.CURRENCY);
      }
    }

    super.draw(batch, parentAlpha);
  }

  public final void setItem(Inventory.Item item) {
    this.item = item;
    String icon = item.icon;
    // The icon is looked up as a skin region by the item.icon name.
    this.image.setTexture(SkinManager.getInstance().getRegion(icon));
  }
}
