package com.quavatec.html.xm;

import com.quavatec.browser.Environment;
import com.quavatec.css.CssParser;
import com.quavatec.css.ImportFetcher;
import com.quavatec.html.embed.AppletBox;
import com.quavatec.xml.Namespace;
import com.quavatec.xml.dom.Document;
import com.quavatec.xml.dom.Element;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.dom.TextNode;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The HTML document. Its root is in the HTML namespace. When the document is
 * finished, the head gives the title, base, target and refresh properties, the
 * style sheets of style and link rel=stylesheet elements are read in document
 * order, and every element gets the rules that match it and its style attribute.
 */
public class XmlDocumentModel extends Document {

    public XmlDocumentModel() throws CloneNotSupportedException {
        super(Namespace.HTML.getUri());
        setContentType("text/html");
    }

    public void setRoot(Element root) {
        super.setRoot(root);
        root.setNamespaceUri(Namespace.HTML.getUri());
    }

    /**
     * Returns the body element, or the root if there is none (a frameset).
     */
    public Element getRootElement() {
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChild(i).getTagName() == "body")
                return (Element) root.getChild(i);
        return root;
    }

    protected void onFinish(String namespaceUri, Node root) {
        if (sink == null) {
            sink = new CssParser(parser);
            output = new ImportFetcher(sink, true);
        }
        readHead(root);
        CssParser inline = new CssParser(parser, null);
        ImportFetcher inlineFetcher = new ImportFetcher(inline, true);
        applyStyles(root, inline, inlineFetcher);
    }

    /** Reads the title, base, refresh and style sheets, in document order. */
    void readHead(Node node) {
        String tag = node.getTagName();
        URL base = (URL) getProperty(KEY_BASE);
        try {
            if (tag == "title" && getProperty(KEY_TITLE) == null && node.getChildCount() > 0)
                setProperty(KEY_TITLE, text(node).trim());
            else if (tag == "style") {
                sink.onUrl(base);
                output.parseText(text(node));
            }
            else if (tag == "link" && "stylesheet".equalsIgnoreCase(node.getAttribute("rel")) && node.getAttribute("href") != null)
                output.parseUrl(new URL(base, node.getAttribute("href")));
            else if (tag == "base") {
                if (node.getAttribute("href") != null)
                    setProperty(KEY_BASE, new URL(base, node.getAttribute("href")));
                setProperty(KEY_TARGET, node.getAttribute("target"));
            } else if (tag == "meta" && "refresh".equalsIgnoreCase(node.getAttribute("http-equiv")) && node.getAttribute("content") != null)
                readRefresh(node.getAttribute("content"), base);
        } catch (Exception e) {
            // a malformed url is skipped
        }
        for (int i = 0; i < node.getChildCount(); i++)
            readHead(node.getChild(i));
    }

    /** content is "seconds" or "seconds; url=address". */
    void readRefresh(String content, URL base) throws Exception {
        int semi = content.indexOf(';');
        setProperty(KEY_REFRESH + ".period", Integer.valueOf(content.substring(0, semi < 0 ? content.length() : semi).trim()));
        int eq = content.indexOf('=', semi);
        if (semi >= 0 && eq >= 0)
            setProperty(KEY_REFRESH + ".url", new URL(base, content.substring(eq + 1).trim()).toString());
    }

    static String text(Node node) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < node.getChildCount(); i++)
            if (node.getChild(i) instanceof TextNode)
                sb.append(((TextNode) node.getChild(i)).getText());
        return sb.toString();
    }

    void applyStyles(Node node, CssParser inline, ImportFetcher inlineFetcher) {
        if (node instanceof TextNode)
            return;
        if (node.getTagName() == "a" && node.getAttribute("href") != null) {
            try {
                if (Environment.isVisitedLink(new URL((URL) getProperty(KEY_BASE), node.getAttribute("href")).toString()))
                    node.setAttribute("visited", "true");
            } catch (Exception e) {
                // a malformed url was never visited
            }
        }
        parser.applyStyles(node);
        String style = node.getAttribute("style");
        if (style != null) {
            inline.setTarget(node.ensureUserData());
            inlineFetcher.parseInlineStyle(style);
        }
        for (int i = 0; i < node.getChildCount(); i++)
            applyStyles(node.getChild(i), inline, inlineFetcher);
    }

    Hashtable applets = new Hashtable();

    /** Keeps the page's applets by host and name; they are stopped when the page is reset. */
    public void registerApplet(String name, String host, AppletBox box) {
        applets.put(host + "/" + name, box);
    }

    public void reset() {
        for (Enumeration e = applets.elements(); e.hasMoreElements(); )
            ((AppletBox) e.nextElement()).stopApplet();
        applets.clear();
        super.reset();
    }
}
