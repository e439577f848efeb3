/*
 * Builds an HTML view over a parsed node tree. It locates the head and body children of the root;
 * processHead then turns style, title, meta refresh, link and base entries into document
 * properties and a stylesheet. processTree walks the body depth-first, resolving anchor hrefs
 * against the base property and applying inline and embedded styles; a frameset met during that
 * walk makes processBody rebuild the root around a fresh body. Image maps and named objects sit in
 * lazily created hashtables that clear releases, and getLinkAt uses them to turn a click into a
 * link target. Tag tests use == against literals, so they rely on interned tag strings.
 */
package com.quavatec.html.document;

import com.quavatec.browser.Environment;
import com.quavatec.html.CircularArea;
import com.quavatec.html.HtmlTables;
import com.quavatec.html.element.HtmlObject;
import com.quavatec.style.PropertySet;
import com.quavatec.style.StyleContext;
import com.quavatec.style.StyleSheet;
import com.quavatec.xml.PrefixMapping;
import com.quavatec.xml.node.Document;
import com.quavatec.xml.node.Element;
import com.quavatec.xml.node.LinkTarget;
import com.quavatec.xml.node.Node;
import com.quavatec.xml.node.NodeCopier;
import com.quavatec.xml.node.TextNode;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements an XML document for html.
 * <p>
 * Handled head elements :<ul>
 * <li><i>meta/http-equiv=refresh</i> records the refresh period and url
 * from <i>content</i>.
 * <li><i>link/rel=stylesheet</i> loads an external stylesheet
 * referenced by <i>href</i>, while <i>link/webcore</i> records the
 * <i>webcore</i> and <i>user</i> properties.
 * </ul>
 */
public class HtmlDocument extends Document {
  /**
   * Root child with tag head, found by scanHeadAndBody or resolveHeadAndBody; null until one of
   * them runs.
   */
  protected Element headElement;
  protected Element bodyElement;
  /**
   * First frameset met by processTree; setting it makes isFrameset true and makes processBody
   * rebuild the body around it.
   */
  protected Element framesetElement;
  /**
   * Map name, stored without a leading '#', to ImageMap; created by the first registerImageMap
   * that adds an area, and shared rather than copied by copy.
   */
  Hashtable imageMaps;
  /**
   * Name to HtmlObject, created lazily by putNamedObject; clear releases every value before
   * dropping the table.
   */
  Hashtable namedObjects;


  public HtmlDocument() {
    super(PrefixMapping.HTML.getUri());
  }

  /**
   * Creates a new HtmlDocument from the root of a generic document.
   */
  public static Document fromDocument(Document xml) {
    // The new document only scans the given root; no head or body processing runs until
    // resolveHeadAndBody is called.
    Document html = new HtmlDocument();
    html.scanHeadAndBody(xml.getRoot());
    return html;
  }

  /**
   * Releases every named object and image map before dropping their tables, and forgets head, body
   * and frameset before the superclass clears the rest.
   */
  public void clear() {
    if (namedObjects != null) {
      for (Enumeration e = namedObjects.elements() ; e.hasMoreElements() ;)
        ((HtmlObject)e.nextElement()).release();
      namedObjects.clear();
      namedObjects = null;
    }
    framesetElement = bodyElement = headElement = null;

    if (imageMaps != null) {
      for (Enumeration e = imageMaps.elements() ; e.hasMoreElements() ;)
        ((ImageMap)e.nextElement()).release();
      imageMaps.clear();
      imageMaps = null;
    }

    super.clear();
  }

  /**
   * Extracts the head and body elements from an html tree.
   */
  public void scanHeadAndBody(Element root) {
    // Runs before the lookup below, which reads rootElement.
    super.scanHeadAndBody(root);

    // Lookup the head and body elements
    for (int i = 0, m = rootElement.childCount() ; i < m ; i ++) {
      Node node = rootElement.childAt(i);
      if (node.textContent() == "head")
        headElement = (Element)node;
      else if (node.textContent() == "body") {
        bodyElement = (Element)node;
        // Stops at the first body, so a head is recorded only if it comes before it: children
        // head, body set both fields, while body, head leaves headElement unset.
        break;
      }
    }
  }

  public Document copy() {
    HtmlDocument doc = new HtmlDocument();
    copyFields(doc);

    Vector container = new Vector();
    Node root = getRoot();
    // Each lookup collects nodes by tag name from this document's root into the vector and takes
    // its first entry.
    if (headElement != null) {
      root.collectByName(container, "head");
      doc.headElement = (Element)container.elementAt(0);
    }
    if (bodyElement != null) {
      container.removeAllElements();
      root.collectByName(container, "body");
      doc.bodyElement = (Element)container.elementAt(0);
    }
    if (framesetElement != null) {
      container.removeAllElements();
      root.collectByName(container, "frameset");
      doc.framesetElement = (Element)container.elementAt(0);
    }

    // Shared instance
    doc.imageMaps = imageMaps;

    // Clones
    doc.namedObjects = namedObjects != null ? (Hashtable)namedObjects.clone() : null;
    return doc;
  }

  /**
   * Inserts the nodes contained in <i>root</i>
   * at the end of the body element.
   */
  public void appendChildren(Element root) {
    // The children array can be longer than childCount; the copy below keeps only the live entries
    // so insertChildren gets no trailing slots.
    Node [] nl = root.getChildren();

    // Trim the array
    if (nl.length != root.childCount()) {
      Node [] nl2 = new Node[root.childCount()];
      System.arraycopy(nl, 0, nl2, 0, nl2.length);
      nl = nl2;
    }
    // Inserting at index childCount places the nodes after the body's last child; bodyElement must
    // already be set.
    bodyElement.insertChildren(bodyElement.childCount(), 0, nl);
  }

  /**
   * Gets the content type of this document.
   */
  public String getContentType() {
    return "text/html";
  }

  public Element getBody() {
    return bodyElement;
  }

  /**
   * Returns the first following sibling whose tag HtmlTables does not mark as block, or null when
   * every later sibling is a block.
   */
  public Node nextContentSibling(Node n) {
    for (n = n.nextSibling() ; n != null ; n = n.nextSibling()) {
      n.textContent();
      if (!HtmlTables.lookupTag(n.textContent()).isBlock()) return n;
    }
    return null;
  }

  /**
   * Repeats the scanHeadAndBody lookup when no body is known, then processes head before body, so
   * head settings such as base are in place when body links are resolved.
   */
  public void resolveHeadAndBody() {
    if (bodyElement == null) {
      for (int i = 0, m = rootElement.childCount() ; i < m ; i ++) {
        Node node = rootElement.childAt(i);
        if (node.textContent() == "head")
          headElement = (Element)node;
        else if (node.textContent() == "body") {
          bodyElement = (Element)node;
          break;
        }
      }
    }
    if (headElement != null) processHead();
    if (bodyElement != null) processBody();
  }

  /**
   * Processes the subtree rooted at <i>n</i> as content of this document.
   */
  public void appendNode(Node n) {
    // Runs the shared tree walk with the content type as its first argument.
    processTree(getContentType(), n);
  }

  /**
   * Visits only direct children of the head; each recognised tag updates document properties or
   * the collected style text, and other tags are ignored.
   */
  private void processHead() {
    Node ab;

    // Process all "active" elements in the head branch
    for (int i = 0, m = headElement.childCount() ; i < m ; i ++) {
      Node an = headElement.childAt(i);
      String tag = an.textContent();

      if (tag == "style") {
        // Appends the text children of every style element to styleText, so several style blocks
        // are parsed together after the loop.
        for (int j = 0, n = an.childCount() ; j < n ;)
          if ((ab = an.childAt(j++)) instanceof TextNode) {
            TextNode tn = (TextNode)ab;
            if (styleText == null)
              styleText = new StringBuffer();
            styleText.append(tn.getText());
          }
      }
      else if (tag == "title") {
        // A title with no children, or whose first child is not CDATA, leaves the title property
        // unset.
        if ((ab = an.childAt(0)) != null && ab.textContent() == "CDATA") {
          TextNode tn = (TextNode)ab;
          setProperty("title", tn.getText());
        }
      }
      else if (tag == "meta") {
        String q = an.getAttribute("http-equiv");
        if (q != null && q.equalsIgnoreCase("refresh")) {
          q = an.getAttribute("content");
          if (q != null)
            processRefresh(q);
        }
      }
      else if (tag == "link") {
        // Load external stylesheet
        String q = an.getAttribute("rel");
        if (q != null && q.equalsIgnoreCase("stylesheet")) {
          q = an.getAttribute("href");
          if (q != null)
            loadStylesheet((URL)getProperty("base"), q);
        }
        // Record the webcore and user properties
        q = an.getAttribute("webcore");
        if (q != null) {
          setProperty("webcore", q);
          q = an.getAttribute("user");
          // A webcore link without a user attribute records the user as guest.
          if (q == null)
            q = "guest";
          setProperty("user", q);
        }
      }
      else if (tag == "base") {
        String url = an.getAttribute("href");
        if (url != null) {
          // A malformed href is ignored and keeps any earlier base.
          try {
            setProperty("base", new URL(url));
          } catch (Exception e) {
          }
        }
        url = an.getAttribute("target");
        if (url != null) setProperty("target", url);
      }
    } // done with the head branch

    // Parse the (collected) style
    if (styleText != null && styleText.length() > 0) {
      // The document-level context and sheet are created once and reused; styleText is nulled
      // after parsing so the same text is not parsed again.
      if (styleContext == null) {
        styleContext = new StyleContext(resolver);
        styleSheet = new StyleSheet(styleContext, getContentType() == "text/html");
      }
      styleSheet.parse(styleText.toString());
      styleText = null;
    }
  }

  /**
   * Frameset handling must follow the walk, since processTree is what records framesetElement.
   */
  protected void processBody() {
    // Recurse into the body tree
    processTree(PrefixMapping.HTML.getUri(), bodyElement);

    // Extract the frameset element, if present,
    // and create a brand-new body element.
    if (framesetElement != null)
      createBodyForFrameset();
  }

  /**
   * Common processing of a subtree: resolves links and
   * applies inline and embedded styles.
   */
  protected void processTree(String mediaType, Node root) {
    // This local context and sheet serve only inline style attributes, bound to one node at a
    // time; embedded style elements go to the document-level sheet.
    StyleContext styleContext = new StyleContext(resolver, null);
    StyleSheet styleSheet = new StyleSheet(styleContext, getContentType() == "text/html");

    String target, tag;
    // An explicit stack gives a pre-order walk without recursion.
    Stack wait = new Stack();

    // Process the tree, top down
    for (wait.push(root) ; !wait.empty() ;) {
      Node n = (Node)wait.pop();

      tag = n.textContent();

      // Specialcase elements go fast when matching their
      // textContent.  Assumes interned strings.

      if (tag == "frameset") {
        // Only the first frameset in document order is kept.
        if (framesetElement == null)
          framesetElement = (Element)n;
      }
      else if (tag == "a") {
        // Resolve the href of all "a" elements
        target = n.getAttribute("href");
        // An anchor without href gets no style processing at all.
        if (target != null) {
          String pseudo = "link";
          // Expand relative urls
          if (!target.startsWith("http")) {
            URL url = (URL)getProperty("base");
            try {
              URL kk = new URL(url, target);
              target = kk.toString();
            } catch (Exception ex) {
            }
          }
          // Visited links get a visited attribute and use the visited pseudo-class instead of
          // link.
          if (Environment.isVisitedLink(target)) {
            n.setAttribute("visited", "true");
            pseudo = "visited";
          }

          PropertySet styles = n.getStyle();
          PropertySet sp2 = resolver.resolveStyle(styles, n, pseudo);
          // The resolved style is attached only when the node had none yet.
          if (sp2 != null && styles == null)
            n.setStyle(sp2);

          target = n.getAttribute("style");
          if (target != null) {
            styleContext.bind(n.getOrCreateStyle());
            styleSheet.parseDeclarations(target);
          }
          resolver.applyStyle(n);
        }
      }
      else {
        // Apply style settings directly
        String attr = n.getAttribute("style");
        if (attr != null) {
          styleContext.bind(n.getOrCreateStyle());
          styleSheet.parseDeclarations(attr);
        }
        resolver.applyStyle(n);
      }

      int i = n.childCount() - 1;
      // Push in reverse order so they are popped in document order
      for ( ; i >= 0 ; i --) {
        Node c = n.childAt(i);
        String ct = c.textContent();
        // Style children are parsed here instead of being pushed, and CDATA children are never
        // visited; every other child is queued.
        if (ct == "style") {
          // embedded style definitions
          StringBuffer b = new StringBuffer();
          for (int j = 0, n1 = c.childCount() ; j < n1 ;) {
            Node node = c.childAt(j++);
            if (node instanceof TextNode) {
              TextNode tn = (TextNode)node;
              b.append(tn.getText());
            }
          }

          // Shares lazy creation with processHead, so both feed the same document-level sheet.
          if (this.styleContext == null) {
            this.styleContext = new StyleContext(resolver);
            this.styleSheet = new StyleSheet(this.styleContext,
                                        getContentType() == "text/html");
          }
          this.styleSheet.parse(b.toString());
        }
        else if (ct != "CDATA")
          wait.push(c);
      }
    } // done with the stack
  }

  /**
   * Transforms a document with a frameset into one whose root
   * holds a new body element, which in turn holds the frameset.
   * Everything but frames and nested framesets is then removed
   * from the frameset.
   */
  void createBodyForFrameset() {
    // Drops every existing root child, then makes a fresh body the only root child and the
    // frameset its only child, wiring each parent through adoptChild as well as appendChild.
    rootElement.removeChildren();
    bodyElement = new Element("body", null);
    bodyElement.adoptChild(rootElement);
    rootElement.appendChild(bodyElement);
    bodyElement.appendChild(framesetElement);
    framesetElement.adoptChild(bodyElement);
    removeNonFrameChildren(framesetElement);
  }

  /**
   * Removes all children except <frameset> and <frame> elements.
   * Nested framesets are recursed.
   */
  void removeNonFrameChildren(Element e) {
    // Walking backwards keeps indices still to be visited valid after a removal.
    for (int j = e.childCount() - 1 ; j >= 0 ; j --) {
      Node n = e.childAt(j);
      String tag = n.textContent();
      // Steps into nested framesets
      if (tag == "frameset")
        removeNonFrameChildren((Element)n);
      else if (tag != "frame")
        e.removeChildAt(j);
    }
  }

  /**
   * Create the root element.
   */
  public Element createRoot() {
    // Stores the new html element as rootElement as well as returning it.
    return rootElement = new Element("html", null);
  }

  public Element findBody() {
    // Unlike resolveHeadAndBody, a body found here is returned but not stored in bodyElement.
    if (bodyElement == null)
      for (int i = 0, m = rootElement.childCount() ; i < m ; i ++) {
        Node node = rootElement.childAt(i);
        if (node.textContent() == "body")
          return (Element)node;
      }
    return bodyElement;
  }

  public boolean isFrameset() {
    return framesetElement != null;
  }

  /**
   * Creates an iterator over this document.
   */
  public NodeCopier createIterator() {
    return new DocumentIterator(this);
  }

  /**
   * Fills and returns the shared linkTarget object, so each call overwrites the previous result.
   */
  public LinkTarget getLinkAt(Node n, int x, int y) {
    LinkTarget lx = linkTarget;
    lx.target = lx.href = null;
    Node clicked = n;

    ImageMap map = null;
    String attr = n.getAttribute("usemap");
    if (attr != null && imageMaps != null) {
      // usemap may carry a leading '#', while map names are stored without it.
      if (attr.charAt(0) == '#') attr = attr.substring(1);
      map = (ImageMap)imageMaps.get(attr);
    }

    if (map != null) {
      // client-side image maps
      Rectangle bounds = layout.findBounds(n);
      // Click coordinates become relative to the element's layout bounds; a click at 110,60 on an
      // image at 100,50 tests point 10,5.
      ImageMap.Area area = map.areaAt(x - bounds.x, y - bounds.y);
      if (area != null) {
        lx.href   = area.getHref();
        lx.target = area.getTarget();
      }
    }
    else {
      n = findLinkAncestor(n);
      if (n != null) {
        // Supports a non-standard "disabled" attribute for the anchor
        String disablez = n.getAttribute("disabled");
        // A disabled value of exactly true yields null instead of a target.
        if (disablez != null && disablez.equals("true"))
          return null;
        lx.href = n.getAttribute("href");
        lx.target = n.getAttribute("target");
      }
    }

    // If server-side image map add click coords as parameters
    if (lx.href != null && attr == null) {
      attr = clicked.getAttribute("ismap");
      if (attr != null)
        lx.href += "?" + x + "," + y;
    }
    return lx;
  }

  /**
   * Get an empty reference if n is not within an anchor.
   */
  private Node findLinkAncestor(Node n) {
    // Checks n and then its ancestors, returning the first with tag a, or null when none has it.
    Node ky = null;
    Node n1;
    for (n1 = n ; n1 != null ; n1 = n1.getParent())
      if (n1.textContent() == "a")
        return n1;
    return n1;
  }

  public ImageMap getImageMap(String id) {
    if (imageMaps == null)
      return null;
    // Accepts names with or without a leading '#'.
    if (id.charAt(0) == '#')
      id = id.substring(1);
    return (ImageMap)imageMaps.get(id);
  }

  /**
   * Processes the contents of a meta refresh tag.
   * <p>Basic syntax of the content parameter:
   * <tt>nnn; [url=]url<br>
   * nnn;[ url=]</tt>
   */
  protected void processRefresh(String text) {
    // Keep a refresh url that is already set
    if (getProperty("refresh.url") != null)
      return;

    // The period is the text before the first ';', or the whole text without one; a non-numeric
    // period is skipped but the url is still looked for.
    int k = text.indexOf(';');
    String nstr = k >= 0 ? text.substring(0, k) : text;
    try {
      int n = Integer.parseInt(nstr);
      setProperty("refresh.period", new Integer(n));
    }
    catch (Exception ex) {
    }

    // Find fully qualified url
    int eq = text.indexOf('=', k);
    if (eq >= 0) {
      String href = text.substring(eq+1);
      if (!href.startsWith("http")) {
        try {
          URL xurl = new URL((URL)getProperty("base"), href);
          href = xurl.toString();
        }
        catch (Exception ex) {
        }
      }
      setProperty("refresh.url", href);
    }
  }

  /**
   * Register client-side image maps. A name must be specified,
   * and at least one area registered. Area coordinates
   * are parsed here into corresponding java.awt.Shape instances.
   */
  public void registerImageMap(Element form) {
    String s = form.getAttribute("name");
    if (s == null) return;  // The map must be given a name... ;-)

    boolean added = false;
    int n = form.childCount();
    // Sized to the child count, an upper bound on the number of areas.
    ImageMap map = new ImageMap(n);

    for (int i = 0 ; i < n ; i ++) {
      Node node = form.childAt(i);
      if (node.textContent() == "area") {

        // There must be an open link associated
        if (node.getAttribute("href") == null)
          continue;

        added |= addArea(map, node);
      }
    }

    // A map is registered only when at least one area produced a shape; a later map with the same
    // name replaces it.
    if (added) {
      if (imageMaps == null)
        imageMaps = new Hashtable(16);
      imageMaps.put(s, map);
    }
  }

  private boolean addArea(ImageMap map, Node area) {
    boolean added = false;

    String pointer = area.getAttribute("coords");
    if (pointer != null) {
      StringTokenizer stk = new StringTokenizer(pointer, ", ");
      // Sized for every token, while j counts only those that parse, so bad tokens are dropped and
      // later numbers shift down: '1,x,3' gives points 1,3 and j=2.
      int[] points = new int[stk.countTokens()];
      int j = 0;
      for ( ; stk.hasMoreTokens() ; ) {
        String s2 = stk.nextToken();
        try {
          points[j] = Integer.parseInt(s2);
          j++;  //skip invalid parameters
        }
        catch (NumberFormatException ex) {
        }
      }

      // Find shape
      Shape shape = null;
      String sx = area.getAttribute("shape");
      if (sx == null) sx = "rect";
      else sx = sx.toLowerCase().intern();
      // The loop body runs once; each break ends shape selection, leaving shape null for unknown
      // names or too few numbers.
      for (;;) {
        if (sx == "rect" || sx == "default") {
          if (j < 4)
            break;
          // Coordinates are left, top, right, bottom, so 10,20,50,60 gives a 40 by 40 rectangle at
          // 10,20.
          shape = new Rectangle(points[0],
                                points[1],
                                points[2] - points[0], 
                                points[3] - points[1]);
          break;
        }
        if (sx == "circle") {
          if (j < 3)
            break;
          // Centre x, centre y and radius.
          shape = new CircularArea(points[0], points[1], points[2]);
          break;
        }
        if (sx == "poly") {
          Polygon poly = new Polygon();
          int nn = j;
          // An odd trailing coordinate is dropped so the points pair up as x,y.
          if ((nn & 1) != 0)
            nn --;
          for (int i = 0 ; i < nn ;)
            poly.addPoint(points[i++], points[i++]);
          shape = poly;
          break;
        }
        break;
      }

      // This area can be activated if shape known...
      if (shape != null) {
        map.addShape(area, shape);
        added = true;
      }
    }
    return added;
  }

  /**
   * Associates a named object instance with the document.
   */
  public void putNamedObject(String namez, String attrs, HtmlObject ho) {
    // A repeated name replaces the earlier object in the table.
    if (namedObjects == null)
      namedObjects = new Hashtable(8);
    namedObjects.put(namez, ho);
  }
}
