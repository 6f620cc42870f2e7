package com.daldator.rotatris.context.control;

import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs timers from update, which the caller must call regularly; cancellations take effect at the
 * start of the next update.
 */
public final class UITimerController implements Singleton {

    public static abstract class Timer {

        public static final int ALWAYS = -1;

        /**
         * With timeLeft 300 and timeout 1000, time starts at 700, so the first run comes after 300
         * ms and later runs every 1000 ms.
         */
        long timeout;   // next event in timeout - time milliseconds in the future
        long time = 0;  // time accumulated towards the timeout
        /**
         * Number of extra runs after the first; ALWAYS (-1) repeats forever, and 0 runs once.
         */
        int repeat;
        boolean lagResistant;   // if true, excess time is discarded when the timer fires
        long lastUpdate = System.currentTimeMillis();

        private Timer(long delay) {
            this(delay, delay, 0, false);
        }

        /**
         *
         * @param timeLeft time in milliseconds after which the timer will be executed
         */
        public Timer(long timeLeft, long timeout, int repeat, boolean lagResistant) {
            // A timeLeft greater than timeout makes time negative, which delays the first run
            // beyond one timeout.
            this.time = timeout - timeLeft;
            this.timeout = timeout;
            this.repeat = repeat;
            this.lagResistant = lagResistant;
        }

        private void update() {
            time += System.currentTimeMillis() - lastUpdate;
            // At most one run per update, even if several timeouts have passed.
            if (time >= timeout) {
                run();
                if (lagResistant) {
                    time = 0;
                } else {
                    // Keeps the overshoot: 1250 ms on a 1000 ms timeout leaves 250 ms toward the
                    // next run.
                    time -= timeout;    // keep remaining time on lag spikes
                }
                if (repeat != ALWAYS) {
                    repeat--;
                    // Repeat 2 gives three runs: after each it drops to 1, 0, then -1 and cancels.
                    if (repeat < 0) {
                        cancel();
                    }
                }
            }
            // The clock is read again after run(), so time spent inside run() is not counted.
            lastUpdate = System.currentTimeMillis();
        }

        public final void cancel() {
            getInstance().cancel(this);
        }

        public abstract void run();
    }

    private static UITimerController instance;

    private final List<Timer> timerList = new ArrayList<Timer>();
    final List<Timer> cancelList = new ArrayList<Timer>();

    private UITimerController() {
        SingletonController.register(this);
    }

    private void cancel(Timer tmr) {
        // Deferred rather than removed here, because cancel is often called from run() while
        // update iterates timerList.
        cancelList.add(tmr);
    }

    public static synchronized UITimerController getInstance() {
        if (instance == null) {
            instance = new UITimerController();
        }
        return instance;
    }

    @Override
    public final void doDispose() {
        UITimerController.instance = null;
    }

    public final void register(Timer tmr) {
        timerList.add(tmr);
    }

    public final void update() {
        // clear timer list
        for (Timer t : cancelList) {
            // Removals happen before the loop, so a timer cancelled during an update runs no more.
            timerList.remove(t);
        }
        cancelList.clear();
        // update timers
        // A copy is walked, so a timer that registers another from run() does not break the loop;
        // the new one runs from the next update.
        for (Timer t : new ArrayList<Timer>(timerList)) {
            t.update();
        }
    }
}
