/*
 * A Runnable that closes a OneTimeOfferDialog with the captured transition type and passes no
 * completion action, so nothing is bought.
 */
package com.daldator.rotatris.context.ui.managers;

import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.widgets.dialogs.OneTimeOfferDialog;

/**
 * Defer action of the one-time offer dialog: only closes it.
 */
public final class PopupManager$25 implements Runnable {
    final PopupManager popupManager;
    final OneTimeOfferDialog dialog;
    final TransitionType type;

    public PopupManager$25(PopupManager popupManager, OneTimeOfferDialog dialog, TransitionType type) {
        this.popupManager = popupManager;
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void run() {
        // A null completion argument means the dialog just goes away and nothing follows.
        dialog.close(type, null);
    }
}
