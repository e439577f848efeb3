/*
 * Lays out the container's layer 18 children in rows below the current curY; children in other
 * layers are skipped. Stretch children are floats: one that fits is placed at once against the
 * frontiers, and a wider one is deferred to vclF and flushed after the next row. The other
 * children collect in a BlockContainer until a child whose kind has bit 0x10, or a split child,
 * ends the row, and placeCell then places it. curY advances, and rowYs, rowHeights and flowHeight
 * record the result.
 */
package com.quavatec.xml.layout;

import com.quavatec.style.Length;
import java.awt.Point;
import java.util.Vector;

public class FlowLayout2 extends TableLayout
{
   public FlowLayout2(TableCellBox _cb)
   {
      super(_cb);
   }

   protected void layoutFlow(int w)
   {
      Vector vclF = null;
      BlockContainer block = null;
      RenderBox rb = null;
      boolean skip = true;

      // The top insets and border come before the first row.
      curY += insets[3] + insets[1]
            + (container.border == null ? 0 : container.border.top);
      // The width left between the left and right float frontiers.
      int width = w - leftFrontier.x - rightFrontier.x;
      int contentH = 0, align = 0, m;
      int startRowY = curY, pos = 0;

      // skip: fetch the next child; otherwise rb is processed again
      for ( int layer = 0, kind;  ! skip || pos < container.childCount; )
      {
          if (skip)
          {
              rb = container.getChild(pos++);
              layer = rb.getLayer();
          }
          kind = rb.getKind();
          if (layer != 18)
          {
             skip = true;
             continue;
          }
       // For a StyledBox with a percent beforeValue (unit 1), the measure is at least that share
       // of w, e.g. w=400 and 25 give 100.
       if (rb.getStretch() != 0)
       {
          if (rb instanceof StyledBox)
          {
             StyledBox sb = (StyledBox)rb;
             Length len = sb.beforeValue;
             if (len != null && len.getUnit() == 1)
                m = Math.max(rb.measure(0), w * len.getValue() / 100);
             else m = rb.getMeasure(0);
          }
          else m = rb.getMeasure(0);
          if (m > width)
          {
             if (vclF == null) vclF = new Vector(2, 4);
             vclF.addElement(rb);
          }
          else
          {
             // Keeps the width already used by the open row across the float, e.g. w=500, no
             // frontiers and width 300 give used=200; a new left frontier of 100 then leaves
             // 500-100-0-200=200.
             int used = w - leftFrontier.x - rightFrontier.x - width;
             placeFloat(rb, w, m);
             width = w - leftFrontier.x - rightFrontier.x - used;
          }
          continue;
       }
       int br = 0, valign = rb.getMargin();
       if ((kind & 0x10) != 0)
       {
          br = 1;
          // If a row is open, the break child is visited again after that row closes; otherwise it
          // is consumed.
          skip = block == null;
       }
       else
       {
            if (block == null)
           block = new BlockContainer(container);
          // Measured on the first visit only; a revisit just resets skip.
          if (skip) rb.getMeasure(0);
          else skip = true;
          RenderBox rb2 = rb.self();
          // A child whose self() differs is split: the sibling is found and measured, the piece
          // ends the row, and rb is visited again.
          if (rb2 != rb)
          {
             rb = rb.findSibling(rb2);
             rb.getMeasure(0);
             block.addChild2(rb2);
             br = 1;  // implied break
             skip = false;
          }
          else block.addChild2(rb);
       }

          // finish logical row
       if (br != 0)
       {
              // placeCell returns the carried margin value for the next row.
              align = placeCell(block, rb, valign, w, align, startRowY);
          block = null;
              if (vclF != null && vclF.size() > 0)
                  flushFloats(vclF, w);
              // Placing the row and flushing floats can move the frontiers, so the width is
              // computed again.
              width = w - leftFrontier.x - rightFrontier.x;
      }
   } // end child loop

   if (block != null)
   {
      openRow(block);
      block.setChildSize(w, block.getMeasure(1));
            contentH = block.getMeasure(1);
            m = computeRowGap(block, align);
            rowHeights[cellCount-1] = contentH;
            // A row with content gets its gap and then its height; an empty row merges the gap
            // with the bottom margin through max.
            if (contentH != 0)
            {
          curY += m;
              rowYs[cellCount-1] = curY - startRowY;
          curY += contentH;
              align = block.getMarginBottom();
          }
            else
          {
              align = Math.max(m, block.getMarginBottom());
              rowYs[cellCount-1] = curY + align - startRowY;
          curY += align;
          }
          // align now holds a y value; frontiers that end at or above it are popped so finished
          // floats stop narrowing the rows.
          align = curY;
      if (align >= leftFrontier.y || align >= rightFrontier.y)
      {
          while (leftFrontier.y <= align && ! leftStack.isEmpty())
              leftFrontier = (Point)leftStack.pop();
          while (rightFrontier.y <= align && ! rightStack.isEmpty())
              rightFrontier = (Point)rightStack.pop();
      }
      if (vclF != null && vclF.size() > 0)
              flushFloats(vclF, w);
   }
   else if (vclF != null && vclF.size() > 0)
   {
          flushFloats(vclF, w);
   }
   // rowYs holds cellCount+1 entries, and the last one is the total flow height.
   rowYs[cellCount] = flowHeight = curY - startRowY;
   // The bottom insets and border follow the last row.
   curY += insets[4] + insets[2]
        + (container.border == null ? 0 : container.border.bottom);
   }
}
