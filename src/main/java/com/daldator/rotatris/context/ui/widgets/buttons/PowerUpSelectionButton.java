package com.daldator.rotatris.context.ui.widgets.buttons;

import com.badlogic.gdx.f.a.a.a_2;
import com.badlogic.gdx.f.a.a.n;
import com.badlogic.gdx.f.a.a.o;
import com.badlogic.gdx.f.a.c.f;
import com.badlogic.gdx.f.a.h;
import com.badlogic.gdx.f.a.i;
import com.badlogic.gdx.g;
import com.badlogic.gdx.graphics.g2d.m;
import com.badlogic.gdx.math.d;
import com.badlogic.gdx.math.k;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.models.Inventory;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.widgets.CurrencyCount;
import com.daldator.rotatris.context.ui.widgets.ItemImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.models.globals.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Holding this button fans out up to four power-up images above it on the stage; releasing over
 * one passes its item to the callback.
 */
public final class PowerUpSelectionButton extends TableButton {
	private static final float imageSize = 160 * Values.getInstance().globalScale;
	private static final float badgeSize = imageSize / 3;
	private static final float PADDING = 20 * Values.getInstance().globalScale;
	private static final float TWEEN_DURATION_IN = 0.2f;
	private static final float TWEEN_DURATION_OUT = 0.3f;
	private static final d INTERPOLATION_IN = d.m;
	private static final d INTERPOLATION_OUT = d.g;
	private static final float TWEEN_DURATION_OPACITY = 0.3f;
	private static final float OPACITY_ALPHA = 0.9f;
	private static final float HOVER_SCALE = 1.4f;
	private List<ItemImage> ItemImages = new ArrayList<>();
	private ItemImage hover;
	private SimpleNinepatchImageButton	button;

	public AdvImage opacityCircle;
	public CurrencyCount currencyCount = new CurrencyCount();

	public interface	PowerupSelectionCallback {
		void	select(Inventory.Item item);
	}

	private k vector = new k(0, 0);
	private k imageVector = new k(0, 0);
	private k center = new k(0, 0);

	/**
	 * Reuses the shared vector and center objects, so the returned value is overwritten by the
	 * next call.
	 */
	private k getCenter() {

		vector.a(0, 0);
		k buttonPos = button.localToStageCoordinates(vector);
		center.d = buttonPos.d + button.width / 2;
		center.e = buttonPos.e + button.height / 2;

		return (center);
	}

	/**
	 * A container with a button that fans out the selectable power-ups while it is held.
	 * @param items The power-ups that can be selected
	 * @param callback The callback to apply when an item is selected
	 */
	public PowerUpSelectionButton(List<Inventory.Item> items, PowerupSelectionCallback callback) {
		super((f) null);
		// createSelectables only has layouts for one to four items.
		if (items.size() > 4)
			throw new IllegalArgumentException("can handle max of 4 selectables!");

		m opacityCircleTexture = SkinManager.r("powerup_circle");
		AdvImage.Builder opacityBuilder = new AdvImage.Builder().withRegion(opacityCircleTexture);
		opacityBuilder.alpha = 0;
		opacityCircle = opacityBuilder.build();
		// The dimming circle covers the whole screen but must not take touches, or it would steal
		// the drag from this button.
		opacityCircle.touchable$6af6016b = i.b;
		UI.Bounds bounds = UI.getScreenBoundsPlus();
		opacityCircle.setBounds(bounds.x, bounds.y, bounds.w, bounds.h);

		this.currencyCount.setPosition(g.b.a() / 2, g.b.b() * 0.32f, 1);
		// Currency count starts fully transparent and only fades in on press.
		this.currencyCount.addAction(a_2.b(0, 0, null));

		f ninePatchUp = SkinManager.d("ninepatch_purple_patch");
		f ninePatchPressed = SkinManager.d("ninepatch_purple_pressed_patch");
		f ninePatchDisabled = SkinManager.d("ninepatch_purple_disabled_patch");

		AdvImage.Builder builder = new AdvImage.Builder()
				.withRegion("powerup_orange");
		builder.scale = Values.getInstance().getGlobalAssetScale();

		AdvImage image = builder.withOriginAlign$42ba165e().build();
		button = new SimpleNinepatchImageButton(image, ninePatchUp, ninePatchPressed, ninePatchUp, ninePatchDisabled);
		add(button).c(152 * Values.getInstance().globalScale).f();

		this.addListener(new com.badlogic.gdx.f.a.g() {
			k start = new k(0, 0);
			List<Inventory.Item> unlocked = new ArrayList<>();
			boolean listening = false;

			public boolean touchDown(com.badlogic.gdx.f.a.f event, float x, float y, int pointer, int button) {
				hover = null;

				k center = getCenter();
				unlocked.clear();
				// In the tutorial only the bomb is offered, regardless of what is unlocked.
				if (GameManager.getInstance().stage.equals(Globals.STAGE.TUTORIAL))
					unlocked.add(Inventory.Item.BOMB);
				else
					for (Inventory.Item item : items)
						if (item.isUnlocked())
							unlocked.add(item);
				createSelectables(unlocked, center.d, center.e);
				opacityCircle.addAction(a_2.a(a_2.b(OPACITY_ALPHA, TWEEN_DURATION_OPACITY, d.h), a_2.a(new Runnable() {
					@Override
					public void run() {
						// Dragging is ignored until the fade-in completes, so selection cannot
						// start before the items have fanned out.
						listening = true;
					}
				})));
				if (!GameManager.getInstance().stage.equals(Globals.STAGE.TUTORIAL))
					currencyCount.addAction(a_2.b(TWEEN_DURATION_OPACITY, d.h));
				start.d = x;
				start.e = y;
				// Reset here; the fade action sets it back to true when it finishes.
				listening = false;

				// Return true so that touchUp is called for this listener when interaction continues off of button (dragged)
				return true;
			}

			public void touchDragged(com.badlogic.gdx.f.a.f event, float x, float y, int pointer) {
				if (listening) {
					vector.a(x, y);
					checkNewSelection(localToStageCoordinates(vector));
				}
			}

			public void touchUp(com.badlogic.gdx.f.a.f event, float x, float y, int pointer, int button) {
				// A release before the fade-in finishes selects nothing but still hides the fan.
				if (listening) {
					vector.a(x, y);
					checkNewSelection(localToStageCoordinates(vector));
					if (callback != null && hover != null)
						callback.select(hover.item);
				}
				hideCircle(TWEEN_DURATION_OUT);
			}
		});
		setZIndex(999);
	}

	/**
	 * Keeps the current hover while the touch stays on it so overlapping padded hit areas do not
	 * flicker between items.
	 */
	private ItemImage checkHoverOverItem(k start) {
		ItemImage newHover = null;
		if (hover != null && isOver(hover, start))
			newHover = hover;
		else
			for (ItemImage iter : ItemImages)
				if (isOver(iter, start))
					return iter;
		return newHover;
	}

	private void checkNewSelection(k start) {
		hover = checkHoverOverItem(start);

		for (final ItemImage ItemImage : ItemImages)
			if (!ItemImage.equals(hover)) {
				ItemImage.setZIndex(998);
				removeScaleActions(ItemImage);
				ItemImage.addAction(a_2.e(1, 1, TWEEN_DURATION_OPACITY, d.h));
			}

		if (hover != null) {
			hover.setZIndex(1000);
			removeScaleActions(hover);
			// Hovered image is drawn on top and enlarged to 1.4 times.
			hover.addAction(a_2.e(HOVER_SCALE, HOVER_SCALE, TWEEN_DURATION_IN, d.u));
		}
	}

	private boolean isOver(final ItemImage ItemImage, k start) {
		imageVector.a(0, 0);
		k ItemImagePos = ItemImage.localToStageCoordinates(imageVector);

		// Hit area is the scaled image plus PADDING on every side, with exclusive upper bounds.
		if (start.d >= ItemImagePos.d - PADDING && start.d < ItemImagePos.d + imageSize * ItemImage.scaleX + PADDING)
			if (start.e >= ItemImagePos.e - PADDING && start.e < ItemImagePos.e + imageSize * ItemImage.scaleY + PADDING)
				return true;
		return false;
	}

	/**
	 * Removes only scale actions so a new scale tween does not fight an older one; move and fade
	 * actions are kept.
	 */
	private static void removeScaleActions(com.badlogic.gdx.f.a.b_2 item) {
		for (com.badlogic.gdx.f.a.a_2 action : item.actions)
			if (action instanceof n || action instanceof o)
				if (item.actions.b(action, true)) {
					// Detaches the removed action from its actor.
					action.a(null);
				}
	}

	/**
	 * Previous images are removed first; items are added straight to the stage at the button
	 * center and then moved relative to it.
	 */
	private void createSelectables(List<Inventory.Item> items, final float x, final float y) {
		for (final ItemImage ItemImage : ItemImages)
			ItemImage.remove();
		ItemImages.clear();

		for (Inventory.Item item : items) {
			final h world = stage;
			final ItemImage image = createAndAddItemImage(item, x, y);
			world.a(image);
		}
		setZIndex(999);
		// Offsets are multiples of imageSize; with four items the outer ones sit at plus or minus
		// 2 and lower (1.25) than the inner ones (1.5).
		switch (ItemImages.size()) {
		case 1:
			ItemImages.get(0).addAction(a_2.c(0, 1.5f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			break;
		case 2:
			ItemImages.get(0).addAction(a_2.c(-0.66f * imageSize, 1.5f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			ItemImages.get(1).addAction(a_2.c(0.66f * imageSize, 1.5f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			break;
		case 3:
			ItemImages.get(0).addAction(a_2.c(-1.33f * imageSize, 1.25f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			ItemImages.get(1).addAction(a_2.c(0, 1.5f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			ItemImages.get(2).addAction(a_2.c(1.33f * imageSize, 1.25f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			break;
		case 4:
			ItemImages.get(0).addAction(a_2.c(-2f * imageSize, 1.25f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			ItemImages.get(1).addAction(a_2.c(-0.66f * imageSize, 1.5f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			ItemImages.get(2).addAction(a_2.c(0.66f * imageSize, 1.5f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			ItemImages.get(3).addAction(a_2.c(2f * imageSize, 1.25f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			break;
		default:
			// Zero items also ends up here, for example when nothing is unlocked.
			throw new RuntimeException("not implemented!");
		}
	}

	private void	setOpacityStage(final h world) {

		if (opacityCircle != null)
			world.a(opacityCircle);
		if (currencyCount != null)
			world.a(currencyCount);
	}

	private ItemImage createAndAddItemImage(Inventory.Item item, float x, float y) {
		final ItemImage ItemImage = new ItemImage(item, imageSize, badgeSize);
		ItemImages.add(ItemImage);
		ItemImage.touchable$6af6016b = i.b;
		ItemImage.setSize(imageSize, imageSize);
		ItemImage.setOrigin(imageSize / 2, imageSize / 2);
		ItemImage.setPosition(x, y, 1);
		return (ItemImage);
	}

	private void hideCircle(float duration){
		opacityCircle.addAction(a_2.b(0.0f, duration, d.f));
		opacityCircle.touchable$6af6016b = i.b;
		currencyCount.addAction(a_2.a(duration, d.f));
		k center = getCenter();
		// With nothing hovered this button is raised above the returning images.
		if (hover == null)
			setZIndex(1001);
		for (final ItemImage ItemImage : ItemImages) {
			removeScaleActions(ItemImage);
			// Each image shrinks to normal scale while moving back to the button center, then
			// removes itself.
			ItemImage.addAction(a_2.b(
					a_2.e(1, 1, duration, null),
					a_2.a(
							a_2.b(center.d, center.e, duration, INTERPOLATION_OUT),
							a_2.a(new Runnable() {
								@Override
								public void run() {
									ItemImage.remove();
								}
							}))));
		}
	}

	/**
	 * The circle and currency count live on the stage outside this table, so they are removed
	 * explicitly.
	 */
	public boolean	remove() {

		currencyCount.remove();
		opacityCircle.remove();
		return (super.remove());
	}

	public void	reset() {

		// Zero duration hides everything at once.
		hideCircle(0.0f);
		stage.b();
	}

	public void setDisabled(boolean disabled) {

		button.setDisabled(disabled);
		super.setDisabled(disabled);
    }
}
