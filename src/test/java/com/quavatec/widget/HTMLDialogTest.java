package com.quavatec.widget;

import static org.junit.Assert.*;

import com.quavatec.xml.gui.BrowserView;
import com.quavatec.xml.gui.DocumentViewer;
import com.quavatec.xml.gui.XContainer;
import com.quavatec.xml.layout.Box2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.Test;

/** The help dialog lays out, paints and scrolls a page; a click on its link reaches the dialog's filter. */
public class HTMLDialogTest {

  static final String PAGE = "<html><head><title>Help</title></head><body><h1>The Farm</h1>"
      + "<p>" + "The boids move about the field and the tool bar starts them. ".repeat(8) + "</p>"
      + "<ul><li>Start</li><li>Stop</li></ul>"
      + "<table><tr><td>Add</td><td>adds a boid</td></tr><tr><td>Reset</td><td>empties the world</td></tr></table>"
      + "<p>See <a href=\"wizard.html?topic=wizard\">the wizard</a>.</p></body></html>";

  static BrowserView view(Container c) {
    for (Component k : c.getComponents()) {
      if (k instanceof BrowserView) return (BrowserView) k;
      if (k instanceof Container && view((Container) k) != null) return view((Container) k);
    }
    return null;
  }

  /** The i-th box of the tag in reading order (a list item has two boxes of one size: marker pair and content) */
  static Rectangle box(BrowserView v, String tag, int i) {
    Vector<Rectangle> r = new Vector<Rectangle>();
    for (Object b : v.getBoxesByTag(tag))
      if (!r.contains(((Box2) b).getRect())) r.add(((Box2) b).getRect());
    r.sort((m, n) -> m.y != n.y ? m.y - n.y : m.x - n.x);
    return r.get(i);
  }

  @Test
  public void showsPageAndFiltersLinkClick() throws Exception {
    HTMLDialog d = new HTMLDialog(new Frame(), PAGE, "Help browser", false);
    d.setSize(500, 300);
    d.setVisible(true);
    BrowserView v = view(d);
    for (int i = 0; i < 100 && (v.getRenderStatus() != DocumentViewer.RENDER_DONE
        || v.getBoxesByTag("a").isEmpty() || box(v, "a", 0).width == 0); i++)
      Thread.sleep(50);

    Rectangle h1 = box(v, "h1", 0), p = box(v, "p", 0), li0 = box(v, "li", 0), li1 = box(v, "li", 1);
    Rectangle td0 = box(v, "td", 0), td1 = box(v, "td", 1), td2 = box(v, "td", 2), a = box(v, "a", 0);
    assertTrue(h1.height > li0.height && p.y >= h1.y + h1.height);      // larger heading above the text
    assertTrue(p.height >= 3 * li0.height && p.x + p.width <= v.getWidth()); // paragraph wrapped to the width
    assertTrue(li1.y >= li0.y + li0.height && li0.x > p.x);              // items stacked and indented
    assertTrue(td1.y == td0.y && td1.x >= td0.x + td0.width && td2.y >= td0.y + td0.height); // rows and columns

    BufferedImage img = new BufferedImage(v.getWidth(), v.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    g.setClip(0, 0, img.getWidth(), img.getHeight()); // as AWT paints
    v.paint(g);
    int linkPixels = 0;
    for (int x = a.x; x < a.x + a.width; x++)
      for (int y = a.y; y < a.y + a.height; y++) {
        int rgb = img.getRGB(x, y);
        if ((rgb & 0xff) > ((rgb >> 16) & 0xff) + 80) linkPixels++;
      }
    assertTrue("link painted in its colour", linkPixels > 20);

    XContainer xc = v.getWrapper();
    xc.setScrollPosition(0, 40);
    assertEquals(40, xc.getScrollPosition().y);
    assertEquals(0, DocumentViewer.getScrollPane(v).getBounds(new Rectangle()).y); // where Swing paints the pane

    v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
        a.x + a.width / 2, a.y + a.height / 2, 1, false, MouseEvent.BUTTON1));
    assertEquals("wizard", d.getProperty("topic"));
    assertFalse(d.isDisplayable());
  }
}
