package com.daldator.rotatris.context.ui.widgets;

import com.badlogic.gdx.math.k;
import com.daldator.rotatris.context.control.InventoryController;
import com.daldator.rotatris.context.ui.Colors;

/**
 * Currency label that tracks the inventory currency while autoUpdate is true, or a locally kept
 * amount otherwise.
 */
public final class CurrencyCount extends CurrencyLabel
{
  /**
   * Both start at -1 so the first draw always writes the text.
   */
  private int amount = -1;
  private int lastAmount = -1;
  boolean autoUpdate = true;
  private com.badlogic.gdx.graphics.b_2 color = com.badlogic.gdx.graphics.b_2.c;

  public CurrencyCount()
  {
    transform = true;
    k location = getCoinLocation();
    setOrigin(location.d, location.e);
  }

  private void setAutoUpdate(boolean autoUpdate) {
    this.autoUpdate = autoUpdate;
  }

  private void setup(com.badlogic.gdx.graphics.b_2 color) {
    this.color = color;

    transform = true;
    k location = getCoinLocation();
    setOrigin(location.d, location.e);
  }

  /**
   * Flashes the label yellow and back to color, and pulses the scale to 1.1 and back, each step
   * 0.05 seconds.
   */
  public final void addToAmount(int offset) {
    this.amount += offset;
    this.amountLabel.addAction(com.badlogic.gdx.f.a.a.a_2.a(com.badlogic.gdx.f.a.a.a_2.a(Colors.Widgets.yellow, 0.1F),
            com.badlogic.gdx.f.a.a.a_2.a(this.color, 0.1F)));
    addAction(com.badlogic.gdx.f.a.a.a_2.a(com.badlogic.gdx.f.a.a.a_2.e(1.1f, 1.1f, 0.05f, null),
            com.badlogic.gdx.f.a.a.a_2.e(1f, 1f, 0.05f, null)));
  }

  /**
   * The text is only reset when the amount changes, not on every frame.
   */
  @Override
  public final void draw(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
    if (autoUpdate) {
      amount = InventoryController.getInstance().inventory.currency;
    }

    if (amount != lastAmount) {
      setAmount(amount);
      lastAmount = amount;
    }

    super.draw(batch, parentAlpha);
  }
}
