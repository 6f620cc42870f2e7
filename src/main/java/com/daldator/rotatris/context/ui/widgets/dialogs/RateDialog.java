/*
 * Builds a rating prompt: a row of five star images, a wrapped question, and three stacked buttons
 * for yes, no and later, with empty growing rows above and below the buttons. Each button gets one
 * of the three public listener classes. Each listener just runs the Runnable it was given, so what
 * every choice does lives in the caller's actions. Each listener also keeps a reference to its
 * dialog next to the action. setup fixes the dialog at 80% by 55% of the screen.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;

/** A dialog to ask the user for a rating */
public final class RateDialog extends Dialog {

    /**
     * Every call appends a full new set of rows, so this runs once before the dialog is shown.
     * Each listener is built from this dialog and exactly one action.
     */
    private void setup(final Runnable yesAction, final Runnable laterAction, final Runnable noAction) {
        Table starsTable = new Table();
        // There are always five stars. At globalScale 1 each star is 50 by 50 with 10 padding on
        // every side, so the row is 5 * 70 = 350 wide.
        for (int i = 0; i < 5; i++) {
            starsTable.add(new AdvImage.Builder().withRegion("star").build()).size(50 * Values.getInstance().globalScale, 50 * Values.getInstance().globalScale).expandY().pad(10 * Values.getInstance().globalScale);
        }

        // The text wraps at 60% of the screen width, which leaves a margin inside the dialog's 80%
        // width.
        Actor rateLabel = new AdvLabel.Builder(LabelText.getInstance().format("rate")).withAlign(2, 1).withWrap(Gdx.graphics.getWidth() * .6f).withFont(FontController.getInstance().getMontR(60)).build();

        AdvTextButton.Builder noBuilder = new AdvTextButton.Builder();
        noBuilder.text = ButtonText.getInstance().format("rate_no");
        noBuilder.skin = SkinManager.getInstance();
        noBuilder.styleName = "purple_button";
        Actor noButton = noBuilder.withListener(new NoListener(this, noAction)).build();

        AdvTextButton.Builder yesBuilder = new AdvTextButton.Builder();
        yesBuilder.text = ButtonText.getInstance().format("rate_yes");
        yesBuilder.skin = SkinManager.getInstance();
        yesBuilder.styleName = "green_button";
        Actor yesButton = yesBuilder.withListener(new YesListener(this, yesAction)).build();

        AdvTextButton.Builder laterBuilder = new AdvTextButton.Builder();
        laterBuilder.text = ButtonText.getInstance().format("rate_later");
        laterBuilder.skin = SkinManager.getInstance();
        laterBuilder.styleName = "orange_button";
        Actor laterButton = laterBuilder.withListener(new LaterListener(this, laterAction)).build();

        // Padding follows screen height rather than globalScale. On a 1920 pixel tall screen it is
        // 57.6, applied left, right and below each button but not above, so consecutive buttons
        // are one padding apart.
        float padding = Gdx.graphics.getHeight() * 0.03f;

        add(starsTable).row();
        add(rateLabel).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        // This empty cell and the one after the buttons both fill and expand, so leftover height
        // is shared between them and the button block sits between the text and the bottom edge.
        add().fill().expand().row();

        // On screen the buttons run yes, no, later, whatever order they were built in.
        add(yesButton).width(Gdx.graphics.getWidth() * .7f).height(Values.getInstance().globalScale * 152).pad(0, padding, padding, padding).fillX().expandX().row();

        add(noButton).width(Gdx.graphics.getWidth() * .7f).height(Values.getInstance().globalScale * 152).pad(0, padding, padding, padding).fillX().expandX().row();

        add(laterButton).width(Gdx.graphics.getWidth() * .7f).height(Values.getInstance().globalScale * 152).pad(0, padding, padding, padding).fillX().expandX().row();

        add().fill().expand().row();

        setSize(Gdx.graphics.getWidth() * .8f, Gdx.graphics.getHeight() * .55f);
    }

    /**
     * Listener of the "no" button; PopupManager uses it too.
     */
    public static final class NoListener extends ClickListener {
        final RateDialog dialog;
        final Runnable noAction;

        public NoListener(RateDialog dialog, Runnable noAction) {
            this.dialog = dialog;
            this.noAction = noAction;
        }

        /**
         * Runs only noAction; hiding the dialog has to be part of that action if it is wanted.
         */
        @Override public void clicked(InputEvent event, float x, float y) {
            noAction.run();
        }
    }

    /**
     * Listener of the "yes" button; PopupManager uses it too.
     */
    public static final class YesListener extends ClickListener {
        final RateDialog dialog;
        final Runnable yesAction;

        public YesListener(RateDialog dialog, Runnable yesAction) {
            this.dialog = dialog;
            this.yesAction = yesAction;
        }

        /**
         * Runs only yesAction, with the same rule as the other listeners.
         */
        @Override public void clicked(InputEvent event, float x, float y) {
            yesAction.run();
        }
    }

    /**
     * Listener of the "later" button; PopupManager uses it too.
     */
    public static final class LaterListener extends ClickListener {
        final RateDialog dialog;
        final Runnable laterAction;

        public LaterListener(RateDialog dialog, Runnable laterAction) {
            this.dialog = dialog;
            this.laterAction = laterAction;
        }

        /**
         * Runs only laterAction; the stored dialog reference is not touched here.
         */
        @Override public void clicked(InputEvent event, float x, float y) {
            laterAction.run();
        }
    }
}
