/*
 * Runs the browser's user features against a temporary folder of pages and a local HttpServer on a
 * free port. The server serves those files, a generated search reply, a held-back page, a page
 * that sets a cookie and a page behind Basic authentication, and it records every request URI. The
 * browser's HTTP proxy points at that server, so requests for any host reach it and are recorded
 * with their full URL. One BrowserFrame is opened for all the tests. Helpers wait by polling, find
 * components by type, and answer modal dialogs from a background thread, because the actions that
 * open them block until they close.
 */
package com.quavatec.app.browser;

import static org.junit.Assert.*;

import com.quavatec.browser.Environment;
import com.quavatec.widget.CButton;
import com.quavatec.widget.CCheckBox;
import com.quavatec.widget.CTextField;
import com.quavatec.widget.HTMLDialog;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.gui.DocumentViewer;
import com.quavatec.xml.gui.XContainer;
import com.quavatec.xml.layout.Box2;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The browser's jobs (B1-B10), each tried as a user would, on pages in a temporary folder and on 127.0.0.1. */
public class BrowserTest {
  /**
   * Holds the pages, the image and the lib folder; file() builds file: URLs inside it.
   */
  static Path dir;
  static HttpServer server;
  /**
   * Ends with "/", so page names are simply appended.
   */
  static String http;
  /**
   * Synchronized because the server's pool threads add to it while the test thread reads it.
   */
  static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
  static BrowserFrame f;

  @BeforeClass
  public static void start() throws Exception {
    dir = Files.createTempDirectory("browser");
    System.setProperty("clue.path.lib", dir.resolve("lib").toString()); // as "Browser -r" does
    Files.writeString(dir.resolve("index.html"), "<html><head><title>Home</title></head><body>"
        + "<p><a href=\"page2.html\">second page</a></p><p><a href=\"page2.html\"><img src=\"pic.png\" width=40 height=30></a></p></body></html>");
    Files.writeString(dir.resolve("cookie"), "<html><body>A cookie</body></html>");
    Files.writeString(dir.resolve("page2.html"), "<html><head><title>Second</title></head><body><p>Page two</p></body></html>");
    // An all-black 40x30 PNG; the image-saving test compares its bytes with the saved copy.
    ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("pic.png").toFile());
    // Port 0 lets the system pick a free port, which is read back from getAddress() below.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      requests.add(ex.getRequestURI().toString());
      // A request whose query is exactly "auth" gets a 401 with a Basic challenge unless its
      // Authorization header equals the one accepted value; no other request is checked.
      if ("auth".equals(ex.getRequestURI().getQuery()) && !"Basic dTpw".equals(ex.getRequestHeaders().getFirst("Authorization"))) {
        ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"x\""); // until "u:p" comes
        ex.sendResponseHeaders(401, -1);
        ex.close();
        return;
      }
      String path = ex.getRequestURI().getPath();
      // Drops the leading slash to map the path into dir, e.g. "/page2.html?auth" serves
      // page2.html, while "/" names the folder itself and so gets a 404.
      File file = dir.resolve(path.substring(1)).toFile();
      byte[] b = path.equals("/search") ? ("<html><head><title>Results</title></head><body>Found "
          + ex.getRequestURI().getQuery() + "</body></html>").getBytes() : file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
      // The reply to /slow is held back 3 s, long enough for the Stop button to interrupt it.
      if (path.equals("/slow")) try { Thread.sleep(3000); } catch (InterruptedException e) { }
      // The cookie lives a day and applies to every path on the server.
      if (path.equals("/cookie")) ex.getResponseHeaders().set("Set-Cookie", "visit=yes; Path=/; Max-Age=86400");
      ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "text/html");
      // A length of -1 tells HttpExchange there is no body, so the write below sends nothing.
      ex.sendResponseHeaders(b.length > 0 ? 200 : 404, b.length > 0 ? b.length : -1);
      ex.getResponseBody().write(b);
      ex.close();
    });
    // A pool of threads keeps the held-back /slow reply from delaying other requests.
    server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    server.start();
    http = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    // every http request, whatever its host, goes to the local server (a proxy, as Options > HTTP Proxy sets)
    Environment.setHTTPProxy("127.0.0.1", "" + server.getAddress().getPort());
    f = FeatureController.getDefaultController().makeNewFrame();
    f.setVisible(true);
  }

  @AfterClass
  public static void stop() {
    // Runs after all tests: it stops the server and switches the proxy back off in both the user
    // profile and the system properties.
    server.stop(0);
    Environment.setUserProperty("useProxy", "false"); // the next start of the user's profile goes direct
    Environment.logOff(null);
    // Both spellings of the proxy properties are cleared, since each appears in these tests.
    for (String p : new String[] { "http.proxyHost", "http.proxyPort", "http.proxy.host", "http.proxy.port" })
      System.clearProperty(p);
  }

  static void waitFor(BooleanSupplier c) throws Exception {
    // Up to 100 checks 100 ms apart, about 10 s; the final assert evaluates the condition again,
    // so a timeout fails the test.
    for (int i = 0; i < 100 && !c.getAsBoolean(); i++) Thread.sleep(100);
    assertTrue(c.getAsBoolean());
  }

  static void load(BrowserFrame fr, String url, String title) throws Exception {
    fr.setPage(new URL(url));
    waitTitle(fr, title);
  }

  static void waitTitle(BrowserFrame fr, String title) throws Exception {
    // The frame title is PRETITLE followed by the page's title.
    waitFor(() -> fr.getTitle().equals(BrowserFrame.PRETITLE + title));
  }

  static String file(String name) { return dir.resolve(name).toFile().toURI().toString(); }

  static <T> List<T> all(Component c, Class<T> type, List<T> found) {
    // Pre-order depth-first walk, so find() returns the first match in that order, or null.
    if (type.isInstance(c)) found.add(type.cast(c));
    if (c instanceof Container)
      for (Component k : ((Container) c).getComponents()) all(k, type, found);
    return found;
  }

  static <T> T find(Component c, Class<T> type) {
    List<T> found = all(c, type, new ArrayList<>());
    return found.isEmpty() ? null : found.get(0);
  }

  /** Once a window holding a component of the type shows, acts on it (on the event thread), again while the action fails. */
  static <T> void whenShown(Class<T> type, Consumer<T> action) {
    // Polls every window up to 200 times with 100 ms pauses, about 20 s, and then gives up without
    // any error.
    new Thread(() -> {
      for (int i = 0; i < 200; i++) {
        for (Window w : Window.getWindows()) {
          T t = w.isShowing() ? find(w, type) : null;
          // Waits 300 ms after the window shows so its modal loop is running, then acts on the
          // event thread; any exception, including one thrown by the action, is ignored and the
          // scan goes on.
          if (t != null) try { Thread.sleep(300); SwingUtilities.invokeAndWait(() -> action.accept(t)); return; } catch (Exception e) { } // once its modal loop runs
        }
        try { Thread.sleep(100); } catch (InterruptedException e) { return; }
      }
    }).start();
  }

  static void choose(File file) {
    // Must be called before the action that opens the chooser, because that action blocks until a
    // file is approved.
    whenShown(JFileChooser.class, fc -> { fc.setSelectedFile(file); fc.approveSelection(); });
  }

  /** The point of the page where the element with the tag (or inside it) is drawn. */
  static Point find(BrowserFrame fr, String tag) {
    DocumentViewer dv = find(fr.viewer, DocumentViewer.class);
    // Scans the viewer in 3-pixel steps, row by row from the top left, and walks each hit box's
    // node up through its parents, so a point inside a descendant counts; null when no point
    // matches.
    for (int y = 0; y < dv.getHeight(); y += 3)
      for (int x = 0; x < dv.getWidth(); x += 3) {
        Box2 b = dv.getBoxAt(x, y);
        for (Node n = (b == null) ? null : b.getNode(); n != null; n = n.getParent())
          if (tag.equals(n.getTagName())) return new Point(x, y);
      }
    return null;
  }

  static void mouse(BrowserFrame fr, int id, Point p, int button, boolean popup) {
    DocumentViewer dv = find(fr.viewer, DocumentViewer.class);
    // The popup flag is passed through, so a press with it set can open the context menu.
    dv.dispatchEvent(new MouseEvent(dv, id, System.currentTimeMillis(), 0, p.x, p.y, 1, popup, button));
  }

  static void press(CButton b) {
    // Dispatches a press and a release at (2,2) inside the button, but no click event.
    b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
    b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
  }

  static JMenuItem item(MenuElement menu, String text) {
    // Depth-first through the menus and their popups, returning the first item with exactly this
    // text, or null.
    for (MenuElement e : menu.getSubElements()) {
      if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) return (JMenuItem) e;
      JMenuItem i = item(e, text);
      if (i != null) return i;
    }
    return null;
  }

  static JMenuItem popupItem(String text) throws Exception {
    // An open popup shows as a non-empty selected path; clearing it afterwards closes the menu
    // before the caller clicks the item.
    waitFor(() -> MenuSelectionManager.defaultManager().getSelectedPath().length > 0);
    JMenuItem i = item(MenuSelectionManager.defaultManager().getSelectedPath()[0], text);
    MenuSelectionManager.defaultManager().clearSelectedPath();
    return i;
  }

  static BrowserFrame otherFrame() {
    for (Frame fr : Frame.getFrames())
      if (fr != f && fr instanceof BrowserFrame && fr.isShowing()) return (BrowserFrame) fr;
    return null;
  }

  @Test
  public void startReadsTheUserFilesAndQuitWritesThemBack() throws Exception {
    assertEquals("Bookmarks", f.myMenuBar.getMenu(2).getText());
    // The cookie page has no title, so the title shown is its URL.
    load(f, http + "cookie", http + "cookie");
    waitFor(() -> f.viewer.getCookie().contains("visit=yes"));
    Environment.logOff(null); // what File > Quit does before it exits
    // The default profile's files are checked after logOff has written them.
    File user = new File(Environment.getProperty("user_dir"), "default");
    assertTrue(Files.readString(new File(user, "history").toPath()).contains(http + "cookie"));
    assertTrue(Files.readString(new File(user, "cookies").toPath()).contains("visit"));
    assertTrue(Files.readString(new File(user, "bookmark").toPath()).startsWith("<ul>"));
  }

  @Test
  public void addressBarCompletesTheAddressAndLoadsThePage() throws Exception {
    JTextField field = f.url.getURLField();
    // An address without a scheme must load over http, and a file: URI must load as given.
    field.setText("127.0.0.1:" + server.getAddress().getPort() + "/page2.html");
    field.postActionEvent();
    waitTitle(f, "Second");
    field.setText(file("index.html"));
    field.postActionEvent();
    waitTitle(f, "Home");
    field.setText("example");
    field.postActionEvent();
    // A bare word becomes a full www address; only its request to the proxy can be checked, since
    // the server answers 404.
    waitFor(() -> requests.contains("http://www.example.com/"));
  }

  @Test
  public void hoverShowsTheLinkAndAClickFollowsIt() throws Exception {
    load(f, file("index.html"), "Home");
    Point p = find(f, "a");
    mouse(f, MouseEvent.MOUSE_MOVED, p, 0, false);
    // The status label shows the href exactly as written in the page.
    assertEquals("page2.html", f.status.getStatusLabel().getText());
    mouse(f, MouseEvent.MOUSE_CLICKED, p, MouseEvent.BUTTON1, false);
    waitTitle(f, "Second");
  }

  @Test
  public void toolBarMovesInTheHistoryStopsReloadsAndOpensANewWindow() throws Exception {
    load(f, file("index.html"), "Home");
    load(f, file("page2.html"), "Second");
    press(f.control.myButtons[0]); // Back
    waitTitle(f, "Home");
    press(f.control.myButtons[2]); // Forward
    waitTitle(f, "Second");
    press(f.control.myButtons[1]); // the list of the pages behind
    popupItem("Home").doClick();
    waitTitle(f, "Home");
    load(f, http + "page2.html", "Second");
    // Only http pages reach the server, so Reload must add exactly one request.
    int n = requests.size();
    press(f.control.myButtons[5]); // Reload
    waitFor(() -> requests.size() == n + 1);
    press(f.control.myButtons[6]); // New
    waitFor(() -> otherFrame() != null && otherFrame().getTitle().endsWith("Second"));
    // Disposed so that otherFrame() finds no second window in later steps.
    otherFrame().dispose();
    // setPage returns before the 3 s reply arrives, so Stop is pressed in the middle of the
    // download.
    f.setPage(new URL(http + "slow"));
    Thread.sleep(500);
    press(f.control.myButtons[4]); // Stop
    assertEquals("Download interrupted!", f.status.getStatusLabel().getText());
  }

  @Test
  public void fileMenuOpensSavesPrintsAndCloses() throws Exception {
    JMenu menu = f.myMenuBar.getMenu(0);
    // The responder is armed before the menu item because Open blocks in the chooser's modal
    // dialog.
    choose(dir.resolve("page2.html").toFile());
    item(menu, "Open").doClick();
    waitTitle(f, "Second");
    File saved = dir.resolve("saved.html").toFile();
    choose(saved);
    item(menu, "Save as").doClick();
    assertEquals(Files.readString(dir.resolve("page2.html")), Files.readString(saved.toPath()));
    item(menu, "New").doClick();
    waitFor(() -> otherFrame() != null && otherFrame().getTitle().endsWith("Second"));
    BrowserFrame other = otherFrame();
    // Close must hide only the second window; the main frame stays.
    item(other.myMenuBar.getMenu(0), "Close").doClick();
    assertFalse(other.isShowing());
    if (PrinterJob.getPrinterJob().getPrintService() == null) { // no printer here: Print says so
      item(menu, "Print").doClick();
      assertEquals("No printer is set up", f.status.getStatusLabel().getText());
    }
  }

  @Test
  public void bookmarkPutInANewFolderOpensFromTheMenuAndIsSaved() throws Exception {
    load(f, file("page2.html"), "Second");
    // Named after the temporary folder so that it is unique, since the bookmarks in the user
    // profile are kept from one run to the next.
    String folder = "F" + dir.getFileName();
    whenShown(JOptionPane.class, p -> { p.setInputValue(folder); p.setValue(JOptionPane.OK_OPTION); });
    // The New Folder click runs inside this responder on the event thread and waits in the name
    // prompt until the JOptionPane responder above answers it.
    whenShown(BookmarkDialog.class, d -> {
      d.tree.setSelectionRow(0);
      d.newb.doClick(); // New Folder, named in the prompt
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) d.model.getRoot();
      // The new folder is the root's last child and is selected as the place for the bookmark.
      d.tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getLastChild()).getPath()));
      d.ok.doClick();
    });
    f.addToBookmark(null, null); // Bookmarks > Add to bookmarks...
    load(f, file("index.html"), "Home");
    // The folder is a submenu of the Bookmarks menu, and the page is an item inside it.
    item(item(f.myMenuBar.getMenu(2), folder), "Second").doClick();
    waitTitle(f, "Second");
    Environment.logOff(null);
    String saved = Files.readString(new File(Environment.getProperty("user_dir"), "default/bookmark").toPath());
    assertTrue(saved, saved.contains("<ul name=\"" + folder + "\"><li href=\"" + file("page2.html") + "\">Second</li>"));
  }

  @Test
  public void searchFrameSendsTheQueryAndShowsTheResult() throws Exception {
    f.activateSearchFrame();
    JTextField field = find(f.searchViewer, JTextField.class);
    field.setText("blue whale");
    field.postActionEvent();
    // Spaces in the query are sent as "+", e.g. "blue whale" becomes q=blue+whale.
    waitFor(() -> requests.contains("http://www.google.com/search?q=blue+whale"));
    XContainer results = find(f.searchViewer, XContainer.class);
    waitFor(() -> "Results".equals(results.getTitle()));
    f.deactivateSearchFrame();
  }

  @Test
  public void proxyDialogSetsTheProxy() throws Exception {
    String port = "" + server.getAddress().getPort();
    // The two properties checked below are cleared first, so only the dialog can set them.
    System.clearProperty("http.proxy.host");
    System.clearProperty("http.proxyPort");
    whenShown(HTMLDialog.class, d -> {
      // The first check box turns the proxy on; the first two text fields take the host and then
      // the port.
      all(d, CCheckBox.class, new ArrayList<>()).get(0).setState(true);
      List<CTextField> fields = all(d, CTextField.class, new ArrayList<>());
      fields.get(0).setText("127.0.0.1");
      fields.get(1).setText(port);
      for (CButton b : all(d, CButton.class, new ArrayList<>()))
        if (b.getActionCommand().equals("Ok")) press(b);
    });
    try {
      item(f.myMenuBar.getMenu(1), "HTTP Proxy").doClick();
      assertEquals("127.0.0.1", System.getProperty("http.proxy.host"));
      assertEquals(port, System.getProperty("http.proxyPort"));
      assertEquals("true", Environment.getProperty("useProxy"));
    } finally {
      // Puts the proxy back even when an assert fails, so later tests still reach the server.
      Environment.setHTTPProxy("127.0.0.1", port);
    }
  }

  @Test
  public void unauthorizedPageAsksThePromptAndSendsTheCredentialsTypedThere() throws Exception {
    boolean[] cancelled = new boolean[1];
    whenShown(HTMLDialog.class, d -> {                // a Cancel sends nothing, and the prompt comes again later
      for (CButton b : all(d, CButton.class, new ArrayList<>()))
        if (b.getActionCommand().equals("Cancel") && d.getBounds().contains(new Rectangle(b.getLocationOnScreen(), b.getSize()))) { press(b); break; }
      cancelled[0] = true;
    });
    load(f, file("index.html"), "Home");
    f.setPage(new URL(http + "page2.html?auth"));
    // The flag is set on the event thread and polled here by the test thread.
    waitFor(() -> cancelled[0]);
    whenShown(HTMLDialog.class, d -> {
      List<CTextField> fields = all(d, CTextField.class, new ArrayList<>());
      fields.get(0).setText("u");
      fields.get(1).setText("p");
      for (CButton b : all(d, CButton.class, new ArrayList<>())) // the Ok button shows in the prompt
        if (b.getActionCommand().equals("Ok") && d.getBounds().contains(new Rectangle(b.getLocationOnScreen(), b.getSize()))) { press(b); break; }
    });
    load(f, file("index.html"), "Home");
    load(f, http + "page2.html?auth", "Second");
    load(f, file("index.html"), "Home");
    // Counts the requests for the protected page so far, so the next load can be shown to send
    // exactly one more, with no new 401 round trip.
    int sent = Collections.frequency(requests, http + "page2.html?auth");
    load(f, http + "page2.html?auth", "Second"); // the credentials kept go at once
    assertEquals(sent + 1, Collections.frequency(requests, http + "page2.html?auth"));
  }

  @Test
  public void aLinkToAVisitedPageShowsInTheVisitedColour() throws Exception {
    // vlink makes visited links red; the link to the page that was never loaded keeps blue.
    Files.writeString(dir.resolve("visited.html"), "<html><head><title>Links</title></head><body vlink=#ff0000>"
        + "<a href=\"page2.html\">seen</a> <a href=\"nowhere.html\">not seen</a></body></html>");
    // Loaded first so that page2.html is in the history as visited.
    load(f, file("page2.html"), "Second");
    load(f, file("visited.html"), "Links");
    List<Color> colours = new ArrayList<>();
    for (Object link : find(f.viewer, DocumentViewer.class).getBoxesByTag("a")) colours.add(((Box2) link).getColor());
    assertTrue(colours.toString(), colours.contains(Color.red) && colours.contains(Color.blue));
  }

  @Test
  public void rightClickMenusOpenALinkInANewWindowAndSaveTheImage() throws Exception {
    load(f, file("index.html"), "Home");
    // A popup-trigger press with button 3 on the link opens its context menu.
    mouse(f, MouseEvent.MOUSE_PRESSED, find(f, "a"), MouseEvent.BUTTON3, true);
    popupItem("Open in 'New' window").doClick();
    waitFor(() -> otherFrame() != null && otherFrame().getTitle().endsWith("Second"));
    otherFrame().dispose();
    mouse(f, MouseEvent.MOUSE_PRESSED, find(f, "img"), MouseEvent.BUTTON3, true);
    File saved = dir.resolve("saved.png").toFile();
    choose(saved);
    popupItem("Save image as...").doClick();
    // The saved file must hold exactly the bytes the server sent.
    assertArrayEquals(Files.readAllBytes(dir.resolve("pic.png")), Files.readAllBytes(saved.toPath()));
  }
}
