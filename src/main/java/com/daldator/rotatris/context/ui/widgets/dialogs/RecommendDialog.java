package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.f.a.c.d;
import com.badlogic.gdx.f.a.f;
import com.badlogic.gdx.g;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.buttons.TextAndImageButton;

/** A dialog showing the recommend text with a yes and a no button */
public final class RecommendDialog extends Dialog {

    private void setup(final Runnable yesAction, final Runnable noAction) {
        // The text is taken from "recommend" and wraps at g.b.a() * .6f, so a long translation
        // grows downwards.
        String tmpRecommendText = LabelText.getInstance().format("recommend");
        b_2 recommendLabel = new AdvLabel.Builder(tmpRecommendText).withAlign(2, 1).withWrap(g.b.a() * .6f).withFont(FontController.getInstance().getMontB(72)).build();
        // The "yes" and "no" captions are passed as they stand and are not read from LabelText.
        AdvLabel.Builder yesLabel = new AdvLabel.Builder("yes").withFont(FontController.getInstance().getMontR(50));
        AdvImage.Builder thumbsUp = new AdvImage.Builder();
        thumbsUp.drawable = SkinManager.getInstance().getDrawable("thumbsup");
        // The thumb image is scaled by the global asset scale to match the other assets.
        thumbsUp.scale = Values.getInstance().getGlobalAssetScale();
        // Normal and checked use the same purple patch, so the button looks the same in both
        // states.
        TextAndImageButton buttonYes = new TextAndImageButton(
                yesLabel,
                thumbsUp.withOriginAlign(),
                SkinManager.getInstance().getDrawable("ninepatch_purple_patch"), SkinManager.getInstance().getDrawable("ninepatch_purple_pressed_patch"),
                SkinManager.getInstance().getDrawable("ninepatch_purple_patch"),
                SkinManager.getInstance().getDrawable("ninepatch_purple_disabled_patch"),
                new d() {
                    @Override public void clicked(f event, float x, float y) {
                        yesAction.run();
                    }
                }
        );

        AdvLabel.Builder noLabel = new AdvLabel.Builder("no").withFont(FontController.getInstance().getMontR(50));
        AdvImage.Builder thumbsDown = new AdvImage.Builder();
        thumbsDown.drawable = SkinManager.getInstance().getDrawable("thumbsdown");
        thumbsDown.scale = Values.getInstance().getGlobalAssetScale();
        TextAndImageButton buttonNo = new TextAndImageButton(
                noLabel,
                thumbsDown.withOriginAlign(),
                SkinManager.getInstance().getDrawable("ninepatch_purple_patch"), SkinManager.getInstance().getDrawable("ninepatch_purple_pressed_patch"),
                SkinManager.getInstance().getDrawable("ninepatch_purple_patch"),
                SkinManager.getInstance().getDrawable("ninepatch_purple_disabled_patch"),
                new d() {
                    @Override public void clicked(f event, float x, float y) {
                        noAction.run();
                    }
                }
        );
        // Both buttons show their thumb image from the start.
        buttonYes.setImageActive();
        buttonNo.setImageActive();

        add(recommendLabel).c().i().f(g.b.b() * 0.02f).m();
        // Empty cells above and below the two buttons keep them centred in the leftover height.
        add(null).b().h().m();
        // Both buttons are g.b.a() * .4f wide and 208 units tall, times globalScale, taller than
        // the buttons in the other dialogs.
        add(buttonYes).b(g.b.a() * .4f).c(Values.getInstance().globalScale * 208).a(0, pad, pad, pad).c().i().m();
        add(buttonNo).b(g.b.a() * .4f).c(Values.getInstance().globalScale * 208).a(0, pad, pad, pad).c().i().m();
        add(null).b().h().m();

        setSize(g.b.a() * .8f, g.b.b() * .55f);
    }
}
