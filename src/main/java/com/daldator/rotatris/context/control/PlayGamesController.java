/*
 * Wraps an optional PlayGameInterface behind a lazily created singleton, so the rest of the game
 * can sign in, open the achievement and leaderboard screens, sync high scores and push achievement
 * progress without checking for the platform itself. Each action first checks hasGooglePlay or
 * isSignedIn, and does nothing when the interface is absent or disconnected. setup stores the
 * interface, passes it a PlayGamesController$1 built from this controller and the interface, and
 * registers a PlayGamesController$2 listener on GameEventListener. doDispose clears the static
 * instance, so the next getInstance builds and registers a fresh controller.
 */
package com.daldator.rotatris.context.control;

import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.context.helpers.EventListenerAdapter;
import com.daldator.rotatris.context.interfaces.PlayGameInterface;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.controllers.AchievementList;
import com.daldator.rotatris.models.game.Achievement;
import com.daldator.rotatris.models.score.GameScoreData;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Map;

public final class PlayGamesController implements Singleton {
    private static PlayGamesController instance;

    private PlayGamesController() {
        SingletonController.register(this);
    }

    /**
     * Synchronized so that concurrent first calls create and register only one instance.
     */
    public static synchronized PlayGamesController getInstance() {
        if (instance == null)
            instance = new PlayGamesController();
        return instance;
    }

    /**
     * Null means there is no Play Games support; hasGooglePlay and isSignedIn both read it.
     */
    public PlayGameInterface playGameInterface;

    public final boolean hasGooglePlay() {
        return playGameInterface != null;
    }

    public final boolean isSignedIn() {
        return hasGooglePlay() && playGameInterface.isConnected();
    }

    /**
     * A null argument leaves the controller untouched, so no listener is registered either.
     */
    private void setup(PlayGameInterface playGameInterface) {
        if (playGameInterface != null) {
            this.playGameInterface = playGameInterface;

            this.playGameInterface.setup(new PlayGamesController$1(this, playGameInterface));

            GameEventListener.getInstance().addEventListener(new PlayGamesController$2(this));
        }
    }

    private void showAchievements() {
        if (isSignedIn())
            playGameInterface.showAchievements();
    }

    private void showLeaderboard() {
        if (isSignedIn())
            playGameInterface.showLeaderboard();
    }

    /**
     * Reconnects only when the stored settings remember an earlier sign-in.
     */
    private void signInIfNeeded() {
        if (GameManager.getInstance().settingsController.settings.playGamesLoggedIn)
            signIn();
    }

    public final void signIn() {
        if (hasGooglePlay())
            playGameInterface.signIn();
    }

    /**
     * The stored flag is cleared before disconnecting, and even when already disconnected, so
     * signInIfNeeded will not reconnect on a later launch.
     */
    private void signOut() {
        if (hasGooglePlay()) {
            GameManager.getInstance().settingsController.setPlayGamesLoggedIn(false);

            if (isSignedIn())
                playGameInterface.signOut();
        }
    }

    /**
     * The fetch is asynchronous. On error the exception goes to EventController and the callback
     * is skipped. On success the score is stored through setGameScore with false, and then the
     * optional callback runs.
     */
    public final void updateHighscore(final Runnable callback) {
        if (isSignedIn())
            playGameInterface.getHighScore(new PlayGameInterface.PlayGamesHighscoreCallback() {
                @Override
                public void done(Exception e, GameScoreData gameScoreData) {
                    if (e != null)
                        EventController.getInstance().onException(e);
                    else {
                        GameDataController.getInstance().setGameScore(gameScoreData, false);

                        if (callback != null)
                            callback.run();
                    }
                }
            });
    }

    private void postHighscore(GameScoreData gameScoreData) {
        if (isSignedIn())
            playGameInterface.postScore(gameScoreData.score);
    }

    void updateAchievement(Achievement achievement) {
        if (isSignedIn())
            new Thread(new AchievementUpdateTask(achievement)).start();
    }

    @Override
    public final void doDispose() {
        instance = null;
    }

    private final class AchievementUpdateTask implements Runnable {
        final Achievement achievement;

        AchievementUpdateTask(Achievement achievement) {
            this.achievement = achievement;
        }

        @Override
        public void run() {
            // Incremental achievements are raised to the current count. Others are unlocked only
            // once the count reaches countNeeded, so a count of 3 with countNeeded 5 sends
            // nothing.
            if (achievement.playGamesIncremental)
                playGameInterface.incrementAchievementTo(achievement.playGamesID, achievement.count);
            else if (achievement.count >= achievement.countNeeded)
                playGameInterface.unlockAchievement(achievement.playGamesID);
        }
    }
}
