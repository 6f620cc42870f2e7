/*
 * Base for tab listeners. The final touchDragged and touchUp send each event to its X or Y variant
 * according to the horizontal flag, and subclasses override only the variants they need. Every
 * variant does nothing by default, and touchDown returns true.
 */
package com.daldator.rotatris.context.input;

public abstract class TabPaneInputListener {

    public void onTabActivated() {
    }

    public boolean touchDown(float x, float y, int pointer, int button) {
        return true;
    }

    public final void touchDragged(boolean horizontal, float x, float y, int pointer) {
        if (horizontal) touchDraggedX(x, y, pointer);
        else touchDraggedY(x, y, pointer);
    }

    public void touchDraggedX(float x, float y, int pointer) {
    }

    public void touchDraggedY(float x, float y, int pointer) {
    }

    public final void touchUp(boolean horizontal, float x, float y, int pointer, int button) {
        if (horizontal) touchUpX(x, y, pointer, button);
        else touchUpY(x, y, pointer, button);
    }

    public void touchUpX(float x, float y, int pointer, int button) {
    }

    public void touchUpY(float x, float y, int pointer, int button) {
    }
}
