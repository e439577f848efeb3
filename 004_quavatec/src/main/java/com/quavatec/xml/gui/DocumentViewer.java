package com.quavatec.xml.gui;

import com.quavatec.browser.Environment;
import com.quavatec.browser.plugin.BrowserPlugin;
import com.quavatec.html.CharBuffer;
import com.quavatec.html.HtmlParser;
import com.quavatec.html.HtmlUtil;
import javax.swing.event.EventListenerList;
import com.quavatec.html.event.HyperlinkEvent;
import com.quavatec.html.xm.XmlDocumentModel;
import com.quavatec.widget.CScrollPane;
import com.quavatec.widget.PopupContainer;
import com.quavatec.widget.SplitPane;
import com.quavatec.xml.dom.Document;
import com.quavatec.xml.dom.Element;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.gui.event.DocEvent;
import com.quavatec.xml.gui.event.DocListener;
import com.quavatec.xml.layout.Box2;
import com.quavatec.xml.layout.LayoutFactory;
import com.quavatec.xml.layout.LayoutRoot;
import com.quavatec.xml.layout.Sweeper;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Vector;

/**
 * DocumentViewer displays a parsed document through a tree of layout
 * boxes rooted in a LayoutRoot, or through an embedded BrowserPlugin.
 *
 * @see XContainer
 */
public class DocumentViewer extends Container {

  public static final int RENDER_DONE     = 0;
  public static final int RENDER_PARSE    = 1;
  public static final int RENDER_AUX      = 2;

  public static final int UPDATE_STYLE    = 0;
  public static final int UPDATE_INNER    = 1;
  public static final int UPDATE_OUTER    = 2;

  /** Define empty insets as default for preallocation */
  final static Insets ZERO_INSETS = new Insets(0, 0, 0, 0);

  /** Rendering status */
  protected transient int renderStatus;

  /** MIME type of the document */
  protected String mimeType;

  /** Default target for subsequent link activations */
  protected String defaultTarget;

  /** Default page loaded into this viewer when refreshed as a child */
  protected URL defaultURL;

  /** Abstract document model for current viewer contents */
  protected Document xDocument;

  /** Root context for layout decision */
  protected LayoutRoot viewRoot;

  /** Pending box, cleared on reset */
  Box2 pendingBox;

  /** Holds cached value for getPreferredSize calls */
  Dimension preferredSize = new Dimension();

  /** Insets used for layout */
  Insets insets = ZERO_INSETS;

  /** Storage for factory to use when generating view boxes */
  protected LayoutFactory viewFactory;

  /** Embedded browser plugin */
  BrowserPlugin plugin;

  /** Buffer handed to the parsers */
  CharBuffer parseBuffer;

  /** Refresh thread */
  Thread refreshThread;

  /** True if events are destined to be silent */
  boolean docEventSilent;

  /** Link controller */
  LinkController linkController;

  /** Listener for document events */
  protected EventListenerList listeners = new EventListenerList();

  /**
   * Creates a DocumentViewer component showing a placeholder page.
   */
  public DocumentViewer() {
    parseBuffer = new CharBuffer(2048);
    setBackground(Color.white);

    linkController = new LinkController(this);
    addMouseListener(linkController);
    addMouseMotionListener(linkController);
    enableEvents(AWTEvent.KEY_EVENT_MASK);
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
    setPageContent("<center><h4>Acme Web Browser Components</h4>" +
                   "v 4.1 Evaluation Copy" +
                   "</center>");
  }

  /**
   * Tidy up component for reuse. This will reset any precalculated data
   * and display characteristics used by the component for visual rendering
   */
  public void clear() {

    reset();

    if (viewRoot != null) {
      Sweeper.enqueueBox(viewRoot);
      viewRoot = null;
    }
    if (xDocument != null) {
      xDocument.reset();
      xDocument = null;
    }
  }

  /**
   * Parses a stream segment of the page content (topmost parse routine).
   *
   * @param input byte array to use as input for parsing
   * @param len length of the effective data contained in input
   * @param url document base address
   * @param encoding encoding used during parse
   */
  protected void parseBytes(byte[] input, String encoding, int len, URL url,
                            String mime) throws Exception {

    HtmlParser pl = new HtmlParser(url, false);
    pl.setOutput(parseBuffer);
    pl.parseBytes(input, encoding, len, false);

    Document doc = new XmlDocumentModel();
    doc.setRoot(pl.getRoot());
    setXDocument(doc);
    xDocument.setProperty("base", url);
  }

  /**
   * Parses a stream of characters representing the page.
   *
   * @param input character array to use as input for parsing
   * @param len length of the effective data contained in input
   * @param url document base address
   * @param mime MIME type provided by local or webserver
   */
  protected void parseChars(char[] input, int len, URL url, String mime)
                            throws Exception {

    HtmlParser pl = new HtmlParser(url, false);
    pl.setOutput(parseBuffer);
    pl.parseChars(input, len);

    Document doc = new XmlDocumentModel();
    doc.setRoot(pl.getRoot());
    setXDocument(doc);
    xDocument.setProperty("base", url);
  }

  /**
   * Sets the page content from a byte array (usually the download result).
   *
   * @param input byte array to use as input for parsing
   * @param len length of the effective data contained in input
   * @param encoding encoding used during parse
   * @param mime MIME type provided by local or webserver
   */
  public synchronized void setPageContent(byte[] input, int len, URL url,
                                          String encoding, String mime) {

    reset();
    renderStatus = RENDER_PARSE;
    Document lastDoc = xDocument;
    LayoutRoot lastViewRoot = viewRoot;

    try {
      parseBytes(input, encoding, len, url, mime);
      buildViewTree();

      if (lastDoc != null) {
        lastDoc.reset();
      }
      if (lastViewRoot != null) {
        Sweeper.enqueueBox(lastViewRoot);
      }
    } catch (Exception e) {
      xDocument = lastDoc;
      reportError(12, e);
    }
  }

  /**
   * Sets the page content (topmost render routine).
   *
   * @param input character array to use as input for parsing
   * @param len length of the effective data contained in input
   * @param mime MIME type provided by local or webserver
   */
  public synchronized void setPageContent(char[] input, int len, URL url,
                                          String mime) {

    reset();
    renderStatus = RENDER_PARSE;
    Document lastDoc = xDocument;
    LayoutRoot lastViewRoot = viewRoot;

    try {
      parseChars(input, len, url, mime);
      buildViewTree();

      if (lastDoc != null) {
        lastDoc.reset();
      }
      if (lastViewRoot != null) {
        Sweeper.enqueueBox(lastViewRoot);
      }
    } catch (Exception e) {
      xDocument = lastDoc;
      reportError(12, e);
    }
  }

  /**
   * Reports an error to the host through the wrapping container.
   *
   * @param code error code
   * @param e generating exception
   */
  private void reportError(int code, Exception e) {
      XContainer container = getWrapper();
      container.handleLink(getName(), code, e.toString());
  }

  /**
   * Builds view tree from a given document structure.
   */
  private void buildViewTree() {

    xDocument.finishParse();

    viewFactory = LayoutFactory.forName(getMIMEType());
    viewRoot = new LayoutRoot(this);

    renderView(viewFactory);

    defaultTarget = (String) xDocument.getProperty("target");
    if (defaultTarget == null) {
      defaultTarget = getName();
    }
  }

  /**
   * Sets the page content to the specified HTML string.
   *
   * @param input  string to use as input for parsing
   */
  public void setPageContent(String input) {
    setPageContent(input.toCharArray(), input.length(), null, "text/html");
  }

  /**
   * Attaches a plugin for the given URI.
   */
  void attachPlugin(BrowserPlugin plugin, String uri) {

    this.plugin = plugin;
    plugin.setHost(this);
    setLayout(new BorderLayout());
    add(plugin.getContainer());
    validate();

    // begin downloading the content
    plugin.setURI(uri);
  }

  /**
   * Attaches a plugin for the provided content.
   */
  void attachPluginContent(BrowserPlugin plugin, String uri,
                           byte[] content, int len, String mimeType) {

    this.plugin = plugin;
    plugin.setHost(this);
    setLayout(new BorderLayout());
    add(plugin.getContainer());
    validate();

    // hand the content over to the plugin
    plugin.setContent(uri, content, len, mimeType);
  }

  /**
   * Sets the constructed document for this component
   */
  public void setXDocument(Document doc) {
    xDocument = doc;
    xDocument.setHandler(this);
  }

  /**
   * Retrieves the document representing the underlying view contents
   */
  public Document getXDocument() { return xDocument; }

  /**
   * Returns the root of the view box tree
   */
  public Box2 getViewBase() { return viewRoot; }

  /**
   * Returns the factory used to generate view boxes
   */
  public LayoutFactory getViewFactory() { return viewFactory; }

  /**
   * Notifies current handlers of document events.
   */
  public void fireDocEvent(DocEvent de) {

    boolean downstream = (de.getType() == DocEvent.DOCUMENT_DONE);
    if (downstream) {
      renderStatus = RENDER_DONE;
    }

    notifyDocListeners(de);

    if (downstream &&
        xDocument.getProperty("refresh.url") != null) {

      final Integer period = (Integer)
                             (xDocument.getProperty("refresh.period"));
      final String url = (String) xDocument.getProperty("refresh.url");
      final XContainer wrapper = getWrapper();
      xDocument.removeProperty("refresh.url");
      refreshThread = new Thread() {
        public void run() {
          try {
            if (period.intValue() > 0) {
              Thread.currentThread().sleep(period.intValue() * 1000);
            }
            wrapper.stopLoading();
            wrapper.setPage(new URL(url), 0, null, DocumentViewer.this.getName(), true, false);
          } catch (Exception _e) {
          }
        }
      };
      refreshThread.start();
    }
  }

  /**
   * Returns the MIME type for the currently representing document
   */
  public String getMIMEType() {
    if (mimeType == null && xDocument != null) {
      mimeType = xDocument.getContentType();
    }
    return mimeType;
  }

  /**
   * Returns the URL for currently representing document
   */
  public URL getPage() {
    if (plugin != null) {
      URL url = null;
      String loc = plugin.getProperty("o_uri");
      try { url = new URL(loc); } catch (Exception e) { }
      return url;
    } else {
      return (URL) xDocument.getProperty("base");
    }
  }

  /**
   * Sets the default page for the viewer, loaded when the enclosing
   * viewer refreshes its children.
   */
  public void setDefaultURL(URL doc) {
    defaultURL = doc;
  }

  /**
   * Searches the viewer tree rooted in this pane for a pane with
   * the specified name.
   * @param name the name to search for
   */
  public DocumentViewer searchPane(String name) {

    String myPane = getName();
    if (name.indexOf('.') == -1 &&
        myPane != null) {
      int lastDot = myPane.lastIndexOf('.');
      if (lastDot != -1) {
        myPane = myPane.substring(lastDot + 1, myPane.length());
      }
    }
    if (name.equals(myPane)) {
      return this;
    }

    DocumentViewer pane = null;
    DocumentViewer[] childViewers = getChildViewers();
    for (int i = 0; pane == null && i < childViewers.length; i++) {
      pane = childViewers[i].searchPane(name);
    }
    return pane;
  }

  /**
   * Marks this viewer's document events as silent or not.
   *
   * @param val true if events are to be ignored, false if otherwise
   */
  public void setDocEventSilent(boolean val) {
    docEventSilent = val;
  }

  /**
   * Determines whether to send bubbled up messages or not.
   *
   * @return true if events are silent, false otherwise
   */
  boolean isDocEventSilent() {
    return docEventSilent;
  }

  /**
   * Locates the DocumentViewer objects directly contained in this viewer,
   * including those inside split panes and scroll panes.
   */
  DocumentViewer[] getChildViewers() {
    Component[] comps = getComponents();
    Vector apps = new Vector(8);
    Component temp;

    for (int i = 0; i < comps.length; i++) {

      if (comps[i] instanceof SplitPane) {
        Component[] nested = ((SplitPane)comps[i]).getSplitComponents();
        for (int j = 0; j < nested.length; j++) {
          if (nested[j] instanceof DocumentViewer) {
            apps.addElement(nested[j]);
          } else if (nested[j] instanceof CScrollPane) {
            temp = ((CScrollPane) nested[j]).getScrolledObject();
            if (temp instanceof DocumentViewer) {
              apps.addElement(temp);
            }
          }
        }
      } else if (comps[i] instanceof DocumentViewer) {
        apps.addElement(comps[i]);
      } else if (comps[i] instanceof CScrollPane) {
        temp = ((CScrollPane) comps[i]).getScrolledObject();
        if (temp instanceof DocumentViewer) {
          apps.addElement(temp);
        }
      }
    }

    DocumentViewer viewers[] = new DocumentViewer[apps.size()];
    apps.copyInto(viewers);
    return viewers;
  }

  /**
   * Locates the nearest BrowserView in the containment hierarchy
   * starting from the given component.
   */
  public static BrowserView getTopViewer(Container top) {
    Component comp = top;

    while (comp != null && !(comp instanceof BrowserView)) {
      comp = comp.getParent();
    }
    return (BrowserView) comp;
  }

  /**
   * Tells whether this viewer keeps its content when the parent
   * refreshes its children.
   */
  boolean isStaticView() { return false; }

  /**
   * Reloads the child viewers with their default page, or with an
   * empty page when none is set.
   */
  void refreshChildren() {

    DocumentViewer top = getTopViewer(this);
    if (top == null) return;

    XContainer wrapper = top.getWrapper();
    DocumentViewer[] childViewers = getChildViewers();

    for (DocumentViewer viewer : childViewers) {
      if (!viewer.isStaticView()) {
        if (viewer.defaultURL != null) {
          wrapper.setPage(viewer.defaultURL, 0, null, viewer.getName(),
                          false, false);
        } else {
          viewer.setPageContent("&nbsp;");
        }
      }
    }
  }

  /**
   * Rebuilds the box tree for the current document with the given factory.
   */
  private void renderView(LayoutFactory factory) {
    if (viewRoot != null && xDocument != null) {
      removeAll();
      Element root = xDocument.getDocumentRoot();
      viewRoot.attach(factory.create(root, viewRoot, xDocument.getLoaderContext()));
      refreshChildren();
    }
  }

  /**
   * Clears the nested viewers before removing all components.
   */
  public void removeAll() {
    DocumentViewer[] childViewers = getChildViewers();
    for (int i = childViewers.length - 1; i >= 0; i--) {
      childViewers[i].clear();
    }
    super.removeAll();
  }

  /**
   * Retrieves the parent scroll pane.
   */
  public static CScrollPane getScrollPane(Container p) {

    CScrollPane scrollPane;
    Component container = p.getParent();

    if (container != null) {
      container = container.getParent();
    }
    if (container != null &&
        container instanceof CScrollPane) {
      scrollPane = (CScrollPane) container;
    } else {
      scrollPane = null;
    }
    return scrollPane;
  }

  /**
   * Returns the nearest XContainer in the containment hierarchy.
   *
   * @return the wrapper in the containment hierarchy, null if not parented
   */
  public XContainer getWrapper() {

    Component tc = getParent();
    while (tc != null &&
           !(tc instanceof XContainer)) {
      tc = tc.getParent();
    }
    return (XContainer) tc;
  }

  /**
   * Sets insets for this container
   */
  public void setInsets(Insets insets) { this.insets = insets; }

  /**
   * Overrides the default implementation of Component.getPreferredSize
   * in order to return the size of the wrapped view
   */
  public Dimension getPreferredSize() {
    if (plugin != null) {
      return plugin.getContainer().getPreferredSize();
    } else {
      if (viewRoot != null) {
        preferredSize.width = viewRoot.getWidth(0)
                              + insets.left + insets.right;
        preferredSize.height = viewRoot.getWidth(1)
                               + insets.top + insets.bottom;
      }
      return preferredSize;
    }
  }

  /**
   * Overrides the default implementation of Component.getMaximumSize
   * in order to return the size of the wrapped view
   */
  public Dimension getMaximumSize() {

    if (plugin != null) {
      return plugin.getContainer().getMaximumSize();
    } else {
      Dimension dim = new Dimension();
      if (viewRoot != null) {
        dim.width = viewRoot.getBaseline(0) +
                    insets.left + insets.right;
        dim.height = viewRoot.getBaseline(1) +
                     insets.top + insets.bottom;
      }
      return dim;
    }
  }

  /**
   * Overrides the default implementation of Component.setSize
   * in order to resize the plugin or the view.
   *
   * @param width horizontal space requested
   * @param height vertical space requested
   */
  public void setSize(int width, int height) {

    if (plugin != null && plugin.isDisplayable()) {
      plugin.getContainer().setSize(width, height);
    } else if (viewRoot != null) {
      viewRoot.setSize(width - insets.left - insets.right,
                       height - insets.top - insets.bottom);
    }
    super.setSize(width, height);
  }

  /**
   * Passes a status message on to the top viewer.
   *
   * @param ev type of event
   * @param msg message string associated with the event
   */
  public void updateStatus(int ev, String msg) {
    getTopViewer(this).updateStatus(ev, msg);
  }

  /**
   * Returns current rendering status
   */
  public int getRenderStatus() { return renderStatus; }

  /**
   * Gets hold of the box with exact same node as the one specified
   */
  public Box2 getBox(Node node) { return viewRoot.findBox(node); }

  /**
   * Returns the box at givin coordinate
   */
  public Box2 getBoxAt(int x, int y) {
    if (renderStatus != RENDER_DONE) {
      return null;
    }
    Box2 box = viewRoot.hitTest(x, y);
    while (box != null && box.getNode() == null) {
      box = box.getParent();
    }
    return box;
  }

  /**
   * Returns a collection of boxes with the specified tag name.
   */
  public Vector getBoxesByTag(String s) {
    Vector v = new Vector();
    viewRoot.collectByName(v, s.intern());
    return v;
  }

  /**
   * Returns the bounds of the box bound to the given node.
   */
  public Rectangle findBounds(Node el) { return viewRoot.getBounds(el); }

  /**
   * Returns the bounds of the anchor with the given name, null if not found.
   */
  Rectangle findAnchorBounds(String name) {
    Rectangle anchor = null;

    Element rootEl;
    if (xDocument instanceof XmlDocumentModel) {
      rootEl = ((XmlDocumentModel) xDocument).getRootElement();
    } else {
      rootEl = xDocument.getRoot();
    }
    Vector v = new Vector(4, 4);
    rootEl.collectByName(v, name);

    for (int i = 0; i < v.size(); i++)
    {
      Node node = (Node) v.elementAt(i);
      if (node.getTagName() != "a") {
        continue;
      }
      if (node.getChildCount() == 0) {
        node = node.nextNode();
      }
      anchor = findBounds(node);
      break;
    }
    return anchor;
  }

  /**
   * Paints the plugin container or the view tree.
   */
  public void paint(Graphics g) {

    if (plugin != null) {
      plugin.getContainer().paint(g);
    } else if (viewRoot != null) {
      viewRoot.paint(g);
      super.paint(g);
    }
  }

  /**
   * Restores viewer and supporting structures to a state suitable
   * for representing contents for another URL.
   */
  protected void reset() {
    mimeType = null;
    if (plugin != null) {
      plugin.stop();
      remove(plugin.getContainer());
      setLayout(null);
      plugin.dispose();
      plugin = null;
    }
    pendingBox = null;
    if (refreshThread != null) {
      refreshThread.interrupt();
      refreshThread = null;
    }
    linkController.hoveredBox = null;
  }

  /**
   * Gets hold of file extension and tries to assign its MIME type.
   * The "wap" protocol maps to WML when the extension gives no match.
   *
   * @param target file URL to guess content type from
   * @return guessed MIME type, null if file resulted in no association whatsoever
   */
  String guessMimeType(URL target) {

    String mimeType = null;
    if (mimeType == null) { // check for known extension
      if (target != null) {
        String pathName = target.getFile();
        if (pathName != null) {
          int extStart = pathName.lastIndexOf('.') + 1;
          String ext = pathName.substring(extStart).toLowerCase();
          if (ext.equals("html") || ext.equals("htm")) {
            mimeType = "text/html";
          }
          if (ext.equals("xhtml")) {
            mimeType = "text/xhtml";
          } else if (ext.equals("svg")) {
            mimeType = "image/svg+xml";
          } else if (ext.equals("wml")) {
            mimeType = "text/vnd.wap.wml";
          }
        }
        if (mimeType == null &&
            target.getProtocol().equals("wap")) {
          mimeType = "text/vnd.wap.wml";
        }
      }
    }
    return mimeType;
  }

  /**
   * Tells whether events are bubbled up; this viewer does not bubble them.
   */
  public boolean isEventBubbled() {
    return false;
  }

  public boolean isScriptEnabled() { return false; }

  static boolean firstRun = true;

  /**
   * Loads a registered license, or asks for one, and verifies that
   * the evaluation period is still ongoing. Exits when it is not.
   * The check is skipped on the first call.
   */
  void checkLicense() {

    if (firstRun) {
      firstRun = false;
      return;
    }
    boolean valid = false;
    String key = Environment.getRootPath() + "key";
    File keyFile = new File(key);

    if (!keyFile.exists())
    {
      String passcode = null;
      Frame frame = HtmlUtil.getEnclosingFrame((Component) this);
      PasscodeDialog pd = new PasscodeDialog(frame);

      while (!valid) {
        pd.pack();
        pd.show();
        passcode = pd.getPasscode();
        valid = isValidKey(passcode);
        pd.hide();
      }
      pd.dispose();

      if (passcode != null) {
        try {
        FileOutputStream fos = new FileOutputStream(keyFile);
        fos.write(passcode.getBytes());
        fos.flush();
        fos.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      try {
      byte[] buff = new byte[11];
      FileInputStream fis = new FileInputStream(keyFile);
      fis.read(buff);
      valid = isValidKey(new String(buff));
      } catch (Exception e) { }
    }
    if (!valid) {
      System.exit(2);
    }
  }

  boolean isValidKey(String passcode) {

    if (passcode.length() != 11) {
      return false;
    }

    boolean valid = false;

    // Validity period selected by the first character
    long duration = 86400000L; // 1 day - lowest
    char hints = passcode.charAt(0);
    if (hints == 'B' ) { // 2 weeks
      duration = 14L * 86400000L;
    } else if (hints == 'w' ) { // 1 week
      duration = 7L * 86400000L;
    } else if (hints == 's' ) {
      duration = 3190000000L; // 36.9 days
    } else if (hints == 't' ) {
      duration = 9570000000L; // 110 days
    } else if (hints == 'X' ) {
      duration = 19140000000L; // 221.5 days
    } else if (hints == 'e' ) {
      duration = 38280000000L; // 443 days
    }

    // Tries to parse against internal coding packets
    String dbuff_hi = passcode.substring(7, 9);
    String dbuff_lo = passcode.substring(4, 6);
    String hbuff_lo = passcode.substring(2, 4);
    String hbuff_hi = passcode.substring(9);

    try {
      long installed = (Integer.parseInt((dbuff_hi + dbuff_lo).toLowerCase(), 16) - 3782) * 100000000L +
                       (Integer.parseInt((hbuff_lo + hbuff_hi).toLowerCase(), 16) - 5143) * 10000L;

      // Exclude invalid epochs
      if (installed < 900000000000L) {
        installed += 1000000000000L;
      }

      long now = System.currentTimeMillis();
      if (now > installed && now < installed + duration) {
        valid = true;
      }
    } catch (Exception e) {
    }
    return valid;
  }

  // -----------------------------------------------------------------------
  // Custom event routines
  // -----------------------------------------------------------------------

  public synchronized void addDocListener(DocListener listener) {
    listeners.add(DocListener.class, listener);
  }

  public synchronized void removeDocListener(DocListener listener) {
    listeners.remove(DocListener.class, listener);
  }

  public void notifyDocListeners(DocEvent event) {
    Object[] listnrs = listeners.getListenerList();
    for (int i = 0; i < listnrs.length; i+=2) {
      if (listnrs[i] == DocListener.class) {
        ((DocListener) listnrs[i+1]).handleDocumentEvent(event);
      }
    }
  }

  public void fireHyperlinkEvent(HyperlinkEvent e) {

    String target = e.getTarget();
    if (target == null) {
      target = defaultTarget;
    }

    if (target.equals("_self")) {
      target = getName();
    }
    e.setTarget(target);
    getTopViewer(this).fireHyperlinkEvent(e);
  }

  public void triggerHyperlinkEvent(String link, String target) {

    HyperlinkEvent he = null;
    String anchor = null;

    if (link.length() > 9 &&
        link.substring(0, 10).equalsIgnoreCase("javascript")) {
      he = new HyperlinkEvent(this, null, 10);
      he.setMessage("program", link);
    } else {
      try {
        if (link.lastIndexOf('#') != -1) {
          anchor = link.substring(link.lastIndexOf('#') + 1);
        }
        URL url = new URL(getPage(), link);
        he = new HyperlinkEvent(this, url, 0);
      } catch (Exception e) { }
    }
    if (he != null) {
      if (target != null) {
        he.setTarget(target);
      }
      if (anchor != null) {
        he.setAnchor(anchor);
      }
      fireHyperlinkEvent(he);
    }
  }

  public void hidePopup() {
    int len = getComponentCount();
    Component[] kids = getComponents();
    for (int i = 0; i < len; i++) {
      if (kids[i] instanceof PopupContainer) {
        remove(kids[i]);
      }
    }
    repaint();

    // Forward message to parent
    Component parent = getParent();
    while (parent != null) {
      if (parent instanceof DocumentViewer) {
        ((DocumentViewer) parent).hidePopup();
        break;
      }
      parent = parent.getParent();
    }
  }

  /**
   * Handles mouse activities on boxes.
   * Implements mouse action processing for hyperlinks, image maps, etc.
   */
  public static class LinkController extends MouseAdapter
                                     implements MouseMotionListener {
    private final DocumentViewer viewer;

    /** The hovered and active link boxes */
    Box2 hoveredBox, activeBox;

    /** Link attributes of the contained hyperlink */
    String linkHref, linkTarget;

    public LinkController(final DocumentViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Nulls internal marks for hover detection.
     */
    void clearHover() { hoveredBox = null; }

    public void mouseDragged(MouseEvent me) { }

    /**
     * Invoked when the mouse exits a component
     */
    public void mouseExited(MouseEvent me) {
      viewer.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Invoked when the mouse has been moved on a component (with no
     * buttons down)
     */
    public void mouseMoved(MouseEvent me) {

      Document doc = viewer.getXDocument();
      synchronized (doc) {
        int x = me.getX();
        int y = me.getY();
        Box2 box = viewer.getBoxAt(x, y);
        if (box != null) {
          // extract link of the hovered node
          extractLink(doc, box.getNode(), x, y);

          boolean scriptHandled = false;
          if (hoveredBox == null) {
            // nothing hovered yet
            activeBox = viewer.viewRoot.dispatchMouseEvent("onmouseover", box);
          } else if (box.getNode() != hoveredBox.getNode()) {
            if (activeBox != null) {
              viewer.viewRoot.dispatchMouseEvent("onmouseout", activeBox);
            }
            activeBox = viewer.viewRoot.dispatchMouseEvent("onmouseover", box);
          }
          updateHoverStatus(scriptHandled != true);
          hoveredBox = box;
        }
      }
    }

    /**
     * Invoked when a mouse button has been clicked on a component
     */
    public void mouseClicked(MouseEvent me) {
      viewer.hidePopup();

      int x = me.getX();
      int y = me.getY();
      Box2 box = viewer.getBoxAt(x, y);
      if (box != null) {
        followLink(me.getX(), me.getY(), box.getNode());
      }
    }

    public void mousePressed(MouseEvent me)  {
      int x = me.getX();
      int y = me.getY();
      Box2 box = viewer.getBoxAt(x, y);
      if (box != null) {
        viewer.viewRoot.dispatchMouseEvent("onmousedown", box);
      }
    }

    public void mouseReleased(MouseEvent me) { }

    void updateHoverStatus(boolean linkChanged) {
      if (linkHref != null) {
        if (linkChanged) {
          viewer.updateStatus(2, linkHref);
        }
        Cursor custom = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        if (custom != null) {
          viewer.setCursor(custom);
        }
      } else {
        if (linkChanged) {
          viewer.updateStatus(2, null);
        }
        Cursor def = Cursor.getDefaultCursor();
        if (def != null) {
          viewer.setCursor(def);
        }
      }
    }

    /**
     * Follows the link found at the given position of the node, if any.
     */
    protected void followLink(int x, int y, Node node) {
      extractLink(viewer.getXDocument(), node, x, y);
      if (linkHref != null) {
        viewer.triggerHyperlinkEvent(linkHref, linkTarget);
      }
    }

    /**
     * Extracts the link href and the target associated with the box
     */
    void extractLink(Document doc, Node node, int x, int y) {

      String encodedLink = doc.resolveLink(node, x, y);
      if (encodedLink != null) {

        // split link to href and target
        int pos = encodedLink.lastIndexOf('|');
        linkHref = encodedLink.substring(0, pos++);
        if (pos == encodedLink.length()) {
          linkTarget = null;
        } else {
          linkTarget = encodedLink.substring(pos);
        }
      } else {
        linkTarget = null;
        linkHref = null;
      }
    }
  }
}
