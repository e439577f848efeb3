/*
 * Holds an element's interned name together with an optional AttributeCollector, an optional
 * PropertySet style and a text-content string. Attribute reads return null while no collector is
 * present, and the collector is made on the first write. The style is likewise created on demand,
 * and the search helpers test only this node's own attributes.
 */
package com.quavatec.xml.node;

import com.quavatec.style.PropertySet;
import com.quavatec.xml.PrefixMapping;

import java.util.Vector;

/**
 * An element node with optional attributes and an optional style.
 */
public class ElementNode extends Node {
    
    AttributeCollector attributes;
    PropertySet style;
    String textContent;

	public ElementNode(String name, AttributeCollector as) {
		// Interned, so equal names share one String instance.
		nodeName = name.intern();
		this.attributes = as;
	}
	
    public void clearValue() {
        attributes = null;
        style = null;
        parent = null;
    }
 
	public String getAttribute(String attName) {
		return attributes==null ? null : attributes.getValue(attName);
	}

 	public String getAttributeNs(String ns, String attName) {
       if (attributes==null) return null;
       // Compared by identity: only the exact DEFAULT uri instance falls back to a plain name
       // lookup, and any other value looks up "ns:attName".
       return (ns==PrefixMapping.DEFAULT.uri) ? 
                attributes.getValue(attName) :
                attributes.getValue(ns, attName);
	}
	
	/**
	 * Returns the node attributes
	 * @return the attributes, or null if none were set
	 */
	public AttributeCollector getAttributes() {
		return attributes;
	}
	
	public void setAttribute(String name, String value) {
		if (attributes==null) attributes = new AttributeCollector();
		attributes.addAttribute(name, value);
	}
	
	public void removeAttribute(String name) {
	    if (attributes != null) attributes.removeAttribute(name);
	}

    public PropertySet getStyle() {
        return style;
    }

    public PropertySet getOrCreateStyle() {
        if (style==null) style = new PropertySet();
        return style;
    }

    public void setStyle(PropertySet style) {
        this.style = style;
    }

    public void setTextContent(String text) {
        textContent = text;
    }

    public String getTextContent() {
        return textContent;
    }

    Node findByAttribute(String name, String value) {
        if (attributes==null) return null;
        // value must not be null, because equals is called on it; a missing attribute simply fails
        // the match.
        if (value.equals(attributes.getValue(name))) return this;
        return null;
    }

    public void collectByName(Vector c, String name) {
        if (attributes==null) return;
        // Matches on the attribute literally called "name" and appends this node to c.
        if (name.equals(attributes.getValue("name"))) c.addElement(this);
    }
	
	public String toString() {
		StringBuffer result = new StringBuffer("<").append(nodeName);
		if (attributes != null) {
			int count = attributes.getLength();
			for (int i=0; i<count; ++i) {
				result.append(' ').append(
					attributes.getLocalName(i)).append("=\"").append(
					attributes.getValue(i)).append('"');
			}
		}
		result.append('>');
		return result.toString();
	}

    /**
     * Shares the attribute store copy-on-write; style and text content are not carried over, and
     * deep is ignored.
     */
    public Node copy(boolean deep) {
        AttributeCollector ac = attributes==null ? 
                null : new AttributeCollector(attributes);
        return new ElementNode(nodeName, ac);
    }

}
