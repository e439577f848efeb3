/*
 * Behaves as a TableBox in every respect, except that getKind() reports KIND_POSITIONED.
 */
package com.quavatec.xml.layout;

import com.quavatec.settings.ColorResolver;
import com.quavatec.xml.node.Node;

/**
 * Encapsulates a positioned box
 */

public class PositionedBox extends TableBox {

	public PositionedBox(RendererFactory factory, Node element, RenderBox parent,
                        ColorResolver colors)
	{
		super(factory, element, parent, colors);
	}
	
	public int getKind()
	{
		return KIND_POSITIONED;
	}

}
