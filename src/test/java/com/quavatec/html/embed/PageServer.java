/*
 * Test harness: a JDK HttpServer on a free local port answers every path from the pages map, or
 * with a default page, and logs each request. show() loads a page into a single reused frame, and
 * waitFor polls a condition. start() has to come before show() or stop().
 */
package com.quavatec.html.embed;

import static org.junit.Assert.assertTrue;

import com.quavatec.xml.gui.BrowserView;
import com.quavatec.xml.gui.XContainer;
import com.sun.net.httpserver.HttpServer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Serves test pages on 127.0.0.1, records the requests, and shows pages in an XContainer. */
public class PageServer {
  /**
   * Keyed by request path without the query, and tests fill it before showing a page.
   */
  public final Map<String, byte[]> pages = new HashMap<>();
  /**
   * Synchronized because the server thread appends while the test thread reads.
   */
  public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
  HttpServer server;
  Frame frame;

  public URL start() throws Exception {
    // Port 0 lets the system choose a free port, and the URL that is returned carries the actual
    // port.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
      // Logs entries such as "POST /echo?x=1 t=...": the method, the URI with its query, and the
      // body after a space only when the body is not empty.
      requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
      byte[] b = pages.getOrDefault(ex.getRequestURI().getPath(), "<html><body>ok</body></html>".getBytes());
      // .class paths go out as octet-stream, and everything else as text/html.
      ex.getResponseHeaders().set("Content-Type", ex.getRequestURI().getPath().endsWith(".class") ? "application/octet-stream" : "text/html");
      ex.sendResponseHeaders(200, b.length);
      ex.getResponseBody().write(b);
      ex.close();
    });
    server.start();
    return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }

  /** Shows the page in a 640x420 window as the browser does (XContainer.setPage); returns its view. */
  public BrowserView show(URL url) throws Exception {
    // The frame is made on the first call and reused, so later calls replace the page in the same
    // XContainer.
    if (frame == null) {
      frame = new Frame();
      frame.add(new XContainer());
      frame.setBounds(0, 0, 640, 420);
      frame.setVisible(true);
    }
    ((XContainer) frame.getComponent(0)).setPage(url);
    // A fixed pause gives the view time to appear before the search, but it can still be null and
    // callers must poll for the content.
    Thread.sleep(300);
    return find(frame, BrowserView.class);
  }

  /**
   * Depth-first search that returns c itself when it matches, otherwise the first match among its
   * descendants, or null.
   */
  static <T> T find(Component c, Class<T> type) {
    if (type.isInstance(c))
      return type.cast(c);
    if (c instanceof Container)
      for (Component k : ((Container) c).getComponents()) {
        T t = find(k, type);
        if (t != null)
          return t;
      }
    return null;
  }

  public static void waitFor(BooleanSupplier done) throws InterruptedException {
    // Tries up to 100 times, 100 ms apart, which is about ten seconds, and the final assert checks
    // once more so that a timeout fails the test.
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
      Thread.sleep(100);
    assertTrue(done.getAsBoolean());
  }

  public void stop() {
    if (frame != null)
      frame.dispose();
    // Stops at once, and needs start() to have run.
    server.stop(0);
  }
}
