/*
 * Resolves a box's top, right, bottom and left offsets, read once from a PropertySet, into pixel
 * positions relative to a parent size. zIndex is taken only from a unit-10 z-index value and stays
 * 0 otherwise. apply writes into a Rectangle, while the getters return single edges, giving 0 or a
 * caller's default when an edge is absent.
 */
package com.quavatec.style;

import java.awt.Rectangle;

/**
 * An Offsets instance holds the layer, the z-index and the
 * edge offsets used to place a rectangle.
 */

public class Offsets {

  int layer;
  int zIndex;

  CssValue top;
  CssValue right;
  CssValue bottom;
  CssValue left;


  public Offsets(int layer, PropertySet properties) {
    this.layer = layer;
    top = properties.valueFor(PropertyKeys.TOP);
    right = properties.valueFor(PropertyKeys.RIGHT);
    bottom = properties.valueFor(PropertyKeys.BOTTOM);
    left = properties.valueFor(PropertyKeys.LEFT);

    CssValue z = properties.valueFor(PropertyKeys.Z_INDEX);
    if(z != null && z.getUnit() == 10) {
      zIndex = z.getValue();
    }
  }

  public int getLayer() {
    return this.layer;
  }

  public int getZIndex() {
    return this.zIndex;
  }

  /**
   * Top must come before bottom and left before right, because height and width are computed from
   * the new y and x: with parentHeight 200, top 10% and bottom 50% give y = 20 and height = 100 -
   * 20 = 80. Bottom and right are thus edge positions measured from the parent's origin.
   */
  public void apply(Rectangle rect, int parentWidth, int parentHeight, int baseLength) {
    if (top != null) {
      rect.y = resolveLength(top, parentHeight, baseLength);
    }
    if (bottom != null) {
      rect.height = resolveLength(bottom, parentHeight, baseLength) - rect.y;
    }
    if (left != null) {
      rect.x = resolveLength(left, parentWidth, baseLength);
    }
    if (right != null) {
      rect.width = resolveLength(right, parentWidth, baseLength) - rect.x;
    }
  }

  // unit 1 is a percentage of baseLength, unit 0 resolves to zero
  private int resolveLength(CssValue length, int baseLength, int fontSize) {
    // apply passes the parent size as baseLength and its own baseLength as fontSize. Integer
    // division truncates, so 33% of 10 is 3; unit-10 numbers also go through toPixels here, unlike
    // in CssValue.resolve.
    switch (length.getUnit()) {
    case 1:
      return (baseLength * length.getValue()) / 100;
    case 0:
      return 0;
    default:
      return CssParser.toPixels(length, fontSize);
    }
  }

  public int getTop(int baseLength, int fontSize) {
    return (this.top == null ? 0 : resolveLength(this.top, baseLength, fontSize));
  }

  public int getBottom(int baseLength, int fontSize) {
    return (this.bottom == null ? 0 : resolveLength(this.bottom, baseLength, fontSize));
  }

  public int getLeft(int baseLength, int fontSize) {
    return (this.left == null ? 0 : resolveLength(this.left, baseLength, fontSize));
  }

  public int getRight(int baseLength, int fontSize) {
    return (this.right == null ? 0 : resolveLength(this.right, baseLength, fontSize));
  }

  /**
   * An absent left edge returns defaultLength rather than 0, so an explicit zero and a missing
   * edge can give different results.
   */
  public int getLeftOrDefault(int defaultLength, int baseLength, int fontSize) {
    return (this.left == null ? defaultLength : resolveLength(this.left, baseLength, fontSize));
  }

  public int getTopOrDefault(int defaultLength, int baseLength, int fontSize) {
    return (this.top == null ? defaultLength : resolveLength(this.top, baseLength, fontSize));
  }
}
