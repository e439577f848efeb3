package com.quavatec.html.embed;

import com.quavatec.css.FontSpec;
import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.dom.TextNode;
import com.quavatec.xml.layout.Box;
import com.quavatec.xml.layout.Box2;
import com.quavatec.xml.layout.LayoutFactory;

/**
 * The block of a pre element: its text is laid out by CDataText boxes, line by line as written,
 * with tab stops every eight spaces of the block's font. The newline right after the start tag
 * is dropped.
 */
public class PreformattedBox
extends Box
implements FrameSizer
{
	public PreformattedBox(LayoutFactory f, Node node, Box2 parent, GrowableArray styles) {
		super(f, node, parent, styles);
		}

	@Override
	protected void buildChildren(LayoutFactory factory, GrowableArray styles) {
		if (node.getChildCount() > 0 && node.getChild(0) instanceof TextNode) {
			TextNode first = (TextNode) node.getChild(0);
			if (first.getLength() > 0 && first.charAt(0) == '\n')
				first.skip(1);
			}
		super.buildChildren(new BoxFactory(), styles);
		}

	public int nextTabStop(int x) {
		int tab = 8 * FontSpec.getFontMetrics(getStyle().createFont()).charWidth(' ');
		return (x / tab + 1) * tab;
		}
	}
