package com.daldator.rotatris.shop;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.control.DailyDealAndBonusController;
import com.daldator.rotatris.context.control.InventoryController;
import com.daldator.rotatris.context.control.SessionController;
import com.daldator.rotatris.context.ui.widgets.dialogs.DailyBonusDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.DailyDealDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.OneTimeOfferDialog;
import org.junit.jupiter.api.Test;

import static com.daldator.rotatris.shop.ShopTest.coins;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Launch messages of a new session: the daily bonus on days 1 to 3, then the daily deal, then the one-time offer. */
class LaunchTest {
    static final long DAY = 86400000L;

    static Preferences session() {
        return SessionController.getInstance().preferences;
    }

    /** The player returns after more than five minutes away, the previous session on the given day (0 today, 1 yesterday). */
    static void comeBack(int lastSessionDaysAgo, int firstSessionDaysAgo) throws Exception {
        Game.run(() -> {
            long now = System.currentTimeMillis();
            session().putLong("first_session", now - firstSessionDaysAgo * DAY);
            session().putLong("last_session", now - lastSessionDaysAgo * DAY);
            session().putLong("session_end", now - 10 * 60000L);
            session().flush();
            Game.nav().context.resume();
        });
    }

    static void shown(Class<? extends Actor> dialog) throws Exception {
        Game.waitUntil(dialog.getSimpleName(), () -> Game.find(dialog) != null);
    }

    @Test
    void newSessionsBringTheDailyBonusThenTheDailyDealThenTheOneTimeOffer() throws Exception {
        Game.start();
        Game.waitUntil("the start menu", () -> Game.find("Play") != null);

        // three days in a row: 10 coins, 20 coins, then the day's bonus item
        int coins = coins();
        for (int day = 1; day <= 3; day++) {
            comeBack(1, 5);
            shown(DailyBonusDialog.class);
            DailyDealAndBonusController.Bonus bonus = Game.call(DailyDealAndBonusController::getDailyBonus);
            int items = Game.call(() -> InventoryController.getInstance().getItemAmount(bonus.item));
            Game.tap("Collect");
            Game.waitUntil("the bonus to close", () -> Game.find(DailyBonusDialog.class) == null);
            coins += day == 1 ? 10 : day == 2 ? 20 : 0;
            assertEquals(coins, coins());
            if (day == 3) assertEquals(items + bonus.count, (int) Game.call(() -> InventoryController.getInstance().getItemAmount(bonus.item)));
        }

        // later that day, with the shop seen and two games played: the daily deal, bought with coins
        Game.run(() -> {
            session().putBoolean("shop_viewed", true);
            session().putInteger("game_counter", 2);
            InventoryController.getInstance().addCurrency(1000);
        });
        comeBack(0, 5);
        shown(DailyDealDialog.class);
        DailyDealAndBonusController.Deal deal = Game.call(DailyDealAndBonusController::getDailyDeal);
        int dealCoins = coins();
        int owned = Game.call(() -> InventoryController.getInstance().getItemAmount(deal.item));
        Game.tap("Buy now");
        Game.waitUntil("the deal to be bought", () -> InventoryController.getInstance().getItemAmount(deal.item) == owned + deal.count);
        assertEquals(dealCoins - deal.getNewPrice(), coins());

        // the tenth session, five days on: the one-time offer, once; buying it meets the unpaid store
        Game.run(() -> SessionController.getInstance().sessionCount = 9);
        comeBack(0, 5);
        shown(OneTimeOfferDialog.class);
        assertTrue(Game.call(() -> session().getBoolean("onetime_deal_done")));
        Game.tap("Buy now");
        Game.waitUntil("the error toast", () -> "Shop unavailable".equals(ShopTest.toast()));
    }
}
