/*
 * Box for form controls. When styles are applied, it asks the owning form to create a widget for
 * the input or select node, gives the widget the element's font and horizontal alignment, and adds
 * it to the panel. Layout calls then move and size that widget, painting delegates to it, and
 * setAttached adds it to or removes it from the panel.
 */
package com.quavatec.html.embed;

import com.quavatec.css.CssConstants;
import com.quavatec.css.CssValue;
import com.quavatec.css.PropertyMap;
import com.quavatec.html.xm.Form;
import com.quavatec.html.xm.InputField;
import com.quavatec.html.xm.SelectField;
import com.quavatec.util.GrowableArray;
import com.quavatec.widget.Widget;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.layout.Box2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

public class WidgetBox
extends FrameBase
{
	protected Widget	widget;

	public WidgetBox(Node node, Box2 parent, GrowableArray styles) {
		super(node, parent, styles);
		}

	@Override
	protected void applyStyles(GrowableArray rules)	{
		PropertyMap p = node.getUserData();
		if (p != null) {
			applyRule(p,rules);
			align = p.getEntry(CssConstants.KEY_TEXT_ALIGN.intValue());
			}
		// Any node that is not an InputField is treated as a SelectField. Without a form no widget
		// is created, and the addToContainer call that follows then does nothing.
		Form form = (node instanceof InputField)
			? ((InputField)node).getForm()
			: ((SelectField)node).getForm();
		if (form != null) {
			widget = form.createWidget(node);
			if (widget != null) {
				getStyle();
				// The font is set only when this box's style differs from its parent's.
				if (cachedStyle != getParent().getStyle())
					widget.setFont(cachedStyle.createFont());
				if (align != null) {
					// right maps to alignment 1.0 and center to 0.5; other values keep the
					// widget's default, which getFloat reports for axis 0.
					if (align == CssValue.right)
						widget.setAlignmentX(1.0f);
					else if (align == CssValue.center)
						widget.setAlignmentX(0.5f);
					}
				}
			}
		addToContainer();
		}

	@Override
	protected void setOrigin(int x, int y)						{
		super.setOrigin(x,y);
		if (widget!=null)
			widget.setLocation(x,y);
		}

	public void paint(Graphics g)							{
		if (widget != null)
			widget.paint(g, getOriginX(), getOriginY());
		}

	/**
	 * Runs only while size is null. With no width value it uses the widget's preferred size, or 10
	 * by 10 without a widget. Otherwise the width comes from widthValue scaled by the style size,
	 * and the height from heightValue, the preferred height, or 0. A height value always overrides
	 * the height.
	 */
	void computeSize()								{
		if (size == null) {
			if (widthValue == null) {
				if (widget == null)
					size = new Dimension(10, 10);
				else
					size = widget.getPreferredSize();
				}
			else {
				int swidth = cachedStyle.getSize();
				int dx = widthValue.toPixels(swidth);
				int dy = (heightValue == null) 
					? (widget==null 
					? 0
					: widget.getPreferredSize().height)
					: heightValue.toPixels(swidth);
				size = new Dimension(dx,dy);
				}
			if (heightValue != null)
				size.height = heightValue.toPixels(cachedStyle.getSize());
			}
		}

	public void setSize(int w, int h)					{
		if (widget!=null)
			widget.setSize(w,h);
		}

	public Component getComponent()                                { return widget; }

	public float getFloat(int axis)					{
		if (axis==0)
			return((widget==null) ? 0 : widget.getAlignmentX());
		else
			return 0.75f;
		}

	protected void addToContainer()					{
		if (widget != null)
			getPanel().add(widget);
		}

	/**
	 * true adds the widget to the panel and false removes it; without a widget nothing happens.
	 */
	protected void setAttached(boolean val)			{
		if (widget != null) {
			Container parent = getPanel();
			if (val)
				parent.add(widget);
			else
				parent.remove(widget);
			}
		}

	/**
	 * Returns null when no widget was created.
	 */
	public Rectangle getRect()						{ return (widget==null) ? null : widget.getBounds(); }

	}
