/*
 * Creates LibGDX stages on demand, records each in a shared list and disposes them all together. A
 * single lazily built instance registers itself with SingletonController. Stages either own a
 * default viewport and batch, or share this manager's stretching viewport and single SpriteBatch.
 */
package com.daldator.rotatris.context.ui.managers;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;

/**
 * The StageManager class - class that is responsible for the management of LibGDX stages.
 */
public final class StageManager
        implements
        Singleton {

    private static StageManager instance = null;

    /**
     * Sized to the window as it is when the instance is built; Scaling.stretch fills the screen
     * without keeping the aspect ratio.
     */
    private ScalingViewport viewport = new ScalingViewport(Scaling.stretch, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), new OrthographicCamera());
    private com.badlogic.gdx.graphics.g2d.SpriteBatch batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();

    private final com.badlogic.gdx.utils.Array<Stage> stageList = new com.badlogic.gdx.utils.Array<Stage>(true, 16);

    private
    StageManager() {
        SingletonController.register(this);
    }


    public static synchronized StageManager
    getInstance() {
        if (instance == null) {
            instance = new StageManager();
        }

        return instance;
    }


    private void
    preDispose(final Stage stage) {
        if (stage != null) {
            synchronized (this.stageList) {
                // The false argument compares by identity, so only this exact stage object is
                // removed.
                this.stageList.removeValue(stage, false);
            }
            stage.dispose();
        }
    }


    @Override
    public final void
    doDispose() {
        // Cleared first so a later getInstance call builds a fresh manager with a new batch.
        StageManager.instance = null;

        synchronized (this.stageList) {
            for (final Stage stage : this.stageList) {
                stage.dispose();
            }
            this.stageList.clear();
        }
        // The batch goes last, after the stages that may share it.
        this.batch.dispose();
    }


    public final Stage getNewStage(final boolean updateSimply) {
        Stage result;

        // True gives a stage its own default viewport and batch; false makes it share the
        // manager's.
        if (updateSimply) {
            result = new Stage();
        } else {
            result = new Stage(this.viewport, this.batch);
        }

        synchronized (this.stageList) {
            this.stageList.add(result);
        }

        return result;
    }
}
