/*
 * Builds a prompt showing the wrapped, bold "recommend" text above two purple buttons. Each button
 * pairs a caption with a thumbs-up or thumbs-down image. The buttons are stacked between empty
 * growing rows. The yes and no actions are passed to RecommendDialog$1 and RecommendDialog$2,
 * which each button receives as its last argument. setup sizes the dialog to 80% by 55% of the
 * screen.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.Gdx;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.buttons.TextAndImageButton;

/** A dialog showing the recommend text with a yes and a no button */
public final class RecommendDialog extends Dialog {

    /**
     * Both buttons are built the same way and differ only in caption, icon and action. Every call
     * appends new rows, so this runs once per dialog.
     */
    private void setup(final Runnable yesAction, final Runnable noAction) {
        String tmpRecommendText = LabelText.getInstance().format("recommend");
        Actor recommendLabel = new AdvLabel.Builder(tmpRecommendText).withAlign(2, 1).withWrap(Gdx.graphics.getWidth() * .6f).withFont(FontController.getInstance().getMontB(72)).build();
        // The button captions are the literal strings "yes" and "no"; they are not looked up
        // through LabelText the way the prompt is.
        AdvLabel.Builder yesLabel = new AdvLabel.Builder("yes").withFont(FontController.getInstance().getMontR(50));
        AdvImage.Builder thumbsUp = new AdvImage.Builder();
        thumbsUp.drawable = SkinManager.getInstance().getDrawable("thumbsup");
        // Icon scale comes from getGlobalAssetScale, while the button sizes further down use
        // globalScale.
        thumbsUp.scale = Values.getInstance().getGlobalAssetScale();
        TextAndImageButton buttonYes = new TextAndImageButton(
                yesLabel,
                thumbsUp.withOriginAlign(),
                SkinManager.getInstance().getDrawable("ninepatch_purple_patch"), SkinManager.getInstance().getDrawable("ninepatch_purple_pressed_patch"),
                SkinManager.getInstance().getDrawable("ninepatch_purple_patch"),
                SkinManager.getInstance().getDrawable("ninepatch_purple_disabled_patch"),
                new RecommendDialog$1(this, yesAction)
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
                new RecommendDialog$2(this, noAction)
        );
        // Both buttons are switched to their image state after both are built and before they are
        // added to the table.
        buttonYes.setImageActive();
        buttonNo.setImageActive();

        add(recommendLabel).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        add().fill().expand().row();
        // Buttons are 40% of the screen width and 208 * globalScale tall, e.g. 432 by 208 on a
        // 1080 wide screen at scale 1.
        add(buttonYes).width(Gdx.graphics.getWidth() * .4f).height(Values.getInstance().globalScale * 208).pad(0, pad, pad, pad).fillX().expandX().row();
        add(buttonNo).width(Gdx.graphics.getWidth() * .4f).height(Values.getInstance().globalScale * 208).pad(0, pad, pad, pad).fillX().expandX().row();
        // This empty row and the one above the buttons share the spare height, which keeps the
        // pair of buttons centred vertically.
        add().fill().expand().row();

        setSize(Gdx.graphics.getWidth() * .8f, Gdx.graphics.getHeight() * .55f);
    }
}
