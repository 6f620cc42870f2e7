/*
 * Shows one feedback exchange read-only: a title, a scrollable column with the user's own text and
 * the reply under green headers, a reply button, and the inherited close button. The text comes
 * directly from the feedback and reply fields of the given Feedback. The buttons only run the
 * caller's Runnables, so whatever follows a reply or a close is left to the caller. Call setup
 * once after construction, since it appends rows and sizes the table.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.models.Feedback;

public final class FeedbackReplyDialog extends Dialog {
    /**
     * feedback is dereferenced immediately, so it must not be null.
     */
    public final void setup(Feedback feedback, Runnable closeCallback, final Runnable sendReply) {
        AdvLabel label = new AdvLabel.Builder(LabelText.getInstance().format("feedback_reply"))
                .withAlign(2, 1)
                .withWrap(Gdx.graphics.getWidth() * 0.6f)
                .withFont(FontController.getInstance().getMontB(72))
                .build();

        // The align values 8, 8 match libGDX Align.left, which keeps the headers and body text
        // flush left, unlike the title's 2, 1, which match top and center.
        AdvLabel youWroteHeader = new AdvLabel.Builder(LabelText.getInstance().format("you_wrote"))
                .withAlign(8, 8)
                .withWrap(Gdx.graphics.getWidth() * 0.6f)
                .withFont(FontController.getInstance().getMontB(60), Colors.Widgets.green)
                .build();

        AdvLabel replyHeader = new AdvLabel.Builder(LabelText.getInstance().format("reply_from_daldator"))
                .withAlign(8, 8)
                .withWrap(Gdx.graphics.getWidth() * 0.6f)
                .withFont(FontController.getInstance().getMontB(60), Colors.Widgets.green)
                .build();

        AdvLabel.Builder feedbackTextBuilder = new AdvLabel.Builder(feedback.feedback)
                .withFont(FontController.getInstance().getMontR(52), Colors.Widgets.purpleLight)
                .withAlign(8, 8)
                .withWrap(Gdx.graphics.getWidth() * 0.6f);
        feedbackTextBuilder.shader = FontController.FONT_SHADER.SMALL;
        AdvLabel feedbackText = feedbackTextBuilder.build();

        AdvLabel.Builder replyTextBuilder = new AdvLabel.Builder(feedback.reply)
                .withFont(FontController.getInstance().getMontR(52), Colors.Widgets.purpleLight)
                .withAlign(8, 8)
                .withWrap(Gdx.graphics.getWidth() * 0.6f);
        replyTextBuilder.shader = FontController.FONT_SHADER.SMALL;
        AdvLabel replyText = replyTextBuilder.build();

        AdvTextButton.Builder textBuilder = new AdvTextButton.Builder();
        textBuilder.skin = SkinManager.getInstance();
        textBuilder.styleName = "green_button";
        textBuilder.text = ButtonText.getInstance().get("reply");
        AdvTextButton replyButton = textBuilder.withListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sendReply.run();
            }
        }).build();

        Table innerTable = new Table();
        // The scroll pane lets long text scroll within the fixed dialog height, so the reply
        // button is not pushed out of view.
        com.badlogic.gdx.scenes.scene2d.ui.ScrollPane scrollPane = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(innerTable);

        innerTable.add(youWroteHeader).growX().row();
        innerTable.add(feedbackText).growX().row();
        // An empty cell 50 units tall, scaled by globalScale, separates the two parts; the
        // trailing one leaves space below the reply when scrolled to the end.
        innerTable.add().height(Values.getInstance().globalScale * 50f).row();
        innerTable.add(replyHeader).growX().row();
        innerTable.add(replyText).growX().row();
        innerTable.add().height(Values.getInstance().globalScale * 50f).row();

        add(label).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        add(scrollPane).fill().expand().row();

        // The size is 80 % by 55 % of the screen. It is set before setupCloseButton, which
        // positions the close button from this width and height.
        setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.55f);
        // pad here is the inherited field, 3 % of screen height, used on all four sides of the
        // reply button.
        add(replyButton).width(0.7f * Gdx.graphics.getWidth()).height(Values.getInstance().globalScale * 152f).pad(pad, pad, pad, pad).fillX().expandX().row();
        setupCloseButton(closeCallback);
    }
}
