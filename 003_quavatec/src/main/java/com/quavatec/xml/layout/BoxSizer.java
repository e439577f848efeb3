/*
 * Computes the box model for a render box: a content area, two padding slots, two margin slots and
 * a border, fitted into a maximum width and height. layout first fixes the content origin once
 * through computeOffsets. It then sums the fixed sizes and the proportional (unit 1) weights, and
 * finally hands spare or missing space to the slots. Subclasses supply the outer extent,
 * measuring, painting and child lookup. findNodeAt uses the slot arrays filled by layout to turn a
 * point into content coordinates.
 */
package com.quavatec.xml.layout;

import com.quavatec.style.Border;
import com.quavatec.style.BoxSides;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Abstract model implementing the core sizing and layout for 
 * Box trees.
 */
public abstract class BoxSizer
{
	// the basic area dimensions of this box
	int width, height;
	
	// the x/y offset at which we should render content, not precomputed
	int originX = -1, originY;
	
	/**
	 * The SIDE_ constants repeat the values 1 to 4 of LEFT to BOTTOM, so both sets index the same
	 * padding and margin slots.
	 */
	protected static final int
	  CONTENT	= 0,
	  LEFT		= 1,
	  RIGHT		= 2,
	  TOP		= 3,
	  BOTTOM	= 4,
	  SIDE_LEFT	= 1,
	  SIDE_RIGHT= 2,
	  SIDE_TOP	= 3,
	  SIDE_BOTTOM = 4;
	  
	// sizes per slot: 0 content, 1-2 padding sides, 3-4 margin sides;
	// extents holds the outer width and height
	protected int[] widths = new int[5], heights = new int[5], extents = new int[2];
	
	public abstract void setExtent(int width, int height);
	  
	public abstract void reset();
	  
	public void dispose()
	{
	}
	  
	/**
	 * Determine the size of this box.  Compute box size to
	 * enclose content, adding style margins, padding, then
	 * borders.
	 */
	void layout(ContainerBox style, int maxWidth, int maxHeight)
	{	
		// originX starts at -1, so offsets are computed on the first layout only and reused after
		// that; the content size below depends on them.
		if (originX < 0)
			computeOffsets(style);

		int flex = 0;
		int vedge = 0, hedge = 0;
		
		// Content starts as the outer extent minus the origin offsets, so extents[0] of 300 with
		// originX 20 gives a content slot of 280 before spare width is shared out.
		int totalWidth = widths[CONTENT] = extents[0] - originX;
		int totalHeight = heights[CONTENT] = extents[1] - originY;	

		// proportional values (unit 1) are summed in flex and take
		// their share of the spare width further down
		if (style.beforeValue != null && style.beforeValue.getUnit() 
		  == 1)
		{
			flex += style.beforeValue.getValue();	
		}

		// margins fill slots 3 and 4
		if (style.marginStyle != null)
		{
			int fs = style.getStyle().getFontSize();
			BoxSides margins = style.marginStyle;
			
			if (margins.bottom != null)
			{
				// A proportional value adds its weight to flex and keeps a zero slot until the
				// spare width is known; any other unit is resolved against the font size and
				// counted at once.
				if (margins.bottom.getUnit() == 1)
				{
					flex += margins.bottom.getValue();	
					widths[3] = 0;
				}
				else
				{					
					int width = widths[3] = margins.bottom.resolve(fs);
					totalWidth += width;
				}
			}
			if (margins.right != null)
			{
				if (margins.right.getUnit() == 1)
				{
					flex += margins.right.getValue();	
					widths[4] = 0;
				}
				else
				{					
					int width = widths[4] = margins.right.resolve(fs);
					totalWidth += width;
				}
			}
			// Vertical margins count only when the style's stretch is nonzero, the same rule
			// computeOffsets applies to originY.
			if (style.getStretch() != 0)
			{
				if (margins.top != null)
				{
					int height = heights[3] = margins.top.resolve(fs);
					totalHeight += height;
				}
				if (margins.left != null)
				{
					int height = heights[4] = margins.left.resolve(fs);
					totalHeight += height;
				}				
			}
			
		}
		// paddings fill slots 1 and 2
		if (style.paddingStyle != null)
		{
			int fs = style.getStyle().getFontSize();
			BoxSides pad = style.paddingStyle;

			// compute each component
			if (pad.bottom != null)
			{
				if (pad.bottom.getUnit() == 1)
				{
					flex += pad.bottom.getValue();	
					widths[1] = 0;
				}
				else
				{					
					int width = widths[1] = pad.bottom.resolve(fs);
					totalWidth += width;
				}
			}
			if (pad.right != null)
			{
				if (pad.right.getUnit() == 1)
				{
					flex += pad.right.getValue();	
					widths[2] = 0;
				}
				else
				{					
					int width = widths[2] = pad.right.resolve(fs);
					totalWidth += width;
				}
			}
			// Vertical paddings are always resolved to fixed sizes; only the width slots can be
			// proportional.
			if (pad.top != null)
			{
				heights[1] = pad.top.resolve(fs);
				totalHeight += heights[1];
			}		
			if (pad.left != null)
			{
				heights[2] = pad.left.resolve(fs);
				totalHeight += heights[2];
			}		
		}
		
		// border widths count towards both totals
		if (style.border != null)
		{
			Border b = style.border;
			hedge = b.leftWidth + b.rightWidth;
			vedge = b.topWidth + b.bottomWidth;
			totalWidth += hedge;
			totalHeight += vedge;
		}
		
		// Example: maxWidth 200, border widths of 4 and slots of 10, 10, 5 and 5 leave the content
		// 166; proportional slots stay at zero in this case.
		if (totalWidth > maxWidth)
		{
			// too wide: the content gets what the other slots leave over
			int width = maxWidth - hedge;
			int i = CONTENT + 1;
			
			while (i < 5)
				width -= widths[i++];
			widths[CONTENT] = width;
		}
		else if (flex == 0)
		{
			// no proportional parts: the content takes all spare width
			widths[CONTENT] += maxWidth - totalWidth;
		}	
		else
		{
			// share the spare width among the proportional parts
			int spare = maxWidth - totalWidth;
			
			if (style.beforeValue != null && style.beforeValue.getUnit() 
			  == 1)
			{
				int spread = style.beforeValue.getValue();
				// Each proportional part gets spare times its weight over flex, rounded down by
				// integer division; the before value's weight is taken out of flex after its share
				// is given.
				int share = spare * spread / flex;
				widths[0] += share;
				spare -= share;
				flex -= spread;	
			}

			int using = maxWidth - widths[0];

			// Example with no before value: a margin of weight 1 in slot 3 and a padding of weight
			// 3 in slot 1 give flex 4, so a spare of 80 yields 20 and 60.
			if (style.marginStyle != null)
			{
				BoxSides margins = style.marginStyle;
				if (margins.bottom != null && margins.bottom.getUnit() 
				  == 1)
				{
					widths[3] = spare * margins.bottom.getValue() / flex;
				}
				if (margins.right != null && margins.right.getUnit() 
				  == 1)
				{
					widths[4] = spare * margins.right.getValue() / flex;
				}
			}
			
			if (style.paddingStyle != null)
			{
				BoxSides padding = style.paddingStyle;
				
				if (padding.bottom != null)
				{
					if (padding.bottom.getUnit() == 1)
						widths[1] = spare * padding.bottom.getValue() / flex;
				}
				
				if (padding.right != null)
				{
					if (padding.right.getUnit() == 1)
					widths[2] = spare * padding.right.getValue() / flex;
				}
			}				
		} 
		
		// too tall: slots are filled in order until the height runs out
		if (totalHeight > maxHeight)
		{
			// Example: maxHeight 50, border heights of 2 and slot heights 40, 5, 5, 3, 3 leave 48;
			// content keeps 40, slot 1 keeps 5, slot 2 is cut to 3, and slots 3 and 4 become 0.
			int height = maxHeight - vedge;
			int i = CONTENT;
			
			while (i < 5)
			{			
				int h = heights[i];
					
				// the first slot that does not fit takes the rest
				if (h > height)
				{
					heights[i++] = height;
					break;	
				}
				
				height -= heights[i++];
			}
			
			// the remaining slots get nothing
			while (i < 5)
				heights[i++] = 0;				
		}
		else
		{
			// spare height goes to the content
				heights[CONTENT] += maxHeight - totalHeight;
		} 
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public int getTopExtent()
	{
		return heights[TOP];
	}
	
	public int getBottomExtent()
	{
		return heights[BOTTOM];
	}
	
	// measure available height subject to given width
	public abstract int measureHeight(int width);

	public int getPreferredHeight(int width)
	{
		return measureHeight(width);
	}

	public abstract void setHovered(boolean capture, boolean pressed);
  	  
	public RenderBox findNodeAt(int x, int y)
	{ 	
		// A point past the far margin slots is outside the box. After margin slot 3 and padding
		// slot 1 are subtracted, the point is relative to the content and goes to findChildAt,
		// which returns null when nothing is hit.
		if ((x > width - widths[4]) || (y > height - heights[4]))
			return null;
		
		RenderBox ret = null;
		
		if ((x -= widths[3]) < 0 || (y -= heights[3]) < 0)
			return null;
		x -= widths[1];
		y -= heights[1];

		if ((ret = findChildAt(x, y)) != null)	
			return ret;
		return null;
	}
	
	abstract RenderBox findChildAt(int x, int y);	
	
	// paint within the given clip rectangle; x,y is the
	// top-left of this box
	public abstract void paint(Graphics g, Rectangle clip, int x, int y);

	public abstract void moveTo(int tx, int ty);
	  
	public float getOpacity(int phase)
	{
		return 0.0f;
	}
	
	/**
	 * The origin sums both border widths and the padding and margin totals resolved at the current
	 * font size. The vertical margin is added only for a nonzero stretch, matching layout's height
	 * rule.
	 */
	void computeOffsets(ContainerBox style)
	{
		originX = 0; 
		originY = 0;
		
		if (style.border != null)
		{
			Border b = style.border;
			originX = b.leftWidth + b.rightWidth;
			originY = b.topWidth + b.bottomWidth;
		}
		if (style.paddingStyle != null)
		{
			int fs = style.getStyle().getFontSize();
			originX += style.paddingStyle.getBottomRight(fs);
			originY += style.paddingStyle.getTopLeft(fs);
		}
		if (style.marginStyle != null)
		{
			int fs = style.getStyle().getFontSize();
			originX += style.marginStyle.getBottomRight(fs);
			if (style.getStretch() != 0)
				originY += style.marginStyle.getTopLeft(fs);
		}
	}
}
