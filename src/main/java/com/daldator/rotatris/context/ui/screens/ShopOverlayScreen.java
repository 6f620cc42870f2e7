/*
 * Builds the shop overlay and decides each time it is shown whether to offer purchases or an
 * "unreachable" message. The constructor places the title, that message and the currency counter.
 * preShow then checks IAPController: if IAP is off, disableShop shows the message; if it is on,
 * setupShop builds the scrollable content once. The content holds coin packs, remove-ads, a
 * reward-video offer, restore and daily-deal buttons. Every purchase button hands its IAP to
 * IAPController.purchase. updateShop runs after that choice, so the remove-ads button shows
 * "owned" whenever the session reports the purchase.
 */
package com.daldator.rotatris.context.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.daldator.rotatris.context.control.AdController;
import com.daldator.rotatris.context.control.DailyDealAndBonusController;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.IAPController;
import com.daldator.rotatris.context.control.InventoryController;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.control.SessionController;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.models.IAP;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.managers.PopupManager$12;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.CurrencyCount;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.context.ui.widgets.dialogs.DailyDealDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.RestoreDialog;

public final class ShopOverlayScreen extends OverlayScreen {

    /**
     * Spacings are scaled by globalScale once, when the screen is built. pad separates the scroll
     * rows and each pair of half-width tiles, and innerPad spaces things inside a tile. imageSize
     * is the edge length every icon from getIAPImage is built with.
     */
    private final float pad = 30 * Values.getInstance().globalScale;
    private final float innerPad = 10 * Values.getInstance().globalScale;
    private final float imageSize = 200 * Values.getInstance().globalScale;

    /**
     * Stays null until setupShop runs, and becomes null again after disableShop. setupShop treats
     * non-null as "already built", so the content is built at most once while it stays attached.
     */
    private ScrollPane scrollPane;
    /**
     * Assigned only in setupShop, so it is null before then; updateShop checks for that.
     */
    private AdvTextButton removeAdsButton;
    /**
     * Built once and then moved in and out of the stage, never rebuilt.
     */
    private AdvLabel unreachable;
    public CurrencyCount currencyCount;
    /**
     * These buttons are assigned in setupShop and read back inside their own click listeners,
     * either to find their centre on screen or to change their own state.
     */
    AdvTextButton restore;
    AdvTextButton dailyDeal;
    AdvTextButton watchMovieButton;

    /**
     * Builds only the parts that are always visible. The unreachable label is added here too, so
     * it stays on screen until preShow keeps it (disableShop) or takes it off (setupShop).
     */
    public ShopOverlayScreen() {
        super(true, TransitionType.scalePoint);
        addBackButton();
        AdvLabel title = new AdvLabel.Builder(LabelText.getInstance().get("shop"))
                .withFont(FontController.getInstance().getMontB(72), Color.WHITE)
                .withCenter(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() - 110 * Values.getInstance().globalScale)
                .build();
        unreachable = new AdvLabel.Builder(LabelText.getInstance().get("shop_unreachable"))
                .withFont(FontController.getInstance().getMontR(60), Colors.Widgets.purpleLight)
                .withCenter(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2)
                .withWrap(Gdx.graphics.getWidth() * .8f)
                .withAlign(2,1)
                .build();
        currencyCount = new CurrencyCount();
        // Anchors the counter to the top-right corner: x = screen width − counter width −
        // 60·scale, y = screen height − 80·scale − counter height. For example, a 1000-wide screen
        // at scale 1 with a 200-wide counter gives x = 740.
        currencyCount.setPosition(Gdx.graphics.getWidth() - currencyCount.getWidth() - (60 * Values.getInstance().globalScale),
                Gdx.graphics.getHeight() - (80 * Values.getInstance().globalScale) - currencyCount.getHeight());

        addActor(title);
        addActor(unreachable);
        addActor(currencyCount);
    }

    /**
     * If IAP is unreachable, remove the main section and instead display an explanation
     */
    private void disableShop() {
        // Nulling the pane lets a later setupShop build fresh content. Re-adding the label undoes
        // setupShop's removal of it.
        if (scrollPane != null) scrollPane.remove();
        scrollPane = null;
        addActor(unreachable);
    }

    private CurrencyCount getCurrencyCount() {
        return currencyCount;
    }

    private static AdvLabel getDescriptionLabel(String label) {
        return new AdvLabel.Builder(label)
                .withAlign(1,1)
                .withWrap(500 * Values.getInstance().globalScale)
                .withFont(FontController.getInstance().getMontR(50), Colors.Widgets.purpleLight)
                .build();
    }

    /**
     * Full-width tile: icon, title label, then a price button whose cell gets 280·scale. The icon
     * cell gets 150·scale for CURRENCY_100 (plus extra four-value settings), 250·scale for
     * CURRENCY_500 and CURRENCY_1000, and 200·scale for any other pack. The tile is sized to 80%
     * of screen width by 230·scale.
     */
    private Table getHorizontalCoinRow(final IAP iap) {
        Table row = new Table().background(SkinManager.findDrawable("ninepatch_purple_patch"));

        switch (iap) {
            case CURRENCY_100:
                row.add(getIAPImage(iap.getIcon())).size( 150 * Values.getInstance().globalScale, 150 * Values.getInstance().globalScale).pad( innerPad, 35 * Values.getInstance().globalScale, innerPad, 35 * Values.getInstance().globalScale);
                break;
            case CURRENCY_500:
            case CURRENCY_1000:
                row.add(getIAPImage(iap.getIcon())).size( 250 * Values.getInstance().globalScale, 250 * Values.getInstance().globalScale);
                break;
            default:
                row.add(getIAPImage(iap.getIcon())).size( 200 * Values.getInstance().globalScale, 200 * Values.getInstance().globalScale).pad( innerPad);
                break;
        }

        row.add(getIAPLabel(iap)).growX().pad( innerPad);
        row.add(getIAPButton(iap, "")).width( 280 * Values.getInstance().globalScale).pad( innerPad);
        row.setSize(Gdx.graphics.getWidth() * .8f, 230 * Values.getInstance().globalScale);
        return row;
    }

    /**
     * The button text is prefix + price. Coin tiles pass an empty prefix; remove-ads passes the
     * localized "buy_now_colon" text plus a space. The listener captures iap and only starts its
     * purchase, never changing the button itself.
     */
    private AdvTextButton getIAPButton(final IAP iap, String prefix) {
        AdvTextButton.Builder builder = new AdvTextButton.Builder();
        builder.skin = SkinManager.getInstance();
        builder.styleName = "green_button";
        builder.text = prefix + iap.getPrice();
        return builder
                .withListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        IAPController.getInstance();
                        IAPController.purchase(iap);
                    }
                })
                .build();
    }

    /**
     * Shorthand IAP icon image method that sets size and region
     *
     * @return AdvImage with [imageSize] as width and height and given region
     */
    private AdvImage getIAPImage(TextureRegion region) {
        return new AdvImage.Builder()
                .withRegion(region)
                .withSize(imageSize, imageSize)
                .build();
    }

    /**
     * Shorthand IAP name label method that sets size and appearance and text
     */
    private static AdvLabel getIAPLabel(IAP iap) {
        return new AdvLabel.Builder(iap.getTitle())
                .withAlign(1,1)
                .withWrap(400 * Values.getInstance().globalScale)
                .withFont(FontController.getInstance().getUbuntuM(60), Colors.Widgets.green)
                .build();
    }

    /**
     * Shorthand to get a centered heading label
     * @param text The intended label text (ensure correct localisation before applying)
     */
    private static AdvLabel getLabelBold(String text) {
        return new AdvLabel.Builder(text)
                .withAlign(1,1)
                .withFont(FontController.getInstance().getUbuntuM(72), Colors.Widgets.green)
                .build();
    }

    /**
     * Half-width tile that stacks the title, icon and price button. The icon cell gets 250·scale
     * for CURRENCY_500, 275·scale for CURRENCY_2000, and 300 by 275·scale for CURRENCY_5000. Any
     * other pack, such as CURRENCY_200 here, gets 150·scale plus a 50·scale value.
     */
    private Table getVerticalCoinRow(final IAP iap) {
        Table row = new Table().background(SkinManager.findDrawable("ninepatch_purple_patch"));

        row.add(getIAPLabel(iap)).growX().pad(0, pad / 2, 0, pad / 2).row();
        switch (iap) {
            case CURRENCY_500:
                row.add(getIAPImage(iap.getIcon())).size( 250 * Values.getInstance().globalScale, 250 * Values.getInstance().globalScale).expandY().growY().row();
                break;
            case CURRENCY_2000:
                row.add(getIAPImage(iap.getIcon())).size( 275 * Values.getInstance().globalScale, 275 * Values.getInstance().globalScale).growY().expandY().row();
                break;
            case CURRENCY_5000:
                row.add(getIAPImage(iap.getIcon())).size( 300 * Values.getInstance().globalScale, 275 * Values.getInstance().globalScale).growY().expandY().row();
                break;
            default:
                row.add(getIAPImage(iap.getIcon())).size( 150 * Values.getInstance().globalScale, 150 * Values.getInstance().globalScale).pad( 50 * Values.getInstance().globalScale).expandY().growY().row();
                break;
        }

        row.add(getIAPButton(iap, "")).pad( innerPad).growX().row();
        // Width is (80% of screen − pad) / 2, so two tiles plus one pad fill the 80% used by
        // full-width rows. On a 1000-wide screen at scale 1 that is (800 − 30) / 2 = 385.
        row.setSize(((Gdx.graphics.getWidth() * .8f) - pad) / 2, 516 * Values.getInstance().globalScale);
        return row;
    }

    private void setupShop() {
        // Later calls return here, so listeners, button states and the description are fixed at
        // first build.
        if (scrollPane != null) return;
        unreachable.remove();
        Table content = new Table();
        scrollPane = new ScrollPane(content);
        // The pane spans the full width and stops 240·scale below the top. That leaves room for
        // the title, centred 110·scale from the top, and the counter, 80·scale from the top.
        scrollPane.setBounds(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight() - (240 * Values.getInstance().globalScale));

        // The coin packs are split: 100 and 1000 get full-width tiles, while 200/500 and 2000/5000
        // become half-width pairs.
        Table coins100 = getHorizontalCoinRow(IAP.CURRENCY_100);
        Table coins200 = getVerticalCoinRow(IAP.CURRENCY_200);
        Table coins500 = getVerticalCoinRow(IAP.CURRENCY_500);
        Table coins1000 = getHorizontalCoinRow(IAP.CURRENCY_1000);
        Table coins2000 = getVerticalCoinRow(IAP.CURRENCY_2000);
        Table coins5000 = getVerticalCoinRow(IAP.CURRENCY_5000);

        removeAdsButton = getIAPButton(IAP.REMOVE_ADS, ButtonText.getInstance().format("buy_now_colon") + " ");
        Table removeAds = new Table().background(SkinManager.findDrawable("ninepatch_purple_patch"));
        removeAds.setSize(Gdx.graphics.getWidth() * .8f, 516 * Values.getInstance().globalScale);
        Table removeAdsImage = new Table();
        Table removeAdsTextHolder = new Table();
        removeAdsTextHolder.add(getLabelBold(IAP.REMOVE_ADS.getTitle())).growX().pad(0, innerPad, innerPad, innerPad).row();
        String description;
        IAPController.getInstance();
        // The description falls back to "unknown" both when the controller has no information for
        // REMOVE_ADS and when that information has no localized description.
        if (IAPController.getIAPInformation(IAP.REMOVE_ADS) == null) description = "unknown";
        else {
            IAPController.getInstance();
            description = IAPController.getIAPInformation(IAP.REMOVE_ADS).getLocalDescription();
        }
        if (description == null) description = "unknown";
        removeAdsTextHolder.add(getDescriptionLabel(description)).grow().pad(0, innerPad, innerPad, innerPad).row();
        removeAdsImage.add(getIAPImage(IAP.REMOVE_ADS.getIcon())).size( 200 * Values.getInstance().globalScale, 200 * Values.getInstance().globalScale).expand().pad( pad);
        removeAdsImage.add(removeAdsTextHolder).growX().pad(0, innerPad, innerPad, innerPad);
        removeAds.add(removeAdsImage).growX().pad(0, innerPad, innerPad, innerPad).row();
        removeAds.add(removeAdsButton).growX().pad( innerPad).row();

        Table watchForCoins = new Table().background(SkinManager.findDrawable("ninepatch_purple_patch"));
        watchForCoins.setSize(Gdx.graphics.getWidth() * .8f, 516 * Values.getInstance().globalScale);
        Table watchForCoinsLeft = new Table();
        Table watchForCoinsRight = new Table();
        watchForCoinsLeft.add(getLabelBold(LabelText.getInstance().get("watch_for_coins_title"))).growX().pad(0, innerPad, innerPad, innerPad).row();
        watchForCoinsLeft.add(getDescriptionLabel(LabelText.getInstance().get("watch_for_coins_text"))).grow().pad(0, innerPad, innerPad, innerPad).row();
        AdvTextButton.Builder builder = new AdvTextButton.Builder();
        builder.text = ButtonText.getInstance().get("watch_movie");
        builder.skin = SkinManager.getInstance();
        builder.styleName = "green_button_bold";
        watchMovieButton = builder
                .withListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // The button is disabled only when showRewardVideo returns true. On false
                        // it stays enabled, so the user can tap again.
                        if (AdController.getInstance().showRewardVideo()) {
                            watchMovieButton.setDisabled(true);
                            watchMovieButton.setText(ButtonText.getInstance().get("watch_movie_done"));
                        }
                    }
                }).build();
        watchForCoinsRight.add(watchForCoinsLeft).growX().pad(0, pad, innerPad, innerPad);
        watchForCoins.add(watchForCoinsRight).growX().pad(0, innerPad, innerPad, innerPad).row();
        watchForCoins.add(watchMovieButton).growX().pad( innerPad).row();
        // Reads the day's reward-video state from the session when the content is built. If it is
        // already used, the button starts disabled with the "done" text.
        if (SessionController.getInstance().getLastRewardVideoToday()) {
            watchMovieButton.setDisabled(true);
            watchMovieButton.setText(ButtonText.getInstance().get("watch_movie_done"));
        }

        Table leftRows = new Table();
        Table rightRows = new Table();
        leftRows.add(coins200).grow().expandY();
        // The empty cell between the two tiles is given pad, matching the width left out in
        // getVerticalCoinRow.
        leftRows.add().width( pad);
        leftRows.add(coins500).grow().expandY();
        rightRows.add(coins2000).grow().expandY();
        rightRows.add().width( pad);
        rightRows.add(coins5000).grow().expandY();

        AdvTextButton.Builder restoreBuilder = new AdvTextButton.Builder();
        restoreBuilder.text = ButtonText.getInstance().get("restore_iap");
        restoreBuilder.skin = SkinManager.getInstance();
        restoreBuilder.styleName = "orange_button";
        restore = restoreBuilder
                .withListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Converts the button's centre from local to stage coordinates so the
                        // restore dialog scales in from that point.
                        Vector2 point = restore.localToStageCoordinates(new Vector2(restore.getWidth() / 2, restore.getHeight() / 2));
                        IAPController iapController = IAPController.getInstance();
                        PopupManager popupManager = PopupManager.getInstance();
                        RestoreDialog dialog = new RestoreDialog();
                        dialog.setScalePoint(point.x, point.y);
                        // The dialog is set up, shown and stored on the controller before either
                        // branch below runs.
                        dialog.setup(new PopupManager$12(popupManager, dialog, TransitionType.scalePoint));
                        popupManager.showDialog(dialog, TransitionType.scalePoint);
                        iapController.restoreDialog = dialog;
                        // With IAP off, restore is finished at once with false and 0 instead of
                        // calling PurchaseSystem.purchaseRestore.
                        if (IAPController.isIapEnabled()) {
                            PurchaseSystem.purchaseRestore();
                        } else {
                            iapController.finishedRestore(false, 0);
                        }
                    }
                }).build();

        AdvTextButton.Builder dailyDealBuilder = new AdvTextButton.Builder();
        dailyDealBuilder.text = ButtonText.getInstance().get("show_daily_deal");
        dailyDealBuilder.skin = SkinManager.getInstance();
        dailyDealBuilder.styleName = "pink_button";
        dailyDeal = dailyDealBuilder
                .withListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // The daily-deal popup also scales in from this button's centre on the
                        // stage.
                        Vector2 point = dailyDeal.localToStageCoordinates(new Vector2(dailyDeal.getWidth() / 2, dailyDeal.getHeight() / 2));
                        PopupManager.getInstance().showDailyDeal(point.x, point.y, TransitionType.scalePoint, new DailyDealDialog.BuyCallback() {
                            @Override
                            public void buy(DailyDealAndBonusController.Deal deal) {
                                // Only a failed buy gives feedback here: an out-of-currency error
                                // toast. A successful buy shows nothing from this callback.
                                boolean bought = InventoryController.getInstance().buy(deal);
                                if (!bought) {
                                    ToastMessageManager.addError(LabelText.getInstance().get("error_no_currency_title"),
                                            LabelText.getInstance().get("error_no_currency_text"));
                                }
                            }
                        });
                    }
                }).build();
        // The restore and daily-deal buttons each close a row, with an empty innerPad cell between
        // them.
        Table restoreRow = new Table().background(SkinManager.findDrawable("ninepatch_purple_patch"));
        restoreRow.setSize(Gdx.graphics.getWidth() * .8f, 516 * Values.getInstance().globalScale);
        restoreRow.add(restore).growX().pad( innerPad).row();
        restoreRow.add().height( innerPad).row();
        restoreRow.add(dailyDeal).growX().pad( innerPad).row();

        // Row order in the scroll content is coins100, the 200/500 pair, remove-ads, coins1000,
        // watch-for-coins, the 2000/5000 pair, then restore. Each row gets the 80%-of-screen-width
        // value and pad.
        content.add(coins100).padBottom( pad).width(Gdx.graphics.getWidth() * .8f).row();
        content.add(leftRows).padBottom( pad).width(Gdx.graphics.getWidth() * .8f).row();
        content.add(removeAds).padBottom( pad).width(Gdx.graphics.getWidth() * .8f).row();
        content.add(coins1000).padBottom( pad).width(Gdx.graphics.getWidth() * .8f).row();
        content.add(watchForCoins).padBottom( pad).width(Gdx.graphics.getWidth() * .8f).row();
        content.add(rightRows).padBottom( pad).width(Gdx.graphics.getWidth() * .8f).row();
        content.add(restoreRow).padBottom( pad).width(Gdx.graphics.getWidth() * .8f).row();

        addActor(scrollPane);
    }

    @Override
    public boolean backKeyPressed() {
        // Delegates to Navigator with this screen and the inherited background, then returns true.
        Navigator.getInstance().backFromOverlay(this, background);
        return true;
    }

    @Override
    public void preShow() {
        IAPController.getInstance();
        // Runs on every show, so the shop follows the current IAP state. updateShop comes after
        // the choice so a freshly built remove-ads button is marked at once, and the inherited
        // preShow runs last.
        if (!IAPController.isIapEnabled()) disableShop();
        else setupShop();
        updateShop();
        super.preShow();
    }

    @Override
    public void render(float delta) {
        // Only acts and draws the stage; nothing else is updated per frame here.
        actAndDrawStage();
    }

    public void updateShop() {
        // Only REMOVE_ADS is checked, and its ownership comes from SessionController.
        IAP iap = IAP.REMOVE_ADS;
        boolean hasRemoveAds;
        switch (iap) {
            case REMOVE_ADS:
                hasRemoveAds = SessionController.getInstance().hasRemoveAds();
                break;
            default:
                hasRemoveAds = false;
                break;
        }
        // The change only goes one way: nothing here re-enables the button. Before setupShop has
        // run, the null check makes the call do nothing.
        if (hasRemoveAds && removeAdsButton != null) {
            removeAdsButton.setDisabled(true);
            removeAdsButton.setText(ButtonText.getInstance().format("owned"));
        }
    }
}
