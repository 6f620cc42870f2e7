/*
 * Builds a feedback form inside the shared dialog frame: a title, a four-row multi-line text
 * field, a send button and the inherited close button. The field's keyboard action and the send
 * button each build an identical Feedback record and hand it to the caller's SendFeedbackCallback,
 * which decides what happens next. Call setup once after construction, because it appends rows to
 * this table and then sizes the dialog.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
     * A seq of -1 selects the plain send caption, and any other value selects the reply caption;
     * every message sent carries seq + 1, so -1 gives 0 and 2 gives 3.
     */
    public final void setup(String title, String conversationId, final int seq, final SendFeedbackCallback sendCallback, final Runnable closeCallback) {
        // This matches the inherited pad field, 3 % of screen height, for example 57.6 px on a
        // 1920 px tall screen; it pads the send button.
        final float pad = 0.03f * Gdx.graphics.getHeight();

        String buttonTextSend = ButtonText.getInstance().format("feedback_send");
        String buttonTextReply = seq == -1 ? buttonTextSend : ButtonText.getInstance().format("reply_send");

        AdvLabel label = new AdvLabel.Builder(title)
                .withAlign(2, 1)
                .withWrap(Gdx.graphics.getWidth() * 0.6f)
                .withFont(FontController.getInstance().getMontB(72))
                .build();

        TextField.TextFieldStyle fieldStyle = new TextField.TextFieldStyle(FontController.getInstance().getUbuntuM(50), com.badlogic.gdx.graphics.Color.WHITE,
                new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new TextureRegion(UI.createWhiteLineTexture(4, 40))),
                SkinManager.getInstance().getDrawable("background_drawable"),
                SkinManager.getInstance().getDrawable("ninepatch_purple_patch")
        );

        // The id is generated once per setup call, so when the caller passes null, every message
        // sent from this dialog shares one conversation id, whichever path sends it.
        final String finalConversationId = conversationId != null ? conversationId : UUID.randomUUID().toString();
        final MultiLineTextField textField = new MultiLineTextField("", fieldStyle, FontController.getInstance().getFontShader(FontController.FONT_SHADER.NORMAL));
        textField.prefRows = 4;
        // Submitting from the keyboard sends the same record as the button below, read from the
        // field's text at the moment of sending.
        textField.setAdvKeyboardInteraction(this, new Runnable() {
            @Override
            public void run() {
                Feedback feedback = new Feedback();
                feedback.feedback = textField.getText();
                feedback.conversationId = finalConversationId;
                feedback.sequenceNumber = seq + 1;
                feedback.ownerId = RotatrisContext.getId();
                sendCallback.send(feedback);
            }
        });

        AdvTextButton.Builder textButtonBuilder = new AdvTextButton.Builder();
        textButtonBuilder.text = buttonTextReply;
        textButtonBuilder.skin = SkinManager.getInstance();
        textButtonBuilder.styleName = "green_button";
        AdvTextButton confirmButton = textButtonBuilder.withListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Feedback feedback = new Feedback();
                feedback.feedback = textField.getText();
                feedback.conversationId = finalConversationId;
                feedback.sequenceNumber = seq + 1;
                feedback.ownerId = RotatrisContext.getId();
                sendCallback.send(feedback);
            }
        }).build();

        add(label).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        add(textField).fill().expand().row();
        // The button is 70 % of screen width wide and 152 units high, scaled by globalScale.
        add(confirmButton).width(0.7f * Gdx.graphics.getWidth()).height(Values.getInstance().globalScale * 152f).pad(pad, pad, pad, pad).fillX().expandX().row();

        // The dialog is 80 % by 55 % of the screen, for example 864 by 1056 on a 1080 by 1920
        // screen. This must come before setupCloseButton, which places the button from the current
        // width and height, 62 scaled units in from the top right corner.
        setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.55f);
        setupCloseButton(closeCallback);
    }

    /**
     * Receives the filled record; the dialog itself neither closes nor clears the field after a
     * send.
     */
    public interface SendFeedbackCallback {
        void send(Feedback feedback);
    }
}
