/*
 * Exercises the page loader against a local JDK HTTP server, an HTTPS server, and jar and file
 * URLs. It checks the fetched bytes, redirects, cookies, charset, POST bodies, chunked replies,
 * dropped connections and asynchronous image loading. One handler serves every path: /old
 * redirects, /page.html returns the page and sets a cookie, /pic.gif returns a generated GIF, and
 * any other path echoes the request so tests can read back what the client sent. The server starts
 * once for the whole class. Each fetch builds a fresh PageLoader and leaves its entry in a static
 * field for later assertions.
 */
package com.quavatec.xml.gui;

import static org.junit.Assert.*;

import com.quavatec.image.ImageLoader;
import com.quavatec.net.http.HttpURLStreamHandler;
import com.quavatec.net.https.JDKHttpsURLStreamHandler;
import com.quavatec.xml.layout.ImageBox;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Pages and images loaded as the viewer loads them, over the library's own HTTP client (the http_handler class). */
public class PageLoaderTest {

  /**
   * The image reference is relative, so the image URL must be resolved against the page's final
   * URL after the redirect.
   */
  static final String PAGE = "<html><body><img src=pic.gif></body></html>";
  static HttpServer server;
  static URL base;
  /**
   * Bytes of a 3x2 image encoded once in start; the image test expects the decoded width of 3.
   */
  static byte[] gif;

  @BeforeClass
  public static void start() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "gif", out);
    gif = out.toByteArray();
    // Port 0 lets the system pick a free port, so base is built from the port actually bound.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", PageLoaderTest::handle);
    server.start();
    // Giving base the library's handler matters because URLs built with base as context and the
    // same protocol reuse its handler, so every test URL goes through the library's HTTP client.
    base = new URL(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/", new HttpURLStreamHandler());
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
  }

  static void handle(HttpExchange ex) throws java.io.IOException {
    String path = ex.getRequestURI().getPath();
    // The body is read fully before replying, so its length is what the client posted (5000 in the
    // POST test).
    byte[] body = ex.getRequestBody().readAllBytes();
    if (path.equals("/old")) {
      ex.getResponseHeaders().set("Location", "/page.html");
      // A length of -1 means an empty body, and the relative Location must be resolved by the
      // client against /old.
      ex.sendResponseHeaders(302, -1);
      return;
    }
    // Other paths echo "METHOD length cookie=value", for example "GET 0 cookie=id=42" once the
    // cookie from /page.html is held; with no Cookie header, getFirst gives null and the text ends
    // in "cookie=null".
    byte[] out = path.equals("/pic.gif") ? gif : path.equals("/page.html") ? PAGE.getBytes()
        : (ex.getRequestMethod() + " " + body.length + " cookie=" + ex.getRequestHeaders().getFirst("Cookie")).getBytes();
    if (path.equals("/page.html")) {
      // Path=/ makes the cookie due on later requests to any path of this server.
      ex.getResponseHeaders().add("Set-Cookie", "id=42; Expires=Wed, 01 Jan 2098 00:00:00 GMT; Path=/");
      ex.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-1");
    }
    // A length of 0 makes the JDK server send the body chunked (only for /chunked); other paths
    // get a fixed length.
    ex.sendResponseHeaders(200, path.equals("/chunked") ? 0 : out.length);
    ex.getResponseBody().write(out);
    ex.close();
  }

  /**
   * Entry filled by the most recent fetch, read afterwards for its final URL and charset.
   */
  static PageLoader.PageEntry entry;

  /**
   * Tests pass 0 for GET and 1 for POST, as the echoed method shows. The loader's fetch returns
   * how many bytes it put into the entry's buffer, and only that many are turned into the string.
   */
  static String fetch(URL url, int method, String postData) throws Exception {
    PageLoader loader = new PageLoader(null, null, false);
    entry = loader.new PageEntry("_top");
    return new String(entry.getData(), 0, loader.fetch(url, method, postData, entry));
  }

  @Test(timeout = 20000)
  public void pageAndImageOverHttpWithRedirectAndCookie() throws Exception {
    // Fetching /old follows the 302, so the entry ends up holding page.html's URL and the charset
    // from its Content-Type.
    assertEquals(PAGE, fetch(new URL(base, "old"), 0, null));
    assertEquals(new URL(base, "page.html"), entry.url);
    assertEquals("ISO-8859-1", entry.getCharset());
    // A new PageLoader still sends id=42, so cookies outlive a single loader instance.
    assertEquals("GET 0 cookie=id=42", fetch(new URL(base, "next"), 0, null));

    final Image[] got = new Image[1];
    // Receives the image from the loader thread and wakes the test thread.
    ImageBox box = new ImageBox(null, null) {
      public void setImage(Image img) {
        synchronized (got) { got[0] = img; got.notify(); }
      }
    };
    // Holding the lock before the request keeps a fast notify from arriving before the wait
    // starts; if nothing comes within 10 s, got[0] stays null and the width check fails.
    synchronized (got) {
      ImageLoader.getInstance().requestImage(new URL(entry.url, "pic.gif"), box);
      got.wait(10000);
    }
    assertEquals(3, got[0].getWidth(null));
  }

  @Test(timeout = 20000)
  public void largePostAndChunkedResponse() throws Exception {
    assertTrue(fetch(new URL(base, "post"), 1, "x".repeat(5000)).startsWith("POST 5000 "));
    // Only the prefix is checked, since the cookie sent here depends on which test ran first.
    assertTrue(fetch(new URL(base, "chunked"), 0, null).startsWith("GET 0 cookie="));
  }

  @Test(timeout = 20000)
  public void aServerThatDropsTheRequestGivesAnError() throws Exception {
    // A bare socket server that reads the request and never answers.
    final ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    try {
      for (final int linger : new int[] {-1, 0}) { // closed, then reset, with no answer
        // One thread per pass accepts the single connection that fetch opens.
        new Thread(() -> {
          try (Socket s = ss.accept()) {
            s.getInputStream().read(new byte[4096]);
            // Linger on with timeout 0 makes close send a reset; linger off gives a normal close.
            // Either way no reply is written, and fetch must throw IOException.
            s.setSoLinger(linger == 0, 0);
          } catch (IOException e) { }
        }).start();
        try {
          // The absolute URL has the same protocol as base, so it keeps base's handler while
          // pointing at the other port.
          fetch(new URL(base, "http://127.0.0.1:" + ss.getLocalPort() + "/x.html"), 0, null);
          fail("no error for linger " + linger);
        } catch (IOException e) { }
      }
    } finally {
      ss.close();
    }
  }

  @Test
  public void fileAndJarPages() throws Exception {
    // The same page is stored in a temporary jar and in a plain file, and both reads must return
    // it unchanged.
    File jar = File.createTempFile("pages", ".jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      out.putNextEntry(new ZipEntry("doc/page.html"));
      out.write(PAGE.getBytes());
    }
    assertEquals(PAGE, fetch(new URL("jar:" + jar.toURI() + "!/doc/page.html"), 0, null));
    File file = new File(jar.getPath() + ".html");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(PAGE.getBytes());
    }
    assertEquals(PAGE, fetch(file.toURI().toURL(), 0, null));
    jar.delete();
    file.delete();
  }

  @Test(timeout = 60000)
  public void pageOverHttpsWithATestCertificate() throws Exception {
    // A unique name in the temp directory keeps parallel runs from clashing.
    File ks = new File(System.getProperty("java.io.tmpdir"), "test" + System.nanoTime() + ".p12");
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "t",
        "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
        "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret").inheritIO().start();
    assertEquals(0, p.waitFor());
    KeyStore store = KeyStore.getInstance("PKCS12");
    store.load(new FileInputStream(ks), "secret".toCharArray());
    // The file is no longer needed once the store is loaded into memory.
    ks.delete();
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
    kmf.init(store, "secret".toCharArray());
    TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
    // The same store gives the server its certificate and the client its trust anchor.
    tmf.init(store);
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    SSLContext.setDefault(ctx); // the client trusts the test certificate

    HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    tls.setHttpsConfigurator(new HttpsConfigurator(ctx));
    tls.createContext("/", PageLoaderTest::handle);
    tls.start();
    try { // https_handler = JDKHttpsURLStreamHandler
      // Built with its own handler, since base's HTTP handler cannot serve https.
      URL url = new URL(null, "https://127.0.0.1:" + tls.getAddress().getPort() + "/page.html",
                        new JDKHttpsURLStreamHandler());
      assertEquals(PAGE, fetch(url, 0, null));
    } finally {
      tls.stop(0);
    }
  }
}
