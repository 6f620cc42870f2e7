/*
 * Keeps one shared instance that forwards named analytics events, optional string parameters and
 * exceptions to an EventTracker supplied from outside. While no tracker is set, events are
 * dropped. The rate, recommend and score helpers only pack their values into a parameter map and
 * then call onEvent.
 */
package com.daldator.rotatris.context.control;

import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.models.score.GameScoreData;

import java.util.HashMap;
import java.util.Map;

public final class EventController implements Singleton {

    private static EventController instance;

    public EventTracker eventTracker;

    /**
     * Registration happens once per instance, on the first getInstance after creation or disposal.
     */
    private EventController() {
        SingletonController.register(this);
    }

    public static synchronized EventController getInstance() {
        if (instance == null) {
            instance = new EventController();
        }
        return instance;
    }

    private void setEventTracker(EventTracker tracker) {
        this.eventTracker = tracker;
    }

    @Override
    public final void doDispose() {

        // Clearing the static reference makes the next getInstance build a new controller, and
        // that controller starts without a tracker.
        instance = null;
    }

    public final void onEvent(String event) {
        if (this.eventTracker != null) {
            this.eventTracker.event(event);
        }
    }

    public final void onEvent(String event, Map<String, String> parameters) {
        if (this.eventTracker != null) {
            this.eventTracker.event(event, parameters);
        }
    }

    public final void onException(Exception ex) {
        if (this.eventTracker != null) {
            this.eventTracker.error(ex);
        }
        // The stack trace is printed whether or not a tracker is set.
        ex.printStackTrace();
    }

    public final void onRateEvent(String answer) {
        Map<String, String> params = new HashMap<>();
        params.put("answer", answer);
        onEvent("rate", params);
    }

    public final void onRecommendEvent(String answer) {
        Map<String, String> params = new HashMap<>();
        params.put("answer", answer);
        onEvent("recommend", params);
    }

    /**
     * The game type becomes the event name, and score, level and stage are sent as decimal
     * strings.
     */
    public final void onScoreEvent(String gameType, GameScoreData gameStats) {
        Map<String, String> params = new HashMap<>();
        params.put("score", "" + gameStats.score);
        params.put("level", "" + gameStats.level);
        params.put("stage", "" + gameStats.stage);
        onEvent(gameType, params);
    }

    public interface EventTracker {
        void error(Exception exception);

        void event(String eventName);

        void event(String eventName, Map<String, String> params);
    }
}
