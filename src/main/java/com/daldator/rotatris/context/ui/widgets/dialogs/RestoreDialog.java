package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.Gdx;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;

/** A dialog to display the restore result */
public final class RestoreDialog extends Dialog {

    /**
     * Public so the text can be replaced after setup with the restore result.
     */
    public AdvLabel text;

    /**
     * The count of restored items is passed to both texts, so each text may show it.
     */
    private void finished(boolean success, int restored) {
        if (success) {
            text.setText(LabelText.formatText("restore_finished", restored));
        } else {
            text.setText(LabelText.formatText("restore_failed", restored));
        }
    }

    /** Gets the dialog ready
     * @param closeAction the runnable which should be executed once the user clicked on the close button
     */
    public void setup(final Runnable closeAction) {
        // Starts with "restore_start" until finished replaces the text with the result.
        AdvLabel.Builder textBuilder = new AdvLabel.Builder(LabelText.getText("restore_start")).withFont(FontController.getInstance().getMontB(60));
        textBuilder.shader = FontController.FONT_SHADER.BIG_SHADER;
        text = textBuilder.withAlign(1, 1).withWrap(Gdx.graphics.getWidth() * 0.6f).build();

        // The label cell takes the spare space so the text stays centred in the small dialog.
        add(text).grow().pad(0, pad, pad, pad).row();

        setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.2f);

        setupCloseButton(closeAction);
    }
}
