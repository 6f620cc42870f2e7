package com.daldator.rotatris.context.ui.managers;

import com.badlogic.gdx.f.a.h;
import com.badlogic.gdx.g;
import com.badlogic.gdx.graphics.k;
import com.badlogic.gdx.utils.aa;
import com.badlogic.gdx.utils.c.a_2;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;

/**
 * The StageManager class - class that is responsible for the management of LibGDX stages.
 */
public final class StageManager
        implements
        Singleton {

    private static StageManager instance = null;

    private a_2 viewport = new a_2(aa.stretch, g.b.a(), g.b.b(), new k());
    private com.badlogic.gdx.graphics.g2d.k batch = new com.badlogic.gdx.graphics.g2d.k();

    private final com.badlogic.gdx.utils.a_2<h> stageList = new com.badlogic.gdx.utils.a_2<h>(true, 16);

    /**
     * Registration lets SingletonController reach this instance and call doDispose on it.
     */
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


    /**
     * Removes the stage from the list before disposing it, so doDispose never disposes it a second
     * time. A null stage is ignored.
     */
    private void
    preDispose(final h stage) {
        if (stage != null) {
            synchronized (this.stageList) {
                this.stageList.b(stage, false);
            }
            stage.dispose();
        }
    }


    @Override
    public final void
    doDispose() {
        // Clearing the instance first means a later getInstance call builds a fresh manager
        // instead of returning one whose batch is disposed.
        StageManager.instance = null;

        synchronized (this.stageList) {
            for (final h stage : this.stageList) {
                stage.dispose();
            }
            this.stageList.d();
        }
        this.batch.dispose();
    }


    public final h getNewStage(final boolean updateSimply) {
        h result;

        // A simple stage gets its own default setup; any other stage shares this manager's
        // viewport and batch.
        if (updateSimply) {
            result = new h();
        } else {
            result = new h(this.viewport, this.batch);
        }

        // Every stage handed out is tracked so doDispose can release it.
        synchronized (this.stageList) {
            this.stageList.a(result);
        }

        return result;
    }
}
