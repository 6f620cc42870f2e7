/*
 * Tracks the in-game score in a shared ScoreState and checks it for plausibility. Row clears,
 * drops and special bonuses each add to their own subtotal, to totalScore and to addedScore.
 * getAndResetAddedScore hands out addedScore, the points gained since its last call, and clears
 * it. Each special bonus is also kept in specialScoreList and announced through
 * SpecialScoreCallback. Validation compares each subtotal with a ceiling derived from the level,
 * rows and drops.
 */
package com.daldator.rotatris.controllers;

import com.daldator.rotatris.models.game.FullRowResult;
import com.daldator.rotatris.models.game.ScoreState;
import com.daldator.rotatris.models.game.TowerResult;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.score.GameScoreData;
import com.daldator.rotatris.models.score.SpecialScore;

/*
Controller für den In-Game Score, bei welche, je nach Spielhistorie etc., Grenzwerte geprüft und der validierte Score berechnet
wird, welche die Basis für den Highscore darstellt.
 */
public final class ScoreController {

	public ScoreState state;
	private SpecialScoreCallback specialScoreCallback;
	/**
	 * Points for clearing 1 to 4 rows at once, before the bonus multiplier.
	 */
	private static final int ROWS_1 = 40;
	private static final int ROWS_2 = 100;
	private static final int ROWS_3 = 300;
	private static final int ROWS_4 = 1200;

	public ScoreController(SpecialScoreCallback specialScoreCallback, ScoreState scoreState) {
		this.specialScoreCallback = specialScoreCallback;
		this.state = scoreState;
	}

	private int getScore() {
		return state.totalScore;
	}

	private GameScoreData getValidatedScore(Globals.STAGE stage, int level, int rows, int drops, int duration) {
		float validatedRows, validatedDrops, validatedSpecials;
		boolean valid = false;
		int score = state.totalScore;

		if (rows * 4 > drops) {
			// bei 4 Rows werden 4 Drops benötigt, ansonsten ungültig
			valid = false;
		} else {
			float leveledFactor = Globals.calculateLevelRatio(level);

			// Uses integer division: 10 rows give (2 + 1) * 1200 = 3600 times the level factor as
			// the row ceiling, and 100 drops give 1800 times it.
			validatedRows = (((rows / 4) + 1) * (float) ROWS_4 * leveledFactor);
			validatedDrops = (float) ((drops) * (float) 18 * leveledFactor);
			validatedSpecials = 0;
			for (SpecialScore ss : state.specialScoreList) {
				validatedSpecials += ss.value;
			}

			// Specials and the total may exceed their ceilings by 10%. A failed check marks the
			// score invalid, but the score is still returned.
			valid = !(state.rowScore > validatedRows)
					&& !(state.dropScore > validatedDrops)
					&& !(state.specialScoreTotal > validatedSpecials * 1.1f)
					&& !(score > ((state.rowScore + state.specialScoreTotal + state.dropScore) * 1.1f));
		}
		return GameScoreData.create(score, stage, level, duration, valid);
	}

	private void setState(ScoreState state) {
		this.state = state;
	}

	/**
	 * Runs the same checks as getValidatedScore and returns only the flag.
	 */
	private boolean validateScore(int level, int rows, int drops) {
		float validatedRows, validatedDrops, validatedSpecials;
		boolean valid;

		if (rows * 4 > drops) {
			// bei 4 Rows werden 4 Drops benötigt, ansonsten ungültig
			valid = false;
		} else {
			float leveledFactor = Globals.calculateLevelRatio(level);

			validatedRows = (((rows / 4) + 1) * (float) ROWS_4 * leveledFactor);
			validatedDrops = (float) ((drops) * (float) 18 * leveledFactor);
			validatedSpecials = 0;
			for (SpecialScore ss : state.specialScoreList) {
				validatedSpecials += ss.value;
			}
			valid = !(state.rowScore > validatedRows)
					&& !(state.dropScore > validatedDrops)
					&& !(state.specialScoreTotal > validatedSpecials * 1.1f)
					&& !(state.totalScore > ((state.rowScore + state.specialScoreTotal + state.dropScore) * 1.1f));
		}
		return valid;
	}

	private void addDrop(float addedScore) {
		state.dropScore += addedScore;
		state.addedScore += addedScore;
		// totalScore and addedScore are integer fields, so each += of a float truncates the sum.
		state.totalScore += addedScore;
	}

	private void addFullRows(FullRowResult result, float currentBonusMultiplicator, boolean checkForSpecials) {
		int multiplicator = 0;
		switch (result.rows) {
			case 1:
				multiplicator = ROWS_1;
				break;
			case 2:
				multiplicator = ROWS_2;
				break;
			case 3:
				multiplicator = ROWS_3;
				break;
			case 4:
				multiplicator = ROWS_4;
				break;
			// Any other row count, including 0, adds nothing and skips the special checks.
			default:
				// Error
				return;
		}

		// For example, a double clear with multiplier 1.5 adds 150.
		float addedScore = multiplicator * currentBonusMultiplicator;
		state.rowScore += addedScore;
		state.totalScore += addedScore;
		state.addedScore += addedScore;

		if (checkForSpecials) {
			if (result.singleColoredRows > 0) {
				// Einzelfarbige Rows Spezialscore
				addSpecialScore(SpecialScore.TYPE.SINGLE_COLORED_ROW, result.singleColoredRows * currentBonusMultiplicator);
			}
			if (result.cleanup) {
				addSpecialScore(SpecialScore.TYPE.CLEANUP, currentBonusMultiplicator);
			}
		}
	}

	private void addTower(TowerResult result, float currentBonusMultiplicator) {
		if (result.tower) {
			addSpecialScore(SpecialScore.TYPE.TOWER, currentBonusMultiplicator);
		}
	}

	public interface SpecialScoreCallback {
		public void onSpecialScore(SpecialScore specialScore);
	}

	/**
	 * Public, so bonuses can also be added from outside the row and tower results.
	 */
	public final void addSpecialScore(int type, float value) {
		SpecialScore specialScore = new SpecialScore(type, value);
		state.specialScoreList.add(specialScore);

		state.totalScore += specialScore.value;
		state.specialScoreTotal += specialScore.value;
		state.addedScore += specialScore.value;
		// The listener runs only after the state already holds the new bonus.
		specialScoreCallback.onSpecialScore(specialScore);
	}

	private int getAndResetAddedScore() {
		int addedScore = state.addedScore;
		state.addedScore = 0;
		return addedScore;
	}
}
