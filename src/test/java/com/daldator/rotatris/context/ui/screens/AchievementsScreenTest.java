/*
 * Drives the running game through one achievement's life. A block counter is preset one short of
 * its goal, and a real drop finishes it. The toast and a one-coin reward are then checked,
 * followed by the achievements list and a row's description dialog. Last, the counts are reloaded
 * after a pause. Each Game.call or Game.run step works on the game's own state, while the waits
 * poll until the screen catches up.
 */
package com.daldator.rotatris.context.ui.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.control.InventoryController;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.widgets.dialogs.AchievementDialog;
import com.daldator.rotatris.controllers.AchievementList;
import com.daldator.rotatris.models.game.Achievement;

import org.junit.jupiter.api.Test;

/** Achievements as a player meets them: an unlock while playing, the list, a row's description, a restart. */
class AchievementsScreenTest {

    static Achievement get(Achievement.ID id) {
        return AchievementList.getInstance().get(id);
    }

    @Test
    void anUnlockInPlayToastsPaysIsListedAndSurvivesARestart() throws Exception {
        Game.start();
        // Skipping the tutorial lets Play go straight to the game. A count of 99 means the next
        // locked block makes 100. The coins are read before that unlock, so the reward can be
        // measured.
        int coins = Game.call(() -> {
            GameManager.getInstance().settingsController.settings.tutorialFinished = true;
            get(Achievement.ID.BLOCKS_100).count = 99;
            return InventoryController.getInstance().inventory.currency;
        });
        Game.tap("Play");
        Game.waitUntil("the game", () -> Game.nav().currentScreen == Game.nav().gameScreen);
        // the player holds drop until the block lands: the 100th block
        Game.run(() -> GameManager.getInstance().getController().setDrop(true));
        Game.waitUntil("the 100 blocks toast", () -> ToastMessageManager.getInstance().title.getText().toString().equals("Blocks 100"));
        // Drop is released once the toast shows, so later blocks do not keep falling fast while
        // the test moves on to the menus.
        Game.run(() -> GameManager.getInstance().getController().setDrop(false));
        assertEquals(coins + 1, (int) Game.call(() -> InventoryController.getInstance().inventory.currency));

        // the list, from the start menu
        Game.run(() -> Game.nav().backToStartMenu());
        Game.tap("Achievements");
        Game.waitUntil("the achievements screen", () -> Game.nav().currentScreen == Game.nav().achievementsScreen);
        // The list has one row per achievement ID, finished or not. That is why a "Done" row and a
        // "Not done yet" row can both be found.
        assertEquals(Achievement.ID.values().length, (int) Game.call(() -> Game.nav().achievementsScreen.achievementsScrollPane.getListSize()));
        assertTrue(Game.call(() -> Game.find("Done") != null && Game.find("Not done yet") != null));
        Game.tap("First Block");
        Game.waitUntil("its description", () -> !PopupManager.getInstance().dialogList.isEmpty());
        assertTrue(Game.call(() -> PopupManager.getInstance().dialogList.get(0) instanceof AchievementDialog && Game.find("Reach First Block") != null));

        // a restart reads the counts back from the saved-game prefs that pausing wrote
        Game.run(() -> Game.nav().context.pause());
        // The in-memory list is disposed before load. The counts checked next are then the ones
        // load reads back, not the ones still held in memory.
        Game.run(() -> {
            AchievementList.dispose();
            GameManager.getInstance().load();
        });
        assertEquals(100, (int) Game.call(() -> get(Achievement.ID.BLOCKS_100).count));
        assertTrue(Game.call(() -> get(Achievement.ID.BLOCKS_100).getFinished() && get(Achievement.ID.FIRST_BLOCK).getFinished()));
    }
}
