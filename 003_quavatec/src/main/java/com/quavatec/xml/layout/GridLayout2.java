/*
 * Sizes and positions the rows and columns of a grid container using two axis layouts: the column
 * axis comes from buildLayout and the row axis from buildPaintLayout. computeBounds runs one pass
 * per axis and caches the results in bounds and startPos. layout then splits the given extent into
 * content, padding and margin slots in widths and heights. layoutAxes shares the content size out
 * into colWidths and rowHeights, which the grid uses to offset, place, paint and hit-test its
 * items. setHovered clears the pass and validity flags, so the next call recomputes only the axis
 * that was invalidated.
 */
package com.quavatec.xml.layout;

import com.quavatec.style.Border;
import com.quavatec.style.BoxSides;

import java.awt.Graphics;
import java.awt.Rectangle;

public class GridLayout2 extends BoxSizer {

   /**
    * Holds the column axis's getMaxSize plus the horizontal inset, and getPreferredHeight(0)
    * returns it; bounds[0] instead holds that axis's getMaxHeight plus the same inset.
    */
   int startPos;
   int cachedSize;
   /**
    * Per-column widths and per-row heights handed to the grid; both arrays are reused across
    * layouts and allocated only when null.
    */
   int[] colWidths, rowHeights;
   /**
    * Index 0 holds the width measure and index 1 the height measure, each including the inset;
    * computeBounds fills them.
    */
   int[] bounds = new int[2];
   LayoutGroup rowAxis, colAxis;
   /**
    * True while colWidths or rowHeights match the current extent; setHovered or a size change in
    * setExtent clears them.
    */
   boolean widthsValid, heightsValid;
   /**
    * True once computeBounds has run that axis's pass; setHovered clears them so the pass runs
    * again.
    */
   boolean colPassDone, rowPassDone;
   BoxContainer grid;

   public GridLayout2(BoxContainer gridRoot) {
      this.grid = gridRoot;
   }

   public void dispose() {
      if (colAxis != null) {
         colAxis.releaseGroup();
         colAxis = null;
      }

      if (rowAxis != null) {
         rowAxis.releaseGroup();
         rowAxis = null;
      }
   }

   public void setExtent(int width, int height) {
      // A changed width or height clears only the matching flag, so layoutAxes redistributes just
      // that axis.
      widthsValid &= width == this.width;
      heightsValid &= height == this.height;

      // A grid whose getMaxChildSize is zero or less has nothing to distribute; rowHeights gets a
      // one-element array so applyItemOffsets never receives null for it.
      if (widthsValid && heightsValid || grid.getMaxChildSize() <= 0) {
         if (this.rowHeights == null)
            this.rowHeights = new int[1];

         grid.applyItemOffsets(this.colWidths, this.rowHeights);
      } else {
         this.width = width;
         this.height = height;
         layout(grid, width, height);
         layoutAxes(widths[0], heights[0]);
      }
   }

   /**
    * Works like setExtent but keeps the stored size, so it recomputes only when setHovered has
    * cleared a flag.
    */
   public void reset() {
      if (widthsValid && heightsValid || grid.getMaxChildSize() <= 0) {
         if (rowHeights == null)
            rowHeights = new int[1];

         grid.applyItemOffsets(colWidths, rowHeights);
      } else {
         layout(grid, width, height);
         layoutAxes(widths[0], heights[0]);
      }
   }

   void layoutAxes(int paintWidth, int paintHeight) {
      int oldMeasure = this.bounds[1];
      // This call runs computeBounds, which builds colAxis and rowAxis if needed; setupColumns and
      // setupRows depend on that because they use the axes without a null check.
      measureHeight(1);

      if (!this.widthsValid) {
         int size = this.grid.getMaxChildSize();
         // The gaps between columns come off first: a paint width of 300 with 4 columns and
         // padding 5 leaves 300 - 3 * 5 = 285 for the columns.
         int v = paintWidth - (size - 1) * this.grid.padding;
         setupColumns(v, size);
         this.widthsValid = true;
      }

      if (!this.heightsValid) {
         int size = this.grid.getTotalSize();
         int v = paintHeight - (size - 1) * this.grid.padding;
         setupRows(v, size);
         this.heightsValid = true;
      }

      // When the height measure changed during the passes, the grid is notified through
      // setFlags(false, true) before the new offsets are applied.
      if (measureHeight(1) != oldMeasure)
         this.grid.setFlags(false, true);
      this.grid.applyItemOffsets(this.colWidths, this.rowHeights);
   }

   /**
    * Zeroes the first count entries of an existing array, or allocates one, gives the axis the
    * available width, then lets the axis write each column's width into colWidths.
    */
   void setupColumns(int width, int count) {
      int i = 0;

      if (this.colWidths != null && this.colWidths.length >= count) {
         while (i < count)
            this.colWidths[i++] = 0;

      } else
         this.colWidths = new int[count];

      this.colAxis.setLayoutWidth(width);
      this.colAxis.applyOffsets(this.colWidths);
   }

   void setupRows(int height, int count) {
      int i = 0;

      if (this.rowHeights != null && this.rowHeights.length >= count) {
         while (i < count)
            this.rowHeights[i++] = 0;
      } else
         this.rowHeights = new int[count];

      this.rowAxis.setLayoutWidth(height);
      this.rowAxis.applyOffsets(this.rowHeights);
   }

   // n = 0 for width, 1 for height
   public int measureHeight(int n) {
      // Any pending axis pass runs first, so the returned value reflects the latest setHovered
      // invalidation.
      computeBounds();
      return (this.bounds[n]);
   }

   void computeBounds() {
      // A negative originX is treated as not yet computed, so the insets are computed once and
      // then reused.
      if (originX < 0)
         computeOffsets(grid);

      int adj;
      if (!this.colPassDone) {
         if (this.colAxis == null) {
            this.colAxis = grid.buildLayout();
         }

         this.colAxis.doLayout();
         // The horizontal inset is originX plus one padding gap between each pair of columns:
         // originX 10 with 4 columns and padding 5 gives 25.
         adj = this.originX + (this.grid.getMaxChildSize() - 1) * this.grid.padding;
         this.startPos = this.colAxis.getMaxSize() + adj;
         this.bounds[0] = this.colAxis.getMaxHeight() + adj;
         this.colPassDone = true;
      }

      if (!this.rowPassDone) {
         if (this.rowAxis == null) {
            rowAxis = grid.buildPaintLayout();
         }

         this.rowAxis.doLayout();
         // The vertical inset counts gaps by getTotalSize, the same count used for rowHeights, not
         // by the column count.
         adj = this.originY + (this.grid.getTotalSize() - 1) * this.grid.padding;
         this.bounds[1] = this.rowAxis.getMaxHeight() + adj;
         this.rowPassDone = true;
      }
   }

   /**
    * The first flag invalidates the column pass and the column widths, the second the row pass and
    * the row heights; the next measure, setExtent or reset redoes the work.
    */
   public void setHovered(boolean h1, boolean h2) {
      if (h1) {
         this.colPassDone = false;
         this.widthsValid = false;
      }

      if (h2) {
         this.rowPassDone = false;
         this.heightsValid = false;
      }
   }

   public int getPreferredHeight(int n) {
      computeBounds();
      // Axis 0 gives startPos, which comes from getMaxSize, while measureHeight(0) gives
      // bounds[0], which comes from getMaxHeight; axis 1 is the same in both methods.
      return n == 0 ? this.startPos : this.bounds[1];
   }

   public void moveTo(int x, int y) {

      // Items are placed inside the leading margin slots widths[3] and heights[3], and also inside
      // the left and top border widths when there is a border.
      int px = this.widths[3] + x;
      int py = this.heights[3] + y;

      if (this.grid.border != null) {
         px += this.grid.border.leftWidth;
         py += this.grid.border.topWidth;
      }

      this.grid.placeItems(px, py, this.colWidths, this.rowHeights);
   }

   /**
    * The painted box leaves out both margin slots; the background goes first, the children over
    * it, and the border last so it stays on top.
    */
   public void paint(Graphics g, Rectangle clip, int ixOrigin, int iyOrigin) {
      int ix = ixOrigin + this.widths[3];
      int iy = iyOrigin + this.heights[3];
      int w = this.width - this.widths[3] - this.widths[4];
      int h = this.height - this.heights[3] - this.heights[4];

      this.grid.paintBackground(g, ix, iy, w, h);
      this.grid.paintChildren(g, clip);
      if (this.grid.border != null)
         this.grid.paintBorder(g, ix, iy, w, h);
   }

   public float getOpacity(int n) {
      return 0;
   }

   /**
    * Sets originX and originY to the total inset on each axis: twice the padding, both border
    * widths, and the margins resolved against the style size; the top/left margin counts toward
    * originY only when the grid's stretch is non-zero.
    */
   void computeOffsets(ContainerBox parent) {

      this.originX = this.originY = this.grid.padding << 1;

      if (this.grid.border != null) {
         Border border = this.grid.border;
         this.originX += border.leftWidth + border.rightWidth;
         this.originY += border.topWidth + border.bottomWidth;
      }

      if (this.grid.margins != null) {
         int value = this.grid.getStyle().getSize();
         this.originX += this.grid.margins.getBottomRight(value);

         int stretchAxis = this.grid.getStretch();

         if (stretchAxis != 0)
            this.originY += this.grid.margins.getTopLeft(value);
      }
   }

   /**
    * Fills five slots per axis: 0 is content, 1 and 2 are padding, 3 and 4 are margins (bottom and
    * right for widths, top and left for heights). It then makes the slots add up to the given
    * size. On the x-axis, a widthSpec or margin with unit 1 is a share of the width, and ftl sums
    * those shares.
    */
   void layout(ContainerBox parent, int width, int height) {

      int altWidth, altHeight, ftl, fem, sum;
      ftl = fem = sum = altWidth = altHeight = 0;
      // sum and altWidth start from the measured content size without the inset and collect every
      // fixed slot, which gives the minimum width and height.
      sum = this.widths[0] = this.bounds[0] - this.originX;
      altWidth = this.heights[0] = this.bounds[1] - this.originY;

      // Unit 1 marks a proportional share of the free space
      if (parent.widthSpec != null && parent.widthSpec.getUnit() == 1) {
         ftl = parent.widthSpec.getValue();
      }

      if (parent.margins != null) {
         int value = parent.getStyle().getSize();
         BoxSides b = parent.margins;
         if (b.bottom != null) {
            if (b.bottom.getUnit() == 1) {
               ftl += b.bottom.getValue();
               widths[3] = 0;
            }

            else
               sum += this.widths[3] = b.bottom.resolve(value);
         }

         if (b.right != null) {
            if (b.right.getUnit() == 1) {
               ftl += b.right.getValue();
               this.widths[4] = 0;
            }

            else
               sum += this.widths[4] = b.right.resolve(value);
         }

         if (parent.getStretch() != 8) {
            if (b.top != null)
               altWidth += this.heights[3] = b.top.resolve(value);
            if (b.left != null)
               altWidth += this.heights[4] = b.left.resolve(value);
         }
      }

      this.widths[1] = this.widths[2] = this.heights[1] = this.heights[2] = this.grid.padding;

      sum += this.grid.padding << 1;
      altWidth += this.grid.padding << 1;

      if (parent.border != null) {
         Border border = parent.border;
         fem = border.leftWidth + border.rightWidth;
         altHeight = border.topWidth + border.bottomWidth;
         sum += fem;
         altWidth += altHeight;
      }

      // If the box is too narrow, the slots are filled left to right from what remains after the
      // border and padding; the first slot that does not fit is clamped, and then the margin slots
      // 3 and 4 are zeroed. If every slot fits, i ends at 5 and nothing is zeroed.
      if (sum > width) {
         int v = width - (fem + (this.grid.padding << 1));
         int i;

         for (i = 0; i < 5; i++) {
            if (this.widths[i] > v) {
               this.widths[i] = v;
               i = 3; // marker
               break;
            }

            v -= this.widths[i];
         }

         while (i < 5)
            this.widths[i++] = 0;
      }

      else if (ftl == 0)
         this.widths[0] += width - sum;

      else {
         // Shares divide the whole width: with width 400, a widthSpec share of 2 and margin shares
         // of 1 each (ftl 4), content gets max(400 * 2 / 4, current) = 200, ftl drops to 2, and
         // each margin gets (400 - 200) * 1 / 2 = 100.
         if (parent.widthSpec != null && parent.widthSpec.getUnit() == 1) {
            int n = parent.widthSpec.getValue();
            this.widths[0] = Math.max(width * n / ftl, this.widths[0]);
            ftl -= n;
         }

         int v = width - this.widths[0];

         if (parent.margins != null) {
            BoxSides b = parent.margins;
            if (b.bottom != null && b.bottom.getUnit() == 1)
               this.widths[3] = v * b.bottom.getValue() / ftl;
            if (b.right != null && b.right.getUnit() == 1)
               this.widths[4] = v * b.right.getValue() / ftl;
         }
      }

      // y-axis
      if (altWidth > height) {
         // Clamps the same way as the x-axis, against the height minus the top and bottom border
         // and twice the padding; the y-axis has no shares, so any spare height goes to the
         // content slot.
         int v = height - (altHeight + (this.grid.padding << 1));
         int i;

         for (i = 0; i < 5; i++) {
            if (this.heights[i] > v) {
               this.heights[i] = v;
               i = 3;
               break;
            }

            v -= this.heights[i];
         }

         while (i < 5)
            this.heights[i++] = 0;
      }

      else
         this.heights[0] += height - altWidth;
   }

   /**
    * Maps a point relative to the grid to a cell by walking rowHeights and colWidths, then has
    * that cell hit-test coordinates relative to itself. A point past the last row or column, or
    * over an empty slot, returns the grid itself.
    */
   protected RenderBox findChildAt(int x, int y) {
      int row, col, h, w;
      if (this.grid.border != null) {
         x -= this.grid.border.leftWidth;
         y -= this.grid.border.topWidth;
      }

      int size = this.grid.padding;
      int rows = this.grid.totalSize;
      int cols = this.grid.maxChildSize;
      int px = x;
      int py = y;

      // search for row
      for (row = 0; row < rows; row++) {
         // A point on the padding gap below a row counts as the next row: with padding 2 and
         // rowHeights {10, 20}, y = 15 fails row 0, becomes 15 - 12 = 3, and lands in row 1.
         if (py <= (h = this.rowHeights[row]))
            break;
         py -= (h + size);
      }

      // search for column
      for (col = 0; col < cols; col++) {
         if (px <= (w = this.colWidths[col]))
            break;
         px -= (w + size);
      }

      if (row >= rows || col >= cols)
         return this.grid;

      TableCell item = this.grid.getItemAt(row, col);

      if (item != null) {
         // For a cell that spans rows, the local offset is measured from the cell's own start row,
         // by subtracting every row above item.row, not from the row the point landed in.
         if (item.rowspan != 1) {
            // recalculate
            for (int i = 0; i < item.row; i++)
               y -= (this.rowHeights[i] + size);
         }

         else
            y = py;

         if (item.colspan != 1) {
            // recalculate
            for (int i = 0; i < item.col; i++)
               x -= (this.colWidths[i] + size);
         }

         else
            x = px;

         return item.hitTest(x, y);
      }

      return this.grid;
   }

   /**
    * Drops the row axis so that the next row pass builds it again from the grid; that happens only
    * after rowPassDone is cleared.
    */
   void resetRows(TableCell item, int row, int col) {
      this.rowAxis = null;
   }

   /**
    * Passes a cell change on to the column axis; before the first column pass there is no axis, so
    * nothing is updated.
    */
   void updateColumn(TableCell item, int col, int row) {
      if (this.colAxis != null) {
         this.colAxis.updateCell(item, col, row);
      }
   }
}
