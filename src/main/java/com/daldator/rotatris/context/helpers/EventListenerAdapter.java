/*
 * Gives every GameController.EventListener callback an empty body, so a subclass overrides only
 * the events it cares about and the rest are ignored. Three callbacks, onStep, onLock and
 * onRotateField, are final, so no listener built on this adapter can react to them.
 */
package com.daldator.rotatris.context.helpers;

import com.daldator.rotatris.controllers.GameController;
import com.daldator.rotatris.models.game.Achievement;
import com.daldator.rotatris.models.game.Forms;
import com.daldator.rotatris.models.game.Point;
import com.daldator.rotatris.models.game.PowerUp;
import com.daldator.rotatris.models.score.GameScoreData;
import com.daldator.rotatris.models.score.SpecialScore;

import java.util.List;

/**
* An adapter class with empty implementations of all EventListener methods.
*
*/
public abstract class EventListenerAdapter implements GameController.EventListener
{
    @Override
    public void onScoreCounted() {}

    @Override
    public void onInvalidMove() {}

    @Override
    public void onBlocksRemoved(List<Point> blocks, boolean bigExplosion) {}

    @Override
    public void onAchievementUnlocked(Achievement.ID achievement) {}

    @Override
    public void onGameOver(GameScoreData gameScore) {}

    @Override
    public void onStageFinished(GameScoreData gameScore) {}

    @Override
    public void onGameTimePassed(float gameTime) {}

    @Override
    public void onLevelUp(int level) {}

    @Override
    public void onSandboxLevelUp(int level) {}

    @Override
    public void onRowsDone(int rows) {}

    @Override
    public void onSpecialScore(SpecialScore type) {}

    @Override
    public void onHold(Forms.TYPE id) {}

    @Override
    public void onPowerUpUsed(PowerUp powerUp) {}

    /**
     * Final, like onLock and onRotateField below: in any subclass of this adapter, step, lock and
     * field-rotation events always do nothing.
     */
    @Override
    public final void onStep() {}

    @Override
    public final void onLock() {}

    @Override
    public final void onRotateField(boolean clockwise) {}

    /**
     * Not final, unlike the field rotation above, so block rotation can still be handled by a
     * subclass.
     */
    @Override
    public void onRotateBlock() {}

    @Override
    public void onDropUsed() {}
}
