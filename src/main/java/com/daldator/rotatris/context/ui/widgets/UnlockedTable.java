/*
 * A tappable purple panel announcing a newly unlocked inventory item: it shows the item's icon
 * beside a title and an "unlocked" caption. A tap opens the item's description popup anchored at
 * the panel's center. setup picks the item from the finished stage and refreshes the icon and
 * title; setupIfNeeded does this only when the next stage is not yet recorded as unlocked.
 */
package com.daldator.rotatris.context.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.models.Inventory;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.buttons.TableButton;
import com.daldator.rotatris.models.globals.Globals;

public final class UnlockedTable extends TableButton {

    public UnlockedTable() {
        super(SkinManager.findDrawable("ninepatch_purple_patch"),
                SkinManager.findDrawable("ninepatch_purple_pressed_patch"),
                SkinManager.findDrawable("ninepatch_purple_disabled_patch"));

        // itemImage, titleLabel and unlockedLabel are field initializers, which Java runs before
        // this constructor body, so they already exist here.
        Table labels = new Table();
        labels.add(titleLabel).grow().align(1).row();
        labels.add(unlockedLabel).grow().align(1).row();

        // Fixed 20-unit spacers separate the 200-unit square icon from the edges and from the
        // label stack, which takes the remaining width.
        add().width(20 * Values.getInstance().globalScale);
        add(itemImage).width(200 * Values.getInstance().globalScale).height(200 * Values.getInstance().globalScale);
        add().width(20 * Values.getInstance().globalScale);
        add(labels).growX();
        add().width(20 * Values.getInstance().globalScale);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // item stays null until setup assigns one, so taps before that do nothing.
                if (item != null) {
                    // The panel's center is converted to stage coordinates so the popup lines up
                    // with it wherever the panel is nested.
                    Vector2 coords = UnlockedTable.this.localToStageCoordinates(
                            new Vector2(UnlockedTable.this.getWidth() / 2, UnlockedTable.this.getHeight() / 2));
                    PopupManager.getInstance().showItemDescription(coords.x, coords.y, item);
                }
            }
        });
    }

    private Inventory.Item item;

    // alignment 1 = center
    AdvImage itemImage = new AdvImage.Builder().withRegion(Inventory.Item.CLEANUP.icon).build();
    /**
     * Both labels wrap at 40% of the screen width; the title's initial text is replaced by setup.
     */
    AdvLabel titleLabel = new AdvLabel.Builder("bla").withAlign(1, 1)
            .withFont(FontController.getInstance().getUbuntuM(60))
            .withWrap(Gdx.graphics.getWidth() * 0.4f)
            .build();
    AdvLabel unlockedLabel = new AdvLabel.Builder(LabelText.getText("unlocked")).withAlign(1, 1)
            .withFont(FontController.getInstance().getUbuntuM(60))
            .withWrap(Gdx.graphics.getWidth() * 0.4f)
            .build();

    public void setup(Globals.STAGE stage) {
        // SANDBOX maps to UNDO, EASY to FILL and MEDIUM to CLEANUP; any other stage leaves item as
        // it was.
        switch (stage) {
            case SANDBOX: {
                item = Inventory.Item.UNDO;
                break;
            }
            case EASY: {
                item = Inventory.Item.FILL;
                break;
            }
            case MEDIUM: {
                item = Inventory.Item.CLEANUP;
                break;
            }
            default:
                break;
        }

        // The title key is built from the item name, so FILL gives item_title_fill.
        titleLabel.setText(LabelText.getText(
                "item_title_" + item.name().toLowerCase()));
        itemImage.setTexture(item.icon);
    }

    /**
     * Returns true after calling setup only when the stage after the given one is still locked:
     * EASY checks mediumUnlocked, MEDIUM hardUnlocked, SANDBOX easyUnlocked. Every other stage
     * returns false without touching the panel.
     */
    private boolean setupIfNeeded(Globals.STAGE stage) {
        switch (stage) {
            case EASY: {
                if (GameManager.getInstance().settingsController.settings.mediumUnlocked)
                    return false;
                break;
            }
            case MEDIUM: {
                if (GameManager.getInstance().settingsController.settings.hardUnlocked)
                    return false;
                break;
            }
            case SANDBOX: {
                if (GameManager.getInstance().settingsController.settings.easyUnlocked)
                    return false;
                break;
            }
            default:
                return false;
        }
        setup(stage);
        return true;
    }
}
