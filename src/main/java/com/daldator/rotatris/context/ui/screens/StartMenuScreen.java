/*
 * Builds the start menu once in the constructor and adds every widget to the inherited stage: a
 * title label, a play panel, a panel of leaderboard, achievements and shop buttons, a settings
 * image button, a currency counter, an active module timer and a remove-ads widget below the menu.
 * Every click is routed through the Navigator singleton, and all but the counter's are ignored
 * while PopupManager reports a visible popup. preShow runs before each showing and decides whether
 * play continues a saved stage, storing that in newGame for the play listener. showRemoveAds sets
 * a one-shot flag that the next preShow consumes.
 */
package com.daldator.rotatris.context.ui.screens;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Interpolation;
import com.daldator.rotatris.context.RotatrisContext;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.drawers.BackgroundDrawer;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.ActiveModuleTimer;
import com.daldator.rotatris.context.ui.widgets.CurrencyCount;
import com.daldator.rotatris.context.ui.widgets.WantRemoveAdsWidget;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImageButton;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.models.globals.Globals;

public final class StartMenuScreen extends AbstractScreen {
    
    /**
     * Clicking the counter opens the shop from the counter's centre in stage coordinates, as the
     * shop button does from its own centre.
     */
    public CurrencyCount currencyCount;
    AdvTextButton shopButton;
    /**
     * Set only by showRemoveAds and cleared by every preShow, so it affects just the next showing.
     */
    private boolean showRemoveAds;
    /**
     * True when GameManager had no saved stage at the last preShow; the play listener reads this
     * stored value, not the state at click time.
     */
    boolean newGame;
    private WantRemoveAdsWidget wantRemoveAdsWidget;
    AdvTextButton playButton;
    
    public StartMenuScreen() {
        super(false);
        showRemoveAds = false;
        // The title is the "rotatris" label text upper-cased, in the size-185 font, drawn with
        // BIG_SHADER set on the builder before build.
        AdvLabel.Builder headLabelBuilder = new AdvLabel.Builder(LabelText.getInstance().get("rotatris").toUpperCase())
                .withFont(FontController.getInstance().getMontB(185), Color.WHITE);
        headLabelBuilder.shader = FontController.FONT_SHADER.BIG_SHADER;
        final AdvLabel headLabel = headLabelBuilder
                .withCenter(Gdx.graphics.getWidth() / 2f, Gdx.graphics.getHeight() - 300 * Values.getInstance().globalScale)
                .build();
    
        AdvTextButton.Builder playBuilder = new AdvTextButton.Builder();
        playBuilder.text = ButtonText.getInstance().get("play");
        playBuilder.skin = SkinManager.getInstance();
        playBuilder.styleName = "green_button_big_text";
        playButton = playBuilder
            .withListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(!PopupManager.isVisible()) {
                        Vector2 endPosition = playButton.localToStageCoordinates(new Vector2(playButton.getWidth() / 2, playButton.getHeight() / 2));
                        Navigator nav = Navigator.getInstance();
                        // Three outcomes: a saved stage is continued through startGame(false,
                        // ...); with no saved stage, an unfinished sandbox starts the SANDBOX
                        // stage; otherwise the stage selection overlay opens.
                        if(!newGame)
                            nav.startGame(false, TransitionType.down);
                        else
                            if(!GameManager.getInstance().settingsController.settings.sandboxFinished)
                                nav.playStage(Globals.STAGE.SANDBOX, TransitionType.down);
                            else
                                nav.setOverlayScreen(nav.stageSelection);
                    }
                }
            })
            .build();
    
        AdvTextButton.Builder leaderboardBuilder = new AdvTextButton.Builder();
        leaderboardBuilder.text = ButtonText.getInstance().get("leaderboard");
        leaderboardBuilder.skin = SkinManager.getInstance();
        leaderboardBuilder.styleName = "blue_button";
        AdvTextButton mLeaderboardButton = leaderboardBuilder
            .withListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(!PopupManager.isVisible()) {
                        Navigator nav = Navigator.getInstance();
                        // Leaderboard and achievements both open as full screens with a left
                        // transition and true as the third argument.
                        nav.setScreen(nav.leaderboard, TransitionType.left, true);
                    }
                }
            })
            .build();
        
        AdvTextButton.Builder achievementsBuilder = new AdvTextButton.Builder();
        achievementsBuilder.text = ButtonText.getInstance().get("achievements");
        achievementsBuilder.skin = SkinManager.getInstance();
        achievementsBuilder.styleName = "orange_button";
        AdvTextButton mAchievementsButton = achievementsBuilder
            .withListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(!PopupManager.isVisible()) {
                        Navigator nav = Navigator.getInstance();
                        nav.setScreen(nav.achievementsScreen, TransitionType.left, true);
                    }
                }
            })
            .build();
    
        AdvTextButton.Builder shopBuilder = new AdvTextButton.Builder();
        shopBuilder.text = ButtonText.getInstance().get("shop");
        shopBuilder.skin = SkinManager.getInstance();
        shopBuilder.styleName = "pink_button";
        shopButton = shopBuilder
            .withListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(!PopupManager.isVisible()) {
                        // The local centre (width / 2, height / 2) is converted to stage
                        // coordinates, and its d and e parts are passed to showShop.
                        Vector2 endPosition = shopButton.localToStageCoordinates(new Vector2(shopButton.getWidth() / 2, shopButton.getHeight() / 2));
                        Navigator nav = Navigator.getInstance();
                        nav.showShop(endPosition.x, endPosition.y);
                    }
                }
            })
            .build();
    
        AdvImageButton.Builder settingsBuilder = new AdvImageButton.Builder();
        settingsBuilder.imageUp = SkinManager.getInstance().getDrawable("settings_button");
        settingsBuilder.imageDown = SkinManager.getInstance().getDrawable("settings_button_pressed");
        settingsBuilder.pad = UI.getDefaultButtonPad();
        settingsBuilder.bounds = UI.getRightTopButtonBounds();
        final AdvImageButton settingsButton = settingsBuilder
            .withListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Settings also respects the popup guard, so tapping through an open popup
                    // does nothing.
                    if(!PopupManager.isVisible())
                        Navigator.getInstance().showSettings(true);
                }
            })
            .build();
        
        currencyCount = new CurrencyCount();
        currencyCount.setPosition(60 * Values.getInstance().globalScale, 60 * Values.getInstance().globalScale);
        currencyCount.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Vector2 endPosition = currencyCount.localToStageCoordinates(new Vector2(currencyCount.getWidth() / 2, currencyCount.getHeight() / 2));
                Navigator nav = Navigator.getInstance();
                nav.showShop(endPosition.x, endPosition.y);
            }
        });
        currencyCount.addAction(Actions.alpha(0, 0, null));
        currencyCount.addAction(Actions.fadeIn(0.5f, Interpolation.pow2In));
    
        final ActiveModuleTimer activeModuleTimer = new ActiveModuleTimer();
        // The timer's own width is read before placing it, so its right edge sits 60 scaled units
        // from g.b.a(), mirroring the counter's 60-unit margin on the left.
        activeModuleTimer.setPosition(Gdx.graphics.getWidth() - activeModuleTimer.getWidth() - 60 * Values.getInstance().globalScale, 60 * Values.getInstance().globalScale);
    
        Table mainMenu = new Table();
        
        // Example: globalScale 1, halfWidthOffset 0 and g.b.b() 1920 give x 80, y 384 (20%), width
        // 920 and height 960 (50%).
        UI.Bounds mainMenuBounds = new UI.Bounds(80 * Values.getInstance().globalScale + Values.getInstance().halfWidthOffset, Gdx.graphics.getHeight() * 0.2f, 920 * Values.getInstance().globalScale, Gdx.graphics.getHeight() * 0.5f);
        mainMenu.setBounds(mainMenuBounds.x, mainMenuBounds.y, mainMenuBounds.w, mainMenuBounds.h);
    
        Table impButtons = new Table();
        Table buttons = new Table();
        
        // pad is 1.5% of g.b.a() (16.2 when it is 1080) and is reused for every table cell and for
        // the remove-ads inset.
        final float pad = Gdx.graphics.getWidth() * 0.015f;
        float playHeight = 172 * Values.getInstance().globalScale;
        impButtons.setBackground(SkinManager.getInstance().getDrawable("ninepatch_purple_transparant_patch"));
        // Play sits alone in its own panel with a 172-unit scaled width, wider than the 152 units
        // of the secondary buttons.
        impButtons.add(playButton).height(playHeight).pad(pad).growX().row();
        buttons.setBackground(SkinManager.getInstance().getDrawable("ninepatch_purple_transparant_patch"));
        float itemsHeight = 152 * Values.getInstance().globalScale;
        buttons.add(mLeaderboardButton).height(itemsHeight).pad(pad).growX().row();
        buttons.add(mAchievementsButton).height(itemsHeight).pad(pad).growX().row();
        buttons.add(shopButton).height(itemsHeight).pad(pad).growX().row();
    
        // The play panel is added first, then the secondary panel, so play is the first cell of
        // the main menu table.
        mainMenu.add(impButtons).pad(pad).growX().row();
        mainMenu.add(buttons).pad(pad).growX().row();
        
        final float wantRemoveAdsHeight = 200 * Values.getInstance().globalScale;
        final float wantRemoveAdsPadding = pad;
        
        // The widget width is the menu width minus one pad on each side; with width 920 and pad
        // 16.2 that is 887.6.
        wantRemoveAdsWidget = new WantRemoveAdsWidget(SkinManager.findDrawable("ninepatch_purple_transparant_patch"), mainMenuBounds.w - wantRemoveAdsPadding * 2);
        // The x expression reduces to mainMenuBounds.x + pad (x + w − (w − 2p) − p), so the widget
        // is inset equally on both sides; y puts its top edge on the menu's bottom edge.
        wantRemoveAdsWidget.setBounds(mainMenuBounds.x + mainMenuBounds.w - (mainMenuBounds.w - wantRemoveAdsPadding * 2) - wantRemoveAdsPadding, mainMenuBounds.y - wantRemoveAdsHeight, mainMenuBounds.w - wantRemoveAdsPadding * 2, wantRemoveAdsHeight);
        stage.addActor(wantRemoveAdsWidget);
        
        stage.addActor(mainMenu);
        stage.addActor(settingsButton);
        stage.addActor(headLabel);
        stage.addActor(currencyCount);
        stage.addActor(activeModuleTimer);
    }
    
    private CurrencyCount getCurrencyCount() {
        return currencyCount;
    }
    
    @Override
    public boolean backKeyPressed() {
        // Back on the start menu hides the app and returns true to report the key handled.
        RotatrisContext.hideApp();
        return true;
    }
    
    @Override
    public void preShow() {
        // Unless showRemoveAds ran since the previous preShow, the widget gets a_2.b(0, 0, null),
        // the counterpart of the a_2.b(1, 1, null) that showRemoveAds adds.
        if(!showRemoveAds)
            wantRemoveAdsWidget.addAction(Actions.alpha(0, 0, null));
        // Cleared here so a later showing applies the 0, 0 action again unless showRemoveAds is
        // called again.
        showRemoveAds = false;
        //With a saved stage the play button continues it
        String playText = ButtonText.getInstance().get("play");
        // newGame must be set here, before any click, because the play listener branches on it.
        newGame = GameManager.getInstance().getSavedStage() == null;
        if(!newGame)
            playText = ButtonText.getInstance().get("continue");
        playButton.setText(playText);
        // The base preShow runs only after the play text has been chosen.
        super.preShow();
    }
    
    @Override
    public void render(float delta) {
        // The background is drawn first so the stage draws over it.
        BackgroundDrawer.getInstance().drawBackground();
        
        actAndDrawStage();
    }
    
    @Override
    public void resume() {
        super.resume();
        
        // Both resume and show notify the Navigator, so it hears about the start menu whether it
        // was entered or returned to.
        Navigator.getInstance().onStartMenuShown();
    }
    
    @Override
    public void show() {
        super.show();
    
        Navigator.getInstance().onStartMenuShown();
    }
    
    public void showRemoveAds() {
        // The 1, 1 action and the flag go together; the flag keeps the next preShow from undoing
        // this action.
        wantRemoveAdsWidget.addAction(Actions.alpha(1, 1, null));
        showRemoveAds = true;
    }
}
