/*
 * Places an inner image, inset by a fixed border width, under a full-size frame image so that the
 * frame draws on top. setBorderColor tints only the frame, and setImage swaps only the inner
 * texture.
 */
package com.daldator.rotatris.context.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;

public final class BorderedImage extends WidgetGroup
{
  private AdvImage border;
  private AdvImage image;

  public BorderedImage(TextureRegion borderTexture, float width, float height, float border)
  {
    AdvImage.Builder borderBuilder = new AdvImage.Builder().withRegion(borderTexture);
    borderBuilder.bounds = new UI.Bounds(0.0F, 0.0F, width, height);
    this.border = borderBuilder.build();

    AdvImage.Builder imageBuilder = new AdvImage.Builder();
    // The inner image sits border pixels in from every edge: a width of 100, height of 80 and
    // border of 5 give a 90 by 70 image at (5, 5).
    imageBuilder.bounds = new UI.Bounds(border, border, width - border * 2.0F, height - 2.0F * border);
    this.image = imageBuilder.build();

    // Added before the frame so the frame draws over it.
    addActor(this.image);
    addActor(this.border);

    setWidth(width);
    setHeight(height);
  }

  private BorderedImage withImage(TextureRegion image)
  {
    setImage(image);
    return this;
  }

  public final void setBorderColor(Color color)
  {
    this.border.setColor(color);
  }

  public final void setImage(TextureRegion image)
  {
    this.image.setTexture(image);
  }
}
