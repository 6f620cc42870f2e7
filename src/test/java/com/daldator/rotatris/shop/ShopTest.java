/*
 * Drives the running game through Game's helpers to check the shop opened from the start menu's
 * coin counter. The first test collects a rewarded video, watches a 300-coin grant animate, tries
 * a paid pack, and runs a restore. The second grants coins, buys the daily deal, and checks both
 * items and coins. Each test calls Game.start itself, and reads balances or amounts before a step
 * so that assertions compare changes rather than absolute values.
 */
package com.daldator.rotatris.shop;

import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.control.DailyDealAndBonusController;
import com.daldator.rotatris.context.control.InventoryController;
import com.daldator.rotatris.context.control.SessionController;
import com.daldator.rotatris.context.models.IAP;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.widgets.AddCurrencyAnimation;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The shop overlay from the start menu: a video for coins, an unpaid purchase, restore, and the daily deal. */
class ShopTest {
    /**
     * Reads the balance from the inventory model rather than the on-screen counter, so it changes
     * as soon as coins are added, before any animation ends.
     */
    static int coins() throws Exception {
        return Game.call(() -> InventoryController.getInstance().inventory.currency);
    }

    /** The title of the last toast (call on the render thread). */
    static String toast() {
        return ToastMessageManager.getInstance().title.getText().toString();
    }

    /**
     * Waits for the start menu to be current with its Play label present before tapping. It then
     * waits for the shop screen with its Restore purchases label, so callers can tap shop entries
     * as soon as it returns.
     */
    static void openShopByTheCoinCounter() throws Exception {
        Game.waitUntil("the start menu", () -> Game.nav().currentScreen == Game.nav().startMenu && Game.find("Play") != null);
        Game.run(() -> Game.tap(Game.nav().startMenu.currencyCount));
        Game.waitUntil("the shop", () -> Game.nav().currentScreen == Game.nav().shopScreen && Game.find("Restore purchases") != null);
    }

    @Test
    void aVideoEarnsCoinsAPurchaseFailsUnpaidAndRestoreFindsNone() throws Exception {
        Game.start();
        openShopByTheCoinCounter();
        // Reaching the shop this way is expected to record in the session that the shop was
        // viewed.
        assertTrue(Game.call(() -> SessionController.getInstance().getShopViewed()));

        // watch a video: the reward dialog's collect adds 25 coins, flying to the shop's counter
        int coins = coins();
        Game.scrollAndTap("Watch a video");
        Game.waitUntil("the reward dialog", () -> Game.find("Thanks for watching") != null);
        Game.tap("Collect");
        // The check compares against the balance read before the tap, so any starting amount
        // works; for example, 100 before must be 125 after.
        assertEquals(coins + 25, coins());
        assertTrue(Game.call(() -> AddCurrencyAnimation.getInstance().stage.getActors().size > 0), "coins fly");
        Game.waitUntil("the counter to count them", () -> Game.find(" " + (coins + 25) + " ") != null);
        // After one collect the video entry is expected to show Done instead of offering another
        // video.
        assertNotNull(Game.call(() -> Game.find("Done")), "one video a day");

        // a bigger sum: 300 coins fly in as 275, the first 25 carrying two each
        Game.waitUntil("no coins in flight", () -> AddCurrencyAnimation.getInstance().stage.getActors().size == 0);
        // The earlier wait for an empty stage means the actor count below comes only from this
        // grant.
        Game.run(() -> InventoryController.getInstance().addCurrency(300));
        assertEquals(275, (int) Game.call(() -> AddCurrencyAnimation.getInstance().stage.getActors().size));

        // a coin pack: the billing service answers unpaid with an error toast
        Game.scrollAndTap(Game.call(() -> "" + IAP.CURRENCY_100.getPrice()));
        Game.waitUntil("the error toast", () -> "Shop unavailable".equals(toast()));
        // The expected balance is the starting balance plus 25 from the video and 300 from the
        // grant; the failed purchase must add nothing.
        assertEquals(coins + 325, coins());

        // restore: the dialog reports none restored
        Game.scrollAndTap("Restore purchases");
        Game.waitUntil("the restore result", () -> Game.find("0 purchases restored") != null);
        // The close and back buttons are found by image name rather than by a text label.
        Game.run(() -> Game.tap(Game.findImage("close_button")));
        Game.waitUntil("the shop again", () -> Game.find("Restore purchases") != null);
        Game.run(() -> Game.tap(Game.findImage("back_button")));
    }

    @Test
    void theDailyDealButtonSellsTodaysDealForCoins() throws Exception {
        Game.start();
        // Granting 1000 coins before opening the shop gives the balance room for the deal's price.
        Game.run(() -> InventoryController.getInstance().addCurrency(1000));
        openShopByTheCoinCounter();
        // The deal, balance and owned amount are all read before the tap, so the wait below can
        // look for exactly owned plus deal.count.
        DailyDealAndBonusController.Deal deal = Game.call(DailyDealAndBonusController::getDailyDeal);
        int coins = coins();
        int owned = Game.call(() -> InventoryController.getInstance().getItemAmount(deal.item));

        Game.scrollAndTap("Daily deal");
        Game.tap("Buy now");
        // Waiting on the item amount, rather than asserting at once, lets the purchase finish
        // after the tap. The coins must then have dropped by the deal's new price.
        Game.waitUntil("the deal to be bought", () -> InventoryController.getInstance().getItemAmount(deal.item) == owned + deal.count);
        assertEquals(coins - deal.getNewPrice(), coins());
    }
}
