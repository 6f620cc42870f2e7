package com.daldator.rotatris.context.ui.managers;

import com.daldator.rotatris.context.control.DailyDealAndBonusController;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.widgets.dialogs.DailyBonusDialog;

/**
 * Collect handler of the daily bonus dialog: closes the dialog, then hands the reward to the
 * caller's callback.
 */
public final class PopupManager$22 implements DailyBonusDialog.DailyBonusCollectCallback {
    final PopupManager popupManager;
    final DailyBonusDialog dialog;
    final TransitionType transitionType;
    final DailyBonusDialog.DailyBonusCollectCallback callback;

    public PopupManager$22(PopupManager popupManager, DailyBonusDialog dialog, TransitionType transitionType,
                           DailyBonusDialog.DailyBonusCollectCallback callback) {
        this.popupManager = popupManager;
        this.dialog = dialog;
        this.transitionType = transitionType;
        this.callback = callback;
    }

    // The dialog is closed before the caller's callback runs, so any dialog that callback
    // opens is queued after this one has been marked for closing.
    @Override
    public void collect(int day, DailyDealAndBonusController.Bonus bonus) {
        dialog.close(transitionType, null);
        callback.collect(day, bonus);
    }
}
