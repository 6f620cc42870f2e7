package com.daldator.rotatris.context.ui.managers;

import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.dialogs.FeedbackReplyDialog;
import com.daldator.rotatris.models.Feedback;

/**
 * Reply action of the feedback reply dialog: closes it and opens a feedback dialog in the same
 * conversation.
 */
public final class PopupManager$11 implements Runnable {
    final PopupManager popupManager;
    final FeedbackReplyDialog dialog;
    final Feedback feedback;

    public PopupManager$11(PopupManager popupManager, FeedbackReplyDialog dialog, Feedback feedback) {
        this.popupManager = popupManager;
        this.dialog = dialog;
        this.feedback = feedback;
    }

    public void run() {
        // The reply dialog is opened only from the close completion Runnable. It continues
        // the same conversation, opening with fade and closing with scale regardless of
        // the type this dialog was opened with.
        dialog.close(TransitionType.fade, new Runnable() {
            @Override
            public void run() {
                popupManager.showFeedbackDialog(LabelText.getInstance().format("reply_to"),
                        feedback.conversationId, feedback.sequenceNumber,
                        TransitionType.fade, TransitionType.scale);
            }
        });
    }
}
