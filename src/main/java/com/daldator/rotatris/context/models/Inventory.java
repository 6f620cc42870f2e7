/*
 * Holds a player's item counts and currency balance, plus the catalogue of purchasable items.
 * create is the way to obtain an instance and starts the balance at 50. Items never added count as
 * 0, and both removal methods throw rather than let a count or the balance go negative. The Item
 * enum gives each entry a coin price, a skin icon and a module flag. Modules carry timed
 * durations, turned into localized text and milliseconds, while the four consumables map to and
 * from PowerUp. Unlocks depend on GameManager's settings flags.
 */
package com.daldator.rotatris.context.models;

import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.models.game.PowerUp;

import java.util.HashMap;

public class Inventory {

  public static final String COIN_IMAGE = "coin";

  /**
   * Zero or more items with their amounts.
   */
  public HashMap<Item, Integer> items = new HashMap<>();

  /**
   * Currency is the total known currency.
   */
  public int currency;

  //
  // CONSTRUCTORS
  //

  private Inventory() {
  }

  /**
   * The only way to build an instance, since the constructor is private; each new inventory starts
   * with 50 currency and no items.
   */
  public static Inventory create() {
    Inventory inventory = new Inventory();
    inventory.setCurrency();
    return inventory;
  }

  //
  // HELPERS
  //

  public final int getAmount(Item item) {
    // Items never added are absent from the map and count as 0, so callers never receive null.
    if (items.containsKey(item))
      return items.get(item);
    else
      return 0;
  }

  private int getCurrency() {
    return this.currency;
  }

  /**
   * Seeds the starting balance of 50; called only from create.
   */
  private void setCurrency() {
    this.currency = 50;
  }

  /**
   * No bounds check: a negative amount lowers the balance, and very large sums wrap around through
   * int overflow.
   */
  private void addCurrency(int amount) {
    this.currency += amount;
  }

  /**
   * Removing currency can only happen if this results in a current >= 0.
   *
   * @param amount the amount to remove
   */
  private void removeCurrency(int amount) {
    // Removing exactly the whole balance is allowed. With a balance of 50, removing 51 throws and
    // removing 50 leaves 0. A negative amount passes the check and raises the balance.
    if (amount > currency)
      throw new RuntimeException("Currency cannot be < 0");
    this.currency -= amount;
  }

  private void addItem(Item item, int amount) {
    // A missing item starts from 0, so adding 3 the first time stores 3.
    int current = this.getAmount(item);
    this.items.put(item, current + amount);
  }

  /**
   * Remove an item from the player's inventory.
   *
   * @param item   the item
   * @param amount the amount
   */
  private void removeItem(Item item, int amount) {
    int current = this.getAmount(item);
    // Removing every unit leaves the key mapped to 0 instead of deleting it, and getAmount reports
    // 0 either way.
    if (amount > current)
      throw new RuntimeException("cannot remove more items than in inventory");
    this.items.put(item, current - amount);
  }

  //
  // INNER CLASSES
  //

  public enum Item {
    /**
     * The arguments are the price in coins, the skin icon name and whether the item is a timed
     * module; module durations come from getModuleTimeSeconds.
     */
    BOMB(5, "bomb_orange", false),
    UNDO(10, "undo_orange", false),
    FILL(20, "fill_orange", false),
    CLEANUP(40, "cleanup_orange", false),
    CHANCE_MODULE(50, "chance_orange", true),
    SLOMO_MODULE(20, "slomo_orange", true),
    BIG_BOMB_MODULE(40, "bigger_bomb_orange", true);

    public int priceCoins;
    public String icon;
    public boolean module;

    Item(int priceCoins, String icon, boolean module) {
      this.priceCoins = priceCoins;
      this.icon = icon;
      this.module = module;
    }

    public final String getTitle() {
      // For example, BOMB reads the localized text under "item_title_bomb".
      String key = "item_title_" + this.name().toLowerCase();
      return LabelText.getInstance().get(key);
    }

    public final String getDescription() {
      // Module descriptions are format strings filled with the duration. SLOMO_MODULE gets 300/60
      // = 5 minutes, CHANCE_MODULE 43200/3600 = 12 hours and BIG_BOMB_MODULE 21600/3600 = 6 hours.
      if (this == Item.SLOMO_MODULE)
        return LabelText.formatText("item_description_" + this.name().toLowerCase(), this.getModuleTimeSeconds() / 60);
      else if (this == Item.CHANCE_MODULE || this == Item.BIG_BOMB_MODULE)
        return LabelText.formatText("item_description_" + this.name().toLowerCase(), this.getModuleTimeSeconds() / 3600);
      else {
        String key = "item_description_" + this.name().toLowerCase();
        return LabelText.getInstance().get(key);
      }
    }

    public final String getModuleTimeText() {
      // Integer division truncates, which is exact for the current durations.
      if (this == Item.SLOMO_MODULE)
        return "" + this.getModuleTimeSeconds() / 60 + " " + LabelText.getInstance().get("minutes");
      else if (this == Item.CHANCE_MODULE || this == Item.BIG_BOMB_MODULE)
        return "" + this.getModuleTimeSeconds() / 3600 + " " + LabelText.getInstance().get("hours");
      // Non-module items have no duration text.
      return "";
    }

    public final long getModuleTime() {
      // Converts to milliseconds; the 1000L literal makes the multiplication long, so
      // CHANCE_MODULE gives 43,200,000.
      return this.getModuleTimeSeconds() * 1000L;
    }

    private int getModuleTimeSeconds() {
      // Durations in seconds exist only for modules; every other item falls through to 0.
      switch (this) {
        case SLOMO_MODULE:
          return 300;
        case CHANCE_MODULE:
          return 43200;
        case BIG_BOMB_MODULE:
          return 21600;
      }
      return 0;
    }

    public final boolean isUnlocked() {
      // UNDO, FILL and CLEANUP depend on the easy, medium and hard unlock flags in the game
      // settings; every other item is always unlocked.
      switch (this) {
        case UNDO:
          return GameManager.getInstance().settingsController.settings.easyUnlocked;
        case FILL:
          return GameManager.getInstance().settingsController.settings.mediumUnlocked;
        case CLEANUP:
          return GameManager.getInstance().settingsController.settings.hardUnlocked;
        default:
          break;
      }
      return true;
    }

    private String getIcon() {
      return this.icon;
    }

    private int getPriceCoins() {
      return this.priceCoins;
    }

    private boolean isModule() {
      return this.module;
    }

    public final PowerUp toPowerUp() {
      return Inventory.Item.toPowerUp(this);
    }

    private static PowerUp toPowerUp(Item item) {
      // Each consumable maps to the PowerUp of the same name; modules have no power-up and yield
      // null.
      switch (item) {
        case BOMB:
          return PowerUp.BOMB;
        case UNDO:
          return PowerUp.UNDO;
        case FILL:
          return PowerUp.FILL;
        case CLEANUP:
          return PowerUp.CLEANUP;
      }
      return null;
    }

    private static Item fromPowerUp(PowerUp powerUp) {
      // Inverse of toPowerUp for the four consumables; any other PowerUp gives null, and a null
      // argument makes the switch throw NullPointerException.
      switch (powerUp) {
        case BOMB:
          return Item.BOMB;
        case UNDO:
          return Item.UNDO;
        case FILL:
          return Item.FILL;
        case CLEANUP:
          return Item.CLEANUP;
      }
      return null;
    }
  }
}
