/*
 * Draws screen backgrounds through one ShapeRenderer owned by a singleton that is created on first
 * use. clearBackground is static and needs no instance: it fills the color buffer with
 * Colors.Widgets.background. Each gradient method wraps exactly one begin/end pair on the shared
 * renderer, so neither may be called while that renderer is already between begin and end. The
 * instance registers itself with SingletonController when it is built, and doDispose releases the
 * renderer; after that the gradient methods have nothing valid left to draw with.
 */
package com.daldator.rotatris.context.ui.drawers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.context.ui.Colors;

public final class BackgroundDrawer implements Singleton {
    /**
     * Set once by getInstance and never reset in this class, so it keeps pointing at the same
     * object even after doDispose.
     */
    private static BackgroundDrawer instance;
    private ShapeRenderer shapeRenderer;

    /**
     * The constructor is private so that getInstance is the only place an instance is built.
     * Registration happens before the renderer is created, and autoShapeType is switched on for
     * that renderer.
     */
    private BackgroundDrawer() {
        SingletonController.register(this);
        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);
    }

    public static void drawBackground() {
        clearBackground();
    }

    public static void clearBackground() {
        // The I, J, K and L fields of the background color are passed in order as the four
        // glClearColor arguments. The clear color has to be set before glClear, because glClear
        // uses whatever clear color is current.
        Gdx.gl.glClearColor(Colors.Widgets.background.r, Colors.Widgets.background.g, Colors.Widgets.background.b, Colors.Widgets.background.a);
        // GL_COLOR_BUFFER_BIT
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Fills an axis-aligned rectangle whose two lower vertices carry bottomColor and whose two
     * upper vertices carry topColor, so the color blends vertically between them. Each vertex is
     * pushed as a pair of calls on renderer: first the I, J, K and L fields of its color, then x,
     * y and 0.
     */
    // Nothing calls this private method; it stays as it was, outside the build.
    /*
    private void drawGradient(float x, float y, float width, float height, Color bottomColor, Color topColor) {
        this.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // check receives both shape types and the count 8, which is the number of vertices the
        // Line branch pushes and the larger of the two branches (the Filled branch pushes 6).
        this.shapeRenderer.check(ShapeRenderer.ShapeType.Line, ShapeRenderer.ShapeType.Filled, 8);
        // In the Line branch the eight vertices form four edge pairs, in the order bottom, right,
        // top and left. The right and left edges run between bottomColor and topColor, so those
        // outline edges show the blend too.
        if (this.shapeRenderer.shapeType == ShapeRenderer.ShapeType.Line) {
            this.shapeRenderer.renderer.a(bottomColor.I, bottomColor.J, bottomColor.K, bottomColor.L);
            this.shapeRenderer.renderer.a(x, y, 0.0f);
            this.shapeRenderer.renderer.a(bottomColor.I, bottomColor.J, bottomColor.K, bottomColor.L);
            this.shapeRenderer.renderer.a(x + width, y, 0.0f);
            this.shapeRenderer.renderer.a(bottomColor.I, bottomColor.J, bottomColor.K, bottomColor.L);
            this.shapeRenderer.renderer.a(x + width, y, 0.0f);
            this.shapeRenderer.renderer.a(topColor.I, topColor.J, topColor.K, topColor.L);
            this.shapeRenderer.renderer.a(x + width, y + height, 0.0f);
            this.shapeRenderer.renderer.a(topColor.I, topColor.J, topColor.K, topColor.L);
            this.shapeRenderer.renderer.a(x + width, y + height, 0.0f);
            this.shapeRenderer.renderer.a(topColor.I, topColor.J, topColor.K, topColor.L);
            this.shapeRenderer.renderer.a(x, y + height, 0.0f);
            this.shapeRenderer.renderer.a(topColor.I, topColor.J, topColor.K, topColor.L);
            this.shapeRenderer.renderer.a(x, y + height, 0.0f);
            this.shapeRenderer.renderer.a(bottomColor.I, bottomColor.J, bottomColor.K, bottomColor.L);
            this.shapeRenderer.renderer.a(x, y, 0.0f);
        } else {
            // The six vertices make two triangles that share the diagonal from (x, y) to (x+width,
            // y+height). For example, x 0, y 0, width 100 and height 50 give
            // (0,0),(100,0),(100,50) and then (100,50),(0,50),(0,0).
            this.shapeRenderer.renderer.a(bottomColor.I, bottomColor.J, bottomColor.K, bottomColor.L);
            this.shapeRenderer.renderer.a(x, y, 0.0f);
            this.shapeRenderer.renderer.a(bottomColor.I, bottomColor.J, bottomColor.K, bottomColor.L);
            this.shapeRenderer.renderer.a(x + width, y, 0.0f);
            this.shapeRenderer.renderer.a(topColor.I, topColor.J, topColor.K, topColor.L);
            this.shapeRenderer.renderer.a(x + width, y + height, 0.0f);
            this.shapeRenderer.renderer.a(topColor.I, topColor.J, topColor.K, topColor.L);
            this.shapeRenderer.renderer.a(x + width, y + height, 0.0f);
            this.shapeRenderer.renderer.a(topColor.I, topColor.J, topColor.K, topColor.L);
            this.shapeRenderer.renderer.a(x, y + height, 0.0f);
            this.shapeRenderer.renderer.a(bottomColor.I, bottomColor.J, bottomColor.K, bottomColor.L);
            this.shapeRenderer.renderer.a(x, y, 0.0f);
        }
        // end closes the begin above, so every call draws and finishes on its own and no batch is
        // left open between calls.
        this.shapeRenderer.end();
    }
    */

    /**
     * Uses the same vertex layout and color order as drawGradient. The rectangle is read from the
     * x_2, y, width and height fields of the given j once, at the start of the call.
     */
    // Nothing calls this private method; it stays as it was, outside the build.
    /*
    private void drawTableBackgroundGradient(j table, Color bottomColor, Color topColor) {
        float x = table.x_2;
        float y = table.y;
        float width = table.width;
        float height = table.height;
        this.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        this.shapeRenderer.check(ShapeRenderer.ShapeType.Line, ShapeRenderer.ShapeType.Filled, 8);
        if (this.shapeRenderer.shapeType == ShapeRenderer.ShapeType.Line) {
            this.shapeRenderer.renderer.a(bottomColor.I, bottomColor.J, bottomColor.K, bottomColor.L);
            this.shapeRenderer.renderer.a(x, y, 0.0f);
            this.shapeRenderer.renderer.a(bottomColor.I, bottomColor.J, bottomColor.K, bottomColor.L);
            this.shapeRenderer.renderer.a(x + width, y, 0.0f);
            this.shapeRenderer.renderer.a(bottomColor.I, bottomColor.J, bottomColor.K, bottomColor.L);
            this.shapeRenderer.renderer.a(x + width, y, 0.0f);
            this.shapeRenderer.renderer.a(topColor.I, topColor.J, topColor.K, topColor.L);
            this.shapeRenderer.renderer.a(x + width, y + height, 0.0f);
            this.shapeRenderer.renderer.a(topColor.I, topColor.J, topColor.K, topColor.L);
            this.shapeRenderer.renderer.a(x + width, height + y, 0.0f);
            this.shapeRenderer.renderer.a(topColor.I, topColor.J, topColor.K, topColor.L);
            this.shapeRenderer.renderer.a(x, y + height, 0.0f);
            this.shapeRenderer.renderer.a(topColor.I, topColor.J, topColor.K, topColor.L);
            this.shapeRenderer.renderer.a(x, height + y, 0.0f);
            this.shapeRenderer.renderer.a(bottomColor.I, bottomColor.J, bottomColor.K, bottomColor.L);
            this.shapeRenderer.renderer.a(x, y, 0.0f);
        } else {
            this.shapeRenderer.renderer.a(bottomColor.I, bottomColor.J, bottomColor.K, bottomColor.L);
            this.shapeRenderer.renderer.a(x, y, 0.0f);
            this.shapeRenderer.renderer.a(bottomColor.I, bottomColor.J, bottomColor.K, bottomColor.L);
            this.shapeRenderer.renderer.a(x + width, y, 0.0f);
            this.shapeRenderer.renderer.a(topColor.I, topColor.J, topColor.K, topColor.L);
            this.shapeRenderer.renderer.a(x + width, y + height, 0.0f);
            this.shapeRenderer.renderer.a(topColor.I, topColor.J, topColor.K, topColor.L);
            this.shapeRenderer.renderer.a(x + width, height + y, 0.0f);
            this.shapeRenderer.renderer.a(topColor.I, topColor.J, topColor.K, topColor.L);
            this.shapeRenderer.renderer.a(x, height + y, 0.0f);
            this.shapeRenderer.renderer.a(bottomColor.I, bottomColor.J, bottomColor.K, bottomColor.L);
            this.shapeRenderer.renderer.a(x, y, 0.0f);
        }
        this.shapeRenderer.end();
    }
    */

    /**
     * Builds the instance on the first call and returns that same object afterwards. Both the
     * synchronized method and the inner block lock on BackgroundDrawer.class, so two threads
     * cannot each build one.
     */
    public static synchronized BackgroundDrawer getInstance() {
        BackgroundDrawer backgroundDrawer;
        synchronized (BackgroundDrawer.class) {
            if (instance == null) {
                instance = new BackgroundDrawer();
            }
            backgroundDrawer = instance;
        }
        return backgroundDrawer;
    }

    /**
     * Releases only the renderer; instance stays set, so a later getInstance returns this object
     * with its disposed renderer.
     */
    @Override
    public final void doDispose() {
        this.shapeRenderer.dispose();
    }
}
