/*
 * Lays out the owner's children into horizontal lines within a container width. One pass walks the
 * children and tracks the width left on the line. Floats that fit are placed at once; the rest are
 * queued and flushed after the next finished line. A child with kind bit 0x10, or one that
 * simplify splits, ends the current line. Spacing, border widths and the float clear stacks feed
 * into currentY, and itemOffsets records each line's offset from the starting y.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.CssValue;
import java.awt.Point;
import java.util.Vector;

public class LineLayout extends BlockFormatter {
  public LineLayout(Box owner) {
    super(owner);
  }

  protected void layoutLine(int containerWidth) {
    Vector later = null;
    FlowBox line = null;
    boolean advance = true;
    boolean newLine = false;
    Box2 child = null;
    currentY += cellOffsets[3];
    currentY += cellOffsets[1];
    currentY += owner.borderStyle == null? 0: owner.borderStyle.topWidth;
    // Width left on the current line: a 600-wide container with a 100-pixel left float leaves 500.
    int flags = containerWidth - leftClear.x - rightClear.x;
    int preferred = 0;
    int lineMargin = 0;
    int baseLine = 0;
    int index = 0;
    int baseY = currentY;
    // advance is false while the current child still has to be handled again
    while (!advance || index < owner.childCount) {
      if (advance) {
        child = owner.getChild(index++);
        baseLine = child.getPosition();
      }
      int kind = child.getKind();
      // Children whose position is not 18 take no part in line flow.
      if (baseLine != 18) {
        advance = true;
        continue;
      }
      if (child.getFloatSide() != 0) {
        if (child instanceof ViewBox) {
          ViewBox viewBox = (ViewBox) child;
          CssValue value = viewBox.widthValue;
          if (value != null && value.getType() == 1)
            preferred = Math.max(child.getSizeFor(0), containerWidth * value.getValue() / 100);
          else
            preferred = child.getWidth(0);
        } else
          preferred = child.getWidth(0);
        // floats that do not fit are placed after the current line
        if (flags < preferred) {
          if (later == null)
            later = new Vector(2, 4);
          later.addElement(child);
          continue;
        }
        // Placing the float moves the clear points, so the width already used on the line is kept
        // and taken off the new available width.
        int used = containerWidth - leftClear.x - rightClear.x - flags;
        placeFloat(child, containerWidth, preferred);
        flags = containerWidth - leftClear.x - rightClear.x - used;
        continue;
      }
      int extent = child.getClear();
      if ((kind & 0x10) != 0) {
        newLine = true;
        // With a line open, the breaking child is handled again once that line has been placed.
        advance = line == null;
      }
      else {
        if (line == null)
          line = new FlowBox(owner);
        if (advance)
          flags -= child.getWidth(0);
        else {
          advance = true;
          flags -= child.getWidth(0);
        }
        Box2 simple = child.simplify();
        // A split child puts its first part on this line, ends the line and is handled again as
        // the merged remainder on a fresh line.
        if (simple != child) {
          child = child.merge(simple);
          child.getWidth(0);
          line.addChild3(simple);
          newLine = true;
          advance = false;
        }
        else
          line.addChild3(child);
      }
      if (newLine) {
        lineMargin = placeLine(line, child, extent, containerWidth, lineMargin, baseY);
        line = null;
        if (later != null && later.size() > 0)
          flushFloats(later, containerWidth);
        newLine = false;
        flags = containerWidth - leftClear.x - rightClear.x;
      }
    }
    if (line != null) {
      addLine(line);
      line.setSize(containerWidth, line.getWidth(1));
      int h = line.getWidth(1);
      int gap = resolveWidth(line, lineMargin);
      itemHeights[itemCount-1] = h;
      if (h != 0) {
        currentY += gap;
        itemOffsets[itemCount-1] = currentY - baseY;
        currentY += h;
        line.getMarginLeft();
      }
      else {
        int max = Math.max(gap, line.getMarginLeft());
        itemOffsets[itemCount-1] = currentY + max - baseY;
        currentY += max;
      }
      int bottom = currentY + line.getMarginTop();
      // Floats whose bottom the line has now passed are popped, restoring the earlier clear
      // points.
      if (bottom >= leftClear.y || bottom >= rightClear.y) {
        while (leftClear.y <= bottom && !leftStack.isEmpty())
          leftClear = (Point) leftStack.pop();
        while (rightClear.y <= bottom && !rightStack.isEmpty())
          rightClear = (Point) rightStack.pop();
      }
      if (later != null && later.size() > 0)
        flushFloats(later, containerWidth);
    }
    else
      if (later != null && later.size() > 0)
        flushFloats(later, containerWidth);
    // The extra slot after the last line records the total height of the lines.
    itemOffsets[itemCount] = currentY - baseY;
    currentY += cellOffsets[4];
    currentY += cellOffsets[2];
    currentY += owner.borderStyle == null? 0: owner.borderStyle.bottomWidth;
  }
}
