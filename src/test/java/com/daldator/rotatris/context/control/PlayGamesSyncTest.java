/*
 * Drives the running desktop game against its Play Games service from start to finish. It checks
 * that data written straight into the service comes back into local achievements and highscores on
 * sign-in, that an unlock during play and the final score reach the service, and that the
 * achievements and leaderboard buttons ask for the service's own screens, seen through log
 * messages. Service reads go through callbacks, and every read of game state and every tap goes
 * through Game so it runs on the render thread.
 */
package com.daldator.rotatris.context.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.interfaces.PlayGameInterface;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.controllers.AchievementList;
import com.daldator.rotatris.models.game.Achievement;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.score.GameScoreData;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** Play Games through the desktop stand-in: sign-in at start, the merge on connect, what a game sends, the service buttons. */
class PlayGamesSyncTest {

    static Achievement get(Achievement.ID id) {
        return AchievementList.getInstance().get(id);
    }

    static HashMap<String, Integer> counts(PlayGameInterface service) {
        HashMap<String, Integer> counts = new HashMap<>();
        // Returns right after the call, so the map holds the answer only if the callback runs
        // before getAchievementCounts returns.
        service.getAchievementCounts((e, answer) -> counts.putAll(answer));
        return counts;
    }

    static int best(PlayGameInterface service) {
        int[] best = new int[1];
        // A one-element array lets the lambda write the score; the result stays 0 if the callback
        // has not run by the time of return.
        service.getHighScore((e, score) -> best[0] = score.score);
        return best[0];
    }

    static void tapImage(String name) throws Exception {
        // Also waits for the image's parent to have no actions, so the tap does not land on a
        // button that is still moving in.
        Game.waitUntil(name, () -> Game.findImage(name) != null && !Game.findImage(name).getParent().hasActions());
        Game.run(() -> Game.tap(Game.findImage(name)));
    }

    @Test
    void signInMergesAndPlaySends() throws Exception {
        Game.start();
        // Read on the render thread, the same as every other read of game state.
        PlayGameInterface service = Game.call(() -> PlayGamesController.getInstance().playGameInterface);
        // the stored flag starts on, so the game signed in by itself after loading
        assertTrue(service.isConnected());

        // what the service holds from another device comes back on the next sign-in
        service.unlockAchievement(get(Achievement.ID.EASY).playGamesID);
        // The 500 set here is the count the merge must copy into the local BLOCKS_1000
        // achievement.
        service.incrementAchievementTo(get(Achievement.ID.BLOCKS_1000).playGamesID, 500);
        service.postScore(7777);
        // Signing in again starts the merge; the wait that follows polls because the merge can
        // finish after signIn returns.
        Game.run(() -> PlayGamesController.getInstance().signIn());
        Game.waitUntil("the merge", () -> get(Achievement.ID.EASY).getFinished() && get(Achievement.ID.BLOCKS_1000).count == 500
                && GameDataController.getInstance().getPersonalHighscore(Globals.STAGE.EASY) != null
                && GameDataController.getInstance().getPersonalHighscore(Globals.STAGE.EASY).score == 7777);

        // an unlock while playing is sent, and so is the score when the game is over
        Game.run(() -> {
            // Set before playStage, so the stage starts with the tutorial counted as finished.
            GameManager.getInstance().settingsController.settings.tutorialFinished = true;
            Game.nav().playStage(Globals.STAGE.EASY, TransitionType.fade);
        });
        Game.waitUntil("the game", () -> Game.nav().currentScreen == Game.nav().gameScreen);
        // Turning on drop lets a block land without any player input, which the next wait depends
        // on.
        Game.run(() -> GameManager.getInstance().getController().setDrop(true));
        // Integer.valueOf keeps the check from unboxing a missing entry: equals on null is false,
        // so the loop keeps polling.
        Game.waitUntil("the first block sent", () -> Integer.valueOf(-2).equals(counts(service).get(get(Achievement.ID.FIRST_BLOCK).playGamesID)));
        // 9000 is above the 7777 posted earlier, so the service's best can only read 9000 if this
        // score was sent.
        Game.run(() -> Game.nav().gameOver(GameScoreData.create(9000, Globals.STAGE.EASY, 3, 0, true)));
        assertEquals(9000, best(service));

        // the service's own screens are asked for from the achievements and leaderboard screens
        List<String> logged = new CopyOnWriteArrayList<>();
        ApplicationLogger logger = Game.call(() -> Gdx.app.getApplicationLogger());
        // Wraps the current logger: plain log messages are recorded and still forwarded, so the
        // console keeps them while the test waits for the two screen messages.
        Game.run(() -> Gdx.app.setApplicationLogger(new ApplicationLogger() {
            public void log(String tag, String message) { logged.add(message); logger.log(tag, message); }
            public void log(String tag, String message, Throwable e) { logger.log(tag, message, e); }
            public void error(String tag, String message) { logger.error(tag, message); }
            public void error(String tag, String message, Throwable e) { logger.error(tag, message, e); }
            public void debug(String tag, String message) { logger.debug(tag, message); }
            public void debug(String tag, String message, Throwable e) { logger.debug(tag, message, e); }
        }));
        // the game over overlay may carry a hint dialog: close it, then leave without saving
        if (Game.call(() -> !PopupManager.getInstance().dialogList.isEmpty())) {
            tapImage("close_button");
            Game.waitUntil("the hint closed", () -> PopupManager.getInstance().dialogList.isEmpty());
        }
        Game.tap("Don't save");
        Game.tap("Achievements");
        tapImage("google_play_achievement");
        // The service writes this message where it would open its screen, so seeing it proves the
        // button reached the service.
        Game.waitUntil("the achievements call", () -> logged.contains("no achievements screen on this host"));
        // Going back to the start menu puts the Leaderboard label on the stage that takes input.
        Game.run(() -> Game.nav().backToStartMenu());
        Game.tap("Leaderboard");
        tapImage("google_play_leaderboard");
        Game.waitUntil("the leaderboard call", () -> logged.contains("no leaderboard screen on this host"));
    }
}
