/*
 * Form element that carries an ElementOptions state, hands it to its clones, and keeps name
 * searches out of its contents: collectByName tests only the form's own tag and collectNames adds
 * nothing.
 */
package com.quavatec.html.document;

import com.quavatec.xml.node.AttributeCollector;
import com.quavatec.xml.node.Element;
import com.quavatec.xml.node.Node;

import java.util.Vector;

/**
 * Represents an instance of an HTML Form.
 */
public class FormElement extends Element {
  ElementOptions state;


  public FormElement(AttributeCollector attrColl) {
    super("form", attrColl);
  }

  public void setState(ElementOptions fos) {
    state = fos;
  }

  public ElementOptions getState() {
    return state;
  }

  /**
   * Adds this node if its tag matches <i>test</i>.
   * The contents are not visited.
   */
  public void collectByName(Vector already, String test) {
    // Identity comparison, so test must be the interned tag string.
    if (textContent() == test)
      already.addElement(this);
  }

  /**
   * Collects no names.
   */
  public void collectNames(Vector already, String[] names) {
  }

  public void reset() {
    // Drops the state before the superclass reset.
    state = null;
    super.reset();
  }

  /**
   * Creates a copy of a form element, including copies of
   * the children if <i>deep</i>. The state is shared.
   */
  public Node cloneNode(boolean deep) {
    // Attributes go into a new collector so the clone can change them separately; when deep is
    // set, each child is cloned deeply and appended in order.
    AttributeCollector attribz = getAttributes();
    if (attribz != null)
      attribz = new AttributeCollector(attribz);
    FormElement f = new FormElement(attribz);
    f.setState(state);
    int nchild = childCount();
    if (deep && nchild > 0) {
      for (int i = 0 ; i < nchild ; i ++) {
        Node nn = (Node)childAt(i).cloneNode(true);
        f.appendChild(nn);
      }
    }
    return f;
  }
}
