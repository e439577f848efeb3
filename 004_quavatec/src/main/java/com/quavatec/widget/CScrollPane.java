/*
 * Shows a large container through a PanView viewport with a vertical and a horizontal JScrollBar,
 * and moves the viewport whenever either bar's value changes. ScrollLayout drives each layout
 * pass: it measures the inner area, lets updateScrollBars show or hide each bar against the
 * content's preferred size, places the bars on the right and bottom, and gives the rest to the
 * view. Only after that does it set the bar ranges from the remaining size. Scrolling calls act by
 * setting bar values, and adjustmentValueChanged forwards the bars' current values to
 * PanView.setPanPosition.
 */
package com.quavatec.widget;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

public class CScrollPane extends Container implements AdjustmentListener {

	PanView panView;
	JScrollBar horizontalBar;
	JScrollBar verticalBar;
	/**
	 * A value of 2 keeps both bars hidden; any other value lets updateScrollBars decide.
	 */
	int scrollPolicy = 0;
	/**
	 * This flag is shared by every pane. When true, ranges and unit steps follow the extended
	 * scheme in setVerticalRange and setHorizontalRange.
	 */
	static boolean extendedRange = false;
	Container content;

	public CScrollPane(Container content) {
		this.content = content;

		setLayout(new ScrollLayout());

		verticalBar = new JScrollBar(JScrollBar.VERTICAL);
		horizontalBar = new JScrollBar(JScrollBar.HORIZONTAL);
		verticalBar.addAdjustmentListener(this);
		horizontalBar.addAdjustmentListener(this);

		panView = new PanView(content);

		// ScrollLayout ignores these names and finds the bars through the fields.
		add("east", verticalBar);
		add("south", horizontalBar);
		add(panView);
	}

	public void setScrollPolicy(int policy) {
		scrollPolicy = policy;
	}

	public void setScrolledObject(Container object) {
		panView.addScene(object);
		content = object;
	}

	public Component getScrolledObject() {
		return panView.getScene();
	}

	/**
	 * Moves the view so that the upper left point of the scroller shows the given position. The
	 * point is forced to be constrained to the maximal scrolling values.
	 *
	 * @param x
	 *            the view's x position.
	 * @param y
	 *            the view's y position.
	 */
	public void setScrollPosition(int x, int y) {
		Dimension size = getSize();
		int max = horizontalBar.getMaximum();
		int min = verticalBar.getMaximum();

		// Both locals hold bar maxima. A bar moves only when its maximum exceeds the pane size,
		// and the value is capped at the maximum minus that size: maximum 500, width 200 and x 400
		// give 300.
		if (max > size.width) {
			x = Math.min(x, max - size.width);
			horizontalBar.setValue(x);
		}

		if (min > size.height) {
			y = Math.min(y, min - size.height);
			verticalBar.setValue(y);
		}
	}

	/**
	 * Returns the horizontal position that the view is showing.
	 *
	 * @return the viewport left coordinate
	 */
	public int getScrollX() {
		return horizontalBar.getValue();
	}

	/**
	 * Returns the vertical position that the view is showing.
	 *
	 * @return the viewport top coordinate
	 */
	public int getScrollY() {
		return verticalBar.getValue();
	}

	/**
	 * Tests if a specified coordinate is inside the scroller.
	 *
	 * @return true if the <b>x,y</b> location lies within the currently shown part of the view,
	 *         false if not.
	 */
	public boolean isVisible(int x, int y) {
		int hx = horizontalBar.getValue();
		int vy = verticalBar.getValue();

		if ((x < hx) || (y < vy))
			return false;

		Dimension size = getSize();
		// Both edges count as visible, so an x equal to hx plus the width is still inside.
		if ((x > hx + size.width) || (y > vy + size.height))
			return false;

		return true;
	}

	/**
	 * Convenience method for scrolling to make a region visible within the scroller view. Each
	 * visible scroll bar is moved only as far as needed to bring the region's edge into view.
	 */
	public void makeVisible(int x1, int y1, int x2, int y2) {
		boolean changed = false;
		int px = 0;
		int py = 0;

		if (horizontalBar.isVisible()) {
			int x = horizontalBar.getValue();
			int w = x + horizontalBar.getVisibleAmount();
			px = x;
			// The view scrolls just far enough. With value 100 and 200 visible, the view covers up
			// to 300, so an x2 of 350 moves the value to 150. A region starting left of the view
			// has its left edge aligned instead.
			if (x1 < x) {
				changed = true;
				px = x1;
			} else if (x2 > w) {
				changed = true;
				px = x + (x2 - w);
			}
			horizontalBar.setValue(px);
		}

		if (verticalBar.isVisible()) {
			int y = verticalBar.getValue();
			int h = y + verticalBar.getVisibleAmount();
			py = y;
			if (y1 < y) {
				changed = true;
				py = y1;
			} else if (y2 > h) {
				changed = true;
				py = y + (y2 - h);
			}
			verticalBar.setValue(py);
		}

		// A hidden bar leaves its coordinate at 0 in the pan position.
		if (changed) {
			panView.setPanPosition(px, py);
			repaint();
		}
	}

	/* AdjustmentListener interface */

	public void adjustmentValueChanged(AdjustmentEvent e) {
		int px = horizontalBar.getValue();
		int py = verticalBar.getValue();
		panView.setPanPosition(px, py);
	}

	protected void updateScrollBars() {
		// policy 2 keeps both scroll bars hidden
		if (scrollPolicy != 2) {
			Dimension extent = getSize();
			Dimension size = content.getPreferredSize();

			if (size != null) {
				updateVerticalBar(extent, size);
				updateHorizontalBar(extent, size);
			}
		} else {
			horizontalBar.setVisible(false);
			verticalBar.setVisible(false);
		}
	}

	protected void updateVerticalBar(Dimension extent, Dimension size) {
		if (horizontalBar.isVisible()) {
			// extent is a fresh Dimension from getSize, so trimming it for the other bar does not
			// change the pane.
			extent.height -= horizontalBar.getSize().height;
		}

		if (size.height > extent.height) {
			if (!verticalBar.isVisible()) {
				verticalBar.setVisible(true);
			} else {
				// An already visible bar keeps its value, capped so it cannot scroll past the end
				// of the content; a newly shown bar keeps its value unchecked.
				verticalBar.setValue(Math.min(verticalBar.getValue(), size.height - extent.height));
			}
		} else {
			// Hiding the bar also returns its value to 0.
			if (verticalBar.isVisible()) {
				verticalBar.setValue(0);
				verticalBar.setVisible(false);
			}
		}
	}

	protected void updateHorizontalBar(Dimension extent, Dimension size) {
		if (verticalBar.isVisible()) {
			extent.width -= verticalBar.getSize().width;
		}

		if (size.width > extent.width) {
			if (!horizontalBar.isVisible()) {
				horizontalBar.setVisible(true);
			} else {
				horizontalBar.setValue(Math.min(horizontalBar.getValue(), size.width - extent.width));
			}
		} else {
			if (horizontalBar.isVisible()) {
				horizontalBar.setValue(0);
				horizontalBar.setVisible(false);
			}
		}
	}

	protected void resetScrollBars() {
		if (horizontalBar != null) {
			horizontalBar.setValue(0);
		}
		if (verticalBar != null) {
			verticalBar.setValue(0);
		}
	}

	protected void updateScrollRanges(int width, int height) {
		Dimension size = content.getPreferredSize();
		setVerticalRange(height, size.height);
		setHorizontalRange(width, size.width);
	}

	protected void setVerticalRange(int visibleHeight, int contentViewHeight) {
		int range = contentViewHeight;
		if (extendedRange) {
			int max = contentViewHeight;
			// Normally the maximum is the full content height and the visible amount is the thumb.
			// In extended mode the maximum becomes the scrollable distance, so 500 of content in
			// 200 visible gives 300, and one unit step is a whole page.
			range = Math.max(visibleHeight, max) - visibleHeight;
		}
		verticalBar.setValues(verticalBar.getValue(), visibleHeight, 0, range);
		verticalBar.setUnitIncrement((extendedRange) ? visibleHeight : 20);
		// Block steps are half the visible height, for example 100 for a 200-pixel view.
		verticalBar.setBlockIncrement(visibleHeight >> 1);
	}

	protected void setHorizontalRange(int visibleWidth, int contentViewWidth) {
		int range = contentViewWidth;
		if (extendedRange) {
			int max = contentViewWidth;
			range = Math.max(visibleWidth, max) - visibleWidth;
		}
		horizontalBar.setValues(horizontalBar.getValue(), visibleWidth, 0, range);
		horizontalBar.setUnitIncrement((extendedRange) ? visibleWidth : 20);
		horizontalBar.setBlockIncrement(visibleWidth >> 1);
	}

	class ScrollLayout implements LayoutManager {
		int top, bottom;
		int right, left;

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			int width = 0;
			int height = 0;

			Insets insets = parent.getInsets();

			// The content's preferred size counts only while the pane itself is visible; the sizes
			// of visible bars are added on top.
			if (CScrollPane.this.isVisible()) {
				Dimension dim = content.getPreferredSize();
				width = dim.width;
				height = dim.height;
			}

			if ((verticalBar != null) && verticalBar.isVisible()) {
				Dimension dim = verticalBar.getSize();
				width += dim.width;
				height = Math.max(height, dim.height);
			}

			if ((horizontalBar != null) && horizontalBar.isVisible()) {
				Dimension dim = horizontalBar.getSize();
				width = Math.max(width, dim.width);
				height += dim.height;
			}

			width += insets.left + insets.right;
			height += insets.top + insets.bottom;

			return new Dimension(width, height);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		public void layoutContainer(Container parent) {
			Insets insets = parent.getInsets();
			Dimension size = parent.getSize();
			top = insets.top;
			bottom = size.height - insets.bottom;
			left = insets.left;
			right = size.width - insets.right;

			// Bar visibility must be settled before bounds are assigned, because each visible bar
			// shrinks the area left for the view.
			updateScrollBars();

			if ((verticalBar != null) && verticalBar.isVisible()) {
				Dimension dim = verticalBar.getPreferredSize();

				if ((horizontalBar != null) && horizontalBar.isVisible()) {
					Dimension _dim = horizontalBar.getPreferredSize();
					// With both bars visible, the horizontal bar stops short of the vertical one,
					// so the corner stays empty.
					horizontalBar.setBounds(left, bottom - _dim.height, (right - left) - dim.width, _dim.height);
					bottom -= _dim.height;
				}

				verticalBar.setBounds(right - dim.width, top, dim.width, bottom - top);
				right -= dim.width;
			} else if ((horizontalBar != null) && horizontalBar.isVisible()) {
				Dimension _dim = horizontalBar.getPreferredSize();
				horizontalBar.setBounds(left, bottom - _dim.height, right - left, _dim.height);
				bottom -= _dim.height;
			}

			if (content.isVisible()) {
				panView.setBounds(left, top, right - left, bottom - top);
			}

			// Ranges use the final viewport size, after both bars have taken their space.
			updateScrollRanges(right - left, bottom - top);
		}
	}

}
