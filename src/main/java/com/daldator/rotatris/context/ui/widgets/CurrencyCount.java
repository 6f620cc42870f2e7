/*
 * A currency label that, while autoUpdate is true, reads the inventory's currency on each draw and
 * rewrites the label only when the value differs from the one last shown. addToAmount plays a
 * yellow flash and a short scale pulse. With autoUpdate on, the next draw replaces the added
 * amount with the inventory value.
 */
package com.daldator.rotatris.context.ui.widgets;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.daldator.rotatris.context.control.InventoryController;
import com.daldator.rotatris.context.ui.Colors;

public final class CurrencyCount extends CurrencyLabel
{
  /**
   * Both start at -1 so that the first draw always writes the label.
   */
  private int amount = -1;
  private int lastAmount = -1;
  boolean autoUpdate = true;
  private com.badlogic.gdx.graphics.Color color = com.badlogic.gdx.graphics.Color.WHITE;

  public CurrencyCount()
  {
    // Transform must be on for the scale pulse to render; the origin is set to the point returned
    // by getCoinLocation.
    setTransform(true);
    Vector2 location = getCoinLocation();
    setOrigin(location.x, location.y);
  }

  private void setAutoUpdate(boolean autoUpdate) {
    this.autoUpdate = autoUpdate;
  }

  private void setup(com.badlogic.gdx.graphics.Color color) {
    this.color = color;

    setTransform(true);
    Vector2 location = getCoinLocation();
    setOrigin(location.x, location.y);
  }

  public final void addToAmount(int offset) {
    this.amount += offset;
    // The colour goes to yellow over 0.1 s and back to color over 0.1 s, while the table scales to
    // 1.1 and back in 0.05 s each way.
    this.amountLabel.addAction(Actions.sequence(Actions.color(Colors.Widgets.yellow, 0.1F),
            Actions.color(this.color, 0.1F)));
    addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.05f, null),
            Actions.scaleTo(1f, 1f, 0.05f, null)));
  }

  @Override
  public final void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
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
