package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;

/**
 * A dialog with a title, an icon and a wrapped description, closed by its close button (item and
 * achievement descriptions). MessageDialog is the same layout with an optional inner button.
 */
public class DescriptionDialog extends Dialog {

    /** Gets the dialog ready
     * @param title the title text
     * @param description the description text, wrapped
     * @param image the icon shown between title and description
     * @param closeAction the action of the close button
     */
    public void setup(String title, String description, TextureRegion image, Runnable closeAction) {
        setup(title, description, new AdvImage(image), null, null, closeAction);
    }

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
        titleBuilder.shader = FontController.FONT_SHADER.BIG;
        Actor titleLabel = titleBuilder.build();
        AdvLabel.Builder messageBuilder = new AdvLabel.Builder(message).withFont(FontController.getInstance().getMontR(52), Colors.Widgets.purpleLight).withAlign(1, 1).withWrap(Gdx.graphics.getWidth() * 0.6f);
        messageBuilder.shader = FontController.FONT_SHADER.SMALL;
        Actor messageLabel = messageBuilder.build();

        add(titleLabel).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();

        // Stays zero when no image is given, so the height sum counts only the title and message.
        float imageHeight = 0f;
        if (image != null) {
            // Adds a fixed share of g.b.b() on top of the image height to leave room around the
            // image row.
            imageHeight = image.getHeight() + Gdx.graphics.getHeight() * 0.1f;
            // The cell size uses the global asset scale, so the image row matches the scaled
            // asset.
            add(image).width(image.getWidth() * Values.getInstance().getGlobalAssetScale()).height(image.getHeight() * Values.getInstance().getGlobalAssetScale()).expand().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        }

        add(messageLabel).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();

        // Stays zero when buttonText is null; then no button row is added and buttonAction is
        // never used.
        float buttonHeight = 0f;
        if (buttonText != null) {
            AdvTextButton.Builder buttonBuilder = new AdvTextButton.Builder();
            buttonBuilder.skin = SkinManager.getInstance();
            buttonBuilder.styleName = "green_button";
            buttonBuilder.text = buttonText;
            Actor button = buttonBuilder.withListener(new ClickListener() {
                @Override public void clicked(InputEvent event, float x, float y) {
                    buttonAction.run();
                }
            }).build();

            add(button).width(Gdx.graphics.getWidth() * .7f).height(Values.getInstance().globalScale * 152).pad(0, pad, pad, pad).fillX().expandX().row();
            // Read after build so the button's own height is known; a fixed share of g.b.b() is
            // added for the row padding.
            buttonHeight = button.getHeight() + Gdx.graphics.getHeight() * 0.1f;
        }

        // Height follows the content, so a longer message wraps onto more lines and makes the
        // dialog taller.
        float height = imageHeight + titleLabel.getHeight() + messageLabel.getHeight() + buttonHeight;
        setSize(Gdx.graphics.getWidth() * 0.8f, height);

        // Called last so the close button is set up after the size is final.
        setupCloseButton(closeAction);
    }
}
