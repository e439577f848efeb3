/*
 * Group box whose split lays children along the horizontal axis within an available width. It
 * returns the part that goes on the current line or page and stores the rest in remainder.
 */
package com.quavatec.html.embed;

import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.layout.Box2;
import com.quavatec.xml.layout.CompositeBox;
import com.quavatec.xml.layout.LayoutFactory;

public class BoxSelector
extends com.quavatec.xml.layout.GroupBox
{
	public		BoxSelector	(Box2 parent)	{ super(parent); }
	public		BoxSelector(LayoutFactory f, Node node, Box2 parent,
					GrowableArray styles)		{ super(f, node, parent, styles); }

	/**
	 * Returns this when every child fits and null when a plain child overflows avail; otherwise it
	 * returns the leading part and stores the rest in remainder. Widths come from getWidth(0).
	 */
	public Box2		split		(int avail)		{
		int count = getChildCount();
		CompositeBox out = new BoxSelector(parent);
		int w; Box2 box, mbox;
		for (int i=0; i<count; i++) {
			box = getChild(i);
			int kind = box.getKind();
			if (kind==64
				|| (kind & 0x10) != 0)		//this box is kept whole
				{
				// For a kept-whole child at index i: with count 2 and i 0, or with i the last
				// index, remainder is the single last child. Otherwise remainder groups the
				// following children, plus this child when i > 0. Index 0 returns the child
				// itself; later indexes return the children gathered before it.
				if (count==1)
					return box;		//do not split the box itself
				if (count - (i==0 ? 1 : i) == 1) {
					remainder = getChild(count-1);
					}
				else {
					CompositeBox rem = new BoxSelector(parent);
					if (i>0) rem.addChild(box);
					for (int j=i+1; j<count; j++)
						rem.addChild(getChild(j));
					remainder = rem;
					}
				if (i==0)
					return box;
				return out;
				}
			// Splitting with unlimited width shows whether the child breaks on its own. If it
			// does, its merged rest heads the remainder and its first part ends the returned
			// group.
			mbox = box.split(Integer.MAX_VALUE);
			if (mbox != box) {			//this box must go to the next page
				if (count - i == 1) {
					remainder = box.merge(mbox);
					return mbox;
					}
				CompositeBox rem = new BoxSelector(parent);
				rem.addChild(box.merge(mbox));
				for (int j=i+1; j<count; j++)
					rem.addChild(getChild(j));
				remainder = rem;
				if (i==0) 				
					return mbox;
				out.addChild(mbox);
				return out;
				}
			w = box.getWidth(0);
			avail -= w;
			if (avail < 0)				//this box does not fit, do not split
				return null;
			out.addChild(box);
			}
		return this;	
		}

	}
