/*
 * Lays out a confirmation dialog with a title, a large count between two short lines of text, an
 * empty stretching row, then a green yes button above a purple no button. The count is only
 * displayed, as a string. The two Runnables are passed to the button listeners together with this
 * dialog. Unlike the feedback dialogs, it adds no corner close button, and it is taller, at 72 %
 * of screen height.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.Gdx;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;

public final class GiveUpDialog extends Dialog {

    private void setup(final int count, final Runnable giveUpCallback, final Runnable closeCallback) {
        AdvLabel label1 = new AdvLabel.Builder(LabelText.getInstance().format("give_up_1"))
                .withAlign(2, 1)
                .withWrap(Gdx.graphics.getWidth() * 0.6f)
                .withFont(FontController.getInstance().getMontB(72))
                .build();

        // count is shown as a plain decimal string in the 200 size font with the big shader; for
        // example, 3 becomes "3", and a negative value keeps its minus sign.
        AdvLabel.Builder countLabelBuilder = new AdvLabel.Builder(String.valueOf(count))
                .withAlign(1, 1)
                .withFont(FontController.getInstance().getMontB(200));
        countLabelBuilder.shader = FontController.FONT_SHADER.BIG;
        AdvLabel countLabel = countLabelBuilder.build();

        // Both side lines wrap at 30 % of screen width but sit in cells 40 % wide, which leaves
        // slack around the centred text.
        AdvLabel.Builder label2Builder = new AdvLabel.Builder(LabelText.getInstance().format("give_up_2"))
                .withAlign(1, 1)
                .withWrap(Gdx.graphics.getWidth() * 0.3f);
        label2Builder.shader = FontController.FONT_SHADER.SMALL;
        AdvLabel label2 = label2Builder
                .withFont(FontController.getInstance().getMontR(52), Colors.Widgets.purpleLine)
                .build();
        AdvLabel.Builder label3Builder = new AdvLabel.Builder(LabelText.getInstance().format("give_up_3"))
                .withAlign(1, 1)
                .withWrap(Gdx.graphics.getWidth() * 0.3f);
        label3Builder.shader = FontController.FONT_SHADER.SMALL;
        AdvLabel label3 = label3Builder
                .withFont(FontController.getInstance().getMontR(52), Colors.Widgets.purpleLine)
                .build();

        AdvTextButton.Builder textBuilder1 = new AdvTextButton.Builder();
        textBuilder1.text = ButtonText.getInstance().format("give_up_no");
        textBuilder1.skin = SkinManager.getInstance();
        textBuilder1.styleName = "purple_button";
        // The listener receives this dialog and closeCallback, and its behaviour is defined in
        // GiveUpDialog$1.
        AdvTextButton noButton = textBuilder1.withListener(new GiveUpDialog$1(this, closeCallback)).build();

        AdvTextButton.Builder textBuilder2 = new AdvTextButton.Builder();
        textBuilder2.text = ButtonText.getInstance().format("give_up_yes");
        textBuilder2.skin = SkinManager.getInstance();
        textBuilder2.styleName = "green_button";
        AdvTextButton yesButton = textBuilder2.withListener(new GiveUpDialog$2(this, giveUpCallback)).build();

        final float pad = 0.03f * Gdx.graphics.getHeight();
        add(label1).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        add(label2).fill().width(Gdx.graphics.getWidth() * 0.4f).row();
        add(countLabel).height(0.1f * Gdx.graphics.getHeight()).fillX().expandX().row();
        add(label3).width(Gdx.graphics.getWidth() * 0.4f).row();
        // This empty cell takes all spare height, pushing both buttons to the bottom of the
        // dialog.
        add().fill().expand().row();
        // A top padding of zero on both buttons leaves a gap of one pad between yes and no, from
        // the yes button's bottom padding, rather than two.
        add(yesButton).width(0.7f * Gdx.graphics.getWidth()).height(Values.getInstance().globalScale * 152f).pad(0f, pad, pad, pad).fillX().expandX().row();
        add(noButton).width(0.7f * Gdx.graphics.getWidth()).height(Values.getInstance().globalScale * 152f).pad(0f, pad, pad, pad).fillX().expandX();
        // The size is set after the rows are added; on a 1080 by 1920 screen this gives 864 by
        // 1382.4.
        setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.72f);
    }
}
