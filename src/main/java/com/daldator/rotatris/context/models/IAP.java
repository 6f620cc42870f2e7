/*
 * Lists the in-app products and links each one to the store, the UI and the player's rewards. The
 * store identifier is the constant's lowercased name: getOffer builds a gdx-pay Offer from it, and
 * getById maps it back. Title, description and price are read from IAPController's store record,
 * with fixed fallbacks when no record exists. reward grants the purchase: currency packs add their
 * getAmount to InventoryController, and REMOVE_ADS writes a persisted flag that isOwned later
 * reads through SessionController. Most instance methods have a private static twin with the same
 * logic.
 */
package com.daldator.rotatris.context.models;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.daldator.rotatris.context.control.IAPController;
import com.daldator.rotatris.context.control.InventoryController;
import com.daldator.rotatris.context.control.SessionController;
import com.daldator.rotatris.context.ui.managers.SkinManager;

public enum IAP {

  ONE_TIME_OFFER,
  CURRENCY_100,
  CURRENCY_200,
  CURRENCY_500,
  CURRENCY_1000,
  CURRENCY_2000,
  CURRENCY_5000,
  REMOVE_ADS;

  /**
   * For example, CURRENCY_100 gives "currency_100"; getById and getOffer build the same form.
   */
  private String getId() {
    return this.name().toLowerCase();
  }

  /**
   * Reverse of getId. It scans every constant and compares against the lowercased name, so the
   * match is case-sensitive: "CURRENCY_100" finds nothing. A null or unmatched id returns null.
   */
  public static IAP getById(String id) {
    if (id == null)
      return null;

    for (IAP iap : IAP.values()) {
      if (id.equals(iap.name().toLowerCase()))
        return iap;
    }
    return null;
  }

  /**
   * Only REMOVE_ADS can be owned, read from the session flag that reward sets; consumable packs
   * always report false.
   */
  private boolean isOwned() {
    switch (this) {
      case REMOVE_ADS:
        return SessionController.getInstance().hasRemoveAds();
    }
    return false;
  }

  /**
   * No product is ever locked.
   */
  private boolean isLocked() {
    return false;
  }

  /**
   * Static twin of isOwned() with the same rule.
   */
  private static boolean isOwned(IAP iap) {
    switch (iap) {
      case REMOVE_ADS:
        return SessionController.getInstance().hasRemoveAds();
    }
    return false;
  }

  private static boolean isLocked(IAP iap) {
    return false;
  }

  /**
   * Static twin of getTitle() with the same fallbacks and suffix stripping.
   */
  private static String getTitle(IAP iap) {
    String name = IAPController.getInstance().getIAPInformation(iap) == null ? "unknown" : IAPController.getInstance().getIAPInformation(iap).getLocalName();
    if (name == null)
      name = "unknown";
    else {
      // strip the app name suffix from the store title
      int pos = name.indexOf("(Rotatris");
      if (pos > 0)
        name = name.substring(0, pos);
    }
    return name;
  }

  public final String getTitle() {
    // The store record is looked up twice per call; a missing record or a null local name both
    // produce "unknown".
    String name = IAPController.getInstance().getIAPInformation(this) == null ? "unknown" : IAPController.getInstance().getIAPInformation(this).getLocalName();
    if (name == null)
      name = "unknown";
    else {
      // strip the app name suffix from the store title
      int pos = name.indexOf("(Rotatris");
      // The title is cut only when the marker appears after the first character. "Coins
      // (Rotatris...)" becomes "Coins " with its trailing space kept. A position of 0 or -1 leaves
      // the name whole, so the result is never emptied.
      if (pos > 0)
        name = name.substring(0, pos);
    }
    return name;
  }

  /**
   * Static twin of getDescription().
   */
  private static String getDescription(IAP iap) {
    if (IAPController.getInstance().getIAPInformation(iap) == null)
      return "unknown";
    String description = IAPController.getInstance().getIAPInformation(iap).getLocalDescription();
    return description == null ? "unknown" : description;
  }

  private String getDescription() {
    // Returns "unknown" both when no store record exists and when the record's description is
    // null.
    if (IAPController.getInstance().getIAPInformation(this) == null)
      return "unknown";
    String description = IAPController.getInstance().getIAPInformation(this).getLocalDescription();
    return description == null ? "unknown" : description;
  }

  public final String getPrice() {
    // Without a store record a fixed "$ 0.00" is shown; otherwise the store's localized price
    // string is returned unchanged.
    return IAPController.getInstance().getIAPInformation(this) == null ? "$ 0.00" : IAPController.getInstance().getIAPInformation(this).getLocalPricing();
  }

  /**
   * Static twin of getAmount() with the same table.
   */
  private static Integer getAmount(IAP iap) {
    switch (iap) {
      case REMOVE_ADS:
        return null;
      case ONE_TIME_OFFER:
        return 500;
      case CURRENCY_100:
        return 100;
      case CURRENCY_200:
        return 200;
      case CURRENCY_500:
        return 500;
      case CURRENCY_1000:
        return 1000;
      case CURRENCY_2000:
        return 2000;
      case CURRENCY_5000:
        return 5000;
    }
    return null;
  }

  public final Integer getAmount() {
    // Currency granted per product. ONE_TIME_OFFER grants 500, the same as CURRENCY_500, and
    // REMOVE_ADS returns null because it grants no currency. Every constant has a case, so the
    // final return only satisfies the compiler.
    switch (this) {
      case REMOVE_ADS:
        return null;
      case ONE_TIME_OFFER:
        return 500;
      case CURRENCY_100:
        return 100;
      case CURRENCY_200:
        return 200;
      case CURRENCY_500:
        return 500;
      case CURRENCY_1000:
        return 1000;
      case CURRENCY_2000:
        return 2000;
      case CURRENCY_5000:
        return 5000;
    }
    return null;
  }

  /**
   * Static twin of getIcon() with the same region names.
   */
  private static TextureRegion getIcon(IAP iap) {
    switch (iap) {
      case REMOVE_ADS:
        return SkinManager.getInstance().getRegion("no_ads");
      case ONE_TIME_OFFER:
        return SkinManager.getInstance().getRegion("stack_3_big");
      case CURRENCY_100:
        return SkinManager.getInstance().getRegion("stack_1");
      case CURRENCY_200:
        return SkinManager.getInstance().getRegion("stack_2");
      case CURRENCY_500:
        return SkinManager.getInstance().getRegion("stack_3");
      case CURRENCY_1000:
        return SkinManager.getInstance().getRegion("stack_4");
      case CURRENCY_2000:
        return SkinManager.getInstance().getRegion("stack_5");
      case CURRENCY_5000:
        return SkinManager.getInstance().getRegion("stack_6");
    }
    return null;
  }

  public final TextureRegion getIcon() {
    // Resolves each product to a skin region. ONE_TIME_OFFER uses the "_big" variant of the
    // stack_3 region that CURRENCY_500 uses.
    switch (this) {
      case REMOVE_ADS:
        return SkinManager.getInstance().getRegion("no_ads");
      case ONE_TIME_OFFER:
        return SkinManager.getInstance().getRegion("stack_3_big");
      case CURRENCY_100:
        return SkinManager.getInstance().getRegion("stack_1");
      case CURRENCY_200:
        return SkinManager.getInstance().getRegion("stack_2");
      case CURRENCY_500:
        return SkinManager.getInstance().getRegion("stack_3");
      case CURRENCY_1000:
        return SkinManager.getInstance().getRegion("stack_4");
      case CURRENCY_2000:
        return SkinManager.getInstance().getRegion("stack_5");
      case CURRENCY_5000:
        return SkinManager.getInstance().getRegion("stack_6");
    }
    return null;
  }

  /**
   * REMOVE_ADS is registered as an ENTITLEMENT, bought once and kept. Every other product is a
   * CONSUMABLE that can be bought again. The identifier is built the same way as getId.
   */
  private Offer getOffer() {
    switch (this) {
      case REMOVE_ADS:
        return new Offer().setIdentifier(this.name().toLowerCase()).setType(OfferType.ENTITLEMENT);
      default:
        return new Offer().setIdentifier(this.name().toLowerCase()).setType(OfferType.CONSUMABLE);
    }
  }

  /**
   * Static twin of reward() with the same grants.
   */
  private static void reward(IAP iap) {
    switch (iap) {
      case REMOVE_ADS:
        SessionController instance = SessionController.getInstance();
        // Writes the flag straight into the session preferences; flush commits it to storage so
        // ownership survives the app closing.
        instance.preferences.putBoolean("has_remove_ads", true);
        instance.preferences.flush();
        break;
      case ONE_TIME_OFFER:
        InventoryController.getInstance().addCurrency(getAmount(iap));
        break;
      case CURRENCY_100:
        InventoryController.getInstance().addCurrency(getAmount(iap));
        break;
      case CURRENCY_200:
        InventoryController.getInstance().addCurrency(getAmount(iap));
        break;
      case CURRENCY_500:
        InventoryController.getInstance().addCurrency(getAmount(iap));
        break;
      case CURRENCY_1000:
        InventoryController.getInstance().addCurrency(getAmount(iap));
        break;
      case CURRENCY_2000:
        InventoryController.getInstance().addCurrency(getAmount(iap));
        break;
      case CURRENCY_5000:
        InventoryController.getInstance().addCurrency(getAmount(iap));
        break;
    }
  }

  public final void reward() {
    // A purchase of CURRENCY_2000 adds 2000 currency. Each call on a currency pack grants again,
    // while repeating REMOVE_ADS only rewrites the same flag.
    switch (this) {
      case REMOVE_ADS:
        SessionController instance = SessionController.getInstance();
        instance.preferences.putBoolean("has_remove_ads", true);
        instance.preferences.flush();
        break;
      case ONE_TIME_OFFER:
        // getAmount returns a value for every case that reaches here, so unboxing the Integer into
        // addCurrency never meets null. REMOVE_ADS, the only null, is handled above.
        InventoryController.getInstance().addCurrency(getAmount());
        break;
      case CURRENCY_100:
        InventoryController.getInstance().addCurrency(getAmount());
        break;
      case CURRENCY_200:
        InventoryController.getInstance().addCurrency(getAmount());
        break;
      case CURRENCY_500:
        InventoryController.getInstance().addCurrency(getAmount());
        break;
      case CURRENCY_1000:
        InventoryController.getInstance().addCurrency(getAmount());
        break;
      case CURRENCY_2000:
        InventoryController.getInstance().addCurrency(getAmount());
        break;
      case CURRENCY_5000:
        InventoryController.getInstance().addCurrency(getAmount());
        break;
    }
  }
}
