/*
 * Checks how the game offers and limits ads. It covers the out-of-coins dialog with its reward
 * video, the pause menu's routes into the shop, and interstitials that wait a day and then show
 * once per session, followed by the remove-ads offer. start wraps the game's AdInterface in
 * Counting, so each interstitial request increases a shared counter. Tests compare that counter
 * with its value at their own start, not with zero. Helpers pause, give up and reach the start
 * menu by waiting on both a screen and a label it shows.
 */
package com.daldator.rotatris.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.control.AdController;
import com.daldator.rotatris.context.control.GameEventListener;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.control.InventoryController;
import com.daldator.rotatris.context.control.SessionController;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.interfaces.AdInterface;
import com.daldator.rotatris.context.models.Inventory;
import com.daldator.rotatris.context.ui.screens.PauseMenuScreen;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.widgets.CurrencyCount;
import com.daldator.rotatris.context.ui.widgets.WantRemoveAdsWidget;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.globals.Settings;
import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static com.daldator.rotatris.shop.ShopTest.coins;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The shop and the out-of-coins dialog from the pause menu, and interstitials after give-up and game over. */
class AdTest {
    /**
     * Static, so it keeps counting across both tests while the wrapper stays installed. Tests
     * therefore read a baseline first.
     */
    static final AtomicInteger interstitials = new AtomicInteger();

    /** Starts the game past the tutorial, counting the interstitials the game asks the ad stand-in for. */
    static void start() throws Exception {
        Game.start();
        Game.run(() -> {
            Settings s = GameManager.getInstance().settingsController.settings;
            s.tutorialFinished = s.sandboxFinished = s.easyUnlocked = true;
            GameManager.getInstance().settingsController.save();
            AdInterface ads = AdController.getInstance().adInterface;
            // Skips wrapping when the interface is already a Counting, so repeated calls never
            // stack wrappers that would count one interstitial twice.
            if (ads instanceof Counting) return;
            AdController.getInstance().adInterface = new Counting(ads);
        });
    }

    /**
     * Forwards every call to the wrapped interface. Only showInterstitial adds a step, counting
     * the request before delegating, so the game gets the same results.
     */
    static final class Counting implements AdInterface {
        final AdInterface ads;
        Counting(AdInterface ads) { this.ads = ads; }
        public void initialize(Callback callback) { ads.initialize(callback); }
        public void cacheInterstitial() { ads.cacheInterstitial(); }
        public void cacheRewardVideo() { ads.cacheRewardVideo(); }
        /**
         * The count goes up even when the wrapped call returns false.
         */
        public boolean showInterstitial() { interstitials.incrementAndGet(); return ads.showInterstitial(); }
        public boolean showRewardVideo() { return ads.showRewardVideo(); }
    }

    static void play() throws Exception {
        Game.run(() -> Game.nav().playStage(Globals.STAGE.EASY, TransitionType.fade));
        Game.waitUntil("the game to run", () -> Game.nav().currentScreen == Game.nav().gameScreen && GameManager.getInstance().getController().gameActive);
    }

    static void pause() throws Exception {
        Game.run(() -> Game.nav().pauseGame());
        // Waits for both the screen type and the Give up button, which giveUp taps next.
        Game.waitUntil("the pause menu", () -> Game.nav().currentScreen instanceof PauseMenuScreen && Game.find("Give up") != null);
    }

    static void giveUp() throws Exception {
        pause();
        Game.tap("Give up");
        Game.tap("Yes");
        startMenu();
    }

    static void startMenu() throws Exception {
        Game.waitUntil("the start menu", () -> Game.nav().currentScreen == Game.nav().startMenu && Game.find("Play") != null);
    }

    static void backFromShop() throws Exception {
        Game.waitUntil("the shop", () -> Game.nav().currentScreen == Game.nav().shopScreen && Game.find("Restore purchases") != null);
        // Sends a BACK key release straight to the input processor. This test expects it to leave
        // the shop for the pause menu.
        Game.run(() -> Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK));
        Game.waitUntil("the pause menu", () -> Game.nav().currentScreen instanceof PauseMenuScreen && Game.find("Give up") != null);
    }

    @Test
    void outOfCoinsThePauseMenuOffersAVideoAndItsShopButtonAndCounterOpenTheShop() throws Exception {
        start();
        // Spends the whole balance down to exactly 0, so the video's reward can be checked as an
        // exact total of 25.
        Game.run(() -> InventoryController.getInstance().useCurrency(InventoryController.getInstance().inventory.currency));
        play();
        pause();
        // Tries to activate the chance module with no coins, which brings up the out-of-coins
        // dialog.
        Game.tap(ButtonText.getInstance().format("activate", Inventory.Item.CHANCE_MODULE.getModuleTimeText()));
        Game.waitUntil("the out-of-coins dialog", () -> Game.find("Out of coins") != null);
        Game.tap("Watch for coins");
        Game.tap("Collect");
        Game.waitUntil("the coins", () -> InventoryController.getInstance().inventory.currency == 25);

        // a second video the same day is refused with a toast: none plays, no coins come
        assertFalse(Game.call(() -> AdController.getInstance().showRewardVideo()));
        Game.waitUntil("the toast", () -> "Video finished".equals(ShopTest.toast()));
        // The fixed pause gives any thanks dialog time to appear, so the null check below would
        // catch it.
        Thread.sleep(1000);
        assertNull(Game.call(() -> Game.find("Thanks for watching")));

        // out of coins again: the dialog was offered once already, so only a toast says so
        Game.run(() -> InventoryController.getInstance().useCurrency(25));
        Game.tap(ButtonText.getInstance().format("activate", Inventory.Item.CHANCE_MODULE.getModuleTimeText()));
        Game.waitUntil("the toast", () -> "Not enough coins".equals(ShopTest.toast()));
        assertNull(Game.call(() -> Game.find("Out of coins")));

        Game.tap("Shop");
        backFromShop();
        // The pause menu's coin counter is the second route into the shop.
        Game.run(() -> Game.tap(Game.find(CurrencyCount.class)));
        backFromShop();
        Game.tap("Continue");
        Game.waitUntil("the game to run", () -> GameManager.getInstance().getController().gameActive);
        giveUp();
    }

    @Test
    void interstitialsWaitADayThenShowOncePerSessionAndBringTheRemoveAdsOffer() throws Exception {
        start();
        int before = interstitials.get();
        // Reports 130 of game time to the event listener before the first game.
        Game.run(() -> GameEventListener.getInstance().onGameTimePassed(130));

        // the first game long enough only starts the day of grace
        play();
        giveUp();
        assertEquals(before, interstitials.get());
        // After the first long enough game, last_ad_show_time lies in the future. Being more than
        // 23 hours (82,800,000 ms) ahead of now counts as a day of grace, with slack for the time
        // the test itself takes.
        long due = Game.call(() -> SessionController.getInstance().preferences.getLong("last_ad_show_time"));
        assertTrue(due > System.currentTimeMillis() + 23 * 3600000L, "a day of grace");

        // a day later: an interstitial after giving up, then the remove-ads offer on the start menu
        Game.run(() -> SessionController.getInstance().preferences.putLong("last_ad_show_time", System.currentTimeMillis() - 1));
        play();
        giveUp();
        assertEquals(before + 1, interstitials.get());
        Game.waitUntil("the remove-ads offer", () -> Game.find(WantRemoveAdsWidget.class).getColor().a == 1);

        // once a session only, even when ten minutes have passed
        Game.run(() -> SessionController.getInstance().preferences.putLong("last_ad_show_time", System.currentTimeMillis() - 1));
        play();
        giveUp();
        // The count stays at before + 1 even though the time is due again.
        assertEquals(before + 1, interstitials.get());

        // the next session's first game over past the tutorial hints shows one again
        Game.run(() -> {
            // A session end 600000 ms (ten minutes) ago, a session count of 6 and resume together
            // start a new session.
            SessionController.getInstance().preferences.putLong("session_end", System.currentTimeMillis() - 600000L);
            SessionController.getInstance().sessionCount = 6;
            Game.nav().context.resume();
            GameEventListener.getInstance().onGameTimePassed(130);
        });
        play();
        Game.run(() -> {
            // Uses the same fill as Play.fillToTheTop. Rows 0 to 15 each keep one hole at x =
            // (y*5) % 16: row 0 at 0, row 1 at 5, row 2 at 10, row 3 at 15, row 4 at 4. No row is
            // full, and the dropped block ends the game.
            int[][] rows = GameManager.getInstance().getController().state.field.fieldValues;
            for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) rows[y][x] = x == (y * 5) % 16 ? -1 : 0;
            GameManager.getInstance().getController().setDrop(true);
        });
        Game.waitUntil("the game-over overlay", () -> Game.find("Game over") != null);
        // The counter is polled because the interstitial request may follow the overlay.
        Game.waitUntil("an interstitial", () -> interstitials.get() == before + 2);
        Game.tap("Don't save");
        startMenu();
    }
}
