/*
 * Models a table cell as a container whose content is a TableLayout, and turns HTML-style cell
 * attributes into style properties. applyAttributes writes width, height, align, bgcolor,
 * background and clear into the element's PropertySet. applyStyle later reads clear, vertical and
 * horizontal alignment and margins back into fields, and clearStyle resets them. getMetric hands
 * those alignments to layout as fractions. The copy and set methods move frontiers, stacks and the
 * current y between the TableLayouts of two cells. layoutChild and getContent cast content to
 * TableLayout without a check, so they need a constructor that installed one.
 */
package com.quavatec.xml.layout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Stack;
import com.quavatec.LengthResolver.ColorResolver;
import com.quavatec.style.BoxValues;
import com.quavatec.style.CssParser;
import com.quavatec.style.Length;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;
import com.quavatec.xml.PrefixMapping.ATTRIBUTE;
import com.quavatec.xml.node.Node;

/**
 * Represents a table cell element.
 */
public class TableCellBox extends ContainerBox {
   /**
    * Value returned by getMargin; taken from the CLEAR property, or 8 when that property is absent
    * or the style is cleared.
    */
   int clearMode;
   /**
    * Fraction returned by getMetric for every index except 0: 0, 0.5 or 1 from applyStyle, reset
    * to 0 by clearStyle.
    */
   float verticalAlign;
   /**
    * Resolved multi-value margins that paint uses to clip the content area; null when MARGINS is
    * missing or its unit is not 23.
    */
   BoxValues margins;
   /**
    * TEXT_ALIGN value kept as a Length so getMetric can map it to a horizontal fraction; null
    * makes getMetric fall back to the parent's metric.
    */
   Length alignValue;
   
   public TableCellBox(RenderBox parent)
   {
      this.parent = parent;
   }
   
   /**
    * Creates the children from the element first, and only then installs the TableLayout content.
    */
   public TableCellBox(RendererFactory factory, RenderBox parent, ColorResolver colors, Node element) {
	   this.parent = parent;
	   this.element = element;
	   createChildren(factory, colors);
	   content = new TableLayout(this);
   }

   public TableCellBox(RendererFactory factory, Node tableCellElem, RenderBox parent,
		 ColorResolver colorResolver) {
	   super(factory, tableCellElem, parent, colorResolver);
	   content = new TableLayout(this);
   }

   /**
    * The boolean only selects this overload; content is left as the superclass constructor set it
    * and is not replaced by a TableLayout.
    */
   public TableCellBox(RendererFactory factory, Node anonElement, RenderBox parentBox,
		 ColorResolver colorResolver, boolean dummy) {
	   super(factory, anonElement, parentBox, colorResolver);
   }

    /**
     * Only the bgcolor key changes state, but every call still triggers repaintBounds.
     */
    public void setProperty(String key, String val) {
        if(key == "bgcolor") {
            bgColor = CssParser.parseColor(val);
        }
        repaintBounds();
    }
   
   /**
    * Does nothing for elements without children. Each recognised presentational attribute is
    * converted and stored in the element's own style with the same third argument 2, so later
    * stages read it like any CSS value.
    */
   protected void applyAttributes(ColorResolver resolver) {
	   if(element.getFirstChild() == null)
		   return;
	   
	   // Check for width, height etc. attributes
	   String attrValue = element.getAttribute(ATTRIBUTE.DEFAULT,
	   		"width");
	   if(attrValue != null) {
		   // When parse returns null, the width attribute is dropped silently.
		   Length l = Length.parse(attrValue, attrValue.length());
		   if(l != null)
		   	element.getStyle().set(PropertyKeys.WIDTH.intValue(), l, 2);
	   }
	   attrValue = element.getAttribute(ATTRIBUTE.DEFAULT,
       	"height");
	   if(attrValue != null) {
		   Length l = Length.parse(attrValue, attrValue.length());
		   if(l != null)
		   	element.getStyle().set(PropertyKeys.HEIGHT.intValue(), l, 2);
	   }
	   attrValue = element.getAttribute(ATTRIBUTE.DEFAULT,
	   	"align");
	   if(attrValue != null) {
		   PropertySet propSet = element.getStyle();
		   // Lowercasing and interning lets the == comparisons below match the literals; e.g.
		   // "CENTER" becomes the interned "center" and maps to Length.CENTER, while any value
		   // other than left, right, center or middle leaves TEXT_ALIGN untouched.
		   String val = attrValue.toLowerCase().intern();
		   int key = PropertyKeys.TEXT_ALIGN;

		   if(val == "left")
		   	propSet.set(key, Length.LEFT, 2);
		   else if(val == "right")
		   	propSet.set(key, Length.RIGHT, 2);
		   else if(val == "center" || val == "middle")
		   	propSet.set(key, Length.CENTER, 2);
	   }
	   attrValue = element.getAttribute(ATTRIBUTE.DEFAULT, "bgcolor");
	   // An empty bgcolor is skipped; otherwise the parsed Color passes through the resolver and
	   // is wrapped as a Length with unit 21.
	   if(attrValue != null && attrValue.length() > 0) {
		   Color col = CssParser.parseColor(attrValue);
		   Length colVal = new Length(resolver.resolve(col), 21);
		   element.getStyle().set(PropertyKeys.BACKGROUND_COLOR.intValue(), colVal, 2);
	   }
	   
	   // Background attr
       attrValue = element.getAttribute(ATTRIBUTE.DEFAULT, "background");
       if(attrValue != null) {
       	  Length imgValue = new Length(resolver.resolve(attrValue), 22);
      	  element.getStyle().set(PropertyKeys.BACKGROUND_IMAGE.intValue(), imgValue, 2);
       }

	   // Clear attribute
	   attrValue = element.getAttribute(ATTRIBUTE.DEFAULT, "clear");
	   if(attrValue != null) {
	   	// The interned lowercase text goes to Length.parseClear; a null result leaves CLEAR unset.
	   	Length adj = Length.parseClear(attrValue.toLowerCase().intern());
	   	if(adj != null)
	   		element.getStyle().set(PropertyKeys.CLEAR.intValue(), adj, 2);
	   }
   }
   
   /**
    * Cell-specific properties are read before the superclass call. Margins are resolved after it
    * and use the selector index of this.style, not of the style argument.
    */
   public void applyStyle(PropertySet style, ColorResolver resolver) {
      // Clear mode from the style
      Length val = style.get(PropertyKeys.CLEAR);
      clearMode = (val == null) ? 8 : val.getValue();
      
      // Fetch vertical alignment for cell contents
      val = style.get(PropertyKeys.FLOAT);
      // Only FLOAT values with unit 0 change verticalAlign: 40 gives 0, 42 gives 1 and anything
      // else gives 0.5. A missing value or another unit keeps the previous verticalAlign.
      if(val != null && val.getUnit() == 0) {
         switch(val.getValue())
         {
         case 40:
        	 verticalAlign = 0;
        	 break;
         case 42:
            verticalAlign = 1;
            break;
         default:
            verticalAlign = 0.5f;
            break;
         }
      }
      
      // Fetch horizontal alignment of cell content
      alignValue = style.get(PropertyKeys.TEXT_ALIGN);
      
      super.applyStyle(style, resolver);
      
      // Resolve margins given as a multi-value
      val = style.get(PropertyKeys.MARGINS);
      // With unit 23, the integer value is handed to the resolver and the result is cast to
      // BoxValues before it is resolved.
      if(val != null && val.getUnit() == 23) {
      	margins = (BoxValues)resolver.resolve(val.getValue());
      	margins.resolve(this.style.getSelectorIndex());
      }
      else
      	margins = null;
   }
   
   /**
    * Restores the defaults that applyStyle would otherwise overwrite: clear mode 8, vertical
    * alignment 0 and no horizontal alignment. margins is not reset here.
    */
   protected void clearStyle() {
      clearMode = 8;
      verticalAlign = 0;
      alignValue = null;
      super.clearStyle();
   }
   
   /**
    * Inserts a single box at the beginning of the child list.
    */
   void insertChild(RenderBox caption)
   {   
      // First allocate larger child array
      childCount++;
      
      // When the array is full it grows by exactly one slot, and the existing children are copied
      // one position to the right so that index 0 is free.
      if(childCount > children.length) {
         RenderBox[] newChildren = new RenderBox[childCount];
         System.arraycopy(children, 0, newChildren, 1, childCount - 1);
         children = newChildren;
      }
      else
         System.arraycopy(children, 0, children, 1, childCount - 1);
      
      children[0] = caption;
   }
   
   protected float getMetric(int index) {
      // Index 0 is the horizontal fraction: align value 23 gives 1, 61 gives 0.5 and any other
      // value 0. Without an alignment the parent's metric is inherited, and every other index
      // returns verticalAlign.
      if(index == 0) {
         // Horizontal alignment is stored as Length
         if(alignValue != null) {
            float val = 0;
            switch(alignValue.getValue()) {
            case 23:
               val = 1;
               break;
            case 61:
               val = 0.5f;
               break;
            }
            return val;
         }
         else
            return parent.getMetric(0);
      }
      else
         return verticalAlign;
   }
   
   protected boolean hasFlag(int axis) {
      // True for the axis when its length is absent or has unit 0 or 1; axis 0 checks beforeLength
      // and any other axis checks afterLength.
      if(axis == 0)
         return beforeLength == null || beforeLength.getUnit() == 1 || beforeLength.getUnit() == 0;
      else
         return afterLength == null || afterLength.getUnit() == 1 || afterLength.getUnit() == 0;
   }
   
   protected int getMargin() {
      return clearMode;
   }
   
   public int getKind()
   {
      return 16;
   }
   
   protected boolean isBlock() {
      return true;
   }
   
   protected boolean isInline2()
   {
      return false;
   }
   
   public TableCellBox findTable()
   {
      RenderBox p = getParent();
      
      while(p != null)
      {
         if(p instanceof TableCellBox)
            return ((TableCellBox)p).findTable();
         else
            p = p.getParent();
      }
      
      return null;
   }
   
   public void copyPositionTo(TableCellBox other) {
      // The other cell receives the same Point objects, not copies, so later changes to a frontier
      // are seen by both cells.
      if(content instanceof TableLayout) {
	 TableLayout layout = (TableLayout)content;
	 other.setPosition(layout.leftFrontier, layout.rightFrontier, layout.curY);
      }
   }
   
   /**
    * Hands over both frontiers, both stacks and the current y; the Points and Stacks are the same
    * objects in both layouts afterwards.
    */
   public void copyLayoutTo(TableCellBox other) {
      if(content instanceof TableLayout) {
	 TableLayout layout = (TableLayout)content;
	 other.setLayout(layout.leftFrontier, layout.rightFrontier, layout.leftStack, layout.rightStack, layout.curY);
      }
   }
   
   public void setPosition(Point leftMargin, Point rightMargin, int topMargin) {
      // Does nothing unless content is a TableLayout.
      if(content instanceof TableLayout) {
	 TableLayout layout = (TableLayout)content;
	 layout.leftFrontier = leftMargin;
	 layout.rightFrontier = rightMargin;
	 layout.curY = topMargin;
      }
   }

   public void setLayout(Point leftMargin, Point rightMargin, Stack leftStack, Stack rightStack, int topMargin) {
      if(content instanceof TableLayout) {
	 TableLayout layout = (TableLayout)content;
	 layout.leftFrontier = leftMargin;
	 layout.rightFrontier = rightMargin;
	 layout.leftStack = leftStack;
	 layout.rightStack = rightStack;
	 layout.curY = topMargin;
      }
   }
   
   public void paint(Graphics g, Rectangle clip) {
	   // With margins, painting goes through a copy of the Graphics that is clipped to the content
	   // area minus the margins. Disposing the copy afterwards leaves the caller's Graphics and
	   // clip as they were.
	   if(margins != null) {
		   int left = margins.left;
		   int top = margins.top;
		   Graphics contentGraphics = g.create();
		   contentGraphics.clipRect(offsetX + left,
				   offsetY + top, content.width - left - margins.right,
				   content.height - top - margins.bottom);
		   super.paint(contentGraphics, contentGraphics.getClipBounds());
		   contentGraphics.dispose();
	   }
	   else
		   super.paint(g, clip);
   }
   
   void layoutChild(RenderBox newChild, Rectangle constraints) {
	   // Placement is delegated to the TableLayout, which content must be.
	   TableLayout layout = (TableLayout)content;
	   layout.setChildBounds(newChild, constraints);
   }
   
   ContainerBox getContent() {
	  // The first cell slot of the TableLayout serves as the content container.
	  TableLayout table = (TableLayout)content;
	  return (ContainerBox)table.cells[0];
   }
}
