/*
 * Measures a table cell's children laid side by side and paints its floating children.
 * computeWidth returns the widest run of children plus the horizontal inset, and sets minWidth to
 * the widest single child. paintFloats places each float by origin and scroll, or by the scroll
 * pane for one layer, and paints it when it meets the clip.
 */
package com.quavatec.xml.layout;

import com.quavatec.widget.CScrollPane;
import com.quavatec.xml.gui.GuiUtil;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The <code>HorizontalBox</code> class packs child boxes in a horizontal sequence.
 *
 * @see TableLayout
 */
public class HorizontalBox extends TableLayout {

   public HorizontalBox(TableCellBox c) {
      super(c);
   }

   /**
    * Computes and returns the width needed to display
    * contents of this layout side by side. The minWidth field is also updated.
    */
   int computeWidth() {

      // Fetch the children...
      RenderBox[] kids = this.container.getChildren();
      int count = kids == null ? 0 : kids.length;
      int horizPos = 0;
      this.minWidth = 0;
      int maxWidth = 0;

      for (int index = 0; index < count; ++index) {

         RenderBox next = kids[index];
         if (next == null) {
            // A null entry ends the scan, and the children after it are not measured.
            break;
         }

         int kidWidth = next.measure(0);

         int displayType = next.getKind();
         // A child whose kind has bit 0x10 set, or whose kind is 64, stands alone: it counts
         // toward minWidth, closes the current run, and its own measure competes for maxWidth.
         // With children of 30 and 40, then such a child of 50, then 20, maxWidth is 70.
         if ((displayType & 0x10) != 0 || displayType == 64) {
            if (next.getLayer() == 19)
               kidWidth += next.getHeightAt(0);
            if (kidWidth > this.minWidth) {
               this.minWidth = kidWidth;
            }
            // Such a child ends the current horizontal run.
            maxWidth = Math.max(Math.max(maxWidth, horizPos), next.getMeasure(0));
            horizPos = 0;
            continue;
         }

         if (kidWidth > this.minWidth) {
            this.minWidth = kidWidth;
         }

         horizPos += next.getMeasure(0);
      }

      if (horizPos > maxWidth)
         maxWidth = horizPos;

      // Floats with priority 9 are skipped; each of the others widens both results to its right
      // edge.
      if (this.floatCount > 0) {
         int fw = 0;

         for (int m = 0; m < this.floatCount; m++) {
            if (this.floats[m].getPriority() != 9) {
               Rectangle floatBounds = this.floatBounds[m];
               fw = Math.max(fw, floatBounds.x + floatBounds.width);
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

   // Paints the floating children that intersect the clip
   protected void paintFloats(Graphics g, Rectangle clip, int originX, int scrollY) {

      // The vertical origin for floats leaves out the heights[1] slot.
      scrollY -= this.heights[1];

      for (int i = 0; i < this.floatCount; i++) {
         RenderBox child = this.floats[i];
         if (child.getPriority() == 9)
            continue;
         Rectangle r = this.floatBounds[i];
         int layer = child.getLayer();

         // Layer 20 floats keep their stored position with no origin or scroll offset. Layer 21
         // floats also shift by the scroll pane's position, and their offset is set to the result.
         if (layer == 20) {
            this.scratchRect.x = r.x;
            this.scratchRect.y = r.y;
         }

         else {
            this.scratchRect.x = r.x + originX;
            this.scratchRect.y = r.y + scrollY;
            if (layer == 21) {
               CScrollPane scroller;
               scroller = GuiUtil.getScrollPane(this.container
                     .getPage());
               if (scroller != null) {
                  this.scratchRect.x += scroller.getX();
                  this.scratchRect.y += scroller.getY();
                  child.setOffset(this.scratchRect.x, this.scratchRect.y);
               }
            }
         }

         // scratchRect is shared by every float, so all four of its fields are set before the clip
         // test.
         this.scratchRect.width = r.width;
         this.scratchRect.height = r.height;

         if (this.scratchRect.intersects(clip)) {
            child.paint(g, clip);
         }
      }
   }
}
