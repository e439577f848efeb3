package com.quavatec.dom.base;

import com.quavatec.xml.dom.Node;

/**
 * An image element (img) of a page.
 */
public class BDImage extends BDElement {

    public BDImage(Node node) {
        super(node);
    }
}
