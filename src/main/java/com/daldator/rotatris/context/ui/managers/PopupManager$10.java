/*
 * A Runnable that closes a FeedbackReplyDialog with the transition type chosen when it was built,
 * and runs nothing afterward.
 */
package com.daldator.rotatris.context.ui.managers;

import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.widgets.dialogs.FeedbackReplyDialog;

/**
 * Close action of the feedback reply dialog.
 */
public final class PopupManager$10 implements Runnable {
    final PopupManager popupManager;
    final FeedbackReplyDialog dialog;
    final TransitionType transitionType;

    public PopupManager$10(PopupManager popupManager, FeedbackReplyDialog dialog, TransitionType transitionType) {
        this.popupManager = popupManager;
        this.dialog = dialog;
        // Keeping the type lets the dialog close with whatever transition the caller asked for.
        this.transitionType = transitionType;
    }

    @Override
    public void run() {
        // Passing null means nothing follows the close; the reply action instead passes a Runnable
        // here.
        dialog.close(transitionType, null);
    }
}
