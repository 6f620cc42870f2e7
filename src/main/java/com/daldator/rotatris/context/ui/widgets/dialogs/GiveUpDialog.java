package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.f.a.c.d;
import com.badlogic.gdx.f.a.f;
import com.badlogic.gdx.g;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;

public final class GiveUpDialog extends Dialog {

    /**
     * Lays out "give up" text around a large count and two buttons. No backdrop or back-key
     * handling is added, so closing is left to closeCallback.
     */
    private void setup(final int count, final Runnable giveUpCallback, final Runnable closeCallback) {
        AdvLabel label1 = new AdvLabel.Builder(LabelText.getInstance().format("give_up_1"))
                .withAlign(2, 1)
                .withWrap(g.b.a() * 0.6f)
                .withFont(FontController.getInstance().getMontB(72))
                .build();

        AdvLabel.Builder countLabelBuilder = new AdvLabel.Builder(String.valueOf(count))
                .withAlign(1, 1)
                .withFont(FontController.getInstance().getMontB(200));
        countLabelBuilder.shader = FontController.FONT_SHADER.BIG;
        AdvLabel countLabel = countLabelBuilder.build();

        AdvLabel.Builder label2Builder = new AdvLabel.Builder(LabelText.getInstance().format("give_up_2"))
                .withAlign(1, 1)
                .withWrap(g.b.a() * 0.3f);
        label2Builder.shader = FontController.FONT_SHADER.SMALL;
        AdvLabel label2 = label2Builder
                .withFont(FontController.getInstance().getMontR(52), Colors.Widgets.purpleLine)
                .build();
        AdvLabel.Builder label3Builder = new AdvLabel.Builder(LabelText.getInstance().format("give_up_3"))
                .withAlign(1, 1)
                .withWrap(g.b.a() * 0.3f);
        label3Builder.shader = FontController.FONT_SHADER.SMALL;
        AdvLabel label3 = label3Builder
                .withFont(FontController.getInstance().getMontR(52), Colors.Widgets.purpleLine)
                .build();

        AdvTextButton.Builder textBuilder1 = new AdvTextButton.Builder();
        textBuilder1.text = ButtonText.getInstance().format("give_up_no");
        textBuilder1.skin = SkinManager.getInstance();
        textBuilder1.styleName = "purple_button";
        AdvTextButton noButton = textBuilder1.withListener(new d() {
            @Override
            public void clicked(f event, float x, float y) {
                closeCallback.run();
            }
        }).build();

        AdvTextButton.Builder textBuilder2 = new AdvTextButton.Builder();
        textBuilder2.text = ButtonText.getInstance().format("give_up_yes");
        textBuilder2.skin = SkinManager.getInstance();
        textBuilder2.styleName = "green_button";
        AdvTextButton yesButton = textBuilder2.withListener(new d() {
            @Override
            public void clicked(f event, float x, float y) {
                giveUpCallback.run();
            }
        }).build();

        // This pad is a local matching the field's formula, 3% of screen height.
        final float pad = 0.03f * g.b.b();
        add(label1).c().i().f(g.b.b() * 0.02f).m();
        add(label2).b().b(g.b.a() * 0.4f).m();
        add(countLabel).c(0.1f * g.b.b()).c().i().m();
        add(label3).b(g.b.a() * 0.4f).m();
        // This empty cell takes the spare height and pushes both buttons to the bottom.
        add(null).b().h().m();
        // A top pad of 0 keeps yes and no stacked tightly; only the no row omits the row break
        // since it is last.
        add(yesButton).b(0.7f * g.b.a()).c(Values.getInstance().globalScale * 152f).a(0f, pad, pad, pad).c().i().m();
        add(noButton).b(0.7f * g.b.a()).c(Values.getInstance().globalScale * 152f).a(0f, pad, pad, pad).c().i();
        // Taller than the feedback dialogs, 72% of screen height, to fit the big count and two
        // buttons.
        setSize(g.b.a() * 0.8f, g.b.b() * 0.72f);
    }
}
