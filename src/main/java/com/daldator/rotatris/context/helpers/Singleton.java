package com.daldator.rotatris.context.helpers;

/**
 * Singleton that can be disposed by the SingletonController
 *
 */
public interface Singleton {
    /** Dispose instance */
    void doDispose();
}
