/*
 * A Runnable that closes a GiveUpDialog with the scalePoint transition and no completion action.
 */
package com.daldator.rotatris.context.ui.managers;

import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.widgets.dialogs.GiveUpDialog;

/**
 * No answer of the give-up dialog: only closes it.
 */
public final class PopupManager$30 implements Runnable {
    final PopupManager popupManager;
    final GiveUpDialog dialog;

    public PopupManager$30(PopupManager popupManager, GiveUpDialog dialog) {
        this.popupManager = popupManager;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The transition matches the yes answer, but null means nothing follows the close.
        dialog.close(TransitionType.scalePoint, null);
    }
}
