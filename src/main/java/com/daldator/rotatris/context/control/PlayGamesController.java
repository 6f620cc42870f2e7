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

import com.badlogic.gdx.g;

import java.util.HashMap;
import java.util.Map;

public final class PlayGamesController implements Singleton {
    private static PlayGamesController instance;

    private PlayGamesController() {
        SingletonController.register(this);
    }

    public static synchronized PlayGamesController getInstance() {
        if (instance == null)
            instance = new PlayGamesController();
        return instance;
    }

    public PlayGameInterface playGameInterface;

    public final boolean hasGooglePlay() {
        return playGameInterface != null;
    }

    public final boolean isSignedIn() {
        return hasGooglePlay() && playGameInterface.isConnected();
    }

    private void setup(PlayGameInterface playGameInterface) {
        if (playGameInterface != null) {
            this.playGameInterface = playGameInterface;

            // The connection callback may arrive off the render thread, so each outcome is posted
            // with postRunnable before touching settings, toasts or achievements.
            this.playGameInterface.setup(new PlayGameInterface.PlayGamesConnectionCallback() {
                @Override
                public void connected(final Exception e) {
                    g.a.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (e != null) {
                                EventController.getInstance().onException(e);
                                ToastMessageManager.getInstance().addToast("message_purple_patch", LabelText.getInstance().get("error"), LabelText.getInstance().get("error_sign_in"), SkinManager.getInstance().getRegion("play_games_logo_white"));
                                // A failed connection clears the stored logged-in flag, so
                                // signInIfNeeded will not retry automatically on the next start.
                                GameManager.getInstance().settingsController.setPlayGamesLoggedIn(false);
                            }
                            else {
                                GameManager.getInstance().settingsController.setPlayGamesLoggedIn(true);

                                // Pulling the remote high score right after connecting replaces
                                // the local one through setGameScore with false as its second
                                // argument.
                                updateHighscore(null);

                                playGameInterface.getAchievementCounts(new PlayGameInterface.PlayGamesAchievementsCallback() {
                                    @Override
                                    public void done(Exception e, HashMap<String, Integer> achievements) {
                                        if (e != null)
                                            EventController.getInstance().onException(e);
                                        else {
                                            // Each entry maps a Play Games id to a count; ids with
                                            // no matching achievement in AchievementList are
                                            // ignored.
                                            for (Map.Entry<String, Integer> entry : achievements.entrySet()) {
                                                // find the achievement with this Play Games id
                                                Achievement achievement = null;
                                                if (entry.getKey() != null) {
                                                    for (Map.Entry<Achievement.ID, Achievement> listEntry : AchievementList.getInstance().entrySet()) {
                                                        if (listEntry.getValue().playGamesID.equals(entry.getKey())) {
                                                            achievement = listEntry.getValue();
                                                            break;
                                                        }
                                                    }
                                                }
                                                // A value of -1 means the entry carries no usable
                                                // count and is skipped; -2 means already unlocked
                                                // and fills the local count to countNeeded.
                                                if (achievement != null && !entry.getValue().equals(-1)) {
                                                    if (entry.getValue().equals(-2)) {
                                                        achievement.count = achievement.countNeeded;
                                                        achievement.unlocked = true;
                                                    }
                                                    else
                                                        achievement.count = Math.max(entry.getValue(), achievement.count);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }

                @Override
                public void disconnected() {
                    g.a.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            ToastMessageManager.getInstance().addToast("message_purple_patch", LabelText.getInstance().get("sign_out"), LabelText.getInstance().get("sign_out_success"), SkinManager.getInstance().getRegion("play_games_logo_white"));
                        }
                    });
                }
            });

            // The listener is added only when an interface is present, and once per setup call; a
            // second setup would register a second listener and push each unlock twice.
            GameEventListener.getInstance().addEventListener(new EventListenerAdapter() {
                @Override
                public void onAchievementUnlocked(Achievement.ID achievement) {
                    updateAchievement(AchievementList.getInstance().get(achievement));
                }
            });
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

    private void signInIfNeeded() {
        if (GameManager.getInstance().settingsController.settings.playGamesLoggedIn)
            signIn();
    }

    public final void signIn() {
        if (hasGooglePlay())
            playGameInterface.signIn();
    }

    private void signOut() {
        if (hasGooglePlay()) {
            // The stored flag is cleared even when the service is not connected, so the next start
            // does not sign in automatically.
            GameManager.getInstance().settingsController.setPlayGamesLoggedIn(false);

            if (isSignedIn())
                playGameInterface.signOut();
        }
    }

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

    private void updateAchievement(Achievement achievement) {
        // Each update runs on its own new thread rather than the render thread; concurrent tasks
        // for the same achievement may arrive out of order.
        if (isSignedIn())
            new Thread(new AchievementUpdateTask(achievement)).start();
    }

    @Override
    public final void doDispose() {
        // Only the static reference is dropped; a later getInstance builds a fresh controller that
        // needs setup again before hasGooglePlay is true.
        instance = null;
    }

    private final class AchievementUpdateTask implements Runnable {
        final Achievement achievement;

        AchievementUpdateTask(Achievement achievement) {
            this.achievement = achievement;
        }

        @Override
        public void run() {
            // Incremental achievements send the absolute local count, so repeating the call is
            // harmless; others are unlocked only once count reaches countNeeded.
            if (achievement.playGamesIncremental)
                playGameInterface.incrementAchievementTo(achievement.playGamesID, achievement.count);
            else if (achievement.count >= achievement.countNeeded)
                playGameInterface.unlockAchievement(achievement.playGamesID);
        }
    }
}
