/*
 * Scroll-list row whose update ignores its argument, so the content built for it stays fixed; it
 * keeps a reference to its owning list.
 */
package com.daldator.rotatris.context.ui.widgets.scrolllists;

public final class AchievementScrollList$1 extends LazyList.LazyRow {
  final AchievementScrollList scrollList;

  public AchievementScrollList$1(AchievementScrollList scrollList) {
    super();
    this.scrollList = scrollList;
  }

  @Override
  final void update(Object object) {
  }
}
