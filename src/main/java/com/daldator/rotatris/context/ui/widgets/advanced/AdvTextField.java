/*
 * A TextField that draws its text with a FontController shader. A static helper wires on-screen
 * keyboard handling: showing the keyboard slides a parent actor near the top of the screen and
 * focuses the field, hiding it slides the parent back to the vertical centre, and Enter hides the
 * keyboard and then runs an optional action. The Builder creates the field from a skin with a
 * style name or from a style. It then attaches a listener, bounds and keyboard handling, replaces
 * the message font with a ShaderFont and applies alpha.
 */
package com.daldator.rotatris.context.ui.widgets.advanced;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.ShaderFont;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.UI;

public class AdvTextField extends TextField {

	/**
	 * Shader used only while the text is drawn.
	 */
	ShaderProgram shaderProgram;

	public AdvTextField(String text, Skin skin, String styleName, ShaderProgram shaderProgram) {
		super(text, skin, styleName);
		this.shaderProgram = shaderProgram;
	}

	public AdvTextField(String text, TextField.TextFieldStyle style, ShaderProgram shaderProgram) {
		super(text, style);
		this.shaderProgram = shaderProgram;
	}

	public AdvTextField(String text, Skin skin, ShaderProgram shaderProgram) {
		super(text, skin);
		this.shaderProgram = shaderProgram;
	}

	private void setAlpha(float alpha) {
		this.setColor(getColor().r, getColor().g, getColor().b, alpha);
	}

	private void setCenter(float x, float y) {
		this.setPosition(x - this.getWidth() / 2, y - this.getHeight() / 2);
	}

	@Override
	protected void drawText(Batch batch, BitmapFont font, float x, float y) {
		// Reset to null afterwards so the background, cursor and later actors use the default
		// shader.
		batch.setShader(shaderProgram);
		// Draw slightly lower to compensate for the font's vertical offset
		float textY = y - getHeight() * 0.07f;
		float oldY = this.getY();
		// The actor is moved down by 7% of its height while drawing and then restored; the text y
		// is lowered by the same amount.
		super.setY(oldY - getHeight() * 0.07f);
		super.drawText(batch, font, x, textY);
		super.setY(oldY);
		batch.setShader(null);
	}

	public final void setAdvKeyboardInteraction(Actor parent, final Runnable enterAction) {
		setAdvKeyboardInteraction(this, parent, enterAction);
	}

	/**
	 * The keyboard handling of setAdvKeyboardInteraction for any text field; MultiLineTextField
	 * uses it too.
	 */
	static void setAdvKeyboardInteraction(final TextField field, final Actor parent, final Runnable enterAction) {

		// Moves the parent up while the on-screen keyboard is shown and back to the center when hidden
		field.setOnscreenKeyboard(new TextField.OnscreenKeyboard() {

			@Override
			public void show(boolean show) {
				Actor actor = parent;

				if (show) {
					// Places the parent's top 60 scaled units below the screen top. For screen
					// height 1920, parent height 800 and scale 1, y is 1060; the move takes 0.3
					// seconds at a linear rate.
					float y = Gdx.graphics.getHeight() - actor.getHeight() - Values.getInstance().globalScale * 60;
					actor.addAction(Actions.moveTo(actor.getX(), y, 0.3f, null));

					// The field must be on a stage when the keyboard is shown; focus makes typed
					// keys reach this field.
					field.getStage().setKeyboardFocus(field);

				}
				else {
					// Vertical centre: with screen height 1920 and parent height 800, y is 560.
					float y = (Gdx.graphics.getHeight() - actor.getHeight()) / 2f;
					actor.addAction(Actions.moveTo(actor.getX(), y, 0.3f, null));

				}
				// The system keyboard is shown or hidden after the parent's move starts.
				Gdx.input.setOnscreenKeyboardVisible(show);
			}
		});

		field.setTextFieldListener(new TextField.TextFieldListener() {
			@Override
			public void keyTyped(TextField textField, char c) {
				// Enter hides the keyboard through this same handler, moving the parent back,
				// before the action runs.
				if (c == '\n') {
					// The listener set here replaces any listener set earlier, such as the
					// Builder's.
					textField.getOnscreenKeyboard().show(false);
					if (enterAction != null)
						enterAction.run();
				}
			}
		});
	}

	public static final class Builder {
		public TextField.TextFieldStyle style;
		public Skin skin;
		public String text;
		public String styleName;
		/**
		 * Defaults to 1, opaque.
		 */
		public float alpha;
		public TextField.TextFieldListener listener;
		public UI.Bounds bounds;
		public int shader;

		public Actor parent;

		public Runnable enterAction;

		public Builder() {
			this.text = "";
			this.alpha = 1;
			this.listener = null;
			this.shader = FontController.FONT_SHADER.NORMAL;
		}

		private Builder withAdvancedKeyboardInteractions(Actor parent, Runnable enterAction) {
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

		private Builder withListener(TextField.TextFieldListener listener) {
			this.listener = listener;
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

		private Builder withStyle(TextField.TextFieldStyle style) {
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
			ShaderProgram shaderProgram = FontController.getInstance().getFontShader(shader);

			AdvTextField returnField;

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
				returnField.setTextFieldListener(this.listener);
			}

			if (bounds != null) {
				returnField.setBounds(this.bounds.x, this.bounds.y, this.bounds.w, this.bounds.h);
			}

			// Runs after the listener is attached, so with a parent set the Builder's listener is
			// replaced by the Enter handler.
			if (parent != null) {
				returnField.setAdvKeyboardInteraction(parent, enterAction);
			}

			// The style object is the one passed in or taken from the skin, so every field sharing
			// it gets this message font. The placeholder message then draws with the same shader
			// type in the disabled font color.
			returnField.getStyle().messageFont = new ShaderFont(shader, returnField.getStyle().font, Colors.Widgets.disabledFont);

			float alpha = this.alpha;
			Color color = returnField.getColor();
			// Changes only alpha, keeping the field's RGB.
			returnField.setColor(color.r, color.g, color.b, alpha);

			return returnField;
		}
	}
}
