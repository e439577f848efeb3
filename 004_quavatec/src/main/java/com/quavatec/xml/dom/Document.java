package com.quavatec.xml.dom;

import com.quavatec.css.CssParser;
import com.quavatec.css.ImportFetcher;
import com.quavatec.css.StyleSheet;
import com.quavatec.html.HtmlUtil;
import com.quavatec.util.GrowableArray;
import com.quavatec.xml.Namespace;
import com.quavatec.xml.gui.DocumentViewer;

import java.net.URL;
import java.util.Hashtable;

/**
 * A parsed document with its root element, style sheet and properties.
 */
public class Document {

    public static final String KEY_BASE = "base";

    public static final String KEY_TITLE = "title";

    public static final String KEY_CHARSET = "charset";

    public static final String KEY_REFERRER = "referrer";

    public static final String KEY_TARGET = "target";

    public static final String KEY_WEBCORE = "webcore";

    public static final String KEY_USER = "user";

    public static final String KEY_DOCBUF = "docbuf";

    public static final String KEY_REFRESH = "refresh";

    /**
     * Explicitly set content type.
     */
    String contentType;

    /**
     * The Document ROOT node.
     */
    protected Element root;

    protected StyleSheet parser;

    protected ImportFetcher output;

    protected CssParser sink;

    Hashtable properties = new Hashtable(16);

    /**
     * Style text collected before the document is finished.
     */
    protected StringBuffer pendingText;

    protected DocumentViewer handler;

    int depth;

    Object[] stack = new Object[8];

    /**
     * Creates a document for the XML namespace.
     *
     * @throws CloneNotSupportedException
     */
    public Document() throws CloneNotSupportedException {
        this(Namespace.XML.getUri());

    }
    public Document(String namespaceUri)
            throws CloneNotSupportedException {
        super();
        parser = new StyleSheet(namespaceUri);
    }

    /**
     * Clears all references held by this document.
     */
    public void reset() {
        parser = null;
        output = null;
        sink = null;
        handler = null;
        properties.clear();
        root = null;
    }

    public void setRoot(Element root) {
        this.root = root;
        this.root.setDocument(this);
    }
    /**
     * Retrieve a handle on the root node.
     *
     * @return the root node.
     */
    public Element getRoot() {
        return this.root;
    }
    /**
     * Creates a new "xml" root element.
     *
     * @return a handle on the root node.
     */
    public Element createRoot() {
        root = new Element("xml", null);
        return (root);
    }

    /**
     * Retrieve a handle on the root node.
     *
     * @return the root node.
     */
    public Element getDocumentRoot() {
        return this.root;
    }

    /**
     * @param _contentType
     */
    public void setContentType(String _contentType) {
        contentType = _contentType;
    }

    /**
     * Returns the content type that was set, else "image/svg+xml" for an svg
     * root, else null.
     *
     * @return the content type
     */
    public String getContentType() {
        if (contentType != null) {
            return contentType;
        }
        
        String type = null;
        if ((root != null) && (root.getTagName() == "svg")) {
            type = "image/svg+xml";
        }
        return type;
    }
    /**
     * @param key
     * @return the property value, or null
     */
    public Object getProperty(Object key) {
        return (properties.get(key));
    }

    /**
     * Sets a property; null values are ignored.
     *
     * @param key
     * @param value
     */
    public void setProperty(Object key, Object value) {
        if (value != null) {
            properties.put(key, value);
        }
    }

    public void removeProperty(Object key) {
        properties.remove(key);
    }

    /**
     * Finishes the document from its root.
     */
    public void finishParse() {
        finishDocument((Node) root);
    }

    public void finishDocument(Node root) {
        // pending style text is parsed first
        if ((pendingText != null) && (pendingText.length() > 0)) {
            if (sink == null) {
                sink = new CssParser(parser);
                output = new ImportFetcher(sink, false);
            }
            output.parseText(pendingText.toString());
            pendingText = null;
        }

        String namespaceUriForMimeType = Namespace.getUriForMimeType(getContentType());
        String namespaceUri = (namespaceUriForMimeType == null) ? Namespace.XML.getUri() : namespaceUriForMimeType;

        parser.setName(namespaceUri);
        onFinish(namespaceUri, root);
    }

    public StyleSheet getParser() {
        return parser;
    }

    public GrowableArray getLoaderContext() {
        if (parser != null) {
            GrowableArray context = parser.getProperties();
            if (context != null) {
                return context;
            }
        }
        return null;
    }

    protected void onFinish(String namespaceUri, Node root) {
    }

    /**
     * Append text read from a URL to pendingText.
     *
     * @param urlmain
     * @param urlrel
     */
    public void appendUrlText(URL urlmain, String urlrel) {
        String urltext = HtmlUtil.readRelativeUrl(urlmain, urlrel);
        if (urltext != null) {
            if (pendingText == null) {
                pendingText = new StringBuffer(urltext);
            } else {
                pendingText.append(urltext);
            }
        }
    }

    /**
     * Set method.
     *
     * @param _handler document handler.
     */
    public void setHandler(DocumentViewer _handler) {
        handler = _handler;
    }

    /**
     * Get method.
     *
     * @return document handler.
     */
    public DocumentViewer getHandler() {
        return handler;
    }

    /**
     * Finds the link of the nearest HTML anchor or XLink element at or above
     * the source node.
     *
     * @return "href|target", or null if there is no link or it is disabled
     */
    public String resolveLink(Node source, int x, int y) {
        Node node = source;
        String link = null;
        while (node != null) {
            if ((node.getTagName() == "a") && (findNamespaceUri(node) == Namespace.HTML.getUri())) {
                String disabled = node.getAttribute("disabled");
                if ((disabled != null) && (disabled.equals("true"))) {
                    break;
                }
                String href = node.getAttribute("href");
                if (href != null) {
                    String target = node.getAttribute("target");
                    if (target != null) {
                        link = (href + "|" + target);
                    } else {
                        link = (href + "|");
                    }
                    break;
                }
            } else if (node.getAttributeNS(Namespace.XLINK.getUri(), "href") != null) {
                link = node.getAttributeNS(Namespace.XLINK.getUri(), "href") + "|";
                break;
            }
            node = node.getParent();
        }
        return (link);
    }
    
    private String findNamespaceUri(Node node) {
        String uri = null;
        while (node != null) {
            if (node.getNamespaceUri() != null) {
                uri = node.getNamespaceUri();
                break;
            }
            node = node.getParent();
        }
        return uri;
    }

    /**
     * Creates a new document sharing the root of the given one.
     */
    public static Document copy(Document doc) throws CloneNotSupportedException {
        Document newDoc = new Document();
        newDoc.setRoot(doc.getRoot());
        return newDoc;
    }

}
