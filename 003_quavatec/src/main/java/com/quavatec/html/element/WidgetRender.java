/*
 * Lays out and paints an AWT component embedded in the page flow. layout applies CSS, asks the
 * element's options to create the component, copies the font and text alignment onto it, and adds
 * it to the page container. The box's measures then come from the component's preferred size or
 * from CSS lengths. setOffset moves the component along with the box, and setDirty adds or removes
 * it.
 */
package com.quavatec.html.element;

import com.quavatec.color.ColorResolver;
import com.quavatec.html.document.ElementOptions;
import com.quavatec.html.document.FormControl;
import com.quavatec.html.document.TaggedElement;
import com.quavatec.style.Length;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;
import com.quavatec.widget.Widget;
import com.quavatec.xml.layout.RenderBox;
import com.quavatec.xml.layout.StyledBox;
import com.quavatec.xml.node.Node;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

public class WidgetRender extends StyledBox
{
	protected Component widget;
	protected Dimension size;
	/**
	 * Set from text-align in layout and compared by identity with Length.RIGHT and Length.CENTER.
	 */
	Length alignment;

	public WidgetRender(Node el, RenderBox parentRender, ColorResolver cr)
	{ super(el, parentRender, cr); }

  protected void layout(ColorResolver colorResolver)
  {
  	PropertySet prop = element.getProperties();
  	if (prop != null)
	  {
		  //Apply CSS properties
		  applyStyle(prop, colorResolver);
			alignment = prop.getLength(PropertyKeys.TEXT_ALIGN.intValue());
  	}

  	ElementOptions props;
		// Any element that is not a TaggedElement must be a FormControl, since it is cast without
		// a check.
		if (element instanceof TaggedElement)
			props = ((TaggedElement) element).getState();
	  else//FormControl
	  	props = ((FormControl) element).getOptions();
	  //Create
	  if (props != null)
	  {
	  	widget = props.createComponent(element);
	  	if (widget != null)
	  	{
	  		// The created component must also implement Widget, because it is cast unchecked.
	  		Widget w = (Widget) widget;
		    //Apply style
		    getStyle();
		    // The font is copied only when this box's style differs, by identity, from the
		    // parent's; otherwise the component keeps its own font.
		    if (style != getParent().getStyle())
		    {
		    	widget.setFont(style.getFont());
		    }
		    if (alignment != null)
		    {
			    if (alignment == Length.RIGHT)
			    	w.setAlignmentX(1);
					else if (alignment == Length.CENTER)
						w.setAlignmentX(0.5f);
		    }
	  	}
	  }
  	attachWidget();
  }

  public RenderBox selectChild(int x)
  { return (x >= getMeasure(0))? this : null; }

	protected void setOffset(int x, int y)
	{
		super.setOffset(x, y);
		if (widget != null)
		{ widget.setLocation(x, y); }
	}

  public void paint(Graphics g, Rectangle r)
  {
		if (widget != null)
		{
			Dimension d = widget.getSize();
			// Painting uses a copy translated and clipped to the component's size, and the copy is
			// disposed so the caller's graphics keeps its state.
			g = g.create(this.getOffsetX(), this.getOffsetY(), d.width, d.height);
			widget.paint(g);
			g.dispose();
		}
  }

  public int getMeasure(int port)
  {
		ensureSize();
	  // Port 0 is width; any other port is height.
	  return (port == 0)? size.width : size.height;
  }

  void ensureSize()
  {
		// Size is computed once and cached. Without CSS lengths it is the preferred size, or 10 by
		// 10 with no component. A width length is resolved against the font size and scaled by the
		// zoom percentage, e.g. 20 at zoom 150 gives 30. A height length overrides the height in
		// either case.
		if (size == null)
		{
			if (beforeValue == null)
			{ size = (widget==null)? new Dimension(10, 10) : widget.getPreferredSize(); }
			else
			{
				int len = getStyle().getFontSize();
				int w = this.beforeValue.resolve(len) * this.getPage().getREZoomFactor() / 100;
				int h = (afterValue == null)?
				  ((widget == null)? 10 : this.widget.getPreferredSize().height) : this.afterValue.resolve(len) * this.getPage().getREZoomFactor() / 100;
				size = new Dimension(w, h);
			}
			if (afterValue != null)
			{ size.height = this.afterValue.resolve(style.getFontSize()) * this.getPage().getREZoomFactor() / 100; }
		}
  }

  public void setChildSize(int w, int h)
  {
	  if (widget != null)
	  { widget.setSize(w, h); }
  }

  public Component getComponent()
  { return widget; }

  public float getMetric(int port)
  {
  	if (port == 0)
	  	return (widget == null)? 0.0f : widget.getAlignmentX();
	  else
	    return 0.75f;
	}

  protected boolean hasFlag(int port)
  {
	  // Port 0 tests the width length and other ports the height length; each passes when absent
	  // or when its unit is 0 or 1.
	  return (port == 0)?
	    (beforeValue == null || beforeValue.getUnit() == 1 || beforeValue.getUnit() == 0) :
	    (afterValue == null  || afterValue.getUnit() == 1  || afterValue.getUnit() == 0);
  }

  protected void attachWidget()
  {
  	if (widget != null)
  	{ getPage().add(widget); }
  }

	/**
	 * Passing true adds the component back to the page and revalidates it; false removes it.
	 */
	protected void setDirty(boolean ready)
	{
		if (widget != null)
		{
			Container c = getPage();
			if (ready)
			{
				c.add(widget);
				widget.validate();
			}
			else
			{ c.remove(widget); }
		}
	}

	public Rectangle getBounds()
	{ return (widget == null)? null : widget.getBounds(); }

}
