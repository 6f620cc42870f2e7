package com.daldator.rotatris.context.ui.widgets.advanced;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.daldator.rotatris.context.ui.managers.SkinManager;

/**
 * Square tile with an atlas icon, used for the rotation modes. raise lifts the icon (a little
 * larger, with a shadow around it) and lower puts it back. Both only set values on the children,
 * so they work before the tile is on a stage; on a stage the change is animated.
 */
public final class RaisableIcon extends WidgetGroup {
	private static final float DURATION = 0.15f;
	private static final float RAISED_SCALE = 1.1f;
	/**
	 * The shadow reaches this part of the tile size past each edge.
	 */
	private static final float SHADOW_MARGIN = 0.15f;

	private final float size;
	private final AdvImage shadow;
	private final AdvImage icon;

	public RaisableIcon(String regionName, float size) {
		this.size = size;

		shadow = new AdvImage(SkinManager.findDrawable("shadow_ninepatch"));
		icon = new AdvImage.Builder().withRegion(regionName).build();
		// Touches land on the tile itself, so a listener added to it gets every click.
		shadow.setTouchable(Touchable.disabled);
		icon.setTouchable(Touchable.disabled);

		addActor(shadow);
		addActor(icon);

		setSize(size, size);
		lower();
	}

	@Override
	public float getPrefWidth() {
		return size;
	}

	@Override
	public float getPrefHeight() {
		return size;
	}

	@Override
	public void layout() {
		float margin = SHADOW_MARGIN * Math.min(getWidth(), getHeight());
		shadow.setBounds(-margin, -margin, getWidth() + margin * 2, getHeight() + margin * 2);
		icon.setBounds(0, 0, getWidth(), getHeight());
		icon.setOrigin(1);
	}

	public void raise() {
		lift(RAISED_SCALE, 1f);
	}

	public void lower() {
		lift(1f, 0f);
	}

	private void lift(float scale, float shadowAlpha) {
		icon.clearActions();
		shadow.clearActions();
		if (getStage() == null) {
			icon.setScale(scale);
			shadow.setAlpha(shadowAlpha);
		} else {
			icon.addAction(Actions.scaleTo(scale, scale, DURATION, Interpolation.pow2Out));
			shadow.addAction(Actions.alpha(shadowAlpha, DURATION));
		}
	}
}
