package com.daldator.rotatris.context.ui.managers;

import com.daldator.rotatris.context.control.EventController;
import com.daldator.rotatris.context.control.SessionController;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.dialogs.RecommendDialog;

/**
 * No answer of the recommend dialog: closes it with fade and then opens a new feedback dialog.
 */
public final class PopupManager$4 implements Runnable {
    final PopupManager popupManager;
    final RecommendDialog dialog;
    final TransitionType requestedType;
    final TransitionType type = TransitionType.fade;

    public PopupManager$4(PopupManager popupManager, RecommendDialog dialog, TransitionType requestedType) {
        this.popupManager = popupManager;
        this.dialog = dialog;
        this.requestedType = requestedType;
    }

    @Override
    public void run() {
        // The no path also marks the step DONE. It then opens a FeedbackDialog with a null
        // conversationId and a sequence number of -1, opening with fade and closing with
        // requestedType.
        dialog.close(type, new Runnable() {
            @Override
            public void run() {
                EventController.getInstance().onRecommendEvent("no");
                SessionController.getInstance().setAskForRecommend(SessionController.ASK_STEP.DONE);
                popupManager.showFeedbackDialog(LabelText.getInstance().format("feedback"),
                        null, -1, type, requestedType);
            }
        });
    }
}
