/*
 * Renders a tab-wide inline box that paints no text, only decoration lines. The constructor sizes
 * the box from the element's font and tab size. paint hands each set bit of textDecoration to
 * drawDecoration, which draws a line offset from the baseline.
 */
package com.quavatec.html.element;

import com.quavatec.html.document.HtmlContext;
import com.quavatec.style.FontSpec;
import com.quavatec.xml.layout.RenderBox;
import com.quavatec.xml.layout.TextBox;
import com.quavatec.xml.node.Node;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/** Draws text decoration lines
    */
public class TextDecorationRender extends TextBox
{
	public TextDecorationRender(Node el, RenderBox parentRender)
	{
		element = el;
		parent = parentRender;
		initMetrics();
		//Metrics
		int tab = ((HtmlContext) el).getTabSize();
		FontMetrics metrics = FontSpec.metricsOf(font);
		textHeight = metrics.getHeight();
		// Width is one space times the tab size, e.g. a 6-pixel space and tab size 4 give 24; the
		// same value is the widest unbreakable word.
		maxWordWidth = textWidth = metrics.charWidth(' ') * tab;
	}

  protected String getText()
  { return ((HtmlContext) element).getText(); }

	protected boolean isInline()
	{ return true; }
  
	protected boolean trimLeadingSpace()
	{ return true; }

  public RenderBox selectChild(int x)
  { return this; }

	public RenderBox findSibling(RenderBox box)
	{ return null; }

	public void paint(Graphics g, Rectangle r)
	{
		int y = this.getOffsetY()+ baseline;
		if (textDecoration != 0)
		{
			int decor = textDecoration;
			// Bit 0 is underline, bit 1 overline, bit 2 line-through; a value of 5 (binary 101)
			// draws underline and line-through, and higher bits are ignored.
			for (int i = 0; i < 3; i++)
			{
				if ((decor & 1) != 0)
					drawDecoration(g, i, this.getOffsetX(), y);
				decor = decor >> 1;
			}
		}
	}

	void drawDecoration(Graphics g, int decorFlag, int x, int y)
	{
		// Offsets come from the Graphics' current font rather than the box's font: underline sits
		// 1 pixel below the baseline, overline 1 pixel above the ascent, and line-through is
		// raised by the descent.
		FontMetrics fm = g.getFontMetrics();
		int ly = 1;
		switch (decorFlag)
		{
			case 0: //underline
				ly = 1;
				break;
			case 1: //overline
				ly = -(fm.getAscent()+1);
				break;
			case 2: //line-through
				ly = -fm.getDescent();
				break;
		}
		y += ly;
		g.drawLine(x, y, x + this.textWidth, y);
	}

}
