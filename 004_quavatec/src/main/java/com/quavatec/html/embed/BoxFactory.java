package com.quavatec.html.embed;

import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.layout.Box2;

public class BoxFactory
extends DefaultBoxFactory
{

	@Override
	public Box2 createChild(Node node, Box2 parent, GrowableArray styles)	{
		if (node.getTagName() == "CDATA") {
			return new CDataText(node,parent);
			}
		else {
			return super.createChild(node, parent,styles);
			}
		}


}
