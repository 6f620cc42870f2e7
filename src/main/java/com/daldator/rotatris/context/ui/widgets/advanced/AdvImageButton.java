package com.daldator.rotatris.context.ui.widgets.advanced;

import com.badlogic.gdx.f.a.b.e;
import com.badlogic.gdx.f.a.b.h;
import com.badlogic.gdx.f.a.c.f;
import com.badlogic.gdx.f.a.g;
import com.badlogic.gdx.f.a.i;
import com.badlogic.gdx.graphics.glutils.q;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.managers.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Image button that also blocks touch input while disabled.
 */
public final class AdvImageButton extends e {
    public AdvImageButton(e.a_2 style) {
        super(style);
    }

    private AdvImageButton(h skin) {
        super(skin);
    }

    public AdvImageButton(h skin, String styleName) {
        super(skin, styleName);
    }

    public AdvImageButton(f imageUp) {
        super(imageUp);
    }

    private AdvImageButton(f imageUp, f imageDown) {
        super(imageUp, imageDown);
    }

    private AdvImageButton(f imageUp, f imageDown, f imageChecked) {
        super(imageUp, imageDown, imageChecked);
    }

    @Override
    public final void setDisabled(boolean isDisabled) {
        if (isDisabled) {
            // Touch is turned off along with the disabled state, so the actor ignores input
            // entirely rather than only looking disabled.
            touchable = i.b;
        } else {
            touchable = i.a;
        }
        super.setDisabled(isDisabled);
    }

    public final static class Builder {
        private h skin;
        private e.a_2 style;
        private q shader;
        private String styleName;
        private List<g> listeners = new ArrayList<>();
        public f imageUp;
        public f imageDown;
        public f imageChecked;
        public UI.Bounds bounds;
        public UI.Pad pad;
        public float scale = 1;
        private Integer originAlign = null;

        private Builder withBounds(UI.Bounds bounds) {
            this.bounds = bounds;
            return this;
        }

        private Builder withChecked(f imageChecked) {
            this.imageChecked = imageChecked;
            return this;
        }

        private Builder withChecked(String imageChecked) {
            this.imageChecked = SkinManager.findDrawable(imageChecked);
            return this;
        }

        private Builder withDown(f imageDown) {
            this.imageDown = imageDown;
            return this;
        }

        private Builder withDown(String imageDown) {
            this.imageDown = SkinManager.findDrawable(imageDown);
            return this;
        }

        public final Builder withListener(g listener) {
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

        private Builder withSkin(h skin) {
            this.skin = skin;
            return this;
        }

        private Builder withStyle(e.a_2 style) {
            this.style = style;
            return this;
        }

        private Builder withStyleName(String styleName) {
            this.styleName = styleName;
            return this;
        }

        private Builder withUp(f imageUp) {
            this.imageUp = imageUp;
            return this;
        }

        private Builder withUp(String imageUp) {
            this.imageUp = SkinManager.findDrawable(imageUp);
            return this;
        }

        /**
         * Construction priority: skin with style name, then style, then an up image; with none of
         * these it throws.
         */
        public final AdvImageButton build() {
            AdvImageButton res;
            if (this.skin != null && this.styleName != null) {
                res = new AdvImageButton(this.skin, this.styleName);
            } else if (this.style != null) {
                res = new AdvImageButton(this.style);
            } else if (this.imageUp != null) {
                res = new AdvImageButton(this.imageUp);
            } else {
                throw new RuntimeException("Not all needed values are set");
            }

            for (g listener : this.listeners) {
                res.addListener(listener);
            }
            if (pad != null) {
                // Padding is given to pad() in top, left, bottom, right order, unlike the left and
                // right order UI.Pad is read in below.
                res.pad(pad.top, pad.left, pad.bottom, pad.right);
            }
            if (bounds != null) {
                if (pad == null) {
                    res.setBounds(bounds.x, bounds.y, bounds.w, bounds.h);
                } else {
                    res.setBounds(bounds.x - pad.left, bounds.y - pad.bottom,
                            bounds.w + pad.left + pad.right, bounds.h + pad.top + pad.bottom);
                }
            } else if (pad != null) {
                // With no bounds, the natural size is multiplied by the asset scale and the
                // padding is added without scaling.
                res.setSize(res.width * Values.getInstance().getGlobalAssetScale() + pad.left + pad.right,
                        res.height * Values.getInstance().getGlobalAssetScale() + pad.top + pad.bottom);
            } else {
                res.setSize(res.width * Values.getInstance().getGlobalAssetScale(),
                        res.height * Values.getInstance().getGlobalAssetScale());
            }

            if (skin != null) {
                res.skin = skin;
            }
            // Explicit images replace the ones in the style after construction; they apply to the
            // style object the button holds.
            if (imageUp != null) {
                res.style.a = imageUp;
            }
            if (imageDown != null) {
                res.style.b = imageDown;
            }
            if (imageChecked != null) {
                res.style.d = imageChecked;
            }
            if (originAlign != null) {
                res.setOrigin(originAlign.intValue());
            }
            res.setScale(scale);
            return res;
        }
    }
}
