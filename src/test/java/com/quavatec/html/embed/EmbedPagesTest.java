/*
 * Browser-level checks: each test registers HTML with a PageServer, shows it in a real AWT frame,
 * and polls with waitFor until loading and layout are done. It then inspects the frame panes, the
 * layout boxes found by tag, or the painted pixels. Boxes are ordered by position, so "the i-th p"
 * means the i-th in reading order.
 */
package com.quavatec.html.embed;

import static com.quavatec.html.embed.PageServer.waitFor;
import static org.junit.Assert.*;

import com.quavatec.xml.gui.BrowserView;
import com.quavatec.xml.gui.DocumentViewer;
import com.quavatec.xml.gui.XContainer;
import com.quavatec.xml.layout.Box2;
import com.quavatec.xml.layout.CompositeBox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.tools.ToolProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Frames, iframes, applets, pre, line breaks, fixed boxes, presentational attributes and colours, shown as the browser shows them. */
public class EmbedPagesTest {
  /**
   * JUnit makes a new instance for each test, so each test gets its own server, which starts in
   * start() before the test runs.
   */
  PageServer ps = new PageServer();
  URL base;

  @Before public void start() throws Exception { base = ps.start(); }
  @After public void stop() { ps.stop(); }

  /**
   * A path that is not registered gets a small default page, so r.html and o.html need no entry.
   */
  void page(String path, String html) { ps.pages.put(path, html.getBytes()); }

  /**
   * Gives an empty string when the pane or its page is missing, so polling conditions can compare
   * without null checks.
   */
  static String pageOf(DocumentViewer v) { return v == null || v.getPage() == null ? "" : v.getPage().getPath(); }

  @Test
  public void framesetShowsItsFramesAndALinkLoadsIntoItsTarget() throws Exception {
    // cols='30%,*' gives the left frame 30 percent of the width and the right frame the rest.
    page("/f.html", "<html><frameset cols='30%,*'><frame name=left src=l.html><frame name=right src=r.html></frameset></html>");
    page("/l.html", "<html><body><a href=o.html target=right>other</a></body></html>");
    BrowserView top = ps.show(new URL(base, "f.html"));
    waitFor(() -> pageOf(top.searchPane("left")).equals("/l.html") && pageOf(top.searchPane("right")).equals("/r.html"));
    assertEquals(top.getWidth() * 30 / 100, top.searchPane("left").getWidth());
    // The link names the right frame as its target, so only the right pane loads o.html and the
    // left pane stays on l.html.
    top.searchPane("left").triggerHyperlinkEvent("o.html", "right");   // what a click on the link does
    waitFor(() -> pageOf(top.searchPane("right")).equals("/o.html"));
    assertEquals("/l.html", pageOf(top.searchPane("left")));
  }

  @Test
  public void iframeShowsItsPage() throws Exception {
    page("/i.html", "<html><body><p>x</p><iframe name=in src=r.html width=300 height=100></iframe></body></html>");
    BrowserView top = ps.show(new URL(base, "i.html"));
    waitFor(() -> pageOf(top.searchPane("in")).equals("/r.html"));
    // The component two levels up from the pane is the one sized by the iframe's width and height,
    // and it sits directly in the top view.
    Component pane = top.searchPane("in").getParent().getParent();
    assertEquals(new java.awt.Dimension(300, 100), pane.getSize());
    assertSame(top, pane.getParent());
  }

  @Test
  public void appletLoadsFromItsCodebaseAndRuns() throws Exception {
    // The subfolder p matches the package of the generated applet class.
    Path dir = Files.createDirectories(Files.createTempDirectory("applet").resolve("p"));
    // start() records the msg parameter, the codebase and the location the class was loaded from
    // in the system property probe, which is how the test sees the applet run.
    Files.writeString(dir.resolve("Probe.java"), "package p; public class Probe extends java.applet.Applet { public void start() {"
        + " System.setProperty(\"probe\", getParameter(\"msg\") + \" \" + getCodeBase()"
        + " + \" \" + getClass().getProtectionDomain().getCodeSource().getLocation()); } }");
    // The system compiler returns 0 on success, so a JDK has to be present when the tests run.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", dir.resolve("Probe.java").toString()));
    // Served under cls/, the codebase that the page gives relative to its own URL, and PageServer
    // sends .class files as octet-stream.
    ps.pages.put("/cls/p/Probe.class", Files.readAllBytes(dir.resolve("Probe.class")));
    page("/a.html", "<html><body><applet code=p/Probe.class codebase=cls width=50 height=20><param name=msg value=hi></applet></body></html>");
    // Cleared first so that a value left by an earlier run cannot satisfy the wait.
    System.clearProperty("probe");
    ps.show(new URL(base, "a.html"));
    waitFor(() -> System.getProperty("probe") != null);
    // The codebase and the class location must both be base/cls/, so the class must come from the
    // codebase.
    assertEquals("hi " + new URL(base, "cls/") + " " + new URL(base, "cls/"), System.getProperty("probe"));
  }

  /** Paints the view and returns the leftmost dark pixel of each line of text, top to bottom. */
  static java.util.List<int[]> inkLines(DocumentViewer v) {
    // Paints at the viewer's own size into an RGB image.
    BufferedImage img = new BufferedImage(v.getWidth(), v.getHeight(), BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = img.getGraphics();
    g.setClip(0, 0, img.getWidth(), img.getHeight());
    v.paint(g);
    java.util.List<int[]> lines = new java.util.ArrayList<>();
    boolean inLine = false;
    for (int y = 0; y < img.getHeight(); y++) {
      int first = -1;
      for (int x = 0; x < img.getWidth() && first < 0; x++)
        if ((img.getRGB(x, y) & 0xff) < 100) first = x;
      // A run of inked rows is one line: the first row records its x and y, and each later row can
      // only lower x, so rows 10 to 20, a gap, then rows 30 to 40 give two entries.
      if (first >= 0 && !inLine) lines.add(new int[] {first, y});
      else if (first >= 0) lines.get(lines.size() - 1)[0] = Math.min(first, lines.get(lines.size() - 1)[0]);
      inLine = first >= 0;
    }
    return lines;
  }

  @Test
  public void preKeepsItsLinesAndTabs() throws Exception {
    // Lines A, B and C are indented by zero, one and two tabs.
    page("/p.html", "<html><body><pre>\nA\n\tB\n\t\tC</pre></body></html>");
    BrowserView top = ps.show(new URL(base, "p.html"));
    waitFor(() -> top.getRenderStatus() == 0 && inkLines(top).size() == 3);
    java.util.List<int[]> lines = inkLines(top);
    // nextTabStop(0) is the width of one tab from the line start, so the lines must be indented by
    // one and two tab widths, within 2 pixels.
    int tab = ((PreformattedBox) top.getBoxesByTag("pre").get(0)).nextTabStop(0);
    assertEquals(lines.get(0)[0] + tab, lines.get(1)[0], 2);
    assertEquals(lines.get(0)[0] + 2 * tab, lines.get(2)[0], 2);
  }

  @Test
  public void bodyAttributesColourThePageTextAndLinks() throws Exception {
    // bgcolor sets the page background, text sets the text colour and link sets the link colour.
    page("/b.html", "<html><body bgcolor=#ffff80 text=#800000 link=#008000><p>t <a href=x.html>l</a></p></body></html>");
    BrowserView top = ps.show(new URL(base, "b.html"));
    waitFor(() -> top.getRenderStatus() == 0 && top.getBoxesByTag("a").size() == 1);
    BufferedImage img = new BufferedImage(640, 390, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = img.getGraphics();
    g.setClip(0, 0, 640, 390);
    top.paint(g);
    // Pixel (600,350) lies far below the short paragraph, so it shows only the page background.
    assertEquals(0xffff80, img.getRGB(600, 350) & 0xffffff);
    assertEquals(new Color(0x800000), ((com.quavatec.xml.layout.Box2) top.getBoxesByTag("p").get(0)).getColor());
    // The link colour is read from the box built for the anchor.
    assertEquals(new Color(0x008000), ((BodyBackground) top.getBoxesByTag("a").get(0)).getColor());
  }

  /**
   * Paints a component at its own size, as inkLines does.
   */
  static BufferedImage paint(Component c) {
    BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = img.getGraphics();
    g.setClip(0, 0, img.getWidth(), img.getHeight());
    c.paint(g);
    return img;
  }

  /** The i-th box of the tag in reading order. */
  static Box2 box(BrowserView v, String tag, int i) {
    // Copies the list before sorting it in place: by top edge, then by left edge within the same
    // top.
    java.util.List<Box2> boxes = new java.util.ArrayList<Box2>(v.getBoxesByTag(tag));
    boxes.sort((m, n) -> m.getRect().y != n.getRect().y ? m.getRect().y - n.getRect().y : m.getRect().x - n.getRect().x);
    return boxes.get(i);
  }

  @Test
  public void aLineHoldingOnlyABreakEndsItAndTheLayoutGoesOn() throws Exception {
    // Each br stands alone between two blocks, and layout must go on past it.
    page("/br.html", "<html><body><p>a</p><br><p>b</p><table><tr><td>c</td></tr></table><br><table><tr><td>d</td></tr></table></body></html>");
    BrowserView top = ps.show(new URL(base, "br.html"));
    waitFor(() -> top.getRenderStatus() == 0 && top.getBoxesByTag("td").size() == 2);
    Rectangle a = box(top, "p", 0).getRect(), b = box(top, "p", 1).getRect(), c = box(top, "td", 0).getRect(), d = box(top, "td", 1).getRect();
    // Each box must start strictly below the bottom of the one before it.
    assertTrue(b.y > a.y + a.height && c.y > b.y + b.height && d.y > c.y + c.height);
  }

  @Test
  public void aFixedBoxStaysInViewWhenThePageScrolls() throws Exception {
    StringBuilder lines = new StringBuilder();
    // Sixty paragraphs make the page taller than the window, so it can scroll 300 pixels.
    for (int i = 0; i < 60; i++) lines.append("<p>line ").append(i).append("</p>");
    page("/fixed.html", "<html><body><div style='position:fixed; top:10px; left:200px; width:100px; height:30px; background-color:red'>f</div>" + lines + "</body></html>");
    BrowserView top = ps.show(new URL(base, "fixed.html"));
    waitFor(() -> top.getRenderStatus() == 0 && top.getBoxesByTag("p").size() == 60);
    XContainer xc = top.getWrapper();
    // After scrolling, pixel (250,25) is inside the fixed box (x 200 to 300, y 10 to 40), so it
    // must still be red.
    xc.setScrollPosition(0, 300);
    waitFor(() -> paint(xc).getRGB(250, 25) == Color.red.getRGB());
  }

  @Test
  public void fontHrAndAlignAttributesStyleThePage() throws Exception {
    page("/attrs.html", "<html><body><center><font size=+2>Title</font><hr><p align=left>left</p></center>"
        + "<p align=right>right</p><h1 align=center>mid</h1><p><font color=#ff0000 size=7 face=courier>X</font> plain</p></body></html>");
    BrowserView top = ps.show(new URL(base, "attrs.html"));
    waitFor(() -> top.getRenderStatus() == 0 && top.getBoxesByTag("font").size() == 2);
    Box2 title = box(top, "font", 0), x = box(top, "font", 1), body = box(top, "body", 0);
    // size=+2 must come out larger than the body text, and size=7 larger still.
    assertTrue(title.getStyle().getSize() > body.getStyle().getSize() && x.getStyle().getSize() > title.getStyle().getSize());
    assertEquals(Color.red, x.getColor());
    // face=courier maps to the Monospaced family.
    assertEquals("Monospaced", x.getStyle().createFont().getFamily());
    Rectangle hr = box(top, "hr", 0).getRect();
    // The midpoint of the rule's top edge must be painted something other than white.
    assertTrue(hr.height > 0 && (paint(top).getRGB(hr.x + hr.width / 2, hr.y) & 0xffffff) != 0xffffff);
    Rectangle left = text(top, "p", 0), right = text(top, "p", 1), mid = text(top, "h1", 0);
    // align on a paragraph overrides the surrounding center: left text starts within 20 pixels of
    // the left edge, and right text ends within 30 pixels of the right edge.
    assertTrue(left.x < 20 && right.x + right.width > top.getWidth() - 30);
    // The heading's centre must lie within 20 pixels of the view's centre.
    assertEquals(top.getWidth() / 2, mid.x + mid.width / 2, 20);
  }

  /** Where the text of the i-th box of the tag is drawn. */
  static Rectangle text(BrowserView v, String tag, int i) {
    // Takes the first child of the box as the rectangle where its text is drawn.
    return ((CompositeBox) box(v, tag, i)).getChild(0).getRect();
  }

  @Test
  public void rgbColoursInTheStyleSheet() throws Exception {
    page("/rgb.html", "<html><head><style>h1 { color: rgb(255, 0, 0) } h2 { color: rgb(0%, 50%, 100%) }</style></head><body><h1>a</h1><h2>b</h2></body></html>");
    BrowserView top = ps.show(new URL(base, "rgb.html"));
    waitFor(() -> top.getRenderStatus() == 0 && top.getBoxesByTag("h2").size() == 1);
    assertEquals(Color.red, box(top, "h1", 0).getColor());
    // 50% of 255 is 127.5, and it comes out as 127.
    assertEquals(new Color(0, 127, 255), box(top, "h2", 0).getColor());
  }
}
