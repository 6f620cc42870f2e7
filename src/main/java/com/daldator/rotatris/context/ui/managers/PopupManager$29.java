/*
 * A Runnable that closes a GiveUpDialog with the scalePoint transition and hands acceptedRunnable
 * to close, so the accepted action is started by close rather than here.
 */
package com.daldator.rotatris.context.ui.managers;

import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.widgets.dialogs.GiveUpDialog;

/**
 * Yes answer of the give-up dialog: closes it and then runs the accepted action.
 */
public final class PopupManager$29 implements Runnable {
    final PopupManager popupManager;
    final GiveUpDialog dialog;
    final Runnable acceptedRunnable;

    public PopupManager$29(PopupManager popupManager, GiveUpDialog dialog, Runnable acceptedRunnable) {
        this.popupManager = popupManager;
        this.dialog = dialog;
        this.acceptedRunnable = acceptedRunnable;
    }

    @Override
    public void run() {
        // The transition is always scalePoint, whatever the caller chose elsewhere;
        // acceptedRunnable is the completion argument.
        dialog.close(TransitionType.scalePoint, acceptedRunnable);
    }
}
