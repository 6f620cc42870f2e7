package com.daldator.rotatris.context.control;

import com.daldator.rotatris.context.helpers.EventListenerAdapter;

/**
 * Adds the game time that passes in play to the current session's game time.
 */
public final class SessionController$1 extends EventListenerAdapter {
    final SessionController sessionController;

    public SessionController$1(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    private void addGameTime(float time) {
        sessionController.currentSessionGameTime += time;
    }

    @Override
    public void onGameTimePassed(float time) {
        addGameTime(time);
    }
}
