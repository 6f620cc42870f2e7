/*
 * Computes screen rectangles and paddings for buttons, menus and images, and builds a solid white
 * texture. Each getter scales fixed design sizes by Values.getInstance().globalScale, shifts many
 * of them by halfWidthOffset, and reads the current Gdx.graphics size. Because of this, each
 * getter must run after graphics and Values are set up, and it returns a fresh Bounds on every
 * call. The y value counts up from the bottom of the screen, so top-anchored items subtract their
 * height and margin from the screen height.
 */
package com.daldator.rotatris.context.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.daldator.rotatris.context.helpers.Values;

public final class UI {
    //common widgets
    private static final float defaultButtonHeight = 152f;
    private static final float defaultButtonWidth = 920f;

    /**
     * The size is fixed at construction, while x and y may be moved afterwards.
     */
    public static final class Bounds {
        public final float w;
        public final float h;

        public float x;
        public float y;


        public Bounds(float x, float y, float w, float h) {
            this.x = x;
            this.y = y;

            this.w = w;

            this.h = h;
        }

        /**
         * Resets the position in place and returns the same object for chaining, e.g.
         * noPos().withOffset(10, 0) ends at (10, 0).
         */
        private Bounds noPos() {
            x = y = 0f;

            return this;
        }

        /**
         * Adds to the current position rather than setting it, so two calls shift twice.
         */
        private Bounds withOffset(float addX, float addY) {
            x += addX;
            y += addY;

            return this;
        }

        /**
         * Copies the values once; later changes to this Bounds do not reach the actor.
         */
        private void setForActor(com.badlogic.gdx.scenes.scene2d.Actor actor) {
            actor.setBounds(x, y, w, h);
        }
    }

    /**
     * getWidth and getHeight sum opposite sides, e.g. new Pad(10) gives 20 for each.
     */
    public static final class Pad {
        public final float left;
        public final float right;
        public final float top;
        public final float bottom;

        private float getHeight() {
            return top + bottom;
        }

        private float getWidth() {
            return left + right;
        }

        private Pad(float left, float right, float top, float bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        /**
         * The first value is used for left and right, the second for top and bottom.
         */
        private Pad(float left, float top) {
            this.left = this.right = left;
            this.top = this.bottom = top;
        }

        public Pad(float all) {
            this.left = this.top = this.right = this.bottom = all;
        }
    }

    /**
     * With scale 1 and offset 0 it spans x 700 to 1000 at y 70, 152 high. The offset both moves it
     * and widens it.
     */
    public static Bounds getDropButtonBounds() {
        float multiplier = Values.getInstance().globalScale;

        float width = Values.getInstance().halfWidthOffset + (multiplier * 300);
        float x = multiplier * 700 + Values.getInstance().halfWidthOffset;

        return new Bounds(x, 70 * multiplier, width, defaultButtonHeight * multiplier);
    }

    /**
     * Starts at x 80 without the offset, but its width includes the offset; at scale 1 and offset
     * 0 it covers 80 to 380.
     */
    public static Bounds getHoldButtonBounds() {
        float multiplier = Values.getInstance().globalScale;

        float width = Values.getInstance().halfWidthOffset + (multiplier * 300);
        float x = 80 * multiplier;

        return new Bounds(x, 70 * multiplier, width, defaultButtonHeight * multiplier);
    }

    /**
     * Sits between hold and drop: at scale 1 and offset 0 it spans 420 to 660, leaving 40 units on
     * each side.
     */
    public static Bounds getBombButtonBounds() {
        float multiplier = Values.getInstance().globalScale;

        float width = multiplier * 240;
        float x = (multiplier * 420) + Values.getInstance().halfWidthOffset;

        return new Bounds(x, 70 * multiplier, width, defaultButtonHeight * multiplier);
    }

    public static Bounds getBottomButtonBounds() {
        float multiplier = Values.getInstance().globalScale;
        float x = multiplier * 80;

        return new Bounds(x + Values.getInstance().halfWidthOffset, 70 * multiplier, defaultButtonWidth * multiplier, defaultButtonHeight * multiplier);
    }

    /**
     * 278 is 70 + 152 + 56, one button height plus a 56-unit gap above the bottom button.
     */
    public static Bounds getSecondBottomButtonBounds() {
        float multiplier = Values.getInstance().globalScale;
        float x = multiplier * 80;

        return new Bounds(x + Values.getInstance().halfWidthOffset, 278 * multiplier, defaultButtonWidth * multiplier, defaultButtonHeight * multiplier);
    }

    public static Bounds getScreenBounds() {
        return new Bounds(0f, 0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /**
     * Reaches 2% past every edge: a 1000 x 2000 screen gives x -20, y -40, w 1040, h 2080.
     */
    public static Bounds getScreenBoundsPlus() {
        return new Bounds(-Gdx.graphics.getWidth() * 0.02f, -Gdx.graphics.getHeight() * 0.02f, Gdx.graphics.getWidth() * 1.04f, Gdx.graphics.getHeight() * 1.04f);
    }

    /**
     * Sizes are scaled first, then a 60-unit margin is kept from the left and top; 100 x 100 at
     * scale 1 on a 2000-high screen sits at (60, 1840).
     */
    public static Bounds getLeftTopImageButtonBounds(float width, float height) {
        float value = Values.getInstance().globalScale;
        width *= value;
        height *= value;

        float topPadding = Gdx.graphics.getHeight() - (height + 60 * value);
        float leftPadding = 60 * value;
        return new Bounds(leftPadding, topPadding, width, height);
    }

    private static Bounds getLeftTop100ImageButtonBounds() {
        return getLeftTopImageButtonBounds(100f, 100f);
    }

    private static Bounds getLeftTop120ImageButtonBounds() {
        return getLeftTopImageButtonBounds(120f, 120f);
    }

    public static Bounds getRightTopButtonBounds() {
        float multiplier = Values.getInstance().globalScale;
        float width = multiplier * 100;
        float height = multiplier * 100;

        // A square of 100 units kept 70 units from the right and top edges.
        float x = Gdx.graphics.getWidth() - (multiplier * 70) - width;
        float y = Gdx.graphics.getHeight() - (multiplier * 70) - height;

        return new Bounds(x, y, width, height);
    }

    private static Bounds getPauseShopBounds() {
        float multiplier = Values.getInstance().globalScale;

        float width = 470 * multiplier;
        float height = defaultButtonHeight * multiplier;

        float x = (multiplier * 80) + Values.getInstance().halfWidthOffset;
        // The top edge lands at 1370 scaled units, so the height is subtracted. It is not tied to
        // the screen height, unlike the top-anchored getters.
        float y = (1370 * Values.getInstance().globalScale) - height;

        return new Bounds(x, y, width, height);
    }

    private static Bounds getPauseInfoBounds() {
        float multiplier = Values.getInstance().globalScale;

        float width = 450 * multiplier;
        float height = defaultButtonHeight * multiplier;

        float x = (multiplier * 80) + Values.getInstance().halfWidthOffset;
        float y = 1130 * Values.getInstance().globalScale;

        return new Bounds(x, y, width, height);
    }

    public static Bounds getBackButtonBounds() {
        float multiplier = Values.getInstance().globalScale;
        float size = multiplier * 120;
        float padding = 60 * multiplier;

        float y = Gdx.graphics.getHeight() - padding - size;

        return new Bounds(padding, y, size, size);
    }

    private static Bounds getNextBlockBounds() {
        float multiplier = Values.getInstance().globalScale;
        float width = multiplier * 100;
        float height = multiplier * 100;

        // The left edge is two widths from the right, leaving a gap one width wide to its right.
        float x = Gdx.graphics.getWidth() - (width + width);
        float y = Gdx.graphics.getHeight() - (multiplier * 50 + height);

        return new Bounds(x, y, width, height);
    }

    private static Bounds getSettingsButtonBounds() {
        float multiplier = Values.getInstance().globalScale;
        float size = multiplier * 100;
        float padding = 60 * multiplier;

        float y = Gdx.graphics.getHeight() - padding - size;

        return new Bounds(padding, y, size, size);
    }

    private static Bounds getLogoBounds() {
        final float multiplier = Values.getInstance().globalScale;
        final float w = 280 * multiplier;
        final float h = w;
        final float x = (Gdx.graphics.getWidth() - w) / 2;
        // Centred horizontally, and centred vertically on getCenterOffsetBottom.
        final float y = Values.getInstance().getCenterOffsetBottom() - (h / 2);

        return new Bounds(x, y, w, h);
    }

    public static Pad getDefaultButtonPad() {
        // 5% of screen width on all four sides.
        return new Pad(Gdx.graphics.getWidth() * 0.05f);
    }

    /**
     * Row 0 has its bottom edge 600 scaled units below the top; each further row is 208 lower, one
     * 152 button plus a 56 gap.
     */
    private static Bounds getStartMenuFullButtonBounds(int row) {
        final float multiplier = Values.getInstance().globalScale;
        return new Bounds(Values.getInstance().halfWidthOffset + multiplier * 80, Gdx.graphics.getHeight() - (multiplier * 600 + row * 208 * multiplier), defaultButtonWidth * multiplier, defaultButtonHeight * multiplier);
    }

    /**
     * Two 433-wide columns with a 54 gap fill the 920 button width; at scale 1, column 1 starts at
     * 80 + 487.
     */
    private static Bounds getStartMenuHalfButtonBounds(int row, int column) {
        final float multiplier = Values.getInstance().globalScale;
        float w = 433 * multiplier;
        return new Bounds(Values.getInstance().halfWidthOffset + multiplier * 80 + (54 * multiplier + w) * column, Gdx.graphics.getHeight() - (multiplier * 600 + row * 208 * multiplier), w, defaultButtonHeight * multiplier);
    }

    private static Bounds getStartMenuTableBounds() {
        final float multiplier = Values.getInstance().globalScale;
        return new Bounds(multiplier * 80 + Values.getInstance().halfWidthOffset, Gdx.graphics.getHeight() * 0.2f, defaultButtonWidth * multiplier, Gdx.graphics.getHeight() * 0.5f);
    }

    /**
     * Starts at the lowest row, howMany - 1, and is widened by 3% of screen width on every side.
     * At scale 1, howMany 4 and stars 0, the inner height is 4 * 152 + 3 * 56 = 776.
     */
    private static Bounds getStartMenuTableBounds(int stars, int howMany) {
        final float multiplier = Values.getInstance().globalScale;
        float x = multiplier * 80 + Values.getInstance().halfWidthOffset;
        float y = Gdx.graphics.getHeight() - (multiplier * 600 + (howMany - 1) * 208 * multiplier);
        float pad = Gdx.graphics.getWidth() * 0.03f;
        x -= pad;
        y -= pad;
        float w = defaultButtonWidth * multiplier + pad * 2;
        float h = defaultButtonHeight * multiplier * (howMany - stars) + (multiplier * 56 * (howMany - stars - 1)) + pad * 2;
        return new Bounds(x, y, w, h);
    }

    public static Texture createWhiteLineTexture(int width, int height) {
        Pixmap pixmap;
        pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);

        pixmap.setColor(Color.rgba8888(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, Color.WHITE.a));

        // A full-width line on every row fills the whole pixmap.
        for (int y = 0; y < height; y++) {
            pixmap.drawLine(0, y, width, y);
        }

        Texture texture = new Texture(pixmap);
        // The texture holds its own copy of the pixels, so the pixmap's native memory is freed.
        pixmap.dispose();
        return texture;
    }

    /**
     * Builds a new texture on each call and wraps it.
     */
    private static Image createWhiteLine(int width, int height) {
        return new Image(createWhiteLineTexture(width, height));
    }
}
