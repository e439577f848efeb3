/*
 * Groups inline render boxes, measures them through a LineLayout2 created on first use, and splits
 * them for line breaking. selectChild and self return the leading part and keep the rest in
 * remainder, which findSibling hands back to the caller. After a split, replacedChildren holds
 * that pair and takes the place of children for getChildren, isBlock and detach, and it is
 * restyled along with them. Style and invalidation move downward through updateStyle and upward
 * through setFlags.
 */
package com.quavatec.xml.layout;

import com.quavatec.common.ColorResolver;
import com.quavatec.style.Length;
import com.quavatec.style.PropertySet;
import com.quavatec.style.StyleKeys;
import com.quavatec.style.StyleSheet;

import java.awt.Color;
import java.awt.Rectangle;

public class ChildGroup extends ContainerBox {

   /**
    * Text size from the declared style; -1 means unset, and getFontSize then resolves it from the
    * enclosing groups.
    */
   int textSize;
   RenderBox[] replacedChildren;
   /**
    * The part left over after selectChild or self; findSibling returns it.
    */
   protected RenderBox remainder;

   public ChildGroup(RenderBox parent) {
      this.parent = parent;
   }

   public ChildGroup(RenderFactory factory, com.quavatec.xml.node.Node node, RenderBox parent, ColorResolver colorResolver) {
      super(factory, node, parent, colorResolver);
   }

   protected void detach() {

      // Detaches the split parts, last first, before the group's own children.
      if (replacedChildren != null) {
         for (int i = replacedChildren.length - 1; i >= 0;)
            replacedChildren[i--].detach();
      }
      super.detach();
   }

   /**
    * Both measuring methods create the LineLayout2 on first use, so content is non-null after
    * either call; getMeasure asks measureHeight and measure asks getPreferredHeight.
    */
   public int getMeasure(int axis) {
      if (this.content == null)
         this.content = new LineLayout2(this);
      return this.content.measureHeight(axis);
   }

   public int measure(int axis) {
      if (this.content == null)
         this.content = new LineLayout2(this);
      return this.content.getPreferredHeight(axis);
   }

   protected void applyTheme(ColorResolver colorResolver) {

      PropertySet styleObject = this.element.getDeclaredStyle();
      if (styleObject != null) {
         applyStyle(styleObject, colorResolver);
         Length size = styleObject.get(StyleKeys.TEXT_SIZE);
         this.textSize = size == null ? -1 : size.getValue();
      }

      else {
         this.style = null;
         this.textColor = null;
         this.style = getStyle();
         this.textColor = getColor();
         // -1 marks the size unset, so getFontSize resolves it from the enclosing groups.
         this.textSize = -1;
      }
   }

   public Rectangle getBounds() {

      Rectangle parent = super.getBounds();
      // An all-zero box for a non-empty group is replaced by the union of its children's bounds,
      // skipping children without bounds; the result is null if none of them has any.
      if (parent != null && parent.x == 0 && parent.y == 0 && parent.width == 0 && parent.height == 0 && this.childCount > 0) {
         parent = null;
         for (RenderBox child : getChildren()) {
            Rectangle bounds = child.getBounds();
            if (bounds != null)
               parent = (parent == null) ? bounds : parent.union(bounds);
         }
      }

      return parent;
   }

   protected void clearStyle() {
      this.textSize = -1;
      super.clearStyle();
   }

   public RenderBox findSibling(RenderBox child) {
      // The argument is ignored: for any child, the trailing part is the last stored remainder, or
      // null.
      return this.remainder;
   }

   /**
    * Breaks the group to fit width: returns the leading part that fits, or this when everything
    * fits, or null when not even the first child can start, and leaves the rest in remainder.
    * Children are taken in order, and remain shrinks by each child that fits unchanged.
    */
   public RenderBox selectChild(int width) {
      int remain = width;
      ContainerBox newParent = null;

      // Clears the previous split so that setResults allocates a fresh array sized for this
      // result.
      this.replacedChildren = null;
      this.remainder = null;

      for (int i = 0; i < this.childCount; ++i) {
         RenderBox currentChild = this.children[i];
         RenderBox subChild = currentChild;
         int type = subChild.getKind();

         // Children that cannot share a line end the selection
         if (type == 64 || (type & 0x10) != 0 || subChild.getStretch() != 0) {
            // A child of kind 64, with bit 0x10 in its kind, or with a non-zero stretch cannot
            // share the line, so the group is cut at that child.
            RenderBox element = buildRemainder(i, currentChild, subChild, newParent);
            setResults(element);
            return element;
         }

         int subWidth = subChild.getMeasure(0);

         // A non-empty kind 1 child, and any child wider than the remaining space, is asked to
         // split itself at the remaining width.
         if ((!subChild.isEmpty() && type == 1) || subWidth > remain) {
            subChild = currentChild.selectChild(remain);
         }

         // A child may return null when nothing of it fits
         if (subChild == null) {
            // Only a first child that fails makes the whole call fail; a later child that returns
            // null is handled below as dropped, and the earlier children become the result.
            if (i == 0) {
               return null;
            }
         }

         else {
            type = subChild.getKind();
            if (type == 64 || (type & 0x10) != 0 || subChild.getStretch() != 0) {
               RenderBox element = buildRemainder(i, currentChild, subChild, newParent);
               setResults(element);
               return element;
            }
         }

         // The child fits unchanged and joins the new group
         if (subChild == currentChild) {

            // The last child, if it fits unchanged, is not added, and the loop then returns this
            // because the whole group fits. For i > 0 every earlier child was added here, so
            // newParent is non-null in the split branches.
            if (i + 1 < this.childCount) {
               if (newParent == null) {
                  newParent = new ChildGroup(this);
               }
               newParent.addChild(currentChild);
               remain -= subWidth;
            }
         }

         // Otherwise the child was split or dropped
         else {

            // Re-composition. Break trailing fragment from child, then
            // update orphan references.
            if (subChild != null) {
               // currentChild now names the trailing fragment of the split child, which starts the
               // remainder.
               currentChild = currentChild.findSibling(subChild);
               if (i > 0) {
                  newParent.addChild(subChild);
               }
               if (subChild.parent == null) {
                  subChild.parent = this;
               }
               if (currentChild != null && currentChild.parent == null) {
                  currentChild.parent = this;
               }
            }

            // Child group remainder
            int childCount = this.childCount - i;
            // Counts the children after i plus the fragment if there is one: with 5 children split
            // at i = 2, a fragment gives 3 (the fragment and children 3 and 4), and no fragment
            // gives 2 (children 3 and 4).
            if (currentChild == null) {
               --childCount;
            }

            if (childCount > 1) {
               ContainerBox mod = new ChildGroup(this.parent);
               mod.childCount = childCount;
               mod.children = new RenderBox[childCount];
               if (currentChild != null) {
                  mod.children[0] = currentChild;
                  System.arraycopy(this.children, i + 1, mod.children, 1, childCount - 1);
               }
               else {
                  System.arraycopy(this.children, i + 1, mod.children, 0, childCount);
               }
               this.remainder = mod;
            }
            else {
               // A single leftover is kept as itself, not wrapped in a group.
               this.remainder = currentChild == null ? this.children[this.childCount - 1] : currentChild;
            }

            // When the very first child split, its leading fragment alone is the result, with no
            // wrapping group.
            RenderBox result = (i == 0) ? subChild : newParent;
            setResults(result);
            return result;
         }
      }

      return this;
   }

   /**
    * Cuts the group at index for a child that cannot share the line, stores what follows in
    * remainder, and returns the part kept. A one-child group stores only that child's own trailing
    * part, and only if the child was split.
    */
   private RenderBox buildRemainder(int index, RenderBox originalChild, RenderBox currentChild, RenderBox newParent) {

      if (this.childCount == 1) {
         if (originalChild != currentChild)
            this.remainder = originalChild.findSibling(currentChild);
         return currentChild;
      }

      RenderBox orphan = originalChild.findSibling(currentChild);

      if (orphan == null) {
         // With no trailing part, the leftover is the children after index, led by currentChild
         // when index > 0.
         int childCount = (index == 0) ? this.childCount - 1 : this.childCount - index;

         if (childCount == 1) {
            this.remainder = this.children[this.childCount - 1];
         }

         else {
            ContainerBox mod = new ChildGroup(this.parent);
            mod.children = new RenderBox[childCount];
            mod.childCount = childCount;
            if (index > 0) {
               mod.children[0] = currentChild;
               System.arraycopy(this.children, index + 1, mod.children, 1, childCount - 1);
            } else {
               System.arraycopy(this.children, index + 1, mod.children, 0, childCount);
            }
            this.remainder = mod;
         }
      }

      else {
         ContainerBox mod = new ChildGroup(this.parent);
         int childCount = this.childCount - index;
         mod.children = new RenderBox[childCount];
         mod.childCount = childCount;
         // With a trailing part, at index 0 the trailing part takes the first slot; otherwise the
         // children are copied from index as they are.
         if (index == 0) {
            mod.children[0] = orphan;
            System.arraycopy(this.children, 1, mod.children, 1, this.childCount - 1);
         } else {
            System.arraycopy(this.children, index, mod.children, 0, childCount);
         }
         this.remainder = mod;
      }

      if (index == 0)
         return currentChild;

      // A new group that holds a single box is unwrapped to that box.
      return newParent.childCount() == 1 ? newParent.getChild(0) : newParent;
   }

   private void setResults(RenderBox content) {
      // replacedChildren becomes [content] or [content, remainder]; selectChild cleared it
      // beforehand, so its length matches.
      int size = this.remainder == null ? 1 : 2;
      if (this.replacedChildren == null)
         this.replacedChildren = new RenderBox[size];
      this.replacedChildren[0] = content;
      if (size == 2)
         this.replacedChildren[1] = this.remainder;
   }

   /**
    * Asks empty or kind 1 children for their own leading part. The first child that answers with a
    * different box splits the group: that box is returned, and its trailing sibling plus all later
    * children become remainder. If no child splits, the group returns itself.
    */
   public RenderBox self() {
      for (int i = 0; i < this.childCount; i++) {
         RenderBox next = this.children[i];
         RenderBox newChild = next;
         int type = newChild.getKind();
         if (newChild.isEmpty() || type == 1)
            newChild = newChild.self();
         if (newChild != next) {
            RenderBox subChild = next.findSibling(newChild);
            ContainerBox mod = new ChildGroup(this.parent);
            mod.addChild(subChild);
            int childCount = i + 1;
            while (childCount < this.childCount)
               mod.addChild(this.children[childCount++]);
            this.remainder = mod;
            return newChild;
         }
      }

      return this;
   }

   protected boolean hasContent() {
      // An empty group has no content. A leading nested group, or a leading empty text box, counts
      // as content if its check or trim call returns true or if more children follow. Any other
      // first child counts as content.
      if (this.childCount == 0)
         return false;

      RenderBox child = this.children[0];

      if (child instanceof ChildGroup)
         return ((ChildGroup) child).hasContent() || this.childCount > 1;

      if (child.isEmpty()) {
         if (child instanceof TextBox)
            return ((TextBox) child).trimLeadingSpace() || this.childCount > 1;
         if (child instanceof TextBox.TextFragment)
            return ((TextBox.TextFragment) child).trimSpace() || this.childCount > 1;
      }

      return true;
   }

   protected Color getBackground() {
      // Uses foreground when it is set, and otherwise the parent's background.
      return this.foreground == null ? this.parent.getBackground() : this.foreground;
   }

   protected void setFlags(boolean first, boolean wrapped) {
      // Invalidation goes to the line layout and then up the parent chain; a group that was never
      // measured has no content, so the chain stops there.
      if (this.content != null) {
         this.content.setHovered(first, wrapped);
         this.parent.setFlags(first, wrapped);
      }
   }

   protected float getMetric(int xy) {
      // Axis 0 comes from the parent and axis 1 from content, which exists only after this group
      // has been measured.
      return xy == 0 ? this.parent.getMetric(0) : this.content.getOpacity(1);
   }

   // Falls back to the enclosing group's value when unset.
   int getFontSize() {
      return this.textSize == -1 ? (this.parent instanceof ChildGroup ? ((ChildGroup) this.parent).getFontSize()
            : 45) : this.textSize;
   }

   protected RenderBox[] getChildren() {
      if (this.replacedChildren != null)
         return (this.replacedChildren);

      // Trims the array to the child count, so callers can loop over its full length.
      if (this.childCount < this.children.length) {
         // Trim the array to the child count
         RenderBox[] _children = new RenderBox[this.childCount];
         System.arraycopy(this.children, 0, _children, 0, this.childCount);
         this.children = _children;
      }

      return (this.children);
   }

   protected boolean isBlock() {
      // The last part decides: the remainder after a split, otherwise the last child.
      if (this.replacedChildren != null) {
         return this.replacedChildren[this.replacedChildren.length - 1].isBlock();
      }
      else if (this.childCount > 0) {
         return this.children[this.childCount - 1].isBlock();
      }
      return false;
   }

   protected void repaintBounds() {
      Rectangle r = this.getBounds();
      if (r == null)
         return;

      // A zero-size box is repainted through the parent instead.
      if (r.width == 0 || r.height == 0) {
         this.parent.repaintBounds();
         return;
      }

      this.getPage().repaint(r.x, r.y, r.width, r.height);
   }
   
   public void updateStyle(StyleSheet styleSheet, String pseudoClass, PropertySet parentStyle) {
      // With a pseudo-class, the computed style for it is applied (not looked up for "refresh"),
      // falling back to parentStyle and then to the declared style. A computed style also becomes
      // the parentStyle passed to the children. If no style is found at all, the style is cleared.
      if(pseudoClass != null) {
         if(this.element != null) {
            ColorResolver resolver = styleSheet.getSettings();
            PropertySet style = null;
            if(pseudoClass != "refresh")
               style = styleSheet.getComputedStyle(this.element, pseudoClass);
            if(style == null) {
               style = parentStyle != null ? parentStyle : this.element.getDeclaredStyle();
            }
            else {
               parentStyle = style;
            }
            if(style != null) {
               this.applyStyle(style, resolver);
            }
            else {
               this.clearStyle();
            }
         }
      }
      else {
         // Without a pseudo-class, the style is cleared and only the declared style is applied
         // again.
         clearStyle();
         if(this.element != null) {
            PropertySet style = this.element.getDeclaredStyle();
            if(style != null) {
               this.applyStyle(style, styleSheet.getSettings());
            }
         }
      }
      propagateStyle(styleSheet, pseudoClass, parentStyle);
   }
   
   void propagateStyle(StyleSheet styleSheet, String pseudoClass, PropertySet parentStyle) {
      if(this.replacedChildren != null) {
         int n = this.replacedChildren.length;
         for(int i = 0; i < n; i++) {
            this.replacedChildren[i].updateStyle(styleSheet, pseudoClass, parentStyle);
         }
      }
      // Both arrays are updated, except when replacedChildren is the children array itself, so
      // that no child is updated twice.
      if(this.replacedChildren != this.children) {
         int n = this.childCount();
         for(int i = 0; i < n; i++) {
            this.getChild(i).updateStyle(styleSheet, pseudoClass, parentStyle);
         }
      }
   }
}
