/*
 * Replaces GridLayout's width measurement for inline content, where items on one line share a
 * width until a block child breaks the run.
 */
package com.quavatec.xml.layout;

/**
 * Layout manager for inline boxes.
 */
public class LineLayout extends GridLayout
{
	public LineLayout(ContainerBox box)
	{
		super(box);
		originY = 0;
		originX = 0;
	}

	// inline item minimum width is considered to be 'their own'.
	// measure if called should equal 'preferred'.
	void computeMinSize()
	{
		this.hasMinWidth = true;

		RenderBox[] items = owner.getChildren();
		int length = items.length;
		if (widths2 == null || widths2.length < length)
			allocateArrays(length);

		// Inline items add their widths to a run, and a block ends it, so preferred is the widest
		// run or block: inline 30, inline 40, block 100 gives 100. min sums getMeasure since the
		// last block.
		int textCount = 0, minimum = 0, flags = 0;
		int preferred = 0, min = 0, textWidth = 0;
		for (int i = 0; i < length; i++)
		{
			RenderBox box = items[i];

			if (box.isBlock())
			{
				if (textWidth > preferred) preferred = textWidth;
				int width = box.measure(0);
				if (box.getLayer() == 19)
					width += box.getHeightAt(0);

				if (width > preferred) preferred = width;
				minimum = Math.max(Math.max(minimum, min), box.getMeasure(0));

				min = 0;
				textWidth = 0;
			}
			else
			{
				if (box.isInline())
				{
					textWidth += box.measure(0);
					textCount = 1;
				}
				else if (textCount != 0)
				{
					textWidth += box.measure(0);
					textCount = 0;
				}
				else
				{
					if (textWidth > preferred) preferred = textWidth;
					textWidth = box.measure(0);
					if (textWidth > preferred) preferred = textWidth;
				}
				min += box.getMeasure(0);
			}
			flags += box.getFlagBits(0);
		}
		
		if (textWidth > preferred) preferred = textWidth;
		if (min > minimum) minimum = min;

		extents[0] = originX + minimum;
		minSizes[0] = originX + preferred;
		// Unlike GridLayout, the percentage sum is not raised to at least 100.
		totalPercent = flags;
	}
}
