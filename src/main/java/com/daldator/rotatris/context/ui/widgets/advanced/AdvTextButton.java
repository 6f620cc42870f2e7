package com.daldator.rotatris.context.ui.widgets.advanced;

import com.badlogic.gdx.f.a.b.f;
import com.badlogic.gdx.f.a.b.h;
import com.badlogic.gdx.f.a.b.k;
import com.badlogic.gdx.f.a.g;
import com.badlogic.gdx.f.a.i;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.ui.UI;

import java.util.ArrayList;
import java.util.List;

/**
 * Button whose text is an AdvLabel, so button text uses the same font shader as other labels.
 */
public final class AdvTextButton extends com.badlogic.gdx.f.a.b.a_2 {

	private k.a_2 style;
	String text;

	private AdvLabel label;

	public AdvTextButton(String text, h skin, String styleName, int shaderSize) {
		this(text, skin.get(styleName, k.a_2.class), shaderSize);
		this.skin = skin;
	}

	public AdvTextButton(String text, k.a_2 style, int shaderSize) {
		super();
		setStyle(style);

		this.style = style;

		f.a_2 labelStyle = new f.a_2();
		labelStyle.a = style.font;
		labelStyle.b = style.fontColor;

		this.text = text;

		// A placeholder text is used to size the label, then cleared
		boolean empty = false;
		// A null text is sized as "empty" so the label gets a real height for padding and
		// preferred size, then it is cleared to "".
		if (text == null) { text = "empty"; empty = true; }
		AdvLabel.Builder labelBuilder = new AdvLabel.Builder(text);
		labelBuilder.style = labelStyle;
		labelBuilder.shader$59baa113 = shaderSize;
		label = labelBuilder.build();
		label.setAlignment$13462e();
		label.setWrap$1385ff();

		// Bottom padding is a quarter of the label height.
		this.add(label).a(0, 0, 0.25f * label.height, 0).h().b();

		// The size is fixed from the preferred size while the placeholder is still present.
		this.setSize(this.getPrefWidth(), this.getPrefHeight());
		
		if(empty) setText("");
	}

	private void setBounds(UI.Bounds bounds, UI.Pad pad) {
		if (pad == null) {
			setBounds(bounds);
		}
		else {
			// Grows the bounds outward by the padding on each side, so the content area keeps the
			// given bounds.
			this.setBounds(bounds.x - pad.left, bounds.y - pad.bottom, bounds.w + pad.left + pad.right, bounds.h + pad.top + pad.bottom);
		}
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
		com.badlogic.gdx.graphics.b_2 fontColor;
		// Colour order is disabled, then pressed, then checked (with checked-over), then over,
		// then normal; a state with no colour set falls through to the next.
		if (this.isDisabled && this.style.disabledFontColor != null) {
			fontColor = this.style.disabledFontColor;
		}
		else if (this.isPressed() && this.style.downFontColor != null) {
			fontColor = this.style.downFontColor;
		}
		else if (this.isChecked && this.style.checkedFontColor != null) {
			fontColor = (this.isOver() && this.style.checkedOverFontColor != null) ? this.style.checkedOverFontColor : this.style.checkedFontColor;
		}
		else if (this.isOver() && this.style.overFontColor != null) {
			fontColor = this.style.overFontColor;
		}
		else {
			fontColor = this.style.fontColor;
		}
		// Writes the colour into the label style on every draw, so a colour set on the label
		// itself gets overwritten.
		if (fontColor != null)
			this.label.style.b = (fontColor);

		super.draw(batch, parentAlpha);
	}

	public void setBounds(UI.Bounds bounds) {
		this.setBounds(bounds.x, bounds.y, bounds.w, bounds.h);
	}

	@Override
	public void setDisabled(boolean isDisabled) {
		// A disabled button also stops taking touch input, not only changing its look.
		if (isDisabled)
			this.touchable$6af6016b = i.b;
		else
			this.touchable$6af6016b = i.a;
		super.setDisabled(isDisabled);
	}

	public void setText(String text) {
		this.label.setText(text);
		// The alignment is applied again after every text change.
		this.label.setAlignment$13462e();
	}

	public static final class Builder {
		public k.a_2 style;
		public h skin;
		public String text;
		public String styleName;
		public UI.Bounds bounds;
		public UI.Pad pad;
		public Integer alignment;
		List<g> listeners = new ArrayList<g>();
		public int shader$59baa113 = FontController.FONT_SHADER.NORMAL$59baa113;

		public Builder() {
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
			this.shader$59baa113 = shaderSize;
			return this;
		}

		private Builder withSkin(h skin) {
			this.skin = skin;
			return this;
		}

		private Builder withStyle(k.a_2 style) {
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

		public final Builder withListener(g listener) {
			this.listeners.add(listener);
			return this;
		}

		public final AdvTextButton build() {
			AdvTextButton button;

			if (this.skin != null && this.styleName != null) {
				button = new AdvTextButton(this.text, skin, this.styleName, shader$59baa113);
			}
			else if (this.style != null) {
				button = new AdvTextButton(this.text, this.style, shader$59baa113);
				if (this.skin != null)
					button.skin = this.skin;
			}
			else {
				throw new RuntimeException("Not all needed values are set");
			}

			for (g listener : listeners) {
				button.addListener(listener);
			}

			// Padding is applied before bounds, and the same pad also enlarges the bounds.
			if (pad != null) {
				button.pad(pad.top, pad.left, pad.bottom, pad.right);
			}

			if (bounds != null) {
				button.setBounds(this.bounds, this.pad);
			}

			if (this.alignment != null) {
				button.setOrigin(this.alignment);
			}

			return button;
		}
	}
}
