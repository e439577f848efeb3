/*
 * A container that paints a CSS-style box: an optional margin, a background fill, a border and
 * padding around a content area drawn by paintContent. paint shrinks the component's size by each
 * layer in turn and calls paintContent with the inner rectangle. It then paints the border over
 * the margin-inset box. The preferred size is whatever computePreferredSize leaves in a cache, and
 * ActionEvents dispatched to the widget reach listeners chained with AWTEventMulticaster.
 */
package com.quavatec.widget;

import com.quavatec.css.BorderSpec;
import com.quavatec.css.BoxSides;
import com.quavatec.css.CssValue;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class Widget extends Container
{
	private String actionCommand = null;
	private boolean bordered = true;
	private boolean opaque = false;
	
	Color background;

	BorderSpec border;
	BoxSides   margin;
	BoxSides   padding;
	
	float 	 alignmentX;	
	
	/**
	 * Transient, like the listener chain, so both are left out of serialization. Once set, the
	 * cache is never cleared in this class.
	 */
	transient Dimension preferredSizeCache;
	transient ActionListener actionListener;
	
	/**
	 * Shared spec built in the static block: width 2 on every side, style 12, dark gray top and
	 * left, light gray right and bottom.
	 */
	static BorderSpec defaults = new BorderSpec();

	static BoxSides defaultMargins;
	
	static
	{
		defaults.leftWidth = defaults.rightWidth = defaults.topWidth = defaults.bottomWidth = 2;
		
		defaults.leftStyle = defaults.rightStyle = defaults.topStyle = defaults.bottomStyle = 12;
		
		defaults.leftColor = defaults.topColor = Color.darkGray;
		defaults.rightColor = defaults.bottomColor = Color.lightGray;
		
		defaultMargins = new BoxSides();
		defaultMargins.left = defaultMargins.right =  CssValue.create(100, 4, 1);
	}

	public Widget()
	{
	}
	
	public void setBorder(BorderSpec border)
	{
		this.border = border;
	}
	
	public void setBorder(boolean bordered)
	{
		this.bordered = bordered;
	}
	
	public boolean hasBorder()
	{
		return (bordered);
	}
	
	public float getAlignmentX()
	{
		return (alignmentX);
	}
	
	public void setAlignmentX(float alignmentX)
	{
		this.alignmentX = alignmentX;
	}

	public void setOpaque(boolean opaque)
	{
		this.opaque = opaque;
	}

	public boolean isOpaque()
	{
		return (opaque);
	}
	
	public void setActionCommand(String command)
	{
		actionCommand = command;
	}
	
	public String getActionCommand()
	{
		return (actionCommand);
	}
	
	/**
	 * Returns whatever computePreferredSize leaves in preferredSizeCache. The base method does
	 * nothing, so without an override the result is null.
	 */
	public Dimension getPreferredSize()
	{
		if (preferredSizeCache == null)
			computePreferredSize();
			
		return (preferredSizeCache);
	}
	
	void computePreferredSize()
	{
	}
	
	public void paint(Graphics g)
	{
		paint(g, 0, 0);
	}
	
	/**
	 * px and py shift the whole box. getSize returns a new Dimension, so shrinking it here does
	 * not resize the component. A 100 by 40 widget with 4-pixel side margins, a 2-pixel border and
	 * no padding fills from x = 4 with width 92, and hands paintContent x = 6 with width 88.
	 */
	public void paint(Graphics g, int px, int py)
	{
		int x, y, w, h;
		Dimension size;
		
		size = getSize();
		
		if (margin != null)
		{
			px  += margin.leftPixels;
			size.width -= (margin.leftPixels + margin.rightPixels);
			py  += margin.topPixels;
			size.height -= (margin.topPixels + margin.bottomPixels);
		}
		
		if (isOpaque())
		{
			g.setColor(background);
			g.fillRect(px, py, size.width, size.height);
		}
		
		x = px;
		y = py;
		w = size.width;
		h = size.height;
		
		// Paint text or children
		if (border != null)
		{
			x += border.leftWidth;
			y += border.topWidth;
			w -= (border.leftWidth + border.rightWidth);
			h -= (border.topWidth + border.bottomWidth);
		}
		
		if (padding != null)
		{
			x += padding.leftPixels;
			y += padding.topPixels;
			w -= (padding.leftPixels + padding.rightPixels);
			h -= (padding.topPixels + padding.bottomPixels);			
		}

		// Content is painted before the border, so the border lines end up on top.
		paintContent(g, x, y, w, h);
		
		// The border spans the margin-inset box, not the padded content rectangle.
		if (border != null) paintBorder(g, px, py, size.width, size.height);
	}
	
	protected void paintContent(Graphics g, int x, int y, int width, int height)
	{
	}
	
	// Work within the full area (negotiated x, y, width, height)
	// Styles 14 and 15 draw half the side width in one shade and the rest in the other
	
	protected void paintBorder(Graphics g, int x, int y, int width, int height)
	{
		int x1, x2, y1, y2;
		int lw, tw, bw, rw;
		Color lc, tc, bc, rc;

		// Each side is drawn as one 1-pixel line per unit of width, stepping inward from the edge.
		// A side with zero width or a null color is skipped, and an unmatched style draws nothing.
		x1 = x;
		y1 = y;
		x2 = x + width - 1;
		y2 = y1 + height - 1;
		
		// Styles 12 and 17 draw the left side in its own color and 16 in a twice-darkened shade.
		// Vertical lines run the full height, while top and bottom lines shrink by i at both ends;
		// because they are drawn last, they overlay the vertical sides at the corners.
		if ((lw = border.leftWidth) > 0 && (lc = border.leftColor) != null)
		{
			switch (border.leftStyle)
			{
				case 12:
				case 17:
					g.setColor(lc);
					for (int i = 0; i < lw; i += 1)
						g.drawLine(x1 + i, y1, x1 + i, y2);
					break;
				case 16:
					g.setColor(lc.darker().darker());
					for (int i = 0; i < lw; i += 1)
						g.drawLine(x1 + i, y1, x1 + i, y2);
					break;
				case 14:
				{
					int i = 0;
					g.setColor(lc.darker().darker());
					// For width 3, n is 1: one line is drawn in the first shade and two in the
					// second.
					for (int n = lw >> 1; i < n; i += 1)
						g.drawLine(x1 + i, y1, x1 + i, y2);
					g.setColor(lc);
					for (; i < lw; i += 1)
						g.drawLine(x1 + i, y1, x1 + i, y2);
					break;
				}
				case 15:
				{
					int i = 0;
					g.setColor(lc);
					for (int n = lw >> 1; i < n; i += 1)
						g.drawLine(x1 + i, y1, x1 + i, y2);
					g.setColor(lc.darker().darker());
					for (; i < lw; i += 1)
						g.drawLine(x1 + i, y1, x1 + i, y2);
					break;
				}
				default:
			}
		}
		
		// On the right, 17 darkens while 12 and 16 draw plain, the reverse of the left side.
		if ((rw = border.rightWidth) > 0 && (rc = border.rightColor) != null)
		{
			switch (border.rightStyle)
			{
				case 17:
					g.setColor(rc.darker().darker());
					for (int i = 0; i < rw; i += 1)
						g.drawLine(x2 - i, y1, x2 - i, y2);
					break;
				case 12:
				case 16:
					g.setColor(rc);
					for (int i = 0; i < rw; i += 1)
						g.drawLine(x2 - i, y1, x2 - i, y2);
					break;
				case 14:
				{
					int i = 0;
					g.setColor(rc);
					for (int n = rw >> 1; i < n; i += 1)
						g.drawLine(x2 - i, y1, x2 - i, y2);
					g.setColor(rc.darker().darker());
					for (; i < rw; i += 1)
						g.drawLine(x2 - i, y1, x2 - i, y2);
					break;
				}
				case 15:
				{
					int i = 0;
					g.setColor(rc.darker().darker());
					for (int n = rw >> 1; i < n; i += 1)
						g.drawLine(x2 - i, y1, x2 - i, y2);
					g.setColor(rc);
					for (; i < rw; i += 1)
						g.drawLine(x2 - i, y1, x2 - i, y2);
					break;
				}
				default:
			}
		}

		if ((bw = border.bottomWidth) > 0 && (bc = border.bottomColor) != null)
		{
			switch (border.bottomStyle)
			{
				case 12:
				case 16:
					g.setColor(bc);
					for (int i = 0; i < bw; i += 1)
						g.drawLine(x1 + i, y2 - i, x2 - i, y2 - i);
					break;
				case 17:
					g.setColor(bc.darker().darker());
					for (int i = 0; i < bw; i += 1)
						g.drawLine(x1 + i, y2 - i, x2 - i, y2 - i);
					break;
				case 15:
				{
					int i = 0;
					g.setColor(bc.darker().darker());
					// These first-half lines stop bw pixels short of each corner, while the
					// remaining lines reach the corners.
					for (int n = bw >> 1; i < n; i += 1)
						g.drawLine(x1 + bw + i, y2 - i, x2 - bw - i, y2 - i);
					g.setColor(bc);
					for (; i < bw; i += 1)
						g.drawLine(x1 + i, y2 - i, x2 - i, y2 - i);
					break;
				}
				case 14:
				{
					int i = 0;
					g.setColor(bc);
					for (int n = bw >> 1; i < n; i += 1)
						g.drawLine(x1 + bw + i, y2 - i, x2 - bw - i, y2 - i);
					g.setColor(bc.darker().darker());
					for (; i < bw; i += 1)
						g.drawLine(x1 + i, y2 - i, x2 - i, y2 - i);
				}
			}
		}
		
		// The top mirrors the left side's choice of shades for styles 12, 16 and 17.
		if ((tw = border.topWidth) > 0 && (tc = border.topColor) != null)
		{
			switch (border.topStyle)
			{
				case 12:
				case 17:
					g.setColor(tc);
					for (int i = 0; i < tw; i += 1)
						g.drawLine(x1 + i, y1 + i, x2 - i, y1 + i);
					break;
				case 16:
					g.setColor(tc.darker().darker());
					for (int i = 0; i < tw; i += 1)
						g.drawLine(x1 + i, y1 + i, x2 - i, y1 + i);
					break;
				case 15:
				{
					int i = 0;
					g.setColor(tc);
					for (int n = tw >> 1; i < n; i += 1)
						g.drawLine(x1 + tw + i, y1 + i, x2 - tw - i, y1 + i);
					g.setColor(tc.darker().darker());
					for (; i < tw; i += 1)
						g.drawLine(x1 + i, y1 + i, x2 - i, y1 + i);
					break;
				}
				case 14:
				{
					int i = 0;
					g.setColor(tc.darker().darker());
					for (int n = tw >> 1; i < n; i += 1)
						g.drawLine(x1 + tw + i, y1 + i, x2 - tw - i, y1 + i);
					g.setColor(tc);
					for (; i < tw; i += 1)
						g.drawLine(x1 + i, y1 + i, x2 - i, y1 + i);
				}
			}
		}
	}
	
	/**
	 * AWTEventMulticaster.add returns the other argument when one is null, so the field holds
	 * either a single listener or a chain.
	 */
	public synchronized void addActionListener(ActionListener listener)
	{	
		actionListener = AWTEventMulticaster.add(actionListener, listener);
	}
	
	public synchronized void removeActionListener(ActionListener listener)
	{
		actionListener = AWTEventMulticaster.remove(actionListener, listener);
	}
	
	protected void fireActionEvent(ActionEvent event)
	{
		if (actionListener != null) actionListener.actionPerformed(event);
	}
	
	/**
	 * ActionEvents dispatched to this widget go to its listeners instead of the default handling;
	 * every other event keeps the usual processing.
	 */
	protected void processEvent(AWTEvent event)
	{
		if (event instanceof ActionEvent)
			fireActionEvent((ActionEvent)event);
		else
			super.processEvent(event);
	}
}
