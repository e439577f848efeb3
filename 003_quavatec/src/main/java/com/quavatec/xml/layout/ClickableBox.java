/*
 * An inline box whose content lays out horizontally and which answers events by running the
 * element's inline script handler when the page has scripting enabled.
 */
package com.quavatec.xml.layout;

import com.quavatec.resource.ColorResolver;
import com.quavatec.xml.gui.GuiHost;
import com.quavatec.xml.node.Node;

/**
 * Standard box implementation for inline clickable
 * elements.  Within a html document, checks for event
 * handling and submits event to document.
 */
public class ClickableBox extends TableCellBox
{
	public ClickableBox(RendererFactory factory, Node n, RenderBox p, ColorResolver r)
	{
		super(factory, n, p, r, false);
		content = new HorizontalBox(this);
	}
	
	public int getKind()
	{
		return 32784;
	}
	
	public boolean handleEvent(String type, RenderBox target, boolean phase, 
	  int mx, int my)
	{
		// The result is true for onclick unless a handler runs, in which case the script result
		// decides; other events without a handler return false.
		boolean ret = type == "onclick";
			
		if (element != null)
		{
			// run the element's inline handler for this event, if any
			String nav = element.getEventHandler(type);
			if (nav != null)
			{
				GuiHost page = getPage();
				    
				if (page.isScriptEnabled())
					ret = page.runScriptEvent("javascript", nav, getScriptTarget());
			}
		}
			  
		return ret;	
	}
	
	// this box is inline to the flow
	protected boolean isInlineBox()
	{
		return true;
	}
	
	public TableCellBox findTable()
	{
		return this;
	}
}
