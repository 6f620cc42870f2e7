/*
 * Works the pause menu's module picker with raw touch events, activates the slow-motion module,
 * then moves its start time back to see it end. Activating consumes one owned module, sets the
 * active module and turns on slow motion in the game controller. Ending clears the active module,
 * shows a toast, turns slow motion off and removes the saved module type.
 */
package com.daldator.rotatris.play;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.control.ModuleController;
import com.daldator.rotatris.context.models.Inventory;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.widgets.ItemImage;
import com.daldator.rotatris.context.ui.widgets.buttons.ItemSelectAndActivateButton3;
import com.daldator.rotatris.models.globals.Globals;
import org.junit.jupiter.api.Test;

import static com.daldator.rotatris.play.Play.controller;
import static com.daldator.rotatris.play.Play.inventory;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Modules chosen and activated from the pause menu, running until their time is up and a toast says so. */
class ModuleTest {
    /**
     * Searches the stage's actors for the item's picture and skips any that still has actions
     * running. A non-null result therefore means the fan has come to rest. The stage is taken from
     * the "Tap to select" label, so that label must be present.
     */
    private static ItemImage fanned(Inventory.Item item) {
        for (Actor a : Game.find("Tap to select").getStage().getActors()) {
            if (a instanceof ItemImage && ((ItemImage) a).item == item && !a.hasActions()) return (ItemImage) a;
        }
        return null;
    }

    /**
     * Builds the activate button's label with the module's time text through ButtonText, so the
     * test finds the button by the words the game shows.
     */
    private static String activate(Inventory.Item item) {
        return ButtonText.getInstance().format("activate", item.getModuleTimeText());
    }

    @Test
    void slowMotionChosenInThePauseMenuRunsUntilItsEndToast() throws Exception {
        Play.startStage(Globals.STAGE.EASY, false);
        Game.run(() -> Game.nav().pauseGame());
        Game.waitUntil("the pause menu", () -> Game.find("Tap to select") != null);

        // press the module picture, slide to slow motion in the fanned list, let go
        Game.run(() -> Play.touch("down", Game.find("Tap to select")));
        Game.waitUntil("the modules to fan out", () -> fanned(Inventory.Item.SLOMO_MODULE) != null);
        // Drag and release run in one game-thread task on the same actor, so the finger lifts
        // exactly where it slid to.
        Game.run(() -> {
            Actor target = fanned(Inventory.Item.SLOMO_MODULE);
            Play.touch("drag", target);
            Play.touch("up", target);
        });

        // once the list has folded back, activate it with an owned module
        Game.waitUntil("the list to fold", () -> Game.find(ItemSelectAndActivateButton3.class).isTouchable());
        // Exactly one module is added, so the count after activation proves it was used: 1 becomes
        // 0.
        Game.run(() -> inventory().addItem(Inventory.Item.SLOMO_MODULE, 1));
        Game.tap(activate(Inventory.Item.SLOMO_MODULE));
        assertEquals(Inventory.Item.SLOMO_MODULE, Game.call(() -> ModuleController.getInstance().activeModule));
        assertEquals(0, (int) Game.call(() -> inventory().getItemAmount(Inventory.Item.SLOMO_MODULE)));
        assertTrue(Game.call(() -> controller().slowMotion));
        // While the module runs, the button's label no longer matches the activate text.
        assertNull(Game.call(() -> Game.find(activate(Inventory.Item.SLOMO_MODULE))), "the button counts down");

        // when its five minutes are up, the module ends with a toast
        Game.run(() -> ModuleController.getInstance().moduleStartTime -= Inventory.Item.SLOMO_MODULE.getModuleTime());
        Game.waitUntil("the module to end", () -> ModuleController.getInstance().activeModule == null);
        Game.waitUntil("the end toast", () -> ToastMessageManager.getInstance().title.getText().toString().equals("Module ended"));
        assertEquals("Slow motion module has ended", Game.call(() -> ToastMessageManager.getInstance().text.getText().toString()));
        assertFalse(Game.call(() -> controller().slowMotion));
        // Ending also removes the module_type preference.
        assertNull(Game.call(() -> ModuleController.getInstance().preferences.getString("module_type", null)));
    }
}
