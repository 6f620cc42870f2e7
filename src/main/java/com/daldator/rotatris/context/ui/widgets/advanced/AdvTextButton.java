/*
 * A Button whose single table cell holds an AdvLabel, so its caption is drawn with a
 * FontController shader. The constructor builds that label from the button style's font and color,
 * centres and wraps it, pads below it and sizes the button to its preferred size. On each draw the
 * font color is chosen from the button state and written into the label's style before the
 * children draw. The Builder creates the button from a skin with a style name or from a style,
 * then adds listeners, table padding, bounds widened by that padding and an alignment origin.
 */
package com.daldator.rotatris.context.ui.widgets.advanced;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.ui.UI;

import java.util.ArrayList;
import java.util.List;

public final class AdvTextButton extends com.badlogic.gdx.scenes.scene2d.ui.Button {

	/**
	 * Kept so draw can choose state-dependent font colors.
	 */
	private TextButton.TextButtonStyle style;
	String text;

	private AdvLabel label;

	public AdvTextButton(String text, Skin skin, String styleName, int shaderSize) {
		this(text, skin.get(styleName, TextButton.TextButtonStyle.class), shaderSize);
		this.setSkin(skin);
	}

	public AdvTextButton(String text, TextButton.TextButtonStyle style, int shaderSize) {
		super();
		setStyle(style);

		this.style = style;

		// The label gets its own LabelStyle, so draw can overwrite its fontColor without changing
		// the button style's fontColor.
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = style.font;
		labelStyle.fontColor = style.fontColor;

		this.text = text;

		// A placeholder text is used to size the label, then cleared
		boolean empty = false;
		// A null text is replaced by a placeholder so the label has a real height for padding and
		// sizing; it is cleared once the size is set. The text field keeps null.
		if (text == null) { text = "empty"; empty = true; }
		AdvLabel.Builder labelBuilder = new AdvLabel.Builder(text);
		labelBuilder.style = labelStyle;
		labelBuilder.shader = shaderSize;
		label = labelBuilder.build();
		label.setAlignment(1);
		label.setWrap(true);

		// Bottom padding is a quarter of the label height; a 40-high label gets 10 units below it.
		this.add(label).pad(0, 0, 0.25f * label.getHeight(), 0).expand().fill();

		// Gives the button a usable size even when no bounds are set later.
		this.setSize(this.getPrefWidth(), this.getPrefHeight());
		
		if(empty) setText("");
	}

	private void setBounds(UI.Bounds bounds, UI.Pad pad) {
		if (pad == null) {
			setBounds(bounds);
		}
		else {
			// Grows the rectangle by the padding on each side. Bounds (100, 100, 200, 50) with
			// left and right 10, top and bottom 5 become (90, 95, 220, 60).
			this.setBounds(bounds.x - pad.left, bounds.y - pad.bottom, bounds.w + pad.left + pad.right, bounds.h + pad.top + pad.bottom);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color fontColor;
		// Priority is disabled, pressed, checked (checked-over when hovered), over, then the
		// normal color; a state is skipped when its color is null.
		if (this.isDisabled() && this.style.disabledFontColor != null) {
			fontColor = this.style.disabledFontColor;
		}
		else if (this.isPressed() && this.style.downFontColor != null) {
			fontColor = this.style.downFontColor;
		}
		else if (this.isChecked() && this.style.checkedFontColor != null) {
			fontColor = (this.isOver() && this.style.checkedOverFontColor != null) ? this.style.checkedOverFontColor : this.style.checkedFontColor;
		}
		else if (this.isOver() && this.style.overFontColor != null) {
			fontColor = this.style.overFontColor;
		}
		else {
			fontColor = this.style.fontColor;
		}
		// The label is a child drawn inside super.draw, so the new color shows in the same frame.
		if (fontColor != null)
			this.label.getStyle().fontColor = (fontColor);

		super.draw(batch, parentAlpha);
	}

	public void setBounds(UI.Bounds bounds) {
		this.setBounds(bounds.x, bounds.y, bounds.w, bounds.h);
	}

	@Override
	public void setDisabled(boolean isDisabled) {
		// Makes a disabled button ignore input as well as look disabled.
		if (isDisabled)
			this.setTouchable(Touchable.disabled);
		else
			this.setTouchable(Touchable.enabled);
		super.setDisabled(isDisabled);
	}

	public void setText(String text) {
		this.label.setText(text);
		// Alignment is applied again after each text change.
		this.label.setAlignment(1);
	}

	public static final class Builder {
		public TextButton.TextButtonStyle style;
		public Skin skin;
		public String text;
		public String styleName;
		public UI.Bounds bounds;
		public UI.Pad pad;
		public Integer alignment;
		List<InputListener> listeners = new ArrayList<InputListener>();
		public int shader = FontController.FONT_SHADER.NORMAL;

		public Builder() {
			// Text defaults to empty rather than null, so the constructor's placeholder path runs
			// only when null is set explicitly.
			text = "";
		}

		private Builder withBounds(UI.Bounds bounds) {
			this.bounds = bounds;
			return this;
		}

		private Builder withOriginAlign(Integer align) {
			this.alignment = align;
			return this;
		}

		private Builder withPad(UI.Pad pad) {
			this.pad = pad;
			return this;
		}

		private Builder withShader(int shaderSize) {
			this.shader = shaderSize;
			return this;
		}

		private Builder withSkin(Skin skin) {
			this.skin = skin;
			return this;
		}

		private Builder withStyle(TextButton.TextButtonStyle style) {
			this.style = style;
			return this;
		}

		private Builder withStyleName(String styleName) {
			this.styleName = styleName;
			return this;
		}

		private Builder withText(String text) {
			this.text = text;
			return this;
		}

		public final Builder withListener(InputListener listener) {
			this.listeners.add(listener);
			return this;
		}

		public final AdvTextButton build() {
			AdvTextButton button;

			if (this.skin != null && this.styleName != null) {
				button = new AdvTextButton(this.text, skin, this.styleName, shader);
			}
			else if (this.style != null) {
				button = new AdvTextButton(this.text, this.style, shader);
				if (this.skin != null)
					button.setSkin(this.skin);
			}
			else {
				throw new RuntimeException("Not all needed values are set");
			}

			for (InputListener listener : listeners) {
				button.addListener(listener);
			}

			// Padding the table and then widening the bounds by the same padding keeps the content
			// area equal to the given bounds.
			if (pad != null) {
				button.pad(pad.top, pad.left, pad.bottom, pad.right);
			}

			if (bounds != null) {
				button.setBounds(this.bounds, this.pad);
			}

			if (this.alignment != null) {
				// Sets the origin from an alignment value used for scaling and rotation.
				button.setOrigin(this.alignment);
			}

			return button;
		}
	}
}
