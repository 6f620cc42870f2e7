/*
 * Click listener for the daily bonus collect button, mapping the dialog's day to the values the
 * callback receives.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.daldator.rotatris.context.control.DailyDealAndBonusController;

/**
 * Listener of the daily bonus collect button: hands the day's reward to the callback.
 */
public final class DailyBonusDialog$1 extends ClickListener {
    final DailyBonusDialog dialog;
    final int day;
    final DailyBonusDialog.DailyBonusCollectCallback callback;
    final DailyDealAndBonusController.Bonus dailyBonus;

    public DailyBonusDialog$1(DailyBonusDialog dialog, int day, DailyBonusDialog.DailyBonusCollectCallback callback,
                              DailyDealAndBonusController.Bonus dailyBonus) {
        super();
        this.dialog = dialog;
        this.day = day;
        this.callback = callback;
        this.dailyBonus = dailyBonus;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // The default label comes first but still matches only days other than 2 and 3. Day 2
        // passes 20 with no bonus, day 3 passes 0 with the dailyBonus, and any other day, such as
        // 1, passes 10 with no bonus.
        switch (day) {
            default:
                callback.collect(10, null);
                break;
            case 2:
                callback.collect(20,null);
                break;
            case 3:
                callback.collect(0, dailyBonus);
                break;
        }
    }
}
