/*
 * Shows a timed offer to continue: a title, a large countdown starting at 5 and explanatory text.
 * Below them are a price row whose amount comes from Constants.getSaveMePrice for the given stage,
 * and a green save-me button. setup builds the widgets, then creates a one-second timer and
 * registers it with the shared UITimerController. The timer counts timerValue down, recolours the
 * number and, once the count drops below zero, runs the decline callback. The save-me button and
 * the close button both cancel the timer before running their own callback.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.UITimerController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.CurrencyLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.models.globals.Constants;
import com.daldator.rotatris.models.globals.Globals;

public final class SaveMeDialog extends Dialog {

    /**
     * Seconds left. It also supplies the label's starting text and the timer's third constructor
     * argument, so changing it changes both.
     */
    private int timerValue = 5;

    /** The countdown; the save-me button and the close button both cancel it. */
    private UITimerController.Timer timer;

    public SaveMeDialog() {
        super(false);
    }

    /**
     * The order matters: the widgets are built and laid out first, then the timer, which needs
     * timerLabel. The close button is set up last, and its callback cancels the timer, so the
     * timer must already exist.
     */
    public void setup(final Globals.STAGE stage, final Runnable saveMe, final Runnable dontSaveMe) {
        AdvLabel.Builder timerBuilder = new AdvLabel.Builder("" + timerValue)
                .withFont(FontController.getInstance().getMontB(150), Colors.Widgets.green)
                .withAlign(Align.center, Align.center);
        timerBuilder.shader = FontController.FONT_SHADER.BIG;
        final AdvLabel timerLabel = timerBuilder.build();

        AdvLabel.Builder titleBuilder = new AdvLabel.Builder(LabelText.getText("save_me_title"))
                .withFont(FontController.getInstance().getMontB(100))
                .withAlign(Align.center, Align.center);
        titleBuilder.shader = FontController.FONT_SHADER.BIG;
        AdvLabel title = titleBuilder.build();

        AdvLabel.Builder textBuilder = new AdvLabel.Builder(LabelText.getText("save_me_text"))
                .withFont(FontController.getInstance().getMontR(52), Colors.Widgets.purpleLight)
                .withAlign(Align.center, Align.center)
                .withWrap(Gdx.graphics.getWidth() * 0.6f);
        textBuilder.shader = FontController.FONT_SHADER.SMALL;
        AdvLabel text = textBuilder.build();

        AdvLabel.Builder priceBuilder = new AdvLabel.Builder(LabelText.getText("price") + ": ")
                .withFont(FontController.getInstance().getUbuntuM(55), Colors.Widgets.purpleLight)
                .withAlign(Align.right, Align.right);
        priceBuilder.shader = FontController.FONT_SHADER.SMALL;
        AdvLabel priceLabel = priceBuilder.build();

        final CurrencyLabel currencyLabel = new CurrencyLabel(Constants.getSaveMePrice(stage),
                new LabelStyle(FontController.getInstance().getUbuntuNumericBold(60),
                        Colors.Widgets.green), FontController.FONT_SHADER.NORMAL);

        Table priceTable = new Table();
        priceTable.add(priceLabel).expandY().padBottom(20 * Values.getInstance().globalScale).growX();
        priceTable.add().width(25 * Values.getInstance().globalScale);
        priceTable.add(currencyLabel).expandY().growX();

        AdvTextButton.Builder saveMeBuilder = new AdvTextButton.Builder();
        saveMeBuilder.skin = SkinManager.getInstance();
        saveMeBuilder.styleName = "green_button";
        saveMeBuilder.text = ButtonText.getInstance().get("save_me");
        AdvTextButton saveMeButton = saveMeBuilder
                .withListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // This reads the timer field at click time. The field is assigned later in
                        // setup but before setup returns, so it is set by the time the button can
                        // be clicked.
                        timer.cancel();
                        saveMe.run();
                    }
                }).build();

        add(title).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        add(timerLabel).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        add(text).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        add(priceTable).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        add(saveMeButton).width(Gdx.graphics.getWidth() * 0.7f).height(152 * Values.getInstance().globalScale).pad(0, pad, pad, pad).fillX().expandX().row();

        setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.45f);

        // Created only after timerLabel exists, because run() recolours and rewrites that label.
        timer = new UITimerController.Timer(0, 1000, timerValue, true) {
            @Override
            public void run() {
                // Trace from 5: the next ticks show 4 in the starting green, then 3 and 2 in
                // yellow, then 1 and 0 in red. On the tick that reaches -1, the label is left at 0
                // and dontSaveMe runs instead.
                --timerValue;

                // The red test must come before the yellow one: any value below 2 is also below 4,
                // so with the order reversed red would never be shown.
                if (timerValue < 2) {
                    timerLabel.setFontColor(Colors.Widgets.red);
                } else if (timerValue < 4) {
                    timerLabel.setFontColor(Colors.Widgets.yellow);
                }

                // A negative count means time ran out. Only the callback runs then, and the label
                // keeps its last shown value.
                if (timerValue < 0) {
                    dontSaveMe.run();
                } else {
                    timerLabel.setText("" + timerValue);
                }
            }
        };
        // The timer is passed to the shared controller; this class never calls run() itself.
        UITimerController.getInstance().register(timer);

        // Closing behaves like the countdown running out, but at once: it cancels the timer first
        // and then runs the decline callback.
        setupCloseButton(new Runnable() {
            @Override
            public void run() {
                timer.cancel();
                dontSaveMe.run();
            }
        });
    }

}
