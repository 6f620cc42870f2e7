/*
 * Checks that a UI timer may register another timer from inside its own run, and that both then
 * run in order: the outer timer first, then the one it added.
 */
package com.daldator.rotatris.context.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The UI timers that the render loop runs each frame (countdowns, module timers). */
class UITimerControllerTest {

    @Test
    void aTimerMayRegisterAnotherFromItsRun() {
        List<String> runs = new ArrayList<String>();
        UITimerController timers = UITimerController.getInstance();
        timers.register(new UITimerController.Timer(0, 0, 0, false) {
            @Override
            public void run() {
                runs.add("first");
                timers.register(new UITimerController.Timer(0, 0, 0, false) {
                    @Override
                    public void run() {
                        runs.add("follow-up");
                    }
                });
            }
        });
        // The assertion needs exactly one run of each timer across the two updates, the outer one
        // first, so neither may run twice.
        timers.update();
        timers.update();
        assertEquals(List.of("first", "follow-up"), runs);
    }
}
