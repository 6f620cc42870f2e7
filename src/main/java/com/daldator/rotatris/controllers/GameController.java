/*
 * Runs a falling-block game on a field that the player turns one column at a time around the
 * falling block, and turns what happens into score, achievements, levels and listener events. The
 * host calls update each frame. Once enough time has built up, step lowers the current block; on a
 * collision, lockOrFill writes the block into the field, brings in the next block and records full
 * rows in fullRowResult, and stepDone then scores rows, drops, towers and T-spins and raises
 * levels. Player input comes in through rotateBlock, rotateField, hold, setDrop and usePowerUp,
 * and each is checked against the field and reported through EventListener. GameState is shared
 * with ScoreController and AchievementController, which write into its score and achievement
 * parts, so loadState has to rebind them; update does nothing until gameActive is set or while
 * gameOver is set.
 */
package com.daldator.rotatris.controllers;

import com.daldator.rotatris.models.game.Achievement;
import com.daldator.rotatris.models.game.AchievementState;
import com.daldator.rotatris.models.game.Block;
import com.daldator.rotatris.models.game.Field;
import com.daldator.rotatris.models.game.Forms;
import com.daldator.rotatris.models.game.FullRowResult;
import com.daldator.rotatris.models.game.GameState;
import com.daldator.rotatris.models.game.Point;
import com.daldator.rotatris.models.game.PowerUp;
import com.daldator.rotatris.models.game.ScoreState;
import com.daldator.rotatris.models.game.TowerResult;
import com.daldator.rotatris.models.globals.Constants;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.score.GameScoreData;
import com.daldator.rotatris.models.score.SpecialScore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

/**
 * Controls the entire game.
 */
public abstract class GameController {

    /**
     * Interval between automatic steps, in the same units as update's delta; only
     * calculateStepTime sets it, from ratio, the stage and slow motion.
     */
    private float currentBlockStepTime;
    /**
     * Level speed and score factor from Globals.calculateLevelRatio for state.level. It is
     * recomputed on reset, on start and on each level-up, and multiplied by the stage score ratio
     * wherever points are awarded.
     */
    private float ratio;
    /**
     * Time gathered since the last step; update keeps only the remainder after a step, so partial
     * time carries over into the next one.
     */
    private float stepTimePassed;

    // state
    public GameState state;

    // helper states
    public boolean gameActive;
    /**
     * Set by startGame and loadState, cleared by resetGame and on game over; only gameActive gates
     * update, so pauseGame leaves this flag set.
     */
    public boolean gameStarted;
    /**
     * While true, update does nothing; saveMe clears it again, and resetGame restarts from
     * scratch.
     */
    public boolean gameOver;
    /**
     * While set, getBlockTimeStep returns the fast drop interval and every step adds ratio points
     * to the drop score; startGame clears it.
     */
    private boolean dropDown;
    /**
     * Halves the speed factor in calculateStepTime, which doubles the step interval; the sandbox
     * ignores it.
     */
    public boolean slowMotion;
    /**
     * Passed to Field.bomb when a bomb block locks.
     */
    public boolean bigBombs;

    // helper objects
    private final FullRowResult fullRowResult;

    // final fields
    final int startLevel;
    /**
     * Level after which the stage counts as finished; startLevel is the level every reset starts
     * from.
     */
    final int endLevel;

    // external
    public final EventListener eventListener;
    /**
     * Both controllers write into the current GameState's achievement and score parts, which is
     * why loadState points them at a loaded state.
     */
    public final AchievementController achievementController;
    public final ScoreController scoreController;

    // [one-time] initialization
    public GameController(Globals.STAGE stage, EventListener eventListener) {
        state = new GameState();

        // helper states
        gameActive = false;
        gameStarted = false;
        gameOver = false;
        dropDown = false;
        slowMotion = false;
        bigBombs = false;

        // helper objects
        fullRowResult = new FullRowResult();

        // final fields
        int startLevel = 1;
        int endLevel = 10;

        // Start level is 1, or 5 for MEDIUM and 10 for HARD.
        switch (stage) {
        case MEDIUM:
            startLevel = 5;
            break;
        case HARD:
            startLevel = 10;
            break;
        default:
            break;
        }
        this.startLevel = startLevel;

        // End level is 5 for any stage not listed, 10 for MEDIUM, 6 for SANDBOX and 999 for HARD,
        // so a HARD game reaches onStageFinished only after completing level 999.
        switch (stage) {
        case MEDIUM:
            endLevel = 10;
            break;
        case HARD:
            endLevel = 999;
            break;
        case SANDBOX:
            endLevel = 6;
            break;
        default:
            endLevel = 5;
            break;
        }
        this.endLevel = endLevel;

        // state
        state.stage = stage;

        // external
        this.eventListener = eventListener;
        // Rejecting a null listener here lets every later eventListener call go without a null
        // check.
        if (eventListener == null) {
            throw new RuntimeException("eventlistener cannot be null");
        }

        // Unlocks from the achievement controller and special scores from the score controller are
        // passed straight to the listener.
        achievementController = new AchievementController(new AchievementController.UnlockCallback() {
            @Override
            public void onUnlock(Achievement.ID achievementId) {
                eventListener.onAchievementUnlocked(achievementId);
            }
        }, state.achievementState);

        scoreController = new ScoreController(new ScoreController.SpecialScoreCallback() {
            @Override
            public void onSpecialScore(SpecialScore specialScore) {
                eventListener.onSpecialScore(specialScore);
            }
        }, state.scoreState);

        // seed the block randomizer
        Block.setRandomSeed();

        // resetGame draws the first blocks, so the seed has to be set before this call; it also
        // puts the shared GameState into its starting values.
        resetGame();
    }


    private void calculateRatioMultiplier() {
        // Called after state.level changes, so step times and awarded points follow the new level.
        ratio = Globals.calculateLevelRatio(state.level);
        new StringBuilder("Calculated new ratio: ").append(ratio);
    }


    private void changeNextBlock(Forms.TYPE type) {
        state.nextBlock = Block.fromForm(type);
    }


    private void changeNextBlockRandom() {
        state.nextBlock = Block.random();
    }


    /**
     * Removes every full row and records in fullRowResult how many went, how many were
     * single-coloured and whether the field ended empty. lockedNormally is false for fills and
     * bombs, which then earn neither single-colour nor cleanup credit. The loop bounds assume 18
     * rows of 16 columns.
     */
    private void checkForFullRows(boolean lockedNormally) {
        // Undo becomes allowed again after any lock that clears no row; a cleared row turns it off
        // below.
        state.allowUndo = true;
        // Scans from the top row index down. When a full row is removed, the rows above shift down
        // one index, and the row that lands at i was already checked, so the scan can go on to i -
        // 1. Example: with rows 3 and 4 full, row 4 is removed first and row 3 is then still found
        // at index 3.
        for (int i = 17; i >= 0; i--) {
            boolean full = true;
            boolean singleColor = true;

            // fullRowData belongs to the field and mirrors the local flags for the row being
            // checked.
            Field.FullRowData fullRowData = state.field.fullRowData;
            fullRowData.height = i;
            fullRowData.singleColor = true;
            fullRowData.full = true;
            int current;
            // A row is single-coloured when every cell equals the cell to its left; starting
            // previous at column 0 makes the first comparison equal.
            int previous = state.field.getFieldValue(0, i);
            for (int j = 0; j < 16; j++) {
                current = state.field.getFieldValue(j, i);
                // -1 marks an empty cell; a single empty cell makes the row neither full nor
                // single-coloured, so the scan of this row stops.
                if (current == -1) {
                    full = false;
                    singleColor = false;
                    fullRowData.full = false;
                    fullRowData.singleColor = false;
                    break;
                }
                if (current != previous) {
                    singleColor = false;
                    state.field.fullRowData.singleColor = false;
                }
                previous = current;
            }

            if (full) {
                // The rows above move down, so the last block can no longer be taken back.
                state.allowUndo = false;
                fullRowResult.rows++;
                // Single-coloured rows count only for a normal lock.
                if (singleColor && lockedNormally) {
                    fullRowResult.singleColoredRows++;
                }
                fullRowResult.needsToBeHandled = true;
                state.rowsCleared++;
                state.rowsClearedTotal++;

                Field field = state.field;
                // delete row
                int row = fullRowData.height;
                // Shifts each row above down by one index and puts a new all-empty row at the top;
                // each row array moves once, so no two indices end up sharing one array.
                int[] fieldValues = new int[field.width];
                Arrays.fill(fieldValues, -1);
                for (int h = row; h < field.height - 1; h++) {
                    field.fieldValues[h] = field.fieldValues[h + 1];
                }
                field.fieldValues[field.height - 1] = fieldValues;
            }
        }
        // An empty field after a normal lock is a cleanup. Its special score is added only when
        // rows were also scored, while its achievement is counted either way.
        if (state.field.isEmpty() && lockedNormally) {
            fullRowResult.cleanup = true;
            fullRowResult.needsToBeHandled = true;
        }
    }


    /**
     * Flags a tower when the field reports hasTower(2, 8) and a skyscraper for hasTower(4, 16).
     * The per-game flags stay set until resetGame clears them, so each kind is flagged at most
     * once per game.
     */
    private void checkForTowers() {
        if (!state.towerResult.towerThisGame && state.field.hasTower(2, 8)) {
            TowerResult towerResult = state.towerResult;
            if (!towerResult.towerThisGame) {
                towerResult.towerThisGame = true;
                towerResult.tower = true;
                towerResult.needsToBeHandled = true;
            }
        }
        if (!state.towerResult.skyscraperThisGame && state.field.hasTower(4, 16)) {
            TowerResult towerResult = state.towerResult;
            if (!towerResult.skyscraperThisGame) {
                towerResult.skyscraperThisGame = true;
                towerResult.skyscraper = true;
                towerResult.needsToBeHandled = true;
            }
        }
    }


    private void createNewCurrentBlock(Forms.TYPE type) {
        state.currentBlock = Block.fromForm(type);
    }


    /**
     * Puts the normal step interval back by recomputing it with slowMotion off.
     */
    private void endSlomotion() {
        slowMotion = false;
        calculateStepTime();
    }


    /**
     * Writes the current block's four cells into the lowest free cells instead of dropping it,
     * then runs the same end-of-step scoring as a normal step.
     */
    private void fill() {
        lockOrFill(true);
        stepDone();
    }


    /**
     * Sandbox blocks follow the form chosen for the current level; other stages draw random
     * blocks.
     */
    private void generateNewGameBlocks() {
        if (isSandbox()) {
            state.currentBlock = Block.fromForm(SandboxController.getFormForLevel(state.level));
            state.nextBlock = Block.fromForm(SandboxController.getFormForLevel(state.level));
        } else {
            state.currentBlock = Block.random();
            state.nextBlock = Block.random();
        }
    }


    private void generateNextBlock() {
        generateNextBlock(true);
    }


    /**
     * saveLast records the block being replaced and the field rotation at that moment, which undo
     * needs to find its cells. hold passes false, so pulling the next block into play leaves the
     * undo target unchanged.
     */
    private void generateNextBlock(boolean saveLast) {
        if (saveLast) {
            state.lastBlock = state.currentBlock;
            state.lastBlockFieldRotation = state.field.rotation;
        }
        state.currentBlock = state.nextBlock;
        if (isSandbox()) {
            updateNextBlockSandbox();
        } else {
            state.nextBlock = Block.random();
        }
    }


    /**
     * Returns the points added since the previous call and sets the counter to zero, so each call
     * reports only new points.
     */
    private int getAndResetAddedScore() {
        ScoreState scoreState = scoreController.state;
        int addedScore = scoreState.addedScore;
        scoreState.addedScore = 0;
        return addedScore;
    }


    // the score is only valid when every part of it stays within what the
    // cleared rows, placed blocks and special scores can account for
    private GameScoreData getAndValidateFinalScore() {
        // Builds the final score record for game over and stage end, marking it invalid when any
        // part of the score goes past what the game's counts allow.
        ScoreState scoreState = scoreController.state;
        int rowsClearedTotal = state.rowsClearedTotal;
        int blocksPlacedTotal = state.blocksPlacedTotal;
        int totalScore = scoreState.totalScore;
        boolean valid;
        // A block has four cells and a row holds 16, so every cleared row needs at least four
        // placed blocks. Example: 3 rows from 10 blocks gives 12 > 10, and the score is marked
        // invalid.
        if (rowsClearedTotal * 4 > blocksPlacedTotal) {
            valid = false;
        } else {
            // The same level-times-stage factor that is used when points are awarded, taken at the
            // final level.
            float levelRatio = Globals.calculateLevelRatio(state.level) * Constants.getStageScoreRatio(state.stage);
            // Integer division groups the rows into four-row clears plus one spare group. For 10
            // rows that gives (2 + 1) * 1200 = 3600, times the level and stage ratio.
            float maxRowScore = (rowsClearedTotal / 4 + 1) * 1200 * levelRatio;
            // Allows up to 18 drop points per placed block at the level and stage ratio. For 50
            // blocks at ratio 1 that is 900.
            float maxDropScore = levelRatio * (blocksPlacedTotal * 18);
            // Adds up the recorded special scores to check the running special total against.
            float specialScoreSum = 0f;
            for (SpecialScore score : scoreState.specialScoreList) {
                specialScoreSum = score.value + specialScoreSum;
            }
            // Each bound allows 10% over what the recorded parts account for. Example: with 1000
            // row points, 200 special and 100 drop, a total of up to 1430 still passes.
            valid = !(scoreState.rowScore > maxRowScore) && !(scoreState.dropScore > maxDropScore)
                    && !(scoreState.specialScoreTotal > specialScoreSum * 1.1f)
                    && !(scoreState.totalScore > (scoreState.rowScore + scoreState.specialScoreTotal
                            + scoreState.dropScore) * 1.1f);
        }
        return GameScoreData.create(totalScore, state.stage, state.level, state.bombsUsed, valid);
    }


    private int getBombCooldownBlocks() {
        return state.powerUpCooldownBlocks;
    }


    private int getBombsUsed() {
        return state.bombsUsed;
    }


    private Block getCurrentBlock() {
        return state.currentBlock;
    }


    private Field getField() {
        return state.field;
    }


    private Block getHoldBlock() {
        return state.holdBlock;
    }


    private boolean getHoldJustSet() {
        return state.holdJustSet;
    }


    private Block getLastBlock() {
        return state.lastBlock;
    }


    private int getLevel() {
        return state.level;
    }


    private Block getNextBlock() {
        return state.nextBlock;
    }


    private GameState getState() {
        return state;
    }


    /**
     * Turns the results of the last step into score, special scores, achievements and level
     * changes; stepDone carries the same logic inline, after the tower checks, and also counts
     * point achievements.
     */
    private void handleStepFinished() {
        // Points scale with the level ratio times the stage ratio. Example: at a ratio of 1.5, a
        // four-row clear gives 1200 * 1.5 = 1800 points.
        final float ratio = this.ratio * Constants.getStageScoreRatio(state.stage);
        // Sandbox and tutorial still collect row and drop points but get no special scores or
        // achievements.
        final boolean countScore = !isSandbox() && !state.stage.equals(Globals.STAGE.TUTORIAL);
        if (fullRowResult.needsToBeHandled) {
            float rowPoints = 0f;
            boolean rowsScored = true;
            // Only 1 to 4 rows are scored. Any other count, including 0 for a cleanup without
            // rows, adds no row points and also skips the single-colour and cleanup specials.
            switch (fullRowResult.rows) {
            case 1:
                rowPoints = 40f * ratio;
                break;
            case 2:
                rowPoints = 100f * ratio;
                break;
            case 3:
                rowPoints = 300f * ratio;
                break;
            case 4:
                rowPoints = 1200f * ratio;
                break;
            default:
                rowsScored = false;
                break;
            }
            if (rowsScored) {
                ScoreState scoreState = scoreController.state;
                // Each total is cut to an int after adding, so fractions are lost on every award.
                // Example: 10 + 1.5 stores 11.
                scoreState.rowScore = (int) (scoreState.rowScore + rowPoints);
                scoreState.totalScore = (int) (scoreState.totalScore + rowPoints);
                scoreState.addedScore = (int) (rowPoints + scoreState.addedScore);
                if (countScore) {
                    if (fullRowResult.singleColoredRows > 0) {
                        scoreController.addSpecialScore(SpecialScore.TYPE.SINGLE_COLORED_ROW,
                                fullRowResult.singleColoredRows * ratio);
                    }
                    if (fullRowResult.cleanup) {
                        scoreController.addSpecialScore(SpecialScore.TYPE.CLEANUP, ratio);
                    }
                }
            }
            if (countScore) {
                // achievements
                final AchievementController.RoyalRotatrisCallback onRoyalRotatris =
                        new AchievementController.RoyalRotatrisCallback() {
                    @Override
                    public void done() {
                        scoreController.addSpecialScore(SpecialScore.TYPE.ROYAL_ROTATRIS, ratio);
                    }
                };
                if (fullRowResult.rows > 0) {
                    achievementController.incrementCount(Achievement.ID.ROWS_1);
                    switch (fullRowResult.rows) {
                    case 1:
                        achievementController.incrementCount(Achievement.ID.ROWS_1_10);
                        achievementController.state.rotatrisInARow = 0;
                        break;
                    case 2:
                        achievementController.incrementCount(Achievement.ID.ROWS_2);
                        achievementController.incrementCount(Achievement.ID.ROWS_2_10);
                        achievementController.state.rotatrisInARow = 0;
                        break;
                    case 3:
                        achievementController.incrementCount(Achievement.ID.ROWS_3);
                        achievementController.incrementCount(Achievement.ID.ROWS_3_10);
                        achievementController.state.rotatrisInARow = 0;
                        break;
                    case 4:
                        achievementController.incrementCount(Achievement.ID.ROWS_4);
                        achievementController.incrementCount(Achievement.ID.ROWS_4_10);
                        achievementController.incrementCount(Achievement.ID.ROWS_4_20);
                        achievementController.incrementCount(Achievement.ID.ROWS_4_50);
                        achievementController.state.rotatrisInARow++;
                        break;
                    default:
                        break;
                    }
                    // rotatrisInARow counts four-row clears in a row, and any smaller clear resets
                    // it to 0. Reaching 4 awards the achievement and the special score and
                    // subtracts 4, so every fourth four-row clear in a row counts again.
                    if (achievementController.state.rotatrisInARow >= 4) {
                        achievementController.incrementCount(Achievement.ID.ROYAL_ROTATRIS);
                        onRoyalRotatris.done();
                        achievementController.state.rotatrisInARow -= 4;
                    }
                }
                if (fullRowResult.cleanup) {
                    achievementController.incrementCount(Achievement.ID.CLEANUP);
                }
                if (fullRowResult.singleColoredRows > 0) {
                    achievementController.incrementCount(Achievement.ID.SINGLE_COLORED_ROW);
                }
            }
            // Reported for every clear, in every stage.
            if (fullRowResult.rows > 0) {
                // rotatris
                eventListener.onRowsDone(fullRowResult.rows);
            }
            // Clearing the accumulator lets the next lock start counting from zero.
            fullRowResult.reset();
        }
        // Adds ratio points on each step while drop is held, cut to an int. Example: at a ratio of
        // 1.5, each step stores (int)(score + 1.5), which is one point more.
        if (dropDown) {
            ScoreState scoreState = scoreController.state;
            scoreState.dropScore = (int) (scoreState.dropScore + ratio);
            scoreState.addedScore = (int) (scoreState.addedScore + ratio);
            scoreState.totalScore = (int) (scoreState.totalScore + ratio);
        }
        // Only the tower flag earns a score and an achievement here; reset clears the flags for
        // the next step.
        if (state.towerResult.needsToBeHandled) {
            if (countScore) {
                if (state.towerResult.tower) {
                    scoreController.addSpecialScore(SpecialScore.TYPE.TOWER, ratio);
                }
                if (state.towerResult.tower) {
                    achievementController.incrementCount(Achievement.ID.TOWER);
                }
            }
            state.towerResult.reset();
        }
        // tSpinHeight is -1 when no T-spin is pending. After a normal step it is still set only if
        // the block locked, because a step that moves the block down clears it.
        if (state.tSpinHeight != -1) {
            if (countScore) {
                scoreController.addSpecialScore(SpecialScore.TYPE.TSPIN, ratio);
                achievementController.incrementCount(Achievement.ID.TSPIN);
            }
            state.tSpinHeight = -1;
        }
        // Rolls over as many whole sandbox levels as the cleared rows cover and keeps the
        // remainder. Example: if the threshold were 2 and 5 rows were counted, two levels are
        // gained and 1 row stays.
        if (isSandbox()) {
            int levelsRolled = 0;
            while (state.rowsCleared >= Constants.rowsPerLevelSandbox) {
                state.rowsCleared -= Constants.rowsPerLevelSandbox;
                ++levelsRolled;
            }
            if (levelsRolled > 0) {
                state.level += levelsRolled;
                // Passing endLevel finishes the stage once. Otherwise the sandbox is told of the
                // level-up, the next block switches to the new level's form, and the listener gets
                // the number of levels gained.
                if (state.level > endLevel && !state.stageFinished) {
                    onStageFinished();
                } else {
                    SandboxController.setJustLeveledUp();
                    updateNextBlockSandbox();
                    eventListener.onSandboxLevelUp(levelsRolled);
                }
            }
        } else {
            // Each full set of rowsPerLevel rows triggers one levelUp, so a large clear can raise
            // several levels in one step.
            while (state.rowsCleared >= Constants.rowsPerLevel) {
                state.rowsCleared -= Constants.rowsPerLevel;
                levelUp();
            }
        }
    }


    private boolean isGameActive() {
        return gameActive;
    }


    private boolean isGameOver() {
        return gameOver;
    }


    private boolean isGameStarted() {
        return gameStarted;
    }


    private boolean isPersonalHighscoreBeat() {
        return state.personalHighscoreBeat;
    }


    /**
     * Same rules as checkPowerupAllowed, but without reporting an invalid move. It needs a current
     * block with no power-up and no cooldown; undo also needs allowUndo, and cleanup needs a
     * non-empty field.
     */
    private boolean isPowerUpAllowed(PowerUp powerUp) {
        boolean allow = false;
        if (powerUp != null && state.currentBlock != null && state.currentBlock.powerUp == null
                && state.powerUpCooldownBlocks <= 0) {
            switch (powerUp) {
            case UNDO:
                allow = state.allowUndo;
                break;
            case CLEANUP:
                if (!state.field.isEmpty()) {
                    allow = true;
                }
                break;
            default:
                allow = true;
                break;
            }
        }
        return allow;
    }


    private boolean isSandbox() {
        return state.stage.equals(Globals.STAGE.SANDBOX);
    }


    private boolean isSlowMotion() {
        return slowMotion;
    }


    private boolean isTutorial() {
        return state.stage.equals(Globals.STAGE.TUTORIAL);
    }


    /**
     * Runs once per completed level. It checks for the end of the stage, counts achievements for
     * the level being left, then moves on to the next level and recomputes the step time.
     */
    private void levelUp() {
        // level > endLevel - 1 means the level just completed is endLevel or higher. Example: a
        // stage with endLevel 5 finishes when level 5 is completed, and the level still goes up to
        // 6 afterwards.
        if (state.level > endLevel - 1 && !state.stageFinished) {
            onStageFinished();
        }
        // HARD counts as done for achievements once level 20 or higher is completed, whatever its
        // endLevel.
        if (state.stage.equals(Globals.STAGE.HARD) && state.level >= 20) {
            achievementController.stageDone(Globals.STAGE.HARD);
        }
        // Uses the level before the increment, so case 1 is counted when level 1 is completed.
        switch (state.level) {
        case 1:
            achievementController.incrementCount(Achievement.ID.LEVEL_1);
            break;
        case 2:
            achievementController.incrementCount(Achievement.ID.LEVEL_2);
            break;
        case 3:
            achievementController.incrementCount(Achievement.ID.LEVEL_3);
            break;
        case 5:
            achievementController.incrementCount(Achievement.ID.LEVEL_5);
            break;
        case 10:
            achievementController.incrementCount(Achievement.ID.LEVEL_10);
            break;
        case 20:
            achievementController.incrementCount(Achievement.ID.LEVEL_20);
            break;
        case 25:
            achievementController.incrementCount(Achievement.ID.LEVEL_25);
            break;
        default:
            break;
        }
        List<Achievement.ID> levelAchievements = new ArrayList<>();
        // The rotation flags and degree range cover the level just played. resetOneLevel below
        // starts tracking for the next level, so it has to come after these checks.
        if (achievementController.state.leftRotated && !achievementController.state.rightRotated) {
            achievementController.incrementCount(Achievement.ID.LEFT_ROTATION_ONLY);
            levelAchievements.add(Achievement.ID.LEFT_ROTATION_ONLY);
        }
        if (!achievementController.state.leftRotated && achievementController.state.rightRotated) {
            achievementController.incrementCount(Achievement.ID.RIGHT_ROTATION_ONLY);
            levelAchievements.add(Achievement.ID.RIGHT_ROTATION_ONLY);
        }
        // degreesMax - degreesMin is the widest sweep of field rotation during the level. A sweep
        // of at most one full turn earns NO_360_PLUS, with 0.001 allowed for float rounding.
        if (achievementController.state.degreesMax - achievementController.state.degreesMin <= 360.001f) {
            achievementController.incrementCount(Achievement.ID.NO_360_PLUS);
            levelAchievements.add(Achievement.ID.NO_360_PLUS);
        }
        achievementController.state.resetOneLevel();
        state.level++;
        calculateRatioMultiplier();
        calculateStepTime();
        eventListener.onLevelUp(state.level);
    }


    /**
     * Takes over a saved GameState and points both controllers at its score and achievement parts,
     * so later writes go into it. It marks the game as started but leaves gameActive for startGame
     * or restartGame to set.
     */
    private void loadState(GameState state) {
        this.state = state;
        scoreController.state = state.scoreState;
        achievementController.state = state.achievementState;
        gameStarted = true;
    }


    // shared functionality for lock() and fill()
    private void lockOrFill(boolean fill) {
        // field full, game will end
        boolean gameWillEnd = false;
        // bomb being used, lock should not occur
        boolean bombBeingUsed = false;
        // A fill writes cells directly; otherwise the block is added to the field or, as a bomb,
        // used to clear cells.
        if (fill) {
            Field field = state.field;
            Block b = state.currentBlock;
            if (b == null) {
                gameWillEnd = false;
            } else {
                // Each filled cell takes the form index as its value, the same kind of value that
                // checkForFullRows compares for single-coloured rows.
                int fieldvalue = b.form.index;
                int k;
                // Places four cells, one per pass. Each pass starts again at row 0 and takes the
                // first empty cell, scanning left to right and then upward. Example: with empty
                // cells only at columns 3 and 7 of row 0 and column 0 of row 1, the cells go to
                // (3,0), (7,0), (0,1) and the next empty cell after that.
                for (int p = 0; p < 4; ++p) {
                    k = 0;
                    for (int i = 0; i < field.height; ++i) {
                        // Reaching row 16 in any pass, whether or not a cell is placed there, ends
                        // the game after the fill.
                        if (i == 16) {
                            gameWillEnd = true;
                        }
                        for (int j = 0; j < field.width; ++j) {
                            k = j;
                            if (field.getFieldValue(k, i) == -1) {
                                field.setValue(k, i, fieldvalue);
                                // k is made positive only when a cell was placed (column 0 would
                                // otherwise leave it at 0), which breaks out of the row loop; a
                                // full row leaves k at 0, and the scan goes on upward.
                                ++k;
                                break;
                            }
                            k = 0;
                        }
                        if (k > 0) {
                            break;
                        }
                    }
                }
            }
        } else {
            // lock (with or without bomb)
            if (state.currentBlock.powerUp == null) {
                // A true result from Field.add ends the game below.
                gameWillEnd = state.field.add(state.currentBlock);
            } else if (state.currentBlock.powerUp.equals(PowerUp.BOMB)) {
                new StringBuilder("bomb field with big: ").append(bigBombs);
                // A bomb block is not written into the field. The removed cells go to the listener
                // with bigExplosion true, and the bomb counts toward the final score data.
                List<Point> blocksRemoved = state.field.bomb(state.currentBlock, bigBombs);
                ++state.bombsUsed;
                bombBeingUsed = true;
                eventListener.onBlocksRemoved(blocksRemoved, true);
            }
        }
        // On game over no new block is drawn, so the achievement switch below reads the form from
        // currentBlock. Otherwise generateNextBlock has already moved the locked block into
        // lastBlock.
        if (gameWillEnd) {
            gameOver = true;
            gameActive = false;
            gameStarted = false;
            eventListener.onGameOver(getAndValidateFinalScore());
        } else {
            // Saves the locked block and the current field rotation for undo, and brings the next
            // block into play.
            generateNextBlock(true);
            eventListener.onLock();
        }

        switch ((gameWillEnd ? state.currentBlock : state.lastBlock).form.type) {
        case I:
            achievementController.incrementCount(Achievement.ID.FORM_I_100);
            achievementController.incrementCount(Achievement.ID.FORM_I_1000);
            break;
        case O:
            achievementController.incrementCount(Achievement.ID.FORM_O_100);
            achievementController.incrementCount(Achievement.ID.FORM_O_1000);
            break;
        case J:
            achievementController.incrementCount(Achievement.ID.FORM_J_100);
            achievementController.incrementCount(Achievement.ID.FORM_J_1000);
            break;
        case L:
            achievementController.incrementCount(Achievement.ID.FORM_L_100);
            achievementController.incrementCount(Achievement.ID.FORM_L_1000);
            break;
        case S:
            achievementController.incrementCount(Achievement.ID.FORM_S_100);
            achievementController.incrementCount(Achievement.ID.FORM_S_1000);
            break;
        case Z:
            achievementController.incrementCount(Achievement.ID.FORM_Z_100);
            achievementController.incrementCount(Achievement.ID.FORM_Z_1000);
            break;
        case T:
            achievementController.incrementCount(Achievement.ID.FORM_T_100);
            achievementController.incrementCount(Achievement.ID.FORM_T_1000);
            break;
        default:
            break;
        }
        // Every lock counts toward the block achievements, including fills, bombs and the last
        // block of a game.
        achievementController.incrementCount(Achievement.ID.FIRST_BLOCK);
        achievementController.incrementCount(Achievement.ID.BLOCKS_100);
        achievementController.incrementCount(Achievement.ID.BLOCKS_1000);
        achievementController.incrementCount(Achievement.ID.BLOCKS_5000);
        achievementController.incrementCount(Achievement.ID.BLOCKS_10000);

        // blocksPlacedTotal also limits the rows and drop points that getAndValidateFinalScore
        // accepts.
        ++state.blocksPlacedTotal;

        // Power-up cooldown is counted in locked blocks.
        if (state.powerUpCooldownBlocks > 0) {
            --state.powerUpCooldownBlocks;
        }
        // Allows hold again for the new current block.
        state.holdJustSet = false;

        // Rows are cleared after the next block is already in play.
        checkForFullRows(!(fill || bombBeingUsed));

        // no undo after a fill or a bomb
        if (fill || bombBeingUsed) {
            // Has to come after checkForFullRows, which sets allowUndo back to true when no row
            // was cleared.
            state.allowUndo = false;
        }
    }


    /**
     * Same end sequence as the game-over branch of lockOrFill: stop the game, then report the
     * checked final score.
     */
    private void onGameOver() {
        gameOver = true;
        gameActive = false;
        gameStarted = false;
        eventListener.onGameOver(getAndValidateFinalScore());
    }


    private void onStageFinished() {
        // gameActive is cleared first so update stops stepping; stageFinished keeps later
        // level-ups from finishing the stage again.
        gameActive = false;
        achievementController.stageDone(state.stage);
        eventListener.onStageFinished(getAndValidateFinalScore());
        state.stageFinished = true;
    }


    private void pauseGame() {
        gameActive = false;
    }


    private void resetHoldJustSet() {
        state.holdJustSet = false;
    }


    private void restartGame() {
        gameActive = true;
    }


    /*
     * advances the sandbox level by the given steps and finishes the stage
     * once state.level > endLevel
     */
    private void sandboxStepsFinished(int steps) {
        // Unlike the row-driven rollover in stepDone, this leaves rowsCleared unchanged.
        state.level += steps;
        if (state.level > endLevel && !state.stageFinished) {
            onStageFinished();
        } else {
            SandboxController.setJustLeveledUp();
            updateNextBlockSandbox();
            eventListener.onSandboxLevelUp(steps);
        }
    }


    private void saveMe() {
        // Continues a lost game: it clears the field, reports the removed cells as a big explosion
        // and resumes play with gameOver cleared, keeping score and level.
        gameOver = false;
        eventListener.onBlocksRemoved(state.field.clearField(), true);
        startGame();
    }


    private void setBigBombs(boolean bigBombs) {
        this.bigBombs = bigBombs;
    }


    private void setPersonalHighscoreBeat() {
        state.personalHighscoreBeat = true;
    }


    private static void setRandomSeed() {
        Block.setRandomSeed();
    }


    private void startSlomotion() {
        // Slow motion takes effect at once, because the step interval is recomputed right away.
        slowMotion = true;
        calculateStepTime();
    }


    private void step() {
        TowerResult t = state.towerResult;
        // Resets the tower result so the checks in stepDone start from clear flags for this step.
        t.reset();
        Field field = state.field;
        boolean blockStepped = false;
        boolean conflictingBlock = false;
        Block b = state.currentBlock;

        if (b == null) {
            // With no current block, the step counts as a move and nothing locks.
            blockStepped = true;
        } else {
            // Lowers the block on trial and checks its four cells against the field at their field
            // columns: the view column plus field.rotation, mapped through
            // Field.normalizedRotation.
            b.lower();
            Point p;
            int x;
            int y;
            for (int i = 0; i < 4; ++i) {
                p = b.getBlockPosition(i);
                x = Field.normalizedRotation(p.x + field.rotation, 16);
                y = p.y;
                // Cells at row 18 or above are outside the field and cannot collide.
                if (y < 18) {
                    if (field.hasBlockOrBottomAtPos(x, y)) {
                        conflictingBlock = true;
                        break;
                    }
                }
            }

            if (conflictingBlock) {
                // Raises the block back to where it rested before it was lowered, and it is locked
                // there.
                b.position++;
            } else {
                blockStepped = true;
            }
        }

        if (blockStepped) {
            // A block that moved down loses any pending T-spin, so only a rotation made just
            // before the lock scores one.
            state.tSpinHeight = -1;
            eventListener.onStep();
        } else {
            // lock is protected and can be overridden. It locks the block, brings in the next one
            // and clears rows before stepDone scores them.
            lock();
        }
        // Runs after both outcomes, so towers, drop points and level changes are handled on every
        // step.
        stepDone();
    }


    /**
     * Handles the results of a step or a fill in a fixed order: tower flags, row clears, drop
     * points, tower score, T-spin, level changes, then point thresholds and finally
     * onScoreCounted.
     */
    private void stepDone() {
        // Each tower kind is flagged at most once per game, because towerThisGame and
        // skyscraperThisGame stay set until resetGame.
        if (!state.towerResult.towerThisGame && state.field.hasTower(2, 8)) {
            TowerResult t = state.towerResult;
            if (!t.towerThisGame) {
                t.towerThisGame = true;
                t.tower = true;
                t.needsToBeHandled = true;
            }
        }
        if (!state.towerResult.skyscraperThisGame && state.field.hasTower(4, 16)) {
            TowerResult t = state.towerResult;
            if (!t.skyscraperThisGame) {
                t.skyscraperThisGame = true;
                t.skyscraper = true;
                t.needsToBeHandled = true;
            }
        }

        final float ratio = this.ratio * Constants.getStageScoreRatio(state.stage);
        final boolean countScore = !isSandbox() && !state.stage.equals(Globals.STAGE.TUTORIAL);
        if (fullRowResult.needsToBeHandled) {
            float rowPoints = 0f;
            boolean rowsScored = true;
            switch (fullRowResult.rows) {
            case 1:
                rowPoints = 40f * ratio;
                break;
            case 2:
                rowPoints = 100f * ratio;
                break;
            case 3:
                rowPoints = 300f * ratio;
                break;
            case 4:
                rowPoints = 1200f * ratio;
                break;
            default:
                rowsScored = false;
                break;
            }
            if (rowsScored) {
                ScoreState scoreState = scoreController.state;
                scoreState.rowScore = (int) (scoreState.rowScore + rowPoints);
                scoreState.totalScore = (int) (scoreState.totalScore + rowPoints);
                scoreState.addedScore = (int) (rowPoints + scoreState.addedScore);
                if (countScore) {
                    if (fullRowResult.singleColoredRows > 0) {
                        scoreController.addSpecialScore(SpecialScore.TYPE.SINGLE_COLORED_ROW,
                                fullRowResult.singleColoredRows * ratio);
                    }
                    if (fullRowResult.cleanup) {
                        scoreController.addSpecialScore(SpecialScore.TYPE.CLEANUP, ratio);
                    }
                }
            }
            if (countScore) {
                // achievements
                final AchievementController.RoyalRotatrisCallback onRoyalRotatris =
                        new AchievementController.RoyalRotatrisCallback() {

                    @Override
                    public void done() {
                        scoreController.addSpecialScore(SpecialScore.TYPE.ROYAL_ROTATRIS, ratio);
                    }
                };
                if (fullRowResult.rows > 0) {
                    achievementController.incrementCount(Achievement.ID.ROWS_1);
                    switch (fullRowResult.rows) {
                    case 1:
                        achievementController.incrementCount(Achievement.ID.ROWS_1_10);
                        achievementController.state.rotatrisInARow = 0;
                        break;
                    case 2:
                        achievementController.incrementCount(Achievement.ID.ROWS_2);
                        achievementController.incrementCount(Achievement.ID.ROWS_2_10);
                        achievementController.state.rotatrisInARow = 0;
                        break;
                    case 3:
                        achievementController.incrementCount(Achievement.ID.ROWS_3);
                        achievementController.incrementCount(Achievement.ID.ROWS_3_10);
                        achievementController.state.rotatrisInARow = 0;
                        break;
                    case 4:
                        achievementController.incrementCount(Achievement.ID.ROWS_4);
                        achievementController.incrementCount(Achievement.ID.ROWS_4_10);
                        achievementController.incrementCount(Achievement.ID.ROWS_4_20);
                        achievementController.incrementCount(Achievement.ID.ROWS_4_50);
                        achievementController.state.rotatrisInARow++;
                        break;
                    default:
                        break;
                    }
                    if (achievementController.state.rotatrisInARow >= 4) {
                        achievementController.incrementCount(Achievement.ID.ROYAL_ROTATRIS);
                        onRoyalRotatris.done();
                        achievementController.state.rotatrisInARow -= 4;
                    }
                }
                if (fullRowResult.cleanup) {
                    achievementController.incrementCount(Achievement.ID.CLEANUP);
                }
                if (fullRowResult.singleColoredRows > 0) {
                    achievementController.incrementCount(Achievement.ID.SINGLE_COLORED_ROW);
                }
            }
            if (fullRowResult.rows > 0) {
                // rotatris
                eventListener.onRowsDone(fullRowResult.rows);
            }
            fullRowResult.reset();
        }
        if (dropDown) {
            ScoreState scoreState = scoreController.state;
            scoreState.dropScore = (int) (scoreState.dropScore + ratio);
            scoreState.addedScore = (int) (scoreState.addedScore + ratio);
            scoreState.totalScore = (int) (scoreState.totalScore + ratio);
        }
        if (state.towerResult.needsToBeHandled) {
            if (countScore) {
                if (state.towerResult.tower) {
                    scoreController.addSpecialScore(SpecialScore.TYPE.TOWER, ratio);
                }
                if (state.towerResult.tower) {
                    achievementController.incrementCount(Achievement.ID.TOWER);
                }
            }
            state.towerResult.reset();
        }
        if (state.tSpinHeight != -1) {
            if (countScore) {
                scoreController.addSpecialScore(SpecialScore.TYPE.TSPIN, ratio);
                achievementController.incrementCount(Achievement.ID.TSPIN);
            }
            state.tSpinHeight = -1;
        }
        if (isSandbox()) {
            int levelsRolled = 0;
            while (state.rowsCleared >= Constants.rowsPerLevelSandbox) {
                state.rowsCleared -= Constants.rowsPerLevelSandbox;
                ++levelsRolled;
            }
            if (levelsRolled > 0) {
                state.level += levelsRolled;
                if (state.level > endLevel && !state.stageFinished) {
                    onStageFinished();
                } else {
                    SandboxController.setJustLeveledUp();
                    updateNextBlockSandbox();
                    eventListener.onSandboxLevelUp(levelsRolled);
                }
            }
        } else {
            // Each set of rowsPerLevel rows completes one level, done inline with the same steps
            // and order as levelUp.
            while (state.rowsCleared >= Constants.rowsPerLevel) {
                state.rowsCleared -= Constants.rowsPerLevel;
                if (state.level > endLevel - 1 && !state.stageFinished) {
                    onStageFinished();
                }
                if (state.stage.equals(Globals.STAGE.HARD) && state.level >= 20) {
                    achievementController.stageDone(Globals.STAGE.HARD);
                }
                switch (state.level) {
                case 1:
                    achievementController.incrementCount(Achievement.ID.LEVEL_1);
                    break;
                case 2:
                    achievementController.incrementCount(Achievement.ID.LEVEL_2);
                    break;
                case 3:
                    achievementController.incrementCount(Achievement.ID.LEVEL_3);
                    break;
                case 5:
                    achievementController.incrementCount(Achievement.ID.LEVEL_5);
                    break;
                case 10:
                    achievementController.incrementCount(Achievement.ID.LEVEL_10);
                    break;
                case 20:
                    achievementController.incrementCount(Achievement.ID.LEVEL_20);
                    break;
                case 25:
                    achievementController.incrementCount(Achievement.ID.LEVEL_25);
                    break;
                default:
                    break;
                }
                List<Achievement.ID> levelAchievements = new ArrayList<>();
                if (achievementController.state.leftRotated && !achievementController.state.rightRotated) {
                    achievementController.incrementCount(Achievement.ID.LEFT_ROTATION_ONLY);
                    levelAchievements.add(Achievement.ID.LEFT_ROTATION_ONLY);
                }
                if (!achievementController.state.leftRotated && achievementController.state.rightRotated) {
                    achievementController.incrementCount(Achievement.ID.RIGHT_ROTATION_ONLY);
                    levelAchievements.add(Achievement.ID.RIGHT_ROTATION_ONLY);
                }
                if (achievementController.state.degreesMax - achievementController.state.degreesMin <= 360.001f) {
                    achievementController.incrementCount(Achievement.ID.NO_360_PLUS);
                    levelAchievements.add(Achievement.ID.NO_360_PLUS);
                }
                achievementController.state.resetOneLevel();
                ++state.level;
                calculateRatioMultiplier();
                calculateStepTime();
                eventListener.onLevelUp(state.level);
            }
        }

        // Point thresholds are checked after every step, so incrementCount can be called for the
        // same threshold again and again; 31415 counts only when the total equals it exactly at
        // the end of a step.
        int currentScore = getCurrentScore();
        if (currentScore == 31415) {
            achievementController.incrementCount(Achievement.ID.POINTS_31415_EXACT);
        }
        if (currentScore >= 1000000) {
            achievementController.incrementCount(Achievement.ID.POINTS_1000000);
        }
        if (currentScore >= 500000) {
            achievementController.incrementCount(Achievement.ID.POINTS_500000);
        }
        if (currentScore >= 200000) {
            achievementController.incrementCount(Achievement.ID.POINTS_200000);
        }
        if (currentScore >= 100000) {
            achievementController.incrementCount(Achievement.ID.POINTS_100000);
        }
        if (currentScore >= 20000) {
            achievementController.incrementCount(Achievement.ID.POINTS_20000);
        }
        if (currentScore >= 10000) {
            achievementController.incrementCount(Achievement.ID.POINTS_10000);
        }
        if (currentScore >= 5000) {
            achievementController.incrementCount(Achievement.ID.POINTS_5000);
        }
        if (currentScore >= 1000) {
            achievementController.incrementCount(Achievement.ID.POINTS_1000);
        }
        eventListener.onScoreCounted();
    }


    private void unsetHoldAndLastBlock() {
        state.lastBlock = null;
        state.holdBlock = null;
    }


    private void updateNextBlockSandbox() {
        // In the sandbox, the next block always takes the form set for the current level.
        state.nextBlock = Block.fromForm(SandboxController.getFormForLevel(state.level));
    }


    private void visualizeField() {
        state.field.visualize(state.currentBlock);
    }


    public final void calculateStepTime() {
        // The step interval is 1 in the sandbox; otherwise it is 1 / ratio, and slow motion halves
        // the ratio. Example: at a ratio of 2, a step takes 0.5 normally and 1.0 in slow motion.
        if (isSandbox()) {
            currentBlockStepTime = 1f;
        } else if (slowMotion) {
            currentBlockStepTime = 1f / (ratio * 0.5f);
        } else {
            currentBlockStepTime = 1f / ratio;
        }
    }


    public final boolean checkPowerupAllowed(PowerUp powerUp) {
        // Runs the same checks as isPowerUpAllowed in the same order, and a refusal also fires
        // onInvalidMove; usePowerUp relies on this check before it changes any state.
        boolean allowed = false;
        if (powerUp == null) {
            allowed = false;
        } else if (state.currentBlock == null) {
            allowed = false;
        } else if (state.currentBlock.powerUp != null) {
            allowed = false;
        } else if (state.powerUpCooldownBlocks > 0) {
            allowed = false;
        } else {
            switch (powerUp) {
            case UNDO:
                allowed = state.allowUndo;
                break;
            case CLEANUP:
                if (state.field.isEmpty()) {
                    allowed = false;
                } else {
                    allowed = true;
                }
                break;
            default:
                allowed = true;
                break;
            }
        }
        if (!allowed) {
            eventListener.onInvalidMove();
        }
        return allowed;
    }


    public final float getBlockTimeStep() {
        // Drop uses a fixed 0.05 interval, whatever the level or slow motion.
        if (dropDown) {
            return 0.05f;
        } // drop step time
        else {
            return currentBlockStepTime;
        }
    }


    public final int getCurrentScore() {
        return scoreController.state.totalScore;
    }


    public boolean hold() {
        // Swaps the current block with the hold slot once per lock; holdJustSet blocks a second
        // hold until lockOrFill clears it.
        boolean used = false;
        if (state.holdJustSet) {
            eventListener.onInvalidMove();
        } else {
            Block toHold = state.holdBlock;
            state.holdBlock = state.currentBlock;
            // On the first hold nothing is held yet, so the next block comes into play without
            // changing lastBlock.
            if (toHold == null) {
                generateNextBlock(false);
            } else {
                state.currentBlock = toHold;
            }
            // The held block is stored at rotation 0 and position 16, so it comes back in the same
            // state whenever it is swapped back.
            state.holdBlock.rotation = 0;
            state.holdBlock.position = 16;
            state.holdJustSet = true;
            used = true;
            eventListener.onHold(state.holdBlock.form.type);
        }
        return used;
    }


    protected void lock() {
        lockOrFill(false);
    }


    // this is to reset the whole game to basic initial state
    public final void resetGame() {
        // helper states
        gameStarted = false;
        // Puts the existing GameState back to its start values in place, so the controllers that
        // share its score and achievement parts keep working; the constructor calls this, and so
        // does setupGame when it starts the rpm timer.
        gameActive = false;
        gameOver = false;

        GameState s = state;
        int startlevel = startLevel;

        s.field.reset();
        s.towerResult.reset();
        // The once-per-game tower flags are cleared here.
        s.towerResult.towerThisGame = false;
        s.towerResult.skyscraperThisGame = false;
        s.holdJustSet = false;
        s.allowUndo = false;
        s.stageFinished = false;
        s.tSpinHeight = -1;
        s.rowsCleared = 0;
        s.blocksPlacedTotal = 0;
        s.lastBlockFieldRotation = 0;
        s.bombsUsed = 0;
        s.personalHighscoreBeat = false;
        s.rowsClearedTotal = 0;
        s.powerUpCooldownBlocks = 0;
        s.time = 0f;
        s.level = startlevel;
        s.scoreState.reset();
        s.achievementState.nrScoresBeat = 0;
        s.achievementState.rotation = 0;
        s.achievementState.rotatrisInARow = 0;
        s.achievementState.resetOneLevel();

        state.lastBlock = null;
        state.holdBlock = null;

        if (isSandbox()) {
            state.currentBlock = Block.fromForm(SandboxController.getFormForLevel(state.level));
            state.nextBlock = Block.fromForm(SandboxController.getFormForLevel(state.level));
        } else {
            state.currentBlock = Block.random();
            state.nextBlock = Block.random();
        }
        // The ratio has to be recomputed for the start level before the step time, which depends
        // on it.
        calculateRatioMultiplier();
        calculateStepTime();
    }


    public boolean rotateBlock(int direction) {
        // Turns the current block to the next of its four rotations. A positive direction raises
        // the index and wraps 3 to 0, anything else lowers it and wraps 0 to 3, and a collision
        // puts the previous rotation back.
        boolean success = true;
        Field field = state.field;
        Block b = state.currentBlock;
        boolean collision = false;

        if (b != null) {
            Point p;
            int x;
            int y;
            b.lastRotation = b.rotation;
            if (direction > 0) {
                ++b.rotation;
                if (b.rotation >= 4) {
                    b.rotation -= 4;
                }
            } else {
                --b.rotation;
                if (b.rotation < 0) {
                    b.rotation += 4;
                }
            }

            for (int i = 0; i < 4; ++i) {
                p = b.getBlockPosition(i);
                x = Field.normalizedRotation(p.x + field.rotation, field.width);
                y = p.y;
                // Cells above the field cannot collide.
                if (y >= field.height) {
                    continue;
                }
                if (field.hasBlockOrBottomAtPos(x, y)) {
                    collision = true;
                    break;
                }
            }

            if (collision) {
                b.rotation = b.lastRotation;
            }
        } else {
            // no block to rotate
            collision = true;
        }

        if (collision) {
            success = false;
            state.tSpinHeight = -1;
            eventListener.onInvalidMove();
        } else {
            // After a successful turn, a T block that the field reports as occupied for offsets 1
            // and -1 records a pending T-spin at the height of its cell 1; any failed rotation
            // clears it.
            if (state.currentBlock.form.type == Forms.TYPE.T && state.field.isOccupied(state.currentBlock, 1)
                    && state.field.isOccupied(state.currentBlock, -1)) {
                state.tSpinHeight = state.currentBlock.getBlockPosition(1).y;
            }
            eventListener.onRotateBlock();
        }
        return success;
    }


    public boolean rotateField(boolean left) {
        // Turns the field one column under the falling block and refuses the move if any block
        // cell would then overlap an occupied cell; left gives direction -1.
        int direction = 1;
        if (left) {
            direction = -1;
        }
        boolean success = true;
        Field field = state.field;
        Block b = state.currentBlock;
        boolean collision = false;

        int x, y;
        Point p;

        if (b == null) {
            // Without a current block the field always turns.
            collision = false;
        } else {
            for (int i = 0; i < 4; ++i) {
                p = b.getBlockPosition(i);
                x = Field.normalizedRotation((p.x + direction) + field.rotation, field.width);
                y = p.y;
                if (field.hasBlockOrBottomAtPos(x, y)) {
                    collision = true;
                    break;
                }
            }
        }

        if (!collision) {
            field.rotation += direction;
            // Keeps field.rotation inside the field's column range after each turn.
            field.rotation = Field.normalizedRotation(field.rotation, field.width);
        }

        if (collision) {
            eventListener.onInvalidMove();
            success = false;
        } else {
            // Keeps a signed turn count in columns and converts it to degrees at 360 / width per
            // column, 22.5 for 16 columns. Example: three right turns from 0 give rotation -3 and
            // lower degreesMin to -67.5 if it was higher.
            float degreesPerColumn = 360f / state.field.width;
            if (!left) {
                achievementController.state.rotation--;
                achievementController.state.rightRotated = true;
                if (achievementController.state.rotation * degreesPerColumn < achievementController.state.degreesMin) {
                    achievementController.state.degreesMin = achievementController.state.rotation * degreesPerColumn;
                }
            } else {
                achievementController.state.rotation++;
                achievementController.state.leftRotated = true;
                if (achievementController.state.rotation * degreesPerColumn > achievementController.state.degreesMax) {
                    achievementController.state.degreesMax = achievementController.state.rotation * degreesPerColumn;
                }
            }
            // Shares the timer's lock with the task scheduled in setupGame, so the timeout flag
            // cannot change between this check and the award. 36000 degrees at 22.5 per column is
            // a sweep of 1600 columns.
            synchronized (achievementController.timer) {
                // 100 full turns before the rpm timer runs out
                if (!achievementController.rpmTimedOutOrFinished
                        && achievementController.state.degreesMax - achievementController.state.degreesMin > 36000f) {
                    achievementController.rpmTimedOutOrFinished = true;
                    achievementController.incrementCount(Achievement.ID.RPM_100);
                }
            }
            eventListener.onRotateField(left);
        }
        return success;
    }


    public final void setDrop(boolean dropDown) {
        // onDropUsed fires on every call with true, even when drop is already on.
        if (dropDown) {
            eventListener.onDropUsed();
        }
        this.dropDown = dropDown;
    }


    public final void setupGame(boolean startRpmTimer) {
        // With startRpmTimer, resets the game and restarts the 60-second window for the RPM
        // achievement: any pending task is cancelled, the flag is opened again, and a new task
        // closes it after 60000 ms. With false, nothing changes.
        if (startRpmTimer) {
            resetGame();
            final AchievementController controller = achievementController;
            if (controller.timerTask != null) {
                controller.timerTask.cancel();
            }
            controller.rpmTimedOutOrFinished = false;
            controller.timerTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (controller.timer) {
                        controller.rpmTimedOutOrFinished = true;
                    }
                }
            };
            controller.timer.schedule(controller.timerTask, 60000L);
        }
    }


    public final void stageFinishedAccepted() {
        // Final step for a finished stage: gameOver keeps update from stepping again.
        gameOver = true;
        gameActive = false;
    }


    public final void startGame() {
        // Recomputes ratio and step time from the current level, so a loaded or continued game
        // resumes at the right speed; drop is released.
        calculateRatioMultiplier();
        calculateStepTime();
        gameStarted = true;
        dropDown = false;
        gameActive = true;
    }


    public final void update(float delta) {
        // Frame driver: adds up delta and runs at most one step per call.
        if (!gameOver && gameActive) {
            state.time += delta;
            stepTimePassed += delta;
            float step = getBlockTimeStep();
            if (stepTimePassed > step) {
                // Keeps only the remainder, so at most one step runs per call even after a long
                // frame. Example: with a 0.5 interval and 1.2 gathered, one step runs and 0.2
                // carries over.
                stepTimePassed %= step;
                // locking happens inside step()
                step();
            }
            // Reported on every active frame, whether or not a step ran.
            eventListener.onGameTimePassed(delta);
        }
    }


    public boolean usePowerUp(PowerUp powerUp) {
        // Checks the power-up, starts its cooldown and applies it. Undo and cleanup remove cells
        // and turn off undo, bomb marks the current block so its lock explodes, and fill locks at
        // once.
        boolean used = false;
        if (checkPowerupAllowed(powerUp)) {
            // The cooldown is set before the effect, so fill's own lock already counts down one
            // block of it in lockOrFill.
            state.powerUpCooldownBlocks = powerUp.cooldownBlocks;
            switch (powerUp) {
            case UNDO:
                Field field = state.field;
                Block b = state.lastBlock;
                // A block cell's x is relative to the view; adding the field rotation saved at
                // lock time finds the placed cells even if the field has turned since.
                int rotation = state.lastBlockFieldRotation;
                int x;
                int y;
                Point p;
                List<Point> removedBlocks = new ArrayList<Point>();

                if (b != null) {
                    for (int i = 0; i < 4; ++i) {
                        p = b.getBlockPosition(i);
                        x = Field.normalizedRotation(p.x + rotation, field.width);
                        y = p.y;
                        field.clearBlockIfSet(x, y, removedBlocks);
                    }
                }
                eventListener.onBlocksRemoved(removedBlocks, false);
                state.allowUndo = false;
                break;
            case CLEANUP:
                List<Point> removed = state.field.clearField();
                eventListener.onBlocksRemoved(removed, false);
                state.allowUndo = false;
                break;
            case BOMB:
                state.currentBlock.setPowerUp(powerUp);
                break;
            case FILL:
                fill();
                break;
            default:
                break;
            }
            eventListener.onPowerUpUsed(powerUp);
            used = true;
        }
        return used;
    }

    /**
     * Every change the host has to show is reported through these calls; the constructor requires
     * a non-null instance.
     */
    public interface EventListener {

        void onAchievementUnlocked(Achievement.ID achievementId);

        /**
         * bigExplosion is true for bombs and saveMe, false for undo and cleanup.
         */
        void onBlocksRemoved(List<Point> removedBlocks, boolean bigExplosion);

        void onDropUsed();

        void onGameOver(GameScoreData gameOverScore);

        void onGameTimePassed(float timePassed);

        void onHold(Forms.TYPE currentBlockType);

        void onInvalidMove();

        void onLevelUp(int level);

        void onLock();

        void onPowerUpUsed(PowerUp powerUp);

        void onRotateBlock();

        void onRotateField(boolean left);

        /**
         * Number of rows cleared by one lock.
         */
        void onRowsDone(int rows);

        /**
         * Number of levels gained at once.
         */
        void onSandboxLevelUp(int levelsUp);

        void onScoreCounted();

        void onSpecialScore(SpecialScore score);

        void onStageFinished(GameScoreData stageFinishedScore);

        void onStep();

    }

    /**
     * Listener whose methods have empty bodies or only build a short description string; it can be
     * used wherever a controller needs a listener but no host reacts.
     */
    static final class TestEventListener implements EventListener {

        @Override
        public void onAchievementUnlocked(final Achievement.ID achievementId) {
        }


        @Override
        public void onBlocksRemoved(List<Point> removedBlocks, boolean bigExplosion) {
        }


        @Override
        public void onDropUsed() {
        }


        @Override
        public void onGameOver(GameScoreData gameOverScore) {
            new StringBuilder("onGameOver, valid: ").append(gameOverScore.valid);
        }


        @Override
        public void onGameTimePassed(float timePassed) {
        }


        @Override
        public void onHold(Forms.TYPE currentBlockType) {
            new StringBuilder("onHold: ").append(currentBlockType);
        }


        @Override
        public void onInvalidMove() {
        }


        @Override
        public void onLevelUp(int level) {
        }


        @Override
        public void onLock() {
        }


        @Override
        public void onPowerUpUsed(PowerUp powerUp) {
            new StringBuilder("onPowerUpUsed: ").append(powerUp);
        }


        @Override
        public void onRotateBlock() {
        }


        @Override
        public void onRotateField(boolean left) {
        }


        @Override
        public void onRowsDone(int rows) {
        }


        @Override
        public void onSandboxLevelUp(int levelsUp) {
        }


        @Override
        public void onScoreCounted() {
        }


        @Override
        public void onSpecialScore(SpecialScore score) {
        }


        @Override
        public void onStageFinished(GameScoreData stageFinishedScore) {
            new StringBuilder("onStageFinished: ").append(stageFinishedScore.stage);
        }


        @Override
        public void onStep() {
        }

    }
}
