/*
 * Provides one GameController subclass per game stage. Each passes its stage constant and event
 * listener to the GameController constructor, and Medium and Hard also call Block.setRandomSeed()
 * afterwards. Tutorial runs a step-by-step lesson. currentStep selects a preset field that
 * setupField writes. The overrides of hold, rotateBlock, rotateField, lock and usePowerUp count
 * the player's actions, open or close controls through the allowed flags, and report progress
 * through a TutorialCallback. An action refused by a closed control goes to onActionNotAllowed,
 * which asks the callback to highlight the expected control. Private helpers move currentStep
 * forward in enum order and rebuild the field.
 */
package com.daldator.rotatris.controllers;

import com.daldator.rotatris.models.game.Block;
import com.daldator.rotatris.models.game.PowerUp;
import com.daldator.rotatris.models.globals.Globals;

/**
 * This class contains the different implementations of {@link GameController}
 * for all the different {@link Globals.STAGE}s of the game.
 */
public final class GameControllers {

    /**
     * Easy passes only its stage and listener to the base constructor and, unlike Medium and Hard,
     * does not call Block.setRandomSeed().
     */
    public static final class Easy extends GameController {

        public Easy(EventListener eventListener) {
            super(Globals.STAGE.EASY, eventListener);
        }
    }

    public static final class Medium extends GameController {
        public Medium(EventListener eventListener) {
            super(Globals.STAGE.MEDIUM, eventListener);
            // This runs only after super(...) returns, because Java requires the super call to be
            // the first statement of a constructor.
            Block.setRandomSeed();
        }
    }

    public static final class Hard extends GameController {
        public Hard(EventListener eventListener) {
            super(Globals.STAGE.HARD, eventListener);
            // Hard makes the same seeding call as Medium, once for each Hard controller created.
            Block.setRandomSeed();
        }
    }

    public static final class Sandbox extends GameController {
        public Sandbox(EventListener eventListener) {
            // Sandbox, like Easy, supplies only its stage and listener and adds no behaviour of
            // its own.
            super(Globals.STAGE.SANDBOX, eventListener);
        }
    }

    /**
     * Tutorial overrides most player actions. Each one is gated by the allowed flags for the
     * current step and reported to the TutorialCallback before the base GameController behaviour
     * runs, or instead of it.
     */
    public static final class Tutorial extends GameController {

        /**
         * The private helpers advance through these constants in declaration order: the three try
         * steps, then choose rotation, fill O, fill T, hold and bomb, and finally finished, which
         * has no setupField preset.
         */
        public enum TUTORIAL_STEP {
            STEP_TRY_ROTATION_NORMAL,
            STEP_TRY_ROTATION_LINEAR,
            STEP_TRY_ROTATION_SENSITIVE,
            STEP_CHOOSE_ROTATION,
            STEP_FILL_O,
            STEP_FILL_T,
            STEP_HOLD,
            STEP_BOMB,
            STEP_FINISHED
        }

        /**
         * This starts false, so every field rotation is refused until it is set true, for example
         * by hold() in the hold step or by setFieldRotationAllowed.
         */
        public boolean fieldRotationAllowed = false;
        /**
         * This gates rotateBlock. hold() sets it true in the hold step, and so does
         * rotateFieldStepDone. rotateBlock clears it itself after the third fill T rotation or
         * after the first rotation in the hold step.
         */
        public boolean blockRotationAllowed = false;
        /**
         * Only onActionNotAllowed reads this, in the choose step, to decide between pulsing next
         * and pulsing the rotation choice.
         */
        public boolean rotationSelected = false;
        /**
         * This is a signed net count: a forward rotation adds one and a backwards rotation
         * subtracts one, so 3 forward then 1 back gives 2. The step checks compare against this
         * net value, not against the total number of turns.
         */
        public int rotations = 0;
        /**
         * This counts every permitted block rotation, whether or not the base rotation succeeds,
         * and the fill T step ends when it reaches exactly 3.
         */
        public int blockRotations = 0;
        public TUTORIAL_STEP currentStep;
        /**
         * usePowerUp sets this to 0 when the bomb is used, resetTutorial sets it back to 1, and
         * getBombs reads it.
         */
        int bombs = 1;
        TutorialFieldGenerator fieldGenerator;
        private TutorialCallback callback;
        /**
         * These are the three conditions of the hold step. Dropping is enabled only once all three
         * are true, and the check runs in whichever of rotateBlock and rotateField finishes its
         * part last.
         */
        boolean rotateBlockDone, rotateFieldDone, holdDone;

        /**
         * fieldGenerator must be created before resetTutorial runs, because resetTutorial ends in
         * setupField, which reads fieldGenerator for the first try step.
         */
        public Tutorial(EventListener eventListener, TutorialCallback extEventListener) {
            super(Globals.STAGE.TUTORIAL, eventListener);
            this.callback = extEventListener;
            fieldGenerator = new TutorialFieldGenerator(this);
            resetTutorial();
        }

        // in the hold step, marks hold as done and re-enables rotations before holding
        @Override
        public final boolean hold() {
            // Outside the hold step, hold goes straight to super.hold(). Inside it, both counters
            // are zeroed, so the later rotateField check for 4 or -12 counts from this point.
            if (currentStep == TUTORIAL_STEP.STEP_HOLD) {
                holdDone = true;
                fieldRotationAllowed = true;
                blockRotationAllowed = true;
                blockRotations = 0;
                rotations = 0;
                // This reads state.currentBlock before super.hold() runs, so the type reported is
                // that of the block in play when hold was pressed.
                callback.onHold(state.currentBlock.form.type);
            }
            // The result of the base hold is returned unchanged in every step.
            return super.hold();
        }

        // overridden to give proper callbacks to have proper tutorial behaviour
        @Override
        protected final void lock() {
            // The base lock is not called here. Locking is reduced to notifying the callback of
            // the step and, once the tutorial is finished, clearing the current and next blocks.
            callback.onLock(currentStep);
            if (currentStep == TUTORIAL_STEP.STEP_FINISHED) {
                unsetBlocks();
            }

        }

        // reset tutorial to default state
        public final void resetTutorial() {
            // Only the bomb count, the rotation choice, the step and the hold-step done flags are
            // reset here; the rotation counters and allowed flags keep their values.
            bombs = 1;
            rotateBlockDone = rotateFieldDone = holdDone = false;
            rotationSelected = false;
            currentStep = TUTORIAL_STEP.STEP_TRY_ROTATION_NORMAL;
            setupField();
        }

        /**
         * Each permitted call first counts the attempt and applies the step rules, and only then
         * delegates to super.rotateBlock, so callbacks and startGame run before the block turns. A
         * refused call returns false and only triggers onActionNotAllowed.
         */
        @Override
        public final boolean rotateBlock(int direction) {
            boolean success = false;
            if (blockRotationAllowed) {
                blockRotations++;
                switch (currentStep) {
                    case STEP_TRY_ROTATION_NORMAL:
                    case STEP_TRY_ROTATION_LINEAR:
                    case STEP_TRY_ROTATION_SENSITIVE:
                    case STEP_CHOOSE_ROTATION:
                    case STEP_FILL_O:
                        break;
                    case STEP_BOMB:
                    break;
                    case STEP_FILL_T:
                        // The comparison is exact. Counts 1 and 2 pass, and at 3 the callback
                        // fires and startGame runs. That third rotation still reaches
                        // super.rotateBlock below, because success is assigned after the switch.
                        if (blockRotations == 3) {
                            blockRotationAllowed = false;
                            callback.onRotateBlockFillTStepFinished();
                            startGame();
                        }
                        break;
                    case STEP_HOLD:
                        // A single block rotation satisfies this part. The gate then closes, so
                        // further block rotations in this step are refused until hold() opens it
                        // again.
                        rotateBlockDone = true;
                        blockRotationAllowed = false;
                        // Whichever rotation handler finishes its part last sees the other two
                        // flags set and enables dropping.
                        if (rotateFieldDone && holdDone) {
                            callback.setDropEnabled(true);
                            startGame();
                        }
                        break;
                }
                // STEP_FINISHED matches no case above, so in that step an allowed rotation is only
                // counted and then delegated.
                success = super.rotateBlock(direction);
            } else {
                onActionNotAllowed();
            }
            return success;
        }

        // counts the field rotations and finishes the rotation parts of the steps
        @Override
        public final boolean rotateField(boolean backwards) {
            // Counting happens before super.rotateField and regardless of its result, so a
            // rotation that the base class rejects still moves the counter.
            boolean success = false;
            if (fieldRotationAllowed) {
                if (backwards) {
                    rotations--;
                } else {
                    rotations++;
                }
                switch (currentStep) {
                    case STEP_TRY_ROTATION_SENSITIVE:
                    case STEP_TRY_ROTATION_NORMAL:
                    case STEP_TRY_ROTATION_LINEAR:
                        // The absolute value lets either direction count: 16 forward or 16 back
                        // fires the callback, but 10 forward then 6 back leaves 4 and fires
                        // nothing. The counter resets so that another 16 net turns fire again, and
                        // the step itself is not advanced here.
                        if (Math.abs(rotations) >= 16) {
                            callback.onTryRotationSuccessful();
                            rotations = 0;
                        }
                        break;
                    case STEP_CHOOSE_ROTATION:
                        break;
                    case STEP_FILL_O:
                        // This needs a net of exactly 8 in either direction. startGame runs before
                        // fieldRotationAllowed is cleared, and the eighth rotation still reaches
                        // super.rotateField below.
                        if (rotations == 8 || rotations == -8) {
                            callback.onRotateFieldFillOStepFinished();
                            startGame();
                            fieldRotationAllowed = false;
                            rotations = 0;
                        }
                        break;
                    case STEP_FILL_T:
                        break;
                    case STEP_HOLD:
                        // A net 4 forward or a net 12 back ends this part. A count that passes
                        // through other values, such as 5, does nothing until it returns to one of
                        // these two.
                        if (rotations == 4 || rotations == -12) {
                            rotations = 0;
                            fieldRotationAllowed = false;
                            rotateFieldDone = true;
                            if (rotateBlockDone && holdDone) {
                                callback.setDropEnabled(true);
                                startGame();
                            }
                        }
                        break;
                    case STEP_BOMB:
                        break;
                }

                success = super.rotateField(backwards);
            } else {
                onActionNotAllowed();
            }
            return success;
        }

        // set game_field to the preset of the current step
        public final void setupField() {
            // Each preset writes cells of state.field.fieldValues after field.reset(), with first
            // indexes 0 to 3 and second indexes 0 to 15. Cells a preset does not list keep
            // whatever reset left in them.
            switch (currentStep) {
                case STEP_TRY_ROTATION_NORMAL:
                case STEP_TRY_ROTATION_LINEAR:
                case STEP_TRY_ROTATION_SENSITIVE:
                // The three try steps and the choose step share one preset, so rebuilding in any
                // of them gives the same layout. unsetBlocks runs once through the generator's
                // controller before the reset and again on this controller after the cells are
                // written.
                case STEP_CHOOSE_ROTATION: {
                    TutorialFieldGenerator generator = this.fieldGenerator;
                    generator.controller.unsetBlocks();
                    generator.controller.state.field.reset();
                    int[][] fieldValues = generator.controller.state.field.fieldValues;
                    fieldValues[1][0] = TutorialFieldGenerator.Z;
                    fieldValues[1][1] = TutorialFieldGenerator.Z;
                    // Rows 0 and 1 are filled in all 16 columns except four cells set to -1:
                    // [1][2], [1][6], [0][6] and [1][10].
                    fieldValues[1][2] = -1;
                    fieldValues[1][3] = TutorialFieldGenerator.L;
                    fieldValues[0][0] = TutorialFieldGenerator.Z;
                    fieldValues[0][1] = TutorialFieldGenerator.I;
                    fieldValues[0][2] = TutorialFieldGenerator.I;
                    fieldValues[0][3] = TutorialFieldGenerator.I;
                    fieldValues[1][4] = TutorialFieldGenerator.L;
                    fieldValues[1][5] = TutorialFieldGenerator.L;
                    fieldValues[1][6] = -1;
                    fieldValues[1][7] = TutorialFieldGenerator.O;
                    fieldValues[0][4] = TutorialFieldGenerator.I;
                    fieldValues[0][5] = TutorialFieldGenerator.L;
                    fieldValues[0][6] = -1;
                    fieldValues[0][7] = TutorialFieldGenerator.O;
                    fieldValues[1][8] = TutorialFieldGenerator.O;
                    fieldValues[1][9] = TutorialFieldGenerator.J;
                    fieldValues[1][10] = -1;
                    fieldValues[1][11] = TutorialFieldGenerator.S;
                    fieldValues[0][8] = TutorialFieldGenerator.O;
                    fieldValues[0][9] = TutorialFieldGenerator.J;
                    fieldValues[0][10] = TutorialFieldGenerator.J;
                    fieldValues[0][11] = TutorialFieldGenerator.J;
                    fieldValues[1][12] = TutorialFieldGenerator.S;
                    fieldValues[1][13] = TutorialFieldGenerator.T;
                    fieldValues[1][14] = TutorialFieldGenerator.T;
                    fieldValues[1][15] = TutorialFieldGenerator.T;
                    fieldValues[0][12] = TutorialFieldGenerator.S;
                    fieldValues[0][13] = TutorialFieldGenerator.S;
                    fieldValues[0][14] = TutorialFieldGenerator.T;
                    fieldValues[0][15] = TutorialFieldGenerator.Z;
                    unsetBlocks();
                    break;
                }
                // Unlike the later steps, the field is reset before the tutorial block is
                // generated, and the hold slot is cleared so that no held block carries into this
                // step.
                case STEP_FILL_O: {
                    TutorialFieldGenerator generator = this.fieldGenerator;
                    generator.controller.state.field.reset();
                    int[][] fieldValues = generator.controller.state.field.fieldValues;
                    generator.generateTutorialBlock(TUTORIAL_STEP.STEP_FILL_O);
                    Tutorial controller = generator.controller;
                    controller.state.holdBlock = null;
                    controller.state.holdJustSet = false;
                    fieldValues[0][0] = TutorialFieldGenerator.I;
                    fieldValues[0][1] = TutorialFieldGenerator.I;
                    fieldValues[0][2] = TutorialFieldGenerator.I;
                    fieldValues[0][3] = TutorialFieldGenerator.I;
                    fieldValues[0][4] = TutorialFieldGenerator.I;
                    fieldValues[0][5] = TutorialFieldGenerator.I;
                    fieldValues[0][6] = TutorialFieldGenerator.I;
                    fieldValues[0][7] = TutorialFieldGenerator.I;
                    fieldValues[0][8] = -1;
                    fieldValues[0][9] = -1;
                    fieldValues[0][10] = TutorialFieldGenerator.I;
                    fieldValues[0][11] = TutorialFieldGenerator.I;
                    fieldValues[0][12] = TutorialFieldGenerator.I;
                    fieldValues[0][13] = TutorialFieldGenerator.I;
                    fieldValues[0][14] = TutorialFieldGenerator.I;
                    fieldValues[0][15] = TutorialFieldGenerator.I;
                    fieldValues[1][0] = TutorialFieldGenerator.I;
                    fieldValues[1][1] = TutorialFieldGenerator.I;
                    fieldValues[1][2] = TutorialFieldGenerator.I;
                    fieldValues[1][3] = TutorialFieldGenerator.I;
                    fieldValues[1][4] = TutorialFieldGenerator.I;
                    fieldValues[1][5] = TutorialFieldGenerator.I;
                    fieldValues[1][6] = TutorialFieldGenerator.I;
                    fieldValues[1][7] = TutorialFieldGenerator.I;
                    fieldValues[1][8] = -1;
                    fieldValues[1][9] = -1;
                    fieldValues[1][10] = TutorialFieldGenerator.I;
                    fieldValues[1][11] = TutorialFieldGenerator.I;
                    fieldValues[1][12] = TutorialFieldGenerator.I;
                    fieldValues[1][13] = TutorialFieldGenerator.I;
                    fieldValues[1][14] = TutorialFieldGenerator.I;
                    fieldValues[1][15] = TutorialFieldGenerator.I;
                    break;
                }
                // Here the block is generated before the field reset, then two full rows and parts
                // of rows 2 and 3 are written.
                case STEP_FILL_T: {
                    TutorialFieldGenerator generator = this.fieldGenerator;
                    generator.generateTutorialBlock(TUTORIAL_STEP.STEP_FILL_T);
                    generator.controller.state.field.reset();
                    int[][] fieldValues = generator.controller.state.field.fieldValues;
                    // The -1 cells in this preset are [0][0], [1][0] and [1][15]. The cells of
                    // rows 2 and 3 that are not listed stay as reset left them.
                    fieldValues[0][0] = -1;
                    fieldValues[0][1] = TutorialFieldGenerator.L;
                    fieldValues[0][2] = TutorialFieldGenerator.L;
                    fieldValues[0][3] = TutorialFieldGenerator.Z;
                    fieldValues[0][4] = TutorialFieldGenerator.Z;
                    fieldValues[0][5] = TutorialFieldGenerator.L;
                    fieldValues[0][6] = TutorialFieldGenerator.L;
                    fieldValues[0][7] = TutorialFieldGenerator.L;
                    fieldValues[0][8] = TutorialFieldGenerator.T;
                    fieldValues[0][9] = TutorialFieldGenerator.S;
                    fieldValues[0][10] = TutorialFieldGenerator.S;
                    fieldValues[0][11] = TutorialFieldGenerator.T;
                    fieldValues[0][12] = TutorialFieldGenerator.T;
                    fieldValues[0][13] = TutorialFieldGenerator.T;
                    fieldValues[0][14] = TutorialFieldGenerator.Z;
                    fieldValues[0][15] = TutorialFieldGenerator.Z;
                    fieldValues[1][0] = -1;
                    fieldValues[1][1] = TutorialFieldGenerator.L;
                    fieldValues[1][2] = TutorialFieldGenerator.Z;
                    fieldValues[1][3] = TutorialFieldGenerator.Z;
                    fieldValues[1][4] = TutorialFieldGenerator.J;
                    fieldValues[1][5] = TutorialFieldGenerator.J;
                    fieldValues[1][6] = TutorialFieldGenerator.J;
                    fieldValues[1][7] = TutorialFieldGenerator.L;
                    fieldValues[1][8] = TutorialFieldGenerator.T;
                    fieldValues[1][9] = TutorialFieldGenerator.T;
                    fieldValues[1][10] = TutorialFieldGenerator.S;
                    fieldValues[1][11] = TutorialFieldGenerator.S;
                    fieldValues[1][12] = TutorialFieldGenerator.T;
                    fieldValues[1][13] = TutorialFieldGenerator.Z;
                    fieldValues[1][14] = TutorialFieldGenerator.Z;
                    fieldValues[1][15] = -1;
                    fieldValues[2][1] = TutorialFieldGenerator.L;
                    fieldValues[2][4] = TutorialFieldGenerator.J;
                    fieldValues[2][5] = TutorialFieldGenerator.O;
                    fieldValues[2][6] = TutorialFieldGenerator.O;
                    fieldValues[2][8] = TutorialFieldGenerator.T;
                    fieldValues[2][10] = TutorialFieldGenerator.I;
                    fieldValues[2][11] = TutorialFieldGenerator.I;
                    fieldValues[2][12] = TutorialFieldGenerator.I;
                    fieldValues[2][13] = TutorialFieldGenerator.I;
                    fieldValues[3][5] = TutorialFieldGenerator.O;
                    fieldValues[3][6] = TutorialFieldGenerator.O;
                    break;
                }
                // Four full rows are written in groups of four second indexes, with index 4 set to
                // -1 in all four rows.
                case STEP_HOLD: {
                    TutorialFieldGenerator generator = this.fieldGenerator;
                    generator.generateTutorialBlock(TUTORIAL_STEP.STEP_HOLD);
                    generator.controller.state.field.reset();
                    int[][] fieldValues = generator.controller.state.field.fieldValues;
                    fieldValues[0][0] = TutorialFieldGenerator.I;
                    fieldValues[0][1] = TutorialFieldGenerator.O;
                    fieldValues[0][2] = TutorialFieldGenerator.S;
                    fieldValues[0][3] = TutorialFieldGenerator.Z;
                    fieldValues[1][0] = TutorialFieldGenerator.I;
                    fieldValues[1][1] = TutorialFieldGenerator.O;
                    fieldValues[1][2] = TutorialFieldGenerator.S;
                    fieldValues[1][3] = TutorialFieldGenerator.Z;
                    fieldValues[2][0] = TutorialFieldGenerator.I;
                    fieldValues[2][1] = TutorialFieldGenerator.O;
                    fieldValues[2][2] = TutorialFieldGenerator.S;
                    fieldValues[2][3] = TutorialFieldGenerator.Z;
                    fieldValues[3][0] = TutorialFieldGenerator.I;
                    fieldValues[3][1] = TutorialFieldGenerator.O;
                    fieldValues[3][2] = TutorialFieldGenerator.S;
                    fieldValues[3][3] = TutorialFieldGenerator.Z;
                    fieldValues[0][4] = -1;
                    fieldValues[0][5] = TutorialFieldGenerator.L;
                    fieldValues[0][6] = TutorialFieldGenerator.J;
                    fieldValues[0][7] = TutorialFieldGenerator.T;
                    fieldValues[1][4] = -1;
                    fieldValues[1][5] = TutorialFieldGenerator.L;
                    fieldValues[1][6] = TutorialFieldGenerator.J;
                    fieldValues[1][7] = TutorialFieldGenerator.T;
                    fieldValues[2][4] = -1;
                    fieldValues[2][5] = TutorialFieldGenerator.L;
                    fieldValues[2][6] = TutorialFieldGenerator.J;
                    fieldValues[2][7] = TutorialFieldGenerator.T;
                    fieldValues[3][4] = -1;
                    fieldValues[3][5] = TutorialFieldGenerator.L;
                    fieldValues[3][6] = TutorialFieldGenerator.J;
                    fieldValues[3][7] = TutorialFieldGenerator.T;
                    fieldValues[0][8] = TutorialFieldGenerator.I;
                    fieldValues[0][9] = TutorialFieldGenerator.O;
                    fieldValues[0][10] = TutorialFieldGenerator.S;
                    fieldValues[0][11] = TutorialFieldGenerator.Z;
                    fieldValues[1][8] = TutorialFieldGenerator.I;
                    fieldValues[1][9] = TutorialFieldGenerator.O;
                    fieldValues[1][10] = TutorialFieldGenerator.S;
                    fieldValues[1][11] = TutorialFieldGenerator.Z;
                    fieldValues[2][8] = TutorialFieldGenerator.I;
                    fieldValues[2][9] = TutorialFieldGenerator.O;
                    fieldValues[2][10] = TutorialFieldGenerator.S;
                    fieldValues[2][11] = TutorialFieldGenerator.Z;
                    fieldValues[3][8] = TutorialFieldGenerator.I;
                    fieldValues[3][9] = TutorialFieldGenerator.O;
                    fieldValues[3][10] = TutorialFieldGenerator.S;
                    fieldValues[3][11] = TutorialFieldGenerator.Z;
                    fieldValues[0][12] = TutorialFieldGenerator.L;
                    fieldValues[0][13] = TutorialFieldGenerator.J;
                    fieldValues[0][14] = TutorialFieldGenerator.T;
                    fieldValues[0][15] = TutorialFieldGenerator.Z;
                    fieldValues[1][12] = TutorialFieldGenerator.L;
                    fieldValues[1][13] = TutorialFieldGenerator.J;
                    fieldValues[1][14] = TutorialFieldGenerator.T;
                    fieldValues[1][15] = TutorialFieldGenerator.Z;
                    fieldValues[2][12] = TutorialFieldGenerator.L;
                    fieldValues[2][13] = TutorialFieldGenerator.J;
                    fieldValues[2][14] = TutorialFieldGenerator.T;
                    fieldValues[2][15] = TutorialFieldGenerator.Z;
                    fieldValues[3][12] = TutorialFieldGenerator.L;
                    fieldValues[3][13] = TutorialFieldGenerator.J;
                    fieldValues[3][14] = TutorialFieldGenerator.T;
                    fieldValues[3][15] = TutorialFieldGenerator.Z;
                    break;
                }
                // Row 1 is set only at 15, 0, 1 and 2, and row 0 only at 4 to 15. Every other cell
                // stays as reset left it.
                case STEP_BOMB: {
                    TutorialFieldGenerator generator = this.fieldGenerator;
                    generator.generateTutorialBlock(TUTORIAL_STEP.STEP_BOMB);
                    generator.controller.state.field.reset();
                    int[][] fieldValues = generator.controller.state.field.fieldValues;
                    fieldValues[1][15] = TutorialFieldGenerator.I;
                    fieldValues[1][0] = TutorialFieldGenerator.I;
                    fieldValues[1][1] = TutorialFieldGenerator.I;
                    fieldValues[1][2] = TutorialFieldGenerator.I;
                    fieldValues[0][4] = TutorialFieldGenerator.O;
                    fieldValues[0][5] = TutorialFieldGenerator.O;
                    fieldValues[0][6] = TutorialFieldGenerator.O;
                    fieldValues[0][7] = TutorialFieldGenerator.O;
                    fieldValues[0][8] = TutorialFieldGenerator.O;
                    fieldValues[0][9] = TutorialFieldGenerator.O;
                    fieldValues[0][10] = TutorialFieldGenerator.O;
                    fieldValues[0][11] = TutorialFieldGenerator.O;
                    fieldValues[0][12] = TutorialFieldGenerator.O;
                    fieldValues[0][13] = TutorialFieldGenerator.O;
                    fieldValues[0][14] = TutorialFieldGenerator.O;
                    fieldValues[0][15] = TutorialFieldGenerator.O;
                    break;
                }
                // STEP_FINISHED reaches this branch and leaves the field untouched.
                default:
                    break;
            }
        }

        /**
         * Both the active and the upcoming block references are cleared. setupField calls this for
         * the try-step preset, lock calls it once the tutorial is finished, and bombStepDone calls
         * it when the tutorial ends.
         */
        public final void unsetBlocks() {
            state.currentBlock = null;
            state.nextBlock = null;
        }


        // if bomb step currently, allow using bomb power up
        @Override
        public final boolean usePowerUp(PowerUp selectedPowerUp) {
            // selectedPowerUp is ignored. In the bomb step the current block always gets BOMB and
            // the count drops to 0, and in any other step nothing happens. In both cases the
            // method returns true. The power-up is set on the block before startGame, then the
            // callback and the listener are told.
            if (currentStep == TUTORIAL_STEP.STEP_BOMB) {
                state.currentBlock.setPowerUp(PowerUp.BOMB);
                bombs = 0;
                startGame();
                callback.onBombClicked();
                eventListener.onPowerUpUsed(PowerUp.BOMB);
            }
            return true;
        }

        // points the user to the control expected in the current step
        private void onActionNotAllowed() {
            // This chooses which control the callback should highlight. gameActive separates
            // pointing at drop from pointing at a setup control, and STEP_FINISHED matches no
            // case, so nothing is highlighted in that step.
            switch (currentStep) {
                case STEP_TRY_ROTATION_NORMAL:
                case STEP_TRY_ROTATION_LINEAR:
                case STEP_TRY_ROTATION_SENSITIVE:
                    callback.pulseNext();
                    break;
                case STEP_CHOOSE_ROTATION:
                    if(rotationSelected){
                        callback.pulseNext();
                    }
                    else{
                        callback.pulseRotation();
                    }
                    break;
                case STEP_FILL_O:
                case STEP_FILL_T:
                    if (gameActive) {
                        callback.pulseDrop();
                    }
                    break;
                case STEP_HOLD:
                    // Hold is highlighted until holdDone is set. After that, drop is highlighted
                    // only while gameActive is true.
                    if(!holdDone){
                        callback.pulseHold();
                    }
                    else if (gameActive) {
                        callback.pulseDrop();
                    }
                    break;
                case STEP_BOMB:
                    // While gameActive is false the bomb control is highlighted; otherwise drop
                    // is.
                    if (gameActive) {
                        callback.pulseDrop();
                    }
                    else{
                        callback.pulseBomb();
                    }
                    break;
            }
        }

        /**
         * This moves to the bomb step. Both rotation gates are closed, so that step refuses
         * rotations until something opens them. The game is made inactive and the bomb preset is
         * built.
         */
        private void holdStepDone() {
            rotations = 0;
            blockRotations = 0;
            currentStep = TUTORIAL_STEP.STEP_BOMB;
            blockRotationAllowed = false;
            fieldRotationAllowed = false;
            gameActive = false;
            setupField();
        }

        /**
         * This sets fill T and opens block rotation with its counter at 0, so the fill T check for
         * exactly 3 counts from a fresh start.
         */
        private void rotateFieldStepDone() {
            rotations = 0;
            currentStep = TUTORIAL_STEP.STEP_FILL_T;
            blockRotationAllowed = true;
            blockRotations = 0;
            gameActive = false;
            setupField();
        }

        /**
         * This sets the hold step and rebuilds the field but leaves the allowed flags as they are;
         * hold() later opens both rotations.
         */
        private void rotateBlockStepDone() {
            rotations = 0;
            blockRotations = 0;
            currentStep = TUTORIAL_STEP.STEP_HOLD;
            gameActive = false;
            setupField();
        }

        private void setRotationSelected() {
            rotationSelected = true;
        }

        /**
         * This ends the tutorial by clearing the blocks instead of calling setupField, which has
         * no preset for STEP_FINISHED.
         */
        private void bombStepDone() {
            rotations = 0;
            blockRotations = 0;
            currentStep = TUTORIAL_STEP.STEP_FINISHED;
            gameActive = false;
            unsetBlocks();
        }

        /**
         * Only rotations is zeroed here; blockRotations and the allowed flags keep their values
         * into fill O.
         */
        private void chooseRotationDone() {
            rotations = 0;
            currentStep = TUTORIAL_STEP.STEP_FILL_O;
            setupField();
        }

        // try next rotation
        private void tryNextRotation() {

            // This advances one try step per call and stops at choose rotation. Any other step
            // matches no case and is left unchanged. The field is not rebuilt, which fits because
            // the four steps share one preset.
            switch (currentStep) {
                case STEP_TRY_ROTATION_NORMAL:
                    currentStep = TUTORIAL_STEP.STEP_TRY_ROTATION_LINEAR;
                    break;
                case STEP_TRY_ROTATION_LINEAR:
                    currentStep = TUTORIAL_STEP.STEP_TRY_ROTATION_SENSITIVE;
                    break;
                case STEP_TRY_ROTATION_SENSITIVE:
                    currentStep = TUTORIAL_STEP.STEP_CHOOSE_ROTATION;
                    break;
            }
        }

        private void setFieldRotationAllowed(boolean b) {
            fieldRotationAllowed = b;
        }

        private boolean isFieldRotationAllowed() {
            return fieldRotationAllowed;
        }

        private TUTORIAL_STEP getCurrentStep() {
            return currentStep;
        }

        /**
         * This does the same clearing of the hold slot that setupField does inline for the fill O
         * step.
         */
        private void resetHold() {
            state.holdBlock = null;
            state.holdJustSet = false;
        }

        private int getBombs() {
            return bombs;
        }
    }
}
