package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Listener of the give-up dialog's "no" button: runs the runnable that closes the dialog.
 */
public final class GiveUpDialog$1 extends ClickListener {
    final GiveUpDialog dialog;
    final Runnable closeCallback;

    public GiveUpDialog$1(GiveUpDialog dialog, Runnable closeCallback) {
        super();
        this.dialog = dialog;
        this.closeCallback = closeCallback;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        closeCallback.run();
    }
}
