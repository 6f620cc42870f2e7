/*
 * Builds fixed tutorial boards and their current and next blocks by writing straight into the
 * state of the tutorial controller passed to the constructor. Each step method resets the field,
 * takes the field's value array and writes block-type ordinals into chosen cells, indexed as
 * [row][column] over columns 0 to 15. generateTutorialBlock picks the current and next block for
 * each step. Cells that are not written keep whatever reset leaves in them, and -1 marks an empty
 * cell.
 */
package com.daldator.rotatris.controllers;

import com.daldator.rotatris.models.game.Block;
import com.daldator.rotatris.models.game.Forms;

/**
 * Generate tutorial fields for {@link GameControllers.Tutorial}.
 */
public final class TutorialFieldGenerator {

	/**
	 * Marks an empty cell; it can never equal one of the type constants below, because enum
	 * ordinals start at zero.
	 */
	private static final int U = -1; // unset

	// constants for block types for easier writing and reading
	static final int I = Forms.TYPE.I.ordinal();
	static final int O = Forms.TYPE.O.ordinal();
	static final int T = Forms.TYPE.T.ordinal();
	static final int S = Forms.TYPE.S.ordinal();
	static final int Z = Forms.TYPE.Z.ordinal();
	static final int J = Forms.TYPE.J.ordinal();
	static final int L = Forms.TYPE.L.ordinal();

	/**
	 * Every method here writes through this reference into controller.state, so the generator
	 * keeps no board of its own.
	 */
	GameControllers.Tutorial controller;

	public TutorialFieldGenerator(GameControllers.Tutorial controller) {
		this.controller = controller;
	}

	/**
	 * Icon field.
	 */
	private void generateIconField() {
		// The icon uses only rows 0 and 1, written in groups of four columns. It leaves row 1
		// empty at columns 2, 6 and 10, and row 0 empty at column 6.
		controller.unsetBlocks();
    controller.state.field.reset();
		final int fv[][] = controller.state.field.fieldValues;

    fv[1][0] = Z;
    fv[1][1] = Z;
    fv[1][2] = U;
    fv[1][3] = L;
    fv[0][0] = Z;
    fv[0][1] = I;
    fv[0][2] = I;
    fv[0][3] = I;
    fv[1][4] = L;
    fv[1][5] = L;
    fv[1][6] = U;
    fv[1][7] = O;
    fv[0][4] = I;
    fv[0][5] = L;
    fv[0][6] = U;
    fv[0][7] = O;
    fv[1][8] = O;
    fv[1][9] = J;
    fv[1][10] = U;
    fv[1][11] = S;
    fv[0][8] = O;
    fv[0][9] = J;
    fv[0][10] = J;
    fv[0][11] = J;
    fv[1][12] = S;
    fv[1][13] = T;
    fv[1][14] = T;
    fv[1][15] = T;
    fv[0][12] = S;
    fv[0][13] = S;
    fv[0][14] = T;
    fv[0][15] = Z;
	}

	private void generateLastTutorialBlock() {
		// The step blocks start at position 10, but this O starts at position 13. Setting
		// nextBlock to null leaves no block queued after it.
		controller.state.currentBlock = Block.fromFormWithPosition(Forms.TYPE.O, 13);
    controller.state.nextBlock = null;
	}

	/**
	 * Fill with Os and align T.
	 * <pre>
	 * IIIIIIII··IIIIII
	 * IIIIIIII··IIIIII
	 * </pre>
	 */
	private void generateTutorialFieldStep0() {
    controller.state.field.reset();
		// The array reference is taken after reset, so the writes below go into the array the
		// field holds once reset has run.
		final int fv[][] = controller.state.field.fieldValues;
		// Makes an O the current block and a T the next one; this call sets only the blocks and
		// writes no cells.
		generateTutorialBlock(GameControllers.Tutorial.TUTORIAL_STEP.STEP_FILL_O);

		// clear the hold block
    controller.state.holdBlock = null;
    // Clearing holdJustSet together with holdBlock starts the step with nothing held and no hold
    // flag left over from earlier play.
    controller.state.holdJustSet = false;

		// row 0
		int r = 0;
		fv[r][0] = I;
		fv[r][1] = I;
		fv[r][2] = I;
		fv[r][3] = I;
		fv[r][4] = I;
		fv[r][5] = I;
		fv[r][6] = I;
		fv[r][7] = I;
		// Columns 8 and 9 stay empty in both rows, a 2x2 gap the size of an O block. Every other
		// cell of rows 0 and 1 is filled, so filling the gap completes both rows.
		fv[r][8] = U;
		fv[r][9] = U;
		fv[r][10] = I;
		fv[r][11] = I;
		fv[r][12] = I;
		fv[r][13] = I;
		fv[r][14] = I;
		fv[r][15] = I;

		// row 1
		r = 1;
		fv[r][0] = I;
		fv[r][1] = I;
		fv[r][2] = I;
		fv[r][3] = I;
		fv[r][4] = I;
		fv[r][5] = I;
		fv[r][6] = I;
		fv[r][7] = I;
		fv[r][8] = U;
		fv[r][9] = U;
		fv[r][10] = I;
		fv[r][11] = I;
		fv[r][12] = I;
		fv[r][13] = I;
		fv[r][14] = I;
		fv[r][15] = I;
	}

	/**
	 * Align field to T.
	 */
	private void generateTutorialFieldStep1() {
		// Here the blocks are set before reset, the opposite order from step 0: T becomes current
		// and S next.
		generateTutorialBlock(GameControllers.Tutorial.TUTORIAL_STEP.STEP_FILL_T);

    controller.state.field.reset();
		final int fv[][] = controller.state.field.fieldValues;
		// row 0
		int r = 0;
		// Row 0 leaves only column 0 empty, while row 1 leaves columns 0 and 15 empty, so row 1's
		// two missing cells sit on either side of the column edge.
		fv[r][0] = U;
		fv[r][1] = L;
		fv[r][2] = L;
		fv[r][3] = Z;
		fv[r][4] = Z;
		fv[r][5] = L;
		fv[r][6] = L;
		fv[r][7] = L;
		fv[r][8] = T;
		fv[r][9] = S;
		fv[r][10] = S;
		fv[r][11] = T;
		fv[r][12] = T;
		fv[r][13] = T;
		fv[r][14] = Z;
		fv[r][15] = Z;

		// row 1
		r = 1;
		fv[r][0] = U;
		fv[r][1] = L;
		fv[r][2] = Z;
		fv[r][3] = Z;
		fv[r][4] = J;
		fv[r][5] = J;
		fv[r][6] = J;
		fv[r][7] = L;
		fv[r][8] = T;
		fv[r][9] = T;
		fv[r][10] = S;
		fv[r][11] = S;
		fv[r][12] = T;
		fv[r][13] = Z;
		fv[r][14] = Z;
		fv[r][15] = U;
		
		// row 2
		r = 2;
		// Rows 2 and 3 are only partly filled, and unlisted cells keep the value reset left. The O
		// pair at columns 5 and 6 continues up into row 3.
		fv[r][1] = L;
		fv[r][4] = J;
		fv[r][5] = O;
		fv[r][6] = O;
		fv[r][8] = T;
		fv[r][10] = I;
		fv[r][11] = I;
		fv[r][12] = I;
		fv[r][13] = I;

		// row 3
		r = 3;
		fv[r][5] = O;
		fv[r][6] = O;
	}

	/**
	 * Just a mocked up field with four equal rows.
	 * <pre>IOSZ·LJTIOSZLJTZ</pre>
	 */
	private void generateTutorialFieldStep2() {
		generateTutorialBlock(GameControllers.Tutorial.TUTORIAL_STEP.STEP_HOLD);
    controller.state.field.reset();
		final int fv[][] = controller.state.field.fieldValues;

		// row 0
		int r = 0;
		fv[r][0] = I;
		fv[r][1] = O;
		fv[r][2] = S;
		fv[r][3] = Z;
		fv[r][4] = U;
		fv[r][5] = L;
		fv[r][6] = J;
		fv[r][7] = T;
		fv[r][8] = I;
		fv[r][9] = O;
		fv[r][10] = S;
		fv[r][11] = Z;
		fv[r][12] = L;
		fv[r][13] = J;
		fv[r][14] = T;
		fv[r][15] = Z;

		// row 1
		r = 1;
		fv[r][0] = I;
		fv[r][1] = O;
		fv[r][2] = S;
		fv[r][3] = Z;
		fv[r][4] = U;
		fv[r][5] = L;
		fv[r][6] = J;
		fv[r][7] = T;
		fv[r][8] = I;
		fv[r][9] = O;
		fv[r][10] = S;
		fv[r][11] = Z;
		fv[r][12] = L;
		fv[r][13] = J;
		fv[r][14] = T;
		fv[r][15] = Z;
		
		// row 2
		r = 2;
		fv[r][0] = I;
		fv[r][1] = O;
		fv[r][2] = S;
		fv[r][3] = Z;
		fv[r][4] = U;
		fv[r][5] = L;
		fv[r][6] = J;
		fv[r][7] = T;
		fv[r][8] = I;
		fv[r][9] = O;
		fv[r][10] = S;
		fv[r][11] = Z;
		fv[r][12] = L;
		fv[r][13] = J;
		fv[r][14] = T;
		fv[r][15] = Z;

		// row 3
		r = 3;
		fv[r][0] = I;
		fv[r][1] = O;
		fv[r][2] = S;
		fv[r][3] = Z;
		fv[r][4] = U;
		fv[r][5] = L;
		fv[r][6] = J;
		fv[r][7] = T;
		fv[r][8] = I;
		fv[r][9] = O;
		fv[r][10] = S;
		fv[r][11] = Z;
		fv[r][12] = L;
		fv[r][13] = J;
		fv[r][14] = T;
		fv[r][15] = Z;
	}

	/**
	 * Just a mocked up field for the bomb step.
	 */
	private void generateTutorialFieldStepBomb() {
		generateTutorialBlock(GameControllers.Tutorial.TUTORIAL_STEP.STEP_BOMB);
    controller.state.field.reset();
		final int fv[][] = controller.state.field.fieldValues;

    fv[1][15] = I; fv[1][0] = I; fv[1][1] = I; fv[1][2] = I;
    fv[0][4] = O;
    fv[0][5] = O;
    fv[0][6] = O;
    fv[0][7] = O;
    fv[0][8] = O;
    fv[0][9] = O;
    fv[0][10] = O;
    fv[0][11] = O;
    fv[0][12] = O;
    fv[0][13] = O;
    fv[0][14] = O;
    fv[0][15] = O;
	}

	/**
	 * Set the next block and current block according to the tutorial step.
	 * @param step the current tutorial step
	 */
	final void generateTutorialBlock(GameControllers.Tutorial.TUTORIAL_STEP step) {
		// Each handled step places both blocks at position 10; for example, STEP_FILL_O gives a
		// current O and a next T. Any other step falls to default and leaves the current and next
		// blocks unchanged.
		switch (step) {
		case STEP_FILL_O:
			controller.state.currentBlock = Block.fromFormWithPosition(Forms.TYPE.O, 10);
			controller.state.nextBlock = Block.fromFormWithPosition(Forms.TYPE.T, 10);
			break;

		case STEP_FILL_T:
			controller.state.currentBlock = Block.fromFormWithPosition(Forms.TYPE.T, 10);
			controller.state.nextBlock = Block.fromFormWithPosition(Forms.TYPE.S, 10);
			break;
			
		case STEP_HOLD:
			controller.state.currentBlock = Block.fromFormWithPosition(Forms.TYPE.S, 10);
			controller.state.nextBlock = Block.fromFormWithPosition(Forms.TYPE.I, 10);
			break;
			
		case STEP_BOMB:
			controller.state.currentBlock = Block.fromFormWithPosition(Forms.TYPE.O, 10);
			controller.state.nextBlock = Block.fromFormWithPosition(Forms.TYPE.J, 10);
			break;

		default:
			break;
		}
	}

}
