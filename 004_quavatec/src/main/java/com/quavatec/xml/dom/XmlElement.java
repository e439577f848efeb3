/*
 * Holds one DOM element: an interned tag name, an attribute list created lazily on the first
 * setAttribute, a style PropertyMap reached through the user-data methods, and a namespace URI
 * string. Attribute reads return null while no list exists, and findByAttribute, collectByName and
 * toString look only at this element's own attributes.
 */
package com.quavatec.xml.dom;

import com.quavatec.css.PropertyMap;
import com.quavatec.xml.Namespace;

import java.util.Vector;

/** 
 * DOM element node, holding its attributes and an
 * attached style property map.
 */
public class XmlElement
  extends Node {

  AttributeList attributes;
  PropertyMap style;
  String text;

  public XmlElement (String name, AttributeList attributes) {
    // Interned so tag names can be compared by reference, as LayoutRoot.collectByName does with
    // ==.
    tagName = name.intern();
    this.attributes = attributes;
  }

  public void detach () {
    attributes = null;
    style = null;
    parent = null;
  }

  public String getAttribute (String name) {
    if (attributes == null) return null;
    return attributes.getValue (name);
  }

  public String getAttributeNS (String url, String name) {
    if (attributes == null) return null;
    // Reference comparison: only the String object held by Namespace.HTML.uri selects the
    // plain-name lookup, and any other url goes to the namespaced lookup.
    if (url == Namespace.HTML.uri) {
      return attributes.getValue (name);
    }
    return attributes.getValue (url, name);
  }

  public AttributeList getAttributes () {
    return attributes;
  }

  public void setAttribute (String name, String value) {
    if (attributes == null) {
      attributes = new AttributeList();
    }
      
    attributes.addAttribute (name, value);
  }

  public void removeAttribute (String name) {
    if (attributes != null) {
      attributes.removeAttribute (name);
    }
  }

  public PropertyMap getUserData () {
    return style;
  }

  /**
   * Creates the map on first use, so writers such as ImageBox.onStylesApplied get a non-null map,
   * whereas getUserData may return null.
   */
  public PropertyMap ensureUserData () {
    if (style == null) {
      style = new PropertyMap();
    }
    return style;
  }

  public void setUserData (PropertyMap planets) {
    style = planets;
  }

  public void setNamespaceUri (String url) {
    text = url;
  }

  public String getNamespaceUri () {
    return text;
  }

  Node findByAttribute (String name, String value) {
    // value must be non-null; a missing attribute yields null from getValue, which never equals
    // it.
    if (attributes != null &&
        value.equals (attributes.getValue (name))) {
      return this;
    }
    return null;
  }

  public void collectByName (Vector result, String name) {
    if (attributes != null &&
        name.equals (attributes.getValue ("name"))) {
      result.addElement (this);
    }
  }

  /**
   * Renders only the start tag, e.g. <img src="a.png">, with local names and values written
   * unescaped.
   */
  public String toString () {
    StringBuffer sb = new StringBuffer ("<");
    sb.append (tagName);

    if (attributes != null) {
      int size = attributes.getLength();
      for (int index = 0; index < size; index++) {
        sb.append (' ');
        sb.append (attributes.getLocalName (index));
        sb.append ("=\"");
        sb.append (attributes.getValue (index));
        sb.append ('\"');
      }
    }

    sb.append ('>');
    return sb.toString();
  }
}
