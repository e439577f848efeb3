/*
 * Holds the four side values of a box, such as border widths or paddings, as CssValue objects,
 * with pixel results for them in the computed fields. The static parse methods copy four entries
 * from a PropertySet, the getters sum pairs of sides, merge overlays one set onto another, and
 * resolve fills the computed fields from the side values. The computed fields are written only by
 * resolve and the setters, so sides that resolve skips keep their earlier values, zero at first.
 */
package com.quavatec.style;

public class BoxSides {

  public static final int TOP = 0;
  public static final int RIGHT = 1;
  public static final int BOTTOM = 2;
  public static final int LEFT = 3;


  public CssValue top;
  public CssValue right;
  public CssValue bottom;
  public CssValue left;

  public int computedBottom;
  public int computedLeft;
  public int computedRight;
  public int computedTop;

  /**
   * Returns null, not an empty instance, unless properties.hasAny(0, 15) is true, so callers must
   * handle a null result.
   */
  public static BoxSides parseBorderWidths(PropertySet properties) {
    if(properties.hasAny(0, 15)) {
      BoxSides values = new BoxSides();
      values.top = properties.valueAt(PropertyKeys.BORDER_TOP_WIDTH.intValue());
      values.right = properties.valueAt(PropertyKeys.BORDER_RIGHT_WIDTH.intValue());
      values.bottom = properties.valueAt(PropertyKeys.BORDER_BOTTOM_WIDTH.intValue());
      values.left = properties.valueAt(PropertyKeys.BORDER_LEFT_WIDTH.intValue());
      return values;
    }
    return null;
  }

  /**
   * Same pattern as parseBorderWidths, gated on hasAny(0, 240) and reading the four padding keys.
   */
  public static BoxSides parsePaddings(PropertySet properties) {
    if(properties.hasAny(0, 240)) {
      BoxSides values = new BoxSides();
      values.top = properties.valueAt(PropertyKeys.PADDING_TOP.intValue());
      values.right = properties.valueAt(PropertyKeys.PADDING_RIGHT.intValue());
      values.bottom = properties.valueAt(PropertyKeys.PADDING_BOTTOM.intValue());
      values.left = properties.valueAt(PropertyKeys.PADDING_LEFT.intValue());
      return values;
    }
    return null;
  }

  /**
   * Adds only sides whose unit is 1, the percentage unit, taking their raw value: bottom 10% and
   * right 5% give 15; other units and null sides add nothing.
   */
  public int getFixedBottomRight() {
    int value = 0;
    if (this.bottom != null) {
      if (this.bottom.getUnit() == 1)
        value += this.bottom.getValue();
    }
    if (this.right != null) {
      if (this.right.getUnit() == 1)
        value += this.right.getValue();
    }
    return value;
  }

  public int getFixedTopLeft() {
    int value = 0;
    if (this.top != null) {
      if (this.top.getUnit() == 1)
        value += this.top.getValue();
    }
    if (this.left != null) {
      if (this.left.getUnit() == 1)
        value += this.left.getValue();
    }
    return value;
  }

  /**
   * Unlike getFixedBottomRight, every non-null side goes through CssValue.resolve, so unit-10
   * sides add their value and all others go through CssParser.toPixels.
   */
  public int getBottomRight(int baseLength) {
    return (this.bottom == null ? 0 : this.bottom.resolve(baseLength)) +
           (this.right == null ? 0 : this.right.resolve(baseLength));
  }

  public int getTopLeft(int baseLength) {
    return (this.top == null ? 0 : this.top.resolve(baseLength)) +
           (this.left == null ? 0 : this.left.resolve(baseLength));
  }

  /**
   * Non-null sides of other replace this object's sides and null ones leave them; a null other is
   * ignored and the computed fields are not touched.
   */
  public void merge(BoxSides other) {
    if (other != null) {
      if (other.top != null) this.top = other.top;
      if (other.bottom != null) this.bottom = other.bottom;
      if (other.right != null) this.right = other.right;
      if (other.left != null) this.left = other.left;
    }
  }

  /**
   * The setters write only the computed pixel fields, not the CssValue sides, so a later resolve
   * call can overwrite them.
   */
  public void setTop(int length) {
    this.computedTop = length;
  }

  public void setLeft(int length) {
    this.computedLeft = length;
  }

  public void setRight(int length) {
    this.computedRight = length;
  }

  public void setBottom(int length) {
    this.computedBottom = length;
  }

  // unit 10 is taken as is, units 2 to 9 are converted to pixels
  public void resolve(int baseLength) {
    // Sides with any other unit, such as percentages (1) or keywords (0), leave their computed
    // field unchanged, so a value set earlier through setTop stays in place.
    if (this.top != null) {
      int unit = this.top.getUnit();
      if (unit == 10) {
        this.computedTop = this.top.getValue();
      } else if (unit >= 2 && unit <= 9) {
        this.computedTop = CssParser.toPixels(this.top, baseLength);
      }
    }
    if (this.right != null) {
      int unit = this.right.getUnit();
      if (unit == 10) {
        this.computedRight = this.right.getValue();
      } else if (unit >= 2 && unit <= 9) {
        this.computedRight = CssParser.toPixels(this.right, baseLength);
      }
    }
    if (this.left != null) {
      int unit = this.left.getUnit();
      if (unit == 10) {
        this.computedLeft = this.left.getValue();
      } else if (unit >= 2 && unit <= 9) {
        this.computedLeft = CssParser.toPixels(this.left, baseLength);
      }
    }
    if (this.bottom != null) {
      int unit = this.bottom.getUnit();
      if (unit == 10) {
        this.computedBottom = this.bottom.getValue();
      } else if (unit >= 2 && unit <= 9) {
        this.computedBottom = CssParser.toPixels(this.bottom, baseLength);
      }
    }
  }

  /**
   * Looks only at the CssValue sides; the computed fields are ignored.
   */
  public boolean hasAny() {
    return this.bottom != null || this.right != null ||
           this.top != null || this.left != null;
  }

}
