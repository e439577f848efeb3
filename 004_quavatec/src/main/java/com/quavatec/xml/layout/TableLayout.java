package com.quavatec.xml.layout;

import com.quavatec.css.BorderSpec;
import com.quavatec.css.CssValue;
import java.awt.Graphics;

/**
 * The grid of a table: its row groups (BlockBox), their rows (AlignedBox2) and
 * cells (TableCell), sized and placed in columns and rows by TableLayout3.
 */
public class TableLayout extends CompositeBox {
  int spacing;
  int padding;
  int columnCount;
  int rowCount;
  BorderSpec cellBorder;
  boolean gridValid;

  public TableLayout(Table table, int capacity) {
    parent = table;
    children = new Box2[Math.max(2, capacity)];
    layout = new TableLayout3(this);
  }

  /**
   * Adds a row group, or a row (or other box) to the current anonymous row group,
   * which is returned (null after a row group).
   */
  BlockBox addToBlock(BlockBox block, Box2 box) {
    gridValid = false;
    if (box instanceof BlockBox) {
      box.parent = this;
      addChild(box);
      if (box.getKind() == TYPE_FIXED) {
        // the header group goes first
        System.arraycopy(children, 0, children, 1, childCount - 1);
        children[0] = box;
      }
      return null;
    }
    if (box.isText())
      return block;
    if (block == null) {
      block = new BlockBox(this);
      addChild(block);
    }
    block.addChild2(box);
    if (box.getKind() == TYPE_ALIGNED)
      box.parent = block;
    return block;
  }

  void setCellPadding(int padding) {
    this.padding = padding;
    gridValid = false;
  }

  void setCellSpacing(int spacing) {
    this.spacing = spacing;
  }

  void setBorder(BorderSpec border) {
    cellBorder = border;
    gridValid = false;
  }

  /** Places the cells on the grid and counts its rows and columns. */
  void ensureGrid() {
    if (gridValid)
      return;
    CssValue pad = new CssValue(padding, 10);
    rowCount = columnCount = 0;
    for (int i = 0; i < childCount; i++) {
      BlockBox block = (BlockBox) children[i];
      block.applyLayout(rowCount, cellBorder, pad);
      columnCount = Math.max(columnCount, block.getHeight());
      rowCount += block.getChildCount();
    }
    gridValid = true;
  }

  int getColumnCount() {
    ensureGrid();
    return columnCount;
  }

  int getRowCount() {
    ensureGrid();
    return rowCount;
  }

  Track createColumnTrack() {
    ensureGrid();
    return new Track(this, 0);
  }

  Track createRowTrack() {
    ensureGrid();
    return new Track(this, 1);
  }

  void updateCell(TableCell cell, boolean width, boolean height, int col, int colEnd, int row, int rowEnd) {
    invalidate(width, height);
  }

  /** Gives every cell the size of the columns and rows it spans. */
  void applyLayout(int[] columnWidths, int[] rowHeights) {
    if (columnWidths == null || rowHeights == null || rowHeights.length < rowCount)
      return;
    for (int i = 0; i < childCount; i++)
      ((BlockBox) children[i]).adjustSizes(columnWidths, rowHeights, spacing);
  }

  void placeCells(int x, int y, int[] columnWidths, int[] rowHeights) {
    if (columnWidths == null || rowHeights == null)
      return;
    for (int i = 0; i < childCount; i++)
      ((BlockBox) children[i]).placeChildren(x + spacing, y + spacing, columnWidths, rowHeights, spacing);
  }

  TableCell findCell(int row, int col) {
    for (int i = 0; i < childCount; i++) {
      TableCell cell = ((BlockBox) children[i]).findBoxAt(row, col);
      if (cell != null)
        return cell;
    }
    return null;
  }

  void paintChildren(Graphics g) {
    for (int i = 0; i < childCount; i++)
      children[i].paint(g);
  }

  public int getKind() {
    return TYPE_GROUP;
  }
}
