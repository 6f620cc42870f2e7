/*
 * Builds a circular or rounded badge whose background drawable, cell size and optional coin icon
 * follow its form, color and type, and whose label text is scaled to fit. The constructor lays out
 * one row of grow, coin, padding, label and grow cells, then calls setBadge. A parent that places
 * the badge must assign cell and call setBadge again so that the cell receives its size.
 * setBadgeCount shortens large numbers before passing them to setBadgeText, which measures the
 * text against the badge's current form and type.
 */
package com.daldator.rotatris.context.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;

public final class Badge extends Table
{
  /**
   * Integer form codes; setBadge treats CIRCLE specially and every other value as the
   * rounded-square drawable with a cell 1.4 times wider.
   */
  public static final class BADGE_FORM
  {
    public static final int CIRCLE = 1;
    public static final int ROUNDED_SQUARE = 2;

    private BADGE_FORM()
    {
    }
  }

  public enum BADGE_COLOR
  {
    RED, GREEN, YELLOW, PURPLE
  }

  public enum BADGE_TYPE
  {
    NORMAL, CURRENCY
  }


  /**
   * Stays false until setBadge runs with a non-null cell, so the background and cell size are
   * applied again on that call even when form and color are unchanged.
   */
  private boolean setup = false;

  int form;
  BADGE_COLOR color;
  BADGE_TYPE type;

  private GlyphLayout layout = new GlyphLayout();

  private float size;
  private float coinSize;

  private AdvLabel label;
  private AdvImage coinImage;

  /**
   * Table cell that the parent assigns to hold this badge; setBadge sizes it to size by size for
   * circles and 1.4 times wider otherwise.
   */
  Cell cell;
  private Cell coinCell;
  private Cell padCell;
  private Cell labelCell;

  public Badge(int form, BADGE_COLOR color, BADGE_TYPE type, float size)
  {
    this.size = size;
    coinSize = size / 2;

    // Font size steps down with badge size: a size of 100 gives 60, 75 gives 50, and 50 gives 40.
    int labelSize = 60;
    if (size < 90)
    {
      labelSize = 50;
    }
    if (size < 60)
    {
      labelSize = 40;
    }

    AdvLabel.Builder builder = new AdvLabel.Builder("0").withFont(FontController.getInstance().getUbuntuM(labelSize), Colors.Widgets.purple);
    builder.shader = FontController.FONT_SHADER.NORMAL_SHADER;
    label = builder.build();
    label.setTouchable(Touchable.disabled);

    coinImage = new AdvImage.Builder().withRegion("coin").withOriginAlign().withSize(coinSize, coinSize).build();

    add().grow();
    coinCell = add(coinImage).size(coinSize, coinSize);
    padCell = add().width(0.0F);
    // align(1) is libGDX Align.center.
    labelCell = add(label).padBottom(12 * Values.getInstance().globalScale).align(1);
    add().grow().row();

    setBadge(color, form, type);
  }

  private void setCell(Cell cell) {
    this.cell = cell;
    setBadge(color, form, type);
  }

  public final void setBadge(BADGE_COLOR color, int form, BADGE_TYPE type)
  {
    // form starts at 0 and color at null, so the first call always applies a background.
    if (form != this.form || color != this.color || !setup) {
      if (form == BADGE_FORM.CIRCLE) {
        setBackground(SkinManager.getInstance().getDrawable(color.name().toLowerCase() + "_circle_100"));
        if (cell != null) {
          cell.width(size).height(size);
        }
      } else {
        setBackground(SkinManager.getInstance().getDrawable("badge_" + color.name().toLowerCase()));
        if (cell != null) {
          cell.width(size * 1.4f).height(size);
        }
      }
      setup = cell != null;
    }
    // type starts as null, so the constructor's call always sets the coin and padding widths;
    // later calls change them only when the type changes.
    if (type != this.type) {
      if (type.equals(BADGE_TYPE.NORMAL)) {
        coinCell.width(0.0F);
        coinImage.setVisible(false);
        padCell.width(0.0F);
      } else {
        coinCell.width(coinSize);
        padCell.width(3 * Values.getInstance().globalScale);
        coinImage.setVisible(true);
      }
    }
    this.type = type;
    this.form = form;
    this.color = color;
  }

  public final void setBadgeCount(int count) {
    String text = String.valueOf(count);
    // Values of 1000 and above become thousands with one truncated decimal: 1234 gives "1.2K",
    // 1050 gives "1.0K", and 2000 gives "2K".
    if (count >= 1000) {
      text = "" + (count / 1000);
      int mod = count % 1000;
      if (mod != 0) {
        text += "." + String.valueOf(mod / 100);
      }
      text += "K";
    }
    setBadgeText(text);
  }

  public final void setBadgeText(String text)
  {
    layout.setText(label.getStyle().font, text);

    float width = this.size;
    float height = this.size;
    if (form == BADGE_FORM.ROUNDED_SQUARE) {
      width = this.size * 1.4f;
    }

    // leave room for the coin icon
    if (type == BADGE_TYPE.CURRENCY) {
      width -= coinSize;
    }

    // Fits the text to 70 percent of the available box, capped at 1.2 times the font's own scale.
    // For example, a size 100 rounded-square currency badge is 140 wide minus 50 for the coin,
    // leaving 90 and so 63 pixels of room; text 84 wide then gives a scale of 0.75 if the height
    // allows it.
    float scale = Math.min(width * 0.7f / this.layout.width, height * 0.7f / this.layout.height);
    float fontScale = Math.min(scale, 1.2f) * label.getStyle().font.getData().scaleX;

    // Below a scale of 0.75 the label switches to the small-text shader.
    if (scale < 0.75f) {
      label.setShader(FontController.FONT_SHADER.SMALL_SHADER);
    } else {
      label.setShader(FontController.FONT_SHADER.NORMAL_SHADER);
    }
    label.setFontScale(fontScale, fontScale);
    label.setText(text);

    // Bottom padding scales with fontScale and replaces the 12 set in the constructor.
    labelCell.padBottom(10 * fontScale * Values.getInstance().globalScale);
  }
}
