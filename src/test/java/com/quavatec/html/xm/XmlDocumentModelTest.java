/*
 * Parses pages into an XmlDocumentModel as the viewer does, then checks the title, link resolution
 * and the CSS results stored as user data on each node.
 */
package com.quavatec.html.xm;

import static org.junit.Assert.*;

import com.quavatec.css.CssConstants;
import com.quavatec.css.CssValue;
import com.quavatec.html.CharBuffer;
import com.quavatec.html.HtmlParser;
import com.quavatec.xml.dom.Node;
import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;

public class XmlDocumentModelTest {

    /** Parses and finishes a page as DocumentViewer does. */
    static XmlDocumentModel load(String html, URL base) throws Exception {
        HtmlParser parser = new HtmlParser(base, false);
        parser.setOutput(new CharBuffer(html.length()));
        parser.parseChars(html.toCharArray(), html.length());
        XmlDocumentModel doc = new XmlDocumentModel();
        doc.setRoot(parser.getRoot());
        doc.setProperty("base", base);
        doc.finishParse();
        return doc;
    }

    /**
     * Gives null when the node has no style map, otherwise the entry for the key, which may itself
     * be null.
     */
    static CssValue style(Node n, Integer key) {
        return n.getUserData() == null ? null : n.getUserData().getEntry(key);
    }

    @Test
    public void readsTitleAndResolvesLinks() throws Exception {
        // The title's surrounding spaces must be trimmed.
        XmlDocumentModel doc = load("<html><head><title> Quick start </title></head>"
            + "<body><p>See <a href=\"next.html\" target=main><b>next</b></a></body></html>", new URL("file:/help/"));
        assertEquals("Quick start", doc.getProperty("title"));
        // getRootElement returns body, not html.
        Node body = doc.getRootElement();
        assertEquals("body", body.getTagName());
        Node bold = body.getChild(0).getChild(1).getChild(0);
        // A node inside the anchor resolves to "href|target", and plain text outside any link
        // gives null.
        assertEquals("next.html|main", doc.resolveLink(bold, 0, 0));
        assertNull(doc.resolveLink(body.getChild(0).getChild(0), 0, 0));
    }

    @Test
    public void appliesStyleSheetsInlineStylesAndDisplay() throws Exception {
        // The base is the stylesheet's folder, so the link can name the file alone.
        File css = File.createTempFile("linked", ".css");
        css.deleteOnExit();
        Files.write(css.toPath(), "h2 { color: navy }".getBytes());
        // Covers a linked sheet, type, class, multi-class, id, child and descendant selectors, and
        // an inline style.
        XmlDocumentModel doc = load("<html><head><link rel=stylesheet href=\"" + css.getName() + "\">"
            + "<style>p { color: red; margin-left: 2em } p.note { color: #0f0 } #main { color: blue }"
            + " body > p { margin-top: 5px } ul li { text-decoration: underline }</style></head>"
            + "<body><h2>H</h2><p>a</p><p class=\"x note\">b</p><p class=note id=main style=\"color: white; margin-left: 3px\">c</p>"
            + "<ul><li>x</li></ul><table><tr><td>1</td></tr></table><span>s</span></body></html>", css.getParentFile().toURI().toURL());
        Node body = doc.getRootElement();
        Integer color = CssConstants.KEY_COLOR;
        // Colour values are keys that the loader context maps to Color objects.
        assertEquals(new Color(0, 0, 128), doc.getLoaderContext().get(style(body.getChild(0), color).getValue()));
        assertEquals(Color.red, doc.getLoaderContext().get(style(body.getChild(1), color).getValue()));
        assertEquals(Color.green, doc.getLoaderContext().get(style(body.getChild(2), color).getValue()));
        // The inline colour wins over the id rule, which wins over the class rule.
        assertEquals(Color.white, doc.getLoaderContext().get(style(body.getChild(3), color).getValue()));
        // Lengths are stored times 100 in pixels, so 3px is 300, 2em is 200 and 5px is 500.
        assertEquals(300, style(body.getChild(3), CssConstants.KEY_MARGIN_LEFT).getValue());
        // The class rule sets only colour, so p's margin-left of 2em still applies.
        assertEquals(200, style(body.getChild(2), CssConstants.KEY_MARGIN_LEFT).getValue());
        // body > p matches a paragraph that is a direct child of body.
        assertEquals(500, style(body.getChild(1), CssConstants.KEY_MARGIN_TOP).getValue());
        Node li = body.getChild(4).getChild(0);
        assertEquals(59, style(li, CssConstants.KEY_TEXT_DECORATION).getValue());
        assertEquals(CssValue.listItem.getValue(), style(li, CssConstants.KEY_DISPLAY).getValue());
        assertEquals(CssValue.block.getValue(), style(body.getChild(1), CssConstants.KEY_DISPLAY).getValue());
        assertEquals(CssValue.tableCell.getValue(), style(body.getChild(5).getChild(0).getChild(0), CssConstants.KEY_DISPLAY).getValue());
        // doc.getRoot() is html, and its child 0 is head, which gets display none.
        assertEquals(CssValue.none.getValue(), style(doc.getRoot().getChild(0), CssConstants.KEY_DISPLAY).getValue());
        // The span gets no display entry at all.
        assertNull(style(body.getChild(6), CssConstants.KEY_DISPLAY));
    }
}
