/*
 * Click listener that runs the no action it was built with each time its button is clicked,
 * ignoring the event and the tap position.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Listener of the recommend dialog's "no" button: runs the no action.
 */
public final class RecommendDialog$2 extends ClickListener {
    final RecommendDialog dialog;
    final Runnable noAction;

    public RecommendDialog$2(RecommendDialog dialog, Runnable noAction) {
        super();
        this.dialog = dialog;
        this.noAction = noAction;
    }

    @Override public void clicked(InputEvent event, float x, float y) {
        noAction.run();
    }
}
