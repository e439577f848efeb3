/*
 * Feeds HTML strings through HtmlParser into a DOM, then checks the shape of the tree through the
 * tag names of the children and checks how entities and attribute quoting are decoded.
 */
package com.quavatec.html;

import static org.junit.Assert.*;

import com.quavatec.xml.dom.Element;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.dom.TextNode;
import com.quavatec.xml.dom.XmlElement;
import org.junit.Test;

public class HtmlParserTest {

    /**
     * The output buffer must be set before parsing, and the root is read once parseChars returns.
     */
    static Element parse(String html) {
        HtmlParser parser = new HtmlParser(null, false);
        parser.setOutput(new CharBuffer(16));
        parser.parseChars(html.toCharArray(), html.length());
        return parser.getRoot();
    }

    /**
     * Lists the tag names of the children, separated by single spaces.
     */
    static String tags(Node n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n.getChildCount(); i++)
            sb.append(n.getChild(i).getTagName()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void buildsTheTreeOfAPage() {
        // The input mixes uppercase tags, end tags that are left out for p, li, td and tr, a
        // comment holding markup, script text holding "<" and "</p>", and the empty elements img
        // and br.
        Element root = parse("<!DOCTYPE html><HTML><HEAD><TITLE>T</TITLE></HEAD><BODY><H1>Help</H1>"
            + "<P>One<P>Two</P><!-- <p>hidden</p> --><script>if (a<b) x = '</p>';</script>"
            + "<UL><LI>a<LI>b</UL><TABLE><TR><TD>1<TD>2<TR><TD>3</TABLE><IMG SRC=\"a.png\"><BR></BODY></HTML>");
        assertEquals("html", root.getTagName());
        // Tag names come back in lowercase, and the doctype adds no child.
        assertEquals("head body", tags(root));
        assertEquals("title", tags(root.getChild(0)));
        Node body = root.getChild(1);
        // Neither the comment nor the script shows up among body's children, and the second P
        // starts a sibling instead of nesting.
        assertEquals("h1 p p ul table img br", tags(body));
        assertEquals("One", ((TextNode) body.getChild(1).getChild(0)).getText());
        assertEquals("li li", tags(body.getChild(3)));
        Node table = body.getChild(4);
        // The rows sit directly under table, with no tbody added.
        assertEquals("tr tr", tags(table));
        assertEquals("td td", tags(table.getChild(0)));
        assertTrue(body.getChild(5) instanceof XmlElement);
        assertEquals("a.png", body.getChild(5).getAttribute("src"));
    }

    @Test
    public void decodesEntitiesAndAttributes() {
        // Covers single-quoted, unquoted and double-quoted values, an uppercase attribute name and
        // an entity inside a value.
        Element root = parse("<a href='x y.html' CLASS=c id=\"i&amp;j\">a &amp; b &lt;c&gt; &eacute;&#65; &foo; z</a>");
        Node a = root.getChild(0);
        assertEquals("x y.html", a.getAttribute("href"));
        assertEquals("c", a.getAttribute("class"));
        assertEquals("i&j", a.getAttribute("id"));
        // Named and numeric entities are decoded, and the unknown &foo; stays as written.
        assertEquals("a & b <c> \u00e9A &foo; z", ((TextNode) a.getChild(0)).getText());
        // lookupEntity returns 0 for a name it does not know.
        assertEquals(0, EntityTable.lookupEntity("nosuch"));
    }
}
