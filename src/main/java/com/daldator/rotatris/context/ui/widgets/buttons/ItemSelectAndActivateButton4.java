/*
 * Builds a button that shows the current inventory item above a text label and opens a radial menu
 * of up to four item images when its item area is touched. The button's touch listener opens the
 * menu, tracks drags and taps, and passes stage coordinates to checkNewSelection, which swaps the
 * shown item and calls the select callback; hideCircle then flies the images back and closes the
 * menu. The isOverSelectionTable flag, written by the inner table's listener and read by the
 * button's listener, decides between opening the menu and activating. Activation calls the
 * activate callback and, when that returns an end time, starts an ActivationCountdownTimer on the
 * label.
 */
package com.daldator.rotatris.context.ui.widgets.buttons;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.UITimerController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.models.Inventory;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.widgets.ItemImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;

import java.util.ArrayList;
import java.util.List;

public final class ItemSelectAndActivateButton4 extends TableButton {

    private static final float OPACITY_ALPHA = .9f;
    private static final float TWEEN_DURATION_OPACITY = .3f;
    private static final float TWEEN_DURATION_IN = .2f;
    private static final float TWEEN_DURATION_OUT = .3f;
    private static final Interpolation INTERPOLATION_IN = Interpolation.pow3Out;
    private static final Interpolation INTERPOLATION_OUT = Interpolation.pow2In;

    /**
     * Menu images move circleTableSize / 2 from the center; at globalScale 1 that is 300 units, so
     * the 200-unit images clear the center image.
     */
    private static final float imageSize = 200 * Values.getInstance().globalScale;
    private static final float badgeSize = 75 * Values.getInstance().globalScale;
    private static final float circleTableSize = 3 * imageSize;

    boolean active;
    /**
     * Read by ActivationCountdownTimer to choose the label key. When null, every touch opens the
     * menu and nothing can be activated.
     */
    final ActivateItemCallback activateCallback;
    private final SelectItemCallback selectCallback;
    /**
     * Images of the menu that is open now, rebuilt on each menu-opening touch; index 0 always
     * holds the item shown before the menu opened.
     */
    private List<ItemImage> ItemImages = new ArrayList<>();
    private ItemImage selectedItem;

    /**
     * Scratch vectors. localToStageCoordinates writes into the vector it is given and returns it,
     * so each result is overwritten by the next call that uses the same vector.
     */
    private Vector2 vector = new Vector2(0, 0);
    private Vector2 imageVector = new Vector2(0, 0);
    private Vector2 center = new Vector2(0, 0);
    Drawable activeDrawable;
    /**
     * Written by the selection table's listener and read by the button's listener on touch down
     * and touch up.
     */
    private boolean isOverSelectionTable = false;
    AdvLabel buttonLabel;
    private AdvImage opacityCircle;

    private ItemSelectAndActivateButton4(boolean right, Inventory.Item curItem, List<Inventory.Item> selectables, SelectItemCallback selectCallback, final ActivateItemCallback activateCallback) {
        super(SkinManager.findDrawable("ninepatch_green_patch"), SkinManager.findDrawable("ninepatch_green_pressed_patch"), SkinManager.findDrawable("ninepatch_red_patch"));

        // Lists of more than four selectables are rejected because createSelectables places only
        // indexes 0 to 3.
        if (selectables.size() > 4) throw new IllegalArgumentException("can handle max of 3 selectables!");
        this.selectCallback = selectCallback;
        this.activateCallback = activateCallback;

        this.activeDrawable = SkinManager.findDrawable("ninepatch_yellow_patch");
        TextureRegion region = SkinManager.findRegion("select_circle_opacity");
        // The circle starts fully transparent and untouchable; setStage puts it directly on the
        // stage rather than in this table, so it can cover the area around the button.
        opacityCircle = new AdvImage.Builder().withRegion(region).withAlpha(0f).build();
        opacityCircle.setTouchable(Touchable.disabled);
        opacityCircle.setSize(region.getRegionWidth() * 20 * Values.getInstance().getGlobalAssetScale(), region.getRegionHeight() * 20 * Values.getInstance().getGlobalAssetScale());

        // Setup the selected Image Table
        this.selectedItem = new ItemImage(curItem, imageSize, badgeSize);

        // Same rule the countdown timer uses to restore the label when it ends.
        final String labelKey = activateCallback != null ? "activate" : "select";
        this.buttonLabel = new AdvLabel.Builder(ButtonText.getInstance().get(labelKey))
                .withAlign(Align.center, Align.center)
                .withShader(FontController.FONT_SHADER.SMALL)
                .withFont(FontController.getInstance().getMontB(50))
                .build();


        Table selectionTable = new Table();
        selectionTable.setBackground(SkinManager.findDrawable("ninepatch_purple_background_patch"));
        selectionTable.add(this.selectedItem).width(imageSize).height(imageSize).align(Align.center);
        selectionTable.setTouchable(Touchable.enabled);
        // scene2d bubbles an event from the hit actor up through its parents, so this listener
        // sets the flag before the button's own touchDown reads it.
        selectionTable.addListener(new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                isOverSelectionTable = true;
            }
            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                isOverSelectionTable = false;
            }
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                isOverSelectionTable = true;
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                isOverSelectionTable = false;
            }
        });



        this.add(selectionTable).width(350 * Values.getInstance().globalScale).height(300 * Values.getInstance().globalScale).row();
        this.add(this.buttonLabel).height(100 * Values.getInstance().globalScale);
        this.setSize(400 * Values.getInstance().globalScale, 450 * Values.getInstance().globalScale);

        // Reached only after a short tap has made the circle touchable. The tap point is mapped to
        // stage space and checked against the images; a tap on empty space just closes the menu.
        this.opacityCircle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                vector.set(x, y);

                checkNewSelection(opacityCircle.localToStageCoordinates(vector));

                hideCircle();
            }
        });

        this.addListener(new InputListener() {

            // Per-gesture state, reset on each menu-opening touch down.
            Vector2 start = new Vector2(0, 0);
            boolean draggingAction = false;
            boolean startedOverButton;
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Vector2 centerPosition = getCenter();
                // A touch counts as an activation press only if it is outside the item area and an
                // activate callback exists; any other touch opens the menu.
                startedOverButton = !isOverSelectionTable && activateCallback != null;
                if (!startedOverButton) {
                    createSelectables(right, selectables, centerPosition.x, centerPosition.y);
                    opacityCircle.setPosition(centerPosition.x, centerPosition.y, Align.center);
                    // The button stays untouchable while the menu is open; hideCircle's completion
                    // action enables it again.
                    ItemSelectAndActivateButton4.this.setTouchable(Touchable.disabled);
                    opacityCircle.addAction(Actions.alpha(OPACITY_ALPHA, TWEEN_DURATION_OPACITY, Interpolation.pow2Out));
                    draggingAction = false;
                    start.x = x;
                    start.y = y;
                }
                return true;
            }
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (!startedOverButton) {
                    vector.set(x, y);
                    // Moving more than 100 scaled units from the start turns the gesture into a
                    // drag, for example (0,0) to (80,70) at globalScale 1 is about 106. A drag
                    // keeps the circle untouchable and selects at the release point.
                    if (vector.dst(start) > 100 * Values.getInstance().globalScale) {
                        draggingAction = true;
                        opacityCircle.setTouchable(Touchable.disabled);
                    }
                    // The selection follows the pointer even before the drag threshold is crossed.
                    checkNewSelection(ItemSelectAndActivateButton4.this.localToStageCoordinates(vector));
                }
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (startedOverButton) {
                    // Checked again at release, so a press that slides onto the item area
                    // activates nothing.
                    if (!isOverSelectionTable && activateCallback != null) {
                        Long endTime = activateCallback.activate();
                        // A null end time means the activation started no countdown, so the button
                        // stays as it is.
                        if (endTime != null) {
                            setActive(endTime);
                        }
                    }
                    hideCircle();
                } else if (draggingAction) {
                    vector.set(x, y);

                    checkNewSelection(ItemSelectAndActivateButton4.this.localToStageCoordinates(vector));

                    hideCircle();
                } else {
                    // A short tap leaves the menu open and lets the circle take the next tap,
                    // which its click listener turns into a selection.
                    opacityCircle.setTouchable(Touchable.enabled);
                }
            }
        });
    }

    /**
     * Returns the first image whose unscaled stage-space bounds hold the point, with left and
     * bottom edges inclusive and right and top edges exclusive.
     */
    private ItemImage checkHoverOverItem(Vector2 vector) {
        for (ItemImage img : ItemImages) {
            imageVector.set(0, 0);
            Vector2 imagePos = img.localToStageCoordinates(imageVector);
            if (vector.x >= imagePos.x && vector.x < imagePos.x + img.getWidth() && vector.y >= imagePos.y && vector.y < imagePos.y + img.getHeight()) {
                return img;
            }
        }
        return null;
    }

    /**
     * Uses the same bounds test. The extra area of a 1.2-scaled image does not count, because
     * getWidth and getHeight ignore scale.
     */
    private void checkNewSelection(Vector2 vector) {
        ItemImage selected = null;
        for (ItemImage img : ItemImages) {
            imageVector.set(0, 0);
            Vector2 imagePos = img.localToStageCoordinates(imageVector);
            if (vector.x >= imagePos.x && vector.x < imagePos.x + img.getWidth() && vector.y >= imagePos.y && vector.y < imagePos.y + img.getHeight()) {
                selected = img;
                break;
            }
        }

        // Acts only when a different item is hit. Hitting the shown item or empty space changes
        // nothing, so the image grown earlier stays grown.
        if (selected != null && !selected.item.equals(this.selectedItem.item)) {
            // A z-index past the child count moves the image to the end of its parent's children,
            // so it draws above the other images.
            selected.setZIndex(1000);
            selectedItem.setItem(selected.item);
            // The callback gets no arguments; the new item is already in selectedItem when it
            // runs.
            selectCallback.select();
            selected.addAction(Actions.scaleTo(1.2f, 1.2f, TWEEN_DURATION_IN, Interpolation.pow5Out));
            for (ItemImage ItemImage : ItemImages) {
                if (!ItemImage.equals(selected)) {
                    // Remove running scale actions first so an earlier grow cannot override the
                    // shrink back to 1; the move out to the circle goes on.
                    PowerUpSelectionButton.removeScaleActions(ItemImage);
                    ItemImage.addAction(Actions.scaleTo(1, 1, TWEEN_DURATION_OUT, Interpolation.pow2Out));
                }
            }
        }
    }

    private ItemImage createAndAddItemImage(Inventory.Item item, float x, float y) {
        ItemImage image = new ItemImage(item, imageSize, badgeSize);
        ItemImages.add(image);
        image.setTouchable(Touchable.disabled);
        image.setSize(imageSize, imageSize);
        image.setOrigin(imageSize / 2, imageSize / 2);
        image.setPosition(x, y, Align.center);
        return image;
    }

    /**
     * Rotates the list so the shown item comes first, then the items after it, then those before
     * it. For example, [A,B,C,D] with C shown gives [C,D,A,B]. If the shown item is missing,
     * nothing is placed and the order stays unchanged.
     */
    private void createSelectables(boolean right, List<Inventory.Item> selectables, float startX, float startY) {
        ItemImages.clear();

        List<Inventory.Item> skipped = new ArrayList<>();
        List<Inventory.Item> items = new ArrayList<>();
        boolean placed = false;
        for (Inventory.Item item : selectables) {
            if (placed || item.equals(this.selectedItem.item)) {
                placed = true;
                items.add(item);
            } else {
                skipped.add(item);
            }
        }
        for (Inventory.Item item : skipped) {
            items.add(item);
        }
        // All images start stacked on the center and are then moved outward by actions.
        for (Inventory.Item item : items) {
            ItemImage image = new ItemImage(item, imageSize, badgeSize);
            ItemImages.add(image);
            image.setTouchable(Touchable.disabled);
            image.setSize(imageSize, imageSize);
            image.setOrigin(imageSize / 2, imageSize / 2);
            image.setPosition(startX, startY, Align.center);
        }

        //set first selectables larger
        if (ItemImages.size() > 0) ItemImages.get(0).addAction(Actions.scaleTo(1.2f, 1.2f, TWEEN_DURATION_IN, Interpolation.pow2Out));

        // Index 0 stays at the center. With right false, 1 goes right, 2 goes to the bottom and 3
        // to the top; with right true, 1 goes to the bottom, 2 to the top and 3 to the left.
        // selectables and ItemImages have the same size here.
        if (!right && selectables.size() > 3) ItemImages.get(3).addAction(Actions.moveBy(0, circleTableSize / 2, TWEEN_DURATION_IN, INTERPOLATION_IN)); // top center
        if (right && selectables.size() > 2) ItemImages.get(2).addAction(Actions.moveBy(0, circleTableSize / 2, TWEEN_DURATION_IN, INTERPOLATION_IN)); // top center

        if (!right && selectables.size() > 1) ItemImages.get(1).addAction(Actions.moveBy(circleTableSize / 2, 0, TWEEN_DURATION_IN, INTERPOLATION_IN)); // right
        if (right && selectables.size() > 3) ItemImages.get(3).addAction(Actions.moveBy( -circleTableSize / 2, 0, TWEEN_DURATION_IN, INTERPOLATION_IN)); // left

        if (!right && selectables.size() > 2) ItemImages.get(2).addAction(Actions.moveBy(0, -circleTableSize / 2, TWEEN_DURATION_IN, INTERPOLATION_IN)); //bottom center
        if (right && selectables.size() > 1) ItemImages.get(1).addAction(Actions.moveBy(0, -circleTableSize / 2, TWEEN_DURATION_IN, INTERPOLATION_IN)); //bottom center

        // Needs the button to be on a stage. The images are added after the circle and in reverse
        // order, so index 0 is drawn on top of the stack at the center and every image is drawn
        // above the circle.
        Stage stage = getStage();
        if (ItemImages.size() > 3) stage.addActor(ItemImages.get(3));
        if (ItemImages.size() > 2) stage.addActor(ItemImages.get(2));
        if (ItemImages.size() > 1) stage.addActor(ItemImages.get(1));
        if (ItemImages.size() > 0) stage.addActor(ItemImages.get(0));
    }

    /**
     * Returns the shared center field in stage coordinates. The next call overwrites it, so
     * callers must read it before calling again.
     */
    private Vector2 getCenter() {
        vector.set(0, 0);
        Vector2 stagePos = selectedItem.localToStageCoordinates(vector);
        center.x = stagePos.x + this.selectedItem.getWidth() / 2;
        center.y = stagePos.y + this.selectedItem.getHeight() / 2;
        return center;
    }

    private Inventory.Item getSelectedItem() {
        return selectedItem.item;
    }

    /**
     * Fades out and disables the circle, then shrinks each image to scale 1 while flying it back
     * to the center. Each image then leaves the stage and enables the button again.
     */
    private void hideCircle() {
        opacityCircle.addAction(Actions.alpha(0f, TWEEN_DURATION_OPACITY, Interpolation.pow2));
        opacityCircle.setTouchable(Touchable.disabled);
        final Vector2 center = getCenter();
        for (final ItemImage img : ItemImages) {
            img.addAction(Actions.parallel(
                    Actions.scaleTo(1, 1,TWEEN_DURATION_OUT, null),
                    Actions.sequence(
                            Actions.moveToAligned(center.x, center.y, Align.center, TWEEN_DURATION_OUT, INTERPOLATION_OUT),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    img.remove();
                                    ItemSelectAndActivateButton4.this.setTouchable(Touchable.enabled);
                                }
                            })
                    )
            ));

        }
    }

    /**
     * The label first shows the raw millisecond difference, until the timer's first run replaces
     * it with a formatted time. The timer then restores the label and re-enables the button.
     */
    private void setActive(long endTime) {
        active = true;
        this.setTouchable(Touchable.disabled);
        this.setBackground(activeDrawable);
        buttonLabel.setText("" + (endTime - System.currentTimeMillis()));
        UITimerController.getInstance().register(new ActivationCountdownTimer(this, endTime));
    }

    /**
     * The circle sits directly on the stage, so it has to be removed separately.
     */
    @Override
    public boolean remove() {
        opacityCircle.remove();
        return super.remove();
    }

    @Override
    protected void setStage(Stage stage)
    {
        super.setStage(stage);
        // opacityCircle is null only until the constructor assigns it, so this check covers any
        // earlier call. After that, the circle joins or leaves the stage with the button.
        if (opacityCircle != null) {
            if (stage == null) opacityCircle.remove();
            else stage.addActor(opacityCircle);
        }
    }

    /**
     * Returns the end time in milliseconds on the System.currentTimeMillis clock, or null to skip
     * the countdown.
     */
    public interface ActivateItemCallback {
        Long activate();
    }

    public interface SelectItemCallback {
        void select();
    }
}
