/*
 * Picks the box factory for a document's content type. text/html, text/xhtml and text/pet each get
 * their own factory, which is created once and cached. Any other type, or null, falls back to the
 * shared BoxFactory. Unless overridden, createBox makes a ClickableBox.
 */
package com.quavatec.xml.layout;

import com.quavatec.resource.ColorResolver;
import com.quavatec.html.element.TagFactory;
import com.quavatec.pet.widget.WidgetFactory;
import com.quavatec.xhtml.element.XhtmlTagFactory;
import com.quavatec.xml.node.Node;
import java.util.Hashtable;

/**
 * Maps a content type to a factory for box generation.
 */
public abstract class RendererFactory
{	
	static Hashtable rendererCache = new Hashtable(16);
	static RendererFactory defaultRenderer = new BoxFactory();

	public static RendererFactory forContentType(String contentType)
	{
		if (contentType != null)
		{
			RendererFactory renderer = (RendererFactory)
			  rendererCache.get(contentType);
	    
			// now find a factory for this type
			if (renderer == null)
			{
				if (contentType.equals("text/html"))
					renderer = new TagFactory();
				else if (contentType.equals("text/xhtml"))
					renderer = new XhtmlTagFactory();
				else if (contentType.equals("text/pet"))
					renderer = new WidgetFactory();
			
				// Only known types are cached; unknown types skip the cache and repeat these
				// checks on every call.
				if (renderer != null)
					rendererCache.put(contentType, renderer);
			}
	    
			return renderer == null ? defaultRenderer : renderer;
		}
		return defaultRenderer;
	}
	
	public RenderBox createBox(Node parent, RenderBox p, ColorResolver c)
	{
		return new ClickableBox(this, parent, p, c);
	}
	
	public abstract RenderBox createRootBox(Node parent, RenderBox p, ColorResolver c);
}
