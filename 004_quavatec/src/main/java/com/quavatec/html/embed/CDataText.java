/*
 * Text box for preformatted CDATA content that measures, breaks and paints text line by line. Tabs
 * advance to the next stop supplied by the nearest PreformattedBox ancestor, found lazily and kept
 * in tabStop. simplify splits the text at the first newline into a line-ending box and keeps the
 * rest in remainder, which merge later returns, so layout consumes one line per split.
 */
package com.quavatec.html.embed;

import com.quavatec.css.FontSpec;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.layout.Box2;
import com.quavatec.xml.layout.TextBox;

import java.awt.FontMetrics;
import java.awt.Graphics;

public class CDataText
extends TextBox
{
	/**
	 * Null until findTabStop finds a PreformattedBox ancestor; it stays null outside one, and tabs
	 * then take their glyph width.
	 */
	FrameSizer tabStop;
	CDataText remainder;
	boolean lineEnd;

	public CDataText(Box2 parent, String text) 	{
		super(parent, text);
		}

	public CDataText(Node node, Box2 parent) 	{
		super(node, parent);
		}
	
	//the standard algorithm measuring text in pre
	@Override
	protected void measure	(boolean force)						{
		// The width is that of the longest line: with lines measuring 30 and 50 pixels the extent
		// is 50. A tab moves currentWidth to the next tab stop rather than by a fixed amount.
		char text[], ch;
		FontMetrics metrics = FontSpec.getFontMetrics(font);
		int longest = 0, currentWidth = 0;
		
		text = getText().toCharArray();
		int len = text.length;
		for (int i=0; i<len; i++) {
			ch = text[i];
			if (ch == '\n')		{
				longest = Math.max(currentWidth, longest);
				currentWidth = 0;
				}
			else if (ch == '\t')	{
				if (tabStop == null)
					findTabStop();
				currentWidth = (tabStop != null) ? tabStop.nextTabStop(currentWidth) : currentWidth + metrics.charWidth(ch);
				}
			else
				currentWidth += metrics.charWidth(ch);
			}
		fullWidth = extent[0] = Math.max(longest, currentWidth);
		}
	
	@Override
	protected boolean trimLeadingSpace()			{ return true; }

	@Override
	public Box2 simplify()						{
		char text[] = getText().toCharArray();
		int len = text.length;
		String t1, t2;
		for (int i=0; i<len; i++) 
			if (text[i] == '\n')	{
				if (i==0) t1 = "";
				else t1 = new String(text, 0, i);
				i++;
				CDataText box = new CDataText(getParent(), t1);
				box.lineEnd = true;
				remainder = (i < len) ? new CDataText(getParent(), new String(text, i, len-i)) : null;
				return box;
				}
		return this;
		}

	@Override
	public Box2 split(int width)					{ return simplify(); }

	/**
	 * Line-ending pieces report 65, other pieces 1.
	 */
	@Override
	public int getKind()						{ return lineEnd ? 65 : 1; }

	void findTabStop()						{
		Box2 box;
		box = getParent();
		while (box != null && box instanceof PreformattedBox == false)
			box = box.getParent();
		if (box instanceof PreformattedBox)
			tabStop = (FrameSizer) box;
		}

	@Override
	public Box2 merge(Box2 box)					{ 
		if (remainder == null)
			return null;
		return remainder;
		}
			
	@Override
	public void paint(Graphics g)					{
		// Draws runs of characters between tabs at the current pen position. At each tab the
		// pending run is drawn and the pen jumps to the next stop, measured from the box origin.
		// miniTo ends up past the leading spaces, so decoration lines run from there to the end of
		// the text.
		int x = this.getOriginX();
		int y = getOriginY() + baseline;
		FontMetrics fm = FontSpec.getFontMetrics(font);
		g.setFont(font);
		g.setColor(color);
		int miniTo = x, mini = 0, miniLen=0;
		int dx = x, xx = x;
		char text[] = getText().toCharArray(); 
		char ch;
		int len=text.length;
		boolean space = true;
		miniLen = 0;
		for (int i=0; i<len; i++) {
			ch = text[i];
			if (ch == '\t')		{
				if (miniLen>0) {
					g.drawChars(text, mini, miniLen, x, y);
					miniLen = 0;
					}
				xx = (tabStop != null) ? getOriginX() + tabStop.nextTabStop(xx - getOriginX()) : xx + fm.charWidth(ch);
				mini = i+1;
				x = xx;
				}
			else {
				miniLen++;
				dx = fm.charWidth(text[i]);
				if ( space )	{
					if (ch == ' ')
						miniTo += dx;
					else
						space = false;
					}
				xx += dx;
				}
			}
		if (miniLen>0)
			g.drawChars(text, mini, miniLen, x, y);
		// A decoration of 8 draws no lines; otherwise each of the low three bits adds one line at
		// the offset chosen below.
		if (decoration==8)
			return;
		int deco = decoration;
		for (int i=0; i<3; i++, deco>>=1) {
			if ((deco & 1) != 0) {
				dx = 1;
				switch (1 << i) {
				case 1:	//below the descent
					dx = fm.getDescent()+1;
					break;
				case 2: //above the ascent
					dx = -(fm.getAscent()+1);
					break;
				case 4:	//middle line
					dx = (fm.getDescent()-fm.getAscent()) >> 1;
					break;
					}
				g.drawLine(miniTo, y+dx, xx, y+dx);
				}
			}
		}
	
	}
