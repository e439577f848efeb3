/*
 * Gives each child, up to the children array's length, offset zero and the full given size, so
 * every child spans the same extent.
 */
package com.quavatec.xml.layout;

public class ColumnLayout extends GridMeasure {
  public ColumnLayout(CompositeBox owner) {
    super(owner);
  }

  void distributeWidths(Box2[] children, int size, float excess) {
    int count = children.length;
    for (int i = 0; i < count; i++) {
      cellX[i] = 0;
      cellWidths[i] = size;
    }
  }
}
