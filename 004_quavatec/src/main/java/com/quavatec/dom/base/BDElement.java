package com.quavatec.dom.base;

import com.quavatec.xml.dom.Element;
import com.quavatec.xml.dom.Node;

/**
 * An element of a page as seen by the application (see PopupCallback).
 */
public class BDElement {

    protected Node node;

    public BDElement(Node node) {
        this.node = node;
    }

    public String getAttribute(String name) {
        return node.getAttribute(name);
    }

    public BDElement getParentElement() {
        Element parent = node.getParent();
        return (parent == null) ? null : new BDElement(parent);
    }
}
