/*
 * Builds a popup that sells the ONE_TIME_OFFER purchase. setup stacks a large title, the deal
 * block from getDealContent and a green buy button in one column, then sizes the dialog to 80% by
 * 65% of the screen and adds the close button. The deal block shows the offer's icon with its
 * amount on a badge, the offer title, and two price rows whose "old" price comes from CURRENCY_500
 * instead of from the offer itself. The two Runnables are only handed on, to the buy listener and
 * to setupCloseButton. Each call to setup appends another full set of rows, so it runs once per
 * dialog.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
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

    /**
     * Holds the buy button built in setup so it stays reachable after setup returns; only setup
     * assigns it.
     */
    private AdvTextButton button;

    /**
     * Builds the middle block as its own Table: the badged icon, the offer title, then two price
     * rows. Every size is multiplied by globalScale, so at a scale of 0.5 the icon is 192 by 192
     * and the badge size is 50.
     */
    private Table getDealContent() {
        Table table = new Table();

        // The local named IAP shadows the type, so both constants are reached through the fully
        // qualified name; CURRENCY_500 only supplies the price shown on the old-price row.
        IAP IAP = com.daldator.rotatris.context.models.IAP.ONE_TIME_OFFER;
        IAP oldIAP = com.daldator.rotatris.context.models.IAP.CURRENCY_500;

        AdvLabel.Builder titleBuilder = new AdvLabel.Builder(IAP.getTitle()).withFont(FontController.getInstance().getUbuntuM(80), Colors.Widgets.green).withAlign(1, 1);
        // The shader is set on the builder field before build() is called, so the label is created
        // with it.
        titleBuilder.shader = FontController.FONT_SHADER.BIG_SHADER;
        Actor titleLabel = titleBuilder.build();
        ImageWithBadge image = new ImageWithBadge(new AdvImage.Builder().withRegion(IAP.getIcon()).withSize(384.0f * Values.getInstance().globalScale, 384.0f * Values.getInstance().globalScale).build(), 100.0f * Values.getInstance().globalScale, Badge.BADGE_COLOR.YELLOW, Badge.BADGE_FORM.CIRCLE, Badge.BADGE_TYPE.NORMAL);
        // The badge number is whatever getAmount returns for the offer.
        image.setBadgeCount(IAP.getAmount());

        Actor oldPriceText = new AdvLabel.Builder(LabelText.getText("old_price") + ":").withFont(FontController.getInstance().getUbuntuM(60)).withAlign(16, 16).build();
        Actor newPriceText = new AdvLabel.Builder(LabelText.getText("new_price") + ":").withFont(FontController.getInstance().getUbuntuM(60)).withAlign(16, 16).build();
        Actor oldPrice = new AdvLabel.Builder(oldIAP.getPrice()).withFont(FontController.getInstance().getUbuntuM(60), Colors.Widgets.red).withAlign(16, 8).build();
        Actor newPrice = new AdvLabel.Builder(IAP.getPrice()).withFont(FontController.getInstance().getUbuntuNumericBold(60), Colors.Widgets.green).withAlign(16, 8).build();

        // Each price row has three cells: a caption aligned right (Align.right is 16), a fixed 25
        // * globalScale spacer, and a price aligned left (Align.left is 8). Caption and value
        // therefore meet at the spacer.
        Table priceTable1 = new Table();
        priceTable1.add(oldPriceText).align(16).growX();
        priceTable1.add().width(25.0f * Values.getInstance().globalScale);
        priceTable1.add(oldPrice).align(8).growX();

        Table priceTable2 = new Table();
        priceTable2.add(newPriceText).align(16).growX();
        priceTable2.add().width(25.0f * Values.getInstance().globalScale);
        priceTable2.add(newPrice).align(8).growX();

        // The image cell gets the same 384 * globalScale size as the image. The pads on the price
        // rows differ: the first has no bottom pad and the second has one, so the two rows sit
        // together and the gap comes after the block.
        table.add(image).size(384.0f * Values.getInstance().globalScale, 384.0f * Values.getInstance().globalScale).pad(pad, pad, pad, pad).expand().row();
        table.add(titleLabel).growX().pad(0, pad, pad, pad).row();
        table.add(priceTable1).growX().pad(0, pad, 0, pad).row();
        table.add(priceTable2).growX().pad(0, pad, pad, pad).row();

        return table;
    }

    /** Gets the dialog ready
     * @param buyAction the action for buying the deal
     * @param closeAction the closeAction for closing the dialog
     */
    public void setup(final Runnable buyAction, final Runnable closeAction) {
        // The title wraps at 70% of the screen width, the same width as the buy button: on a 1080
        // pixel wide screen both are 756.
        AdvLabel.Builder titleBuilder = new AdvLabel.Builder(LabelText.getText("one_time_offer")).withFont(FontController.getInstance().getMontB(100)).withAlign(1, 1).withWrap(Gdx.graphics.getWidth() * .7f);
        titleBuilder.shader = FontController.FONT_SHADER.BIG_SHADER;
        Actor titleLabel = titleBuilder.build();
        AdvTextButton.Builder buttonBuilder = new AdvTextButton.Builder();
        buttonBuilder.skin = SkinManager.getInstance();
        buttonBuilder.styleName = "green_button";
        buttonBuilder.text = ButtonText.getInstance().get("buy_now");
        // The listener does nothing but run buyAction; the dialog does not close itself here.
        button = buttonBuilder.withListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                buyAction.run();
            }
        }).build();

        // Content rows alternate with empty grow() rows, which split any spare height between them
        // so the title, deal block and button stay spread apart instead of bunching at the top.
        add(titleLabel).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        add().grow().row();
        add(getDealContent()).fillX().expandX().pad(0, pad, pad, pad).row();
        add().grow().row();
        add(button).width(Gdx.graphics.getWidth() * .7f).height(Values.getInstance().globalScale * 152).pad(0, pad, pad, pad).fillX().expandX().row();

        // The size is fixed from the screen, e.g. 864 by 1248 on a 1080 by 1920 display, and every
        // row above has to fit inside it.
        setSize(Gdx.graphics.getWidth() * .8f, Gdx.graphics.getHeight() * .65f);

        // closeAction goes only to setupCloseButton from Dialog; this class never runs it itself.
        setupCloseButton(closeAction);
    }
}
