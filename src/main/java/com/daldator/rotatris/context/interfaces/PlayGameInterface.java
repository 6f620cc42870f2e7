/*
 * Declares a games-service client. setup registers a connection callback; the sign-in, score,
 * achievement and leaderboard calls follow it. Achievement counts and the high score are not
 * returned directly: they arrive later through callbacks that pass an Exception alongside the
 * result.
 */
package com.daldator.rotatris.context.interfaces;

import com.daldator.rotatris.models.score.GameScoreData;

import java.util.HashMap;

public interface PlayGameInterface {

  void setup(PlayGamesConnectionCallback callback);
  boolean isConnected();
  void signIn();
  void signOut();

  void postScore(int score);

  void incrementAchievementTo(String name, int steps);
  void unlockAchievement(String name);
  void showAchievements();
  void getAchievementCounts(PlayGamesAchievementsCallback callback);

  void showLeaderboard();
  void getHighScore(PlayGamesHighscoreCallback callback);

  interface PlayGamesConnectionCallback {
    void connected(Exception e);
    void disconnected();
  }

  interface PlayGamesAchievementsCallback {
    // map with achievement name (key) and count (value)
    void done(Exception exception, HashMap<String, Integer> counts);
  }

  interface PlayGamesHighscoreCallback {
    void done(Exception exception, GameScoreData score);
  }
}
