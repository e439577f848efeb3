/*
 * Sizes and places a ContainerBox's children in a single row: widths are summed side by side, and
 * heights are aligned on a shared baseline. Results are cached behind hasMinWidth, hasMinHeight,
 * hasWidth and hasHeight; the query methods compute on demand, and setHovered clears the flags per
 * axis. setExtent runs the full pass through computeMinSize, computeLayout, distributeWidths and
 * distributeHeights, and reset then hands each child its size. moveTo, paint and findChildAt use
 * the stored offsets and sizes.
 */
package com.quavatec.xml.layout;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Delegate size computation for ContainerBox.
 */
public class GridLayout extends BoxSizer
{
	// size properties looked up on this
	ContainerBox owner;
	
	/**
	 * Preferred width at index 0 and preferred height at index 1.
	 */
	int[] minSizes = new int[2];
	
	/**
	 * hasWidth and hasHeight mark child sizes that match the current extent; hasMinWidth and
	 * hasMinHeight mark measurements that are current.
	 */
	boolean hasWidth, hasHeight;
	boolean hasMinWidth, hasMinHeight;
	
	// collapsed top and bottom margins
	int outerWidth, outerHeight;

	// child widths and heights
	int[] widths2, heights2;

	// baseline max. ascent and descent, and ascent as a ratio of the height
	int maxAbove, maxBelow;
	float baselineRatio;
	// sum of the children's width percentages
	int totalPercent;
	// child offsets from origin
	int[] xOffsets, yOffsets;
	
	/**
	 * Running collapsed top and bottom child margins; computeLayout starts them at -1 when there
	 * are children.
	 */
	int minWidth = 0, minHeight = 0;

	// temporary for painting.
	Rectangle cellBounds = new Rectangle();
	
	public GridLayout(ContainerBox box)
	{
		this.owner = box;
	}
	
	public void dispose()
	{
		this.owner = null;
	}

	public void setExtent(int widthExtent, int heightExtent)
	{
		// A cached axis stays valid only when the new extent equals the last one.
		hasWidth &= widthExtent == width;
		hasHeight &= heightExtent == height;

		// This is taken before the flags are set, so children get new sizes only when something
		// was recomputed.
		boolean update = !(hasWidth && hasHeight);

		RenderBox[] items = owner.getChildren();

		if (!hasMinWidth) computeMinSize();
		if (!hasMinHeight) computeLayout();
		if (!hasWidth)
		{
			layout(owner, widthExtent, heightExtent);

			// Arrays are grown after computeLayout; allocateArrays keeps heights2 when it is long
			// enough, so the heights stored there survive.
			if (xOffsets == null || xOffsets.length < items.length)
				allocateArrays(items.length);
			
			width = widthExtent;
			distributeWidths(items, widths[0], owner.getMetric(0));
		}
		if (!hasHeight)
		{
			// When only the height changed, layout still runs before the heights are distributed.
			if (hasWidth) layout(owner, widthExtent, heightExtent);

			height = heightExtent;
			distributeHeights(items, heights[0]);
		}

		hasHeight = true;
		hasWidth = true;

		if (update) reset();
	}
	
	public void reset()
	{
		RenderBox[] items = owner.getChildren();
		int length = items.length;

		// widths2 and heights2 must cover every child, which setExtent ensures.
		for (int i = 0; i < length; i++)
			items[i].setChildSize(widths2[i], heights2[i]);
	}
	
	public int measureHeight(int axis)
	{
		if (axis == 0) // minimum width
		{
			if (!hasMinWidth) computeMinSize();

			return extents[0];
		}
		else // desired height
		{
			if (!hasMinHeight)
			{
				this.computeLayout();
				
				// A stated height can only raise the computed one: it is resolved against the font
				// size and scaled by the zoom percentage, so 200 at zoom 150 gives 300. It is
				// applied only when the layout is recomputed here.
				if (owner.afterValue != null)
				{
					int parentFontSize = owner.getStyle().getFontSize();
					int lengthVal = owner.afterValue.resolve(parentFontSize) * owner.getPage().getREZoomFactor() / 100;
					extents[1] = Math.max(lengthVal, extents[1]);
				}
			}
			return extents[1];
		}
	}
	public int getPreferredHeight(int axis)
	{
		if (axis == 0)
		{
			if (!hasMinWidth) computeMinSize();

			return minSizes[0];
		}
		else
		{
			if (!hasMinHeight) computeLayout();

			return minSizes[1];
		}
	}

	public int getTopExtent()
	{
		if (!hasMinHeight) computeLayout();

		return outerWidth;
	}

	public int getBottomExtent()
	{
		if (!hasMinHeight) computeLayout();

		return outerHeight;
	}

	public float getOpacity(int axis)
	{
		// Baseline position as a fraction of the height; the horizontal axis always gives 0.
		return (axis == 0) ? 0f : baselineRatio;
	}

	public void setHovered(boolean horiz, boolean vert)
	{
		if (horiz)
		{
			hasWidth = false;
			hasMinWidth = false;
		}
		if (vert) 
		{
			hasHeight = false;
			hasMinHeight = false;			
		}
	}

	public void moveTo(int x, int y)
	{
		// Children start past widths[3], widths[1] and the owner's border; without offsets,
		// nothing is moved.
		x += widths[3] + widths[1];
		y += heights[3] + heights[1];

		if (owner.border != null)
		{
			x += owner.border.leftWidth;
			y += owner.border.topWidth;
		}

		if (xOffsets != null) positionChildren(x, y);
	}

	void positionChildren(int x, int y)
	{
		RenderBox[] items = owner.getChildren();
		int count = items.length;
		for (int i = 0; i < count; i++)
			items[i].setOffset(x + xOffsets[i], y + yOffsets[i]);
	}

	public void paint(Graphics g, Rectangle view, int absX, int absY)
	{
		absX += widths[3];
		absY += heights[3];
		int innerWidth = width - widths[3] - widths[4];
		int innerHeight = height - heights[3] - heights[4];

		// The background fills the inner area, children paint next, and the border comes last so
		// it is drawn over them.
		owner.paintBackground(g, absX, absY, innerWidth, innerHeight);

		if (xOffsets != null) paintChildren(g, view);

		if (owner.border != null)
			owner.paintBorder(g, absX, absY, innerWidth, innerHeight);
	}
	
	void paintChildren(Graphics g, Rectangle view)
	{
		RenderBox[] items = owner.getChildren();
		int count = items.length;
		
		for (int i = 0; i < count; i++)
		{
			RenderBox box = items[i];
			// Children of priority 9 are never painted, and the others only when their cell
			// rectangle meets the view.
			if (box.getPriority() == 9)
				continue;

			cellBounds.x = box.getOffsetX();
			cellBounds.y = box.getOffsetY();
			cellBounds.width = widths2[i];
			cellBounds.height = heights2[i];

			if (cellBounds.intersects(view))
				box.paint(g, view);
		}
	}	

	void computeLayout()
	{
		hasMinHeight = true;
		RenderBox[] items = owner.getChildren();
		int length = items.length;

		if (heights2 == null || heights2.length < length)
			heights2 = new int[length];

		// border widths
		int topBorder = 0, bottomBorder = 0;
		if (owner.border != null)
		{
			topBorder = owner.border.topWidth;
			bottomBorder = owner.border.bottomWidth;
		}

		// -1 marks a margin not yet set, so the collapse rule below can tell it apart from a real
		// value.
		if (length > 0) { minWidth = minHeight = -1; }
		else minWidth = minHeight = 0;

		maxBelow = maxAbove = 0;
		length--;
		for (int i = 0; i <= length; i++)
		{
			RenderBox box = items[i];
			// a trailing item of kind 64 is skipped
			if (i > 0 && i == length && box.getKind() == 64)
				continue;

			int height = box.getMeasure(1);
			heights2[i] = height;

			// Ascent is the height times the child's vertical metric: height 20 with 0.75 gives 15
			// above and 5 below the baseline.
			int above = (int)(height * box.getMetric(1));
			if (maxAbove < above) maxAbove = above;
			height -= above;
			if (maxBelow < height) maxBelow = height;

			// collapse uses negative values as a flag. *sigh*
			int topMargin = 0, bottomMargin = 0;
			if (!box.isEmpty() && box.getKind() != 64)
			{
				StyledBox child = (StyledBox)box;
				topMargin = child.getMarginTop();
				bottomMargin = child.getMarginBottom();
			}

			// Two negative margins keep the more negative one, otherwise the larger wins: running
			// -1 with child 8 gives 8, and running -1 with child -4 gives -4.
			minWidth = (minWidth < 0 && topMargin < 0) ? Math.min(minWidth, topMargin): Math.max(minWidth, topMargin);
			minHeight = (minHeight < 0 && bottomMargin < 0) ? Math.min(minHeight, bottomMargin): Math.max(minHeight, bottomMargin);
		}

		int origin = maxAbove;
		// With no top border or padding, the children's top margin collapses into the owner's: own
		// 10 and child 6 give outerWidth 10. Otherwise the margin stays inside and moves the
		// baseline down together with the padding and border.
		if (topBorder == 0 && owner.getPaddingLeft() == 0)
		{
			int topMargin = 0;
			if (owner.marginStyle != null && owner.marginStyle.top != null)
				topMargin = owner.marginStyle.top.resolve(owner.style.getFontSize());

			if (topMargin >= 0 && minWidth >= 0) outerWidth = Math.max(topMargin, minWidth);
			else outerWidth = topMargin + minWidth;
		}
		else origin += minWidth + owner.getPaddingLeft() + topBorder;

		int size = origin + maxBelow;

		// The bottom side follows the same rule, taking the owner's margin from marginStyle.left.
		if (bottomBorder == 0 && owner.getPaddingBottom() == 0)
		{
			int bottomMargin = 0;
			if (owner.marginStyle != null && owner.marginStyle.left != null)
				bottomMargin = owner.marginStyle.left.resolve(owner.style.getFontSize());

			if (bottomMargin >= 0 && minHeight >= 0) outerHeight = Math.max(bottomMargin, minHeight);
			else outerHeight = bottomMargin + minHeight;
		}
		else size += minHeight + owner.getPaddingBottom() + bottomBorder;

		// For example, origin 15 and size 20 give a ratio of 0.75.
		baselineRatio = (float)origin / (float)size;

		// When getStretch is nonzero, originY drops by the resolved padding and grows by both
		// collapsed margins before it is added to the size.
		if (owner.getStretch() != 0)
		{
			if (owner.paddingStyle != null)
			{
				int fontSize = owner.getStyle().getFontSize();
				originY -= owner.paddingStyle.resolve(fontSize);
			}
			originY += outerWidth + outerHeight;
		}

		size += originY;
		extents[1] = minSizes[1] = size;
	}

	void distributeWidths(RenderBox[] items, int width, float leftMetric)
	{
		int spare = width, slack = 0;
		int length = items.length;

		// a single item takes its own horizontal metric
		if (leftMetric == 0 && length == 1)
			leftMetric = items[0].getMetric(0);

		for (int i = 0; i < length; i++)
		{
			RenderBox box = items[i];
			int flags = box.getFlagBits(0);
			int size = 0;
			
			// Items without a percentage take their measure, capped at the full width when their
			// kind has bit 0x10 set. A percentage item gets flags*width/totalPercent, never less
			// than its measure: 25 of 100 at width 800 gives 200.
			if (flags == 0)
			{
				if ((box.getKind() & 0x10) != 0)
					size = Math.min(spare, box.getMeasure(0));
				else size = box.getMeasure(0);
			}
			else // percentage share, never below the measured width
				size = Math.max(box.measure(0), (flags * width) / this.totalPercent);

			widths2[i] = size;
			xOffsets[i] = slack;
			
			// Items on layer 19 are shifted right by getHeightAt(width).
			if (!box.isEmpty() && box.getLayer() == 19)
				xOffsets[i] += box.getHeightAt(width);

			slack += size;
		}

		// Leftover width is shared out by the metric, so 200 spare with 0.5 moves every item 100
		// to the right.
		spare = width - slack;
		if (leftMetric > 0 && spare > 0)
		{
			int leftBorder = (int)(spare * leftMetric);
			for (int i = 0; i < length; i++) xOffsets[i] += leftBorder;
		}
	}

	void distributeHeights(RenderBox[] items, int height)
	{
		int length = items.length;

		for (int i = 0; i < length; i++)
		{
			RenderBox box = items[i];
			// Flagged items are stretched to at least the row height and placed at the top; others
			// hang from the baseline, so maxAbove 15 with height 10 and metric 0.5 gives offset
			// 10.
			if (box.hasFlag(1))
			{
				heights2[i] = Math.max(heights2[i], height);
				yOffsets[i] = 0;
			}
			else
			{
				float downMetric = box.getMetric(1);
				int excess = (int)(heights2[i] * downMetric);
				yOffsets[i] = maxAbove - excess;
			}

			if (!box.isEmpty() && box.getLayer() == 19)
				yOffsets[i] += box.getWidthAt(height);
		}
	}

	void computeMinSize()
	{
		// Offsets are computed first while originX is still negative.
		if (originX < 0) computeOffsets(owner);

		this.hasMinWidth = true;
		RenderBox[] items = owner.getChildren();

		int preferred = 0, minimum = 0;
		int percent = 0, length = items.length;

		for (int i = 0; i < length; i++)
		{
			RenderBox box = items[i];
			minimum += box.getMeasure(0);
			preferred += box.measure(0);
			percent += box.getFlagBits(0);
		}

		// A stated width whose unit is not 1 makes the minimum the larger of that width and the
		// preferred width.
		if (owner.beforeValue != null && owner.beforeValue.getUnit() != 1)
		{
			minimum = Math.max(owner.beforeValue.resolve(owner.getStyle().getFontSize()), preferred);
		}

		extents[0] = originX + minimum;
		minSizes[0] = originX + preferred;
		// The floor of 100 means children asking 30 and 20 get those percentages of the width,
		// while a total of 150 divides by 150.
		totalPercent = Math.max(100, percent);
	}

	// allocate internal array for a new length
	void allocateArrays(int newLength)
	{
		// widths2 and the offset arrays are always replaced, but heights2 only grows, keeping the
		// values computeLayout has stored.
		widths2 = new int[newLength];
		if (heights2 == null || newLength > heights2.length)
			heights2 = new int[newLength];
		xOffsets = new int[newLength];
		yOffsets = new int[newLength];
	}

	protected RenderBox findChildAt(int left, int top)
	{
		// must take into account the padding origin.
		if (owner.border != null)
		{
			left -= owner.border.leftWidth;
			top -= owner.border.topWidth;
		}

		if (widths2 == null) return owner;
		RenderBox[] items = owner.getChildren();
		int length = Math.min(widths2.length, items.length);
		for (int i = 0; i < length; i++)
		{
			// Edges are inclusive; the first matching cell gets the point in its own coordinates,
			// a null item gives null, and a point in no cell returns the owner.
			if (left >= xOffsets[i] && top >= yOffsets[i]
				&& left <= xOffsets[i] + widths2[i] && top <= yOffsets[i] + heights2[i])
			{
				return (items[i] == null) ? null : items[i].hitChild(left - xOffsets[i], top - yOffsets[i]);
			}
		}
		return owner;
	}
}
