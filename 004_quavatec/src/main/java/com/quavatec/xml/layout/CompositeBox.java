/*
 * Keeps a growable list of child boxes and hands sizing, positioning, painting and hit testing to
 * its BoxSizer, which must be set before those calls. Children are built from the DOM node at
 * construction, or appended later through addChild. findBlockParent resolves the decoration lazily
 * up the parent chain, merging each node's property map onto the parent's, and caches it until
 * clearStyle. Invalidation moves upward: this box's layout is marked stale, then the parent's.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.Decoration;
import com.quavatec.css.PropertyMap;
import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.dom.TextNode;
import java.awt.Graphics;
import java.awt.Rectangle;

public abstract class CompositeBox extends ViewBox {
  Decoration style;
  Box2[] children;
  protected BoxSizer layout;
  int childCount;

  public CompositeBox() {
    children = new Box2[2];
  }

  /**
   * Tears the subtree down depth-first. Each child detaches before this box drops its children,
   * layout, background image, parent and node, so the box cannot be used afterwards.
   */
  protected void detach() {
    for (int i = 0; i < childCount; i++)
      children[i].detach();
    children = null;
    childCount = 0;
    if (layout != null) {
      layout.dispose();
      layout = null;
    }
    backgroundImage = null;
    parent = null;
    node = null;
  }

  public CompositeBox(LayoutFactory factory, Node node, Box2 parent, GrowableArray context) {
    super(node, parent, context);
    buildChildren(factory, context);
  }

  protected void buildChildren(LayoutFactory factory, GrowableArray context) {
    CompositeBox generator = this;
    int len = node.getChildCount();
    children = new Box2[len];
    // The array keeps length len even when edge spaces are skipped or the factory returns null;
    // childCount marks how much of it is filled.
    if (len > 0) {
      // a single space at either end produces no box
      int offset = 0;
      Node child = node.getChild(0);
      if (child.getTagName() == "CDATA") {
        TextNode text = (TextNode) child;
        if (text.getLength() == 1 && text.charAt(0) == ' ')
          offset = 1;
      }
      Node last = node.getChild(len-1);
      if (last.getTagName() == "CDATA") {
        TextNode text = (TextNode) last;
        if (text.getLength() == 1 && text.charAt(0) == ' ')
          --len;
      }
      for (int i = offset; i < len; i++) {
        Node item = node.getChild(i);
        Box2 box = factory.createNode(item, generator, context);
        if (box != null)
          children[childCount++] = box;
      }
    }
  }

  public void applyRule(PropertyMap props, GrowableArray context) {
    // The inherited decoration is merged with this box's own properties; a parent that is not a
    // CompositeBox supplies the default.
    style = parent instanceof CompositeBox? ((CompositeBox) parent).findBlockParent(): Decoration.DEFAULT;
    style = Decoration.mergeWith(style, props);
    super.applyRule(props, context);
  }

  protected void clearStyle() {
    style = null;
    super.clearStyle();
  }

  public void setSize(int width, int height) {
    layout.setSize(width, height);
  }

  public int getAlign() {
    return layout.getContentWidth();
  }

  public int getVAlign() {
    return layout.getContentHeight();
  }

  public int getWidth(int dimension) {
    return layout.getBoxSize(dimension);
  }

  public int getSizeFor(int dimension) {
    return layout.getIntrinsicSize(dimension);
  }

  protected void invalidate(boolean horizontal, boolean vertical) {
    if (layout != null)
      layout.invalidate(horizontal, vertical);
    // Needs a non-null parent; the call recurses up to the root.
    parent.invalidate(horizontal, vertical);
  }

  public int getChildCount() {
    return childCount;
  }

  public Box2 getChild(int index) {
    return children[index];
  }

  public void addChild(Box2 child) {
    // Capacity doubles when full, so adding to a full array of 2 gives 4. A zero-length array, as
    // left by trimChildren, grows to 2.
    if (children == null)
      children = new Box2[2];
    else if (childCount >= children.length) {
      Box2[] tmp = new Box2[childCount == 0 ? 2 : childCount << 1];
      System.arraycopy(children, 0, tmp, 0, childCount);
      children = tmp;
    }
    children[childCount++] = child;
  }

  /**
   * Shrinks the array to exactly childCount so getChildren returns no trailing null slots.
   */
  protected void trimChildren() {
    if (children == null)
      children = new Box2[0];
    else if (childCount < children.length) {
      Box2[] tmp = new Box2[childCount];
      System.arraycopy(children, 0, tmp, 0, childCount);
      children = tmp;
    }
  }

  public int getMinHeight() {
    return originY - parent.getOriginY();
  }

  public int getMinWidth() {
    return originX - parent.getOriginX();
  }

  Decoration findBlockParent() {
    // Computed once and cached. A box with no node or no user data takes its parent's style
    // unchanged.
    if (style == null) {
      style = parent instanceof CompositeBox? ((CompositeBox) parent).findBlockParent(): Decoration.DEFAULT;
      if (node != null) {
        PropertyMap props = node.getUserData();
        if (props != null)
          style = Decoration.mergeWith(style, props);
      }
    }
    return style;
  }

  protected Box2[] getChildren() {
    return children;
  }

  public void paint(Graphics graphics) {
    layout.paintBlock(graphics, originX, originY);
  }

  protected void setChildrenVisible(boolean visible) {
    int len = childCount;
    for (int i = 0; i < len; i++)
      if (children[i] != null)
        children[i].setChildrenVisible(visible);
  }

  public void setOrigin(int x, int y) {
    originX = x;
    originY = y;
    layout.setPosition(x, y);
  }

  protected boolean canMerge(Box2 oldChild, Box2 newChild) {
    // Finds oldChild by identity, replaces it in place and reports whether it was found.
    int len = childCount;
    for (int i = 0; i < len; i++)
      if (children[i] == oldChild) {
        children[i] = newChild;
        return true;
      }
    return false;
  }

  public Box2 hitTest(int x, int y) {
    return layout == null? null: layout.findChildAt(x, y);
  }

  public Rectangle getRect() {
    if (layout != null) {
      Rectangle result = new Rectangle(originX, originY, layout.getContentWidth(), layout.getContentHeight());
      // Position 18 keeps the origin and content size as they are. Position 19 moves the rectangle
      // by the offsets, and any other value replaces x and y with them.
      int align = getPosition();
      if (align != 18) {
        if (align == 19) {
          result.x += getEndOffset(result.width);
          result.y += getStartOffset(result.height);
        }
        else {
          result.x = getEndOffset(result.width);
          result.y = getStartOffset(result.height);
        }
      }
      return result;
    }
    return null;
  }
}
