package com.daldator.rotatris.context.ui.widgets.tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.models.globals.Settings;

public final class LineRenderer extends ShapeRenderer {
    public Vector2 start, end;

    public LineRenderer() {
        this.start = new Vector2();
        this.end = new Vector2();
    }

    // Nothing calls this private method; it stays as it was, outside the build.
    /*
    private void draw(k start, k end, float angle) {
        begin(a_2.Line);
        // The line width is scaled with globalScale so it looks the same thickness at every
        // resolution.
        g.h.glLineWidth(5 * Values.getInstance().globalScale);
        setColor(Colors.Widgets.yellow);

        this.start.d = start.d;
        // Input y is measured from the top, while drawing here measures from the bottom. So y is
        // converted as screen height minus y, and the same is done for end.
        this.start.e = g.b.b() - start.e;

        this.end.d = end.d;
        this.end.e = g.b.b() - end.e;

        // Every mode except LINEAR draws from this point: horizontal screen centre, at the bottom
        // offset height.
        k CENTER = new k(g.b.a() / 2.0f, Values.getInstance().getCenterOffsetBottom());

        final int rotationMode = GameManager.getInstance().settingsController.settings.rotationMode$34617f6c;

        if (rotationMode == Settings.ROTATION_MODE.CIRCULAR$34617f6c) {
            line(CENTER, this.start);
            line(CENTER, this.end);
        } else if (rotationMode == Settings.ROTATION_MODE.SENSITIVE$34617f6c) {

            // Vector from CENTER to start, so the rotation below turns about CENTER and not the
            // origin.
            k sensitiveEnd = new k(this.start).b(CENTER);

            // rotate around the center by the angle in degrees
            float rad=0.017453292f*angle;
            float cs = (float)Math.cos(rad);
            float sn = (float)Math.sin(rad);
            float x = sensitiveEnd.d * cs - sensitiveEnd.e * sn;
            float y = sensitiveEnd.d * sn + sensitiveEnd.e * cs;
            sensitiveEnd.d = x;
            sensitiveEnd.e = y;

            // Adds CENTER back, turning the rotated vector into a screen point again.
            sensitiveEnd.d += CENTER.d;
            sensitiveEnd.e += CENTER.e;

            line(CENTER, this.start);
            line(CENTER, sensitiveEnd);
        } else if (rotationMode == Settings.ROTATION_MODE.LINEAR$34617f6c) {
            // A horizontal line at end's height, running from start's x to end's x; start's y is
            // not used.
            line(new k(this.start.d, this.end.e), new k(this.end.d, this.end.e));
        }

        end();
    }
    */
}
