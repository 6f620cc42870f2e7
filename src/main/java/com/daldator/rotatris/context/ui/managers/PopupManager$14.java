package com.daldator.rotatris.context.ui.managers;

import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.widgets.dialogs.AchievementDialog;

/**
 * Close action of the achievement dialog: scales it back toward its scale point.
 */
public final class PopupManager$14 implements Runnable {
    final PopupManager popupManager;
    final AchievementDialog dialog;

    public PopupManager$14(PopupManager popupManager, AchievementDialog dialog) {
        this.popupManager = popupManager;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.close(TransitionType.scalePoint, null);
    }
}
