/*
 * Builds the node objects used while a document loads. Each method is a one-line static factory
 * around a constructor, so parsing code can create text, whitespace, comment, element and control
 * nodes without naming their concrete classes.
 */
package com.quavatec.html;

import com.quavatec.html.document.ElementOptions;
import com.quavatec.html.document.FormControl;
import com.quavatec.html.document.HtmlContext;
import com.quavatec.html.document.TaggedElement;
import com.quavatec.xml.node.AttributeCollector;
import com.quavatec.xml.node.CommentNode;
import com.quavatec.xml.node.Element;
import com.quavatec.xml.node.ElementNode;
import com.quavatec.xml.node.TextNode;
import com.quavatec.xml.node.WhitespaceNode;

/**
 * Static factory methods used while loading a document to create its nodes.
 */
public class CssValue
{
    /**
     * Create a node that simply contains some text. A single space yields a whitespace node.
     */
    public static TextNode createTextNode(char[] chars, int start, int length)
    {
        // Only a run of exactly one plain space becomes a WhitespaceNode, and that node is built
        // without the source chars. Two spaces, a tab or a newline all stay ordinary TextNodes
        // that hold chars from start for length.
        if(length == 1 && chars[start] == ' ')
        {
            return new WhitespaceNode();
        }
        else
        {
            return new TextNode(chars, start, length);
        }
    }

    public static HtmlContext createBuffer(int initialCapacity)
    {
        return new HtmlContext(initialCapacity);
    }

    /**
     * Create a segment from a range of characters.
     */
    public static CommentNode createSegment(char[] chars, int lo, int hi)
    {
        // lo and hi are passed to CommentNode unchanged, so whether hi is an end index or a length
        // is up to that constructor.
        return new CommentNode(chars, lo, hi);
    }

    /**
     * Create an "input" element.
     */
    public static TaggedElement createInput(AttributeCollector parent, ElementOptions options)
    {
        return new TaggedElement("input", parent, options);
    }

    /**
     * Create a named form control.
     */
    public static FormControl createElement(String name, AttributeCollector parent, ElementOptions options)
    {
        return new FormControl(name, parent, options);
    }

    public static ElementNode createAttribute(String name, AttributeCollector parent)
    {
        return new ElementNode(name, parent);
    }

    public static Element createLabel(String name, AttributeCollector parent)
    {
        return new Element(name, parent);
    }

}
