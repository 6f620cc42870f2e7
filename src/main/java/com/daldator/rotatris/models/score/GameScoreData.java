/*
 * Result of one game: score, stage, level reached, bombs used, a validity flag and a timestamp.
 * The constructor is private, so instances come only from create, which stamps the current time,
 * or from scoreOnly, which takes a given time and fills fixed defaults. Two max variants pick the
 * higher-scoring of two results.
 */
package com.daldator.rotatris.models.score;

import com.daldator.rotatris.models.globals.Globals;

public class GameScoreData {
    public long timestamp;
    public int score;
    public Globals.STAGE stage;
    public boolean valid;
    public int level;
    public int bombsUsed;

    private GameScoreData() { }

    /**
     * If otherData is null, returns this. Otherwise the higher score wins, and on a tie this is
     * kept.
     */
    public final GameScoreData max(GameScoreData otherData) {
        if (this==null) return otherData;
        if (otherData == null || score >= otherData.score) return this;
        return otherData;
    }

    /**
     * The timestamp is taken from Globals.now() when the object is built, not passed in by the
     * caller.
     */
    public static GameScoreData create(int score, Globals.STAGE stage, int level, int bombsUsed, boolean valid) {
        GameScoreData data = new GameScoreData();
        data.timestamp = Globals.now();
        data.score = score;
        data.valid = valid;
        data.stage = stage;
        data.level = level;
        data.bombsUsed = bombsUsed;
        return data;
    }

    /**
     * For results where only score and time are known: marked valid, with stage EASY, level 1 and
     * no bombs.
     */
    public static GameScoreData scoreOnly(int score, long timestamp) {
        GameScoreData data = new GameScoreData();
        data.timestamp = timestamp;
        data.score = score;
        data.valid = true;
        data.stage = Globals.STAGE.EASY;
        data.level = 1;
        data.bombsUsed = 0;
        return data;
    }

    private int getBombsUsed() {
        return bombsUsed;
    }

    private int getLevel() {
        return level;
    }

    private int getScore() {
        return score;
    }

    private Globals.STAGE getStage() {
        return stage;
    }

    private long getTimestamp() {
        return timestamp;
    }

    private boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        // stage.name() throws NullPointerException if stage is null, which create allows.
        return "score: " + score + " stage "  + stage.name() + " level: " + level + " valid: " + valid + " time: " + timestamp + "bombs used: " + bombsUsed;
    }

    /**
     * may return null!
     */
    private static GameScoreData max(GameScoreData a, GameScoreData b) {
        // Starts from b, so a null a yields b. When a exists, b wins only with a strictly greater
        // score, so a tie keeps a. The result is null only when both are null.
        GameScoreData maxScore = b;
        if (a != null) {
            maxScore = b != null && b.score > a.score ? b : a;
        }
        return maxScore;
    }
}
