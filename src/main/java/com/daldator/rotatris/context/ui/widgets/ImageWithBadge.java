/*
 * Overlays an image and a table in a stack so that the badge sits in the bottom-right corner of
 * the image. The constructor hands the badge its table cell and then runs setBadge again, which is
 * what sizes that cell. The stack itself receives touches while the image ignores them.
 */
package com.daldator.rotatris.context.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;

public class ImageWithBadge
    extends Stack
{
  AdvImage image;
  public Badge badge;

  public ImageWithBadge(AdvImage image, float badgeSize, Badge.BADGE_COLOR color, int form, Badge.BADGE_TYPE type)
  {
    this.image = image;
    this.setTransform(true);
    this.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
    addActor(this.image);

    Table table = new Table();
    this.badge = new Badge(form, color, type, badgeSize);
    this.image.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
    // The origin is at the image centre so that transforms such as scaling pivot there.
    setOrigin(this.image.getWidth() / 2, this.image.getHeight() / 2);
    // The top row holds a growing cell and the bottom row a growX spacer, which push the badge
    // right and down.
    table.add().grow();
    table.add().row();
    table.add().growX();
    // align(20) combines Align.bottom and Align.right.
    Cell badgeCell = table.add(this.badge).align(20);
    this.badge.cell = badgeCell;
    // Badge.setup is still false at this point, so this call applies the background and the cell
    // size now that cell is set.
    this.badge.setBadge(this.badge.color, this.badge.form, this.badge.type);
    addActor(table);
  }

  private Badge getBadge()
  {
    return this.badge;
  }

  private void setImage(TextureRegion texture) {
    this.image.setTexture(texture);
  }

  private void setImage(String name) {
    this.image.setTexture(SkinManager.getInstance().getRegion(name));
  }

  public final void setBadgeCount(int count) {
    this.badge.setBadgeCount(count);
  }
}
