/*
 * A scene2d Label that draws its text with a font shader taken from FontController and can shorten
 * its text with trailing dots to fit its width. The Builder collects the text, either a skin with
 * a style name or a LabelStyle, geometry, alignment, listeners and a shader size type. build()
 * creates the label and applies settings in a fixed order: bounds, alpha, wrap, width, position,
 * alignment, centre, the dots flag and text, and color last. Later settings override earlier ones
 * where they touch the same property.
 */
package com.daldator.rotatris.context.ui.widgets.advanced;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.ui.UI;

import java.util.ArrayList;
import java.util.List;

public final class AdvLabel extends Label {

	/**
	 * Set on the batch only while this label draws; setShader(int) can replace it with another
	 * FontController shader.
	 */
	private ShaderProgram shaderProgram;

	public AdvLabel(CharSequence text, Label.LabelStyle style, ShaderProgram shaderProgram) {
		super(text, style);
		this.shaderProgram = shaderProgram;
	}

	public AdvLabel(CharSequence text, Skin skin, String styleName, ShaderProgram shaderProgram) {
		super(text, skin, styleName);
		this.shaderProgram = shaderProgram;
	}

	private AdvLabel(CharSequence text, Skin skin, ShaderProgram shaderProgram) {
		super(text, skin);
		this.shaderProgram = shaderProgram;
	}

	private AdvLabel(CharSequence text, Skin skin, String styleName, Color color, ShaderProgram shaderProgram) {
		super(text, skin, styleName, color);
		this.shaderProgram = shaderProgram;
	}

	private AdvLabel(CharSequence text, Skin skin, String styleName, String fontName, ShaderProgram shaderProgram) {
		super(text, skin, styleName, fontName);
		this.shaderProgram = shaderProgram;
	}

	private void setShader(ShaderProgram shaderProgram) {
		this.shaderProgram = shaderProgram;
	}

	// Shortens the text character by character until it fits the label width, appending "..."
	private String formatWithDots(String text) {

		// Measures with the style's font at natural width, with no wrapping, and compares against
		// the actor's current width.
		GlyphLayout layout = new GlyphLayout();
		layout.setText(this.getStyle().font, text);

		int count = 0;
		String result = text;
		// Each pass drops one more trailing character and appends "...", then measures again.
		// Example: width 100, "Highscore" measuring 130 becomes "Highscor...", then "Highsco...",
		// until one fits.
		while (layout.width > getWidth()) {
			count++;
			// Once every character is removed the result is "..." alone, even if that is still
			// wider than the label; a zero width turns any text that has visible width into "...".
			if (text.length() - count <= 0) {
				result = "...";
				break;
			}
			result = text.substring(0, text.length() - count) + "...";
			layout.setText(this.getStyle().font, result);
		}

		return result;
	}

	private GlyphLayout getLayout(String text) {
		GlyphLayout layout = new GlyphLayout();
		layout.setText(this.getStyle().font, text);

		return layout;
	}

	private GlyphLayout getLayoutWrapped(String text, float width) {
		GlyphLayout layout = new GlyphLayout();
		// Uses color white, alignment 1 (centre) and wrapping at the given width.
		layout.setText(this.getStyle().font, text, Color.WHITE, width, 1, true);

		return layout;
	}

	/**
	 * Read by setText, so it must be set before the text for truncation to apply.
	 */
	boolean withFormatWithDots = false;

	private void setWithFormatWithDots(boolean withFormat) {
		withFormatWithDots = withFormat;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Resetting to null afterwards returns the batch to its default shader for the actors
		// drawn next.
		batch.setShader(shaderProgram);
		// Draw slightly lower to compensate for the font's vertical offset
		float y = this.getY();
		// Label.draw positions text from getY, so y is lowered by 7% of the height and then
		// restored. Layout and hit testing keep the original value; for a height of 40 the text
		// draws 2.8 units lower.
		super.setY(y - getHeight() * 0.07f);
		super.draw(batch, parentAlpha);
		super.setY(y);
		batch.setShader(null);
	}

	public void setAlpha(float alpha) {
		// Keeps the current RGB and replaces only alpha.
		this.setColor(getColor().r, getColor().g, getColor().b, alpha);
	}

	public void setCenter(float x, float y) {
		// Uses the current size, so the size must be final before this call.
		this.setPosition(x - this.getWidth() / 2, y - this.getHeight() / 2);
	}

	public void setFontColor(Color color) {
		// The new style keeps only the font and the given color; any other setting of the previous
		// style is not carried over.
		this.setStyle(new Label.LabelStyle(getStyle().font, color));
	}

	public void setShader(int fontSizeType) {
		shaderProgram = FontController.getInstance().getFontShader(fontSizeType);
	}

	@Override
	public void setText(CharSequence newText) {
		// Truncates against the width at the time of the call; changing the width later does not
		// shorten the text again.
		if (withFormatWithDots) {
			String text = formatWithDots(newText.toString());
			super.setText(text);
		}
		else {
			super.setText(newText);
		}
		
	}

	public static final class Builder {
		public Label.LabelStyle style;
		private Skin skin;

		private String text;
		private String styleName;
		private Color color;
		/**
		 * 1 is opaque; withAlpha sets it to 0, fully transparent.
		 */
		public float alpha = 1;
		private UI.Bounds bounds;
		private List<InputListener> listeners = new ArrayList<InputListener>();
		/**
		 * Applied only when both alignments are given, through withAlign.
		 */
		private Integer labelAlign = null;
		private Integer lineAlign = null;
		public int shader = FontController.FONT_SHADER.NORMAL;
		private Vector2 center;

		public Builder(String text) {
			this.text = text;
		}

		private Vector2 position;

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

		private Builder withColor(Color color) {
			this.color = color;
			return this;
		}

		public final Builder withCenter(float x, float y) {
			this.center = new Vector2(x, y);
			return this;
		}

		private Builder withListener(InputListener listener) {
			this.listeners.add(listener);
			return this;
		}

		public final Builder withFont(BitmapFont font) {
			this.style = new Label.LabelStyle(font, Color.WHITE);
			return this;
		}

		public final Builder withFont(BitmapFont font, Color fontColor) {
			this.style = new Label.LabelStyle(font, fontColor);
			return this;
		}

		public final Builder withPosition(float x, float y) {
			this.position = new Vector2(x, y);
			return this;
		}

		public final Builder withShader(int shaderSize) {
			this.shader = shaderSize;
			return this;
		}

		private Builder withSkin(Skin skin) {
			this.skin = skin;
			return this;
		}

		private Builder withStyle(Label.LabelStyle style) {
			this.style = style;
			return this;
		}

		private Builder withStyleName(String styleName) {
			this.styleName = styleName;
			return this;
		}

		public final Builder withWrap(float width) {
			this.wrap = true;
			this.width = width;
			return this;
		}

		public final Builder withFormatWithDots(float width) {
			this.formatWithDots = true;
			this.width = width;
			return this;
		}

		boolean formatWithDots = false;

		public final AdvLabel build() {

			ShaderProgram shaderProgram = FontController.getInstance().getFontShader(shader);
			AdvLabel label;

			// A skin with a style name takes precedence over a LabelStyle; with neither, build
			// fails.
			if (skin != null && styleName != null) {
				label = new AdvLabel(text, skin, styleName, shaderProgram);
			}
			else if (style != null) {
				label = new AdvLabel(text, style, shaderProgram);
			}
			else {
				throw new RuntimeException("not all values supplied");
			}

			for (InputListener listener : listeners) {
				label.addListener(listener);
			}

			if (bounds != null) {
				label.setBounds(bounds.x, bounds.y, bounds.w, bounds.h);
			}

			label.setAlpha(alpha);

			if (wrap) {
				label.setWrap(true);
			}

			// Applied after bounds, so it overrides the bounds width, and truncation below
			// measures against it.
			if (width != null) {
				label.setWidth(width);
			}

			if (position != null) {
				label.setPosition(position.x, position.y);
			}

			if (labelAlign != null && lineAlign != null) {
				label.setAlignment(labelAlign, lineAlign);
			}

			// Runs after size and position, so a centre overrides any position set.
			if (center != null) {
				label.setCenter(center.x, center.y);
			}

			// The text is set again after the flag so the constructor's text is truncated against
			// the final width.
			label.setWithFormatWithDots(formatWithDots);
			label.setText(text);

			// setColor replaces all four components, so a color given here also overrides the
			// alpha applied above.
			if (color != null) {
				label.setColor(color);
			}

			return label;
		}
	}
}
