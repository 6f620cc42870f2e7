/*
 * Consumes only the release of key code 4, handing it to the subclass's backKeyPressed and
 * returning that result. Every other event, including the press of the same key, returns false so
 * it passes on to other processors.
 */
package com.daldator.rotatris.context.input;

import com.badlogic.gdx.InputProcessor;

/**
 * Input processor that only reacts to the back key; subclasses decide
 * what happens when it is pressed.
 */
public abstract class BackButtonProcessor implements InputProcessor {

    /**
     * All overrides are final, so subclasses can only supply backKeyPressed and cannot react to
     * any other event.
     */
    @Override
    public final boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public final boolean keyTyped(char character) {
        return false;
    }

    @Override
    public final boolean keyUp(int keycode) {
        // 4: back key
        if (keycode == 4) {
            return backKeyPressed();
        }
        return false;
    }

    @Override
    public final boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public final boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public final boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Returning true marks the back key release as handled.
     */
    public abstract boolean backKeyPressed();
}
