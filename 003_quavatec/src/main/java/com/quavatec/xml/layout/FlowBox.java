/*
 * Block box that differs from BlockBox only in the kind code that it reports.
 */
package com.quavatec.xml.layout;

import com.quavatec.settings.ColorResolver;
import com.quavatec.xml.node.Node;

/**
 * Acts as block element.
 */
public class FlowBox extends BlockBox {

	public FlowBox(RendererFactory factory, Node anonElement, RenderBox parentBox,
				ColorResolver colors)
	{
		super(factory, anonElement, parentBox, colors);
	}
	
	public int getKind() {
		return 327696;
	}
}
