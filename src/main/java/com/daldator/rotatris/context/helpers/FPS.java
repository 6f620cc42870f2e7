package com.daldator.rotatris.context.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.FPSLogger;

/**
 * Simple FPS logger
 *
 */
public final class FPS implements Singleton
{
    private static FPS instance = null;
    /** Number of milliseconds to pass between successive log calls */
    public static final long LOG_TIMEOUT = 1000;

    /** Log handler */
    FPSLogger logger = new FPSLogger();
    /** Time the last log call was made */
    long lastLog;

    private FPS()
    {
        SingletonController.register(this);
    }

    /** @return instance of this class */
    private static synchronized FPS getInstance()
    {
        // Created lazily on first use; synchronized so concurrent callers share one instance.
        if (instance == null)
            instance = new FPS();

        return instance;
    }

    /** Logs the frame rate */
    private static void log() {getInstance().doLog();}

    /**
     * Logs the frame rate. Limited to one call every LOG_TIMEOUT milli seconds.
     */
    private void doLog()
    {
        // Two gates: LOG_TIMEOUT milliseconds since the last check, and one second in nanoseconds
        // since the last write.
        if (System.currentTimeMillis() - lastLog > LOG_TIMEOUT) {
            // the logger itself writes at most once per second
            logger.log();
            lastLog = System.currentTimeMillis();
        }
    }

    @Override
    public final void doDispose()
    {
        // Clearing the instance lets the next getInstance build and register a fresh logger after
        // SingletonController.dispose.
        instance = null;
    }
}
