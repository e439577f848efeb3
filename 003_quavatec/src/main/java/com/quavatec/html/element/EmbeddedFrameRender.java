/*
 * Renders an embedded frame as a scroll pane wrapping a cmx document view. The constructor builds
 * the pane from the scrolling and margin attributes, and layout applies CSS and adds the pane to
 * the page. loadSource registers a DocListener and points the view at src resolved against a base
 * URL.
 */
package com.quavatec.html.element;

import com.quavatec.color.ColorResolver;
import com.quavatec.net.ResourceLocator;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;
import com.quavatec.widget.CScrollPane;
import com.quavatec.xml.gui.cmx;
import com.quavatec.xml.gui.event.DocListener;
import com.quavatec.xml.layout.RenderBox;
import com.quavatec.xml.node.Node;

import java.awt.Component;
import java.net.URL;

public class EmbeddedFrameRender extends WidgetRender
{
	cmx docView;

	public EmbeddedFrameRender(Node el, RenderBox parentRender, ColorResolver cr)
	{
		super(el, parentRender, cr);
		initScrollPane();
	}
  
  /**
   * Unlike the superclass, no component is created from element options here; the scroll pane
   * built in the constructor is attached unchanged.
   */
  protected void layout(ColorResolver colorResolver)
  {
  	PropertySet prop = element.getProperties();
  	if (prop != null)
	  {
		  //Apply CSS properties
		  applyStyle(prop, colorResolver);
			alignment = prop.getLength(PropertyKeys.TEXT_ALIGN.intValue());
  	}
  	attachWidget();
  }

  public boolean hasFlag(int index)
  { return true; }

 	public Component getComponent()
 	{ return (Component)this.widget; }

	private void initScrollPane()
	{
		docView = new cmx();
		// Policy 0 is passed unless scrolling is "no", compared ignoring case, which passes 2 and
		// also tells the view never to scroll.
		int vpolicy = 0;
		String val = this.element.getAttribute("scrolling");
		if (val != null && val.equalsIgnoreCase("no"))
		{
			vpolicy = 2;
			docView.setNeverScroll(true);
		}
		docView.setMarginWidth(this.element.getAttribute("marginwidth"));
		docView.setMarginHeight(this.element.getAttribute("marginheight"));
		CScrollPane sp = new CScrollPane(docView);
		sp.setScrollPolicy(vpolicy);
		this.widget = sp;
	}

	boolean loadSource(URL base, DocListener handler)
	{
		boolean done = false;
		docView.addDocListener(handler);
		// The src attribute is resolved against the base with the base's query string stripped.
		ResourceLocator locator = new ResourceLocator(base, element.getAttribute("src"));
		if (locator != null)
		{
			docView.setDefaultURI(locator);
			done = true;
		}
		return done;
	}
}
