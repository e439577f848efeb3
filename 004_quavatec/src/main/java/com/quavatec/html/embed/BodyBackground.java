/*
 * Chooses and caches the colour for a group box. A colour inherited from the parent that differs
 * from the body's is kept; otherwise the body's link or visited-link colour is used.
 */
package com.quavatec.html.embed;

import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.layout.Box2;
import com.quavatec.xml.layout.GroupBox;
import com.quavatec.xml.layout.LayoutFactory;

import java.awt.Color;

public class BodyBackground
extends GroupBox
{
	Color cachedColor;

	public BodyBackground	(Box2 parent)				{ super(parent); }
	public BodyBackground	(LayoutFactory f, Node node, Box2 parent, GrowableArray styles) { 
		super(f,node,parent, styles);
		}

	@Override
	public Color getColor	()							{
		// Computed once; later changes to the parent or body colour are not picked up.
		if (cachedColor==null) {
			Color parentColor = parent.getColor();
			Box2 box = findBodyBox();
			if (box==null) 
				cachedColor = super.getColor();	// no body: the link's style colour
			else if (parentColor != box.getColor())
				cachedColor = parentColor;
			else {
				// The visited attribute only needs to be present, and its value is not examined.
				// The body box found is cast to BodyBox.
				if (node.getAttribute("visited")!=null)
					cachedColor = ((BodyBox)box).getVisitedColor();
				else
					cachedColor = ((BodyBox)box).getLinkColor(); 
				}
			}
		return cachedColor;
		}

	/**
	 * Walks up from the parent, comparing tag names by reference with the literal "body"; returns
	 * null once the root is passed.
	 */
	private Box2 findBodyBox()	{
			
		Box2 box = parent;
		Node node;
		while (box != null) {
			if ((node=box.getNode()) != null
				&& node.getTagName() == "body")
				return box;
			box = box.getParent();
			}
		return null;

		}
	}
