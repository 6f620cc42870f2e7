/*
 * Keeps a list of live singletons and disposes them all in one call. Each singleton registers
 * itself when created; dispose copies and empties the list under a lock, then calls doDispose on
 * each copy outside the lock, passing any exception to the event controller so the others are
 * still disposed.
 */
package com.daldator.rotatris.context.helpers;

import com.daldator.rotatris.context.control.EventController;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller of singletons
 *
 */
public final class SingletonController {
    /** Collection of singletons */
    private static final List<Singleton> singletonList = new ArrayList<Singleton>();

    /** Singleton controls */

    /** Dispose all singletons */
    public static void dispose() {
        final List<Singleton> copyList;
        synchronized (singletonList) {
            // Taking a copy and clearing the list while holding the lock lets doDispose run
            // without the lock, so a singleton recreated during disposal can register again.
            copyList = new ArrayList<Singleton>(singletonList);
            singletonList.clear();
        }
        for (final Singleton s : copyList) {
            if (s == null) continue;
            try {
                s.doDispose();
            } catch (final Exception e) {
                // A failing singleton is reported and skipped, so one failure does not stop the
                // rest from being disposed.
                EventController.getInstance().onException(e);
            }
        }
    }

    /** Register a newly created singleton */
    public static void register(final Singleton s) {
        synchronized (singletonList) {
            // Duplicates and null are ignored, so each singleton is disposed at most once per
            // dispose call.
            if (singletonList.contains(s) || s == null) return;
            singletonList.add(s);
        }
    }
}
