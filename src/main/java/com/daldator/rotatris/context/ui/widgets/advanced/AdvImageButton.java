/*
 * An ImageButton subclass whose disabled state also blocks touch, plus a Builder for it. The
 * Builder picks a style source, attaches listeners and padding, and sizes the button from bounds
 * or from its initial size times the global asset scale. Only then does it override individual
 * style images. build throws if no style source is given. Because sizing comes first, the size
 * reflects the images of the style the button was created with.
 */
package com.daldator.rotatris.context.ui.widgets.advanced;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.managers.SkinManager;

import java.util.ArrayList;
import java.util.List;

public final class AdvImageButton extends ImageButton {
    public AdvImageButton(ImageButton.ImageButtonStyle style) {
        super(style);
    }

    private AdvImageButton(Skin skin) {
        super(skin);
    }

    public AdvImageButton(Skin skin, String styleName) {
        super(skin, styleName);
    }

    public AdvImageButton(Drawable imageUp) {
        super(imageUp);
    }

    private AdvImageButton(Drawable imageUp, Drawable imageDown) {
        super(imageUp, imageDown);
    }

    private AdvImageButton(Drawable imageUp, Drawable imageDown, Drawable imageChecked) {
        super(imageUp, imageDown, imageChecked);
    }

    @Override
    public final void setDisabled(boolean isDisabled) {
        if (isDisabled) {
            setTouchable(Touchable.disabled);
        } else {
            setTouchable(Touchable.enabled);
        }
        super.setDisabled(isDisabled);
    }

    public final static class Builder {
        private Skin skin;
        private ImageButton.ImageButtonStyle style;
        private ShaderProgram shader;
        private String styleName;
        private List<InputListener> listeners = new ArrayList<>();
        public Drawable imageUp;
        public Drawable imageDown;
        public Drawable imageChecked;
        public UI.Bounds bounds;
        public UI.Pad pad;
        public float scale = 1;
        private Integer originAlign = null;

        private Builder withBounds(UI.Bounds bounds) {
            this.bounds = bounds;
            return this;
        }

        private Builder withChecked(Drawable imageChecked) {
            this.imageChecked = imageChecked;
            return this;
        }

        private Builder withChecked(String imageChecked) {
            this.imageChecked = SkinManager.findDrawable(imageChecked);
            return this;
        }

        private Builder withDown(Drawable imageDown) {
            this.imageDown = imageDown;
            return this;
        }

        private Builder withDown(String imageDown) {
            this.imageDown = SkinManager.findDrawable(imageDown);
            return this;
        }

        public final Builder withListener(InputListener listener) {
            this.listeners.add(listener);
            return this;
        }

        private Builder withOriginAlign(int align) {
            this.originAlign = align;
            return this;
        }

        private Builder withPad(UI.Pad pad) {
            this.pad = pad;
            return this;
        }

        private Builder withScale(float scale) {
            this.scale = scale;
            return this;
        }

        private Builder withSkin(Skin skin) {
            this.skin = skin;
            return this;
        }

        private Builder withStyle(ImageButton.ImageButtonStyle style) {
            this.style = style;
            return this;
        }

        private Builder withStyleName(String styleName) {
            this.styleName = styleName;
            return this;
        }

        private Builder withUp(Drawable imageUp) {
            this.imageUp = imageUp;
            return this;
        }

        private Builder withUp(String imageUp) {
            this.imageUp = SkinManager.findDrawable(imageUp);
            return this;
        }

        public final AdvImageButton build() {
            AdvImageButton res;
            // Source precedence: skin with style name, then a style object, then an up image; with
            // none of these build throws.
            if (this.skin != null && this.styleName != null) {
                res = new AdvImageButton(this.skin, this.styleName);
            } else if (this.style != null) {
                res = new AdvImageButton(this.style);
            } else if (this.imageUp != null) {
                res = new AdvImageButton(this.imageUp);
            } else {
                throw new RuntimeException("Not all needed values are set");
            }

            for (InputListener listener : this.listeners) {
                res.addListener(listener);
            }
            // Padding goes onto the button's table before sizing, so the sizes below can include
            // it.
            if (pad != null) {
                res.pad(pad.top, pad.left, pad.bottom, pad.right);
            }
            if (bounds != null) {
                // Bounds describe the content area and the pads are added outside it: bounds 10,
                // 10, 100, 50 with pad 5 on every side give setBounds(5, 5, 110, 60).
                if (pad == null) {
                    res.setBounds(bounds.x, bounds.y, bounds.w, bounds.h);
                } else {
                    res.setBounds(bounds.x - pad.left, bounds.y - pad.bottom,
                            bounds.w + pad.left + pad.right, bounds.h + pad.top + pad.bottom);
                }
            } else if (pad != null) {
                // Without bounds, the width the button has right after construction is multiplied
                // by the global asset scale and the pads are added; width 80 at scale 1.5 with
                // side pads 4 and 6 gives 130.
                res.setSize(res.getWidth() * Values.getInstance().getGlobalAssetScale() + pad.left + pad.right,
                        res.getHeight() * Values.getInstance().getGlobalAssetScale() + pad.top + pad.bottom);
            } else {
                res.setSize(res.getWidth() * Values.getInstance().getGlobalAssetScale(),
                        res.getHeight() * Values.getInstance().getGlobalAssetScale());
            }

            if (skin != null) {
                res.setSkin(skin);
            }
            // Images set on the builder are written into the button's style object after creation,
            // replacing that style's up, down and checked images.
            if (imageUp != null) {
                res.getStyle().imageUp = imageUp;
            }
            if (imageDown != null) {
                res.getStyle().imageDown = imageDown;
            }
            if (imageChecked != null) {
                res.getStyle().imageChecked = imageChecked;
            }
            // The origin is set after sizing so align-based origins use the final size; scale is
            // applied last.
            if (originAlign != null) {
                res.setOrigin(originAlign.intValue());
            }
            res.setScale(scale);
            return res;
        }
    }
}
