package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.f.a.c.d;
import com.badlogic.gdx.f.a.f;
import com.badlogic.gdx.g;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;

/** A dialog with a short message */
public final class MessageDialog extends Dialog {

    /** Gets the dialog ready
     * @param title the title text
     * @param message the message text
     * @param image [optional] an image
     * @param buttonText [optional] the text the inner button should have. If null no button will be created.
     * @param buttonAction the action that should be triggered when the inner button gets hit
     */
    public void setup(final String title, final String message, AdvImage image, final String buttonText, final Runnable buttonAction, final Runnable closeAction) {
        // Title is built first so its laid-out height can be summed into the dialog height below.
        AdvLabel.Builder titleBuilder = new AdvLabel.Builder(title).withFont(FontController.getInstance().getMontB(100)).withAlign(1, 1);
        titleBuilder.shader = FontController.FONT_SHADER.BIG_SHADER;
        b_2 titleLabel = titleBuilder.build();
        AdvLabel.Builder messageBuilder = new AdvLabel.Builder(message).withFont(FontController.getInstance().getMontR(52), Colors.Widgets.purpleLight).withAlign(1, 1).withWrap(g.b.a() * 0.6f);
        messageBuilder.shader = FontController.FONT_SHADER.SMALL_SHADER;
        b_2 messageLabel = messageBuilder.build();

        add(titleLabel).c().i().f(g.b.b() * 0.02f).m();

        // Stays zero when no image is given, so the height sum counts only the title and message.
        float imageHeight = 0f;
        if (image != null) {
            // Adds a fixed share of g.b.b() on top of the image height to leave room around the
            // image row.
            imageHeight = image.height + g.b.b() * 0.1f;
            // The cell size uses the global asset scale, so the image row matches the scaled
            // asset.
            add(image).b(image.width * Values.getInstance().getGlobalAssetScale()).c(image.height * Values.getInstance().getGlobalAssetScale()).h().f(g.b.b() * 0.02f).m();
        }

        add(messageLabel).c().i().f(g.b.b() * 0.02f).m();

        // Stays zero when buttonText is null; then no button row is added and buttonAction is
        // never used.
        float buttonHeight = 0f;
        if (buttonText != null) {
            AdvTextButton.Builder buttonBuilder = new AdvTextButton.Builder();
            buttonBuilder.skin = SkinManager.getInstance();
            buttonBuilder.styleName = "green_button";
            buttonBuilder.text = buttonText;
            b_2 button = buttonBuilder.withListener(new d() {
                @Override public void clicked(f event, float x, float y) {
                    buttonAction.run();
                }
            }).build();

            add(button).b(g.b.a() * .7f).c(Values.getInstance().globalScale * 152).a(0, pad, pad, pad).c().i().m();
            // Read after build so the button's own height is known; a fixed share of g.b.b() is
            // added for the row padding.
            buttonHeight = button.height + g.b.b() * 0.1f;
        }

        // Height follows the content, so a longer message wraps onto more lines and makes the
        // dialog taller.
        float height = imageHeight + titleLabel.height + messageLabel.height + buttonHeight;
        setSize(g.b.a() * 0.8f, height);

        // Called last so the close button is set up after the size is final.
        setupCloseButton(closeAction);
    }
}
