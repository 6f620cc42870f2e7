/*
 * A Runnable that closes a OneTimeOfferDialog with the captured transition type and hands
 * buyNowAction to close as its completion action. The purchase is therefore started by close, not
 * here.
 */
package com.daldator.rotatris.context.ui.managers;

import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.widgets.dialogs.OneTimeOfferDialog;

/**
 * Buy action of the one-time offer dialog: the purchase runs once the dialog has closed.
 */
public final class PopupManager$24 implements Runnable {
    final PopupManager popupManager;
    final OneTimeOfferDialog dialog;
    final TransitionType type;
    final Runnable buyNowAction;

    public PopupManager$24(PopupManager popupManager, OneTimeOfferDialog dialog, TransitionType type,
                           Runnable buyNowAction) {
        this.popupManager = popupManager;
        this.dialog = dialog;
        this.type = type;
        this.buyNowAction = buyNowAction;
    }

    @Override
    public void run() {
        // buyNowAction goes in the same completion slot that the defer action leaves null; this is
        // the only difference between the two actions.
        dialog.close(type, buyNowAction);
    }
}
