package com.daldator.rotatris.context.ui.widgets.buttons;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;

// button with label and image elements
public final class TextAndImageButton extends TableButton {

    private AdvLabel label;
    private AdvImage image;

    public TextAndImageButton(AdvLabel.Builder labelBuilder, AdvImage.Builder imageBuilder,
                              Drawable up, Drawable down,
                              Drawable checked,
                              Drawable disabled, InputListener listener) {
        super(up, down, checked, disabled);
        label = labelBuilder.build();
        image = imageBuilder.build();
        // The empty row below the label adds 20% of the label height, e.g. 10 for a label 50 high,
        // to lift the label into the centre.
        add(label).row();
        //add 20% from label text height on bottom for label could be centered
        add().height(label.getHeight() / 5.0f);
        setBackground(up);
        addListener(listener);
    }

    private void setImage(TextureRegion texture) {
        image.setTexture(texture);
    }

    private void setText(String text) {
        label.setText(text);
    }

    private void setLabelActive() {
        clearChildren();
        add(label).row();
        //add 20% from label text height on bottom for label could be centered
        add().height(label.getHeight() / 5.0f);
    }

    public final void setImageActive() {
        // Only one of label or image is shown at a time; clearChildren drops the other before its
        // cell is added.
        clearChildren();
        add(image).width(image.getWidth()).height(image.getHeight());
    }
}
