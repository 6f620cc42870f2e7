/*
 * Click listener that runs the yes action it was built with each time its button is clicked,
 * ignoring the event and the tap position.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Listener of the recommend dialog's "yes" button: runs the yes action.
 */
public final class RecommendDialog$1 extends ClickListener {
    final RecommendDialog dialog;
    final Runnable yesAction;

    public RecommendDialog$1(RecommendDialog dialog, Runnable yesAction) {
        super();
        this.dialog = dialog;
        this.yesAction = yesAction;
    }

    @Override public void clicked(InputEvent event, float x, float y) {
        yesAction.run();
    }
}
