package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Listener of the give-up dialog's "yes" button: runs the runnable that gives up.
 */
public final class GiveUpDialog$2 extends ClickListener {
    final GiveUpDialog dialog;
    final Runnable giveUpCallback;

    public GiveUpDialog$2(GiveUpDialog dialog, Runnable giveUpCallback) {
        super();
        this.dialog = dialog;
        this.giveUpCallback = giveUpCallback;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        giveUpCallback.run();
    }
}
