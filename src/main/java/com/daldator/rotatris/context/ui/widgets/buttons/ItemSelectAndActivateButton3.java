/*
 * A scene2d button that shows the chosen inventory item above an activate label, and lets the user
 * pick one of up to three items or start the chosen one. Pressing the item table pops the items
 * out onto the stage at the button's centre and spreads them vertically, slides their descriptions
 * sideways and fades in a screen-wide dim overlay. Dragging, or a later tap on that overlay, picks
 * the item whose image spans the touch's height; release slides everything back and removes it.
 * Pressing elsewhere on the button calls the activate callback, whose returned end time starts a
 * countdown in the label. Three input listeners share the overlay, the popped items and the press
 * flags, and the popup needs the button to be on a stage.
 */
package com.daldator.rotatris.context.ui.widgets.buttons;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.UITimerController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.models.Inventory;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.ItemImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.controllers.CalendarCalculations;

import java.util.ArrayList;
import java.util.List;

public final class ItemSelectAndActivateButton3 extends TableButton {

    // ---- CONSTANTS -------------------------------------

    private static final float TWEEN_DURATION_IN = 0.2F;
    private static final Interpolation INTERPOLATION_IN = Interpolation.pow3Out;
    static final Interpolation INTERPOLATION_OUT = Interpolation.pow2In;
    private static final float TWEEN_DURATION_OUT = 0.3F;
    private static final float TWEEN_DURATION_OPACITY = 0.3F;
    private static final float OPACITY_ALPHA = .9F;
    /**
     * These sizes are computed once, when the class is initialised, so the global scale must
     * already be set before the class is first used; later scale changes are not picked up.
     */
    static final float imageSize = 200 * Values.getInstance().globalScale;
    static final float badgeSize = 75 * Values.getInstance().globalScale;
    /**
     * Sets the vertical spread of the popup: the two outer items move half of this (1.5 image
     * sizes) above and below the centre.
     */
    static final float circleTableSize = imageSize * 3;

    // ---- FIELDS ----------------------------------------
    private final SelectItemCallback selectCallback;
    private final ActivateItemCallback activateCallback;

    /**
     * Rebuilt by createSelectables on each press that opens the popup. Index 0 is the current
     * selection, then the items after it in inventory order, then those before it.
     */
    List<ItemWithDescription> itemList = new ArrayList<ItemWithDescription>();

    /**
     * Scratch vectors reused by the listeners, checkNewSelection and getCenter to avoid allocating
     * per event. A vector returned through one of them is overwritten by the next call that uses
     * it.
     */
    Vector2 vector = new Vector2(0,0);
    Vector2 imageVector = new Vector2(0,0);
    private Vector2 center = new Vector2(0,0);
    /**
     * Set by the item table's own listener. Scene2d bubbles events from the hit actor upwards, so
     * this flag is already updated when the button's touchDown reads it.
     */
    boolean isOverSelectionTable = false;

    private Drawable activeDrawable;

    //Widgets
    AdvImage opacity;
    ItemImage selectedItem;
    AdvLabel buttonLabel;
    private final AdvLabel tapToSelect;




    // ---- CONSTRUCTION ----------------------------------

    public ItemSelectAndActivateButton3(Inventory.Item selectedItem, List<Inventory.Item> itemList, SelectItemCallback selectCallback, ActivateItemCallback activateCallback) {
        super(SkinManager.findDrawable("ninepatch_green_patch"), SkinManager.findDrawable("ninepatch_green_pressed_patch"), SkinManager.findDrawable("ninepatch_red_patch"));


        // The popup has only three slots (centre, above, below), so larger lists are rejected here
        // rather than laid out wrongly.
        if(itemList.size() > 3) {
            throw new IllegalArgumentException("can handle max of 3 selectables!");
        }

        this.selectCallback = selectCallback;
        this.activateCallback = activateCallback;

        this.activeDrawable = SkinManager.findDrawable("ninepatch_yellow_patch");


        TextureRegion region = SkinManager.findRegion("module_opacity");
        AdvImage.Builder imageBuilder = new AdvImage.Builder().withRegion(region);
        imageBuilder.alpha = 0f;
        this.opacity = imageBuilder.build();
        this.opacity.setTouchable(Touchable.disabled);
        // The overlay is 3.3 screen heights tall so it can be moved vertically and still cover the
        // screen. Centred at any y from 0 to H, it spans y - 1.65H to y + 1.65H, which always
        // contains 0 to H.
        this.opacity.setBounds(0, -Gdx.graphics.getHeight(), Gdx.graphics.getWidth(), Gdx.graphics.getHeight() * 3.3f);

        this.selectedItem = new ItemImage(selectedItem, imageSize, badgeSize);

        AdvLabel.Builder activateBuilder = new AdvLabel.Builder(ButtonText.getInstance().format("activate", this.selectedItem.item.getModuleTimeText())).withAlign(1, 1);
        activateBuilder.shader = FontController.FONT_SHADER.SMALL;
        this.buttonLabel = activateBuilder.withWrap(Values.getInstance().globalScale * 300)
                .withFont(FontController.getInstance().getMontB(40)).build();

        AdvLabel.Builder tapBuilder = new AdvLabel.Builder(LabelText.getText("tap_to_select")).withAlign(1, 1);
        tapBuilder.shader = FontController.FONT_SHADER.SMALL;
        tapToSelect = tapBuilder
                .withFont(FontController.getInstance().getMontR(30), Colors.Widgets.purple).build();

        // TABLE
        Table selectionTable = new Table();
        selectionTable.setBackground(SkinManager.findDrawable("ninepatch_purple_background_patch"));
        // uniformY gives the empty top row and the tap label row the same height, so the item
        // image stays vertically centred in the table.
        selectionTable.add().uniformY().row();
        selectionTable.add(this.selectedItem).width(imageSize).height(imageSize).align(1).row();
        selectionTable.add(tapToSelect).uniformY().align(1).row();
        selectionTable.setTouchable(Touchable.enabled);

        // Tracks whether the press is on the item table, which decides between opening the popup
        // and activating.
        selectionTable.addListener(new com.badlogic.gdx.scenes.scene2d.InputListener() {

            @Override
            public void enter(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, com.badlogic.gdx.scenes.scene2d.Actor fromActor) {
                isOverSelectionTable = true;
            }

            @Override
            public void exit(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, com.badlogic.gdx.scenes.scene2d.Actor toActor) {
                isOverSelectionTable = false;
            }

            @Override
            public boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                isOverSelectionTable = true;

                return true;
            }

            @Override
            public void touchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                isOverSelectionTable = false;
            }
        });


        final List<Inventory.Item> items = itemList;
        // Fixed, so createSelectables always negates the description offset.
        final boolean right = true;





        this.add(selectionTable).width(350 * Values.getInstance().globalScale).height(300 * Values.getInstance().globalScale).row();
        this.add(buttonLabel).width(buttonLabel.getWidth()).height(100 * Values.getInstance().globalScale);
        this.setSize(400 * Values.getInstance().globalScale, 450 * Values.getInstance().globalScale);






        // Touch is only enabled here after a tap without a drag. Each following touch updates the
        // selection, and releasing closes the popup.
        this.opacity.addListener(new com.badlogic.gdx.scenes.scene2d.InputListener() {
            @Override
            public boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                // The popped images are direct children of the stage, so overlay-local points are
                // converted to stage coordinates before being compared.
                checkNewSelection(opacity.localToStageCoordinates(vector.set(x,y)));

                return true;
            }

            @Override
            public void touchDragged(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer) {
                checkNewSelection(opacity.localToStageCoordinates(vector.set(x,y)));
            }

            @Override
            public void touchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                checkNewSelection(opacity.localToStageCoordinates(vector.set(x,y)));

                hideCircle();
            }


        });

        this.addListener(new com.badlogic.gdx.scenes.scene2d.InputListener() {

            // Per-press state, set in touchDown and read by the later drag and release of the same
            // press.
            private boolean startedOverButton;
            private boolean draggingAction = false;
            private Vector2 start = new Vector2(0,0);

            @Override
            public boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                Vector2 center = getCenter();
                // Centres the overlay vertically on the item before it fades in.
                opacity.setY(center.y - opacity.getHeight()/2);



                // A press outside the item table counts as an activate press only when an activate
                // callback exists; otherwise any press opens the popup.
                startedOverButton = !isOverSelectionTable && activateCallback != null;
                if(!startedOverButton) {
                    createSelectables(right, items, center.x, center.y);

                    // Blocks new presses on the button while the popup is open. hideCircle
                    // re-enables it when each image finishes its return.
                    ItemSelectAndActivateButton3.this.setTouchable(Touchable.disabled);
                    opacity.addAction(Actions.alpha(OPACITY_ALPHA, TWEEN_DURATION_OPACITY, Interpolation.pow2Out));
                    draggingAction = false;
                    start.x = x;
                    start.y = y;
                }

                return true;
            }

            @Override
            public void touchDragged(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer) {
                if(!startedOverButton) {
                    vector.set(x, y);

                    // Movement over 100 scaled units from the press point turns the press into a
                    // drag. The overlay stays untouchable, so the release is handled here and
                    // closes the popup.
                    if (vector.dst(start) > 100 * Values.getInstance().globalScale) {
                        draggingAction = true;
                        opacity.setTouchable(Touchable.disabled);
                    }

                    // x and y are button-local here, so the button's own transform converts them
                    // for checkNewSelection.
                    checkNewSelection(localToStageCoordinates(vector));
                }
            }

            @Override
            public void touchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                if(startedOverButton) {
                    // Rechecked on release so that ending the press over the item table activates
                    // nothing.
                    if(!isOverSelectionTable && activateCallback != null){
                        Long ret = activateCallback.activate(ItemSelectAndActivateButton3.this.selectedItem.item);
                        // A null result means no countdown starts and the button keeps its normal
                        // look.
                        if(ret != null) {
                            setActive(ret);
                        }
                    }
                    // Also run for activate presses: it fades the overlay and sends back the items
                    // from the last popup, if any.
                    hideCircle();
                } else if(draggingAction) {
                    vector.set(x,y);
                    checkNewSelection(localToStageCoordinates(vector));

                    hideCircle();
                } else {
                    // A tap without a drag leaves the popup open and hands further touches to the
                    // overlay listener.
                    opacity.setTouchable(Touchable.enabled);
                }
            }


        });
    }

    /**
     * Changes the selection to the popped item under the point and restyles all popped items.
     */
    private void checkNewSelection(Vector2 point) {
        ItemWithDescription selected = null;
        for(ItemWithDescription item: itemList) {
            imageVector.set(0,0);
            Vector2 coord = item.image.localToStageCoordinates(imageVector);
            // Only the height is tested. At scale 1 with the centre at y = 500, the upper image
            // centred at 800 spans 700 to 900, so a point at y = 850 selects it whatever its x.
            if(point.y >= coord.y && point.y < coord.y + item.image.getHeight()) {
                selected = item;
                break;
            }
        }

        // Nothing happens when no image matches or the match is already selected, so select()
        // fires only on a real change.
        if(selected != null && !selected.image.item.equals(this.selectedItem.item)) {
            // Raises the chosen image above the other popped actors on the stage.
            selected.image.setZIndex(1000);
            this.selectedItem.setItem(selected.image.item);
            selectCallback.select();
            buttonLabel.setText(ButtonText.getInstance().format("activate", this.selectedItem.item.getModuleTimeText()));

            selected.image.addAction(Actions.scaleTo(1.2F,1.2F,0.2F, Interpolation.pow5Out));
            selected.description.addAction(Actions.color(Colors.Widgets.green, 0));


            float y = selected.image.getY(1);

            // The overlay follows the selection, re-centring on the chosen image's vertical
            // centre.
            opacity.addAction(Actions.moveTo(0, y - opacity.getHeight()/2, 0.05f, null));

            for(ItemWithDescription de: itemList) {
                if(!de.equals(selected)) {

                    // Removes pending scale actions on the other images first, so a running
                    // scale-up cannot override the scale-down to 1; their slide into place goes on.
                    PowerUpSelectionButton.removeScaleActions(de.image);
                    de.image.addAction(Actions.scaleTo(1f,1f,TWEEN_DURATION_OUT,Interpolation.pow2Out));
                    de.description.addAction(Actions.color(Color.WHITE, 0));

                }
            }
        }

    }

    /**
     * Builds one hidden popup image at (x, y) with an invisible, zero-scale description and
     * appends the pair. It neither adds them to the stage nor animates them.
     */
    private void createAndAddItemImage(Inventory.Item item, float x, float y) {
        ItemImage image = new ItemImage(item, imageSize, badgeSize);
        image.setTouchable(Touchable.disabled);
        image.setSize(imageSize, imageSize);
        image.setOrigin(imageSize / 2, imageSize / 2);
        image.setPosition(x, y, 1);

        AdvLabel.Builder labelBuilder = new AdvLabel.Builder(item.getDescription()).withAlign(1, 1)
                .withFont(FontController.getInstance().getMontR(40));
        labelBuilder.shader = FontController.FONT_SHADER.SMALL;
        final AdvLabel description = labelBuilder.withWrap(Gdx.graphics.getWidth() / 2)
                .build();
        description.setOrigin(1);
        description.setPosition(x, y, 1);
        description.setAlpha(0f);
        description.setScale(0f);
        description.setTouchable(Touchable.disabled);



        itemList.add(new ItemWithDescription(image, description));

    }

    /**
     * Builds the popup actors at (x, y), the button's centre in stage coordinates, and starts
     * their spread animations.
     */
    private void createSelectables(boolean right, List<Inventory.Item> items, float x, float y) {
        itemList.clear();

        List<Inventory.Item> left = new ArrayList<Inventory.Item>();
        List<Inventory.Item> refs = new ArrayList<Inventory.Item>();

        // start at the selected item; the items before it are appended at the end
        boolean firstAdded = false;
        // For items [A, B, C] with B selected, refs becomes [B, C, A]. If the selection is not in
        // the list, every item goes to left and the original order is kept.
        for(Inventory.Item item: items) {
            if(firstAdded ||item.equals(this.selectedItem.item)) {
                refs.add(item);
                firstAdded = true;
            } else {
                left.add(item);
            }
        }
        for(Inventory.Item item : left) {refs.add(item);}

        for(Inventory.Item refItem: refs) {
            // Every popped actor starts hidden at the centre, and addAnimations then moves it to
            // its slot.
            final ItemImage image = new ItemImage(refItem, imageSize, badgeSize);
            image.setTouchable(Touchable.disabled);
            image.setSize(imageSize, imageSize);
            image.setOrigin(imageSize/2, imageSize/ 2);
            image.setPosition(x, y, 1);

            AdvLabel.Builder labelBuilder = new AdvLabel.Builder(refItem.getDescription()).withAlign(1, 1)
                    .withFont(FontController.getInstance().getMontR(40));
            labelBuilder.shader = FontController.FONT_SHADER.SMALL;
            final AdvLabel description = labelBuilder.withWrap(Gdx.graphics.getWidth()/2)
                    .build();
            description.setOrigin(1);
            description.setPosition(x, y, 1);
            description.setAlpha(0f);
            description.setScale(0f);
            description.setTouchable(Touchable.disabled);



            itemList.add(new ItemWithDescription(image, description));
        }

        // The current selection starts enlarged and green, matching what checkNewSelection shows
        // for a chosen item.
        if(itemList.size() > 0) {
            itemList.get(0).image.addAction(Actions.scaleTo(1.2F,1.2F,TWEEN_DURATION_IN,Interpolation.pow2Out));
            itemList.get(0).description.addAction(Actions.color(Colors.Widgets.green, 0));
        }



        // Horizontal distance the descriptions travel, derived from half the screen width minus
        // the scaled offset.
        float posX = Gdx.graphics.getWidth()/2f - (Values.getInstance().halfWidthOffset + 40 * Values.getInstance().globalScale);
        if(right) posX *= -1;

        // Index 0 is added to the stage last so it draws above the other two. The size checks
        // match itemList because refs holds every item.
        if(items.size() > 2)addAnimations(2, circleTableSize / 2, posX);
        if(items.size() > 1)addAnimations(1, -circleTableSize / 2, posX);
        if(items.size() > 0)addAnimations(0, 0, posX);
    }

    /**
     * Slides item i vertically by y, and grows, fades in and moves its description by (x, y). Both
     * are added to the stage, so getStage() must not be null.
     */
    final void addAnimations(final int i, final float y, final float x) {


        itemList.get(i).image.addAction(Actions.moveBy(0, y, TWEEN_DURATION_IN, INTERPOLATION_IN));
        itemList.get(i).description.addAction(
                Actions.parallel(Actions.scaleTo(1f,1f, TWEEN_DURATION_IN, null), Actions.alpha(1f, TWEEN_DURATION_IN, null), Actions.moveBy(x, y, TWEEN_DURATION_IN, INTERPOLATION_IN)));


        getStage().addActor(itemList.get(i).image);
        getStage().addActor(itemList.get(i).description);
    }

    /**
     * Uses the same height-only test as checkNewSelection and returns the first match or null,
     * without changing any state.
     */
    private ItemWithDescription checkHoverOverItem(Vector2 point) {

        ItemWithDescription active = null;

        for(ItemWithDescription item: itemList) {
            imageVector.set(0,0);
            Vector2 coord = item.image.localToStageCoordinates(imageVector);
            if(point.y >= coord.y && point.y < coord.y + item.image.getHeight()) {
                active = item;
                break;
            }
        }

        return active;
    }

    /**
     * Returns the shared center field, so callers must read it before getCenter is called again.
     */
    final Vector2 getCenter() {
        this.vector.set(0,0);
        Vector2 edge = this.selectedItem.localToStageCoordinates(vector);

        center.x = edge.x + this.selectedItem.getWidth()/2;
        center.y = edge.y + this.selectedItem.getHeight()/2;
        return center;
    }

    private Inventory.Item getSelectedItem(){
        return this.selectedItem.item;
    }

    /**
     * Closes the popup: the overlay fades and stops taking touches, and every popped actor returns
     * to the button's centre and is removed when it arrives.
     */
    private void hideCircle() {
        opacity.addAction(Actions.alpha(0, TWEEN_DURATION_OUT, Interpolation.pow2));
        opacity.setTouchable(Touchable.disabled);

        Vector2 center = getCenter();
        for(final ItemWithDescription item: itemList) {

            item.image.addAction(Actions.parallel(Actions.scaleTo(1f,1f,TWEEN_DURATION_OUT, null),
                                                    Actions.sequence(Actions.moveToAligned(center.x, center.y, 1, TWEEN_DURATION_OUT, INTERPOLATION_OUT),
                                                            Actions.run(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    item.image.remove();
                                                                    // Runs once per image as its return ends, so the
                                                                    // button becomes touchable again after the first
                                                                    // image is back.
                                                                    ItemSelectAndActivateButton3.this.setTouchable(Touchable.enabled);
                                                                }
                                                            }))));

            item.description.addAction(Actions.parallel(Actions.scaleTo(0,0, TWEEN_DURATION_OUT, null),
                    Actions.alpha(0, TWEEN_DURATION_OUT, null),
                    Actions.sequence(Actions.moveToAligned(center.x, center.y, 1, TWEEN_DURATION_OUT, INTERPOLATION_OUT),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    item.description.remove();
                                }
                            }
                            ))));
        }


    }

    @Override
    public boolean remove() {
        // The overlay is a separate stage actor, so it must be taken off along with the button.
        this.opacity.remove();
        return super.remove();
    }

    /**
     * Switches to the active look and shows a countdown to endTime, given in milliseconds on the
     * System.currentTimeMillis clock.
     */
    public void setActive(final long endTime) {
        this.setTouchable(Touchable.disabled);
        setBackground(this.activeDrawable);
        // Shows the raw millisecond difference until the timer first runs and formats it.
        this.buttonLabel.setText( (endTime - System.currentTimeMillis()) + "");
        this.buttonLabel.setStyle(new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(FontController.getInstance().getMontB(60), Colors.Widgets.background));
        this.tapToSelect.addAction(Actions.alpha(0, TWEEN_DURATION_OPACITY, null));

        UITimerController.Timer timer = new UITimerController.Timer(0,1000, -1, false) {
            @Override
            public void run() {
                long active = endTime - System.currentTimeMillis();
                // When time has run out, the label, font and tap hint are restored and the timer
                // stops itself through cancel().
                if(active < 0) {
                    buttonLabel.setText(ButtonText.getInstance().format("activate", selectedItem.item.getModuleTimeText()));
                    buttonLabel.setStyle(new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(FontController.getInstance().getMontB(40), Color.WHITE));
                    ItemSelectAndActivateButton3.this.setDisabled(false);
                    tapToSelect.addAction(Actions.alpha(1, TWEEN_DURATION_OPACITY, null));
                    cancel();
                } else {
                    buttonLabel.setText("" + CalendarCalculations.getHourMinSecString(active));
                }
            }
        };

        UITimerController.getInstance().register(timer);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);

        // opacity is null until the constructor has built it, and the check keeps the overlay on
        // the same stage as the button.
        if(opacity != null) {
            if(stage == null) {
                opacity.remove();
            } else {
                stage.addActor(opacity);
            }
        }

    }

    //----- INNER CLASS------------------------------------

    final class ItemWithDescription{
        /**
         * The image floats on the stage during the popup, and the description is its label that
         * slides out sideways.
         */
        ItemImage image;
        AdvLabel description;

        public ItemWithDescription(ItemImage image, AdvLabel description) {
            this.image = image;
            this.description = description;
        }
    }

    public interface SelectItemCallback {

        /**
         * Called with no arguments after the chosen item changes, before the label text is
         * refreshed.
         */
        public void select();
    }

    public interface ActivateItemCallback {

        /**
         * Returns the end time for setActive's countdown, or null to leave the button unchanged.
         */
        public Long activate(Inventory.Item item);
    }

}
