/*
 * A scene2d table that works as a press button and shows either a given fill actor or a lock
 * image. The constructor adds a listener that swaps the background to the down drawable on press
 * and back to the up drawable on release. setDisabled shows the disabled drawable and turns off
 * touch, and the isDisabled flag it sets also makes that listener ignore presses. setLocked clears
 * and rebuilds the table's content on every call.
 */
package com.daldator.rotatris.context.ui.widgets.buttons;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;

public final class LockButton extends Table {
	private Drawable	disabled;

	private AdvImage	 	lock;
	private Drawable	 	up;

	private boolean				isLocked			= false;
	private com.badlogic.gdx.scenes.scene2d.Actor		normalButtonFill;
	private boolean				isDisabled;

	public LockButton(com.badlogic.gdx.scenes.scene2d.Actor fill, float buttonWidth, Drawable up, Drawable down, Drawable ninePatchDisabled, InputListener listener) {
		isDisabled = false;

		normalButtonFill = fill;
		this.setTouchable(Touchable.enabled);
		// Runs before the lock image is built; this works because the unlocked branch only uses
		// normalButtonFill, which is already assigned.
		setLocked(false);
		AdvImage.Builder lockBuilder = new AdvImage.Builder();
		lockBuilder.drawable = SkinManager.getInstance().getDrawable("lock");
		lock = lockBuilder.withSize(buttonWidth, buttonWidth * 1.3f).build();

		this.addListener(new InputListener() {
			public boolean touchDown (com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
				// Returning false means this listener receives no touchUp for the press.
				if (isDisabled) return false;
				setBackground(down);
				return true;
			}

			public void touchUp (com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
				if (isDisabled) return;
				setBackground(up);
				super.touchUp(event, x, y, pointer, button);
			}
		});
		this.up = up;
		this.disabled = ninePatchDisabled;
		setBackground(up);
		this.addListener(listener);
	}

    private boolean	isLocked() {

		return this.isLocked;
	}

	private static void	update() {
    }

	@Override
	public void	draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {

		super.draw(batch, parentAlpha);
	}

	public void	setDisabled(boolean newDisabled) {

		this.isDisabled = newDisabled;
		if (newDisabled) {
			this.setTouchable(Touchable.disabled);
			setBackground(disabled);
		} else {
			setBackground(up);
			this.setTouchable(Touchable.enabled);
		}
	}

	public void setLocked(boolean newLocked) {

		this.isLocked = newLocked;
		this.clearChildren();
		if (newLocked) {
			add(this.lock).width(this.lock.getWidth()).height(this.lock.getHeight());
		} else {
			add(this.normalButtonFill).row();
			// Empty spacer cell under the fill, one fifth of its height; a fill 100 high gets a
			// spacer 20 high.
			add().height(this.normalButtonFill.getHeight() / 5);
		}
	}
}
