/*
 * Leaderboard entry built from a GameScoreData plus a player name and owner id, with country set
 * from CountryCode at construction. objectId is not set by the constructor. setIdAfterCreate
 * copies it from another HighScore.
 */
package com.daldator.rotatris.models.score;

import com.daldator.rotatris.controllers.CountryCode;
import com.daldator.rotatris.models.globals.Globals;

public class HighScore {

    public String objectId;
    public String country;
    public String ownerId;
    public String name;
    public int score;
    public long timestamp;
    private Globals.STAGE stage;

    private HighScore() {}

    public HighScore(GameScoreData dataToSubmit, String name, String ownerId) {
        this.name = name;
        this.score = dataToSubmit.score;
        this.timestamp = dataToSubmit.timestamp;
        this.stage = dataToSubmit.stage;
        // The country is resolved once, when the entry is built, so every construction makes this
        // call.
        country =  CountryCode.getUserCountryByIp();
        this.ownerId = ownerId;
    }

    private String getCountry() {
        return country;
    }

    private String getName() {
        return name;
    }

    private String getObjectId() {
        return objectId;
    }

    private String getOwnerId() {
        return ownerId;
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

    /**
     * Copies only objectId. All other fields of this entry stay as they were.
     */
    private void setIdAfterCreate(HighScore createdScore) {
        objectId = createdScore.objectId;
    }
}
