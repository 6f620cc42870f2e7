/*
 * An Image subclass with a fluent Builder, and texture swapping that can keep size, origin and
 * center consistent. The Builder gathers a source (skin plus drawable name, a ready drawable, or
 * nothing), listeners, scale, alpha, bounds or size, rotation and origin. build applies these in a
 * fixed order. Three flags copied from the Builder decide what setTexture does on each swap:
 * resize to the new region, recenter the origin, and shift the image back so its center does not
 * move.
 */
package com.daldator.rotatris.context.ui.widgets.advanced;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Scaling;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.managers.SkinManager;

import java.util.ArrayList;
import java.util.List;

public final class AdvImage extends Image {
    /**
     * These are set only by Builder.build and steer setTexture.
     */
    private boolean dynamic = false;
    private boolean centered = false;
    private boolean dynamicPosition = false;

    public AdvImage() {
        super();
    }

    public AdvImage(Skin skin, String drawableName) {
        super(skin, drawableName);
    }

    public AdvImage(Drawable drawable) {
        super(drawable);
    }

    private AdvImage(Drawable drawable, Scaling scaling) {
        super(drawable, scaling);
    }

    private AdvImage(Drawable drawable, Scaling scaling, int align) {
        super(drawable, scaling, align);
    }

    private AdvImage(Texture texture) {
        super(texture);
    }

    private AdvImage(NinePatch sprite) {
        super(sprite);
    }

    public AdvImage(TextureRegion region) {
        super(region);
    }

    /**
     * Keeps the current RGB tint and replaces only alpha.
     */
    public final void setAlpha(float a) {
        this.setColor(this.getColor().r, this.getColor().g, this.getColor().b, a);
    }

    /**
     * Negating a scale mirrors the image about its origin, so the origin decides where the flipped
     * image ends up.
     */
    private void flip(boolean flipX, boolean flipY) {
        if (flipX) {
            this.setScaleX(-this.getScaleX());
        }

        if (flipY) {
            this.setScaleY(-this.getScaleY());
        }
    }

    private void originCenter() {
        this.setOrigin(this.getWidth() / 2, this.getHeight() / 2);
    }

    // alignment 1 = center
    private void setCenter(float cx, float cy) {
        this.setPosition(cx, cy, 1);
    }

    private float getAlpha() {
        return this.getColor().a;
    }

    public final void setTexture(TextureRegion texture) {
        // A null region clears the drawable but keeps size and position.
        if (texture == null) {
            super.setDrawable(null);
        } else {
            // The center is recorded before any resize because setSize keeps the bottom-left
            // corner fixed and so moves the center.
            float oldX = getX() + getWidth() / 2;
            float oldY = getY() + getHeight() / 2;

            if (dynamic)
                setSize(texture.getRegionWidth(), texture.getRegionHeight());
            // The origin is recentered after the resize so it matches the new size.
            if (centered)
                setOrigin(1);
            super.setDrawable(new TextureRegionDrawable(texture));

            // shift the image so its center stays where it was before resizing
            if (dynamicPosition) {
                float newX = getX() + getWidth() / 2;
                float newY = getY() + getHeight() / 2;
                setX(oldX + getX() - newX);
                setY(getY() + oldY - newY);
            }
        }
    }

    public final void setTexture(String texture) {
        // Looks the region up by name in the shared skin and passes it to the region overload.
        setTexture(SkinManager.getInstance().getRegion(texture));
    }

    public final static class Builder {
        String drawableName;
        public Drawable drawable;
        Skin skin;
        public List<InputListener> listeners = new ArrayList<>();
        public float scale = 1;
        public boolean dynamic = false;
        public boolean centered = false;
        public boolean dynamicPosition = false;
        public float alpha = 1;
        public UI.Bounds bounds;
        /**
         * Boxed fields stay null when unset, so build can skip them.
         */
        Float angle = null;
        Float width = null;
        Float height = null;
        Integer originAlign = null;
        Scaling scaling = null;

        public final Builder withAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        private Builder withBounds(UI.Bounds bounds) {
            this.bounds = bounds;
            return this;
        }

        private Builder withCentered() {
            this.centered = true;
            return this;
        }

        private Builder withDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        private Builder withDrawableName(String name) {
            this.drawableName = name;
            return this;
        }

        private Builder withDynamicPosition() {
            this.dynamicPosition = true;
            return this;
        }

        private Builder withDynamicSize() {
            this.dynamic = true;
            return this;
        }

        private Builder withListener(InputListener listener) {
            this.listeners.add(listener);
            return this;
        }

        private Builder withRotation(float angle) {
            this.angle = angle;
            return this;
        }

        private Builder withScale(float scale) {
            this.scale = scale;
            return this;
        }

        private Builder withScaling(Scaling scaling) {
            this.scaling = scaling;
            return this;
        }

        private Builder withSkin(Skin skin) {
            this.skin = skin;
            return this;
        }

        public final Builder withOriginAlign() {
            this.originAlign = 1;
            return this;
        }

        public final Builder withRegion(TextureRegion r) {
            this.drawable = new TextureRegionDrawable(r);
            return this;
        }

        public final Builder withRegion(String r) {
            this.drawable = SkinManager.getInstance().getDrawable(r);
            return this;
        }

        public final Builder withSize(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public final AdvImage build() {
            AdvImage res;
            // Source precedence: skin with drawable name, then a drawable, then an empty image.
            if (skin != null && drawableName != null) {
                res = new AdvImage(skin, drawableName);
            } else if (drawable != null) {
                res = new AdvImage(drawable);
            } else {
                res = new AdvImage();
            }

            for (InputListener listener : listeners) {
                res.addListener(listener);
            }
            res.dynamic = this.dynamic;
            res.centered = this.centered;
            res.dynamicPosition = this.dynamicPosition;
            res.setScale(scale);

            // Bounds win over withSize; a size is applied only when both width and height are set.
            if (bounds != null) {
                res.setBounds(bounds.x, bounds.y, bounds.w, bounds.h);
            } else if (width != null && height != null) {
                res.setSize(width, height);
            }
            res.setAlpha(alpha);
            // A rotation first moves the origin to the center so the image turns around its
            // middle.
            if (angle != null) {
                res.setOrigin(1);
                res.setRotation(angle);
            }
            // An explicit originAlign is applied after the rotation step, so it takes precedence
            // over that origin.
            if (originAlign != null) {
                res.setOrigin(originAlign.intValue());
            }
            if (scaling != null) {
                res.setScaling(scaling);
            }
            return res;
        }
    }
}
