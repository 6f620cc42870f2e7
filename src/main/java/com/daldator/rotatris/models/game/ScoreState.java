/*
 * Groups a game's score counters with a list of special score entries. reset zeros each counter
 * and clears the same list object rather than replacing it.
 */
package com.daldator.rotatris.models.game;

import com.daldator.rotatris.models.score.SpecialScore;

import java.util.ArrayList;
import java.util.List;

public final class ScoreState {
    public int totalScore;
    public int dropScore;
    public int rowScore;
    public int addedScore;
    public int specialScoreTotal;
    public List<SpecialScore> specialScoreList = new ArrayList<>();

    public ScoreState() {
        reset();
    }

    private List<SpecialScore> getSpecialScoreList() {
        return specialScoreList;
    }

    public final void reset() {
        totalScore = 0;
        dropScore = 0;
        rowScore = 0;
        addedScore = 0;
        specialScoreTotal = 0;
        specialScoreList.clear();
    }
}
