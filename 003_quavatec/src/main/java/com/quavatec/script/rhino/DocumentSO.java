/*
 * Exposes a document object to Rhino scripts by wrapping a BDDocument built from a root
 * LengthResolver, with windowScope expected to be the owning WindowSO. Rhino's get calls has,
 * which looks up the absolute hash of the name in the static property tables; a hit goes to
 * readProperty, and a miss falls back to registered methods, then namedObjects, then
 * lookupDefault. Writes pass through writeProperty, which accepts only String values. The
 * collection getters wrap their elements once and keep the resulting ArraySO. The write, writeln,
 * open, close and flush calls go to the window frame's script writer and do nothing when there is
 * none.
 */
package com.quavatec.script.rhino;

import com.quavatec.util.IntHashtable;
import com.quavatec.dom.base.BDDocument;
import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.BDForm;
import com.quavatec.xml.xb.ContainerElement;
import com.quavatec.xml.xb.EmptyElement;
import com.quavatec.xml.xb.LengthResolver;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class DocumentSO extends ElementSO {

  BDDocument document;
  ArraySO anchors;
  ArraySO forms;
  ArraySO applets;
  ArraySO embeds;
  ArraySO images;
  ArraySO links;
  ArraySO plugins;
  String cachedDomain;
  /**
   * Keys are absolute name hash codes and values are READ_ONLY or READ_WRITE; has, get and
   * isSettable must derive keys the same way or lookups miss.
   */
  static IntHashtable documentProperties  = new IntHashtable(37);

  static {
    String vars[] = {
        "activeElement",
        "anchors",
        "applets",
        "charset",
        "defaultCharset",
        "embeds",
        "forms",
        "images",
        "links",
        "location",
        "parentWindow",
        "plugins",
        "readyState",
        "referrer",
        "lastModified"
    };


    String colours[] = {
        "alinkColor",
        "bgColor",
        "cookie",
        "domain",
        "fgColor",
        "linkColor",
        "URL",
        "vlinkColor",
        "yPos"
    };

    /** read-only properties */
    for (int idx = 0; idx < vars.length; idx++) {
      // Negative hashes are flipped so keys match the ones computed in has, get, isSettable and
      // getElementById.
      int id = vars[idx].hashCode();
      if (id < 0) id = -id;
      documentProperties.put(id, READ_ONLY);
    }

    /** writable properties */
    for ( int idx = 0; idx < colours.length; idx++) {
      int id = colours[idx].hashCode();
      if (id < 0) id = -id;
      documentProperties.put(id, READ_WRITE);
    }
  }

  /**
   * namedObjects is created here so get and getElementById can use it straight away; windowScope
   * is later cast to WindowSO.
   */
  public DocumentSO(LengthResolver rootElement,Scriptable windowScope) {
    namedObjects = new IntHashtable(17);
    document = new BDDocument(rootElement);
    domElement = document;
    this.windowScope = windowScope;
  }

  /**
   * ElementSO's methods go in first, so document-level names with the same hash replace them in
   * the shared table.
   */
  static void registerFunctions(IntHashtable methodTable) {
    ElementSO.registerFunctions(methodTable);
    String[] methods = new String[] {
      "clear",
      "close",
      "createElement",
      "elementFromPoint",
      "getElementById",
      "open",
      "submit",
      "write",
      "writeln"
    };
    ClientObject.registerMethods("com.quavatec.script.rhino.DocumentSO", methods, methodTable);
  }

  /**
   * Must be declared before the static block below, since static initializers run in textual
   * order.
   */
  static IntHashtable methodTable = new IntHashtable(23);

  static {
    registerFunctions(methodTable);
  }

  /**
   * After this, every method that reads document needs setDocument to run first.
   */
  protected void releaseDocument() {
    document = null;
  }

  /**
   * readProperty compares names with ==, so the name is interned first. For example, "forms"
   * passes has and returns getForms(); "getElementById" fails has and is found in methodTable; an
   * id cached by getElementById is found in namedObjects.
   */
  public Object get(String name, Scriptable start) {
    if (has(name, start)) {
      return readProperty(name.intern());
    } else {
      /** Not a property - try the functions, then the named objects */
      int id = name.hashCode();
      if (id < 0) id = -id;

      Object method = methodTable.get(id);
      if (method == null && namedObjects != null) {
        method = namedObjects.get(id);
      }

      if (method == null) {
        return lookupDefault(name);
      }

      return method;
    }
  }

  /**
   * Only hash codes are compared and the scope argument is ignored, so any name whose absolute
   * hash matches a table key counts as a property.
   */
  public boolean has(String name, Scriptable s) {
    int id = name.hashCode();
    if (id < 0) id = -id;

    return (documentProperties.get(id) != null ||
        elementProperties.get(id) != null);
  }

  /**
   * The branches use reference equality, so callers must pass an interned name; string literals
   * are interned by the JVM. Unmatched names go to ElementSO's readProperty.
   */
  Object readProperty(String name) {
    /** String switch */
    if (name == "activeElement")  return getActiveElement();
    if (name == "alinkColor") return getAlinkColor();
    if (name == "anchors") return getAnchors();
    if (name == "applets") return getApplets();
    if (name == "bgColor") return getBgColor();
    if (name == "charset") return getCharset();
    if (name == "cookie") return getCookie();
    if (name == "defaultCharset") return getDefaultCharset();
    if (name == "domain") return getDomain();
    if (name == "embeds") return getEmbeds();
    if (name == "fgColor") return getFgColor();
    if (name == "forms") return getForms();
    if (name == "images") return getImages();
    if (name == "lastModified") return getLastModified();
    if (name == "linkColor") return getLinkColor();
    if (name == "links") return getLinks();
    if (name == "location") return getLocation();
    if (name == "parentWindow") return getParentWindow();
    if (name == "plugins") return getPlugins();
    if (name == "readyState") return getReadyState();
    if (name == "referrer") return getReferrer();
    if (name == "title") return getTitle();
    if (name == "URL") return getURL();
    if (name == "vlinkColor") return getVlinkColor();

    return super.readProperty(name);
  }

  /**
   * A non-String value returns before the superclass is reached, so assigning a number, even to an
   * element property, changes nothing.
   */
  void writeProperty(String name, Object value) {
    String stringValue = null;
    if (value instanceof String) {
      stringValue = (String) value;
    }
    if (stringValue == null) return;

    /** String switch */
    if (name == "alinkColor")  { setAlinkColor(stringValue); return; }
    if (name == "bgColor") { setBgColor(stringValue); return; }
    if (name == "cookie") { setCookie(stringValue); return; }
    if (name == "domain") { setDomain(stringValue); return; }
    if (name == "fgColor") { setFgColor(stringValue); return;}
    if (name == "linkColor") { setLinkColor(stringValue); return;}
    if (name == "URL") { setURL(stringValue); return;}
    if (name == "vlinkColor") { setVlinkColor(stringValue); return; }

    super.writeProperty(name, value);
  }

  /**
   * The document table is checked before the element table, and the stored marker is compared by
   * reference with READ_WRITE.
   */
  boolean isSettable(String name) {
    int id = name.hashCode();
    if (id < 0) id = -id;

    Object value = documentProperties.get(id);
    if (value == null) value = elementProperties.get(id);
    if (value == null) return false;
    return (value == READ_WRITE);
  }

  /**
   * Replaces only document and domElement; the cached collection arrays and cachedDomain are left
   * as they are.
   */
  void setDocument(LengthResolver rootElement) {
    document = new BDDocument(rootElement);
    domElement = document;
  }

  public String getClassName() {
    return "document";
  }

  /** Create an ElementSO, using a previously created ElementSO might be
   * more efficient though (perhaps not ?) */
  public ElementSO getActiveElement() {
    BDElement docElement = document.getActiveElement();
    return new InputSO(docElement.getDocElement(), this);
  }

  public String getAlinkColor() {
    return document.getAlinkColor();
  }

  public void setAlinkColor(String color) {
    document.setAlinkColor(color);
  }

  /**
   * Wrapped once on first access; later calls return the same ArraySO, so anchors added to the
   * document afterwards are not included.
   */
  public ArraySO getAnchors() {
    if (anchors == null) {
      BDElement[] elements = document.getAnchors();
      ElementSO[] result = new ElementSO[elements.length];
      for (int idx = 0; idx < elements.length; idx++) {
        result[idx] = ElementSO.wrap(elements[idx], this);
      }
      anchors = new ArraySO(result);
    }

    return anchors;
  }

  public ArraySO getApplets() {
    if (applets == null) {
      BDElement[] elements = document.getApplets();
      ElementSO[] result = new ElementSO[elements.length];
      for (int idx = 0; idx < elements.length; idx++) {
        result[idx] = ElementSO.wrap(elements[idx], this);
      }
      applets = new ArraySO(result);
    }

    return applets;
  }

  public String getBgColor() {
    return document.getBgColor();
  }

  public void setBgColor(String bgColor) {
    document.setBgColor(bgColor);
  }

  public String getCharset() {
    return document.getCharset();
  }

  public void  clear() {
    document.clear();
  }

  public void close() {
    // With no script writer on the frame, close does nothing.
    WindowSO window = (WindowSO) windowScope;
    com.quavatec.script.ScriptWriter sw = window.frame.getScriptWriter();
    if (sw != null) sw.close();
  }

  public String getCookie() {
    return document.getCookie();
  }

  public void setCookie(String cookie) {
    document.setCookie(cookie);
  }

  public String getDefaultCharset() {
    return document.getDefaultCharset();
  }

  public String getDomain() {
    // The domain is fetched from the document once, and later reads and setDomain work on this
    // cached copy.
    if (cachedDomain == null) {
      cachedDomain = document.getDomain();
    }
    return cachedDomain;
  }

  /**
   * Loads the cache first so cachedDomain is not null.
   */
  public void setDomain(String s) {
    getDomain();
    /** only narrow to the current domain or one of its parent domains */
    if (cachedDomain.equals(s) || cachedDomain.endsWith("." + s)) {
      if (s.length() > 4) {
        cachedDomain = s;
      }
    }
  }

  public ElementSO elementFromPoint(int x, int y) {
    return ElementSO.wrap(document.getElementFromPoint(x, y), this);
  }

  public ElementSO createElement(String elementName) {
    // Interned so the tag checks below can use ==; the comparison is case-sensitive, so "BR"
    // becomes a ContainerElement.
    elementName = elementName.intern();
    ContainerElement docElm = (ContainerElement) document.getDocElement();

    LengthResolver element;
    if (elementName == "br" ||
        elementName == "img" ||
        elementName == "hr" ||
        elementName == "input") {
      element = new EmptyElement(elementName, null);
    } else {
      element = new ContainerElement(elementName, null);
    }

    // Only the parent link of the new node is set here.
    element.setParent(docElm);
    return ElementSO.wrap(BDElement.createElement(element), this);
  }

  /**
   * Results are stored in namedObjects under the id's absolute hash, the same table that get
   * searches, so a found id also resolves as a property name on the document.
   */
  public ElementSO getElementById(String id) {

    ElementSO elementSO = null;
    /** Attempt to fetch this from the hashtable */
    if(namedObjects!=null) {
      int hashCode = id.hashCode();
      if (hashCode < 0) hashCode = -hashCode;
      elementSO = (ElementSO) namedObjects.get(hashCode);
    }

    if (elementSO == null) {
      /** Flush the script writer before looking the element up */
      flushScript();

      BDElement element = document.getElementById(id);
      // A miss is not cached, so each later call flushes and searches again.
      if (element == null) {
        return null;
      } else {
        elementSO = ElementSO.wrap(element, this);
        putNamedObject(id, elementSO);
      }
    }

    return elementSO;
  }

  public ArraySO getEmbeds() {
    if (embeds == null) {
      BDElement elements[] = document.getEmbeds();
      ElementSO[] embedSOs = new ElementSO[elements.length];
      for (int i = 0; i<embedSOs.length; i++) embedSOs[i] = ElementSO.wrap(elements[i], this);
      embeds = new ArraySO(embedSOs);
    }
    return embeds;
  }

  public String getFgColor() {
    return document.getFgColor();
  }

  public void setFgColor(String color) {
    document.setFgColor(color);
  }

  public ArraySO getForms() {
    if (forms == null) {
      BDElement[] elements = document.getForms();
      ElementSO[] formSOs = new ElementSO[elements.length];
      for (int i = 0; i<formSOs.length; i++) {
        formSOs[i] = ElementSO.wrap(elements[i], this);
      }
      forms = new ArraySO(formSOs);
    }
    return forms;
  }

  public ArraySO getImages() {
    if (images == null) {
      BDElement elements[] = document.getImages();
      ElementSO[] imageSOs = new ElementSO[elements.length];
      for (int i = 0; i<imageSOs.length; i++) imageSOs[i] = ElementSO.wrap(elements[i], this);
      images = new ArraySO(imageSOs);
    }
    return images;
  }

  public String getLastModified() {
    return document.getLastModified();
  }

  public String getLinkColor() {
    return document.getLinkColor();
  }

  public void setLinkColor(String color) {
    document.setLinkColor(color);
  }

  public ArraySO getLinks() {
    if (links == null) {
      BDElement elements[] = document.getLinks();
      ElementSO[] linkSOs = new ElementSO[elements.length];
      for (int i = 0; i<linkSOs.length; i++) {
        linkSOs[i] = ElementSO.wrap(elements[i], this);
      }
      links = new ArraySO(linkSOs);
    }

    return links;
  }

  public LocationSO getLocation() {
    WindowSO window = (WindowSO) windowScope;
    return window.getLocation();
  }

  /** Instead of creating a new document we will just return the same object */
  public static Object open(Context ctx, Scriptable thisObj, Object[] args, Function function) {
    DocumentSO theDoc = (DocumentSO) thisObj;

    WindowSO window = (WindowSO)theDoc.windowScope;
    com.quavatec.script.ScriptWriter sw = window.frame.getScriptWriter();
    if (sw != null) {
      String contentType = args.length == 1 ? (String) args[0] :  "text/html";
      sw.open(contentType);
    }
    return theDoc;
  }

  /**
   * Only the first form is submitted, and a document without forms is left untouched.
   */
  public void submit() {
    BDElement[] forms = document.getForms();
    if (forms.length > 0) {
      ((BDForm)forms[0]).submit();
    }
  }

  public WindowSO getParentWindow() {
    return (WindowSO) windowScope;
  }

  public ArraySO getPlugins() {
    if (plugins == null) {
      BDElement[] elements = document.getPlugins();
      ElementSO[] pluginSOs = new ElementSO[elements.length];
      for (int i = 0; i<pluginSOs.length; i++) pluginSOs[i] = ElementSO.wrap(elements[i],this);
      plugins = new ArraySO(pluginSOs);
    }

    return plugins;
  }

  public String getReadyState() {
    return document.getReadyState();
  }

  public String getReferrer() {
    return document.getReferrer();
  }

  public String getTitle() {
    return document.getTitle();
  }

  public String getURL() {
    return document.getURL();
  }

  /**
   * Assigning URL navigates the parent window instead of changing the document.
   */
  public void setURL(String url) {
    getParentWindow().setLocation(url);
  }

  public String getVlinkColor() {
    return document.getVlinkColor();
  }

  public void setVlinkColor(String color) {
    document.setVlinkColor(color);
  }

  /**
   * Arguments are joined with no separator, so write("a", 1) gives "a1", and no arguments write an
   * empty string. The joined text is returned even when no script writer exists.
   */
  public static Object write(Context ctx, Scriptable thisObj, Object[] args, Function function) {
    DocumentSO theDoc = (DocumentSO) thisObj;
    String content = "";
    int len = args.length;
    if (len > 1) {
      StringBuffer buf = new StringBuffer();
      for (int idx = 0; idx < len; idx++) {
        buf.append(args[idx].toString());
      }
      content = buf.toString();
    } else if (len == 1) {
      content = args[0].toString();
    }

    WindowSO window = (WindowSO)theDoc.windowScope;
    com.quavatec.script.ScriptWriter sw = window.frame.getScriptWriter();
    if (sw != null) {
      sw.write(content);
    }

    return content;
  }

  /**
   * Joins arguments like write; the writer gets a trailing newline, but the returned string does
   * not include it.
   */
  public static Object writeln(Context ctx, Scriptable thisObj, Object[] args, Function function) {
    DocumentSO theDoc = (DocumentSO) thisObj;
    String content = "";
    int len = args.length;
    if (len > 1) {
      StringBuffer buf = new StringBuffer();
      for (int idx = 0; idx < len; idx++) {
        buf.append(args[idx].toString());
      }
      content = buf.toString();
    } else if (len == 1) {
      content = args[0].toString();
    }

    WindowSO window = (WindowSO)theDoc.windowScope;
    com.quavatec.script.ScriptWriter sw = window.frame.getScriptWriter();
    if (sw != null) {
      sw.write(content+"\n");
    }

    return content;
  }

  public String toString() {
    return "Document[" + getTitle() + "]";
  }

  /**
   * Called by getElementById so output still held by the writer is pushed out before element
   * lookups.
   */
  void flushScript() {
    WindowSO window = (WindowSO) windowScope;
    com.quavatec.script.ScriptWriter sw = window.frame.getScriptWriter();
    if (sw != null) {
      sw.flush();
    }
  }
}
