package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.f.a.b.l;
import com.badlogic.gdx.f.a.c.d;
import com.badlogic.gdx.f.a.f;
import com.badlogic.gdx.g;
import com.badlogic.gdx.graphics.g2d.m;
import com.daldator.rotatris.context.RotatrisContext;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.context.ui.widgets.advanced.MultiLineTextField;
import com.daldator.rotatris.models.Feedback;

import java.util.UUID;

public final class FeedbackDialog extends Dialog {
    /**
     * A seq of -1 marks a new conversation: the button reads "send" rather than "reply". The sent
     * sequence number is always seq + 1, so a new thread starts at 0.
     */
    public final void setup(String title, String conversationId, final int seq, final SendFeedbackCallback sendCallback, final Runnable closeCallback) {
        final float pad = 0.03f * g.b.b();

        String buttonTextSend = ButtonText.getInstance().format("feedback_send");
        String buttonTextReply = seq == -1 ? buttonTextSend : ButtonText.getInstance().format("reply_send");

        AdvLabel label = new AdvLabel.Builder(title)
                .withAlign(2, 1)
                .withWrap(g.b.a() * 0.6f)
                .withFont(FontController.getInstance().getMontB(72))
                .build();

        l.g fieldStyle = new l.g(FontController.getInstance().getUbuntuM(50), com.badlogic.gdx.graphics.b_2.c,
                new com.badlogic.gdx.f.a.c.l(new m(UI.createWhiteLineTexture(4, 40))),
                SkinManager.getInstance().getDrawable("background_drawable"),
                SkinManager.getInstance().getDrawable("ninepatch_purple_patch")
        );

        // With no conversation id a random UUID is made once here, so every send from this dialog
        // uses the same id.
        final String finalConversationId = conversationId != null ? conversationId : UUID.randomUUID().toString();
        final MultiLineTextField textField = new MultiLineTextField("", fieldStyle, FontController.getInstance().getFontShader(FontController.FONT_SHADER.NORMAL));
        textField.prefRows = 4;
        // The keyboard submit path builds the same Feedback as the confirm button below. Keep the
        // two in step when fields change.
        textField.setAdvKeyboardInteraction(this, new Runnable() {
            @Override
            public void run() {
                Feedback feedback = new Feedback();
                feedback.feedback = textField.getText();
                feedback.conversationId = finalConversationId;
                feedback.sequenceNumber = seq + 1;
                feedback.ownerId = RotatrisContext.getId();
                // Every send builds a new Feedback, so pressing twice sends twice with the same
                // sequence number.
                sendCallback.send(feedback);
            }
        });

        AdvTextButton.Builder textButtonBuilder = new AdvTextButton.Builder();
        textButtonBuilder.text = buttonTextReply;
        textButtonBuilder.skin = SkinManager.getInstance();
        textButtonBuilder.styleName = "green_button";
        AdvTextButton confirmButton = textButtonBuilder.withListener(new d() {
            @Override
            public void clicked(f event, float x, float y) {
                Feedback feedback = new Feedback();
                feedback.feedback = textField.getText();
                feedback.conversationId = finalConversationId;
                feedback.sequenceNumber = seq + 1;
                feedback.ownerId = RotatrisContext.getId();
                sendCallback.send(feedback);
            }
        }).build();

        add(label).c().i().f(g.b.b() * 0.02f).m();
        add(textField).b().h().m();
        add(confirmButton).b(0.7f * g.b.a()).c(Values.getInstance().globalScale * 152f).a(pad, pad, pad, pad).c().i().m();

        // The size is fixed at 80% by 55% of the screen and is set before setupCloseButton, which
        // positions from it.
        setSize(g.b.a() * 0.8f, g.b.b() * 0.55f);
        setupCloseButton(closeCallback);
    }

    public interface SendFeedbackCallback {
        void send(Feedback feedback);
    }
}
