/*
 * Holds process-wide browser state in static fields that are set up once, when the class loads.
 * Class loading finds the root path, reads global settings from clue.properties, fills in
 * defaults, logs in the default user and may install URL stream handlers. Lookups try the global
 * settings first and then the current user's profile. logIn loads a user's profile, cookies,
 * history and bookmarks from a per-user folder under the user directory, and logOff writes them
 * back. The history is a fixed-size array with the most recent link first.
 */
package com.quavatec.browser;

import com.quavatec.html.CharBuffer;
import com.quavatec.html.HtmlParser;
import com.quavatec.html.HtmlUtil;
import com.quavatec.net.http.CookieStore;
import com.quavatec.net.http.HttpMachine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Hashtable;
import java.util.Properties;

public class Environment {

  // properties
  public static final String HTTP_HANDLER = "http_handler",
                             HTTPS_HANDLER = "https_handler",
                             FILE_HANDLER = "file_handler",
                             WAP_HANDLER = "wap_handler",
                             DEFAULT_USER = "default_user",
                             IMAGE_DIR = "image_dir",
                             USER_DIR = "user_dir",
                             DEFAULT_STYLE = "default_style",
                             SCRIPT_OPEN_WINDOW = "script.open_window",
                             MAX_VISITED = "max_visited",
                             DEFAULT_CHARSET = "default_charset",
                             CACHE = "cache",
                             USE_PROXY = "useProxy";

  /**
   * Markup parsed by loadBookmark when the user has no bookmark file: one top-level ul holding
   * links and one nested folder.
   */
  public static final String sDftBookmark = (
    "<ul>" +
    "<li href=http://www.vendor.example>Vendor Home</li>" +
    "<li href=http://www.news.com>News.com</li>" +
    "<ul name=Java>" +
    "<li href=http://java.sun.com>Java Home</li>" +
    "<li href=http://www.jguru.com>Java Guru</li>" +
    "</ul>" +
    "</ul>"
  );

  public static boolean mimicIE = true;

  /**
   * Set to true when the user turns the proxy off through setUserProperty or sets a proxy through
   * setHTTPProxy; read through isClueHttpForced.
   */
  static boolean clueHttpForced;

  static boolean clueHttp;

  /**
   * clueProperties holds the global settings; userProperties points at the current user's profile,
   * which is one of the values in profiles.
   */
  static Properties clueProperties = new Properties(),
                    userProperties;

  /**
   * Caches each user's profile by name, so a later logIn for the same user reuses it without
   * rereading the file.
   */
  static Hashtable profiles = new Hashtable(8);

  /**
   * Only the first visitedCount slots are used, newest first; initSettings reallocates the array
   * on each login.
   */
  static String[] visitedLinks;
  static int visitedCount;

  static Bookmark bookmark;

  static String rootPath;

  static String currentUser;


  static {

    // determine root path (or take the one given by Browser -r)
    initRootPath();
    // A clue.path.lib system property overrides the computed root with its absolute path and a
    // trailing slash. This must happen before applyDefaults, which derives the image and user
    // folders from rootPath.
    String lib = System.getProperty("clue.path.lib");
    if (lib != null) rootPath = new File(lib).getAbsolutePath() + "/";

    // load clue properties
    loadClueProperties();

    // apply defaults
    applyDefaults();

    // log in
    logIn(clueProperties.getProperty(DEFAULT_USER));

    try { // set URL stream handlers

      // determine URL Handlers
      String s = getProperty(HTTP_HANDLER);
      // A missing value or "native" leaves http to the JDK's built-in handler. Any other value is
      // loaded as a class here, so a bad name raises ClassNotFoundException, which is printed
      // below, and then no factory is installed.
      final Class httpC = (s == null || s.equals("native")) ? null : Class.forName(s);
      s = getProperty(FILE_HANDLER);
      final Class fileC = (s == null) ? null : Class.forName(s);
      s = getProperty(HTTPS_HANDLER);
      final Class httpsC = (s == null) ? null : Class.forName(s);

      // The factory is installed only when at least one custom handler is named. Returning null
      // makes URL fall back to its default handler for that protocol.
      // URL.setURLStreamHandlerFactory throws an Error if a factory is already set for the JVM,
      // and the catch below ignores it so that class loading still completes.
      if (httpC != null || fileC != null || httpsC != null) {

        // set URL Handlers
        URL.setURLStreamHandlerFactory(
          new URLStreamHandlerFactory() {
            public URLStreamHandler createURLStreamHandler(String protocol) {
              try {
                if (protocol.equalsIgnoreCase("http")) {
                  // A new handler instance is made for each protocol request; an instantiation
                  // failure is printed, and null is returned.
                  return (httpC != null) ? (URLStreamHandler)httpC.newInstance() : null;
                } else if (protocol.equalsIgnoreCase("file")) {
                  return (fileC != null) ? (URLStreamHandler)fileC.newInstance() : null;
                } else if (protocol.equalsIgnoreCase("https")) {
                  return (httpsC != null) ? (URLStreamHandler)httpsC.newInstance() : null;
                } else {
                  return null;
                }

              } catch (Exception e) {
                e.printStackTrace();
              }

              return null;

            }
          }
        );
      }

    } catch (Error e) {
      // ignore error (already set?)
    } catch (Exception e) {
      e.printStackTrace();
    }

    System.out.println("/******************************************************/");
    System.out.println("/*          Clue Web Browser Components v. 4.1        */");
    System.out.println("/* This software is for evaluation or personal use,   */");
    System.out.println("/* and cannot be distributed in any format.           */");
    System.out.println("/*                   Copyright 2001-02, Example Corp. */");
    System.out.println("/******************************************************/");

  }


  /**
   * Switches the current user, with null meaning "default". A cached profile is reused; otherwise
   * browser.properties in the user's folder is read and its proxy settings are applied, and a
   * failed read leaves an empty profile.
   */
  public static void logIn(String user) {

    if (user == null) user = "default";

    Environment.currentUser = user;

    Properties profile = (Properties)profiles.get(user);

    String dir = getProperty(USER_DIR);

    File userDir = (dir != null) ? new File(dir) : null;

    if (profile == null) {

      // load saved user properties
      profile = new Properties();

      if (dir != null) {

        try {

          userDir = new File(dir);
          // mkdirs creates the user's folder, which logOff later writes into.
          new File(userDir, user).mkdirs(); // the user's folder, where logOff saves
          File file = new File(userDir, user + "/browser.properties");
          if (file.exists()) {
            InputStream is = new FileInputStream(file);
            profile.load(is);
            is.close();
            applyProxySettings(profile);
          }

        } catch (Exception e) {}

      }

      profiles.put(user, profile);

    }

      // From here on every login, whether its profile was cached or not, resets the history
      // through initSettings and replaces the cookie store contents.
      Environment.userProperties = profile;

      // Must run before loadHistory, because it allocates the visitedLinks array that loadHistory
      // fills.
      initSettings();

      CookieStore cookieStore = HttpMachine.getCookieStore();
      // Clearing first means the previous user's cookies are not kept when this user has no cookie
      // file.
      cookieStore.clear();

      if (userDir != null) {

        try {

          File file = new File(userDir, user + "/cookies");
          if (file.exists()) {
            InputStream is = new FileInputStream(file);
            cookieStore.load(is);
            is.close();
          }

        } catch (Exception e) {}

        try {

          File file = new File(userDir, user + "/history");
          if (file.exists()) {
            InputStream is = new FileInputStream(file);
            loadHistory(is);
            is.close();
          }

        } catch (Exception e) {}

        // Bookmarks are loaded only when USER_DIR has a value; otherwise the bookmark already
        // loaded stays in place.
        loadBookmark(new File(userDir, user + "/bookmark"));

      }

  }


  /**
   * Only the current user can log off, and null means the current one. Returns false on a name
   * mismatch or a write failure. Returns true otherwise, including when the user directory does
   * not exist, in which case nothing is saved and currentUser is unchanged.
   */
  public static boolean logOff(String user) {

    if (user == null) user = currentUser;

    if (!user.equals(currentUser)) {
      return false;
    }

    // commit user properties changes
    String dir = getProperty(USER_DIR);

    // USER_DIR must have a value here, since new File(null) throws NullPointerException.
    File userDir = new File(dir);

    if (userDir.exists()) {

      try {

        File file = new File(userDir, user + "/browser.properties");
        OutputStream os = new FileOutputStream(file);
        // The profile, cookies, history and bookmark are written in that order, and the first
        // failure skips the rest. The cookie store is cleared only after the cookies are saved,
        // and bookmark must already be loaded.
        userProperties.save(os, "User Profile");
        os.close();

        file = new File(userDir, user + "/cookies");
        os = new FileOutputStream(file);
        CookieStore cookieStore = HttpMachine.getCookieStore();
        cookieStore.save(os);
        os.close();

        // remove cookies
        cookieStore.clear();

        file = new File(userDir, user + "/history");
        os = new FileOutputStream(file);
        saveHistory(os);
        os.close();

        file = new File(userDir, user + "/bookmark");
        os = new FileOutputStream(file);
        bookmark.save(os);
        os.close();

      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }

      // The name falls back to "default", but userProperties still refers to the profile just
      // saved until logIn is called again.
      currentUser = "default";

    }

    return true;

  }


  private static void applyProxySettings(Properties p) {

    // apply proxy settings
    String s = p.getProperty(USE_PROXY);
    // Proxy settings are copied only when useProxy is exactly "true"; a missing key or any other
    // value leaves the system properties alone.
    final boolean useProxy = (s == null) ? false : s.equals("true");

    if (useProxy) {

      Hashtable ht = System.getProperties();

      ht.put("http.proxy.host", p.getProperty("http.proxy.host"));
      ht.put("http.proxy.port", p.getProperty("http.proxy.port"));

    }

  }


  /**
   * Global settings take precedence: a key in clue.properties hides the same key in the user
   * profile, so user values only fill gaps.
   */
  public static String getProperty(String name) {
    
    String s = clueProperties.getProperty(name);

    if (s == null && userProperties != null) {
      s = userProperties.getProperty(name);
    }
    
    return s;
    
  }


  /**
   * Ignored when no profile is loaded. The name is compared to USE_PROXY by reference, so only
   * that constant, or an equal interned literal, can set clueHttpForced.
   */
  public static void setUserProperty(String name, String value) {

    if (userProperties != null) {

      if (name == USE_PROXY && value.equals("false")) {
        clueHttpForced = true;
      }

      userProperties.put(name, value);

    }

  }


  /**
   * Adds url to visited links in History.
   * History list is a well known phenomenon in browsers.
   * There is a history list in this class.
   * Also there are methods to manage (add to, select from) this list.
   * !!! This is a static method.
   */
  public static void addVisitedLink(String url) {

    int i;

    // Moves or inserts url at index 0 and shifts the earlier entries down. With capacity 3 holding
    // [a,b,c], adding b shifts a into slot 1, giving [b,a,c]; adding d drops the last entry,
    // giving [d,a,b].
    if (visitedCount >= visitedLinks.length) {

      for (i = 0; i < visitedCount && !visitedLinks[i].equals(url); i++);

      if (i < visitedCount) {
        System.arraycopy(visitedLinks, 0, visitedLinks, 1, i);
      } else {
        System.arraycopy(visitedLinks, 0, visitedLinks, 1, visitedLinks.length - 1);
      }

    } else {

      // While there is room, a new url raises visitedCount and a repeated one moves to the front
      // with the count unchanged; visitedLinks must already be allocated by initSettings.
      for (i = 0; i < visitedCount && !visitedLinks[i].equals(url); i++);

      System.arraycopy(visitedLinks, 0, visitedLinks, 1, i);
      if (i == visitedCount) visitedCount++;

    }

    visitedLinks[0] = url;

  }


  public static boolean isVisitedLink(String url) {

    for (int i = 0; i < visitedCount; i++) {
      if (visitedLinks[i].equals(url)) return true;
    }

    return false;

  }


  public static Bookmark getBookmark() {
    return bookmark;
  }


  public static boolean isClueHttp() {
    return clueHttp;
  }

  /**
   * Sets both the standard http.proxyHost and http.proxyPort system properties and the
   * http.proxy.* keys used by applyProxySettings, and also stores them in the profile when one is
   * loaded. A null argument leaves its part unchanged, but the forced flag is set in every case.
   */
  public static void setHTTPProxy(String host, String port) {
      Hashtable ht = System.getProperties();
      if(host != null) {
          ht.put("http.proxyHost", host);
          ht.put("http.proxy.host", host);
          setUserProperty("http.proxy.host", host);
      }
      if(port != null) {
          ht.put("http.proxyPort", port);
          ht.put("http.proxy.port", port);
          setUserProperty("http.proxy.port", port);
      }
      clueHttpForced = true;
  }


  public static boolean isClueHttpForced() {
    return clueHttpForced;
  }


  public static String getRootPath() {

    return rootPath;

  }


  // -- helper methods


  static void loadClueProperties() {

    try {

      // A missing or unreadable file leaves the global settings empty, and applyDefaults then
      // fills in what it can.
      FileInputStream is = new FileInputStream(rootPath + "clue.properties");

      try {
        clueProperties.load(is);
      } finally {
        is.close();
      }

    } catch (Exception e) {}

  }


  static void applyDefaults() {

    String s = clueProperties.getProperty(HTTP_HANDLER);

    if ((s == null) || s.equals("com.quavatec.net.http.HttpURLStreamHandler")) {
      // do not set
    } else {
      clueProperties.put(HTTP_HANDLER, s);
    }

    String s1 = clueProperties.getProperty(FILE_HANDLER);

    if ((s1 == null) || s1.equals("com.quavatec.net.http.FileURLStreamHandler")) {
      // do not set
    } else {
      clueProperties.put(FILE_HANDLER, s1);
    }

    s = clueProperties.getProperty(IMAGE_DIR);

    if (s == null) {

      String clue_path = System.getProperty("clue.path.image");

      if (clue_path != null) {

        clueProperties.put(IMAGE_DIR, clue_path);

      } else {

        try {

          // Cuts the last four characters of rootPath to reach its parent folder: "/opt/app/lib/"
          // becomes "/opt/app/", then "img/" is appended. A rootPath shorter than four characters
          // throws, the exception is ignored, and IMAGE_DIR stays unset.
          s = rootPath.substring(0, rootPath.length() - 4) + "img/";
          clueProperties.put(IMAGE_DIR, s);

        } catch (Exception e) {}

      }

    } else if (!s.endsWith("/") && !s.endsWith("\\")) {

      // A configured folder is given a trailing separator, so that the stored value always ends in
      // one.
      clueProperties.put(IMAGE_DIR, s + "/");

    }

    s = clueProperties.getProperty(USER_DIR);

    if (s == null) {

      try {

        s = rootPath.substring(0, rootPath.length() - 4) + "user/";
        clueProperties.put(USER_DIR, s);

      } catch (Exception e) {}

    } else if (!s.endsWith("/") && !s.endsWith("\\")) {

      clueProperties.put(USER_DIR, s + "/");

    }

    if (clueProperties.getProperty(DEFAULT_USER) == null) {
      clueProperties.put(DEFAULT_USER, "default");
    }

  }


  static void initSettings() {

    String s = userProperties.getProperty(DEFAULT_CHARSET);

    if (s == null) {

      s = System.getProperty("file.encoding");
      userProperties.put(DEFAULT_CHARSET, s);

    }

    // initialize history list capacity
    s = userProperties.getProperty(MAX_VISITED);

    // History capacity is at least 20 and at most 100: "50" gives 50, "5" gives 20, "500" gives
    // 100, and unparsable text leaves 20.
    int MAX_CAPACITY = 20;

    if (s != null) {
      try {
        MAX_CAPACITY = Math.max(MAX_CAPACITY, Integer.parseInt(s));
        MAX_CAPACITY = Math.min(MAX_CAPACITY, 100);
      } catch (Exception e) {}
    }

    // Reallocation discards the current history, and logIn then refills it from the user's history
    // file.
    visitedLinks = new String[MAX_CAPACITY];
    visitedCount = 0;

  }


  static void loadBookmark(File bookmarkFile) {

    String html = null;

    if (bookmarkFile.exists()) {
      html = HtmlUtil.readUrlText("file:" + bookmarkFile.getAbsolutePath());
    } else {
      html = sDftBookmark;
    }

    // If reading yields null or empty text, the bookmark is not replaced.
    if (html != null && html.length() > 0) {
      HtmlParser parser = new HtmlParser(null, false);

      // The parser writes into a CharBuffer sized to the input, and its root is passed to
      // Bookmark, which keeps that root's first child.
      parser.setOutput(new CharBuffer(html.length()));
      parser.parse(html);

      bookmark = new Bookmark(parser.getRoot());
    }

  }


  static void loadHistory(InputStream bookmark) throws IOException {

    InputStreamReader inReader = new InputStreamReader(bookmark);
    BufferedReader reader = new BufferedReader(inReader);

    String s;

    visitedCount = 0;

    // Reads one url per line, newest first, matching the order saveHistory writes; lines beyond
    // the capacity are dropped.
    while (visitedCount < visitedLinks.length && (s = reader.readLine()) != null) {

      visitedLinks[visitedCount++] = s;

    }

  }


  static void saveHistory(OutputStream bookmark) throws IOException {

    // Uses the platform default charset and flushes without closing, so the caller closes the
    // stream.
    OutputStreamWriter writer = new OutputStreamWriter(bookmark);

    for (int i = 0; i < visitedCount; i++) {
      writer.write(visitedLinks[i] + "\n");
    }

    writer.flush();

  }


  /**
   * Determines root path where clue system is placed, extracting back from
   * the location of the com/quavatec/browser/Environment.class resource
   * (inside a jar, the directory holding the jar).
   */
  static void initRootPath() {

    String s = ClassLoader.getSystemResource("com/quavatec/browser/Environment.class").toString();

    int i = s.lastIndexOf('!');

    if (i == -1) {
      // Outside a jar, subtracting 20, the length of "com/quavatec/browser", from the last slash
      // leaves the classes folder. For "file:/app/classes/com/quavatec/browser/Environment.class"
      // the root becomes "/app/classes/".
      i = s.lastIndexOf('/') - 20;
    } else {
      // Inside a jar, such as "jar:file:/app/lib/x.jar!/com/...", the cut falls just after the
      // last slash before '!', giving "/app/lib/".
      i = s.lastIndexOf('/', i) + 1;
    }

    rootPath = s.substring(s.indexOf("file:") + 5, i);

    // A path such as "C:/app/" that does not start with a slash gets one prepended.
    if (rootPath.charAt(0) != '/') {
      rootPath = "/" + rootPath;
    }

  }

}
