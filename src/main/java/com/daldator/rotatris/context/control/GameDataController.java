/*
 * Keeps the player's best score per difficulty in libGDX Preferences as Gson JSON, and connects
 * local results to the online lists and the upload backlog. Construction hands the same
 * Preferences to BackendController, loads its backlog and schedules the backlog task every 30
 * seconds. It then loads the three stage scores and folds any legacy single-key score into the
 * matching stage before deleting that key. setGameScore merges a finished game into the stage best
 * and keeps it in lastHighscoreData for postHighscore to upload on a background thread. getPlace
 * matches a score against the ranking list and leaves the neighbouring scores in nextScore and
 * lastScore.
 */
package com.daldator.rotatris.context.control;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.google.gson.Gson;
import com.daldator.rotatris.context.RotatrisContext;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.controllers.BackendController;
import com.daldator.rotatris.controllers.HighscoreController;
import com.daldator.rotatris.controllers.RankingListController;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.score.GameScoreData;
import com.daldator.rotatris.models.score.HighScore;
import com.daldator.rotatris.models.score.Ranking;

import java.util.List;
import java.util.Timer;

/**
 * Controller that controls all the scores.
 * Loads scores from Preferences.
 * Stores scores in Preferences.
 * Sets scores.
 */
public final class GameDataController implements Singleton {
    /**
     * Preferences file name; each score key below holds one GameScoreData as JSON, or is absent
     * when that stage has no score.
     */
    private static final String PREFS = "com.daldator.rotatris.personal";
    private static final String SCORE_EASY = "personal_highscore_easy";
    private static final String SCORE_MEDIUM = "personal_highscore_medium";
    private static final String SCORE_HARD = "personal_highscore_hard";
    /**
     * Legacy key holding a single score with no per-stage split; it is merged into its stage slot
     * and then deleted.
     */
    private static final String SCORE_OLD = "personal_highscore";
    /**
     * 1000 * 30 = 30000 ms, used both as the first delay and as the period of the backlog task.
     */
    private static final long BACKLOG_UPDATE_RATE = 1000 * 30;
    private final Timer backlogTimer = new Timer();
    /**
     * postHighscore uploads under this controller's className, so the all-time controller also
     * decides where new scores are written.
     */
    public HighscoreController highscoreController = new HighscoreController("highscore");
    public HighscoreController weeklyHighscoreController = new HighscoreController("weeklyHighscore");
    /**
     * Ranking list failures are passed to EventController's exception handler instead of being
     * thrown to callers.
     */
    private RankingListController rankingListController = new RankingListController(new Globals.ExceptionCallback() {
        @Override
        public void onException(Exception e) {
            EventController.getInstance().onException(e);
        }
    });
    private Preferences preferences;
    private GameScoreData personalHighscoreEasy;
    private GameScoreData personalHighscoreMedium;
    private GameScoreData personalHighscoreHard;
    /**
     * Set by setGameScore and cleared only after a successful upload; while it is null,
     * postHighscore does nothing.
     */
    public GameScoreData lastHighscoreData;
    private Gson gson = new Gson();
    /**
     * Written by getPlace: nextScore is the score of the ranking just above the matched one, and
     * lastScore is the matched ranking's own score.
     */
    public Integer nextScore = null;
    public Integer lastScore = null;
    private static GameDataController instance;

    /**
     * Synchronized, so two threads making the first call cannot build two controllers, each with
     * its own timer.
     */
    public static synchronized GameDataController getInstance() {
        if (instance == null) {
            instance = new GameDataController();
        }
        return instance;
    }

    private GameDataController() {
        SingletonController.register(this);
        preferences = Gdx.app.getPreferences(PREFS);
        // BackendController gets this same Preferences object, so its backlog and the personal
        // scores share one preferences file.
        BackendController.getInstance().preferences = preferences;
        BackendController.getInstance().loadBacklog();
        // Every construction starts a new Timer thread; doDispose cancels it, so a getInstance
        // after doDispose leaves only the new one running.
        backlogTimer.scheduleAtFixedRate(new BackendController.BacklogUpdateTask(BackendController.getInstance()), BACKLOG_UPDATE_RATE, BACKLOG_UPDATE_RATE);
        personalHighscoreEasy = loadScore(SCORE_EASY);
        personalHighscoreMedium = loadScore(SCORE_MEDIUM);
        personalHighscoreHard = loadScore(SCORE_HARD);
        // Migration: setPersonalHighscore keeps the better of the legacy score and the stored
        // stage score and saves it. Removing the key afterwards means the merge happens once.
        GameScoreData oldGameScore = loadScore(SCORE_OLD);
        if (oldGameScore != null) {
            setPersonalHighscore(oldGameScore);
            preferences.remove(SCORE_OLD);
            preferences.flush();
        }
    }

    @Override
    public void doDispose() {
        // With instance cleared, the next getInstance builds a new controller and reloads
        // everything from Preferences.
        instance = null;
        backlogTimer.cancel();
    }

    /**
     * Returns null when the key is missing or holds an empty string, which libGDX getString
     * returns for missing keys. Otherwise it returns the parsed object.
     */
    private GameScoreData loadScore(String key) {
        String score_string = preferences.getString(key);
        GameScoreData newScore = null;
        if (score_string != null && !score_string.isEmpty()) {
            newScore = gson.fromJson(score_string, GameScoreData.class);
        }
        return newScore;
    }

    /**
     * Does the same legacy merge as the constructor, but deletes the key through resetScore.
     */
    private void migrateOldScore() {
        GameScoreData oldScore = loadScore(SCORE_OLD);
        if (oldScore != null) {
            setPersonalHighscore(oldScore);
            resetScore(SCORE_OLD);
        }
    }

    private void resetScore(String key) {
        preferences.remove(key);
        preferences.flush();
    }

    /**
     * Null data deletes the key, so a cleared slot loads back as null rather than as a zero score.
     * Every call flushes to storage at once.
     */
    private void saveScore(String key, GameScoreData data) {
        if (data == null) {
            preferences.remove(key);
            preferences.flush();
            return;
        }
        String score = gson.toJson(data);
        preferences.putString(key, score);
        preferences.flush();
    }

    /**
     * Chooses the slot from score.stage, keeps score.max of the new and current value, and saves
     * it. score and its stage must be non-null. Stages with no case here, such as SANDBOX, leave
     * everything unchanged.
     */
    private void setPersonalHighscore(GameScoreData score) {
        switch (score.stage) {
            case EASY:
                personalHighscoreEasy = score.max(personalHighscoreEasy);
                saveScore(SCORE_EASY, personalHighscoreEasy);
                break;
            case MEDIUM:
                personalHighscoreMedium = score.max(personalHighscoreMedium);
                saveScore(SCORE_MEDIUM, personalHighscoreMedium);
                break;
            case HARD:
                personalHighscoreHard = score.max(personalHighscoreHard);
                saveScore(SCORE_HARD, personalHighscoreHard);
                break;
        }
    }

    private void setup() {
        preferences = Gdx.app.getPreferences(PREFS);
        BackendController.getInstance().preferences = preferences;
        BackendController.getInstance().loadBacklog();
        new Timer().scheduleAtFixedRate(new BackendController.BacklogUpdateTask(BackendController.getInstance()), BACKLOG_UPDATE_RATE, BACKLOG_UPDATE_RATE);
        personalHighscoreEasy = loadScore(SCORE_EASY);
        personalHighscoreMedium = loadScore(SCORE_MEDIUM);
        personalHighscoreHard = loadScore(SCORE_HARD);
        GameScoreData oldGameScore = loadScore(SCORE_OLD);
        if (oldGameScore != null) {
            setPersonalHighscore(oldGameScore);
            preferences.remove(SCORE_OLD);
            preferences.flush();
        }
    }

    /**
     * Clears all three slots in memory and, through saveScore's null branch, deletes their stored
     * keys.
     */
    private void reset() {
        personalHighscoreEasy = null;
        personalHighscoreMedium = null;
        personalHighscoreHard = null;
        saveScore(SCORE_EASY, personalHighscoreEasy);
        saveScore(SCORE_MEDIUM, personalHighscoreMedium);
        saveScore(SCORE_HARD, personalHighscoreHard);
    }

    /**
     * Returns the best of the stored stage scores, or 0 when none is set. With easy and medium set
     * and hard null, the second branch returns easy.max(medium).score. With only hard set, the
     * last fallback returns hard's score.
     */
    public int getHighscore() {
        if (personalHighscoreEasy != null && personalHighscoreMedium != null && personalHighscoreHard != null) {
            return personalHighscoreEasy.max(personalHighscoreMedium).max(personalHighscoreHard).score;
        } else if (personalHighscoreEasy != null && personalHighscoreMedium != null) {
            return personalHighscoreEasy.max(personalHighscoreMedium).score;
        } else if (personalHighscoreHard != null && personalHighscoreMedium != null) {
            return personalHighscoreHard.max(personalHighscoreMedium).score;
        } else if (personalHighscoreHard != null && personalHighscoreEasy != null) {
            return personalHighscoreHard.max(personalHighscoreEasy).score;
        } else {
            if (personalHighscoreEasy != null) {
                return personalHighscoreEasy.score;
            }
            if (personalHighscoreMedium != null) {
                return personalHighscoreMedium.score;
            }
            if (personalHighscoreHard != null) {
                return personalHighscoreHard.score;
            }
        }
        return 0;
    }

    /**
     * skip is passed straight to HighscoreController.load, as is the callback. The weekly variant
     * below does the same on its own controller.
     */
    public void loadNewScores(int skip, HighscoreController.Callback onHighscoreCallback) {
        highscoreController.load(skip, onHighscoreCallback);
    }

    public void loadNewWeeklyScores(int skip, HighscoreController.Callback onHighscoreCallback) {
        weeklyHighscoreController.load(skip, onHighscoreCallback);
    }

    public interface PostHighscoreCallback {
        void done(Exception e);
    }

    /**
     * The upload runs on a new thread, so the callback runs on that thread too. When there is no
     * pending score, the callback is never called.
     */
    public void postHighscore(final String name, final PostHighscoreCallback onCompleteCallback) {
        if (lastHighscoreData != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BackendController.createHighscore(
                                highscoreController.className,
                                new HighScore(lastHighscoreData, name, RotatrisContext.getId())
                        );
                        // Clearing only after success keeps the data, so a failed upload can be
                        // retried with the same score.
                        lastHighscoreData = null;
                        if (onCompleteCallback != null)
                            onCompleteCallback.done(null);
                    } catch (Exception e) {
                        // A failure is reported twice: wrapped, to EventController, and as the raw
                        // exception, to the callback.
                        EventController.getInstance().onException(
                                new Exception("Error saving score", e)
                        );
                        if (onCompleteCallback != null) {
                            onCompleteCallback.done(e);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Walks the list in order and returns the place of the first ranking whose score yourscore
     * reaches. Example: scores 500, 300, 100 and yourscore 350: 500 is skipped, 300 matches, so
     * the place of 300 is returned, nextScore = 500 and lastScore = 300. Returns "" when nothing
     * matches and null when the list is not loaded. nextScore is reset on each call; lastScore
     * keeps its old value when nothing matches.
     */
    public String getPlace(int yourscore) {
        nextScore = null;
        List<Ranking> rankingList = rankingListController.getRankingList();
        if (rankingList != null) {
            Ranking lastRanking = null;
            for (Ranking ranking : rankingList) {
                if (yourscore >= ranking.score) {
                    if (lastRanking != null) {
                        nextScore = lastRanking.score;
                    }
                    lastScore = ranking.score;
                    return ranking.place;
                } else {
                    lastRanking = ranking;
                }
            }
            return "";
        }
        return null;
    }

    /**
     * Every score updates the personal best and becomes the pending upload. Only active game
     * scores also go to Play Games, and only when the player is signed in.
     */
    public void setGameScore(GameScoreData scoreData, boolean isActiveGameScore) {
        setPersonalHighscore(scoreData);
        lastHighscoreData = scoreData;
        if (isActiveGameScore) {
            PlayGamesController playGamesController = PlayGamesController.getInstance();
            if (playGamesController.isSignedIn()) {
                playGamesController.playGameInterface.postScore(lastHighscoreData.score);
            }
        }
    }

    private Integer getNextScore() {
        return nextScore;
    }

    private Integer getLastScore() {
        return lastScore;
    }

    public GameScoreData getPersonalHighscore(Globals.STAGE stage) {
        switch (stage) {
            case EASY:
                return personalHighscoreEasy;
            case MEDIUM:
                return personalHighscoreMedium;
            case HARD:
                return personalHighscoreHard;
        }
        return null;
    }

    /**
     * 0 stands for a stage with no stored score.
     */
    private int getPersonalHighscoreValue(Globals.STAGE stage) {
        return getPersonalHighscore(stage) == null ? 0 : getPersonalHighscore(stage).score;
    }
}
