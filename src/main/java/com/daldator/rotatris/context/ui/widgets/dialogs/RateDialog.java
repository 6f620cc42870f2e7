package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.f.a.b.j;
import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.f.a.c.d;
import com.badlogic.gdx.f.a.f;
import com.badlogic.gdx.g;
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

    private void setup(final Runnable yesAction, final Runnable laterAction, final Runnable noAction) {
        j starsTable = new j();
        // Five star images of 50 units each, times globalScale, with 10 units of spacing.
        for (int i = 0; i < 5; i++) {
            starsTable.add(new AdvImage.Builder().withRegion("star").build()).a(50 * Values.getInstance().globalScale, 50 * Values.getInstance().globalScale).j().d(10 * Values.getInstance().globalScale);
        }

        b_2 rateLabel = new AdvLabel.Builder(LabelText.getInstance().format("rate")).withAlign(2, 1).withWrap(g.b.a() * .6f).withFont(FontController.getInstance().getMontR(60)).build();

        AdvTextButton.Builder noBuilder = new AdvTextButton.Builder();
        noBuilder.text = ButtonText.getInstance().format("rate_no");
        noBuilder.skin = SkinManager.getInstance();
        noBuilder.styleName = "purple_button";
        b_2 noButton = noBuilder.withListener(new d() {
            @Override public void clicked(f event, float x, float y) {
                noAction.run();
            }
        }).build();

        AdvTextButton.Builder yesBuilder = new AdvTextButton.Builder();
        yesBuilder.text = ButtonText.getInstance().format("rate_yes");
        yesBuilder.skin = SkinManager.getInstance();
        yesBuilder.styleName = "green_button";
        b_2 yesButton = yesBuilder.withListener(new d() {
            @Override public void clicked(f event, float x, float y) {
                yesAction.run();
            }
        }).build();

        AdvTextButton.Builder laterBuilder = new AdvTextButton.Builder();
        laterBuilder.text = ButtonText.getInstance().format("rate_later");
        laterBuilder.skin = SkinManager.getInstance();
        laterBuilder.styleName = "orange_button";
        b_2 laterButton = laterBuilder.withListener(new d() {
            @Override public void clicked(f event, float x, float y) {
                laterAction.run();
            }
        }).build();

        // One padding value, a share of g.b.b(), is used for all three buttons so they line up
        // evenly.
        float padding = g.b.b() * 0.03f;

        add(starsTable).m();
        add(rateLabel).c().i().f(g.b.b() * 0.02f).m();
        // Empty cells above and below the buttons share the spare height, which keeps the buttons
        // centred vertically.
        add(null).b().h().m();

        // Order is yes, no, later; each button gets the same width and height from the same
        // expressions.
        add(yesButton).b(g.b.a() * .7f).c(Values.getInstance().globalScale * 152).a(0, padding, padding, padding).c().i().m();

        add(noButton).b(g.b.a() * .7f).c(Values.getInstance().globalScale * 152).a(0, padding, padding, padding).c().i().m();

        add(laterButton).b(g.b.a() * .7f).c(Values.getInstance().globalScale * 152).a(0, padding, padding, padding).c().i().m();

        add(null).b().h().m();

        // Size is fixed and does not follow the label height, so a long rate text has to fit in
        // the wrapped label.
        setSize(g.b.a() * .8f, g.b.b() * .55f);
    }
}
