package com.daldator.rotatris.controllers;

import com.daldator.rotatris.models.game.Forms;

/**
 * Hooks through which the tutorial reports step progress, switches the hold, drop and bomb
 * controls on or off, pulses hold, drop, bomb, rotation and next, and reports holds and bomb
 * clicks.
 */
public interface TutorialCallback {
	public void onLock(final GameControllers.Tutorial.TUTORIAL_STEP step);

	public void onRotateFieldFillOStepFinished();

	public void onRotateBlockFillTStepFinished();

	public void setHoldEnabled(boolean enabled);

	public void setDropEnabled(boolean enabled);

	public void pulseHold();

	public void onTryRotationSuccessful();

	public void pulseDrop();

	public void onHold(Forms.TYPE type);

	public void onBombClicked();

	public void setBombEnabled(boolean enabled);

	public void pulseBomb();

	public void pulseRotation();

	public void pulseNext();
}
