/*
 * Checks the game's rules by building a GameController for a stage, writing its field cells and
 * current block directly, then calling its public moves or advancing time through update until a
 * lock or game over is reported. Every listener call is captured by the events Recorder and every
 * tutorial callback by the tutorial one. Assertions can therefore read both the controller's state
 * and what it reported, in order and with arguments. Cells hold a form type's ordinal, or
 * Field.UNSET when empty. fieldValues is indexed by ring first and column second, and columns wrap
 * around, so column 15 sits next to column 0.
 */
package com.daldator.rotatris.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldator.rotatris.controllers.GameControllers.Tutorial.TUTORIAL_STEP;
import com.daldator.rotatris.models.game.Achievement;
import com.daldator.rotatris.models.game.Block;
import com.daldator.rotatris.models.game.Field;
import com.daldator.rotatris.models.game.Forms;
import com.daldator.rotatris.models.game.GameState;
import com.daldator.rotatris.models.game.PowerUp;
import com.daldator.rotatris.models.globals.Constants;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.score.GameScoreData;
import com.daldator.rotatris.models.score.SpecialScore;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules of play, driven through GameController's public moves and its update ticks. */
class GameRulesTest {
    static final int I = Forms.TYPE.I.ordinal();
    static final int O = Forms.TYPE.O.ordinal();

    /**
     * JUnit makes a new test instance for every test method, so both recorders start empty in each
     * test; events receives the GameController listener calls and tutorial the TutorialCallback
     * calls.
     */
    final Recorder events = new Recorder();
    final Recorder tutorial = new Recorder();

    /**
     * Asks for the achievement singleton and disposes it before each test; assertions such as
     * FORM_O_100 being exactly 1 after one lock expect counts that no earlier test has raised.
     */
    @BeforeEach
    void freshAchievementCounts() {
        AchievementList.getInstance();
        AchievementList.dispose();
    }

    GameController.EventListener listener() {
        return events.as(GameController.EventListener.class);
    }

    /**
     * Generic so callers keep the subclass type, for instance a Tutorial or Sandbox controller,
     * after startGame.
     */
    static <T extends GameController> T started(T gc) {
        gc.startGame();
        return gc;
    }

    GameController easy() {
        return started(new GameControllers.Easy(listener()));
    }

    GameControllers.Tutorial tutorialAt(TUTORIAL_STEP step) {
        // The step is set before setupField so the field is laid out for that step; startGame is
        // not called, and at STEP_TRY_ROTATION_NORMAL the controller is left with no current
        // block.
        GameControllers.Tutorial gc = new GameControllers.Tutorial(listener(), tutorial.as(TutorialCallback.class));
        gc.currentStep = step;
        gc.setupField();
        return gc;
    }

    static Block give(GameController gc, Forms.TYPE type, int rotation, int position) {
        // Swaps in a block of the given shape without the controller's own spawning; rotation is
        // written after creation and the block is returned so a test can move it further.
        Block b = Block.fromFormWithPosition(type, position);
        b.rotation = rotation;
        gc.state.currentBlock = b;
        return b;
    }

    static void fillRow(GameController gc, int y, int value, int... gaps) {
        // Row y is one ring: every column gets the value first, then the listed gap columns are
        // cleared back to Field.UNSET, so fillRow(gc, 0, O, 5) leaves one empty cell at column 5.
        Arrays.fill(gc.state.field.fieldValues[y], value);
        for (int x : gaps) {
            gc.state.field.fieldValues[y][x] = Field.UNSET;
        }
    }

    /** Ring 0 full but for columns 15, 0, 1 and 2, where a flat I (given as the current block) lands. */
    static void ringWithGapForFlatI(GameController gc) {
        fillRow(gc, 0, O, 15, 0, 1, 2);
        give(gc, Forms.TYPE.I, 0, Block.START_POSITION);
    }

    static int cells(GameController gc) {
        // Counts occupied cells over every ring, to check that a lock added four cells or that a
        // clear or blast removed the right ones.
        int n = 0;
        for (int[] row : gc.state.field.fieldValues) {
            for (int v : row) {
                n += v == Field.UNSET ? 0 : 1;
            }
        }
        return n;
    }

    static void tickUntil(GameController gc, BooleanSupplier done) {
        // Each update is just over one block time step, so every call advances the fall by at
        // least one step; the cap of 40 updates turns a block that never settles into a failed
        // assertion instead of an endless loop.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            gc.update(gc.getBlockTimeStep() + 0.01f);
        }
        assertTrue(done.getAsBoolean(), "block never locked");
    }

    void dropToLock(GameController gc) {
        // Locks and game overs are counted together because a block stuck at the top ends the game
        // instead of reporting onLock; comparing with the count taken before ticking lets the
        // helper be called again for later blocks in the same test.
        int before = events.count("onLock") + events.count("onGameOver");
        tickUntil(gc, () -> events.count("onLock") + events.count("onGameOver") > before);
    }

    List<Object> unlocked() {
        // Recorder keeps the last argument of each call, so this is the list of achievement IDs in
        // unlock order.
        return events.of("onAchievementUnlocked");
    }

    static List<Integer> specialTypes(GameController gc) {
        // Types of the special scores in the order they were added.
        return gc.scoreController.state.specialScoreList.stream().map(s -> s.type).toList();
    }

    @Test
    void blockFallsAndLocksIntoTheTurnedField() {
        // The field is turned one step before the O falls, so its four cells are expected at
        // columns 1 and 2 of rings 0 and 1 in the field's own array; the explicit next block lets
        // the test check that exactly that block becomes current after the lock.
        GameController gc = easy();
        Block next = Block.fromForm(Forms.TYPE.I);
        gc.state.nextBlock = next;
        assertTrue(gc.rotateField(false));
        assertEquals(1, gc.state.field.rotation);
        give(gc, Forms.TYPE.O, 0, Block.START_POSITION);
        dropToLock(gc);
        int[][] f = gc.state.field.fieldValues;
        assertEquals(List.of(O, O, O, O), List.of(f[0][1], f[0][2], f[1][1], f[1][2]));
        assertEquals(4, cells(gc));
        assertEquals(16, events.count("onStep"));
        assertSame(next, gc.state.currentBlock);
        assertEquals(1, gc.state.blocksPlacedTotal);
        assertTrue(unlocked().contains(Achievement.ID.FIRST_BLOCK));
        AchievementList placed = AchievementList.getInstance();
        assertEquals(List.of(1, 0), List.of(placed.get(Achievement.ID.FORM_O_100).count, placed.get(Achievement.ID.FORM_I_100).count),
                "the locked block's shape is counted, not the next one's");
    }

    @Test
    void fullRingIsClearedAndScored() {
        GameController gc = easy();
        ringWithGapForFlatI(gc);
        // The extra cell at ring 5 keeps the clear from emptying the field, so no cleanup special
        // is added and the score is the plain 40 for one ring at level 1; after the clear that
        // cell is expected one ring lower, at ring 4.
        gc.state.field.fieldValues[5][8] = O;
        dropToLock(gc);
        assertEquals(40, gc.getCurrentScore());
        assertEquals(List.of(1), events.of("onRowsDone"));
        assertEquals(1, gc.state.rowsClearedTotal);
        assertEquals(O, gc.state.field.fieldValues[4][8], "the rings above move down");
        assertEquals(1, cells(gc));
        assertFalse(gc.usePowerUp(PowerUp.UNDO), "the rings moved, so the locked block cannot be taken back");
        // The refused undo must leave the field untouched, still holding only the moved cell.
        assertEquals(1, cells(gc));
    }

    @Test
    void fourSingleColouredRingsEmptyingTheFieldScoreBothSpecials() {
        GameController gc = easy();
        for (int y = 0; y < 4; y++) {
            fillRow(gc, y, I, 0);
        }
        give(gc, Forms.TYPE.I, 1, Block.START_POSITION);
        dropToLock(gc);
        assertTrue(gc.state.field.isEmpty());
        assertEquals(1200, gc.scoreController.state.rowScore);
        assertEquals(List.of(SpecialScore.TYPE.SINGLE_COLORED_ROW, SpecialScore.TYPE.CLEANUP), specialTypes(gc));
        assertEquals(1200 + 4 * SpecialScore.SINGLE_COLORED_ROW_SCORE + SpecialScore.CLEANUP_SCORE, gc.getCurrentScore());
        assertTrue(unlocked().containsAll(List.of(Achievement.ID.ROWS_4, Achievement.ID.SINGLE_COLORED_ROW, Achievement.ID.CLEANUP)));
    }

    @Test
    void blockAndFieldTurnsAreRefusedWhenBlocked() {
        GameController gc = easy();
        Block flat = give(gc, Forms.TYPE.I, 0, 0);
        assertFalse(gc.rotateBlock(1), "standing up would reach below the floor");
        assertEquals(0, flat.rotation);
        flat.position = 8;
        assertTrue(gc.rotateBlock(-1));
        assertEquals(3, flat.rotation);

        // With an O at position 0 and an occupied cell at ring 0, column 2, the field cannot turn
        // one way but can turn the other; turning back from 0 wraps the field rotation to 15. The
        // two refusals, one block turn and one field turn, each report onInvalidMove.
        give(gc, Forms.TYPE.O, 0, 0);
        gc.state.field.fieldValues[0][2] = I;
        assertFalse(gc.rotateField(false));
        assertEquals(0, gc.state.field.rotation);
        assertTrue(gc.rotateField(true));
        assertEquals(15, gc.state.field.rotation);
        assertEquals(2, events.count("onInvalidMove"));
    }

    @Test
    void holdSwapsOncePerLockedBlock() {
        // The first block gets a rotation and position away from the defaults so the test can see
        // hold reset them; a second hold before any lock is refused, and after the next lock the
        // held block comes back.
        GameController gc = easy();
        Block first = gc.state.currentBlock;
        Block next = gc.state.nextBlock;
        first.rotation = 2;
        first.position = 9;
        assertTrue(gc.hold());
        assertSame(first, gc.state.holdBlock);
        assertSame(next, gc.state.currentBlock);
        assertEquals(List.of(0, Block.START_POSITION), List.of(first.rotation, first.position));
        assertFalse(gc.hold());
        assertEquals(1, events.count("onInvalidMove"));
        dropToLock(gc);
        assertTrue(gc.hold());
        assertSame(first, gc.state.currentBlock);
    }

    @Test
    void dropSpeedsUpTheFallAndScoresEachStep() {
        // With drop on the time step is 0.05 s, so one update of 0.06 s moves the block down
        // exactly one position and adds 1 to the drop score; turning drop off restores the 1 s
        // step of level 1.
        GameController gc = easy();
        Block b = gc.state.currentBlock;
        gc.setDrop(true);
        assertEquals(0.05f, gc.getBlockTimeStep());
        gc.update(0.06f);
        assertEquals(Block.START_POSITION - 1, b.position);
        assertEquals(1, gc.scoreController.state.dropScore);
        assertEquals(1, gc.getCurrentScore());
        gc.setDrop(false);
        assertEquals(1f, gc.getBlockTimeStep());
        assertEquals(1, events.count("onDropUsed"));
    }

    @Test
    void armedBombBlastsItsSurroundingsInsteadOfLocking() {
        // Of the cells at columns 15 and 8 of ring 0, only the one at column 15 is expected within
        // the bombed O's blast, so one cell remains and none of the O's own cells are placed;
        // onBlocksRemoved gets true here, while cleanup reports false.
        GameController gc = easy();
        gc.state.field.fieldValues[0][15] = I;
        gc.state.field.fieldValues[0][8] = I;
        give(gc, Forms.TYPE.O, 0, Block.START_POSITION);
        assertTrue(gc.usePowerUp(PowerUp.BOMB));
        assertEquals(PowerUp.BOMB, gc.state.currentBlock.powerUp);
        dropToLock(gc);
        assertEquals(1, cells(gc));
        assertEquals(I, gc.state.field.fieldValues[0][8]);
        assertEquals(1, gc.state.bombsUsed);
        assertFalse(gc.state.allowUndo);
        assertEquals(List.of(true), events.of("onBlocksRemoved"));
    }

    @Test
    void fillPutsFourCellsLowestFirstAndItsRingScoresWithoutCleanup() {
        // Ring 0 is full but for columns 3 to 6; FILL places those four cells at once, with no
        // ticking, which completes and clears the ring and empties the field, still scoring only
        // 40, and the T is replaced by the next block.
        GameController gc = easy();
        fillRow(gc, 0, I, 3, 4, 5, 6);
        Block next = gc.state.nextBlock;
        give(gc, Forms.TYPE.T, 0, Block.START_POSITION);
        assertTrue(gc.usePowerUp(PowerUp.FILL));
        assertTrue(gc.state.field.isEmpty(), "the filled ring is cleared");
        assertEquals(40, gc.getCurrentScore());
        assertSame(next, gc.state.currentBlock);
        assertFalse(gc.state.allowUndo);
    }

    @Test
    void undoTakesBackTheLastLockedBlockOnce() {
        // Undo must remove the O's four cells even after the field has turned, and a second undo
        // for the same lock is refused.
        GameController gc = easy();
        give(gc, Forms.TYPE.O, 0, Block.START_POSITION);
        dropToLock(gc);
        assertTrue(gc.rotateField(false), "undo goes by the turn the field had at the lock");
        assertTrue(gc.usePowerUp(PowerUp.UNDO));
        assertTrue(gc.state.field.isEmpty());
        assertFalse(gc.usePowerUp(PowerUp.UNDO));
    }

    @Test
    void cleanupEmptiesTheField() {
        // A single ring, full but for column 5, is enough for cleanup to apply; onBlocksRemoved
        // gets false for cleanup.
        GameController gc = easy();
        fillRow(gc, 3, O, 5);
        assertTrue(gc.usePowerUp(PowerUp.CLEANUP));
        assertTrue(gc.state.field.isEmpty());
        assertEquals(List.of(false), events.of("onBlocksRemoved"));
    }

    @Test
    void powerUpsAreRefusedWhenTheyCannotApply() {
        GameController gc = easy();
        // Undo needs a locked block and cleanup a non-empty field, so both are refused at the
        // start.
        assertFalse(gc.usePowerUp(PowerUp.UNDO), "nothing locked yet");
        assertFalse(gc.usePowerUp(PowerUp.CLEANUP), "empty field");
        // The cooldown is a field on the shared enum constant, so it is set only for this test and
        // put back in finally to keep other tests from seeing it; with 2 blocks, FILL is refused
        // after one lock and allowed after the second.
        PowerUp.BOMB.cooldownBlocks = 2;
        try {
            assertTrue(gc.usePowerUp(PowerUp.BOMB));
            assertFalse(gc.usePowerUp(PowerUp.FILL), "the block already carries a power-up");
            dropToLock(gc);
            assertFalse(gc.usePowerUp(PowerUp.FILL), "one more block to go before the cooldown ends");
            dropToLock(gc);
            assertTrue(gc.usePowerUp(PowerUp.FILL));
        } finally {
            PowerUp.BOMB.cooldownBlocks = 0;
        }
        // Four refusals: UNDO, CLEANUP, and FILL twice, once while the bomb rides the block and
        // once during the cooldown.
        assertEquals(4, events.count("onInvalidMove"));
        assertEquals(List.of(PowerUp.BOMB, PowerUp.FILL), events.of("onPowerUpUsed"));
    }

    @Test
    void enoughRingsRaiseTheLevelAndTheSpeed() {
        GameController gc = easy();
        // One ring short of a level: the ring completed here raises the level to 2, resets the
        // ring count to 0 and shortens the step from 1 s to 1/1.1 s, about 0.909 s.
        gc.state.rowsCleared = Constants.rowsPerLevel - 1;
        ringWithGapForFlatI(gc);
        dropToLock(gc);
        assertEquals(2, gc.state.level);
        assertEquals(0, gc.state.rowsCleared);
        assertEquals(List.of(2), events.of("onLevelUp"));
        assertEquals(1f / 1.1f, gc.getBlockTimeStep(), 1e-6);
        assertTrue(unlocked().contains(Achievement.ID.LEVEL_1));
    }

    @Test
    void lastLevelFinishesTheStageAndHarderStagesStartHigherAndScoreMore() {
        GameController gc = new GameControllers.Easy(listener());
        // The level is set before startGame and is expected to survive it, putting the Easy game
        // on its last level; completing that level's final ring finishes the stage and stops the
        // game instead of raising the level.
        gc.state.level = 5;
        started(gc);
        gc.state.rowsCleared = Constants.rowsPerLevel - 1;
        ringWithGapForFlatI(gc);
        gc.state.field.fieldValues[5][8] = O;
        dropToLock(gc);
        assertEquals(1, events.count("onStageFinished"));
        assertTrue(gc.state.stageFinished);
        assertFalse(gc.gameActive);
        // 40 × 1.1 to the 4th power is 58.56, so the asserted 58 shows the fraction is dropped.
        assertEquals(58, gc.getCurrentScore(), "40 x 1.1^4 at level 5");
        assertTrue(unlocked().contains(Achievement.ID.EASY));

        // Hard starts at level 10 and Medium at level 5; the same one-ring clear on Medium is 40 ×
        // 1.4641 × 1.5 = 87.846, asserted as 87.
        assertEquals(10, started(new GameControllers.Hard(listener())).state.level);
        GameController medium = started(new GameControllers.Medium(listener()));
        assertEquals(5, medium.state.level);
        ringWithGapForFlatI(medium);
        medium.state.field.fieldValues[5][8] = O;
        dropToLock(medium);
        assertEquals(87, medium.getCurrentScore(), "and x1.5 on Medium");
    }

    static void topOut(GameController gc) {
        // Column 0 is filled in rings 0 to 15 and an O is placed at the start position, so the O
        // sticks at the top and its lock ends the game.
        for (int y = 0; y < 16; y++) {
            gc.state.field.fieldValues[y][0] = I;
        }
        give(gc, Forms.TYPE.O, 0, Block.START_POSITION);
    }

    @Test
    void blockStuckAtTheTopEndsTheGame() {
        GameController gc = easy();
        topOut(gc);
        dropToLock(gc);
        assertTrue(gc.gameOver);
        assertFalse(gc.gameActive);
        // onGameOver's last argument is the GameScoreData of the finished game, carrying its stage
        // and whether the final score passed the validity check.
        GameScoreData over = (GameScoreData) events.of("onGameOver").get(0);
        assertEquals(Globals.STAGE.EASY, over.stage);
        assertTrue(over.valid);
        int steps = events.count("onStep");
        gc.update(5f);
        assertEquals(steps, events.count("onStep"), "nothing moves after game over");
    }

    @Test
    void finalScoreThatPlayCannotExplainIsFlaggedInvalid() {
        GameController gc = easy();
        // A total of 1000 with no rings, specials or drops behind it is expected to be flagged
        // invalid.
        gc.scoreController.state.totalScore = 1000;
        topOut(gc);
        dropToLock(gc);
        assertFalse(((GameScoreData) events.of("onGameOver").get(0)).valid);

        // a Medium game's drops score at the stage ratio, and its bound allows for that
        GameController medium = started(new GameControllers.Medium(listener()));
        // The events recorder is shared with the first game, so this Medium game's game over is
        // the second one recorded; the first dropToLock runs the opening block down with drop on
        // before topOut fills column 0.
        medium.setDrop(true);
        dropToLock(medium);
        topOut(medium);
        dropToLock(medium);
        // The drop score alone is above 18 times the level-5 ratio, yet the game must still be
        // reported valid.
        assertTrue(medium.scoreController.state.dropScore > 18 * Globals.calculateLevelRatio(5));
        assertTrue(((GameScoreData) events.of("onGameOver").get(1)).valid);
    }

    @Test
    void tSpinScoresWhenTheTurnedTLocksAtOnce() {
        // With an O at ring 2, column 1 and the T at position 1, the turned T is expected to lock
        // straight away, giving exactly one special, TSPIN, and a score equal to T_SPIN_SCORE.
        GameController gc = easy();
        gc.state.field.fieldValues[2][1] = O;
        give(gc, Forms.TYPE.T, 0, 1);
        assertTrue(gc.rotateBlock(1));
        dropToLock(gc);
        assertEquals(List.of(SpecialScore.TYPE.TSPIN), specialTypes(gc));
        assertEquals(SpecialScore.T_SPIN_SCORE, gc.getCurrentScore());
        assertTrue(unlocked().contains(Achievement.ID.TSPIN));
    }

    @Test
    void hundredFieldTurnsCountOnlyInsideTheOneMinuteWindow() {
        GameController gc = easy();
        // With no current block, no block can stop a field turn; 1700 turns are not enough for
        // RPM_100 in the first game, but the same 1700 after setupGame(true) are.
        gc.state.currentBlock = null;
        for (int i = 0; i < 1700; i++) {
            gc.rotateField(true);
        }
        assertFalse(unlocked().contains(Achievement.ID.RPM_100));
        gc.setupGame(true);
        gc.state.currentBlock = null;
        for (int i = 0; i < 1700; i++) {
            gc.rotateField(true);
        }
        assertTrue(unlocked().contains(Achievement.ID.RPM_100));
    }

    @Test
    void savedGameComesBackWithItsFieldBlocksAndScore() {
        // The state goes through StateController's gson to JSON and back; the block's computed
        // cell position must match the original's, not just its stored shape, rotation and
        // position.
        GameController gc = easy();
        give(gc, Forms.TYPE.L, 1, 7);
        gc.state.field.fieldValues[0][3] = O;
        gc.state.field.rotation = 5;
        gc.scoreController.state.totalScore = 321;
        StateController saver = new StateController();
        GameState back = saver.gson.fromJson(saver.gson.toJson(gc.state), GameState.class);
        assertEquals(O, back.field.fieldValues[0][3]);
        assertEquals(5, back.field.rotation);
        assertEquals(321, back.scoreState.totalScore);
        Block b = back.currentBlock;
        assertEquals(List.of(Forms.TYPE.L, 1, 7), List.of(b.form.type, b.rotation, b.position));
        assertEquals(gc.state.currentBlock.getBlockPosition(3).y, b.getBlockPosition(3).y);
    }

    @Test
    void sandboxGainsALevelPerRingWithItsNewShapeAndNoSpecials() {
        // In the sandbox one ring is enough for a level, the next block takes the new shape T and
        // the speed stays at 1 s; although the clear empties the field, no cleanup bonus is added,
        // and onSandboxLevelUp gets 1 as its last argument.
        GameController gc = started(new GameControllers.Sandbox(listener()));
        ringWithGapForFlatI(gc);
        dropToLock(gc);
        assertEquals(2, gc.state.level);
        assertEquals(List.of(1), events.of("onSandboxLevelUp"));
        assertEquals(Forms.TYPE.T, gc.state.nextBlock.form.type);
        assertEquals(40, gc.getCurrentScore(), "no cleanup bonus in the sandbox");
        assertEquals(1f, gc.getBlockTimeStep());
        // From level 6, one more ring finishes the sandbox stage.
        gc.state.level = 6;
        ringWithGapForFlatI(gc);
        dropToLock(gc);
        assertEquals(1, events.count("onStageFinished"));
    }

    @Test
    void tutorialLetsOnlyTheStepsControlsWork() {
        // At this step the field holds a Z cell at ring 0, column 0 and there is no current block;
        // while fieldRotationAllowed is false both kinds of turn are refused, and the two refusals
        // give two pulseNext hints.
        GameControllers.Tutorial gc = tutorialAt(TUTORIAL_STEP.STEP_TRY_ROTATION_NORMAL);
        assertNull(gc.state.currentBlock);
        assertEquals(Field.UNSET, gc.state.field.fieldValues[1][2]);
        assertEquals(Forms.TYPE.Z.ordinal(), gc.state.field.fieldValues[0][0]);
        assertFalse(gc.rotateBlock(1));
        assertFalse(gc.rotateField(false));
        assertEquals(0, gc.state.field.rotation);
        assertEquals(2, tutorial.count("pulseNext"));
        gc.fieldRotationAllowed = true;
        // Sixteen field turns, a full circle, report success once while the rotations counter
        // stays 0; a bomb request then returns true but reports no power-up use.
        for (int i = 0; i < 16; i++) {
            assertTrue(gc.rotateField(false));
        }
        assertEquals(1, tutorial.count("onTryRotationSuccessful"));
        assertEquals(0, gc.rotations);
        assertTrue(gc.usePowerUp(PowerUp.BOMB));
        assertEquals(0, events.count("onPowerUpUsed"), "power-ups wait for the bomb step");
    }

    @Test
    void tutorialFillOStepEndsAfterEightTurns() {
        // At the fill-O step the current block is an O; seven field turns do not finish the step
        // and the eighth does, after which the game keeps running but field turns are switched
        // off.
        GameControllers.Tutorial gc = tutorialAt(TUTORIAL_STEP.STEP_FILL_O);
        assertEquals(Forms.TYPE.O, gc.state.currentBlock.form.type);
        gc.fieldRotationAllowed = true;
        for (int i = 0; i < 7; i++) {
            gc.rotateField(true);
        }
        assertEquals(0, tutorial.count("onRotateFieldFillOStepFinished"));
        gc.rotateField(true);
        assertEquals(1, tutorial.count("onRotateFieldFillOStepFinished"));
        assertTrue(gc.gameActive);
        assertFalse(gc.fieldRotationAllowed);
    }

    @Test
    void tutorialBombStepArmsTheBombAndLocksThroughTheCallback() {
        // At the bomb step a FILL request arms a BOMB instead and reports BOMB as used; the lock
        // then goes to the tutorial callback with the step as its argument, and the game listener
        // hears no onLock.
        GameControllers.Tutorial gc = tutorialAt(TUTORIAL_STEP.STEP_BOMB);
        assertTrue(gc.usePowerUp(PowerUp.FILL));
        assertEquals(PowerUp.BOMB, gc.state.currentBlock.powerUp);
        assertTrue(gc.gameActive);
        assertEquals(1, tutorial.count("onBombClicked"));
        assertEquals(List.of(PowerUp.BOMB), events.of("onPowerUpUsed"));
        tickUntil(gc, () -> tutorial.count("onLock") > 0);
        assertEquals(List.of(TUTORIAL_STEP.STEP_BOMB), tutorial.of("onLock"));
        assertEquals(0, events.count("onLock"), "the game's own lock does not run");
    }
}
