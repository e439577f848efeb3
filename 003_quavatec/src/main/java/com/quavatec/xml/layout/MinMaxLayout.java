/*
 * Lays out a ColumnLayout that gives every child the full width w at offset 0. minSizes[0] becomes
 * the largest child getMeasure(0) plus the inset, and maxSizes[0] the largest measure(0) plus the
 * inset.
 */
package com.quavatec.xml.layout;

public class MinMaxLayout extends ColumnLayout
{
   public MinMaxLayout(ContainerBox cb)
   {
      super(cb);
   }

   void distributeWidths(RenderBox[] children, int w, float delta)
   {
      // Loops over children.length, so offsets and widths must be at least that long.
      for (int i = 0, count = children.length; i < count; ++i)
      {
         offsets[i] = 0;
         widths[i] = w;
      }
   }

   void computeMinSize()
   {
      // A negative inset means it has not been computed yet.
      if (inset < 0)
         initInset(box);
      measured = true;
      RenderBox[] children = box.getChildren();
      int count = children.length, width = 0, height = 0;
      if (widths == null) allocateArrays(count);
      for ( int n = 0;  n < count;  ++n )
      {
         final RenderBox child = children[n];
         width = Math.max(width, child.getMeasure(0));
         height = Math.max(height, child.measure(0));
      }
      // A beforeValue in a unit other than 1 sets both sizes to the larger of its resolved value
      // and the height, e.g. resolved 30, width 50 and height 20 give 30 for both.
      if (box.beforeValue != null && box.beforeValue.getUnit() != 1)
      {
         height = width = Math.max(box.beforeValue.resolve
                           (box.getStyle().getBaseSize()), height);
      }
      minSizes[0] = width + inset;
      maxSizes[0] = height + inset;
   }
}
