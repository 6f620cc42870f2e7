package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.f.a.b.j;
import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.f.a.c.d;
import com.badlogic.gdx.f.a.f;
import com.badlogic.gdx.g;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.models.IAP;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.Badge;
import com.daldator.rotatris.context.ui.widgets.ImageWithBadge;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;

/** A dialog for the one-time offer deal */
public final class OneTimeOfferDialog extends Dialog {

    private AdvTextButton button;

    /**
     * Builds the offer block: icon with amount badge, deal title, then the old and new price rows.
     */
    private j getDealContent() {
        j table = new j();

        // Two entries are compared: the offer's own price is shown as new, and CURRENCY_500's
        // price is shown as old.
        IAP IAP = com.daldator.rotatris.context.models.IAP.ONE_TIME_OFFER;
        IAP oldIAP = com.daldator.rotatris.context.models.IAP.CURRENCY_500;

        AdvLabel.Builder titleBuilder = new AdvLabel.Builder(IAP.getTitle()).withFont(FontController.getInstance().getUbuntuM(80), Colors.Widgets.green).withAlign(1, 1);
        titleBuilder.shader = FontController.FONT_SHADER.BIG_SHADER;
        b_2 titleLabel = titleBuilder.build();
        // The badge shows the offer's amount on top of a 384-unit icon; every size here is
        // multiplied by globalScale.
        ImageWithBadge image = new ImageWithBadge(new AdvImage.Builder().withRegion(IAP.getIcon()).withSize(384.0f * Values.getInstance().globalScale, 384.0f * Values.getInstance().globalScale).build(), 100.0f * Values.getInstance().globalScale, Badge.BADGE_COLOR.YELLOW, Badge.BADGE_FORM.CIRCLE, Badge.BADGE_TYPE.NORMAL);
        image.setBadgeCount(IAP.getAmount());

        // The captions align with 16 and the prices with 8, so each caption and its price meet in
        // the middle with a spacer between.
        b_2 oldPriceText = new AdvLabel.Builder(LabelText.getText("old_price") + ":").withFont(FontController.getInstance().getUbuntuM(60)).withAlign(16, 16).build();
        b_2 newPriceText = new AdvLabel.Builder(LabelText.getText("new_price") + ":").withFont(FontController.getInstance().getUbuntuM(60)).withAlign(16, 16).build();
        b_2 oldPrice = new AdvLabel.Builder(oldIAP.getPrice()).withFont(FontController.getInstance().getUbuntuM(60), Colors.Widgets.red).withAlign(16, 8).build();
        b_2 newPrice = new AdvLabel.Builder(IAP.getPrice()).withFont(FontController.getInstance().getUbuntuNumericBold(60), Colors.Widgets.green).withAlign(16, 8).build();

        j priceTable1 = new j();
        priceTable1.add(oldPriceText).a(16).f();
        // An empty cell 25 units wide, times globalScale, spaces the caption from the price.
        priceTable1.add().b(25.0f * Values.getInstance().globalScale);
        priceTable1.add(oldPrice).a(8).f();

        j priceTable2 = new j();
        priceTable2.add(newPriceText).a(16).f();
        priceTable2.add().b(25.0f * Values.getInstance().globalScale);
        priceTable2.add(newPrice).a(8).f();

        // The icon cell is fixed to the icon's own scaled size, so the badge sits at the same
        // place on any scale.
        table.add(image).a(384.0f * Values.getInstance().globalScale, 384.0f * Values.getInstance().globalScale).a(pad, pad, pad, pad).h().m();
        table.add(titleLabel).f().a(0, pad, pad, pad).m();
        // Bottom padding is zero so the two price rows sit together as one block.
        table.add(priceTable1).f().a(0, pad, 0, pad).m();
        table.add(priceTable2).f().a(0, pad, pad, pad).m();

        return table;
    }

    /** Gets the dialog ready
     * @param buyAction the action for buying the deal
     * @param closeAction the closeAction for closing the dialog
     */
    public void setup(final Runnable buyAction, final Runnable closeAction) {
        // The title wraps at g.b.a() * .7f so a long translation stays inside the dialog.
        AdvLabel.Builder titleBuilder = new AdvLabel.Builder(LabelText.getText("one_time_offer")).withFont(FontController.getInstance().getMontB(100)).withAlign(1, 1).withWrap(g.b.a() * .7f);
        titleBuilder.shader = FontController.FONT_SHADER.BIG_SHADER;
        b_2 titleLabel = titleBuilder.build();
        AdvTextButton.Builder buttonBuilder = new AdvTextButton.Builder();
        buttonBuilder.skin = SkinManager.getInstance();
        buttonBuilder.styleName = "green_button";
        buttonBuilder.text = ButtonText.getInstance().get("buy_now");
        // Kept in a field so the buy button can be reached after setup.
        button = buttonBuilder.withListener(new d() {
            @Override public void clicked(f event, float x, float y) {
                buyAction.run();
            }
        }).build();

        add(titleLabel).c().i().f(g.b.b() * 0.02f).m();
        // The empty cells before and after the deal content share the spare height and keep the
        // deal centred between title and button.
        add(null).e().m();
        add(getDealContent()).c().i().a(0, pad, pad, pad).m();
        add().e().m();
        add(button).b(g.b.a() * .7f).c(Values.getInstance().globalScale * 152).a(0, pad, pad, pad).c().i().m();

        // Size is a fixed share of g.b.a() and g.b.b() and does not follow the content height.
        setSize(g.b.a() * .8f, g.b.b() * .65f);

        setupCloseButton(closeAction);
    }
}
