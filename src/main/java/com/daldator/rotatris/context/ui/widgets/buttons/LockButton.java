package com.daldator.rotatris.context.ui.widgets.buttons;

import com.badlogic.gdx.f.a.b.j;
import com.badlogic.gdx.f.a.c.f;
import com.badlogic.gdx.f.a.g;
import com.badlogic.gdx.f.a.i;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;

/**
 * Button table whose content swaps between a lock image and the normal fill; a disabled flag makes
 * both press listeners ignore touches.
 */
public final class LockButton extends j {
	private f	disabled;

	private AdvImage	 	lock;
	private f	 	up;

	private boolean				isLocked			= false;
	private com.badlogic.gdx.f.a.b_2		normalButtonFill;
	private boolean				isDisabled;

	public LockButton(com.badlogic.gdx.f.a.b_2 fill, float buttonWidth, f up, f down, f ninePatchDisabled, g listener) {
		isDisabled = false;

		normalButtonFill = fill;
		this.touchable$6af6016b = i.a;
		setLocked(false);
		AdvImage.Builder lockBuilder = new AdvImage.Builder();
		lockBuilder.drawable = SkinManager.getInstance().getDrawable("lock");
		lock = lockBuilder.withSize(buttonWidth, buttonWidth * 1.3f).build();

		this.addListener(new g() {
			public boolean touchDown (com.badlogic.gdx.f.a.f event, float x, float y, int pointer, int button) {
				// Returning false while disabled means this listener gets no touchUp for the
				// press.
				if (isDisabled) return false;
				setBackground(down);
				return true;
			}

			public void touchUp (com.badlogic.gdx.f.a.f event, float x, float y, int pointer, int button) {
				if (isDisabled) return;
				setBackground(up);
				// Call through so the base listener's touchUp handling still runs after the
				// background is restored.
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
	public void	draw(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {

		super.draw(batch, parentAlpha);
	}

	public void	setDisabled(boolean newDisabled) {

		this.isDisabled = newDisabled;
		if (newDisabled) {
			this.touchable$6af6016b = i.b;
			setBackground(disabled);
		} else {
			setBackground(up);
			this.touchable$6af6016b = i.a;
		}
	}

	public void setLocked(boolean newLocked) {

		this.isLocked = newLocked;
		// Children are cleared first so switching lock state never stacks both contents in the
		// table.
		this.clearChildren();
		if (newLocked) {
			add(this.lock).b(this.lock.width).c(this.lock.height);
		} else {
			add(this.normalButtonFill).m();
			// Spacer cell below the fill, one fifth of the fill's height.
			add(null).c(this.normalButtonFill.height / 5);
		}
	}
}
