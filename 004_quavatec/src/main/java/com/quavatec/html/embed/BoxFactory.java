/*
 * Box factory that gives nodes tagged "CDATA" (compared by reference) a CDataText box and leaves
 * every other node to the inherited factory.
 */
package com.quavatec.html.embed;

import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.layout.Box2;

public class BoxFactory
extends com.quavatec.xml.layout.BoxFactory
{

	@Override
	public Box2 createNode(Node node, Box2 parent, GrowableArray styles)	{
		if (node.getTagName() == "CDATA") {
			return new CDataText(node,parent);
			}
		else {
			return super.createNode(node, parent,styles);
			}
		}


}
