/*
 * Table subclass that reports TYPE_TEXT; BoxFactory builds it for display code 257.
 */
package com.quavatec.xml.layout;

import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;

public class TextBox2 extends Table {

	public TextBox2(LayoutFactory factory, Node node, Box2 parent, GrowableArray formatter) {
		super(factory, node, parent, formatter);
	}

	public int getKind() {
		return TYPE_TEXT;
	}
}
