package com.daldator.rotatris.context.ui.widgets.advanced;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;

/**
 * Several-line sibling of AdvTextField: draws its text through its own shader program and can move
 * its parent out of the way of the on-screen keyboard.
 */
public class MultiLineTextField extends TextArea {

	ShaderProgram shaderProgram;

	/**
	 * Number of text rows the preferred height is made for; 0 or less keeps the TextArea default.
	 */
	public float prefRows;

	public MultiLineTextField(String text, TextFieldStyle style, ShaderProgram shaderProgram) {
		super(text, style);
		this.shaderProgram = shaderProgram;
	}

	@Override
	protected void drawText(Batch batch, BitmapFont font, float x, float y) {
		// Same shader handling as AdvTextField: set for this field's glyphs only, then reset.
		batch.setShader(shaderProgram);
		super.drawText(batch, font, x, y);
		batch.setShader(null);
	}

	@Override
	public float getPrefHeight() {
		// The public field is handed to TextArea, which measures rows with the style's font and
		// background.
		setPrefRows(prefRows);
		return super.getPrefHeight();
	}

	/**
	 * Replaces both the keyboard handler and the text listener, as AdvTextField does.
	 */
	public final void setAdvKeyboardInteraction(Actor parent, final Runnable enterAction) {
		AdvTextField.setAdvKeyboardInteraction(this, parent, enterAction);
	}
}
