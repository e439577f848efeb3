package com.quavatec.xml.layout;

import com.quavatec.css.BorderSpec;
import com.quavatec.css.CssConstants;
import com.quavatec.css.CssValue;
import com.quavatec.css.CssValues;
import com.quavatec.css.PropertyMap;
import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * The block box: a CompositeBox whose children are laid out in lines and
 * stacked blocks by a BlockFormatter.
 */
public class Box extends CompositeBox {
  /** The border widths, or null when the box has no border. */
  Insets border;
  CssValue textAlign;
  float verticalAlign = -1f;
  Vector attached;

  public Box(LayoutFactory factory, Node node, Box2 parent, GrowableArray styles) {
    this(factory, node, parent, styles, true);
  }

  public Box(LayoutFactory factory, Node node, Box2 parent, GrowableArray styles, boolean defaultLayout) {
    super(factory, node, parent, styles);
    if (defaultLayout)
      layout = new BlockFormatter(this);
  }

  /** Creates the content box of a list item: the node's children without its style. */
  public Box(LayoutFactory factory, Box2 parent, GrowableArray styles, Node node) {
    this.parent = parent;
    this.node = node;
    buildChildren(factory, styles);
    layout = new BlockFormatter(this);
  }

  /** Creates an anonymous box inside the given parent. */
  public Box(Box2 parent) {
    this.parent = parent;
  }

  static Insets insets(BorderSpec b) {
    return b == null ? null : new Insets(b.topWidth, b.leftWidth, b.bottomWidth, b.rightWidth);
  }

  protected void onStylesApplied(GrowableArray styles) {
    parseAttributes(styles);
  }

  /** Takes presentational attributes of the node into its style: align as text-align. */
  protected void parseAttributes(GrowableArray styles) {
    parseAlign();
  }

  void parseAlign() {
    String s = node.getAttribute("align");
    if (s != null)
      node.ensureUserData().setEntryIfNotNull(CssConstants.KEY_TEXT_ALIGN.intValue(), CssValue.parseTextAlign(s.toLowerCase().intern()), 2);
  }

  /** Maps the width, height, bgcolor and align attributes onto style properties. */
  protected void parseCellAttributes(GrowableArray styles) {
    PropertyMap map = node.ensureUserData();
    String s = node.getAttribute("width");
    if (s != null)
      map.setEntryIfNotNull(CssConstants.KEY_WIDTH.intValue(), CssValue.parseValue(s, s.length()), 2);
    s = node.getAttribute("height");
    if (s != null)
      map.setEntryIfNotNull(CssConstants.KEY_HEIGHT.intValue(), CssValue.parseValue(s, s.length()), 2);
    s = node.getAttribute("bgcolor");
    if (s != null && CssValues.parseColor(s) != null)
      map.setEntry(CssConstants.KEY_BACKGROUND_COLOR, new CssValue(styles.add(CssValues.parseColor(s)), 21, 2), 2);
    parseAlign();
  }

  public void applyRule(PropertyMap props, GrowableArray styles) {
    textAlign = props.getEntry(CssConstants.KEY_TEXT_ALIGN);
    CssValue v = props.getEntry(CssConstants.KEY_VERTICAL_ALIGN);
    verticalAlign = v == null || v.getType() != 0 ? -1f : v.getValue() == 40 ? 0f : v.getValue() == 42 ? 1f : 0.5f;
    super.applyRule(props, styles);
    border = insets(borderStyle);
  }

  public int getKind() {
    return 16;
  }

  /** Every block box places its own floats. */
  boolean isFormattingRoot() {
    return true;
  }

  Box getFormattingBox() {
    return this;
  }

  /** Registers a block laid out inside this one. */
  void attachTo(Box row) {
    if (row.attached == null)
      row.attached = new Vector();
    if (!row.attached.contains(this))
      row.attached.addElement(this);
  }

  void detach(Box child) {
    if (attached != null)
      attached.removeElement(child);
  }

  /** Adds an absolutely positioned box to the boxes this block places and paints. */
  void addPositioned(Box2 box, Rectangle bounds) {
    ((BlockFormatter) layout).setItemBounds(box, bounds);
  }

  /** Tells the enclosing boxes that the size of this one changed after a layout. */
  void sizeChanged(boolean width, boolean height) {
    if (parent != null)
      parent.invalidate(width, height);
  }

  /** The share of free space put before the content: text-align (0) or vertical-align (1). */
  float getAlignment(int axis) {
    if (axis == 1 && verticalAlign >= 0f)
      return verticalAlign;
    return getFloat(axis);
  }

  protected float getFloat(int axis) {
    if (axis == 0 && textAlign != null)
      return textAlign.getValue() == 23 ? 1f : textAlign.getValue() == 61 ? 0.5f : 0f;
    return super.getFloat(axis);
  }

  protected boolean hasExpandable(int axis) {
    CssValue v = axis == 0 ? widthValue : heightValue;
    return axis == 0 ? v == null || v.getType() == 1 : v != null && v.getType() == 1;
  }

  protected boolean isRelativeSize(int axis) {
    return hasExpandable(axis);
  }

  CssValue getCssWidth() {
    return widthValue;
  }

  CssValue getCssHeight() {
    return heightValue;
  }

  void paintBorder(Graphics g, int x, int y, int w, int h) {
    if (borderStyle != null)
      paintBorders(g, x, y, w, h);
  }

  /** Puts the marker of an item with list-style-position inside before the content. */
  void setMarker(MarkerBox marker) {
    addChild(marker);
    System.arraycopy(children, 0, children, 1, childCount - 1);
    children[0] = marker;
  }

  CompositeBox getParentBox() {
    return parent instanceof CompositeBox ? (CompositeBox) parent : null;
  }

  public int getMinimumSize(int axis) {
    return getWidth(axis);
  }
}
