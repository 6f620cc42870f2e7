/*
 * Toggle button showing one image over the four state backgrounds, which TableButton switches on
 * touch, check and disable. The image sits in a single cell whose width and height are fixed to
 * the image's size at construction, so later texture changes keep that cell size.
 */
package com.daldator.rotatris.context.ui.widgets.buttons;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;

//similar to {@link TableButton}, but shows an image on top of the 4 state backgrounds
public final class SimpleNinepatchImageButton extends TableButton {

    private AdvImage image;

    public SimpleNinepatchImageButton(AdvImage image, Drawable up, Drawable down, Drawable checked,
                                      Drawable disabled) {
        super(up, down, checked, disabled);
        this.image = image;
        add(image).width(image.getWidth()).height(image.getHeight());
        setBackground(up);
    }

    private void setImage(TextureRegion texture) {
        image.setTexture(texture);
    }
}
