/*
 * Plays the desktop game against its local test server to check that highscores reach the server's
 * highscore table. The first test marks the tutorial finished and plays Easy with drop on until
 * the field fills. It then closes the save-me offer and the hint dialog, types a name on the game
 * over overlay and compares the stored row with the personal highscore. The second test stops the
 * server so a save fails, restarts it on the same port and waits for the score to be posted again.
 */
package com.daldator.rotatris.desktop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.RotatrisContext;
import com.daldator.rotatris.context.control.GameDataController;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.screens.GameOverScreen;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImageButton;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextField;
import com.daldator.rotatris.context.ui.widgets.dialogs.MessageDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.SaveMeDialog;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.score.GameScoreData;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class HighscoreSaveTest {
    @Test
    void aNameSavedAfterGameOverIsStoredOnTheServer() throws Exception {
        Game.start();
        Game.run(() -> {
            GameManager.getInstance().settingsController.settings.tutorialFinished = true;
            Game.nav().playStage(Globals.STAGE.EASY, TransitionType.fade);
        });
        // drop every block straight down until the field is full; decline the save-me offer
        Game.waitUntil("the save-me offer", () -> {
            // Drop is set again at every poll, so whichever block is falling is dropped, until the
            // save-me offer appears.
            GameManager.getInstance().getController().setDrop(true);
            return Game.find(SaveMeDialog.class) != null;
        });
        Game.run(() -> Game.tap(closeButton(Game.find(SaveMeDialog.class))));
        // the game over overlay comes with a tutorial hint on top (early sessions); close it
        Game.waitUntil("the hint over the game over overlay", () -> Game.nav().currentScreen instanceof GameOverScreen && Game.find(MessageDialog.class) != null);
        Game.run(() -> Game.tap(closeButton(Game.find(MessageDialog.class))));
        // Waits until no dialog is left open, so the tap below reaches the name field on the
        // overlay.
        Game.waitUntil("the game over overlay", () -> Game.nav().currentScreen instanceof GameOverScreen && Game.find(AdvTextField.class) != null && PopupManager.getInstance().dialogList.isEmpty());
        // The score read before saving is the one the stored row must carry.
        int score = Game.call(() -> GameDataController.getInstance().getPersonalHighscore(Globals.STAGE.EASY).score);
        Game.run(() -> Game.tap(Game.find(AdvTextField.class)));
        Game.run(() -> Game.type("Ann"));
        Game.tap("Save");
        Game.waitUntil("the score on the server", () -> stored("Ann") != null);
        JSONObject row = Game.call(() -> stored("Ann"));
        assertEquals("Ann", row.getString("name"));
        assertEquals(score, row.getInt("score"));
        assertEquals(RotatrisContext.getId(), row.getString("ownerId"));
        assertEquals("EASY", row.getString("stage"));
    }

    @Test
    void aScoreThatFailedWhileTheServerWasDownIsPostedWhenItIsBack() throws Exception {
        Game.start();
        // The greedy pattern drops everything up to the last colon, so a base URL ending in :8080
        // gives 8080; the new server is started on that port so the game's address still reaches
        // it.
        int port = Integer.parseInt(Game.server.baseUrl().replaceAll(".*:", ""));
        Game.server.stop();
        CompletableFuture<Exception> failed = new CompletableFuture<Exception>();
        Game.run(() -> {
            // A Medium score of 420 is set and posted for Bob while the server is down; the
            // failure callback completes the future, and the 30-second wait fails the test if no
            // error arrives.
            GameDataController.getInstance().setGameScore(GameScoreData.create(420, Globals.STAGE.MEDIUM, 2, 0, true), true);
            GameDataController.getInstance().postHighscore("Bob", failed::complete);
        });
        assertNotNull(failed.get(30, TimeUnit.SECONDS));
        Game.server = new GameServer(port);
        Game.server.start();
        // the backlog timer re-posts it within 30 s
        Game.waitUntil("the re-posted score", () -> stored("Bob") != null);
        assertEquals(420, stored("Bob").getInt("score"));
    }

    private static JSONObject stored(String name) {
        for (JSONObject row : Game.server.rows("highscore")) {
            if (row.getString("name").equals(name)) return row;
        }
        return null;
    }

    /**
     * Searches the dialog's children depth first and returns the first AdvImageButton found, or
     * null if there is none.
     */
    private static Actor closeButton(Group dialog) {
        for (Actor child : dialog.getChildren()) {
            if (child instanceof AdvImageButton) return child;
            if (child instanceof Group && closeButton((Group) child) != null) return closeButton((Group) child);
        }
        return null;
    }
}
