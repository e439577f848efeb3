/*
 * Element node that pairs a tag and attributes with an ElementOptions state, clears that state on
 * reset and passes the same state to its clones.
 */
package com.quavatec.html.document;

import com.quavatec.xml.node.AttributeCollector;
import com.quavatec.xml.node.ElementNode;
import com.quavatec.xml.node.Node;

/**
 * An ElementNode which keeps a reference to an ElementOptions instance.
 */
public class TaggedElement extends ElementNode {
  ElementOptions state;


  public TaggedElement(String tag, AttributeCollector attrColl,
                       ElementOptions fos) {
    super(tag, attrColl);
    state = fos;
  }

  public ElementOptions getState() {
    return state;
  }

  public void setState(ElementOptions fos) {
    state = fos;
  }

  public void reset() {
    state = null;
    super.reset();
  }

  /**
   * Create a shallow copy of an element.
   * Everything is duplicated except the state.
   */
  public Node cloneNode(boolean deep) {
    // Only the tag, a copy of the attributes and the state reference carry over; children are
    // never copied, whatever deep is.
    AttributeCollector f = getAttributes();
    if (f != null)
      f = new AttributeCollector(f);
    TaggedElement node = new TaggedElement(textContent(), f, state);
    return node;
  }
}
