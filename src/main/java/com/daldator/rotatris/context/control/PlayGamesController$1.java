/*
 * Handles the result of a Play Games connection. Each outcome is posted to the libGDX application
 * thread with Gdx.app.postRunnable before it touches settings, toasts or achievements. A failed
 * connect reports the exception, shows an error toast and clears the logged-in setting. A
 * successful one sets that setting, refreshes the high score and merges the remote achievement
 * counts into the local achievement list. A disconnect only shows a sign-out toast.
 */
package com.daldator.rotatris.context.control;

import com.badlogic.gdx.Gdx;
import com.daldator.rotatris.context.interfaces.PlayGameInterface;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.controllers.AchievementList;
import com.daldator.rotatris.models.game.Achievement;

import java.util.HashMap;
import java.util.Map;

/**
 * Connection callback for Play Games: on connect it stores the logged-in flag, pulls the high
 * score and merges the achievement counts; on failure or sign-out it shows a toast.
 */
public final class PlayGamesController$1 implements PlayGameInterface.PlayGamesConnectionCallback {
    final PlayGamesController playGamesController;
    final PlayGameInterface playGameInterface;

    public PlayGamesController$1(PlayGamesController playGamesController, PlayGameInterface playGameInterface) {
        this.playGamesController = playGamesController;
        this.playGameInterface = playGameInterface;
    }

    private void updateHighscore(Runnable callback) {
        playGamesController.updateHighscore(callback);
    }

    @Override
    public void connected(final Exception e) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    EventController.getInstance().onException(e);
                    ToastMessageManager.getInstance().addToast("message_purple_patch", LabelText.getInstance().get("error"), LabelText.getInstance().get("error_sign_in"), SkinManager.getInstance().getRegion("play_games_logo_white"));
                    // Clearing the flag means the load-time sign-in in Navigator$1 is skipped next
                    // time.
                    GameManager.getInstance().settingsController.setPlayGamesLoggedIn(false);
                }
                else {
                    GameManager.getInstance().settingsController.setPlayGamesLoggedIn(true);

                    // Passes no callback, so nothing waits on the high score update.
                    updateHighscore(null);

                    playGameInterface.getAchievementCounts(new PlayGameInterface.PlayGamesAchievementsCallback() {
                        @Override
                        public void done(Exception e, HashMap<String, Integer> achievements) {
                            if (e != null)
                                EventController.getInstance().onException(e);
                            else {
                                // Each remote entry is matched to a local achievement by a linear
                                // search of the whole list on playGamesID. Entries with a null key
                                // or no match are skipped.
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
                                    // A value of -1 leaves the local achievement untouched, and -2
                                    // marks it fully done and unlocked.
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
        // As with connect, the toast is built on the application thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ToastMessageManager.getInstance().addToast("message_purple_patch", LabelText.getInstance().get("sign_out"), LabelText.getInstance().get("sign_out_success"), SkinManager.getInstance().getRegion("play_games_logo_white"));
            }
        });
    }
}
