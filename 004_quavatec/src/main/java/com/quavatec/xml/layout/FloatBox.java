package com.quavatec.xml.layout;

import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;

/**
 * The row group box of a table footer (kind 327696).
 */
public class FloatBox extends BlockBox
{
    public FloatBox(LayoutFactory f, Node n, Box2 parent, GrowableArray styles) {
        super(f, n, parent, styles);
    }

    public int getKind() {
        return 327696;
    }
}
