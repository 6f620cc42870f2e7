/*
 * Fans out each game event to every registered listener, so a GameController needs only this one
 * listener. Dispatch loops over a CopyOnWriteArrayList, which iterates over a snapshot. A listener
 * added or removed during dispatch therefore takes effect from the next event, and the loop never
 * throws ConcurrentModificationException. Listeners are called in the order they were added. An
 * exception from one listener stops delivery of that event to the ones after it.
 */
package com.daldator.rotatris.context.control;

import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.controllers.GameController;
import com.daldator.rotatris.models.game.Achievement;
import com.daldator.rotatris.models.game.Forms;
import com.daldator.rotatris.models.game.Point;
import com.daldator.rotatris.models.game.PowerUp;
import com.daldator.rotatris.models.score.GameScoreData;
import com.daldator.rotatris.models.score.SpecialScore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GameEventListener implements Singleton, GameController.EventListener {
    private static GameEventListener instance;
    /**
     * Duplicates are allowed: a listener added twice receives each event twice.
     */
    private final List<GameController.EventListener> list = new CopyOnWriteArrayList<GameController.EventListener>();

    private GameEventListener() {
        SingletonController.register(this);
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one
     * listener list.
     */
    public static synchronized GameEventListener getInstance() {
        if( instance == null ) instance = new GameEventListener();
        return instance;
    }

    @Override
    public void doDispose() {
        // Later getInstance calls build a new, empty dispatcher, so listeners must register again.
        // Controllers still holding the old object keep sending to the old list.
        instance = null;
    }

    /**
     * Only adding and removing are synchronized. Dispatch relies on the list's snapshot iteration
     * instead of this lock.
     */
    public synchronized void addEventListener(GameController.EventListener listener) {
        list.add(listener);
    }

    /**
     * Removes one occurrence; a listener added twice stays registered once.
     */
    public synchronized void removeEventListener(GameController.EventListener listener) {
        list.remove(listener);
    }

    @Override
    public void onStep() {
        // Each method below has the same shape: call the event on every listener with the
        // arguments unchanged.
        for (GameController.EventListener l : list) {
            l.onStep();
        }
    }

    @Override
    public void onScoreCounted() {
        for (GameController.EventListener l : list) {
            l.onScoreCounted();
        }
    }

    @Override
    public void onRotateBlock() {
        for (GameController.EventListener l : list) {
            l.onRotateBlock();
        }
    }

    @Override
    public void onRotateField(boolean rotatedRight) {
        for (GameController.EventListener l : list) {
            l.onRotateField(rotatedRight);
        }
    }

    @Override
    public void onDropUsed() {
        for (GameController.EventListener l : list) {
            l.onDropUsed();
        }
    }

    @Override
    public void onAchievementUnlocked(Achievement.ID achievement) {
        for (GameController.EventListener l : list) {
            l.onAchievementUnlocked(achievement);
        }
    }

    @Override
    public void onHold(Forms.TYPE type) {
        for (GameController.EventListener l : list) {
            l.onHold(type);
        }
    }

    @Override
    public void onLevelUp(int level) {
        for (GameController.EventListener l : list) {
            l.onLevelUp(level);
        }
    }

    @Override
    public void onSandboxLevelUp(int level) {
        for (GameController.EventListener l : list) {
            l.onSandboxLevelUp(level);
        }
    }

    @Override
    public void onGameOver(GameScoreData score) {
        for (GameController.EventListener l : list) {
            // The same score object reaches every listener, so a change made by one listener is
            // seen by the next.
            l.onGameOver(score);
        }
    }

    @Override
    public void onBlocksRemoved(List<Point> blocks, boolean bigExplosion) {
        for (GameController.EventListener l : list) {
            l.onBlocksRemoved(blocks, bigExplosion);
        }
    }

    @Override
    public void onRowsDone(int rowAmount) {
        for (GameController.EventListener l : list) {
            l.onRowsDone(rowAmount);
        }
    }

    @Override
    public void onSpecialScore(SpecialScore score) {
        for (GameController.EventListener l : list) {
            l.onSpecialScore(score);
        }
    }

    @Override
    public void onPowerUpUsed(PowerUp powerUp) {
        for (GameController.EventListener l : list) {
            l.onPowerUpUsed(powerUp);
        }
    }

    @Override
    public void onStageFinished(GameScoreData score) {
        for (GameController.EventListener l : list) {
            l.onStageFinished(score);
        }
    }

    @Override
    public void onLock() {
        for (GameController.EventListener l : list) {
            l.onLock();
        }
    }

    @Override
    public void onInvalidMove() {
        for (GameController.EventListener l : list) {
            l.onInvalidMove();
        }
    }

    @Override
    public void onGameTimePassed(float passedTime) {
        for (GameController.EventListener l : list) {
            l.onGameTimePassed(passedTime);
        }
    }
}
