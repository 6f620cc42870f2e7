/*
 * Plays easy and sandbox stages to their ends and checks what the end screens do to coins, unlock
 * flags and saved scores. Ends are forced by writing controller state on the game thread.
 * Play.fillToTheTop causes a loss, and setting level and rows-cleared values finishes a stage.
 * Each path returns to the start menu before the next game starts.
 */
package com.daldator.rotatris.play;

import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.control.GameDataController;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.widgets.UnlockedTable;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextField;
import com.daldator.rotatris.context.ui.widgets.dialogs.SaveMeDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.StageFinishedDialog;
import com.daldator.rotatris.models.globals.Constants;
import com.daldator.rotatris.models.globals.Globals;
import org.junit.jupiter.api.Test;

import static com.daldator.rotatris.play.Play.controller;
import static com.daldator.rotatris.play.Play.inventory;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The end of a game: save me once for coins, the game-over overlay back to the start menu, and the stage-finished dialog with its score saved. */
class GameOverTest {
    /**
     * Taps the button that leaves an end screen. It waits for both the start-menu screen and its
     * Play button, so the caller continues only once that menu is showing.
     */
    private static void backToStartMenu(String button) throws Exception {
        Game.tap(button);
        Game.waitUntil("the start menu", () -> Game.nav().currentScreen == Game.nav().startMenu && Game.find("Play") != null);
    }

    @Test
    void saveMeOnceAGameElseTheGameOverOverlayLeadsBackToTheStartMenu() throws Exception {
        Play.startStage(Globals.STAGE.EASY, false);
        // The balance before any save-me is recorded so the unpaid and the paid cases can both be
        // checked against it.
        int coins = Game.call(() -> inventory().inventory.currency);

        // left alone, the save-me offer counts down and the game-over overlay shows
        Play.fillToTheTop();
        Play.shown(SaveMeDialog.class);
        Play.overlay("Game over");
        assertNotNull(Game.call(() -> Game.find("Easy")), "stats name the stage");
        // Letting the offer run out must cost nothing.
        assertEquals(coins, (int) Game.call(() -> inventory().inventory.currency));
        backToStartMenu("Don't save");

        // a new game: paying saves it once, with the field cleared and play going on
        Game.run(() -> Game.nav().playStage(Globals.STAGE.EASY, TransitionType.fade));
        Game.waitUntil("the game to run", () -> controller().gameActive);
        Play.fillToTheTop();
        Play.shown(SaveMeDialog.class);
        // Taps the first AdvTextButton found. The checks below expect this to be the paid save.
        Game.run(() -> Game.tap(Game.find(AdvTextButton.class)));
        Game.waitUntil("play to go on", () -> controller().gameActive && Game.find(SaveMeDialog.class) == null);
        // Paying subtracts Constants.SAVE_ME_PRICE_EASY once from the balance recorded at the
        // start.
        assertEquals(coins - Constants.SAVE_ME_PRICE_EASY, (int) Game.call(() -> inventory().inventory.currency));
        assertTrue(Game.call(() -> controller().state.field.isEmpty()));

        // the second end of the same game goes straight to the overlay
        Play.fillToTheTop();
        Play.overlay("Game over");
        // This time no save-me dialog may appear, because the offer is limited to once per game.
        assertNull(Game.call(() -> Game.find(SaveMeDialog.class)));
        backToStartMenu("Don't save");
    }

    @Test
    void finishingAStageUnlocksTheNextAndAsksToKeepPlayingOrFinish() throws Exception {
        // Each pass starts a fresh easy stage, so both choices are tested from the same finishing
        // state.
        for (String choice : new String[] {"Keep playing", "Finish stage"}) {
            Play.startStage(Globals.STAGE.EASY, false);
            Game.run(() -> {
                // Puts the controller at level 5 with a full level's worth of cleared rows, which
                // makes the stage-finished dialog appear. The score is given a known nonzero
                // total.
                controller().state.level = 5;
                controller().state.rowsCleared = Constants.rowsPerLevel;
                controller().scoreController.state.totalScore = 4321;
            });
            Play.shown(StageFinishedDialog.class);
            // Medium is already unlocked once the dialog shows, before either choice is tapped.
            assertTrue(Game.call(() -> GameManager.getInstance().settingsController.settings.mediumUnlocked));
            Game.tap(choice);
            if (choice.equals("Keep playing")) {
                Game.waitUntil("play to go on", () -> controller().gameActive && Game.find(StageFinishedDialog.class) == null);
                assertFalse(Game.call(() -> controller().gameOver));
                // After keeping on, the game is ended through navigation, because this path shows
                // no finished overlay.
                Game.run(() -> Game.nav().finishGame());
                Game.waitUntil("the start menu", () -> Game.find("Play") != null);
            } else {
                // the finished stage's score is saved under a name and kept as the personal high score
                Play.overlay("Easy finished");
                // The score is read back from the controller, so the later checks compare against
                // the total the game holds now.
                int score = Game.call(() -> controller().scoreController.state.totalScore);
                Game.run(() -> Game.tap(Game.find(AdvTextField.class)));
                Game.run(() -> Game.type("Eve"));
                backToStartMenu("Save");
                // The server's highscore rows are polled for one with the typed name and this
                // score, because the row may arrive only after the tap returns.
                Game.waitUntil("the score on the server", () -> Game.server.rows("highscore").stream().anyMatch(row -> row.getString("name").equals("Eve") && row.getInt("score") == score));
                assertEquals(score, (int) Game.call(() -> GameDataController.getInstance().getPersonalHighscore(Globals.STAGE.EASY).score));
            }
        }
    }

    @Test
    void finishingSandboxShowsTheUnlockedItemsAndOpensEasy() throws Exception {
        // For sandbox, Play.startStage leaves sandboxFinished and easyUnlocked false, so the
        // checks below see both flags turn true.
        Play.startStage(Globals.STAGE.SANDBOX, false);
        Game.run(() -> {
            controller().state.level = 6;
            // Sandbox uses its own rows-per-level constant to reach its finish.
            controller().state.rowsCleared = Constants.rowsPerLevelSandbox;
        });
        Play.overlay("Sandbox finished");
        assertNotNull(Game.call(() -> Game.find(UnlockedTable.class)));
        assertTrue(Game.call(() -> GameManager.getInstance().settingsController.settings.easyUnlocked));
        assertTrue(Game.call(() -> GameManager.getInstance().settingsController.settings.sandboxFinished));
        backToStartMenu("Continue");
    }
}
