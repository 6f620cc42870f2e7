/*
 * Turns game events into achievement progress. Each event handler bumps counters through
 * incrementCount, which reads achievements from the AchievementList singleton and passes any id
 * whose count reaches its target to the UnlockCallback. Per-level rotation facts (directions used,
 * lowest and highest accumulated angle) and the streak of four-row clears live in the shared
 * AchievementState, which the level checks reset after reading it. A java.util.Timer opens a
 * one-minute window for the rotations-per-minute achievement: checkRPMAchievement must start that
 * window before onRotation can grant RPM_100, and the flag they share is guarded by the timer's
 * lock.
 */
package com.daldator.rotatris.controllers;

import com.daldator.rotatris.models.game.Achievement;
import com.daldator.rotatris.models.game.Achievement.ID;
import com.daldator.rotatris.models.game.AchievementState;
import com.daldator.rotatris.models.game.Forms;
import com.daldator.rotatris.models.game.FullRowResult;
import com.daldator.rotatris.models.game.TowerResult;
import com.daldator.rotatris.models.globals.Globals;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** Logic for calculating unlocked achievements, but does not handle unlocking itself, that's the job of the callback */
public final class AchievementController {

	/**
	 * Shared progress for the current play; it can be swapped through setState and is partly
	 * cleared by resetOneLevel after each level's rotation checks.
	 */
	public AchievementState state;
	
	final UnlockCallback callback;

	/**
	 * Runs the RPM window task on its own background thread; the same object is also the lock that
	 * guards rpmTimedOutOrFinished.
	 */
	final Timer timer = new Timer();
	
	TimerTask timerTask;
	/**
	 * True whenever no RPM window is open; it starts true, so RPM_100 cannot be granted until
	 * checkRPMAchievement opens a window.
	 */
	boolean rpmTimedOutOrFinished = true;
	
	public AchievementController(UnlockCallback callback, AchievementState projectState) {
		this.callback = callback;
		state = projectState;
	}
	
	/**
	 * Does nothing when the list has no entry for the id or getFinished returns true. Otherwise it
	 * adds one to the count and reports the id once the count reaches countNeeded; the callback
	 * does the actual unlocking.
	 */
	final void incrementCount(final ID id) {
		final Achievement achievement = AchievementList.getInstance().get(id);

		if (achievement != null && !achievement.getFinished()) {
			achievement.count += 1;
			if (achievement.count >= achievement.countNeeded) {
				callback.onUnlock(id);
			}
		}
	}

	private void blockPlaced(Forms.TYPE type) {
		// Check if the amount of blocks is good
		switch(type) {
			case I:
				incrementCount(ID.FORM_I_100);
				incrementCount(ID.FORM_I_1000);
				break;
			case O:
				incrementCount(ID.FORM_O_100);
				incrementCount(ID.FORM_O_1000);
				break;
			case J:
				incrementCount(ID.FORM_J_100);
				incrementCount(ID.FORM_J_1000);
				break;
			case L:
				incrementCount(ID.FORM_L_100);
				incrementCount(ID.FORM_L_1000);
				break;
			case S:
				incrementCount(ID.FORM_S_100);
				incrementCount(ID.FORM_S_1000);
				break;
			case Z:
				incrementCount(ID.FORM_Z_100);
				incrementCount(ID.FORM_Z_1000);
				break;
			case T:
				incrementCount(ID.FORM_T_100);
				incrementCount(ID.FORM_T_1000);
				break;
			default:
				break;
		}
		
		// Every placement, of any form, also counts toward the general block totals.
		incrementCount(ID.FIRST_BLOCK);
		
		incrementCount(ID.BLOCKS_100);
		incrementCount(ID.BLOCKS_1000);
		incrementCount(ID.BLOCKS_5000);
		incrementCount(ID.BLOCKS_10000);
	}
	
	private void checkRPMAchievement() {
		// Cancelling the earlier task makes a restarted window last a full minute; without it the
		// old task would close the new window early.
		if (timerTask != null) {
			timerTask.cancel();
		}
		rpmTimedOutOrFinished = false;
		timerTask = new TimerTask() {
			@Override
			public void run() {
				synchronized (timer) {
					rpmTimedOutOrFinished = true;	
				}
			}
		};
		// 60000 ms, so the window closes one minute after this call.
		timer.schedule(timerTask, 1 * 60000);
	}
	
	private List<ID> checkRotationAchievements() {
		final List<ID> list = new ArrayList<ID>();
		// Counterclockwise only
		if (state.leftRotated && !state.rightRotated) {
			incrementCount(ID.LEFT_ROTATION_ONLY);
			list.add(ID.LEFT_ROTATION_ONLY);
		}
		// Clockwise only
		if (!state.leftRotated && state.rightRotated) {
			incrementCount(ID.RIGHT_ROTATION_ONLY);
			list.add(ID.RIGHT_ROTATION_ONLY);
		}
		// No 360 plus
		if ((state.degreesMax - state.degreesMin) <= 360.001f) {
			incrementCount(ID.NO_360_PLUS);
			list.add(ID.NO_360_PLUS);
		}
		// Clearing after the checks keeps each level's evaluation separate from the previous
		// level.
		state.resetOneLevel();
		return list;
	}
	
	private void handleFullRows(FullRowResult result, RoyalRotatrisCallback rrCallback) {
		// A result with zero rows skips all row and streak logic, but the cleanup and
		// single-colored checks below still run.
		if (result.rows > 0) {
			int rowCount = result.rows;
			incrementCount(ID.ROWS_1);
			switch(rowCount) {
				case 1:
					incrementCount(ID.ROWS_1_10);
					state.rotatrisInARow = 0;
					break;
				case 2:
					incrementCount(ID.ROWS_2);
					incrementCount(ID.ROWS_2_10);
					state.rotatrisInARow = 0;
					break;
				case 3:
					incrementCount(ID.ROWS_3);
					incrementCount(ID.ROWS_3_10);
					state.rotatrisInARow = 0;
					break;
				case 4:
					incrementCount(ID.ROWS_4);
					incrementCount(ID.ROWS_4_10);
					incrementCount(ID.ROWS_4_20);
					incrementCount(ID.ROWS_4_50);
					// Only four-row clears extend the streak; clears of one to three rows reset
					// it, and row counts above four leave it unchanged.
					state.rotatrisInARow += 1;
					break;
				default:
					break;
			}
			
			// Royal Rotatris achievements
			if (state.rotatrisInARow >= 4) {
				incrementCount(ID.ROYAL_ROTATRIS);
				rrCallback.done();
				// Subtracting four restarts the streak, so four more consecutive four-row clears
				// earn it again.
				state.rotatrisInARow -= 4;
			}
		}
		
		// Cleanup
		if (result.cleanup) {
			incrementCount(ID.CLEANUP);
		}
		
		// Single colored row achievement
		if (result.singleColoredRows > 0) {
			incrementCount(ID.SINGLE_COLORED_ROW);
		}
	}
	
	private void handleTower(TowerResult result) {
		if (result.tower) {
			incrementCount(ID.TOWER);
		}
	}
	
	private void levelDone(final int level) {
		// Level achievements
		switch(level) {
			case 1:
				incrementCount(ID.LEVEL_1);
				break;
			case 2:
				incrementCount(ID.LEVEL_2);
				break;
			case 3:
				incrementCount(ID.LEVEL_3);
				break;
			case 5:
				incrementCount(ID.LEVEL_5);
				break;
			case 10:
				incrementCount(ID.LEVEL_10);
				break;
			case 20:
				incrementCount(ID.LEVEL_20);
				break;
			case 25:
				incrementCount(ID.LEVEL_25);
				break;
			default:
				break;
		}
		
		// Check no left/no right rotations at any given time
		
		final List<ID> list = new ArrayList<ID>();
		// Counterclockwise only
		if (state.leftRotated && !state.rightRotated) {
			incrementCount(ID.LEFT_ROTATION_ONLY);
			list.add(ID.LEFT_ROTATION_ONLY);
		}
		// Clockwise only
		if (!state.leftRotated && state.rightRotated) {
			incrementCount(ID.RIGHT_ROTATION_ONLY);
			list.add(ID.RIGHT_ROTATION_ONLY);
		}
		// No 360+ degree rotations
		if ((state.degreesMax - state.degreesMin) <= 360.001f) {
			incrementCount(ID.NO_360_PLUS);
			list.add(ID.NO_360_PLUS);
		}
		// Reset after checking, as in checkRotationAchievements.
		state.resetOneLevel();
	}
	
	/** Clockwise rotation gives a negative rotation, while
	 * counterclockwise rotation gives a positive rotation */
	private void onRotation(float degreesPerStep, boolean rotateClockwise) {
		// rotation is a signed step count, and the angle is rotation times degreesPerStep. Only
		// new extremes update degreesMin and degreesMax. With 90-degree steps, two clockwise steps
		// from zero set degreesMin to -180.
		if (rotateClockwise) {
			state.rotation -= 1;
			state.rightRotated = true;
			if (state.rotation * degreesPerStep < state.degreesMin) {
				state.degreesMin = state.rotation * degreesPerStep;
			}
		} else {
			state.rotation += 1;
			state.leftRotated = true;
			if (state.rotation * degreesPerStep > state.degreesMax) {
				state.degreesMax = state.rotation * degreesPerStep;
			}
		}
		
		// Rotations in one minute
		synchronized (timer) {
			// The spread must exceed 100 full turns, which is 36000 degrees, while the window is
			// open; with 90-degree steps that takes 401 steps in one direction from zero. Because
			// the spread uses the extreme angles, turning back and forth adds nothing. Setting the
			// flag closes the window, so the achievement counts once per window.
			if (!rpmTimedOutOrFinished && (state.degreesMax - state.degreesMin > 100f * 360)) {
				rpmTimedOutOrFinished = true;
				incrementCount(ID.RPM_100);
			}
		}
	}

	private void pointsScored(int points) {
		// The thresholds are separate checks, not else-if, so a score counts toward every lower
		// tier too: 250000 bumps 200000, 100000, 20000, 10000, 5000 and 1000, and exactly 31415
		// also bumps 20000 down to 1000.
		if (points == 31415) {
			incrementCount(ID.POINTS_31415_EXACT);
		}
		
		if (points >= 1000000) {
			incrementCount(ID.POINTS_1000000);
		}
		if (points >= 500000) {
			incrementCount(ID.POINTS_500000);
		}
		if (points >= 200000) {
			incrementCount(ID.POINTS_200000);
		}
		if (points >= 100000) {
			incrementCount(ID.POINTS_100000);
		}
		if (points >= 20000) {
			incrementCount(ID.POINTS_20000);
		}
		if (points >= 10000) {
			incrementCount(ID.POINTS_10000);
		}
		if (points >= 5000) {
			incrementCount(ID.POINTS_5000);
		}
		if (points >= 1000) {
			incrementCount(ID.POINTS_1000);
		}
	}
	
	private void rowsDone(int rowCount, RoyalRotatrisCallback rrCallback) {
		// Any row count, even zero or above four, counts toward ROWS_1; the streak handling below
		// matches handleFullRows.
		incrementCount(ID.ROWS_1);
		// Row achievements
		switch(rowCount) {
		case 1:
			incrementCount(ID.ROWS_1_10);
			state.rotatrisInARow = 0;
			break;
		case 2:
			incrementCount(ID.ROWS_2);
			incrementCount(ID.ROWS_2_10);
			state.rotatrisInARow = 0;
			break;
		case 3:
			incrementCount(ID.ROWS_3);
			incrementCount(ID.ROWS_3_10);
			state.rotatrisInARow = 0;
			break;
		case 4:
			incrementCount(ID.ROWS_4);
			incrementCount(ID.ROWS_4_10);
			incrementCount(ID.ROWS_4_20);
			incrementCount(ID.ROWS_4_50);
			state.rotatrisInARow += 1;
			break;
		default: break;
		}
		
		// Royal Rotatris achievements
		if (state.rotatrisInARow >= 4) {
			incrementCount(ID.ROYAL_ROTATRIS);
			rrCallback.done();
			state.rotatrisInARow -= 4;
		}
	}	

	private void setState(AchievementState projectState) {
		state = projectState;
	}

	private void tSpinDone() {
		incrementCount(ID.TSPIN);
	}

	/**
	 * Stages other than the four listed add no progress.
	 */
	public final void stageDone(Globals.STAGE stage) {
		switch(stage) {
		case SANDBOX:
			incrementCount(ID.SANDBOX_MODE);
			break;
		case EASY:
			incrementCount(ID.EASY);
			break;
		case MEDIUM:
			incrementCount(ID.MEDIUM);
			break;		
		case HARD:
			incrementCount(ID.HARD);
			break;	
		default:
			break;
		}	
	}

	/**
	 * Receives each id whose count has reached its target; carrying out the unlock is left to the
	 * implementer.
	 */
	public interface UnlockCallback {
		public void onUnlock(Achievement.ID id);
	}
	
	// Callback used when a Royal Rotatris is achieved
	public interface RoyalRotatrisCallback {
		public void done();
	}
}
