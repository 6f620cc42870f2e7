/*
 * Shows the time left until endTime on the button's label, then restores the activate or select
 * label, re-enables the button and cancels itself once that time has passed.
 */
package com.daldator.rotatris.context.ui.widgets.buttons;

import com.daldator.rotatris.context.control.UITimerController;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.controllers.CalendarCalculations;

final class ActivationCountdownTimer extends UITimerController.Timer {

    final ItemSelectAndActivateButton4 button;
    final long endTime;

    ActivationCountdownTimer(ItemSelectAndActivateButton4 button, long endTime) {
        super(0, 1000, -1, false);
        this.button = button;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        // Remaining milliseconds, negative after endTime. For example, 5000 ms left shows as an
        // hour-minute-second string, and -1 ends the countdown.
        long time = endTime - System.currentTimeMillis();
        if (time < 0) {
            final String labelKey = button.activateCallback != null ? "activate" : "select";
            button.buttonLabel.setText(ButtonText.getInstance().get(labelKey));
            button.setDisabled(false);
            this.cancel();
        } else {
            button.buttonLabel.setText("" + CalendarCalculations.getHourMinSecString(time));
        }
    }

}
