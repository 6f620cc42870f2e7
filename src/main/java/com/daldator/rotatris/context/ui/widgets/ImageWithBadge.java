package com.daldator.rotatris.context.ui.widgets;

import com.badlogic.gdx.f.a.b.c_2;
import com.badlogic.gdx.f.a.b.i;
import com.badlogic.gdx.f.a.b.j;
import com.badlogic.gdx.graphics.g2d.m;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;

/**
 * Group with an image and a badge placed at one corner through a helper table.
 */
public class ImageWithBadge
    extends i
{
  AdvImage image;
  public Badge badge;

  public ImageWithBadge(AdvImage image, float badgeSize, Badge.BADGE_COLOR color, int form, Badge.BADGE_TYPE type)
  {
    this.image = image;
    this.transform = true;
    // The group is touchable while the image is not.
    this.touchable = com.badlogic.gdx.f.a.i.a;
    addActor(this.image);

    j table = new j();
    this.badge = new Badge(form, color, type, badgeSize);
    this.image.touchable = com.badlogic.gdx.f.a.i.b;
    setOrigin(this.image.width / 2, this.image.height / 2);
    // Spacer cells push the badge into the next row's corner.
    table.add(null).e();
    table.add(null).m();
    table.add(null).f();
    c_2 badgeCell = table.add(this.badge).a(20);
    // The cell must be set before setBadge, as the badge only sizes its cell once one is attached.
    this.badge.cell = badgeCell;
    this.badge.setBadge(this.badge.color, this.badge.form, this.badge.type);
    addActor(table);
  }

  private Badge getBadge()
  {
    return this.badge;
  }

  private void setImage(m texture) {
    this.image.setTexture(texture);
  }

  private void setImage(String name) {
    this.image.setTexture(SkinManager.getInstance().getRegion(name));
  }

  public final void setBadgeCount(int count) {
    this.badge.setBadgeCount(count);
  }
}
