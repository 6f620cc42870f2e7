package com.daldator.rotatris.desktop;

import com.badlogic.gdx.Gdx;
import com.daldator.rotatris.context.interfaces.PlayGameInterface;
import com.daldator.rotatris.models.game.Achievement;
import com.daldator.rotatris.models.score.GameScoreData;

import java.util.HashMap;

/**
 * Stand-in for the Play Games sign-in service, which a desktop host does not have. Signing in and
 * out flips a flag; scores and achievements are kept in memory and answered back from there. The
 * service's own leaderboard and achievement screens do not exist here and are only logged.
 */
public class DesktopPlayGames implements PlayGameInterface {
    private PlayGamesConnectionCallback callback;
    private boolean connected;
    private int bestScore = -1;
    private final HashMap<String, Integer> counts = new HashMap<String, Integer>();

    @Override
    public void setup(PlayGamesConnectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void signIn() {
        connected = true;
        callback.connected(null);
    }

    @Override
    public void signOut() {
        connected = false;
        callback.disconnected();
    }

    @Override
    public synchronized void postScore(int score) {
        bestScore = Math.max(bestScore, score);
    }

    @Override
    public synchronized void incrementAchievementTo(String name, int steps) {
        Integer count = counts.get(name);
        if (count == null || (count != Achievement.NON_INCREMENTAL_UNLOCKED && count < steps)) counts.put(name, steps);
    }

    @Override
    public synchronized void unlockAchievement(String name) {
        counts.put(name, Achievement.NON_INCREMENTAL_UNLOCKED);
    }

    @Override
    public void showAchievements() {
        Gdx.app.log("PlayGames", "no achievements screen on this host");
    }

    @Override
    public synchronized void getAchievementCounts(PlayGamesAchievementsCallback callback) {
        callback.done(null, new HashMap<String, Integer>(counts));
    }

    @Override
    public void showLeaderboard() {
        Gdx.app.log("PlayGames", "no leaderboard screen on this host");
    }

    @Override
    public synchronized void getHighScore(PlayGamesHighscoreCallback callback) {
        // With no score posted there is none to answer, and the game keeps its own.
        if (bestScore >= 0) callback.done(null, GameScoreData.scoreOnly(bestScore, System.currentTimeMillis()));
    }
}
