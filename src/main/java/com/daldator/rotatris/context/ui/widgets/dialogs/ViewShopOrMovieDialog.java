/*
 * Builds a popup with a title, a wrapped message and three stacked buttons: watch, shop and no.
 * Each button's listener only runs one of the Runnables passed to setup. The close action is used
 * twice, by the no button and by setupCloseButton, so both ways of dismissing the popup run the
 * same code.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;

public final class ViewShopOrMovieDialog extends Dialog {

    public void setup(Runnable goToShop, Runnable watchForCoins, Runnable closeAction){
                AdvLabel title = new AdvLabel.Builder(LabelText.getInstance().get("broke"))
                .withFont(FontController.getInstance().getMontB(80))
                .withAlign(Align.center,Align.center)
                .build();

        // The message wraps at 60% of the screen width, narrower than the 70% buttons, and is
        // drawn with the small shader, which is assigned on the builder before build().
        AdvLabel.Builder messageBuilder = new AdvLabel.Builder(LabelText.getText("broke_text"))
                .withAlign(Align.center, Align.center)
                .withWrap(Gdx.graphics.getWidth() * 0.6f)
                .withFont(FontController.getInstance().getMontR(52), Colors.Widgets.purpleLight);
        messageBuilder.shader = FontController.FONT_SHADER.SMALL_SHADER;
        AdvLabel message = messageBuilder.build();

        // The Runnables are captured by anonymous listeners, so a null one only fails when its
        // button is clicked.
        AdvTextButton.Builder watchBuilder = new AdvTextButton.Builder();
        watchBuilder.text = ButtonText.getInstance().get("watch_for_coins");
        watchBuilder.skin = SkinManager.getInstance();
        watchBuilder.styleName = "orange_button";
        AdvTextButton watch = watchBuilder
                .withListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        watchForCoins.run();
                    }
                })
                .build();

        AdvTextButton.Builder shopBuilder = new AdvTextButton.Builder();
        shopBuilder.text = ButtonText.getInstance().get("go_to_shop");
        shopBuilder.skin = SkinManager.getInstance();
        shopBuilder.styleName = "pink_button";
        AdvTextButton shop = shopBuilder
                .withListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        goToShop.run();
                    }
                })
                .build();

        // The no button reuses the "rate_no" text key.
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

        // The message cell fills and expands, so it takes the spare height in the 62%-tall dialog
        // while the buttons keep a fixed 152 scaled units. Only the watch button has a top pad;
        // the buttons below rely on the bottom pad of the row above.
        add(title).fillX().expandX().row();
        add(message).fill().expand().pad(pad, pad, pad, pad).row();
        add(watch).width(Gdx.graphics.getWidth() * 0.7f).height(Values.getInstance().globalScale * 152f).pad(pad,pad,pad,pad).fillX().expandX().row();
        add(shop).width(Gdx.graphics.getWidth() * 0.7f).height(Values.getInstance().globalScale * 152f).pad(0,pad,pad,pad).fillX().expandX().row();
        add(no).width(Gdx.graphics.getWidth() * 0.7f).height(Values.getInstance().globalScale * 152f).pad(0,pad,pad,pad).fillX().expandX().row();


        // The dialog is 80% of the screen width by 62% of its height, and the close action is
        // handed to setupCloseButton as the last step.
        setSize( Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight()  * 0.62f);
        setupCloseButton(closeAction);
    }
}
