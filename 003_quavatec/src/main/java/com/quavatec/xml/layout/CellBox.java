/*
 * Lays out a cell container whose children are grouped into TableCell wrappers. Each child box
 * whose kind is not 2064 goes into a TableCell, and consecutive such children share the last
 * anonymous cell; 2064 boxes are added directly. HTML valign, align and bgcolor attributes are
 * copied into the attribute style, and applyStyle turns vertical and text alignment into fractions
 * that getMetric returns. Hit testing resolves to the cell itself, and the bounds span the first
 * and last children.
 */
package com.quavatec.xml.layout;

import com.quavatec.config.ColorResolver;
import com.quavatec.style.CssParser;
import com.quavatec.style.Length;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;
import com.quavatec.xml.PrefixMapping;
import com.quavatec.xml.node.Node;
import com.quavatec.xml.node.TextNode;
import java.awt.Color;
import java.awt.Rectangle;

public class CellBox extends ContainerBox
{
   /**
    * A fraction of 0, 1 or 0.5 chosen in applyStyle.
    */
   float verticalAlign;
   Length align;

   /**
    * A bare cell with no element and 2 initial child slots.
    */
   public CellBox(RenderBox parent)
   {
      this.parent = parent;
      children = new RenderBox[2];
   }

   public CellBox(RendererFactory factory, Node element,
                  RenderBox parent, ColorResolver cr)
   {
      super(factory, element, parent, cr);
   }

   protected void createChildren(RendererFactory factory,
                                 ColorResolver cr)
   {
      final int count = element.getChildCount();
      children = new RenderBox[count];
      for (int i = 0; i < count; ++i)
      {
         Node child = element.getChild(i);
         // A text child holding a single space is dropped so it does not open an anonymous cell.
         if (child.getName() == "CDATA")
         {
            TextNode tn = (TextNode)child;
            if (tn.length() == 1 && tn.charAt(0) == ' ') continue;
         }
         RenderBox rb = factory.createRootBox(child, this, cr);
         if (rb != null)
         {
            if (rb.getKind() != 2064)
            {
               TableCell cell;
               if (childCount > 0)
               {
                  // An anonymous last cell (one with no element) is reused, so three consecutive
                  // wrapped children end up in one cell, while a cell with its own element starts
                  // a new one.
                  cell = (TableCell)children[childCount-1];
                  if (cell.getElement() != null)
                  {
                     cell = new TableCell(this);
                     children[childCount++] = cell;
                  }
               }
               else
               {
                  cell = new TableCell(this);
                  children[childCount++] = cell;
               }
               cell.addChild(rb);
            }
            else children[childCount++] = rb;  // added without a wrapping cell
         }
      }
   }

   /**
    * Applies the same grouping while the layout is running, reparents rb to the wrapping cell and
    * appends through addChild, so the array grows.
    */
   void addWrapped(RenderBox rb)
   {
      if (rb.getKind() != 2064)
      {
         TableCell cell;
         if (childCount > 0)
         {
            cell = (TableCell)children[childCount-1];
            if (cell.getElement() != null)
               cell = new TableCell(this);
         }
         else cell = new TableCell(this);
         cell.addChild(rb);
         rb.parent = cell;
         rb = cell;
      }
      if (childCount == 0 || children[childCount-1] != rb) addChild(rb);
   }

   /**
    * After the swap, the grid position, spans, alignment, padding style and border are copied from
    * the old cell, so both boxes must be TableCells.
    */
   protected boolean isSameBox(RenderBox rb2, RenderBox rb)
   {
      boolean same = super.isSameBox(rb2, rb);
      if (same)
      {
         TableCell rb3 = (TableCell)rb2;
         TableCell cell = (TableCell)rb;
         cell.row = rb3.row;
         cell.rowspan = rb3.rowspan;
         cell.col = rb3.col;
         cell.colspan = rb3.colspan;
         cell.mimicAlign = rb3.mimicAlign;
         cell.paddingStyle = rb3.paddingStyle;
         cell.border = rb3.border;
      }
      return same;
   }

   protected void applyHtmlAttributes(ColorResolver cr)
   {
      String value = element.getAttribute(PrefixMapping.DEFAULT.namespace, "valign");
      if (value != null)
      {
         // Interned so that the == comparisons against literals below can match.
         value = value.toLowerCase().intern();
         Length len = Length.parseVerticalAlign(value);
         if (len != null)
         element.getAttributeStyle().put(PropertyKeys.VERTICAL_ALIGN, len, 2);
      }
      value = element.getAttribute(PrefixMapping.DEFAULT.namespace, "align");
      if (value != null)
      {
         value = value.toLowerCase().intern();
         int key = PropertyKeys.TEXT_ALIGN;
         // "right" and "center"/"middle" set an alignment; any other value adds nothing.
         if (value == "right") element.getAttributeStyle().put(key, Length.RIGHT, 2);
         else if (value == "center" || value == "middle")
            element.getAttributeStyle().put(key, Length.CENTER, 2);
      }
      value = element.getAttribute(PrefixMapping.DEFAULT.namespace, "bgcolor");
      // The color is parsed, resolved through cr and stored as the background color.
      if (value != null && value.length() > 0)
      {
         PropertySet td = element.getAttributeStyle();
         Color color = CssParser.parseColor(value);
         td.put(PropertyKeys.BACKGROUND_COLOR.intValue(),
                new Length(cr.resolve(color), 21, 2), 2);
      }
   }

   public void applyStyle(PropertySet style, ColorResolver cr)
   {
      Length len = style.get(PropertyKeys.VERTICAL_ALIGN);
      // Only unit 0 values apply: 40 gives 0, 42 gives 1, and any other value gives 0.5; without
      // the property, the previous value stays.
      if ( len != null && len.getUnit() == 0 )
      {
         switch ( len.getValue() )
         {
         case 40: verticalAlign = 0; break;
         case 42: verticalAlign = 1; break;
         default: verticalAlign = 0.5f; break;
         }
      }
      // Assigned even when null, so getMetric then defers to the parent.
      align = style.get(PropertyKeys.TEXT_ALIGN);
      super.applyStyle(style, cr);
   }

   public RenderBox hitChild(int x, int y)
   {
      return this;
   }

   /**
    * Only the horizontal extent merges the last child; y and height come from the first child. For
    * example, first x=10 w=20 and last x=5 w=40 give width max(30,45)=45, x=5, then width 40.
    */
   public Rectangle getBounds()
   {
      Rectangle rect = null;
      if (childCount > 0)
      {
         rect = children[0].getBounds();
         if (rect != null && childCount > 1)
         {
            Rectangle b1 = children[childCount-1].getBounds();
            rect.width = Math.max(rect.x + rect.width, b1.x + b1.width);
            rect.x = Math.min(rect.x, b1.x);
            rect.width -= rect.x;
         }
      }
      return rect;
   }

   public int getKind()
   {
      return 1040;
   }

   /**
    * Index 0 maps align value 23 to 1, 61 to 0.5 and anything else to 0, and asks the parent when
    * align is unset; other indexes return verticalAlign.
    */
   protected float getMetric(int index)
   {
      if (index == 0)
      {
         if (align != null)
         {
            float halign = 0;
            switch ( align.getValue() )
            {
               case 23: halign = 1.0f; break;
               case 61: halign = 0.5f; break;
            }
            return halign;
         }
         return parent.getMetric(index);
      }
      return verticalAlign;
   }
}
