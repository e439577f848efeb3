/*
 * Measures a table cell whose children stack vertically. computeWidth sets minWidth to the widest
 * run that cannot be broken, which is a block child or a stretch of inline neighbours, and returns
 * the widest measure. computeHeight adds up child heights with their vertical margins, then
 * extends the result to the lowest float. Both results include the cell's inset.
 */
package com.quavatec.xml.layout;

import java.awt.Rectangle;

public class VerticalBox extends TableLayout {

   public VerticalBox(TableCellBox c) {
      super(c);
   }

   /**
    * Computes and returns the width needed to display
    * contents of this layout. The minWidth field is also
    * updated.
    */
   int computeWidth() {
      RenderBox[] kids = this.container.getChildren();
      int count = kids == null ? 0 : kids.length;
      int horizPos = 0;
      int blockWidth = 0;
      this.minWidth = 0;
      int maxWidth = 0;
      boolean inline = false;

      for (int index = 0; index < count; ++index) {
         RenderBox next = kids[index];
         if (next == null) {
            break;
         }

         // Layer 20 children are left out of both width measures.
         if (next.getLayer() == 20)
            continue;

         // A block child closes the current inline run: the run and the block's own measure
         // compete for minWidth, and the block's getMeasure competes for maxWidth.
         if (next.isBlock()) {
            if (blockWidth > this.minWidth)
               this.minWidth = blockWidth;
            int kidWidth = next.measure(0);

            if (next.getLayer() == 19)
               kidWidth += next.getHeightAt(0);

            if (kidWidth > this.minWidth)
               this.minWidth = kidWidth;
            maxWidth = Math.max(Math.max(maxWidth, horizPos), next.getMeasure(0));
            horizPos = 0;
            blockWidth = 0;
            continue;
         }

         // Inline children lengthen the run; a non-inline, non-block child directly after one also
         // joins it, and any other such child starts a new run.
         if (next.isInline()) {
            blockWidth += next.measure(0);
            inline = true;
         }

         else if (inline) {
            blockWidth += next.measure(0);
            inline = false;
         }

         else {
            if (blockWidth > this.minWidth)
               this.minWidth = blockWidth;
            blockWidth = next.measure(0);
            if (blockWidth > this.minWidth)
               this.minWidth = blockWidth;
         }

         horizPos += next.getMeasure(0);
      }

      if (blockWidth > this.minWidth) {
         this.minWidth = blockWidth;
      }

      if (horizPos > maxWidth) {
         maxWidth = horizPos;
      }

      if (this.floatCount > 0) {
         int fw = 0;

         for (int m = 0; m < this.floatCount; ++m) {
            int priority = this.floats[m].getPriority();
            // Floats with priority 9 or on layer 20 are skipped; each of the others widens both
            // results to its right edge.
            if (priority != 9 && this.floats[m].getLayer() != 20) {
               Rectangle fronds = this.floatBounds[m];
               fw = Math.max(fw, fronds.x + fronds.width);
            }
         }

         if (fw > this.minWidth) {
            this.minWidth = fw;
            maxWidth = Math.max(maxWidth, fw);
         }
      }

      this.minWidth += this.originX;

      return (maxWidth + this.originX);
   }

   /**
    * Computes the height of the stacked children, including
    * their margins, and extends it to the bottom edge of the
    * floating items.
    * 
    * @return the stacked height or the lowest float edge,
    * whichever is greater, plus the vertical inset.
    */
   int computeHeight() {
      int pos = 0;
      int reachY = 0;
      int colHeight = 0;
      int childTop = 0;
      int childBottom = 0;

      // Compute including margins
      if (this.container.getStretch() != 0) {
         childTop = this.container.getMarginLeft();
         childBottom = this.container.getMarginBottom();
      }

      // With floats frozen, the children are not scanned and only lastRowHeight is used.
      if (!this.floatsFrozen) {
         // Fetch the children
         RenderBox[] kids = this.container.getChildren();
         int count = kids == null ? 0 : kids.length;

         for (int index = 0; index < count; ++index) {
            RenderBox next = kids[index];
            if (next == null) {
               break;
            }

            if (next.getLayer() == 20) {
               continue;
            }

            // Empty children add no margins; the tallest of a series is added before the next
            // non-empty child.
            if (next.isEmpty()) {
               colHeight = Math.max(colHeight, next.getMeasure(1));
               continue;
            }

            int kidHeight = next.getMeasure(1);

            pos += colHeight + childTop;

            // Adjacent vertical margins collapse to the larger one
            int nextTop = 0;
            int nextBottom = 0;
            // Kind 64 children have no margins; every other kind must be a StyledBox for this cast
            // to succeed.
            if (next.getKind() != 64) {
               StyledBox styled = (StyledBox) next;
               nextTop = styled.getMarginTop();
               nextBottom = styled.getMarginBottom();
            }

            // Traced with no container margins: child A with height 20 (top 5, bottom 10) gives
            // pos = 20 + max(0, 5) = 25 and childTop = 10; child B with height 30 (top 8, bottom
            // 4) gives pos = 25 + 10 + 30 + max(0, 8) = 73, and reachY = 73 + 4 = 77.
            if (kidHeight > 0) {
               pos += kidHeight + Math.max(childBottom, nextTop);
               childTop = nextBottom;
               childBottom = colHeight = 0;
            }

            else {
               // A zero-height child adds only the pending bottom margin and resets the rest, so
               // its own margins are dropped.
               pos += childBottom;
               childTop = childBottom = colHeight = 0;
            }
         }
      }

      else {
         colHeight = this.lastRowHeight;
      }

      reachY = pos + colHeight
            + childTop + childBottom;

      // Floats with any priority other than 9, on any layer other than 20, can push the height
      // down to their bottom edge.
      if (this.floatCount > 0) {
         for (int i = 0; i < this.floatCount; ++i) {
            int priority = this.floats[i].getPriority();
            if (priority != 9 && this.floats[i].getLayer() != 20) {
               Rectangle r = this.floatBounds[i];
               reachY = Math.max(reachY, r.y + r.height);
            }
         }
      }

      return (reachY + this.originY);
   }
}
