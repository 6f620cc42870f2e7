/*
 * Holds the mutable state of one game: level, counters, field, current, next and held blocks,
 * score and achievement state, and tower results. The score, achievement and tower objects are
 * created once and then cleared in place by reset, so references held elsewhere stay valid.
 */
package com.daldator.rotatris.models.game;

import com.daldator.rotatris.models.globals.Globals;

public class GameState {
    public int level;
    public int bombsUsed;
    /**
     * Starts at -1, and reset restores -1.
     */
    public int tSpinHeight = -1;
    public boolean holdJustSet = false;
    public boolean allowUndo;
    public int rowsCleared;
    public int rowsClearedTotal;
    public boolean stageFinished;
    public final TowerResult towerResult = new TowerResult();
    public Globals.STAGE stage;

    public Block currentBlock;

    public Block nextBlock;

    public Field field = new Field();

    public AchievementState achievementState;

    public ScoreState scoreState;
    public int blocksPlacedTotal;
    public int lastBlockFieldRotation = 0;
    public Block lastBlock;
    public boolean personalHighscoreBeat = false;
    public int powerUpCooldownBlocks;
    public Block holdBlock;
    public float time;

    public GameState() {
        scoreState = new ScoreState();
        achievementState = new AchievementState();
    }

    private AchievementState getAchievementState() {
        return achievementState;
    }

    private ScoreState getScoreState() {
        return scoreState;
    }

    /**
     * towerResult.reset() clears only the per-event flags, so the two per-game tower flags are
     * cleared here as well. For achievements, three counters are zeroed directly before
     * resetOneLevel runs. The level is set from the argument rather than zeroed.
     */
    private void reset (int startingLevel) {
        field.reset();
        towerResult.reset();
        towerResult.towerThisGame = false;
        towerResult.skyscraperThisGame = false;
        holdJustSet = false;
        allowUndo = false;
        stageFinished = false;
        tSpinHeight = -1;
        rowsCleared = 0;
        blocksPlacedTotal = 0;
        lastBlockFieldRotation = 0;
        bombsUsed = 0;
        personalHighscoreBeat = false;
        rowsClearedTotal = 0;
        powerUpCooldownBlocks = 0;
        time = 0;
        level = startingLevel;

        scoreState.reset();
        achievementState.nrScoresBeat = 0;
        achievementState.rotation = 0;
        achievementState.rotatrisInARow = 0;
        achievementState.resetOneLevel();
    }
}
