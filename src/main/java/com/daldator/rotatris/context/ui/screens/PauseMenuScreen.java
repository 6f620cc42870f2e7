/*
 * Builds the in-game pause screen: a paused banner, a currency counter, a stats table, a module
 * power-up button, and continue, give-up, shop and settings buttons, each placed from the screen
 * size and Values.globalScale. All widgets are created once in the constructor and handed to the
 * stage. preShow refills the stats table from the GameManager controller before each showing.
 * Continue and the back key both resume through Navigator.continueGame. Give-up opens a
 * confirmation dialog whose confirm path may show an interstitial and then finishes the game.
 */
package com.daldator.rotatris.context.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.daldator.rotatris.context.control.AdController;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.control.InventoryController;
import com.daldator.rotatris.context.control.ModuleController;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.control.SessionController;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.models.Inventory;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.drawers.BackgroundDrawer;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.managers.PopupManager$29;
import com.daldator.rotatris.context.ui.managers.PopupManager$30;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.CurrencyCount;
import com.daldator.rotatris.context.ui.widgets.StatsTable;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImageButton;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.context.ui.widgets.buttons.ItemSelectAndActivateButton3;
import com.daldator.rotatris.context.ui.widgets.dialogs.GiveUpDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.GiveUpDialog$1;
import com.daldator.rotatris.context.ui.widgets.dialogs.GiveUpDialog$2;

import java.util.ArrayList;
import java.util.List;

public final class PauseMenuScreen extends AbstractScreen {

    /**
     * giveUpButton and shopButton are fields rather than locals because their own click listeners
     * read them to find the button centre. A local would not yet be definitely assigned inside the
     * anonymous listener created in its initializer, and Java rejects that.
     */
    AdvTextButton giveUpButton;
    AdvTextButton shopButton;
    /**
     * Kept as a field so preShow can refill it each time the screen is shown.
     */
    private StatsTable statsTable;

    public PauseMenuScreen() {

        super();

        AdvTextButton.Builder continueButtonBuilder = new AdvTextButton.Builder();
        continueButtonBuilder.skin = SkinManager.getInstance();
        continueButtonBuilder.styleName = "green_button";
        continueButtonBuilder.text = ButtonText.getInstance().get("continue");
        // Continue takes the second-bottom slot and give-up takes the bottom slot.
        continueButtonBuilder.bounds = UI.getSecondBottomButtonBounds();
        AdvTextButton continueButton = continueButtonBuilder
                .withListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Same action as backKeyPressed, so the button and the hardware back key
                        // behave alike.
                        Navigator.getInstance().continueGame();

                        super.clicked(event, x, y);
                    }
                })
                .build();

        AdvTextButton.Builder giveUpButtonBuilder = new AdvTextButton.Builder();
        giveUpButtonBuilder.skin = SkinManager.getInstance();
        giveUpButtonBuilder.styleName = "purple_button";
        giveUpButtonBuilder.text = ButtonText.getInstance().get("give_up");
        giveUpButtonBuilder.bounds = UI.getBottomButtonBounds();
        giveUpButton = giveUpButtonBuilder
                .withListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {

                        // The button centre is converted to stage coordinates and later passed to
                        // setScalePoint, so the scalePoint transition grows the dialog out of this
                        // button.
                        Vector2 stageCoord = giveUpButton.localToStageCoordinates(new Vector2(giveUpButton.getWidth() / 2f, giveUpButton.getHeight() / 2f));
                        PopupManager popupManager = PopupManager.getInstance();
                        // The score is read at click time, not at construction, so the dialog
                        // shows the score at the moment of giving up.
                        int currentScore = GameManager.getInstance().getController().getCurrentScore();

                        // Runs once the player confirms giving up
                        Runnable onGiveUp = new Runnable() {
                            @Override
                            public void run() {
                                Navigator navigator = Navigator.getInstance();
                                // finishGame runs whether or not an interstitial is shown. The
                                // start menu's remove-ads offer is queued only when
                                // maybeShowInterstitial returns true.
                                if (AdController.getInstance().maybeShowInterstitial()) {
                                    navigator.startMenu.showRemoveAds();
                                }
                                navigator.finishGame();
                            }
                        };

                        GiveUpDialog dialog = new GiveUpDialog();
                        dialog.setScalePoint(stageCoord.x, stageCoord.y);
                        // Both objects are bound to the same popupManager and dialog, but only the
                        // confirm one receives onGiveUp, so the cancel path never ends the game.
                        PopupManager$29 onConfirm = new PopupManager$29(popupManager, dialog, onGiveUp);
                        PopupManager$30 onCancel = new PopupManager$30(popupManager, dialog);

                        // The title wraps at 60% of screen width and the labels around the score
                        // at 30%. On a 1080-pixel-wide screen that is 648 and 324 pixels.
                        AdvLabel titleLabel = new AdvLabel.Builder(LabelText.getInstance().format("give_up_1")).withAlign(2, 1)
                                .withWrap(Gdx.graphics.getWidth() * 0.6f).withFont(FontController.getInstance().getMontB(72)).build();

                        // The score text is the int converted with String.valueOf, drawn at size
                        // 200 with the BIG shader, against size 52 with the SMALL shader for its
                        // surrounding labels.
                        AdvLabel.Builder scoreLabelBuilder = new AdvLabel.Builder(String.valueOf(currentScore)).withAlign(1, 1)
                                .withFont(FontController.getInstance().getMontB(200));
                        scoreLabelBuilder.shader = FontController.FONT_SHADER.BIG;
                        AdvLabel scoreLabel = scoreLabelBuilder.build();

                        AdvLabel.Builder aboveScoreLabelBuilder = new AdvLabel.Builder(LabelText.getInstance().format("give_up_2"))
                                .withAlign(1, 1).withWrap(Gdx.graphics.getWidth() * 0.3f);
                        aboveScoreLabelBuilder.shader = FontController.FONT_SHADER.SMALL;
                        AdvLabel aboveScoreLabel = aboveScoreLabelBuilder.withFont(FontController.getInstance().getMontR(52),
                                Colors.Widgets.purpleLine).build();

                        AdvLabel.Builder belowScoreLabelBuilder = new AdvLabel.Builder(LabelText.getInstance().format("give_up_3"))
                                .withAlign(1, 1).withWrap(Gdx.graphics.getWidth() * 0.3f);
                        belowScoreLabelBuilder.shader = FontController.FONT_SHADER.SMALL;
                        AdvLabel belowScoreLabel = belowScoreLabelBuilder.withFont(FontController.getInstance().getMontR(52),
                                Colors.Widgets.purpleLine).build();

                        AdvTextButton.Builder noButtonBuilder = new AdvTextButton.Builder();
                        noButtonBuilder.text = ButtonText.getInstance().format("give_up_no");
                        noButtonBuilder.skin = SkinManager.getInstance();
                        noButtonBuilder.styleName = "purple_button";
                        // The no button is wired to onCancel through GiveUpDialog$1, and the yes
                        // button below to onConfirm through GiveUpDialog$2.
                        AdvTextButton noButton = noButtonBuilder.withListener(new GiveUpDialog$1(dialog, onCancel)).build();

                        AdvTextButton.Builder yesButtonBuilder = new AdvTextButton.Builder();
                        yesButtonBuilder.text = ButtonText.getInstance().format("give_up_yes");
                        yesButtonBuilder.skin = SkinManager.getInstance();
                        yesButtonBuilder.styleName = "green_button";
                        AdvTextButton yesButton = yesButtonBuilder.withListener(new GiveUpDialog$2(dialog, onConfirm)).build();

                        // Padding is 3% of screen height; on a 1920-pixel-high screen that is 57.6
                        // pixels. Both buttons get 70% of screen width and a height of 152 times
                        // globalScale.
                        float buttonPad = 0.03f * Gdx.graphics.getHeight();
                        dialog.add(titleLabel).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
                        dialog.add(aboveScoreLabel).fill().width(Gdx.graphics.getWidth() * 0.4f).row();
                        dialog.add(scoreLabel).height(0.1f * Gdx.graphics.getHeight()).fillX().expandX().row();
                        dialog.add(belowScoreLabel).width(Gdx.graphics.getWidth() * 0.4f).row();
                        dialog.add().fill().expand().row();
                        dialog.add(yesButton).width(0.7f * Gdx.graphics.getWidth()).height(152f * Values.getInstance().globalScale).pad(0f, buttonPad, buttonPad, buttonPad)
                                .fillX().expandX().row();
                        dialog.add(noButton).width(0.7f * Gdx.graphics.getWidth()).height(152f * Values.getInstance().globalScale).pad(0f, buttonPad, buttonPad, buttonPad)
                                .fillX().expandX();
                        // The dialog is sized to 80% of width and 72% of height before being
                        // shown. On 1080 by 1920 that gives 864 by 1382.4.
                        dialog.setSize(0.8f * Gdx.graphics.getWidth(), 0.72f * Gdx.graphics.getHeight());
                        popupManager.showDialog(dialog, TransitionType.scalePoint);

                        super.clicked(event, x, y);
                    }
                })
                .build();

        final Table pausedTable = new Table();
        // The banner is 200·scale high and its bottom sits 360·scale below the top, so its top
        // edge is 160·scale below the screen top. With scale 1 on a 1920-pixel-high screen, y is
        // 1560 and the top is at 1760.
        pausedTable.setBounds(0, Gdx.graphics.getHeight() - 360 * Values.getInstance().globalScale, Gdx.graphics.getWidth(), 200 * Values.getInstance().globalScale);
        pausedTable.setBackground(SkinManager.getInstance().getDrawable("purple_drawable"));

        AdvLabel pausedLabel = new AdvLabel.Builder(LabelText.getInstance().get("paused"))
                .withFont(FontController.getInstance().getMontR(80), Colors.Widgets.pausedPurple)
                .withAlign(1, 1)
                .build();


        pausedTable.add(pausedLabel).grow().row();
        pausedTable.add().height(pausedLabel.getHeight() * 0.45f);


        final CurrencyCount currencyCount = new CurrencyCount();
        // libGDX measures y from the bottom, so the counter's own height is subtracted to keep its
        // top edge 40·scale below the screen top; x gives the same 40·scale left margin.
        currencyCount.setPosition(Values.getInstance().globalScale * 40, Gdx.graphics.getHeight() - Values.getInstance().globalScale * 40 - currencyCount.getHeight());
        currencyCount.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The counter's centre becomes the origin of the shop transition, matching the
                // shop button below.
                Vector2 stageCoord = currencyCount.localToStageCoordinates(new Vector2(currencyCount.getWidth() / 2f, currencyCount.getHeight() / 2f));

                Navigator
                        .getInstance()
                        .showShop(stageCoord.x, stageCoord.y);
            }
        });

        statsTable = new StatsTable();
        statsTable.setSize(920f * Values.getInstance().globalScale, 530f * Values.getInstance().globalScale);
        // The left margin is halfWidthOffset plus 80·scale. The power-up button mirrors this
        // margin on the right side.
        statsTable.setPosition(Values.getInstance().halfWidthOffset + Values.getInstance().globalScale * 80, 480f * Values.getInstance().globalScale);
        statsTable.setBackground(SkinManager.getInstance().getDrawable("ninepatch_purple_transparant_patch"));

        final ItemSelectAndActivateButton3 powerUpButton = getPowerupButton();
        // This runs only once, at construction: a module already running is shown as active until
        // its end time.
        if (ModuleController.getInstance().activeModule != null) { powerUpButton.setActive(ModuleController.getInstance().getActiveModuleEndTime()); }
        // x is chosen so the button's right edge lies halfWidthOffset plus 80·scale from the right
        // screen edge.
        powerUpButton.setPosition(Gdx.graphics.getWidth() - (powerUpButton.getWidth() + Values.getInstance().halfWidthOffset + Values.getInstance().globalScale * 80), 1060 * Values.getInstance().globalScale);

        AdvTextButton.Builder shopButtonBuilder = new AdvTextButton.Builder();
        shopButtonBuilder.skin = SkinManager.getInstance();
        shopButtonBuilder.styleName = "pink_button";
        shopButtonBuilder.text = ButtonText.getInstance().get("shop");
        // y is 1370·scale minus the 152·scale height, so the top edge sits at 1370·scale. With
        // scale 1 the button spans y 1218 to 1370 and is 470 wide.
        shopButtonBuilder.bounds = new UI.Bounds(Values.getInstance().halfWidthOffset + Values.getInstance().globalScale * 80, 1370 * Values.getInstance().globalScale - (152 * Values.getInstance().globalScale), 470 * Values.getInstance().globalScale, 152 * Values.getInstance().globalScale);
        shopButton = shopButtonBuilder
                .withListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Vector2 stageCoord = shopButton.localToStageCoordinates(new Vector2(shopButton.getWidth() / 2f, shopButton.getHeight() / 2f));
                        Navigator.getInstance().showShop(stageCoord.x, stageCoord.y);
                    }
                })
                .build();

        AdvImageButton.Builder settingsButtonBuilder = new AdvImageButton.Builder();
        settingsButtonBuilder.imageUp = SkinManager.getInstance().getDrawable("settings_button");
        settingsButtonBuilder.imageDown = SkinManager.getInstance().getDrawable("settings_button_pressed");
        settingsButtonBuilder.pad = UI.getDefaultButtonPad();
        UI.Bounds settingsButtonBounds = UI.getRightTopButtonBounds();
        // The default top-right slot is shifted 40·scale right and up, giving the same 40·scale
        // offset used for the currency counter.
        settingsButtonBounds.x += Values.getInstance().globalScale * 40;
        settingsButtonBounds.y += Values.getInstance().globalScale * 40;
        settingsButtonBuilder.bounds = settingsButtonBounds;
        final AdvImageButton settingsButton = settingsButtonBuilder
                .withListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Clicks are ignored while any popup is up, such as the give-up dialog, so
                        // settings never opens on top of it.
                        if (PopupManager.isVisible()) { return; }
                        Navigator
                                .getInstance()
                                .showSettings(false);
                    }
                })
                .build();

        stage.addActor(statsTable);
        stage.addActor(continueButton);
        stage.addActor(giveUpButton);
        stage.addActor(pausedTable);
        stage.addActor(currencyCount);
        stage.addActor(shopButton);
        stage.addActor(settingsButton);
        stage.addActor(powerUpButton);
    }

    @Override
    public void preShow() {
        // The stats come from the live GameManager controller state: stage, level, current score
        // and bombs used. They are set before super.preShow, so the table is filled before the
        // base preparation runs.
        statsTable.setValues(false, GameManager.getInstance().stage, GameManager.getInstance().getController().state.level, GameManager.getInstance().getController().getCurrentScore(), GameManager.getInstance().getController().state.bombsUsed);

        super.preShow();
    }

    private ItemSelectAndActivateButton3 getPowerupButton() {

        // The picker starts on the running module if there is one, otherwise on CHANCE_MODULE.
        Inventory.Item selectedItem = ModuleController.getInstance().activeModule != null ? ModuleController.getInstance().activeModule : Inventory.Item.CHANCE_MODULE;
        List<Inventory.Item> modules = new ArrayList<Inventory.Item>();

        // Every Inventory.Item flagged as a module is offered, in enum declaration order.
        for (Inventory.Item item : Inventory.Item.values()) {
            if (item.module) {
                modules.add(item);
            }
        }

        return new ItemSelectAndActivateButton3(selectedItem, modules, new ItemSelectAndActivateButton3.SelectItemCallback() {
            @Override
            public void select() {
            }
        }, new ItemSelectAndActivateButton3.ActivateItemCallback() {
            @Override
            public Long activate(Inventory.Item item) {
                try {
                    // An owned item is used first. Only if that fails is the item's coin price
                    // spent. Success returns the Long from tryActiveModule, which the button
                    // receives as the result of activation.
                    if (InventoryController.getInstance().useItem(item)) {
                        return ModuleController.getInstance().tryActiveModule(item);
                    } else if (InventoryController.getInstance().useCurrency(item.priceCoins)) {
                        try {
                            return ModuleController.getInstance().tryActiveModule(item);
                        } catch (Exception e) {
                            InventoryController.getInstance().refundLastCurrency();
                            throw new Exception(e);
                        }
                    } else if (SessionController.getInstance().shouldShowViewShopOrWatchMoviePopup()) {
                        SessionController.getInstance().setViewShopOrWatchMoviePopupViewed();
                        PopupManager.getInstance().showViewShopOrWatchMovie();
                    } else {
                        ToastMessageManager.addError(LabelText.getInstance().get("error_no_currency_title"), LabelText.getInstance().get("error_no_currency_text"));
                    }
                } catch (Exception e) {
                    // Any exception from either activation path ends here, with an error toast and
                    // refundLastItem.
                    ToastMessageManager.addError(LabelText.getInstance().get("error_module_start"));
                    InventoryController.getInstance().refundLastItem();
                }
                // Every path that does not return from tryActiveModule yields null, including a
                // failed activation.
                return null;
            }
        });
    }

    @Override
    public boolean backKeyPressed() {
        // Resumes the game exactly like the continue button.
        Navigator.getInstance().continueGame();
        return true;
    }

    @Override
    public void render(float delta) {
        // The background is drawn first so the stage's actors are drawn over it.
        BackgroundDrawer.getInstance().drawBackground();

        actAndDrawStage();
    }
}
