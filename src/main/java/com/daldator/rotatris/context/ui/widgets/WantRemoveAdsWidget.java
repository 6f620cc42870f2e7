/*
 * Pairs a short wrapped message about ads with a green button whose caption carries the remove-ads
 * price; tapping the button starts that purchase through IAPController.
 */
package com.daldator.rotatris.context.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.Gdx;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.IAPController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.models.IAP;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;

public final class WantRemoveAdsWidget extends Table {
    /**
     * Shared padding of 1% of the screen height, fixed when the class loads; on a 1920-pixel-high
     * screen it is 19.2.
     */
    private static final float pad = Gdx.graphics.getHeight() * 0.01f;

    public WantRemoveAdsWidget(Drawable background, float width) {
        // The text wraps at the given width minus the padding on both sides.
        AdvLabel.Builder textBuilder = new AdvLabel.Builder(LabelText.getText("annoying_ads_short"))
                .withAlign(1, 1)
                .withWrap(width - pad * 2)
                .withFont(FontController.getInstance().getMontR(40), Colors.Widgets.purpleLight);
        textBuilder.shader = FontController.FONT_SHADER.SMALL;
        AdvLabel text = textBuilder.build();

        AdvTextButton.Builder buyButtonBuilder = new AdvTextButton.Builder();
        // The price is read once here, so the caption keeps whatever IAP.REMOVE_ADS.getPrice()
        // returned at construction.
        buyButtonBuilder.text = ButtonText.getInstance().get("buy_now_colon") + " " + IAP.REMOVE_ADS.getPrice();
        buyButtonBuilder.skin = SkinManager.getInstance();
        buyButtonBuilder.styleName = "green_button_small_text";
        AdvTextButton buyButton = buyButtonBuilder
                .withListener(new ClickListener() {
                    @Override
                    public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                        IAPController.getInstance();
                        IAPController.purchase(IAP.REMOVE_ADS);
                    }
                }).build();

        // Text and button sit side by side in one row; the button is 100 scaled units high with
        // pad on every side.
        add(text).grow().padBottom(12 * Values.getInstance().globalScale);
        add(buyButton).growX().height(100 * Values.getInstance().globalScale).pad(pad, pad, pad, pad).row();
        setWidth(width);
        setBackground(background);
    }
}
