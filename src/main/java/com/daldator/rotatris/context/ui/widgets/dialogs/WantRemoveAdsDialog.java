/*
 * Builds a popup offering the remove-ads purchase: a title, a wrapped message, a price row, then a
 * buy button above a no button. The price text is read from IAP.REMOVE_ADS.getPrice() once, when
 * setup runs, and is fixed in the built label. The buy button runs buyRemoveAds and the no button
 * runs closeAction, which is also handed to setupCloseButton, so both close paths act the same.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.models.IAP;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;

public final class WantRemoveAdsDialog extends Dialog {

    public void setup(Runnable buyRemoveAds, Runnable closeAction){
                AdvLabel title = new AdvLabel.Builder(LabelText.getInstance().get("annoying_ads_title"))
                .withFont(FontController.getInstance().getMontB(72))
                .withAlign(Align.center,Align.center)
                .build();

        // The message wraps at 60% of the screen width and uses the small shader, set as a builder
        // field before build().
        AdvLabel.Builder messageBuilder = new AdvLabel.Builder(LabelText.getText("annoying_ads_text"))
                .withAlign(Align.center, Align.center)
                .withWrap(Gdx.graphics.getWidth() * 0.6f)
                .withFont(FontController.getInstance().getMontR(52), Colors.Widgets.purpleLight);
        messageBuilder.shader = FontController.FONT_SHADER.SMALL_SHADER;
        AdvLabel message = messageBuilder.build();

        // The caption is the looked-up text with a colon appended, so a text of "Price" shows as
        // "Price:". It is right-aligned so that it sits against the amount.
        AdvLabel priceText = new AdvLabel.Builder(LabelText.getInstance().get("price") + ":")
                .withFont(FontController.getInstance().getUbuntuNumericBold(60))
                .withAlign(Align.right, Align.right)
                .build();

        // The amount is drawn in green and left-aligned, facing the caption.
        AdvLabel price = new AdvLabel.Builder(IAP.REMOVE_ADS.getPrice())
                .withFont(FontController.getInstance().getUbuntuNumericBold(60), Colors.Widgets.green)
                .withAlign(Align.left, Align.left)
                .build();

        // Both cells grow equally around a 10-scaled-unit gap, so the right-aligned caption and
        // the left-aligned amount meet near the middle of the row.
        Table pricePair = new Table();
        pricePair.add(priceText).expandY().grow();
        pricePair.add().width(10.0f * Values.getInstance().globalScale);
        pricePair.add(price).expandY().grow();


        AdvTextButton.Builder yesBuilder = new AdvTextButton.Builder();
        yesBuilder.text = ButtonText.getInstance().get("buy_now");
        yesBuilder.skin = SkinManager.getInstance();
        yesBuilder.styleName = "green_button";
        // Clicking only runs buyRemoveAds. A null Runnable would throw here on the click, not
        // during setup.
        AdvTextButton yes = yesBuilder
                .withListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        buyRemoveAds.run();
                    }
                })
                .build();

        AdvTextButton.Builder noBuilder = new AdvTextButton.Builder();
        noBuilder.text = ButtonText.getInstance().get("rate_no");
        noBuilder.skin = SkinManager.getInstance();
        noBuilder.styleName = "purple_button";
        AdvTextButton no = noBuilder
                .withListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        closeAction.run();
                    }
                })
                .build();

        // The message row and the price row both fill and expand, so they split the height left
        // after the title and the fixed 152-scaled-unit buttons. Only the buy button has a top
        // pad; the no button relies on the buy row's bottom pad.
        add(title).fillX().expandX().row();
        add(message).fill().expand().pad(pad, pad, pad, pad).row();
        add(pricePair).fill().expand().pad(pad, pad, pad, pad).row();
        add(yes).width(Gdx.graphics.getWidth() * 0.7f).height(Values.getInstance().globalScale * 152f).pad(pad,pad,pad,pad).fillX().expandX().row();
        add(no).width(Gdx.graphics.getWidth() * 0.7f).height(Values.getInstance().globalScale * 152f).pad(0,pad,pad,pad).fillX().expandX().row();

        // The dialog is 80% of the screen width by 50% of its height, smaller than the coins popup
        // because it has one button fewer.
        setSize( Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight()  * 0.5f);
        setupCloseButton(closeAction);
    }
}
