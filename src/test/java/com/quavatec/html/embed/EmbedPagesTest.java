package com.quavatec.html.embed;

import static com.quavatec.html.embed.PageServer.waitFor;
import static org.junit.Assert.*;

import com.quavatec.xml.gui.BrowserView;
import com.quavatec.xml.gui.DocumentViewer;
import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.tools.ToolProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Frames, iframes, applets, pre and body colours, shown as the browser shows them. */
public class EmbedPagesTest {
  PageServer ps = new PageServer();
  URL base;

  @Before public void start() throws Exception { base = ps.start(); }
  @After public void stop() { ps.stop(); }

  void page(String path, String html) { ps.pages.put(path, html.getBytes()); }

  static String pageOf(DocumentViewer v) { return v == null || v.getPage() == null ? "" : v.getPage().getPath(); }

  @Test
  public void framesetShowsItsFramesAndALinkLoadsIntoItsTarget() throws Exception {
    page("/f.html", "<html><frameset cols='30%,*'><frame name=left src=l.html><frame name=right src=r.html></frameset></html>");
    page("/l.html", "<html><body><a href=o.html target=right>other</a></body></html>");
    BrowserView top = ps.show(new URL(base, "f.html"));
    waitFor(() -> pageOf(top.searchPane("left")).equals("/l.html") && pageOf(top.searchPane("right")).equals("/r.html"));
    assertEquals(top.getWidth() * 30 / 100, top.searchPane("left").getWidth());
    top.searchPane("left").triggerHyperlinkEvent("o.html", "right");   // what a click on the link does
    waitFor(() -> pageOf(top.searchPane("right")).equals("/o.html"));
    assertEquals("/l.html", pageOf(top.searchPane("left")));
  }

  @Test
  public void frameSizesComeFromRowsAndCols() throws Exception {
    page("/g.html", "<html><frameset rows='100,*' cols='25%,*'><frame name=a><frame name=b><frame name=c><frame name=d></frameset></html>");
    BrowserView top = ps.show(new URL(base, "g.html"));
    waitFor(() -> top.searchPane("d") != top && top.searchPane("d").getWidth() > 0);
    java.awt.Rectangle a = frameBounds(top, "a"), d = frameBounds(top, "d");
    assertEquals(new java.awt.Rectangle(0, 0, top.getWidth() / 4, 100), a);   // 25% of the width, 100 pixels high
    assertTrue(d.x > a.width && d.y > a.height);                             // the rest, after the dividers
    assertEquals(top.getWidth(), d.x + d.width);
    assertEquals(top.getHeight(), d.y + d.height);
  }

  static java.awt.Rectangle frameBounds(BrowserView top, String name) {
    Component pane = top.searchPane(name).getParent().getParent();
    return javax.swing.SwingUtilities.convertRectangle(pane.getParent(), pane.getBounds(), top);
  }

  @Test
  public void iframeShowsItsPage() throws Exception {
    page("/i.html", "<html><body><p>x</p><iframe name=in src=r.html width=300 height=100></iframe></body></html>");
    BrowserView top = ps.show(new URL(base, "i.html"));
    waitFor(() -> pageOf(top.searchPane("in")).equals("/r.html"));
    Component pane = top.searchPane("in").getParent().getParent();
    assertEquals(new java.awt.Dimension(300, 100), pane.getSize());
    assertSame(top, pane.getParent());
  }

  @Test
  public void appletLoadsFromItsCodebaseAndRuns() throws Exception {
    Path dir = Files.createTempDirectory("applet");
    Files.writeString(dir.resolve("Probe.java"), "public class Probe extends java.applet.Applet { public void start() {"
        + " System.setProperty(\"probe\", getParameter(\"msg\") + \" \" + getCodeBase()); } }");
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", dir.resolve("Probe.java").toString()));
    ps.pages.put("/cls/Probe.class", Files.readAllBytes(dir.resolve("Probe.class")));
    page("/a.html", "<html><body><applet code=Probe.class codebase=cls width=50 height=20><param name=msg value=hi></applet></body></html>");
    System.clearProperty("probe");
    ps.show(new URL(base, "a.html"));
    waitFor(() -> System.getProperty("probe") != null);
    assertEquals("hi " + new URL(base, "cls/"), System.getProperty("probe"));
  }

  /** Paints the view and returns the leftmost dark pixel of each line of text, top to bottom. */
  static java.util.List<int[]> inkLines(DocumentViewer v) {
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
      if (first >= 0 && !inLine) lines.add(new int[] {first, y});
      else if (first >= 0) lines.get(lines.size() - 1)[0] = Math.min(first, lines.get(lines.size() - 1)[0]);
      inLine = first >= 0;
    }
    return lines;
  }

  @Test
  public void preKeepsItsLinesAndTabs() throws Exception {
    page("/p.html", "<html><body><pre>\nA\n\tB\n\t\tC</pre></body></html>");
    BrowserView top = ps.show(new URL(base, "p.html"));
    waitFor(() -> top.getRenderStatus() == 0 && inkLines(top).size() == 3);
    java.util.List<int[]> lines = inkLines(top);
    int tab = ((PreformattedBox) top.getBoxesByTag("pre").get(0)).nextTabStop(0);
    assertEquals(lines.get(0)[0] + tab, lines.get(1)[0], 2);
    assertEquals(lines.get(0)[0] + 2 * tab, lines.get(2)[0], 2);
  }

  @Test
  public void preLinesEndAtNewlinesAndTabsStopEveryEightSpaces() throws Exception {
    page("/t.html", "<html><body><pre>ab\tc\nd</pre></body></html>");
    BrowserView top = ps.show(new URL(base, "t.html"));
    waitFor(() -> top.getBoxesByTag("pre").size() == 1);
    PreformattedBox pre = (PreformattedBox) top.getBoxesByTag("pre").get(0);
    int tab = pre.nextTabStop(0);
    assertEquals(tab, pre.nextTabStop(tab - 1));
    assertEquals(2 * tab, pre.nextTabStop(tab));
    CDataText text = (CDataText) pre.getChild(0), line = (CDataText) text.split(10000);
    assertEquals(65, line.getKind());                      // ends its line
    assertEquals(tab + tab / 8, line.getWidth(0));         // "ab" goes to the first stop, then "c" (monospace)
    assertEquals(1, text.merge(line).getKind());           // "d", on the next line
  }

  @Test
  public void bodyAttributesColourThePageTextAndLinks() throws Exception {
    page("/b.html", "<html><body bgcolor=#ffff80 text=#800000 link=#008000><p>t <a href=x.html>l</a></p></body></html>");
    BrowserView top = ps.show(new URL(base, "b.html"));
    waitFor(() -> top.getRenderStatus() == 0 && top.getBoxesByTag("a").size() == 1);
    BufferedImage img = new BufferedImage(640, 390, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = img.getGraphics();
    g.setClip(0, 0, 640, 390);
    top.paint(g);
    assertEquals(0xffff80, img.getRGB(600, 350) & 0xffffff);
    assertEquals(new Color(0x800000), ((com.quavatec.xml.layout.Box2) top.getBoxesByTag("p").get(0)).getColor());
    assertEquals(new Color(0x008000), ((BodyBackground) top.getBoxesByTag("a").get(0)).getColor());
  }
}
