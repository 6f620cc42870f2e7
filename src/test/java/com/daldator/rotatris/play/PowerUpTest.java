package com.daldator.rotatris.play;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.models.Inventory;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.widgets.ItemImage;
import com.daldator.rotatris.context.ui.widgets.buttons.PowerUpSelectionButton;
import com.daldator.rotatris.models.game.PowerUp;
import com.daldator.rotatris.models.globals.Globals;
import org.junit.jupiter.api.Test;

import static com.daldator.rotatris.play.Play.controller;
import static com.daldator.rotatris.play.Play.inventory;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Power-ups picked from the game screen's power-up button: paid with an owned item, else with coins. */
class PowerUpTest {
    private static PowerUpSelectionButton button() {
        return Game.nav().gameScreen.powerUpButton;
    }

    private static ItemImage image(Inventory.Item item) {
        for (Actor a : button().getStage().getActors()) {
            if (a instanceof ItemImage && ((ItemImage) a).item == item && !a.hasActions()) return (ItemImage) a;
        }
        return null;
    }

    /** Holds the button, waits for the fan, slides onto the item and lets go. */
    private static void pick(Inventory.Item item) throws Exception {
        Game.run(() -> Play.touch("down", button()));
        Game.waitUntil(item + " to fan out", () -> image(item) != null && !button().opacityCircle.hasActions());
        Game.run(() -> {
            Actor target = image(item);
            Play.touch("drag", target);
            Play.touch("up", target);
        });
        Play.settle();
    }

    private static int cells() {
        int n = 0;
        for (int[] row : controller().state.field.fieldValues) for (int v : row) if (v != -1) n++;
        return n;
    }

    @Test
    void eachPowerUpIsPaidWithAnOwnedItemElseWithCoins() throws Exception {
        Play.startStage(Globals.STAGE.EASY, true);
        int coins = Game.call(() -> inventory().inventory.currency);

        // fill, with an owned item: four cells land on the empty field, no coins spent
        Game.run(() -> inventory().addItem(Inventory.Item.FILL, 1));
        pick(Inventory.Item.FILL);
        assertEquals(0, (int) Game.call(() -> inventory().getItemAmount(Inventory.Item.FILL)));
        assertEquals(coins, (int) Game.call(() -> inventory().inventory.currency));
        assertEquals(4, (int) Game.call(PowerUpTest::cells));

        // cleanup, with coins: the field is empty again
        pick(Inventory.Item.CLEANUP);
        coins -= Inventory.Item.CLEANUP.priceCoins;
        assertEquals(coins, (int) Game.call(() -> inventory().inventory.currency));
        assertEquals(0, (int) Game.call(PowerUpTest::cells));

        // undo takes back the block that just locked
        Game.run(() -> controller().setDrop(true));
        Game.waitUntil("a block to lock", () -> controller().state.allowUndo);
        Game.run(() -> { controller().setDrop(false); inventory().addItem(Inventory.Item.UNDO, 1); });
        assertTrue(Game.call(PowerUpTest::cells) > 0);
        pick(Inventory.Item.UNDO);
        assertEquals(0, (int) Game.call(() -> inventory().getItemAmount(Inventory.Item.UNDO)));
        assertEquals(0, (int) Game.call(PowerUpTest::cells));

        // bomb, with coins: the falling block becomes a bomb
        pick(Inventory.Item.BOMB);
        coins -= Inventory.Item.BOMB.priceCoins;
        assertEquals(coins, (int) Game.call(() -> inventory().inventory.currency));
        assertEquals(PowerUp.BOMB, Game.call(() -> controller().state.currentBlock.powerUp));

        // a power-up that cannot apply now (a second bomb on a bomb) costs nothing
        pick(Inventory.Item.BOMB);
        assertEquals(coins, (int) Game.call(() -> inventory().inventory.currency));

        // with neither the item nor its price in coins, a toast says so and nothing is applied
        Game.run(() -> controller().setDrop(true));
        Game.waitUntil("the bomb to go off", () -> controller().state.currentBlock.powerUp == null);
        Game.run(() -> controller().setDrop(false));
        int before = Game.call(PowerUpTest::cells);
        pick(Inventory.Item.FILL);
        assertEquals(coins, (int) Game.call(() -> inventory().inventory.currency));
        assertEquals(before, (int) Game.call(PowerUpTest::cells));
        Game.waitUntil("the toast", () -> ToastMessageManager.getInstance().title.getText().toString().equals("Not enough coins"));
    }
}
