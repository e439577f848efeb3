/*
 * Chooses a renderer for object and embed elements. createObjectRender asks isPluginElement
 * whether the element itself can be rendered; if so, createPluginRender picks an applet, image or
 * plugin renderer. Otherwise each child is tried in order through createEmbedRender. That method
 * recurses for nested object or embed children and hands applet or img children to the general
 * renderer factory. Null means nothing matched.
 */
package com.quavatec.html.element;

import com.quavatec.browser.plugin.PluginBuilder;
import com.quavatec.color.ColorResolver;
import com.quavatec.xml.layout.ImageElement;
import com.quavatec.xml.layout.RenderBox;
import com.quavatec.xml.layout.RendererFactory;
import com.quavatec.xml.node.Node;

public class PluginRenderFactory
{
  public static RenderBox createObjectRender
  	(RendererFactory rendererFactory, Node el, RenderBox parent, ColorResolver colorResolver)
  {
  	RenderBox pr = null;
  	if (isPluginElement(el))
  	{ pr = createPluginRender(rendererFactory, el, parent, colorResolver); }
  	else
  	{
  		int cnt = el.getChildCount();
  		// The loop stops at the first child that yields a renderer; with no children or no match
  		// the result stays null.
  		for (int i = 0; i < cnt && pr==null; ++i)
		  { pr = createEmbedRender(rendererFactory, el.getChild(i), parent, colorResolver); }
  	}
  	return pr;
  }

  private static RenderBox createEmbedRender
  	(RendererFactory rendererFactory, Node el, RenderBox parent, ColorResolver colorResolver)
  {
  	RenderBox pr = null;
  	String tag = el.getTagName();
  	if (tag == "object" || tag == "embed")
  		pr = PluginRenderFactory.createObjectRender(rendererFactory, el, parent, colorResolver);
  	else if (tag == "applet" || tag == "img")
  		pr = rendererFactory.createRootBox(el, parent, colorResolver);
  	return pr;
  }

  private static RenderBox createPluginRender
  	(RendererFactory rendererFactory, Node el, RenderBox parent, ColorResolver colorResolver)
  {
  	RenderBox pr = null;
  	String attr = el.getAttribute("classid");
  	// A classid starting with java: marks an applet; failing that, one specific installer codebase
  	// also selects the applet renderer.
  	if (attr != null && attr.startsWith("java:"))
  		pr = new AppletRender(el, parent, colorResolver);
  	else//Java Plug-in referenced by codebase
  	{
			attr = el.getAttribute("codebase");
			if (attr != null && attr.startsWith("http://java.sun.com/products/plugin/1.3/jinstall-13-win32.cab"))
				pr = new AppletRender(el, parent, colorResolver);
			else
			{
				int i = -1;
				// The data attribute wins over src. The text after the last dot, lowercased,
				// decides: clip.MOV yields mov, which ImageElement renders when it supports that
				// format and PluginRender renders otherwise.
				if ((attr=el.getAttribute("data")) != null || (attr=el.getAttribute("src")) != null)
				{ i = attr.lastIndexOf('.'); }
				if (i != -1)
				{//Look for file extension
					attr = attr.substring(i + 1).toLowerCase();
					final String format = attr;
					pr = ImageElement.isSupportedFormat(format)? new ImageElement(el, parent, colorResolver) : new PluginRender(el, parent, colorResolver);
				}
				else if ((attr=el.getAttribute("type")) != null && PluginBuilder.isContentTypeSupported(attr))
				{ pr = new PluginRender(el, parent, colorResolver); }
			}
  	}
  	return pr;
  }

  private static boolean isPluginElement(Node el)
  {
  	boolean result = false;
  	String attr = el.getAttribute("type");
  	// The order of checks is type first, then classid, then extension, then codebase.
  	if (attr != null && PluginBuilder.isContentTypeSupported(attr))
  	{ result = true; }
  	else
  	{
			if ((attr=el.getAttribute("classid")) != null && attr.startsWith("java:"))
				result = true;
			else
			{
				int i = -1;
				if ((attr=el.getAttribute("data")) != null || (attr=el.getAttribute("src")) != null)
				{ i = attr.lastIndexOf('.'); }
				if (i != -1)
				{
					attr = attr.substring(i + 1).toLowerCase();
					// Unlike createPluginRender, an extension that is neither an image nor a
					// plugin file format makes the element fail the test rather than fall back to
					// a plugin.
					result = ImageElement.isSupportedFormat(attr) || PluginBuilder.isFileFormatSupported(attr);
				}
				else if ((attr=el.getAttribute("codebase")) != null && attr.startsWith("http://java.sun.com/products/plugin/1.3/jinstall-13-win32.cab"))
				{ result = true; }
			}
  	}
  	return result;
  }

}
