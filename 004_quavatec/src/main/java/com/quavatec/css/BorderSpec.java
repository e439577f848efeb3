/*
 * Holds the style, width and colour of each of a box's four edges and fills them from a
 * PropertyMap of parsed CSS entries. fromProperties builds a fresh BorderSpec, while applyTo
 * overlays entries onto an existing one, such as a clone of DEFAULT. Both first apply the same
 * containsPair test as hasBorder. Both resolve widths through CssValues.resolveLength unless the
 * value has type 10. Both read colours from the shared properties array by the index stored in the
 * colour entry.
 */
package com.quavatec.css;

import com.quavatec.util.GrowableArray;
import java.awt.Color;

/**
 * A structure for style, width and color properties
 * of the four edges of a box.
 *
 */
public class BorderSpec {

  /**
   * Preset with style 12 and width 1 on every edge, gray top and left edges, and light gray right
   * and bottom edges; it is one mutable instance, so writing to its fields changes it for every
   * reader.
   */
  public static BorderSpec DEFAULT = new BorderSpec();
  static {
    DEFAULT.leftStyle = DEFAULT.rightStyle
    = DEFAULT.topStyle = DEFAULT.bottomStyle = 12;
    DEFAULT.leftWidth = DEFAULT.rightWidth = DEFAULT.topWidth = DEFAULT.bottomWidth = 1;
    DEFAULT.leftColor = DEFAULT.topColor = Color.gray;
    DEFAULT.rightColor = DEFAULT.bottomColor = Color.lightGray;
  }

  /**
   * Style codes as returned by a style entry's getValue; an edge that is never filled keeps 0.
   */
  public int leftStyle, rightStyle, topStyle, bottomStyle;
  /**
   * Each width is either the raw value of a type-10 entry or the result of CssValues.resolveLength
   * at the given depth.
   */
  public int leftWidth, rightWidth, topWidth, bottomWidth;
  /**
   * AWT Color references; an unfilled edge keeps null.
   */
  public Color leftColor, rightColor, topColor, bottomColor;

  public BorderSpec() {
  }

  /**
   * Copies all twelve fields into a new object, so applyTo can change the copy without touching
   * the source; Color objects cannot be changed, so sharing them is harmless.
   */
  public Object clone() {
    BorderSpec b = new BorderSpec();
    b.leftStyle = leftStyle;
    b.rightStyle = rightStyle;
    b.topStyle = topStyle;
    b.bottomStyle = bottomStyle;
    b.leftWidth = leftWidth;
    b.rightWidth = rightWidth;
    b.topWidth = topWidth;
    b.bottomWidth = bottomWidth;
    b.leftColor = leftColor;
    b.rightColor = rightColor;
    b.topColor = topColor;
    b.bottomColor = bottomColor;
    return b;
  }

  /**
   * True when the map passes the containsPair test that fromProperties and applyTo use to decide
   * whether to read any border entry.
   */
  public static boolean hasBorder(PropertyMap pmap) {
    return pmap.containsPair(0, 1048320);
  }

  /**
   * Returns null when that test fails. Otherwise an edge is filled only if its width entry exists,
   * so an edge without one keeps width 0, style 0 and a null colour. parent is used when a style
   * is set but no colour entry exists.
   */
  public static BorderSpec fromProperties(
    PropertyMap pmap,
    GrowableArray properties,
    Color parent,
    int depth)
  {
    if (pmap.containsPair(0, 1048320)) {
      BorderSpec b = new BorderSpec();
      CssValue w, s, c;
      w = pmap.getEntry(CssConstants.KEY_BORDER_TOP_WIDTH);
      if (w != null) {
        // Type 10 values are used as they are, e.g. value 3 gives topWidth 3; any other type goes
        // through resolveLength with depth.
        if (w.getType() == 10) {
          b.topWidth = w.getValue();
        } else {
          b.topWidth = CssValues.resolveLength(w, depth);
        }
        s = pmap.getEntry(CssConstants.KEY_BORDER_TOP_STYLE);
        // A missing style entry falls back to 12, the same style DEFAULT uses.
        b.topStyle = (s == null)
        ? 12
        : s.getValue();
        // With style 8 the colour lookup is skipped and the colour stays null; the right, bottom
        // and left edges below repeat this pattern.
        if (b.topStyle != 8) {
          c = pmap.getEntry(CssConstants.KEY_BORDER_TOP_COLOR);
          // The entry's value is an index into properties, the array that CssParser fills through
          // valueFactory.add.
          b.topColor = (c == null)
          ? parent : (Color)properties.get(c.getValue());
        }
      }
      w = pmap.getEntry(CssConstants.KEY_BORDER_RIGHT_WIDTH);
      if (w != null) {
        if (w.getType() == 10) {
          b.rightWidth = w.getValue();
        } else {
          b.rightWidth = CssValues.resolveLength(w, depth);
        }
        s = pmap.getEntry(CssConstants.KEY_BORDER_RIGHT_STYLE);
        b.rightStyle = (s == null)
        ? 12
        : s.getValue();
        if (b.rightStyle != 8) {
          c = pmap.getEntry(CssConstants.KEY_BORDER_RIGHT_COLOR);
          b.rightColor = (c == null)
          ? parent : (Color)properties.get(c.getValue());
        }
      }
      w = pmap.getEntry(CssConstants.KEY_BORDER_BOTTOM_WIDTH);
      if (w != null) {
        if (w.getType() == 10) {
          b.bottomWidth = w.getValue();
        } else {
          b.bottomWidth = CssValues.resolveLength(w, depth);
        }
        s = pmap.getEntry(CssConstants.KEY_BORDER_BOTTOM_STYLE);
        b.bottomStyle = (s == null)
        ? 12
        : s.getValue();
        if (b.bottomStyle != 8) {
          c = pmap.getEntry(CssConstants.KEY_BORDER_BOTTOM_COLOR);
          b.bottomColor = (c == null)
          ? parent : (Color)properties.get(c.getValue());
        }
      }
      w = pmap.getEntry(CssConstants.KEY_BORDER_LEFT_WIDTH);
      if (w != null) {
        if (w.getType() == 10) {
          b.leftWidth = w.getValue();
        } else {
          b.leftWidth = CssValues.resolveLength(w, depth);
        }
        s = pmap.getEntry(CssConstants.KEY_BORDER_LEFT_STYLE);
        b.leftStyle = (s == null)
        ? 12
        : s.getValue();
        if (b.leftStyle != 8) {
          c = pmap.getEntry(CssConstants.KEY_BORDER_LEFT_COLOR);
          b.leftColor = (c == null)
          ? parent : (Color)properties.get(c.getValue());
        }
      }
      return b;
    }
    return null;
  }

  /**
   * Changes this object in place. Unlike fromProperties, a missing width, style or colour entry
   * keeps the current field value rather than falling back to 12 or parent.
   */
  public void applyTo(
    PropertyMap pmap,
    GrowableArray properties,
    Color parent,
    int depth)
  {
    if (pmap.containsPair(0, 1048320)) {
      CssValue w, s, c;
      w = pmap.getEntry(CssConstants.KEY_BORDER_TOP_WIDTH);
      if (w != null) {
        if (w.getType() == 10) {
          topWidth = w.getValue();
        } else {
          topWidth = CssValues.resolveLength(w, depth);
        }
      }
      // Style and colour are read only when the width, whether new or already held, is positive,
      // so a width entry of 0 leaves the previous style and colour in place.
      if (topWidth > 0) {
        s = pmap.getEntry(CssConstants.KEY_BORDER_TOP_STYLE);
        if (s != null) {
          topStyle = s.getValue();
        }
        if (topStyle != 8) {
          c = pmap.getEntry(CssConstants.KEY_BORDER_TOP_COLOR);
          if (c != null) {
            topColor = (Color)properties.get(c.getValue());
          }
        }
      }
      w = pmap.getEntry(CssConstants.KEY_BORDER_RIGHT_WIDTH);
      if (w != null) {
        if (w.getType() == 10) {
          rightWidth = w.getValue();
        } else {
          rightWidth = CssValues.resolveLength(w, depth);
        }
      }
      if (rightWidth > 0) {
        s = pmap.getEntry(CssConstants.KEY_BORDER_RIGHT_STYLE);
        if (s != null) {
          rightStyle = s.getValue();
        }
        if (rightStyle != 8) {
          c = pmap.getEntry(CssConstants.KEY_BORDER_RIGHT_COLOR);
          if (c != null) {
            rightColor = (Color)properties.get(c.getValue());
          }
        }
      }
      w = pmap.getEntry(CssConstants.KEY_BORDER_BOTTOM_WIDTH);
      if (w != null) {
        if (w.getType() == 10) {
          bottomWidth = w.getValue();
        } else {
          bottomWidth = CssValues.resolveLength(w, depth);
        }
      }
      if (bottomWidth > 0) {
        s = pmap.getEntry(CssConstants.KEY_BORDER_BOTTOM_STYLE);
        if (s != null) {
          bottomStyle = s.getValue();
        }
        if (bottomStyle != 8) {
          c = pmap.getEntry(CssConstants.KEY_BORDER_BOTTOM_COLOR);
          if (c != null) {
            bottomColor = (Color)properties.get(c.getValue());
          }
        }
      }
      w = pmap.getEntry(CssConstants.KEY_BORDER_LEFT_WIDTH);
      if (w != null) {
        if (w.getType() == 10) {
          leftWidth = w.getValue();
        } else {
          leftWidth = CssValues.resolveLength(w, depth);
        }
      }
      if (leftWidth > 0) {
        s = pmap.getEntry(CssConstants.KEY_BORDER_LEFT_STYLE);
        if (s != null) {
          leftStyle = s.getValue();
        }
        if (leftStyle != 8) {
          c = pmap.getEntry(CssConstants.KEY_BORDER_LEFT_COLOR);
          if (c != null) {
            leftColor = (Color)properties.get(c.getValue());
          }
        }
      }
    }
  }
}
