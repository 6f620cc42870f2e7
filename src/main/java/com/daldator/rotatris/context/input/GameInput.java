/*
 * Turns keyboard and touch input into calls on GameManager's controller and Navigator's buttons.
 * Arrow keys rotate the field or the block, down keeps dropping on while held, and space tries a
 * hold. A touch records its pointer and start point, and each drag adds to an angle around a
 * center point according to the rotation mode in settings. Every full partAngle step in that angle
 * rotates the field once and keeps the remainder. On release, a touch that was short, moved little
 * and did not start near the bottom rotates the block instead.
 */
package com.daldator.rotatris.context.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.models.globals.Settings;

import static com.daldator.rotatris.models.globals.Settings.ROTATION_MODE.*;

public final class GameInput implements InputProcessor {

    private static final float rotationThreshold = 0.8f;
    private static final long maxBlockRotationTouchTime = 300;
    private int pointer;
    private Vector2 lastPos = new Vector2();
    private Vector2 curPos = new Vector2();
    private float dragged = 0;
    /**
     * Pivot for drag rotation. y is moved by 122 × globalScale, the same figure as
     * Values.centerOffset, so with globalScale 0.5 and b() 960 it is 480 + 61 = 541. It is built
     * once at construction from the values of that moment.
     */
    private final Vector2 center = new Vector2(Gdx.graphics.getWidth() / 2.0f, Gdx.graphics.getHeight() / 2.0f - Values.getInstance().globalScale * -122.0f);
    private final float partAngle = Values.getInstance().partAngle;
    private Callback callback;
    /**
     * Total drag distance beyond which a touch no longer counts as a tap that rotates the block;
     * it scales with Gdx.graphics.g().
     */
    private final float maxDraggedForBlockRotation = Gdx.graphics.getDensity() * 10;

    // Values collected from Touch & Drag
    private boolean blockRotation = true;

    private long touchStart;
    private boolean touchStarted = true;
    public float sensitiveAngle = 0;

    public Vector2 rotationStart = new Vector2();
    public Vector2 rotationEnd = new Vector2();
    float angle = 0;

    private void checkDragAmount() {
        if (dragged > maxDraggedForBlockRotation) blockRotation = false;
    }

    private void checkBlockRotationExpired() {
        if (System.currentTimeMillis() - touchStart > maxBlockRotationTouchTime)
            blockRotation = false;
    }

    private void cancel() {
        touchStarted = false;
    }

    private Vector2 getRotationEnd() {
        return rotationEnd;
    }

    private Vector2 getRotationStart() {
        return rotationStart;
    }

    private float getSensitiveAngle() {
        return sensitiveAngle;
    }

    @Override
    public boolean keyDown(int keycode) {
        // 21: left
        if (keycode == 21) {
            GameManager.getInstance().getController().rotateField(true);
        }
        // 22: right
        if (keycode == 22) {
            GameManager.getInstance().getController().rotateField(false);
        }
        // 19: up
        if (keycode == 19) {
            GameManager.getInstance().getController().rotateBlock(1);
        }
        // 20: down
        if (keycode == 20) {
            // Drop stays on until keyUp of the same key clears it, and the drop button is disabled
            // in the meantime.
            GameManager.getInstance().getController().setDrop(true);
            Navigator.getInstance().getDropButton().setDisabled(true);
        }
        // 62: space
        if (keycode == 62) {
            // The hold button is disabled only when hold() reports success, but keyUp re-enables
            // it either way.
            if (GameManager.getInstance().getController().hold())
                Navigator.getInstance().getHoldButton().setDisabled(true);
        }
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        if (keycode == 20) {
            GameManager.getInstance().getController().setDrop(false);
            Navigator.getInstance().getDropButton().setDisabled(false);
        }
        if (keycode == 62) {
            Navigator.getInstance().getHoldButton().setDisabled(false);
        }
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        sensitiveAngle = 0;
        blockRotation = true;
        touchStarted = true;
        lastPos.x = screenX;
        lastPos.y = screenY;
        rotationStart.x = screenX;
        rotationStart.y = screenY;
        rotationEnd.x = screenX;
        rotationEnd.y = screenY;
        this.pointer = pointer;
        dragged = 0;
        angle = 0;
        // Overrides the true set above. A touch with screenY at or beyond 0.85 × Gdx.graphics.b()
        // never rotates the block.
        blockRotation = screenY < Gdx.graphics.getHeight() * 0.85f;
        touchStart = System.currentTimeMillis();
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Ignores other fingers, and also drags that arrive after touchUp has cancelled this
        // touch.
        if (this.pointer != pointer || !touchStarted) return false;
        rotationEnd.x = screenX;
        rotationEnd.y = screenY;
        // Runs before this move's distance is added, so the limit is tested against the distance
        // up to the previous event.
        checkDragAmount();
        curPos.x = screenX;
        curPos.y = screenY;
        float deltaX = curPos.x - lastPos.x;
        float deltaY = curPos.y - lastPos.y;
        dragged += Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // a and b alias lastPos and curPos. lastPos is updated only after calculateRotation has
        // used it.
        Vector2 a = lastPos;
        Vector2 b = curPos;
        calculateRotation(a, b);

        lastPos.x = screenX;
        lastPos.y = screenY;
        return true;
    }

    //angle start and endpoints
    private void calculateRotation(Vector2 p1, Vector2 p2) {
        int rotationMode = GameManager.getInstance().settingsController.settings.rotationMode;
        Vector2 a = new Vector2(center.x - p1.x, center.y - p1.y);
        Vector2 b = new Vector2(center.x - p2.x, center.y - p2.y);
        float deltaX;
        float deltaY;
        int aMod = 1;
        int bMod = 1;
        switch (rotationMode) {
            // Cross and dot products keep each step within ±180 degrees in every quadrant; a
            // quarter turn around center adds 90 or -90.
            case CIRCULAR:
                // signed angle between both vectors, in degrees
                angle += (float) Math.atan2(b.x * a.y - b.y * a.x, b.x * a.x + a.y * b.y) * 57.295776f;
                break;
            case SENSITIVE:
                //Smooth Rotation
                if (a.x < 0 && a.y >= 0) {
                    aMod = 1;
                    bMod = 1;
                } else if (a.x >= 0 && a.y >= 0) {
                    aMod = -1;
                    bMod = 1;
                } else if (a.x >= 0 && a.y < 0) {
                    aMod = -1;
                    bMod = -1;
                } else {
                    aMod = 1;
                    bMod = -1;
                }

                deltaX = b.x - a.x;
                deltaY = b.y - a.y;
                // The scale is 0.8 / Gdx.graphics.g(), so a net move of 100 units gives 80 / g()
                // degrees.
                float rot = (deltaX * bMod + deltaY * aMod) * (rotationThreshold / (Gdx.graphics.getDensity() * 1));
                sensitiveAngle += rot;
                angle += rot;
                break;
            case LINEAR:
                // Only horizontal motion counts, wherever the touch is relative to center.
                deltaX = p2.x - p1.x;
                angle += (deltaX) * (rotationThreshold / (Gdx.graphics.getDensity() * 1));
                break;
        }

        // Loops so a large step fires several rotations: with partAngle 22.5 and angle 50, the
        // field rotates twice and 5 carries over. Exactly 22.5 does not trigger.
        while (angle > partAngle) {
            GameManager.getInstance().getController().rotateField(false);
            angle -= partAngle;
        }
        while (angle < -partAngle) {
            GameManager.getInstance().getController().rotateField(true);
            angle += partAngle;
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Both checks run first, and only the release of the tracked touch can rotate the block,
        // once, before cancel ends it. The drag check here also catches distance added on the last
        // move.
        checkBlockRotationExpired();
        checkDragAmount();
        if (blockRotation && this.pointer == pointer && touchStarted) {
            GameManager.getInstance().getController().rotateBlock(1);
        }
        if (this.pointer != pointer || !touchStarted) return false;
        // Stops further drags of this touch from rotating the field until the next touchDown.
        cancel();
        return true;
    }

    private void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onTouchDown();

        void onTouchUp();
    }
}
