/*
 * A Runnable that closes a RestoreDialog with the transition type captured at construction, and
 * runs no follow-up action.
 */
package com.daldator.rotatris.context.ui.managers;

import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.widgets.dialogs.RestoreDialog;

/**
 * Close action of the restore dialog.
 */
public final class PopupManager$12 implements Runnable {
    final PopupManager popupManager;
    final RestoreDialog dialog;
    final TransitionType transitionType;

    public PopupManager$12(PopupManager popupManager, RestoreDialog dialog, TransitionType transitionType) {
        this.popupManager = popupManager;
        this.dialog = dialog;
        // Keeping the type means the close uses the transition the caller chose, not a fixed one.
        this.transitionType = transitionType;
    }

    @Override
    public void run() {
        // The null completion argument means nothing runs once the close is done.
        dialog.close(transitionType, null);
    }
}
