/*
 * Draws a fading, growing frame around a tutorial widget. startPulseAroundWidget queues ten timed
 * steps on the pulse table. Each step sets the alpha from the step count, then moves and widens
 * the frame around the followed actors. A final action calls stopPulse. The shared active flag
 * keeps a second call from queueing another sequence while one is running.
 */
package com.daldator.rotatris.context.ui.widgets.tutorial;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.managers.SkinManager;

/**
 * Pulse around widgets in the tutorial
 */
public final class ActorPulse {
    public Table pulse;
    public boolean active;

    static final int maxPulseStep = 10;
    static final float pulseStepTime = 0.05f;
    static final float PULSE_OFFSET = 3f;
    int pulseStep = 0;

    private Table createPulse() {
        active = false;
        pulse = new Table();
        pulse.setBackground(SkinManager.getInstance().getDrawable("ninepatch_tutorial_pulse"));
        setPulseAlpha(0f);
        return pulse;
    }

    /**
     * Start pulse around a widget
     *
     * @param toFollow   target Actor for the pulse size
     * @param xFollow    target Actor for the x position of the pulse
     * @param yFollow    target Actor for the y position of the pulse
     */
    public final void startPulseAroundWidget(final Actor toFollow, final Actor xFollow, final Actor yFollow) {
        // Calls made during a running pulse are ignored, because active only clears in stopPulse
        // after the last step.
        if (!active) {
            pulseStep = 0;
            // the pulse runs for maxPulseStep steps
            active = true;
            final float yOffset = 0f;                                                                         // offset other widgets need along the y axis

            // Ten steps 0.05 s apart make the pulse last about half a second before the closing
            // run action resets it.
            pulse.addAction(Actions.sequence(
                    Actions.repeat(maxPulseStep, Actions.sequence(Actions.delay(pulseStepTime), Actions.run(new Runnable() {
                        @Override
                        public final void run() {
                            // fade out and grow the pulse by one step
                            setPulseAlpha(1f - (pulseStep / (float) maxPulseStep));

                            pulseStep++;
                            // The follow positions are read on every step, so the frame keeps up
                            // with actors that move during the pulse.
                            float newPossibleX = xFollow.getX();
                            float newPossibleY = yFollow.getY() + yOffset;
                            // With globalScale 1, step 10 gives an offset of 30, so a 100-wide
                            // widget gets a 160-wide frame starting 30 to its left.
                            float offset = PULSE_OFFSET * Values.getInstance().globalScale * pulseStep;
                            pulse.setPosition(newPossibleX - offset, newPossibleY - offset);
                            pulse.setWidth(toFollow.getWidth() + offset * 2);
                            pulse.setHeight(toFollow.getHeight() + offset * 2);
                        }
                    }))
                    ),
                    Actions.run(new Runnable() {
                        @Override
                        public final void run() {
                            stopPulse();
                        }
                    }))
            );
        }
    }

    private void stepPulseAroundWidget(final Actor toFollow, final float xFollow, final float yFollow, final int step) {
            float offset = PULSE_OFFSET * Values.getInstance().globalScale * step;
            pulse.setPosition(xFollow - offset, yFollow - offset);
            pulse.setWidth(toFollow.getWidth() + offset * 2);
            pulse.setHeight(toFollow.getHeight() + offset * 2);
    }
    void stopPulse() {
        // The actions are left in place; zero alpha only hides the frame, and clearing active lets
        // the next start run.
        setPulseAlpha(0f);
        active = false;
    }

    private void cancelPulse() {
        pulse.clearActions();
        stopPulse();
    }

    public final void setPulseAlpha(final float alpha) {
        // Only alpha changes; the red, green and blue of the current tint are kept.
        pulse.setColor(pulse.getColor().r,
                pulse.getColor().g,
                pulse.getColor().b,
                alpha);
    }
}
