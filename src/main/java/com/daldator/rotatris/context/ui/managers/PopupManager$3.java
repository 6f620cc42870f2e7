package com.daldator.rotatris.context.ui.managers;

import com.daldator.rotatris.context.control.EventController;
import com.daldator.rotatris.context.control.SessionController;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.widgets.dialogs.RecommendDialog;

/**
 * Yes answer of the recommend dialog: closes it with fade and then opens the rate dialog.
 */
public final class PopupManager$3 implements Runnable {
    final PopupManager popupManager;
    final RecommendDialog dialog;
    final TransitionType requestedType;
    final TransitionType type = TransitionType.fade;

    public PopupManager$3(PopupManager popupManager, RecommendDialog dialog, TransitionType requestedType) {
        this.popupManager = popupManager;
        this.dialog = dialog;
        this.requestedType = requestedType;
    }

    @Override
    public void run() {
        // After the fade-out, the yes path records a "yes" event, marks the recommend step
        // DONE and shows the rate dialog. That dialog opens with fade and uses
        // requestedType for its later and no closes and for its thank-you message.
        dialog.close(type, new Runnable() {
            @Override
            public void run() {
                EventController.getInstance().onRecommendEvent("yes");
                SessionController.getInstance().setAskForRecommend(SessionController.ASK_STEP.DONE);
                popupManager.showRateDialog(type, requestedType);
            }
        });
    }
}
