/*
 * Lays out a box that owns an ordered array of child render boxes, built from its element's
 * children, and a BoxSizer in `content` that measures, places, paints and hit-tests them. The
 * constructor builds the children through the factory once the superclass has set the element and
 * parent. Text decoration is inherited along the chain of container parents: applyStyle computes
 * it eagerly, and getInheritedBox computes it lazily when a child asks first. detach tears the
 * subtree down, and several methods read `content` without a null check, so they assume a sizer
 * has been set.
 */
package com.quavatec.xml.layout;

import com.quavatec.config.ColorResolver;
import com.quavatec.style.Length;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;
import com.quavatec.style.StyleSheet;
import com.quavatec.style.TextDecoration;
import com.quavatec.xml.node.Node;
import java.awt.Graphics;
import java.awt.Rectangle;

public abstract class ContainerBox extends StyledBox
{
   protected BoxSizer content;
   /**
    * Only the first childCount slots hold boxes, so the array can be longer than childCount.
    */
   RenderBox[] children;
   int childCount, spacing;
   /**
    * Cached inherited decoration; null means it is not computed yet, and getInheritedBox then
    * rebuilds it.
    */
   TextDecoration style2;

   public ContainerBox()
   {
      // An initial capacity of 2 for later addChild calls, since this constructor builds no
      // children.
      children = new RenderBox[2];
   }

   public ContainerBox(RendererFactory factory, Node element,
                       RenderBox parent, ColorResolver cr)
   {
      super(element, parent, cr);
      createChildren(factory, cr);
   }

   /**
    * Children are detached first. Then the references to the children, sizer, background image,
    * parent and element are dropped, so the box can't be used again. DisposalSweeper calls detach
    * on queued boxes from its own thread.
    */
   protected void detach()
   {
      for ( int i = 0;  i < childCount;  ++i )
         children[i].detach();
      children = null;
      childCount = 0;
      if ( content != null )
      {
         content.dispose();
         content = null;
      }
      backgroundImage = null;
      parent = null;
      element = null;
   }

   protected void createChildren(RendererFactory factory,
                                 ColorResolver cr)
   {
      final int count = element.getChildCount();
      // The array is sized to the element's child count, but children for which the factory
      // returns null are skipped, e.g. 5 element children with 2 nulls leave childCount at 3.
      children = new RenderBox[count];
      if (count > 0)
      for ( int i = 0;  i < count;  ++i )
      {
         RenderBox rb = factory.createRootBox(element.getChild(i), this, cr);
         if (rb != null)
            children[childCount++] = rb;
      }
   }

   public void applyStyle(PropertySet style,
                          ColorResolver cr)
   {
      // The decoration starts from the parent container's inherited one, or DEFAULT at the top,
      // and this style is applied over it.
      style2 = (parent instanceof ContainerBox)
             ? ((ContainerBox)parent).getInheritedBox() : TextDecoration.DEFAULT;
      style2 = TextDecoration.apply(style2, style);
      Length len = style.get(PropertyKeys.SPACING);
      // When the style has no spacing, the previous spacing value is kept.
      if ( len != null )
         spacing = len.getValue();
      super.applyStyle(style, cr);
   }

   protected void clearStyle()
   {
      style2 = null;
      super.clearStyle();
   }

   public void setChildSize(int w, int h)
   {
      content.setExtent(w, h);
   }

   public void relayout()
   {
      content.reset();
   }

   public int getSpacing()
   {
      return content.getWidth();
   }

   public int getWeight()
   {
      return content.getHeight();
   }

   public int getMeasure(int width)
   {
      return content.measureHeight(width);
   }

   public int measure(int height)
   {
      return content.getPreferredHeight(height);
   }

   /**
    * Hover flags go to the sizer and then up the parent chain; after detach, parent is null.
    */
   protected void setFlags(boolean out, boolean in)
   {
      if (content != null) content.setHovered(out, in);
      parent.setFlags(out, in);
   }

   public int childCount()
   {
      return childCount;
   }

   public RenderBox getChild(int index)
   {
      return children[index];
   }

   /**
    * Scans by identity, puts rb into the first slot holding rb2, and reports whether such a slot
    * was found.
    */
   protected boolean isSameBox(RenderBox rb2, RenderBox rb)
   {
      for ( int i = 0;  i < childCount;  ++i )
      if (children[i] == rb2)
      {
         children[i] = rb;
         return true;
      }
      return false;
   }

   public RenderBox hitChild(int x, int y)
   {
      return (content == null) ? null : content.findNodeAt(x, y);
   }

   /**
    * The rectangle uses the offset and the sizer's size. Layer 18 keeps it as it is, layer 19 adds
    * getHeightAt(width) and getWidthAt(height) to x and y, and any other layer replaces x and y
    * with those values. It returns null when no sizer is set.
    */
   public Rectangle getBounds()
   {
      if (content != null)
      {
         Rectangle bounds = new Rectangle(offsetX, offsetY,
                                          content.getWidth(),
                                          content.getHeight());
         int layer = getLayer();
         if (layer != 18)
         {
            if (layer == 19)
            {
               bounds.x += getHeightAt(bounds.width);
               bounds.y += getWidthAt(bounds.height);
            }
            else
            {
               bounds.x = getHeightAt(bounds.width);
               bounds.y = getWidthAt(bounds.height);
            }
         }
         return bounds;
      }
      return null;
   }

   /**
    * The offset relative to the parent's offset.
    */
   public int getBaseline()
   {
     return offsetX - parent.getOffsetX();
   }

   public int getWidthHint()
   {
      return offsetY - parent.getOffsetY();
   }

   public int getCursor()
   {
      return spacing;
   }

   /**
    * Only the children are marked; nothing on this box itself changes here.
    */
   protected void setDirty(boolean flag)
   {
      for ( int i = 0;  i < childCount;  ++i )
      if (children[i] != null)
         children[i].setDirty(flag);
   }

   /**
    * A null array gets 2 slots. A full one is replaced by one of twice childCount (at least 2),
    * e.g. 4 full slots become 8.
    */
   public void addChild(RenderBox node)
   {
      if (children == null)
         children = new RenderBox[2];
      else if (childCount >= children.length)
      {
         RenderBox[] dup = new RenderBox[Math.max(2, childCount << 1)];
         System.arraycopy(children, 0, dup, 0, childCount);
         children = dup;
      }
      children[childCount++] = node;
   }

   /**
    * Shrinks the array to exactly childCount so callers walking getChildren() by length see no
    * empty tail.
    */
   protected void trimChildren()
   {
      if (children == null) children = new RenderBox[0];
      else if (childCount < children.length)
      {
         RenderBox[] dup = new RenderBox[childCount];
         System.arraycopy(children, 0, dup, 0, childCount);
         children = dup;
      }
   }

   /**
    * Computes the decoration lazily, recursing up through the container parents and applying the
    * element's own style.
    */
   TextDecoration getInheritedBox()
   {
      if ( style2 == null )
      {
         style2 = (parent instanceof ContainerBox)
                ? ((ContainerBox)parent).getInheritedBox() : TextDecoration.DEFAULT;
         if ( element != null )
         {
            PropertySet style = element.getStyle();
            if ( style != null )
            {
               style2 = TextDecoration.apply(style2, style);
            }
         }
      }
      return style2;
   }

   /**
    * Returns the internal array itself, whose length can exceed childCount unless trimChildren has
    * run.
    */
   protected RenderBox[] getChildren()
   {
      return children;
   }

   public void paint(Graphics g, Rectangle repaintBounds)
   {
      content.paint(g, repaintBounds, offsetX, offsetY);
   }

   /**
    * The sizer is moved too, so painting and hit testing match the new offset.
    */
   public void setOffset(int x, int y)
   {
      offsetX = x;
      offsetY = y;
      content.moveTo(x, y);
   }

   /**
    * With a status, the computed style for that status is looked up ("refresh" skips the lookup).
    * Without one, it falls back to the passed style or the element's style, and the style is
    * cleared when neither exists. With no status, only menus and mitem elements are reset and
    * restyled. Propagation always runs at the end.
    */
   public void updateStyle(StyleSheet sheet, String newStatus, PropertySet style)
   {
      if (newStatus != null)
      {
         if ( element != null )
         {
            ColorResolver cr = sheet.getSettings();
            PropertySet newStyle = null;
            if ( newStatus != "refresh" )
               newStyle = sheet.getComputedStyle(element, newStatus);
            if (newStyle == null)
            {
               newStyle = (style != null) ? style : element.getStyle();
            }
            else style = newStyle;
            if ( newStyle != null )
            {
               applyStyle(newStyle, cr);
            }
            else clearStyle();
         }
      }
      else if (element != null)
      {
         String elemname = element.getName();
         if (elemname == "menus" || elemname == "mitem")
         {
            clearStyle();
            PropertySet newStyle = element.getStyle();
            if ( newStyle != null )
            {
               applyStyle(newStyle, sheet.getSettings());
            }
         }
      }
      propagateStyle(sheet, newStatus, style);
   }
}
