/*
 * Shows the active module's icon with a countdown of its remaining time, and fades in or out as a
 * module becomes active or ends. The constructor lays out the label, a spacer and the icon, hides
 * the widget at once and registers a timer with UITimerController. On each run the timer compares
 * the module held by ModuleController with the last one it saw, swaps the icon and starts a fade
 * when it changes, and refreshes the countdown while a module is active.
 */
package com.daldator.rotatris.context.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.ModuleController;
import com.daldator.rotatris.context.control.UITimerController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.models.Inventory;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.controllers.CalendarCalculations;

public final class ActiveModuleTimer extends Table {
    private static final float FADE_TIME = 0.5f;
    private static final float ITEM_SIZE = 80 * Values.getInstance().globalScale;

    AdvLabel label;
    AdvImage image;
    Inventory.Item activeModule;

    public ActiveModuleTimer() {
        label = new AdvLabel.Builder(CalendarCalculations.getHourMinSecString(0))
                .withFont(FontController.getInstance().getUbuntuM(50), Color.WHITE)
                .build();
        image = new AdvImage.Builder()
                .withRegion(Inventory.Item.CHANCE_MODULE.icon)
                .withSize(ITEM_SIZE, ITEM_SIZE)
                .build();

        // align(16) is Align.right, so the time text sits against the spacer and icon.
        add(label).align(16).padBottom(12 * Values.getInstance().globalScale).expand();
        // A null actor makes an empty cell that acts as a 20-unit scaled gap.
        add((Actor) null).width(20 * Values.getInstance().globalScale );
        add(image).size(ITEM_SIZE, ITEM_SIZE);

        setWidth(ITEM_SIZE + 400 * Values.getInstance().globalScale);
        setHeight(ITEM_SIZE);

        startTimer();
        // A zero-duration alpha of 0 hides the widget immediately; the timer's first change to a
        // non-null module fades it in.
        addAction(Actions.alpha(0f, 0f, null));
    }

    private void startTimer() {
        UITimerController.getInstance().register(new UITimerController.Timer(0, 1000, -1, false) {
            @Override
            public void run() {
                Inventory.Item newActive = ModuleController.getInstance().activeModule;
                // The widget only reacts when the module changes, so the fades are not restarted
                // on every run.
                if (activeModule != newActive) {
                    activeModule = newActive;
                    if (activeModule == null) {
                        addAction(Actions.fadeOut(FADE_TIME, Interpolation.pow2In));
                    } else {
                        // The icon is swapped before the fade starts, so the old module's icon
                        // never fades in.
                        image.setTexture(activeModule.icon);
                        addAction(Actions.fadeIn(FADE_TIME, Interpolation.pow2In));
                    }
                }
                // When the module becomes null the label is no longer updated and keeps its last
                // text while the widget fades out.
                if (activeModule != null) {
                    // Remaining milliseconds until the module ends. For example, an end time 65000
                    // ms after now passes 65000 to getHourMinSecString.
                    long timeLeftMS = ModuleController.getInstance().getActiveModuleEndTime() - System.currentTimeMillis();
                    label.setText("" + CalendarCalculations.getHourMinSecString(timeLeftMS));
                }
            }
        });
    }

}
