/*
 * Drives the running game through a paid coin pack and the remove-ads purchase, and checks what
 * each one grants to the inventory and the session. On the game thread it reads the purchase
 * observer from the installed DesktopPurchaseManager, swaps in PaidStore and installs that same
 * observer again. From then on, every shop tap reaches the game's own purchase handling with a
 * filled-in transaction.
 */
package com.daldator.rotatris.desktop;

import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;
import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.control.InventoryController;
import com.daldator.rotatris.context.control.SessionController;
import com.daldator.rotatris.context.models.IAP;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A store that answers paid, for this test alone: the game's purchase observer grants coins and remove-ads. */
class PaidPurchaseTest {
    /**
     * Overrides only purchase. It builds a transaction for the tapped identifier and passes it
     * straight to the observer, so the grant happens inside the tap itself.
     */
    static final class PaidStore extends DesktopPurchaseManager {
        @Override
        public void purchase(String identifier) {
            Transaction transaction = new Transaction();
            transaction.setIdentifier(identifier);
            transaction.setOrderId("test-" + identifier);
            observer.handlePurchase(transaction);
        }
    }

    @Test
    void paidCoinPacksAndRemoveAdsAreGranted() throws Exception {
        Game.start();
        // the observer the game installed on the billing stand-in, now answered by a paid store
        Game.run(() -> {
            // The observer has to be read before setManager replaces the manager. The cast expects
            // the installed manager to be a DesktopPurchaseManager.
            PurchaseObserver game = ((DesktopPurchaseManager) PurchaseSystem.getManager()).observer;
            PurchaseSystem.setManager(new PaidStore());
            PurchaseSystem.install(game, new PurchaseManagerConfig());
        });
        Game.tap("Shop");
        Game.waitUntil("the shop", () -> Game.nav().currentScreen == Game.nav().shopScreen && Game.find("Restore purchases") != null);

        // The balance before the tap is recorded so the check compares a difference of exactly
        // 100, whatever coins the game already held.
        int coins = Game.call(() -> InventoryController.getInstance().inventory.currency);
        // The pack's button is found by its price text.
        Game.scrollAndTap(Game.call(() -> "" + IAP.CURRENCY_100.getPrice()));
        assertEquals(coins + 100, (int) Game.call(() -> InventoryController.getInstance().inventory.currency));

        assertFalse(Game.call(() -> SessionController.getInstance().hasRemoveAds()));
        Game.scrollAndTap(Game.call(() -> "Buy now: " + IAP.REMOVE_ADS.getPrice()));
        assertTrue(Game.call(() -> SessionController.getInstance().hasRemoveAds()));
        Game.waitUntil("the remove-ads button to read owned", () -> Game.find("Owned") != null);
    }
}
