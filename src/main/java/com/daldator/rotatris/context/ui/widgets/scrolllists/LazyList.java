/*
 * Scroll pane over a single Table that stacks rows vertically, one per table line, while a
 * parallel list tracks the same rows so their count can be read back.
 */
package com.daldator.rotatris.context.ui.widgets.scrolllists;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;

public abstract class LazyList extends ScrollPane {
  List<LazyRow> rows;
  Table table;

  public LazyList() {
    super(new Table());
    this.rows = new ArrayList<LazyRow>();
    this.table = (Table) super.getActor();
  }

  public final void addItems(List<LazyRow> rows) {
    this.rows.addAll(rows);
    for (final LazyRow row : rows) {
      // Each row's cell width is fixed to the pane's width at the moment it is added, so rows
      // added before the pane is sized get width 0 and keep it.
      table.add(row).width(getWidth()).row();
    }
  }

  public void clear() {
    rows.clear();
    table.clearChildren();
  }

  public final int getListSize() {
    return rows.size();
  }

  @Override
  public final boolean removeActor(com.badlogic.gdx.scenes.scene2d.Actor actor) {
    return super.removeActor(actor);
  }

  public abstract static class LazyRow extends Table {
    abstract void update(Object object);
  }
}
