/*
 * Lays out preformatted content in a flow layout. Before building children it drops one leading
 * and one trailing newline from the outer text children. It then makes a TextRender for each text
 * child and builds the other children through a new DefaultRendererFactory. It also supplies tab
 * stops every 72 units.
 */
package com.quavatec.html.element;

import com.quavatec.color.ColorResolver;
import com.quavatec.xml.layout.FlowLayout2;
import com.quavatec.xml.layout.RenderBox;
import com.quavatec.xml.layout.RendererFactory;
import com.quavatec.xml.layout.TableCellBox;
import com.quavatec.xml.node.Node;
import com.quavatec.xml.node.TextNode;

public class PreElement extends TableCellBox implements OffsetProvider {

	public PreElement(RendererFactory factory, Node node, RenderBox parent, ColorResolver colors) {
		super(factory, node, parent, colors, true);
		content = new FlowLayout2(this);
	}

	protected void createChildren(RendererFactory factory, ColorResolver colors) {
		int childcount = element.childCount();
		if (childcount > 0) {
			/*Remove the leading and trailing line break*/
			Node child = element.getChild(0);
			if (child.getTagName() == "CDATA") {
				TextNode tx= (TextNode) child;
				if (tx.charAt(0) == '\n') {
					tx.skip(1);
				}
			}
			child = element.getChild(childcount - 1);
			if (child.getTagName() == "CDATA") {
				TextNode tx= (TextNode) child;
				if (tx.charAt(tx.length() - 1) == '\n') {
					tx.truncate(1);
				}
			}

			RenderBox rb;
			// The factory passed in is not used for children; a fresh DefaultRendererFactory
			// builds the ones that aren't text.
			RendererFactory rf = new DefaultRendererFactory();
			for (int i = 0; i < childcount;) {
				child = element.getChild(i++);
				if (child.getTagName() == "CDATA") {
					rb = new TextRender(child, this);
				} else {
					rb = rf.createRootBox(child, this, colors);
				}
				// Null boxes and boxes of kind 2 are left out.
				if (rb != null && rb.getKind() != 2) {
					addChild(rb);
				}
			}
		}
	}

	public int getOffset(int x) {
		// This returns the next multiple of 72 strictly after x: 0 gives 72, 72 gives 144 and 100
		// gives 144.
		return (x / 72 + 1) * 72;
	}
}
