/*
 * Reads the top, right, bottom, left and z-index entries from a PropertyMap and turns them into
 * pixel offsets inside a containing box. layout writes position, plus size where bottom or right
 * is given, into the caller's Rectangle; a missing side counts as 0.
 */
package com.quavatec.css;

import java.awt.Rectangle;

public class BoxBounds
{
	int index, zIndex;
	CssValue top, right, bottom, left;

	public BoxBounds(int index, PropertyMap props)
	{
		this.index = index;
		top = props.getEntry(CssConstants.KEY_TOP);
		right = props.getEntry(CssConstants.KEY_RIGHT);
		bottom = props.getEntry(CssConstants.KEY_BOTTOM);
		left = props.getEntry(CssConstants.KEY_LEFT);
		CssValue cv = props.getEntry(CssConstants.KEY_Z_INDEX);
		// z-index is taken only from an entry of type 10; otherwise it stays 0.
		if (cv != null && cv.getType() == 10)
			zIndex = cv.getValue();
	}

	public int getIndex() {return index;}
	public int getZIndex() {return zIndex;}

	/**
	 * Example: ch 200, top 10px and bottom 20% give y 10 and height 200 - 40 - 10 = 150. Height or
	 * width is left untouched when bottom or right is missing.
	 */
	public void layout(Rectangle bounds, int cw, int ch, int em_size)
	{
		bounds.y = top == null ? 0 : resolve(top, ch, em_size);
		if (bottom != null)
			bounds.height = ch - resolve(bottom, ch, em_size) - bounds.y;
		bounds.x = left == null ? 0 : resolve(left, cw, em_size);
		if (right != null)
			bounds.width = cw - resolve(right, cw, em_size) - bounds.x;
	}

	private int resolve(CssValue cv, int c, int em_size)
	{
		int v = 0;
		// Type 0 gives 0, and any type other than 0 or 1 goes through CssValues.resolveLength with
		// the em size.
		switch (cv.getType()) {
		case 0: break;
		// percentage of the containing size
		case 1:
			v = cv.getValue() * c / 100;
			break;
		default: v = CssValues.resolveLength(cv, em_size); break;
		}
		return v;
	}

	public int getTop(int c, int em_size)
	{
		return top == null ? 0 : resolve(top, c, em_size);
	}

	public int getBottom(int c, int em_size)
	{
		return bottom == null ? 0 : resolve(bottom, c, em_size);
	}

	public int getLeft(int c, int em_size)
	{
		return left == null ? 0 : resolve(left, c, em_size);
	}

	public int getRight(int c, int em_size)
	{
		return right == null ? 0 : resolve(right, c, em_size);
	}
}
