package com.daldator.rotatris.context.ui.widgets;

import com.badlogic.gdx.f.a.b.f;
import com.badlogic.gdx.f.a.b.j;
import com.badlogic.gdx.math.k;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;

/**
 * Row with a coin icon and an amount label; the coin side is 80 times globalScale.
 */
public class CurrencyLabel
    extends j
{
  protected AdvImage coinImage;
  protected AdvLabel amountLabel;

  public CurrencyLabel()
  {
    this(1000, new f.a_2(FontController.getInstance().getUbuntuM(50), com.badlogic.gdx.graphics.b_2.c),
        FontController.FONT_SHADER.SMALL_SHADER);
  }

  public CurrencyLabel(int amount)
  {
    this(amount, new f.a_2(FontController.getInstance().getUbuntuM(50), com.badlogic.gdx.graphics.b_2.c),
        FontController.FONT_SHADER.SMALL_SHADER);
  }

  public CurrencyLabel(int amount, f.a_2 style, int shader)
  {
    // The amount is padded with a space on each side; setAmount keeps that same format.
    AdvLabel.Builder builder = new AdvLabel.Builder(" " + amount + " ");
    builder.style = style;
    builder.shader = shader;
    this.amountLabel = builder.withAlign(1, 1).build();
    this.coinImage = new AdvImage.Builder().withRegion(SkinManager.getInstance().getRegion("coin")).withOriginAlign().withSize(Values.getInstance().globalScale * 80.0F, Values.getInstance().globalScale * 80.0F).build();

    add(this.coinImage).b(Values.getInstance().globalScale * 80.0F).c(Values.getInstance().globalScale * 80.0F);
    add(this.amountLabel).f(12 * Values.getInstance().globalScale);

    setWidth(80.0F * Values.getInstance().globalScale + this.amountLabel.width);
    setHeight(80.0F * Values.getInstance().globalScale);
  }

  private float getCoinHeight() {
    return this.coinImage.height;
  }

  private float getCoinWidth() {
    return this.coinImage.width;
  }

  /**
   * Width is kept equal to coin plus label width, as the label width changes with the text.
   */
  @Override
  public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
    float newWidth = this.coinImage.width + this.amountLabel.width;
    if (this.width - newWidth != 0) {
      setWidth(newWidth);
    }

    super.draw(batch, parentAlpha);
  }

  /**
   * Returns the coin centre in stage coordinates, so it depends on where the widget is placed when
   * called.
   */
  public final k getCoinLocation() {
    return this.coinImage.localToStageCoordinates(new k(this.coinImage.width / 2, this.coinImage.height / 2));
  }

  public final void setAmount(int amount) {
    this.amountLabel.setText(" " + amount + " ");
  }

  /**
   * Only the amount label gets the new color; the coin and this table keep theirs.
   */
  @Override
  public final void setColor(com.badlogic.gdx.graphics.b_2 color) {
    this.amountLabel.setStyle(new f.a_2(this.amountLabel.style.a, color));
  }
}
