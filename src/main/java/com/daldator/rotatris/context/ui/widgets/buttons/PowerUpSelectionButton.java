/*
 * A press-and-hold power-up picker. Touching the button fans images of the usable power-ups out
 * above it on the stage, fades in a dimming circle image and a currency counter, and enlarges
 * whichever image lies under the dragged pointer. Releasing reports the hovered item to the
 * callback; every image then shrinks back, slides to the button's center and removes itself. The
 * listener and helpers share hover, the ItemImages list and the reused vectors. Selection is only
 * tracked once the circle's fade-in has finished, so a quick tap or an early drag selects nothing.
 */
package com.daldator.rotatris.context.ui.widgets.buttons;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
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

public final class PowerUpSelectionButton extends TableButton {
	/**
	 * Static, so it is computed once when the class initializes, using whatever globalScale holds
	 * then. A globalScale of 1.5 gives 240 for the image, 80 for the badge and 30 for the padding.
	 */
	private static final float imageSize = 160 * Values.getInstance().globalScale;
	private static final float badgeSize = imageSize / 3;
	private static final float PADDING = 20 * Values.getInstance().globalScale;
	private static final float TWEEN_DURATION_IN = 0.2f;
	private static final float TWEEN_DURATION_OUT = 0.3f;
	private static final Interpolation INTERPOLATION_IN = Interpolation.pow3Out;
	private static final Interpolation INTERPOLATION_OUT = Interpolation.pow2In;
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

	/**
	 * Reused scratch vectors; getCenter returns the shared center object, so its values change on
	 * the next call.
	 */
	private Vector2 vector = new Vector2(0, 0);
	private Vector2 imageVector = new Vector2(0, 0);
	private Vector2 center = new Vector2(0, 0);

	private Vector2 getCenter() {

		vector.set(0, 0);
		// localToStageCoordinates writes into and returns the passed vector, so this converts the
		// inner button's lower-left corner to stage space.
		Vector2 buttonPos = button.localToStageCoordinates(vector);
		center.x = buttonPos.x + button.getWidth() / 2;
		center.y = buttonPos.y + button.getHeight() / 2;

		return (center);
	}

	/**
	 * A container with a button that fans out the selectable power-ups while it is held.
	 * @param items The power-ups that can be selected
	 * @param callback The callback to apply when an item is selected
	 */
	public PowerUpSelectionButton(List<Inventory.Item> items, PowerupSelectionCallback callback) {
		super((Drawable) null);
		// createSelectables only has layouts for up to four images.
		if (items.size() > 4)
			throw new IllegalArgumentException("can handle max of 4 selectables!");

		TextureRegion opacityCircleTexture = SkinManager.findRegion("powerup_circle");
		AdvImage.Builder opacityBuilder = new AdvImage.Builder().withRegion(opacityCircleTexture);
		opacityBuilder.alpha = 0;
		opacityCircle = opacityBuilder.build();
		opacityCircle.setTouchable(Touchable.disabled);
		UI.Bounds bounds = UI.getScreenBoundsPlus();
		opacityCircle.setBounds(bounds.x, bounds.y, bounds.w, bounds.h);

		// Centered horizontally at 32% of the screen height (align 1 is center). It is then hidden
		// at once by a zero-length alpha action until a press fades it in.
		this.currencyCount.setPosition(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() * 0.32f, 1);
		this.currencyCount.addAction(Actions.alpha(0, 0, null));

		Drawable ninePatchUp = SkinManager.findDrawable("ninepatch_purple_patch");
		Drawable ninePatchPressed = SkinManager.findDrawable("ninepatch_purple_pressed_patch");
		Drawable ninePatchDisabled = SkinManager.findDrawable("ninepatch_purple_disabled_patch");

		AdvImage.Builder builder = new AdvImage.Builder()
				.withRegion("powerup_orange");
		builder.scale = Values.getInstance().getGlobalAssetScale();

		AdvImage image = builder.withOriginAlign().build();
		button = new SimpleNinepatchImageButton(image, ninePatchUp, ninePatchPressed, ninePatchUp, ninePatchDisabled);
		add(button).height(152 * Values.getInstance().globalScale).growX();

		this.addListener(new com.badlogic.gdx.scenes.scene2d.InputListener() {
			Vector2 start = new Vector2(0, 0);
			List<Inventory.Item> unlocked = new ArrayList<>();
			boolean listening = false;

			public boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
				hover = null;

				Vector2 center = getCenter();
				unlocked.clear();
				// In the tutorial stage only the bomb is offered, whatever the given list or
				// unlock state.
				if (GameManager.getInstance().stage.equals(Globals.STAGE.TUTORIAL))
					unlocked.add(Inventory.Item.BOMB);
				else
					for (Inventory.Item item : items)
						if (item.isUnlocked())
							unlocked.add(item);
				createSelectables(unlocked, center.x, center.y);
				// listening becomes true from the Runnable once the 0.3 second fade to 0.9 alpha
				// completes.
				opacityCircle.addAction(Actions.sequence(Actions.alpha(OPACITY_ALPHA, TWEEN_DURATION_OPACITY, Interpolation.pow2Out), Actions.run(new Runnable() {
					@Override
					public void run() {
						listening = true;
					}
				})));
				if (!GameManager.getInstance().stage.equals(Globals.STAGE.TUTORIAL))
					currencyCount.addAction(Actions.fadeIn(TWEEN_DURATION_OPACITY, Interpolation.pow2Out));
				start.x = x;
				start.y = y;
				// This runs before the queued Runnable can fire on a later act, so a flag left
				// true by the previous press is cleared.
				listening = false;

				// Return true so that touchUp is called for this listener when interaction continues off of button (dragged)
				return true;
			}

			public void touchDragged(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer) {
				if (listening) {
					vector.set(x, y);
					checkNewSelection(localToStageCoordinates(vector));
				}
			}

			public void touchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
				if (listening) {
					vector.set(x, y);
					checkNewSelection(localToStageCoordinates(vector));
					// Releasing away from every image leaves hover null, so nothing is selected;
					// the picker collapses either way.
					if (callback != null && hover != null)
						callback.select(hover.item);
				}
				hideCircle(TWEEN_DURATION_OUT);
			}
		});
		setZIndex(999);
	}

	/**
	 * The current hover wins while the point is still over it, which keeps the enlarged image
	 * selected where it overlaps a neighbor. Otherwise the first image in list order that contains
	 * the point is returned, or null if none does.
	 */
	private ItemImage checkHoverOverItem(Vector2 start) {
		ItemImage newHover = null;
		if (hover != null && isOver(hover, start))
			newHover = hover;
		else
			for (ItemImage iter : ItemImages)
				if (isOver(iter, start))
					return iter;
		return newHover;
	}

	private void checkNewSelection(Vector2 start) {
		hover = checkHoverOverItem(start);

		for (final ItemImage ItemImage : ItemImages)
			if (!ItemImage.equals(hover)) {
				ItemImage.setZIndex(998);
				// Pending scale tweens are dropped first so an older one does not fight the new
				// scaleTo.
				removeScaleActions(ItemImage);
				ItemImage.addAction(Actions.scaleTo(1, 1, TWEEN_DURATION_OPACITY, Interpolation.pow2Out));
			}

		if (hover != null) {
			hover.setZIndex(1000);
			removeScaleActions(hover);
			hover.addAction(Actions.scaleTo(HOVER_SCALE, HOVER_SCALE, TWEEN_DURATION_IN, Interpolation.pow5Out));
		}
	}

	/**
	 * The hit box starts at the image's lower-left corner in stage space, spans imageSize times
	 * its current scale, and is widened by PADDING on every side. With imageSize 160, scale 1.4
	 * and padding 20, x counts from 20 left of that corner to 244 right of it.
	 */
	private boolean isOver(final ItemImage ItemImage, Vector2 start) {
		imageVector.set(0, 0);
		Vector2 imagePos = ItemImage.localToStageCoordinates(imageVector);

		if (start.x >= imagePos.x - PADDING && start.x < imagePos.x + imageSize * ItemImage.getScaleX() + PADDING)
			if (start.y >= imagePos.y - PADDING && start.y < imagePos.y + imageSize * ItemImage.getScaleY() + PADDING)
				return true;
		return false;
	}

	/**
	 * Only ScaleBy and ScaleTo actions are taken off; moves and the parallel collapse action from
	 * hideCircle stay queued.
	 */
	static void removeScaleActions(com.badlogic.gdx.scenes.scene2d.Actor item) {
		for (com.badlogic.gdx.scenes.scene2d.Action action : item.getActions())
			if (action instanceof ScaleByAction || action instanceof ScaleToAction)
				if (item.getActions().removeValue(action, true)) {
					action.setActor(null);
				}
	}

	private void createSelectables(List<Inventory.Item> items, final float x, final float y) {
		for (final ItemImage ItemImage : ItemImages)
			ItemImage.remove();
		ItemImages.clear();

		for (Inventory.Item item : items) {
			final Stage world = getStage();
			final ItemImage image = createAndAddItemImage(item, x, y);
			world.addActor(image);
		}
		// setZIndex clamps to the last index, so this moves the widget to the end of its parent's
		// child order.
		setZIndex(999);
		switch (ItemImages.size()) {
		case 1:
			// Offsets are multiples of imageSize measured from the button center. With imageSize
			// 160, two images land 105.6 left and right and 240 up. With three or four images the
			// outer ones sit lower, at 1.25, so the row forms an arc.
			ItemImages.get(0).addAction(Actions.moveBy(0, 1.5f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			break;
		case 2:
			ItemImages.get(0).addAction(Actions.moveBy(-0.66f * imageSize, 1.5f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			ItemImages.get(1).addAction(Actions.moveBy(0.66f * imageSize, 1.5f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			break;
		case 3:
			ItemImages.get(0).addAction(Actions.moveBy(-1.33f * imageSize, 1.25f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			ItemImages.get(1).addAction(Actions.moveBy(0, 1.5f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			ItemImages.get(2).addAction(Actions.moveBy(1.33f * imageSize, 1.25f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			break;
		case 4:
			ItemImages.get(0).addAction(Actions.moveBy(-2f * imageSize, 1.25f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			ItemImages.get(1).addAction(Actions.moveBy(-0.66f * imageSize, 1.5f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			ItemImages.get(2).addAction(Actions.moveBy(0.66f * imageSize, 1.5f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			ItemImages.get(3).addAction(Actions.moveBy(2f * imageSize, 1.25f * imageSize, TWEEN_DURATION_IN, INTERPOLATION_IN));
			break;
		case 0:
			// Nothing is unlocked, so nothing fans out.
			break;
		default:
			// Only more than four items end up here; the constructor refuses those.
			throw new RuntimeException("not implemented!");
		}
	}

	/**
	 * Puts the dimming circle and the currency counter directly on the given stage, skipping
	 * whichever is null.
	 */
	private void	setOpacityStage(final Stage world) {

		if (opacityCircle != null)
			world.addActor(opacityCircle);
		if (currencyCount != null)
			world.addActor(currencyCount);
	}

	private ItemImage createAndAddItemImage(Inventory.Item item, float x, float y) {
		final ItemImage ItemImage = new ItemImage(item, imageSize, badgeSize);
		ItemImages.add(ItemImage);
		// Touch is off so the images never take input themselves.
		ItemImage.setTouchable(Touchable.disabled);
		ItemImage.setSize(imageSize, imageSize);
		// The centered origin and center alignment put the image centered on (x, y) and make it
		// scale about its middle.
		ItemImage.setOrigin(imageSize / 2, imageSize / 2);
		ItemImage.setPosition(x, y, 1);
		return (ItemImage);
	}

	/**
	 * Each image has its scale tweens cleared, then scales back to 1 while moving to the button
	 * center, and removes itself when the move ends. Even with duration 0, this waits for the next
	 * act.
	 */
	private void hideCircle(float duration){
		opacityCircle.addAction(Actions.alpha(0.0f, duration, Interpolation.pow2));
		opacityCircle.setTouchable(Touchable.disabled);
		currencyCount.addAction(Actions.fadeOut(duration, Interpolation.pow2));
		Vector2 center = getCenter();
		if (hover == null)
			setZIndex(1001);
		for (final ItemImage ItemImage : ItemImages) {
			removeScaleActions(ItemImage);
			ItemImage.addAction(Actions.parallel(
					Actions.scaleTo(1, 1, duration, null),
					Actions.sequence(
							Actions.moveToAligned(center.x, center.y, 1, duration, INTERPOLATION_OUT),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									ItemImage.remove();
								}
							}))));
		}
	}

	public boolean	remove() {

		// The circle and counter live on the stage outside this widget, so removing the widget
		// alone would leave them behind.
		currencyCount.remove();
		opacityCircle.remove();
		return (super.remove());
	}

	public void	reset() {

		// Collapses instantly, then acts the stage once so the zero-length actions finish and the
		// images are gone right away. This needs the widget to be on a stage.
		hideCircle(0.0f);
		getStage().act();
	}

	public void setDisabled(boolean disabled) {

		button.setDisabled(disabled);
		super.setDisabled(disabled);
    }
}
