/*
 * Turns a DOM tree into layout boxes. create makes the root RootBox, and createNode picks a box
 * class per node by tag: it checks the special HTML elements first, then falls back to BoxFactory
 * and finally to GroupBox. Some branches first write style properties into the node's user data so
 * the box built afterwards sees them: a link colour for a elements with href, and the colour, face
 * and size of font elements. A null result means the node gets no box.
 */
package com.quavatec.html.layout;

import com.quavatec.css.CssConstants;
import com.quavatec.css.CssValue;
import com.quavatec.css.PropertyMap;
import com.quavatec.html.HtmlUtil;
import com.quavatec.html.embed.*;
import com.quavatec.html.xm.InputField;
import com.quavatec.html.xm.SelectField;
import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.dom.TextNode;
import com.quavatec.xml.layout.AlignedBox2;
import com.quavatec.xml.layout.BlockBox;
import com.quavatec.xml.layout.Box2;
import com.quavatec.xml.layout.BoxFactory;
import com.quavatec.xml.layout.BreakBox;
import com.quavatec.xml.layout.GroupBox;
import com.quavatec.xml.layout.ImageBox;
import com.quavatec.xml.layout.LayoutFactory;
import com.quavatec.xml.layout.Row;
import com.quavatec.xml.layout.Table;
import com.quavatec.xml.layout.TextBox;
import java.awt.Color;

/**
 * Lays out HTML: maps each node to a box; the display of the HTML elements
 * comes from the default style sheet (StyleSheet).
 */
public class EmbedLayoutFactory extends BoxFactory {
  /**
   * Colour given to links whose style sets no colour of its own.
   */
  static final Color LINK_COLOR = new Color(0, 0, 0xee);
  /**
   * Indexed by the font size attribute minus one; sizes 6 and 7 both map to xxLargeSize.
   */
  static final CssValue[] FONT_SIZES = {CssValue.xSmallSize, CssValue.smallSize, CssValue.mediumSize,
      CssValue.largeSize, CssValue.xLargeSize, CssValue.xxLargeSize, CssValue.xxLargeSize};

  /**
   * The root box; a frameset page gives its frameset the whole viewer (FramedBox), and the
   * body's background colours the page when the root has none.
   */
  public Box2 create(Node node, Box2 parent, GrowableArray styles) {
    return new RootBox(this, node, parent, styles);
  }

  /**
   * Lays the page out with FramedBox. If the root has no background colour, it takes the colour of
   * the first BodyBox child that has one; the loop stops at the first non-null colour.
   */
  static class RootBox extends Row {
    RootBox(LayoutFactory factory, Node node, Box2 parent, GrowableArray styles) {
      super(factory, node, parent, styles);
      layout = new FramedBox(this);
      for (int i = 0; backgroundColor == null && i < getChildCount(); i++)
        if (getChild(i) instanceof BodyBox)
          backgroundColor = ((BodyBox) getChild(i)).getBackgroundColor();
    }
  }

  public Box2 createNode(Node node, Box2 parent, GrowableArray styles) {
    String tag = node.getTagName();
    // Tags are compared with ==, which matches only when getTagName returns the interned literal.
    if (tag == "CDATA") {
      // blanks between the rows and cells of a table, or around the body or frameset, make no box
      if ((parent instanceof Table || parent instanceof BlockBox || parent instanceof AlignedBox2
           || parent.getNode() != null && parent.getNode().getTagName() == "html")
          && ((TextNode) node).getText().trim().length() == 0)
        return null;
      // Text with any non-blank character, or blank text under any other parent, becomes a
      // TextBox.
      return new TextBox(node, parent);
    }
    if (tag == "img")
      return new ImageBox(node, parent, styles);
    if (tag == "br")
      return new BreakBox(node, parent);
    if (tag == "head" || tag == "title" || tag == "style" || tag == "script")
      return null;
    PropertyMap props = node.getUserData();
    // Done only when no colour is already set, so an author's colour wins. It happens before the
    // box is built below.
    if (tag == "a" && node.getAttribute("href") != null
        && (props == null || props.getEntry(CssConstants.KEY_COLOR) == null))
      node.ensureUserData().setEntry(CssConstants.KEY_COLOR, new CssValue(styles.add(LINK_COLOR), 21, 2), 0);
    if (tag == "font")
      parseFont(node, styles);
    if (tag == "frameset")
      return new FrameSet(this, node, parent, styles);
    if (tag == "frame")
      return new IFrame(node, parent, styles);
    if (tag == "iframe")
      return new IFrameBox(node, parent, styles);
    if (tag == "applet")
      return new AppletBox(node, parent, styles);
    // Form fields are found by node class, not tag; a hidden input gets no box at all.
    if (node instanceof InputField || node instanceof SelectField)
      return "hidden".equalsIgnoreCase(node.getAttribute("type")) ? null : new WidgetBox(node, parent, styles);
    if (tag == "pre")
      return new PreformattedBox(this, node, parent, styles);
    if (tag == "body")
      return new BodyBox(this, node, parent, styles);
    if (tag == "a" && node.getAttribute("href") != null)
      return new BodyBackground(this, node, parent, styles);
    // super may return null for an element it does not handle; GroupBox then gives every remaining
    // element a box.
    Box2 box = super.createNode(node, parent, styles);
    return box != null ? box : new GroupBox(this, node, parent, styles);
  }

  /** Takes font's color, face and size (1 to 7, or relative to 3 with + or -) into its style. */
  static void parseFont(Node node, GrowableArray styles) {
    PropertyMap map = node.ensureUserData();
    BodyBox.setColor(map, CssConstants.KEY_COLOR.intValue(), node.getAttribute("color"), styles);
    String s = node.getAttribute("face");
    if (s != null)
      map.setEntry(CssConstants.KEY_FONT_FAMILY, new CssValue(styles.add(s), 22, 2), 2);
    s = node.getAttribute("size");
    if (s != null && s.trim().length() > 0) {
      s = s.trim();
      // A leading '+' is removed before parsing and a '-' is left for the parse. Signed sizes
      // count from 3, so "+1" gives 4, i.e. largeSize.
      int size = HtmlUtil.parseIntSafe(s.charAt(0) == '+' ? s.substring(1) : s);
      if (s.charAt(0) == '+' || s.charAt(0) == '-')
        size += 3;
      // Clamped to 1..7, so "10" uses index 6 and "0" uses index 0.
      map.setEntry(CssConstants.KEY_FONT_SIZE, FONT_SIZES[Math.max(1, Math.min(7, size)) - 1], 2);
    }
  }
}
