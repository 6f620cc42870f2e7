package com.daldator.rotatris.context.ui.widgets.advanced;

import com.badlogic.gdx.f.a.b.f;
import com.badlogic.gdx.f.a.b.h;
import com.badlogic.gdx.f.a.g;
import com.badlogic.gdx.graphics.b_2;
import com.badlogic.gdx.graphics.g2d.d;
import com.badlogic.gdx.graphics.glutils.q;
import com.badlogic.gdx.math.k;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.ui.UI;

import java.util.ArrayList;
import java.util.List;

/**
 * Label that draws its text through its own shader program and can shorten its text with "..." to
 * fit its width.
 */
public final class AdvLabel extends f {

	private q shaderProgram;

	public AdvLabel(CharSequence text, f.a_2 style, q shaderProgram) {
		super(text, style);
		this.shaderProgram = shaderProgram;
	}

	public AdvLabel(CharSequence text, h skin, String styleName, q shaderProgram) {
		super(text, skin, styleName);
		this.shaderProgram = shaderProgram;
	}

	private AdvLabel(CharSequence text, h skin, q shaderProgram) {
		super(text, skin);
		this.shaderProgram = shaderProgram;
	}

	private AdvLabel(CharSequence text, h skin, String styleName, b_2 color, q shaderProgram) {
		super(text, skin, styleName, color);
		this.shaderProgram = shaderProgram;
	}

	private AdvLabel(CharSequence text, h skin, String styleName, String fontName, q shaderProgram) {
		super(text, skin, styleName, fontName);
		this.shaderProgram = shaderProgram;
	}

	private void setShader(q shaderProgram) {
		this.shaderProgram = shaderProgram;
	}

	// Shortens the text character by character until it fits the label width, appending "..."
	private String formatWithDots(String text) {

		d layout = new d();
		layout.a(this.style.a, text);

		int count = 0;
		String result = text;
		// Each pass drops one more character and measures again, so a long text costs one layout
		// per removed character.
		while (layout.b > width) {
			count++;
			// Once every character is dropped, only "..." is left, even if that alone is still
			// wider than the label.
			if (text.length() - count <= 0) {
				result = "...";
				break;
			}
			result = text.substring(0, text.length() - count) + "...";
			layout.a(this.style.a, result);
		}

		return result;
	}

	private d getLayout(String text) {
		d layout = new d();
		layout.a(this.style.a, text);

		return layout;
	}

	private d getLayoutWrapped(String text, float width) {
		d layout = new d();
		layout.a(this.style.a, text, b_2.c, width, 1);

		return layout;
	}

	boolean withFormatWithDots = false;

	private void setWithFormatWithDots(boolean withFormat) {
		withFormatWithDots = withFormat;
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
		// The shader is set only for this label's glyphs and reset to the batch default
		// afterwards, so later actors do not inherit it.
		batch.a(shaderProgram);
		// Draw slightly lower to compensate for the font's vertical offset
		float y = this.y;
		// Shifts the label down by 7% of its height, for example 3.5 units for a height of 50, and
		// restores y right after, so layout and hit tests keep the true position.
		super.setY(y - height * 0.07f);
		super.draw(batch, parentAlpha);
		super.setY(y);
		batch.a((q) null);
	}

	/**
	 * Keeps the current RGB and replaces only the alpha.
	 */
	public void setAlpha(float alpha) {
		this.setColor(color.I, color.J, color.K, alpha);
	}

	public void setCenter(float x, float y) {
		this.setPosition(x - this.width / 2, y - this.height / 2);
	}

	public void setFontColor(b_2 color) {
		// Builds a new style from the current font, so the font stays and only the colour changes.
		this.setStyle(new f.a_2(style.a, color));
	}

	public void setShader$79ea602e(int fontSizeType) {
		shaderProgram = FontController.getInstance().getFontShader$6fcb310f(fontSizeType);
	}

	@Override
	public void setText(CharSequence newText) {
		// The shortening uses the current width, so setWidth must come before setText for it to
		// work.
		if (withFormatWithDots) {
			String text = formatWithDots(newText.toString());
			super.setText(text);
		}
		else {
			super.setText(newText);
		}
		
	}

	/**
	 * Builder that needs either a skin with a style name or a style; it throws in build otherwise.
	 */
	public static final class Builder {
		public f.a_2 style;
		private h skin;

		private String text;
		private String styleName;
		private b_2 color;
		public float alpha = 1;
		private UI.Bounds bounds;
		private List<g> listeners = new ArrayList<g>();
		private Integer labelAlign = null;
		private Integer lineAlign = null;
		public int shader$59baa113 = FontController.FONT_SHADER.NORMAL$59baa113;
		private k center;

		public Builder(String text) {
			this.text = text;
		}

		private k position;

		private Float width = null;

		private boolean wrap = false;

		public final Builder withAlign(int labelAlign, int lineAlign) {
			this.labelAlign = labelAlign;
			this.lineAlign = lineAlign;
			return this;
		}

		private Builder withAlpha() {
			this.alpha = 0;
			return this;
		}

		private Builder withBounds(UI.Bounds bounds) {
			this.bounds = bounds;
			return this;
		}

		private Builder withColor(b_2 color) {
			this.color = color;
			return this;
		}

		public final Builder withCenter(float x, float y) {
			this.center = new k(x, y);
			return this;
		}

		private Builder withListener(g listener) {
			this.listeners.add(listener);
			return this;
		}

		public final Builder withFont(com.badlogic.gdx.graphics.g2d.b_2 font) {
			this.style = new f.a_2(font, b_2.c);
			return this;
		}

		public final Builder withFont(com.badlogic.gdx.graphics.g2d.b_2 font, b_2 fontColor) {
			this.style = new f.a_2(font, fontColor);
			return this;
		}

		public final Builder withPosition(float x, float y) {
			this.position = new k(x, y);
			return this;
		}

		private Builder withShaderSize(int shaderSize) {
			this.shader$59baa113 = shaderSize;
			return this;
		}

		private Builder withSkin(h skin) {
			this.skin = skin;
			return this;
		}

		private Builder withStyle(f.a_2 style) {
			this.style = style;
			return this;
		}

		private Builder withStyleName(String styleName) {
			this.styleName = styleName;
			return this;
		}

		public final Builder withWrap$57370ea4(float width) {
			this.wrap = true;
			this.width = width;
			return this;
		}

		/**
		 * Sets the width the "..." shortening measures against; it shares one width field with
		 * wrap.
		 */
		public final Builder withFormatWithDots$57370ea4(float width) {
			this.formatWithDots = true;
			this.width = width;
			return this;
		}

		boolean formatWithDots = false;

		public final AdvLabel build() {

			q shaderProgram = FontController.getInstance().getFontShader$6fcb310f(shader$59baa113);
			AdvLabel label;

			// A skin with a style name wins over a directly set style.
			if (skin != null && styleName != null) {
				label = new AdvLabel(text, skin, styleName, shaderProgram);
			}
			else if (style != null) {
				label = new AdvLabel(text, style, shaderProgram);
			}
			else {
				throw new RuntimeException("not all values supplied");
			}

			for (g listener : listeners) {
				label.addListener(listener);
			}

			if (bounds != null) {
				label.setBounds(bounds.x, bounds.y, bounds.w, bounds.h);
			}

			label.setAlpha(alpha);

			if (wrap) {
				label.setWrap$1385ff();
			}

			// Width is applied after wrap and before position and centring, so setCenter uses the
			// final width.
			if (width != null) {
				label.setWidth(width);
			}

			if (position != null) {
				label.setPosition(position.d, position.e);
			}

			if (labelAlign != null && lineAlign != null) {
				label.setAlignment(labelAlign, lineAlign);
			}

			// Centring comes after position, so it overrides any position that was set.
			if (center != null) {
				label.setCenter(center.d, center.e);
			}

			// The flag must be set before setText, or the first text would not be shortened.
			label.setWithFormatWithDots(formatWithDots);
			label.setText(text);

			// The colour is set last, so it replaces the alpha set earlier, including the default
			// alpha of 1.
			if (color != null) {
				label.setColor(color);
			}

			return label;
		}
	}
}
