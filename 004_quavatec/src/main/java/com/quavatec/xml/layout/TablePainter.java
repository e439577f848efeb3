/*
 * Paints a block's floated boxes, skipping those with visibility 9 and any whose bounds miss the
 * clip. A float's position comes from its own offsets against the content size, or from its stored
 * rectangle shifted by the paint offset and, for position 21, by the enclosing scroll pane's
 * scroll position; the box's origin is updated to match.
 */
package com.quavatec.xml.layout;

import com.quavatec.widget.CScrollPane;
import com.quavatec.xml.gui.DocumentViewer;
import java.awt.Graphics;
import java.awt.Rectangle;

public class TablePainter extends BlockFormatter {
  public TablePainter(Box owner) {
    super(owner);
  }

  protected void paintFloats(Graphics graphics, Rectangle clip, int dx, int dy) {
    dy -= cellOffsets[1];
    for (int i = 0; i < floatCount; i++) {
      Box2 box = floats[i];
      if (box.getVisibility() != 9) {
        Rectangle rect = floatBounds[i];
        int baseline = box.getPosition();
        if (baseline == 20) {
          scratchRect.x = box.getEndOffset(contentWidth);
          scratchRect.y = box.getStartOffset(contentHeight);
          // The origin is reset only when the computed position differs from the stored one.
          if (scratchRect.x != rect.x || scratchRect.y != rect.y) {
            rect.x = scratchRect.x;
            rect.y = scratchRect.y;
            box.setOrigin(rect.x, rect.y);
          }
        }
        else {
          scratchRect.x = rect.x + dx;
          scratchRect.y = rect.y + dy;
          if (baseline == 21) {
            // shifted by the position of the enclosing scroll pane
            CScrollPane scroll =
                DocumentViewer.getScrollPane(owner.getPanel());
            if (scroll != null) {
              scratchRect.x += scroll.getScrollX();
              scratchRect.y += scroll.getScrollY();
              box.setOrigin(scratchRect.x, scratchRect.y);
            }
          }
        }
        // scratchRect is a shared field reused for every float.
        scratchRect.width = rect.width;
        scratchRect.height = rect.height;
        if (scratchRect.intersects(clip))
          box.paint(graphics);
      }
    }
  }
}
