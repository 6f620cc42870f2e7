package com.daldator.rotatris.context.ui.widgets.advanced;

import com.badlogic.gdx.f.a.b.h;
import com.badlogic.gdx.f.a.b.l;
import com.badlogic.gdx.graphics.glutils.q;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.ShaderFont;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.UI;

/**
 * Text field that draws its text through its own shader program and can move its parent out of the
 * way of the on-screen keyboard.
 */
public class AdvTextField extends l {

	q shaderProgram;

	public AdvTextField(String text, h skin, String styleName, q shaderProgram) {
		super(text, skin, styleName);
		this.shaderProgram = shaderProgram;
	}

	public AdvTextField(String text, l.g style, q shaderProgram) {
		super(text, style);
		this.shaderProgram = shaderProgram;
	}

	public AdvTextField(String text, h skin, q shaderProgram) {
		super(text, skin);
		this.shaderProgram = shaderProgram;
	}

	private void setAlpha(float alpha) {
		this.setColor(color.I, color.J, color.K, alpha);
	}

	private void setCenter(float x, float y) {
		this.setPosition(x - this.width / 2, y - this.height / 2);
	}

	@Override
	protected void drawText(com.badlogic.gdx.graphics.g2d.a_2 batch, com.badlogic.gdx.graphics.g2d.b_2 font, float x, float y) {
		batch.a(shaderProgram);
		// Draw slightly lower to compensate for the font's vertical offset
		float textY = y;
		float oldY = this.y;
		// The actor is moved down by 7% of its height while drawing and then restored; the text y
		// passed in is unchanged.
		super.setY(oldY - height * 0.07f);
		super.drawText(batch, font, x, textY);
		super.setY(oldY);
		batch.a((q) null);
	}

	/**
	 * Replaces both the keyboard handler and the text listener, so a listener set earlier is
	 * dropped.
	 */
	public final void setAdvKeyboardInteraction(com.badlogic.gdx.f.a.b_2 parent, final Runnable enterAction) {

		final AdvTextField field = this;

		// Moves the parent up while the on-screen keyboard is shown and back to the center when hidden
		this.keyboard = new l.a_2() {

			@Override
			public void show(boolean show) {
				com.badlogic.gdx.f.a.b_2 actor = parent;

				if (show) {
					// Places the parent near the top of the screen, with a margin of 60 scaled by
					// the global scale, over 0.3 seconds.
					float y = com.badlogic.gdx.g.b.b() - actor.height - Values.getInstance().globalScale * 60;
					actor.addAction(com.badlogic.gdx.f.a.a.a_2.a(actor.x_2, y, 0.3f, null));

					// Gives this field keyboard focus while the keyboard is shown.
					AdvTextField.this.stage.b(field);

				}
				else {
					// When the keyboard hides, the parent moves back to the vertical centre.
					float y = (com.badlogic.gdx.g.b.b() - actor.height) / 2f;
					actor.addAction(com.badlogic.gdx.f.a.a.a_2.a(actor.x_2, y, 0.3f, null));

				}
				com.badlogic.gdx.g.d.a(show);
			}
		};

		this.listener = new l.f() {
			@Override
			public void keyTyped(l textField, char c) {
				// Enter hides the keyboard first and then runs the optional action.
				if (c == '\n') {
					textField.keyboard.show(false);
					if (enterAction != null)
						enterAction.run();
				}
			}
		};
	}

	public static final class Builder {
		public l.g style;
		public h skin;
		public String text;
		public String styleName;
		public float alpha;
		public l.f listener;
		public UI.Bounds bounds;
		public int shader$59baa113;

		public com.badlogic.gdx.f.a.b_2 parent;

		public Runnable enterAction;

		public Builder() {
			this.text = "";
			this.alpha = 1;
			this.listener = null;
			this.shader$59baa113 = FontController.FONT_SHADER.NORMAL$59baa113;
		}

		private Builder withAdvancedKeyboardInteractions(com.badlogic.gdx.f.a.b_2 parent, Runnable enterAction) {
			this.parent = parent;
			this.enterAction = enterAction;
			return this;
		}

		private Builder withAlpha(float alpha) {
			this.alpha = alpha;
			return this;
		}

		private Builder withBounds(UI.Bounds bounds) {
			this.bounds = bounds;
			return this;
		}

		private Builder withListener(l.f listener) {
			this.listener = listener;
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

		private Builder withStyle(l.g style) {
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

		private AdvTextField build() {
			q shaderProgram = FontController.getInstance().getFontShader$6fcb310f(shader$59baa113);

			AdvTextField returnField;

			// A skin with a style name wins over a directly set style; with neither, build throws.
			if ((skin != null) && (styleName != null)) {
				returnField = new AdvTextField(this.text, this.skin, this.styleName, shaderProgram);
			}
			else if (this.style != null) {
				returnField = new AdvTextField(this.text, this.style, shaderProgram);
			}
			else {
				throw new RuntimeException("not all values supplied");
			}

			if (this.listener != null) {
				returnField.listener = this.listener;
			}

			if (bounds != null) {
				returnField.setBounds(this.bounds.x, this.bounds.y, this.bounds.w, this.bounds.h);
			}

			// Keyboard handling is set after the listener, so when a parent is given it replaces
			// the listener set here.
			if (parent != null) {
				returnField.setAdvKeyboardInteraction(parent, enterAction);
			}

			// Replaces the style's disabled font with a ShaderFont made from the main font, using
			// the chosen shader and the disabled colour.
			returnField.style.j = new ShaderFont(shader$59baa113, returnField.style.a, Colors.Widgets.disabledFont);

			float alpha = this.alpha;
			com.badlogic.gdx.graphics.b_2 color = returnField.color;
			// Keeps the field's RGB and applies only the builder's alpha, which defaults to 1.
			returnField.setColor(color.I, color.J, color.K, alpha);

			return returnField;
		}
	}
}
