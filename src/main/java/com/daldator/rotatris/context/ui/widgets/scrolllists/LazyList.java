package com.daldator.rotatris.context.ui.widgets.scrolllists;

import com.badlogic.gdx.f.a.b.g;
import com.badlogic.gdx.f.a.b.j;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll pane that wraps a single table, with one table row per item.
 */
public abstract class LazyList extends g {
  List<LazyRow> rows;
  j table;

  public LazyList() {
    super(new j());
    this.rows = new ArrayList<LazyRow>();
    // Keeps a typed reference to the table handed to the superclass constructor.
    this.table = (j) super.widget;
  }

  public final void addItems(List<LazyRow> rows) {
    // The list's own row records are kept in step with the table's children, and clear resets
    // both.
    this.rows.addAll(rows);
    for (final LazyRow row : rows) {
      // Each row gets the list's current width, so rows added before layout use whatever width is
      // set at that moment.
      table.add(row).b(width).m();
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
  public final boolean removeActor(com.badlogic.gdx.f.a.b_2 actor) {
    return super.removeActor(actor);
  }

  public abstract static class LazyRow extends j {
    abstract void update(Object object);
  }
}
