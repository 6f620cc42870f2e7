/*
 * Turns game controller events into sound effects through the SoundController singleton. Each
 * handler calls getInstance when it runs, so after a dispose it reaches the newly built
 * controller. Several events share a clip: level-up, sandbox level-up and stage finished play the
 * level-up clip, and unlocked achievements and special scores play the achievement clip. Drop use,
 * passing game time and score counting make no sound. Handlers whose play method is private in
 * SoundController read its package-private clip field and call playSound directly, so every route
 * still passes the sound setting check.
 */
package com.daldator.rotatris.context.control;

import com.daldator.rotatris.controllers.GameController;
import com.daldator.rotatris.models.game.Achievement;
import com.daldator.rotatris.models.game.Forms;
import com.daldator.rotatris.models.game.Point;
import com.daldator.rotatris.models.game.PowerUp;
import com.daldator.rotatris.models.score.GameScoreData;
import com.daldator.rotatris.models.score.SpecialScore;

import java.util.List;

final class SoundEventListener implements GameController.EventListener {

    @Override
    public final void onAchievementUnlocked(Achievement.ID achievement) {
        SoundController.getInstance().playAchievement();
    }

    @Override
    public final void onBlocksRemoved(List<Point> removedBlocks, boolean wasBomb) {
        // Only a bomb removal makes a sound here; when wasBomb is false this handler plays
        // nothing.
        if (wasBomb) {
            SoundController.getInstance().playBombExplosion();
        }
    }

    @Override
    public final void onDropUsed() {}

    @Override
    public final void onGameOver(GameScoreData scoreData) {
        SoundController controller = SoundController.getInstance();
        // gameOverClip is package-private, so this works only because both classes share a
        // package.
        controller.playSound(controller.gameOverClip);
    }

    @Override
    public final void onGameTimePassed(float delta) {}

    @Override
    public final void onHold(Forms.TYPE type) {
        SoundController controller = SoundController.getInstance();
        controller.playSound(controller.holdClip);
    }

    @Override
    public final void onInvalidMove() {
        SoundController controller = SoundController.getInstance();
        controller.playSound(controller.errorClip);
    }

    @Override
    public final void onLevelUp(int level) {
        SoundController.getInstance().playLevelUp();
    }

    @Override
    public final void onLock() {
        SoundController controller = SoundController.getInstance();
        controller.playSound(controller.lockClip);
    }

    @Override
    public final void onPowerUpUsed(PowerUp powerUp) {
        SoundController controller = SoundController.getInstance();
        controller.playSound(controller.powerupClip);
    }

    @Override
    public final void onRotateBlock() {
        SoundController controller = SoundController.getInstance();
        controller.playSound(controller.rotateBlockClip);
    }

    @Override
    public final void onRotateField(boolean clockwise) {
        SoundController controller = SoundController.getInstance();
        controller.playSound(controller.rotateFieldClip);
    }

    @Override
    public final void onRowsDone(int rows) {
        // The count is passed on unchanged; playRowsDone ignores counts outside 1 to 4.
        SoundController.getInstance().playRowsDone(rows);
    }

    @Override
    public final void onSandboxLevelUp(int level) {
        SoundController.getInstance().playLevelUp();
    }

    @Override
    public final void onScoreCounted() {}

    @Override
    public final void onSpecialScore(SpecialScore score) {
        SoundController.getInstance().playAchievement();
    }

    @Override
    public final void onStageFinished(GameScoreData gameScoreData) {
        SoundController.getInstance().playLevelUp();
    }

    @Override
    public final void onStep() {
        SoundController.getInstance().playStep();
    }
}
