package com.quavatec.xml.layout;

import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;

/**
 * A block box that reports a kind of its own.
 */
public class FixedBox extends BlockBox
{    
    public FixedBox(LayoutFactory f, Node n, Box2 parent, GrowableArray styles) {
        super(f, n, parent, styles);
    }

    /**
     * Returns this box's kind, so that it can be told apart from other boxes.
     */
    public int getKind() {
        return TYPE_FIXED;
    }
}
