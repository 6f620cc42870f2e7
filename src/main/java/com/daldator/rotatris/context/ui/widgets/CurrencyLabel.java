/*
 * Lays out a coin icon and an amount label side by side in one table row, with the coin sized at
 * 80 times the global scale. The amount is shown with a space on each side. As the text length
 * changes, draw keeps the table width equal to the coin width plus the label width. Subclasses use
 * the protected coinImage and amountLabel directly, and getCoinLocation gives the coin's centre in
 * stage coordinates.
 */
package com.daldator.rotatris.context.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.math.Vector2;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;

public class CurrencyLabel
    extends Table
{
  protected AdvImage coinImage;
  protected AdvLabel amountLabel;

  /**
   * Defaults to an amount of 1000, a white 50-size Ubuntu font and the small shader.
   */
  public CurrencyLabel()
  {
    this(1000, new Label.LabelStyle(FontController.getInstance().getUbuntuM(50), com.badlogic.gdx.graphics.Color.WHITE),
        FontController.FONT_SHADER.SMALL_SHADER);
  }

  public CurrencyLabel(int amount)
  {
    this(amount, new Label.LabelStyle(FontController.getInstance().getUbuntuM(50), com.badlogic.gdx.graphics.Color.WHITE),
        FontController.FONT_SHADER.SMALL_SHADER);
  }

  public CurrencyLabel(int amount, Label.LabelStyle style, int shader)
  {
    AdvLabel.Builder builder = new AdvLabel.Builder(" " + amount + " ");
    builder.style = style;
    builder.shader = shader;
    // withAlign(1, 1) centres the text using libGDX Align.center.
    this.amountLabel = builder.withAlign(1, 1).build();
    this.coinImage = new AdvImage.Builder().withRegion(SkinManager.getInstance().getRegion("coin")).withOriginAlign().withSize(Values.getInstance().globalScale * 80.0F, Values.getInstance().globalScale * 80.0F).build();

    add(this.coinImage).width(Values.getInstance().globalScale * 80.0F).height(Values.getInstance().globalScale * 80.0F);
    add(this.amountLabel).padBottom(12 * Values.getInstance().globalScale);

    // The starting width uses the label width measured for the padded starting text.
    setWidth(80.0F * Values.getInstance().globalScale + this.amountLabel.getWidth());
    setHeight(80.0F * Values.getInstance().globalScale);
  }

  private float getCoinHeight() {
    return this.coinImage.getHeight();
  }

  private float getCoinWidth() {
    return this.coinImage.getWidth();
  }

  @Override
  public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
    float newWidth = this.coinImage.getWidth() + this.amountLabel.getWidth();
    // Resizes only when the width actually differs; going from " 9 " to " 10 " widens the table by
    // one digit.
    if (this.getWidth() - newWidth != 0) {
      setWidth(newWidth);
    }

    super.draw(batch, parentAlpha);
  }

  public final Vector2 getCoinLocation() {
    return this.coinImage.localToStageCoordinates(new Vector2(this.coinImage.getWidth() / 2, this.coinImage.getHeight() / 2));
  }

  public final void setAmount(int amount) {
    this.amountLabel.setText(" " + amount + " ");
  }

  /**
   * Replaces the label style with one that keeps the font but uses the new colour; the table's own
   * colour is left unchanged.
   */
  @Override
  public final void setColor(com.badlogic.gdx.graphics.Color color) {
    this.amountLabel.setStyle(new Label.LabelStyle(this.amountLabel.getStyle().font, color));
  }
}
