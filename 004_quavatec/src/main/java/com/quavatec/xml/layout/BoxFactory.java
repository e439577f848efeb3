/*
 * Chooses the box class for a DOM node. CDATA becomes a TextBox; HTML and XHTML namespaces go to
 * the "text/xhtml" factory; the PET namespace goes to "text/pet" when that factory returns a box.
 * Otherwise the node's display entry decides. A null return means no box, and
 * BlockBox.buildChildren then skips the node.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.CssConstants;
import com.quavatec.css.CssValue;
import com.quavatec.css.PropertyMap;
import com.quavatec.util.GrowableArray;
import com.quavatec.xml.Namespace;
import com.quavatec.xml.dom.Node;

public class BoxFactory extends LayoutFactory {

	public Box2 createNode(Node node, Box2 parent, GrowableArray formatter) {
		PropertyMap rules;
		String ns;
		Box2 box;

		// Tag names and namespace URIs are compared by reference, so they must be the same String
		// instances as the literals and Namespace values.
		if (node.getTagName() == "CDATA") {
			return new TextBox(node, parent);
		}
		if ((ns = node.getNamespaceUri()) != null && LayoutFactory.forName("text/xhtml") != this) {
			if (ns == Namespace.HTML.getUri() || ns == Namespace.XHTML.getUri()) {
				return LayoutFactory.forName("text/xhtml").createNode(node, parent, formatter);
			} else if (ns == Namespace.PET.getUri()) {
				if ((box = LayoutFactory.forName("text/pet").createNode(node, parent, formatter)) != null) {
					return box;
				}
			}
		}

		if ((rules = node.getUserData()) != null) {
			CssValue display = rules.getEntry(CssConstants.KEY_DISPLAY);

			if (display != null) {
				// Most tested codes equal Box2 kinds, for example 65552 is TYPE_BLOCK and 272 is
				// TYPE_TABLE; unlisted values fall through to null.
				int s = display.getValue();
				if (s == 1) {
					return new GroupBox(this, node, parent, formatter);
				} else if (s == 16) {
					return new Box(this, node, parent, formatter);
				} else if (s == 272) {
					return new Table(this, node, parent, formatter);
				} else if (s == 2064) {
					return new TableCell(this, node, parent, formatter);
				} else if (s == 1040) {
					return new AlignedBox2(this, node, parent, formatter);
				} else if (s == 65552) {
					return new BlockBox(this, node, parent, formatter);
				} else if (s == 528) {
					return new AlignedBox(this, node, parent, formatter);
				} else if (s == 196624) {
					return new FixedBox(this, node, parent, formatter);
				} else if (s == 327696) {
					return new FloatBox(this, node, parent, formatter);
				}
				else if (s == 48) {
					return new ListMarker(this, node, parent, formatter);
				}
				if (s == 257) {
					return new TextBox2(this, node, parent, formatter);
				}
			}
		}
		return null;
	}
}
