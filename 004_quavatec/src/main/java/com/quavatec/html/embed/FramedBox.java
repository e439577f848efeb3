/*
 * Table painter that hands the whole frame to a lone FrameContentBox child. Once setSize sees the
 * owner with exactly that one child, fullFrame is set for good: the child receives the full size
 * and does the painting, and positioning is skipped. Otherwise the inherited table behaviour
 * applies.
 */
package com.quavatec.html.embed;

import com.quavatec.xml.layout.Box;
import com.quavatec.xml.layout.TablePainter;

import java.awt.Graphics;

public class FramedBox
extends TablePainter
{
	boolean fullFrame;
	
	public FramedBox(Box id)			{ super(id); }

	@Override
	public void setSize(int w, int h)		{
		if (fullFrame==false && (owner.getChildCount() != 1 || owner.getChild(0) instanceof FrameContentBox ==false))
			super.setSize(w, h);
		else {
			fullFrame = true;
			owner.getChild(0).setSize(w,h);
			}
		}

	@Override
	public void setPosition(int y, int baseline)	{
		if (fullFrame==false)
			super.setPosition(y,baseline);
		}

	@Override
	public void paintBlock(Graphics g, int y, int baseline)	{
		if (fullFrame)
			owner.getChild(0).paint(g);
		else
			super.paintBlock(g,y,baseline);
		}

	}
