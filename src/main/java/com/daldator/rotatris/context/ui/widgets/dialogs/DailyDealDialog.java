package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.daldator.rotatris.context.control.DailyDealAndBonusController;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.Badge;
import com.daldator.rotatris.context.ui.widgets.CurrencyLabel;
import com.daldator.rotatris.context.ui.widgets.ImageWithBadge;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;

/** A dialog for today's deal: a discounted item bundle bought with coins */
public final class DailyDealDialog extends Dialog {

    /** Does the purchase of the deal; it does not close the dialog. */
    public interface BuyCallback {
        void buy(DailyDealAndBonusController.Deal deal);
    }

    /**
     * Builds the deal block: item icon with the count badge, item title, then the old and the new
     * price in coins.
     */
    private Table getDealContent(DailyDealAndBonusController.Deal deal) {
        Table table = new Table();
        float scale = Values.getInstance().globalScale;

        AdvLabel.Builder titleBuilder = new AdvLabel.Builder(deal.item.getTitle()).withFont(FontController.getInstance().getUbuntuM(80), Colors.Widgets.green).withAlign(1, 1);
        titleBuilder.shader = FontController.FONT_SHADER.BIG;
        AdvLabel titleLabel = titleBuilder.build();
        ImageWithBadge image = new ImageWithBadge(new AdvImage.Builder().withRegion(deal.item.icon).withSize(200.0f * scale, 200.0f * scale).build(), 70.0f * scale, Badge.BADGE_COLOR.YELLOW, Badge.BADGE_FORM.CIRCLE, Badge.BADGE_TYPE.NORMAL);
        image.setBadgeCount(deal.count);

        // The captions align right and the prices left, so each pair meets at the spacer.
        AdvLabel oldPriceText = new AdvLabel.Builder(LabelText.getText("old_price") + ":").withFont(FontController.getInstance().getUbuntuM(60)).withAlign(16, 16).build();
        AdvLabel newPriceText = new AdvLabel.Builder(LabelText.getText("new_price") + ":").withFont(FontController.getInstance().getUbuntuM(60)).withAlign(16, 16).build();
        CurrencyLabel oldPrice = new CurrencyLabel(deal.getOldPrice(),
                new Label.LabelStyle(FontController.getInstance().getUbuntuM(60), Colors.Widgets.red),
                FontController.FONT_SHADER.SMALL);
        CurrencyLabel newPrice = new CurrencyLabel(deal.getNewPrice(),
                new Label.LabelStyle(FontController.getInstance().getUbuntuNumericBold(60), Colors.Widgets.green),
                FontController.FONT_SHADER.NORMAL);

        Table priceTable1 = new Table();
        priceTable1.add(oldPriceText).align(16).growX();
        priceTable1.add().width(25.0f * scale);
        priceTable1.add(oldPrice).align(8).growX();

        Table priceTable2 = new Table();
        priceTable2.add(newPriceText).align(16).growX();
        priceTable2.add().width(25.0f * scale);
        priceTable2.add(newPrice).align(8).growX();

        table.add(image).size(200.0f * scale, 200.0f * scale).pad(pad, pad, pad, pad).expand().row();
        table.add(titleLabel).growX().pad(0, pad, pad, pad).row();
        table.add(priceTable1).growX().pad(0, pad, 0, pad).row();
        table.add(priceTable2).growX().pad(0, pad, pad, pad).row();

        return table;
    }

    /** Gets the dialog ready with today's deal
     * @param callback buys the deal; it runs once the dialog has closed
     * @param closeAction the action of the close button
     */
    public void setup(final BuyCallback callback, final Runnable closeAction) {
        final DailyDealAndBonusController.Deal deal = DailyDealAndBonusController.getDailyDeal();

        AdvLabel.Builder titleBuilder = new AdvLabel.Builder(ButtonText.getInstance().get("show_daily_deal")).withFont(FontController.getInstance().getMontB(100)).withAlign(1, 1).withWrap(Gdx.graphics.getWidth() * .7f);
        titleBuilder.shader = FontController.FONT_SHADER.BIG;
        AdvLabel titleLabel = titleBuilder.build();

        AdvTextButton.Builder buttonBuilder = new AdvTextButton.Builder();
        buttonBuilder.skin = SkinManager.getInstance();
        buttonBuilder.styleName = "green_button";
        buttonBuilder.text = ButtonText.getInstance().get("buy_now");
        AdvTextButton button = buttonBuilder.withListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The callers' callbacks do not close the dialog, so it closes itself and buys
                // after the close animation. close ignores further taps while closing, so the
                // deal is bought once.
                close(transitionType, new Runnable() {
                    @Override
                    public void run() {
                        callback.buy(deal);
                    }
                });
            }
        }).build();

        add(titleLabel).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        add().grow().row();
        add(getDealContent(deal)).fillX().expandX().pad(0, pad, pad, pad).row();
        add().grow().row();
        add(button).width(Gdx.graphics.getWidth() * .7f).height(Values.getInstance().globalScale * 152).pad(0, pad, pad, pad).fillX().expandX().row();

        setSize(Gdx.graphics.getWidth() * .8f, Gdx.graphics.getHeight() * .65f);

        setupCloseButton(closeAction);
    }
}
