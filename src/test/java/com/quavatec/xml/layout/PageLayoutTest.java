/*
 * Renders a small HTML page in an XContainer inside a visible JFrame and checks the resulting
 * boxes. It covers the style sheet colour on a heading, list markers and their lettering, and a
 * picture loaded from a temporary PNG. Helpers find the DocumentViewer inside the container, pick
 * the i-th box of a tag in reading order, and descend to a box's last text box. Because the
 * picture loads asynchronously, the test polls until its position settles before asserting. A
 * visible frame requires a non-headless environment.
 */
package com.quavatec.xml.layout;

import static org.junit.Assert.*;

import com.quavatec.xml.gui.DocumentViewer;
import com.quavatec.xml.gui.XContainer;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class PageLayoutTest {

  /**
   * Depth-first search of the component tree for the first DocumentViewer; returns null if there
   * is none.
   */
  static DocumentViewer viewer(Container c) {
    for (Component k : c.getComponents()) {
      DocumentViewer d = k instanceof DocumentViewer ? (DocumentViewer) k
          : k instanceof Container ? viewer((Container) k) : null;
      if (d != null)
        return d;
    }
    return null;
  }

  /** The i-th box of the tag, in reading order. */
  static CompositeBox box(DocumentViewer dv, String tag, int i) {
    java.util.List<Box2> boxes = new java.util.ArrayList<Box2>(dv.getBoxesByTag(tag));
    boxes.removeIf(x -> x.getParent().getNode() == x.getNode());   // the content box of a list item
    // Sorting by y, then x, makes index i follow reading order.
    boxes.sort((x, y) -> x.getOriginY() != y.getOriginY() ? x.getOriginY() - y.getOriginY() : x.getOriginX() - y.getOriginX());
    return (CompositeBox) boxes.get(i);
  }

  /**
   * Follows the last child down through composite boxes to a TextBox; any other leaf type would
   * fail the cast.
   */
  static TextBox text(CompositeBox b) {
    Box2 c = b.getChild(b.getChildCount() - 1);
    return c instanceof TextBox ? (TextBox) c : text((CompositeBox) c);
  }

  @Test
  public void styleSheetListMarkersAndPictureInXContainer() throws Exception {
    File png = File.createTempFile("pic", ".png");
    png.deleteOnExit();
    BufferedImage pic = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
    Graphics pg = pic.getGraphics();
    pg.setColor(Color.red);
    pg.fillRect(0, 0, 20, 10);
    ImageIO.write(pic, "png", png);
    // The page has a red h2, an unordered list of two items, an ordered list whose second item
    // asks for upper-alpha, and a paragraph with the picture given by an absolute file URI.
    String page = "<html><head><title>T</title><style>h2 { color: #ff0000 }</style></head><body>"
        + "<h2>Part</h2><ul><li>one</li><li>two</li></ul><ol><li>x</li><li style='list-style-type: upper-alpha'>y</li></ol>"
        + "<p>A picture: <img src=\"" + png.toURI() + "\"></p></body></html>";
    XContainer xc = new XContainer();
    JFrame f = new JFrame();
    f.getContentPane().add(xc);
    f.setSize(400, 600);
    f.setVisible(true);
    try {
      xc.setPageContent(page, new URL("file:/tmp/"), "text/html");
      DocumentViewer dv = viewer(xc);
      ImageBox img = null;
      // wait until the picture has kept its place for a while: the layout is done
      for (int i = 0, y = 0, still = 0; i < 100 && still < 5; i++, y = img == null ? 0 : img.getOriginY()) {
        // With at most 100 polls of 100 ms, the wait is bounded near 10 s. It ends after 5 polls
        // in a row at the same positive y, which the loop update carries forward from the previous
        // poll.
        Thread.sleep(100);
        if (dv.getBoxesByTag("img").size() > 0)
          img = (ImageBox) dv.getBoxesByTag("img").get(0);
        still = img != null && img.getOriginY() > 0 && img.getOriginY() == y ? still + 1 : 0;
      }
      // the rule of the page's style sheet applied
      assertEquals(Color.red, text(box(dv, "h2", 0)).color);
      // list items with bullets left of their text
      for (int i = 0; i < 2; i++) {
        CompositeBox li = box(dv, "li", i);
        MarkerBox bullet = (MarkerBox) li.getChild(0);
        // Unordered-list markers carry no text.
        assertNull(bullet.text);
        assertTrue(bullet.getOriginX() < text(li).getOriginX());
      }
      // Index 3 is the second item of the ordered list, which the upper-alpha style turns into
      // "B.".
      assertEquals("B.", ((MarkerBox) box(dv, "li", 3).getChild(0)).text);   // counted among its list
      // the picture shown at its size
      assertEquals(20, img.getWidth(0));
      assertEquals(10, img.getWidth(1));
      BufferedImage shot = new BufferedImage(xc.getWidth(), xc.getHeight(), BufferedImage.TYPE_INT_RGB);
      // Painted on the event thread into an offscreen image the size of the container.
      SwingUtilities.invokeAndWait(() -> xc.paint(shot.getGraphics()));
      Rectangle r = img.getRect();
      // The picture's centre (10, 5 inside it) is mapped from viewer to container coordinates,
      // where the shot was taken, and must be red.
      Point at = SwingUtilities.convertPoint(dv, r.x + 10, r.y + 5, xc);
      assertEquals(Color.red.getRGB(), shot.getRGB(at.x, at.y));
    }
    finally {
      f.dispose();
    }
  }
}
