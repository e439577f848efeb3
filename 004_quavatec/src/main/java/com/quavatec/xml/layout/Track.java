package com.quavatec.xml.layout;

import java.util.Hashtable;

/**
 * The sizes along one axis of a table grid (columns for axis 0, rows for axis 1):
 * collects the minimum and maximum sizes of the cells spanning each range of
 * columns or rows and shares a given total among them.
 */
public class Track {
  TableLayout table;
  int axis;
  ColumnSpan root;
  Hashtable spans = new Hashtable();

  Track(TableLayout table, int axis) {
    this.table = table;
    this.axis = axis;
  }

  /** Takes the sizes of a cell covering the range start..end. */
  void visit(TableCell cell, int start, int end) {
    Integer key = new Integer(start * 65536 + end);
    SizeTracker t = (SizeTracker) spans.get(key);
    if (t == null)
      spans.put(key, t = new SizeTracker());
    if (axis == 1) {
      // the height of a cell follows its width
      int[] columns = ((TableLayout3) table.layout).columnWidths;
      int w = cell.getWidth(0);
      if (columns != null && cell.col + cell.colSpan <= columns.length) {
        w = (cell.colSpan - 1) * table.spacing;
        for (int i = cell.col; i < cell.col + cell.colSpan; i++)
          w += columns[i];
      }
      cell.setSize(w, cell.getWidth(1));
    }
    t.accumulate(cell, axis);
  }

  void addCell(TableCell cell, int index, int count) {
    visit(cell, index, index + count);
    build();
  }

  /** Measures all cells again. */
  void clear() {
    spans.clear();
    for (int i = 0; i < table.getChildCount(); i++) {
      BlockBox block = (BlockBox) table.getChild(i);
      if (axis == 0)
        block.forEachHorizontal(this);
      else
        block.forEachVertical(this);
    }
    build();
  }

  void build() {
    int count = axis == 0 ? table.getColumnCount() : table.getRowCount();
    root = new ColumnSpan(0, new SizeTracker(), 0, count);
    // single columns first, wider spans around them
    for (int width = 1; width <= count; width++)
      for (int start = 0; start + width <= count; start++) {
        SizeTracker t = (SizeTracker) spans.get(new Integer(start * 65536 + start + width));
        if (t != null)
          root.addSpan(t, start, start + width);
      }
    root.computeTotals();
  }

  void release() {
    spans.clear();
    root = null;
    table = null;
  }

  /** Shares the given total among the columns or rows. */
  void setOrigin(int total) {
    if (axis == 1) {
      int end = getEnd();
      clear();
      if (getEnd() != end)
        table.invalidate(false, true);
    }
    root.cell.preferredSize = Math.max(total, root.cell.minimumSize);
    root.distributeSize(0);
  }

  void fillSizes(int[] sizes) {
    root.fillSizes(sizes);
  }

  /** The smallest total. */
  int getStart() {
    return root.cell.minimumSize;
  }

  /** The total that gives every column or row its preferred size. */
  int getEnd() {
    return root.cell.maximumSize;
  }
}
