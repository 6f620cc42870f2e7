/*
 * Stacks a text button and a piece image inside a group placed at the hold-button bounds from UI.
 * The button's skin style and label switch between an empty "hold" state and one style per piece
 * type, and the image shows that piece's texture region. setHoldBlock swaps style and texture
 * either at once or inside a shrink, swap, grow action sequence. Only the animated path records
 * the shown type in current.
 */
package com.daldator.rotatris.context.ui.widgets.buttons;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.models.game.Forms;

/**
 * Lets the player hold a piece; the button shows the image of the held piece.
 */
public final class HoldButton extends WidgetGroup {
	/**
	 * Multiplied by the global asset scale, so a global scale of 2 gives an image scale of 1.5.
	 */
	private static final float IMAGE_SCALE_FACTORED = .75f;

	private AdvTextButton textButton;
	private AdvImage image;
	private final float scaleFactor;

	/**
	 * Tells an animated change whether an old image exists to shrink; calls without animation
	 * leave it as it was.
	 */
	private Forms.TYPE current = null;

	public HoldButton() {
		this.textButton = new AdvTextButton(ButtonText.getInstance().get("hold"), SkinManager.getInstance(), "hold_button_empty", FontController.FONT_SHADER.NORMAL);
		scaleFactor = Values.getInstance().getGlobalAssetScale() * IMAGE_SCALE_FACTORED;

		AdvImage.Builder builder = new AdvImage.Builder().withOriginAlign();
		builder.dynamic = true;
		builder.dynamicPosition = true;
		builder.centered = true;
		builder.scale = scaleFactor;
		this.image = builder.build();

		addActor(textButton);
		addActor(image);

		// Children are placed relative to the group, so the button sits at the group's local
		// origin while the group itself takes the screen position.
		UI.Bounds holdButtonBounds = UI.getHoldButtonBounds();
		holdButtonBounds.x = 0;
		holdButtonBounds.y = 0;
		textButton.setBounds(holdButtonBounds);

		// 1 = center alignment
		image.setPosition(textButton.getWidth() / 2, textButton.getHeight() / 2, 1);

		setBounds(UI.getHoldButtonBounds());
	}

	private void setBounds(UI.Bounds button) {
		super.setBounds(button.x, button.y, button.w, button.h);
	}

	private void setHoldBlock(final Forms.TYPE type) {
		setHoldBlock(type, false);
	}

	private HoldButton withListener(InputListener listener) {
		addListener(listener);
		return this;
	}

	public final void setDisabled(boolean disabled) {
		textButton.setDisabled(disabled);
		// With touch disabled, listeners on the group get no input while the button shows its
		// disabled look.
		setTouchable(disabled ? Touchable.disabled : Touchable.enabled);
	}

	public final void setHoldBlock(final Forms.TYPE type, boolean animated) {
		Runnable imageChangeRunnable = new Runnable() {
			@Override
			public void run() {
				TextureRegion texture;
				String drawableKey;

				if (type == null) {
					//
					//	Reset it.
					//
					textButton.setText(ButtonText.getInstance().get("hold"));
					drawableKey = "hold_button_empty";
					texture = null;
				} else {
					//
					//	Add the new texture, replacing other (if any).
					//
					String block = type.name().toLowerCase();
					// A type named T, for example, gives the style key "hold_button_t" and the
					// region "t".
					drawableKey = "hold_button_" + block;

					texture = SkinManager.getInstance().getRegion(block);
					textButton.setText("");
				}

				// Each key, including "hold_button_empty", needs a TextButtonStyle of that name in
				// the skin.
				TextButton.TextButtonStyle style = SkinManager.getInstance().get(drawableKey, TextButton.TextButtonStyle.class);
				textButton.setStyle(style);
				image.setTexture(texture);
			}
		};

		if (!animated) {
			imageChangeRunnable.run();
			// An earlier animated change may still run, or may have left the image at scale zero.
			image.clearActions();
			image.setScale(scaleFactor);

			return;
		}

		//
		//	Otherwise, animate the change.
		//
		SequenceAction animation = Actions.action(SequenceAction.class);

		//
		//	First, hide the old image (instantly if there is none).
		//

		if (current != null) {
			animation.addAction(Actions.scaleTo(.0f, .0f, .15f, Interpolation.pow2In));
		} else {
			// Zero duration snaps the image to scale zero before the swap, so the new image grows
			// from nothing.
			animation.addAction(Actions.scaleTo(.0f, .0f, .0f, Interpolation.pow2In));
		}

		//
		//	Swap the style and texture.
		//
		animation.addAction(Actions.run(imageChangeRunnable));

		//
		//	Show up the new image (if any).
		//

		if (type != null) {
			// With a null type no grow step is added, so the image stays at scale zero.
			animation.addAction(Actions.scaleTo(scaleFactor, scaleFactor, .15f, Interpolation.pow2Out));
		}

		//
		//	Now run them.
		//
		image.addAction(animation);

		// Set right away, before the animation ends, so a quick second call already sees the new
		// type.
		current = type;
	}
}
