/*
 * Sizes and places a table: column and row Tracks give start and end extents, and this class adds
 * spacing, borders and margins around them. ensureEdges computes the natural box size lazily.
 * setSize splits the given space into margin, spacing and content slots through layoutChildren,
 * and computeLayout has the tracks fill column widths and row heights, which the model then
 * applies. Separate flags record whether the extents and the filled sizes are current, and
 * invalidate clears them per axis. In cellSizes and cellOffsets, slot 0 is content, slots 1 and 2
 * spacing, and slots 3 and 4 the leading and trailing margins.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.BorderSpec;
import com.quavatec.css.BoxSides;
import com.quavatec.css.CssValue;
import java.awt.Graphics;

public class TableLayout3 extends BoxSizer {
  TableLayout model;
  boolean heightValid;
  boolean widthValid;
  /**
   * Natural width and height of the whole box: the track end plus spacing, borders and margins.
   */
  int[] edges = new int[2];
  boolean columnsComputed;
  boolean rowsComputed;
  Track columnTrack;
  Track rowTrack;
  int[] rowHeights;
  int[] columnWidths;
  int extent;
  int startX;

  public TableLayout3(TableLayout owner) {
    this.model = owner;
  }

  public void dispose() {
    if (columnTrack != null)
      columnTrack.release();
    if (rowTrack != null)
      rowTrack.release();
    rowTrack = null;
    columnTrack = null;
  }

  /**
   * dx and dy are the content width and height. The gaps between columns and rows come off before
   * the tracks share the rest: 300 wide with 4 columns and spacing 2 leaves 294.
   */
  void computeLayout(int dx, int dy) {
    int oldHeight = getBoxSize(1);
    if (!widthValid) {
      int count = model.getColumnCount();
      initColumns(dx-(count-1)*model.spacing, count);
      widthValid = true;
    }
    if (!heightValid) {
      int len = model.getRowCount();
      initRows(dy-(len-1)*model.spacing, len);
      heightValid = true;
    }
    // A changed natural height is passed upward so enclosing boxes lay out again vertically.
    if (getBoxSize(1) != oldHeight)
      model.invalidate(false, true);
    model.applyLayout(columnWidths, rowHeights);
  }

  void initColumns(int start, int count) {
    // Reuses the array when the column count is unchanged, zeroing it before the track fills it.
    if (columnWidths != null && columnWidths.length == count)
      for (int i = 0; i < count; i++)
        columnWidths[i] = 0;
    else
      columnWidths = new int[count];
    columnTrack.setOrigin(start);
    columnTrack.fillSizes(columnWidths);
  }

  void initRows(int start, int count) {
    if (rowHeights != null && rowHeights.length == count)
      for (int i = 0; i < count; i++)
        rowHeights[i] = 0;
    else
      rowHeights = new int[count];
    rowTrack.setOrigin(start);
    rowTrack.fillSizes(rowHeights);
  }

  public int getBoxSize(int index) {
    ensureEdges();
    return edges[index];
  }

  void ensureEdges() {
    // A negative startOffset means the spacing has not been computed yet.
    if (startOffset < 0)
      computeSpacing(model);
    if (!columnsComputed) {
      if (columnTrack == null)
        columnTrack = model.createColumnTrack();
      columnTrack.clear();
      int dx = startOffset + (model.getColumnCount()-1) * model.spacing;
      // getIntrinsicSize(0) reports startX, taken from the track start; getBoxSize(0) reports
      // edges[0], taken from the track end.
      startX = columnTrack.getStart() + dx;
      edges[0] = columnTrack.getEnd() + dx;
      columnsComputed = true;
    }
    if (!rowsComputed) {
      if (rowTrack == null)
        rowTrack = model.createRowTrack();
      rowTrack.clear();
      int dy = contentTop + (model.getRowCount()-1) * model.spacing;
      edges[1] = rowTrack.getEnd() + dy;
      rowsComputed = true;
    }
  }

  void spanColumns(TableCell cell, int index, int count) {
    if (columnTrack != null)
      columnTrack.addCell(cell, index, count);
  }

  void invalidateRows(TableCell cell, int index, int count) {
    // Drops the row track entirely so that ensureEdges rebuilds it from the model on next use.
    if (rowTrack != null)
      rowTrack.release();
    rowTrack = null;
    rowsComputed = false;
  }

  public int getIntrinsicSize(int index) {
    ensureEdges();
    return index == 0? startX: edges[1];
  }

  public void invalidate(boolean horizontal, boolean vertical) {
    if (horizontal) {
      columnsComputed = false;
      widthValid = false;
    }
    if (vertical) {
      rowsComputed = false;
      heightValid = false;
    }
  }

  public void setSize(int contentWidth, int contentHeight) {
    // A change of size clears the matching valid flag. If the size is unchanged and valid, or the
    // table has no columns, the stored sizes are simply applied again.
    widthValid &= contentWidth == this.contentWidth;
    heightValid &= contentHeight == this.contentHeight;
    if ((widthValid && heightValid) || model.getColumnCount() <= 0) {
      if (rowHeights == null)
        rowHeights = new int[1];
      model.applyLayout(columnWidths, rowHeights);
    } else {
      this.contentWidth = contentWidth;
      this.contentHeight = contentHeight;
      layoutChildren(model, contentWidth, contentHeight);
      computeLayout(cellSizes[0], cellOffsets[0]);
    }
  }

  public void setPosition(int x, int y) {
    // Cells start after the left and top margin slots and the border.
    x += cellSizes[3];
    y += cellOffsets[3];
    if (model.borderStyle != null) {
      x += model.borderStyle.leftWidth;
      y += model.borderStyle.topWidth;
    }
    model.placeCells(x, y, columnWidths, rowHeights);
  }

  public void paintBlock(Graphics graphics, int x, int y) {
    int dx = x + cellSizes[3];
    int dy = y + cellOffsets[3];
    int width = contentWidth
        - cellSizes[3] - cellSizes[4];
    int height = contentHeight
        - cellOffsets[3]
        - cellOffsets[4];
    model.paintBackground(graphics, dx, dy, width, height);
    model.paintChildren(graphics);
    if (model.borderStyle != null)
      model.paintBorders(graphics, dx, dy, width, height);
  }

  public float getFlexRatio(int dimension) {
    return 0.0f;
  }

  void computeSpacing(CompositeBox owner) {
    // Both offsets start at twice the spacing, one gap per side: spacing 2 and 1-pixel side
    // borders give startOffset 4 + 1 + 1 = 6. Vertical margins count only when the table floats.
    startOffset = contentTop = model.spacing << 1;
    if (model.borderStyle != null) {
      BorderSpec spec = model.borderStyle;
      startOffset += spec.leftWidth + spec.rightWidth;
      contentTop += spec.topWidth + spec.bottomWidth;
    }
    if (model.marginBox != null) {
      int len = model.getStyle().getSize();
      startOffset += model.marginBox.resolveHorizontal(len);
      if (model.getFloatSide() != 0)
        contentTop += model.marginBox.resolveVertical(len);
    }
  }

  void layoutChildren(CompositeBox owner, int width, int height) {
    int sw = 0;
    int pw = 0;
    int sh = 0;
    // The content slots start from the natural size minus spacing, borders and margins.
    int mw = cellSizes[0] = edges[0] - startOffset;
    int mh = cellOffsets[0] = edges[1] - contentTop;
    // pw sums the width and margin values of type 1; below they act as shares of the available
    // width.
    if (owner.widthValue != null && owner.widthValue.getType() == 1)
      pw = owner.widthValue.getValue();
    if (owner.marginBox != null) {
      BoxSides insets = owner.marginBox;
      int len = owner.getStyle().getSize();
      if (insets.left != null) {
        if (insets.left.getType() == 1) {
          pw += insets.left.getValue();
          cellSizes[3] = 0;
        } else
          mw += cellSizes[3] =
              insets.left.toPixels(len);
      }
      if (insets.right != null) {
        if (insets.right.getType() == 1) {
          pw += insets.right.getValue();
          cellSizes[4] = 0;
        } else
          mw += cellSizes[4] =
              insets.right.toPixels(len);
      }
      if (owner.getFloatSide() != 8) {
        if (insets.top != null)
          mh += cellOffsets[3] =
              insets.top.toPixels(len);
        if (insets.bottom != null)
          mh += cellOffsets[4] =
              insets.bottom.toPixels(len);
      }
    }
    cellSizes[1] =
        cellSizes[2] =
        cellOffsets[1] =
        cellOffsets[2] = model.spacing;
    // mw and mh now hold the full natural width and height, including spacing on both sides and
    // the borders.
    mw += model.spacing << 1;
    mh += model.spacing << 1;
    if (owner.borderStyle != null) {
      BorderSpec border = owner.borderStyle;
      sw = border.leftWidth + border.rightWidth;
      sh = border.topWidth + border.bottomWidth;
      mw += sw;
      mh += sh;
    }
    if (mw > width) {
      // clip the first slot that overflows and drop the margins after it
      int max = width - (sw + (model.spacing << 1));
      int j = 5;
      for (int i = 0; i < 5; i++) {
        if (cellSizes[i] > max) {
          cellSizes[i] = max;
          j = 3;
          break;
        }
        max -= cellSizes[i];
      }
      for (int i = j; i < 5; i++)
        cellSizes[i] = 0;
    }
    else {
      // With no type-1 values, the content slot takes all spare width: width 500 and mw 300 with
      // content 200 give 400.
      if (pw == 0) {
        cellSizes[0] =
            width - mw + cellSizes[0];
      }
      else {
        // Shares example: width 500, width value 50 and both margins 25 give pw 100 and content
        // max(250, minimum) = 250. Then pw becomes 50 and each margin gets 250 * 25 / 50 = 125.
        if (owner.widthValue != null && owner.widthValue.getType() == 1) {
          int p = owner.widthValue.getValue();
          cellSizes[0] =
              Math.max(width * p / pw, cellSizes[0]);
          pw -= p;
        }
        int mx = width - cellSizes[0];
        if (owner.marginBox != null) {
          BoxSides insets = owner.marginBox;
          if (insets.left != null && insets.left.getType() == 1)
            cellSizes[3] = mx * insets.left.getValue() / pw;
          if (insets.right != null && insets.right.getType() == 1)
            cellSizes[4] = mx * insets.right.getValue() / pw;
        }
      }
    }
    if (mh > height) {
      int max = height - (sh + (model.spacing << 1));
      int j = 5;
      for (int i = 0; i < 5; i++) {
        if (cellOffsets[i] > max) {
          cellOffsets[i] = max;
          j = 3;
          break;
        }
        max -= cellOffsets[i];
      }
      for (int i = j; i < 5; i++)
        cellOffsets[i] = 0;
    }
    else
      cellOffsets[0] =
          height - mh + cellOffsets[0];
  }

  protected Box2 itemAt(int x, int y) {
    if (model.borderStyle != null) {
      x -= model.borderStyle.leftWidth;
      y -= model.borderStyle.topWidth;
    }
    int col = 0;
    int row = 0;
    int spacing = model.spacing;
    int rows = model.rowCount;
    int cols = model.columnCount;
    int x2 = x;
    int y2 = y;
    row = 0;
    // Walks the rows, taking off each height plus the spacing until the point falls inside one.
    // Heights 20 and 30, spacing 2 and y 25 give row 1 with local y 3.
    while (row < rows && y2 > rowHeights[row]) {
      y2 -= rowHeights[row] + spacing;
      row++;
    }
    col = 0;
    while (col < cols && x2 > columnWidths[col]) {
      x2 -= columnWidths[col] + spacing;
      col++;
    }
    if (row < rows && col < cols) {
      TableCell cell = model.findCell(row, col);
      if (cell != null) {
        // A spanning cell is measured from its own first row or column, so local coordinates are
        // recomputed from there.
        if (cell.rowSpan != 1) {
          y2 = y;
          for (int i = 0; i < cell.row; i++)
            y2 -= rowHeights[i] + spacing;
        }
        if (cell.colSpan != 1) {
          x2 = x;
          for (int j = 0; j < cell.col; j++)
            x2 -= columnWidths[j] + spacing;
        }
        return cell.hitTest(x2, y2);
      }
    }
    // Points outside the grid, or on a slot with no cell, hit the table itself.
    return model;
  }
}
