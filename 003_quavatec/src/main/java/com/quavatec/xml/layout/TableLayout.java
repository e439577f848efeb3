/*
 * Lays out the children of a TableCellBox container as a vertical stack of rows, with floated
 * boxes packed against the left and right edges. reset drives layoutFlow, which gathers
 * consecutive non-row children into BlockContainer rows and places each one with placeCell or
 * openRow at the running cursor curY. Row boxes, heights and relative tops are kept in the
 * parallel arrays cells, rowHeights and rowYs. Floats go through placeFloat, which tracks the used
 * edge widths as frontier points backed by stacks of earlier frontiers. Measurements are cached
 * behind flags that setExtent and setHovered clear, and moveTo, paint and findChildAt all read the
 * arrays built by the last layout, so layout must run first.
 */
package com.quavatec.xml.layout;

import com.quavatec.style.Length;
import com.quavatec.style.Offsets;
import com.quavatec.xml.node.Node;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Stack;
import java.util.Vector;

public class TableLayout extends BoxSizer {
	/**
	 * Frontier with no used width and a bottom at Integer.MAX_VALUE, so the pop loops, which pop
	 * while frontier.y <= bottom, always stop at it; frontiers are only ever replaced, never
	 * mutated, so the shared instance is left unchanged.
	 */
	static final Point FAR_POINT = new Point(0, Integer.MAX_VALUE);

	protected TableCellBox container;
	/**
	 * Row boxes in layout order; entry i matches rowHeights[i] and rowYs[i], and rowYs carries one
	 * extra end entry at index cellCount.
	 */
	protected RenderBox[] cells;

	/**
	 * Running vertical cursor during layoutFlow, in container coordinates that include the top
	 * padding and border.
	 */
	protected int curY;
	protected int cellCount;
	protected int floatCount;

	/**
	 * Set by placeCell to curY plus the wrapped child's base after each non-empty row; once floats
	 * are frozen, computeHeight uses it in place of walking the children.
	 */
	protected int bottomGap;
	protected int minWidth;
	protected int lastRowHeight;
	protected int spanCount;
	protected int topGap;

	/**
	 * Row tops are relative to the content top that layoutFlow starts from; layoutAtOffset adds
	 * the absolute origin and topGap.
	 */
	int[] rowHeights;
	int[] rowYs;

	boolean widthMeasured;
	boolean heightMeasured;
	boolean floatsFrozen;
	/**
	 * Cleared whenever width or height changes; setExtent reruns placement only when it is false
	 * or the container is not inline2.
	 */
	boolean layoutValid;
	boolean floatBlocksFlow;

	/**
	 * Parallel to floatBounds, with floatCount live entries; bounds are relative to the content
	 * origin.
	 */
	protected RenderBox[] floats;
	protected Rectangle[] floatBounds;

	/**
	 * x is the width taken by floats on that side and y is where the newest of them ends; the
	 * stacks hold earlier frontiers to restore once the flow passes below that y.
	 */
	Point leftFrontier;
	Point rightFrontier;

	Stack leftStack;
	Stack rightStack;

	/**
	 * Reused by paintFloats so no Rectangle is allocated per float per paint.
	 */
	protected Rectangle scratchRect = new Rectangle();

	/**
	 * Arrays start at length 2 because addChild grows them while one slot is still free, which
	 * keeps rowYs[cellCount] writable.
	 */
	public TableLayout(TableCellBox container) {
		this.container = container;
		this.rowHeights = new int[2];
		this.rowYs = new int[2];
		this.cells = new RenderBox[2];
	}

	/**
	 * Drops the references to floats, cells and the container; any later layout or paint call here
	 * would fail on the null container.
	 */
	public void dispose() {
		this.floats = null;
		this.cells = null;
		this.container = null;
	}

	/**
	 * A width change also clears the cached width measure, because the minimum and preferred
	 * widths depend on how content wraps; a height change only invalidates placement.
	 */
	public void setExtent(int newWidth, int newHeight) {
		if (newWidth != this.width) {
			this.layoutValid = false;
			this.widthMeasured = false;
		}
		if (newHeight != this.height) {
			this.layoutValid = false;
		}

		if (!this.layoutValid || !this.container.isInline2()) {
			placeFloat(this.container, newWidth, newHeight);
			this.layoutValid = true;
			// The new size is stored before reset so its comparisons against width and height use
			// the new extent.
			this.width = newWidth;
			this.height = newHeight;
			reset();
		}
	}

	public void reset() {
		// Taken before resetLayout and layoutFlow so the height after layout can be compared with
		// it.
		int prevHeight = computeHeight();
		resetLayout();

		// Captured before layoutFlow moves curY; the value is taken off bottomGap afterwards.
		int yPad = this.curY;
		layoutFlow(this.widths[0]);

		if (yPad > 0) {
			this.bottomGap -= yPad;
		}

		if (this.floatBlocksFlow) {
			layoutFloats();
		}

		if (!this.container.isInline2()) {
			linkTable();
		}

		// From here recordFloat only updates floats it already holds, and computeHeight uses
		// bottomGap and lastRowHeight instead of the children.
		this.floatsFrozen = true;
		this.heightMeasured = false;
		this.widthMeasured = false;
		int preferredHeight = computeHeight();
		// getPreferredHeight(0) returns minWidth, so this is the minimum content width, not a
		// height.
		int preferredWidth = getPreferredHeight(0);

		// If the height changed or the box is narrower than its minimum, the container is told
		// which axis grew. Example: width 100 and minWidth 120 give hResized true.
		if (prevHeight != preferredHeight || this.width < preferredWidth) {
			boolean hResized = this.width < preferredWidth;
			boolean vResized = prevHeight != preferredHeight;
			this.container.setFlags(hResized, vResized);
		} else if (prevHeight != preferredHeight || this.height <= preferredHeight) {
			this.topGap = 0;
		} else {
			// Spare height goes to the rows that carry percentage spans when any exist; otherwise
			// all rows shift down by a fraction of it. Example: factor 0.5 and 40 spare pixels
			// give topGap 20.
			int totalExtra = this.height - preferredHeight;
			if ((this.spanCount != 0)) {
				distributeExtra(this.widths[0], totalExtra);
			} else {
				this.topGap = (int) (this.container.getMetric(1) * totalExtra);
			}
		}
	}

	/**
	 * Row and span counts always restart at zero. An inline2 container also clears both frontiers
	 * and the float stacks, creating the stacks on first use, and restarts curY at 0; otherwise
	 * the layout state is copied from the nearest TableCellBox ancestor.
	 */
	void resetLayout() {
		this.spanCount = 0;
		this.cellCount = 0;

		if (this.container.isInline2()) {
			this.leftFrontier = FAR_POINT;
			this.rightFrontier = FAR_POINT;

			if (this.leftStack == null) {
				this.leftStack = new Stack();
			} else {
				this.leftStack.removeAllElements();
			}
			if (this.rightStack == null) {
				this.rightStack = new Stack();
			} else {
				this.rightStack.removeAllElements();
			}

			this.curY = 0;
		} else {
			registerLayout();
		}
	}

	/**
	 * Only the first TableCellBox ancestor receives the container's position, because of the
	 * break.
	 */
	void linkTable() {
		RenderBox box = this.container.getParent();

		while (box != null) {
			if (box instanceof TableCellBox) {
				TableCellBox cell = (TableCellBox) box;
				this.container.copyPositionTo(cell);
				break;
			}
			box = box.getParent();
		}
	}

	/**
	 * i is the content width. Children are walked in order, and tail holds a box to process on the
	 * next pass instead of advancing index. Non-row children gather in an open BlockContainer,
	 * which is closed and placed when a row-kind child arrives, when a child with bit 64 is added,
	 * or when selectChild finds nothing fitting while a row is open. Floats too wide for the
	 * remaining space are held in floats and placed after the current row closes.
	 */
	protected void layoutFlow(int i) {
		Vector floats = null;
		BlockContainer container = null;
		RenderBox tail = null;

		int kind = 0;
		boolean close = false;
		// rowYs are measured from y, the cursor after the top gaps and border, so row tops are
		// relative to the content top.
		this.curY += this.heights[3]
				+ this.heights[1]
				+ (this.container.border == null ? 0
						: this.container.border.top);
		// Width left for inline content between the two float frontiers; it is recomputed after
		// each row closes.
		int available = i - this.leftFrontier.x - this.rightFrontier.x;
		// 8 is the gap value for which placeCell does none of its frontier-clearing work.
		int type2 = 8;
		int y = curY, beforeSpan = 0;
		int index = 0;

		// The loop keeps going after index runs out while a box is still waiting in tail.
		while (tail != null || index < this.container.childCount) {
			RenderBox child = tail == null ? (this.container.getChild(index++)) : tail;
			int layer = child.getLayer();
			kind = child.getKind();

			// When selectChild finds nothing that fits and a row is open, the child is kept in
			// tail and the row is closed, so it is tried again with the full width; on the retry,
			// with no open row, the child is laid out as is.
			if ((kind & 1) != 0) {
				RenderBox replace = child.selectChild(available);
				if (replace == null) {
					if (container != null) {
						tail = child;
						child = null;
						type2 = 8;
						close = true;
					} else
						tail = null;
				} else if (replace != child) {
					// A row-kind replacement first closes any open row, provided the original
					// child is not a float and its layer is neither 20 nor 21; findSibling then
					// sets tail, so the next pass takes that box instead of the next index.
					layer = replace.getLayer();
					kind = replace.getKind();
					if (container != null && ((kind & 16) != 0)
							&& child.getStretch() == 0 && layer != 20 && layer != 21) {
						beforeSpan = placeCell(container, child, type2, i, beforeSpan, y);
						container = null;

						if (floats != null && floats.size() > 0)
							flushFloats(floats, i);
						close = false;
					}
					RenderBox temp = child;
					child = replace;
					tail = temp.findSibling(child);
				} else
					tail = null;
			} else
				tail = null;

			// Layer 20 children are recorded as floats at the current cursor; layer 21 children
			// are handed to the first ancestor of kind 32784.
			if (child != null)
				if (layer == 20) {
					recordFloat(child, new Rectangle(0, this.curY, 0, 0));
				} else if (layer == 21) {
					RenderBox box = this.container;

					while (box != null) {
						if (box.getKind() == 32784) {
							((TableCellBox) box).layoutChild(child,
									new Rectangle());
							break;
						}
						box = box.getParent();
					}

				} else if (child.getStretch() != 0) {
					// A unit-1 beforeValue is taken as a percentage of the content width, but
					// never less than the child's minimum. Example: width 400 and value 25 give
					// 100.
					int floatWidth;
					if (child instanceof StyledBox) {
						Length widthSpec = ((StyledBox) child).beforeValue;
						if (widthSpec != null
								&& widthSpec.getUnit() == 1) {
							floatWidth = Math.max(child.measure(0), i * widthSpec.getValue() / 100);
						} else
							floatWidth = child.getMeasure(0);
					} else
						floatWidth = child.getMeasure(0);

					// A float that does not fit is deferred. Otherwise used keeps the inline width
					// already taken in this row across placeFloat's frontier change. Example:
					// width 500, no floats, available 300 gives used 200; after a 100-wide left
					// float, available becomes 200.
					if (available < floatWidth) {
						if (floats == null)
							floats = new Vector(2, 4);
						floats.addElement(child);
					} else {
						int used = (i - this.leftFrontier.x - this.rightFrontier.x - available);
						placeFloat(child, i, floatWidth);
						available = (i - this.leftFrontier.x - this.rightFrontier.x - used);
					}
				} else {
					// Kept as the gap passed to placeCell, which uses it to move the cursor below
					// earlier floats.
					type2 = child.getMargin();

					// A row-kind child with an open row is put in tail, so the open row is placed
					// first; on the next pass tail equals the child, tail is cleared, and
					// placeCell places the child itself.
					if ((kind & 16) != 0) {
						close = true;
						if (container != null && tail == null)
							tail = child;
						else if (tail == child)
							tail = null;
					} else {
						if (container == null) {
							container = new BlockContainer(this.container);
						}

						// A child with bit 64 forces the row to close after it is added; any other
						// child that the container accepts uses up its preferred width.
						if ((kind & 64) != 0) {
							container.addChild2(child);
							close = true;
						} else if (container.addChild2(child))
							available -= child.getMeasure(0);
					}
				}
			// After a row closes, the deferred floats are placed below it and the full width
			// between the frontiers is free again.
			if (close) {
				beforeSpan = placeCell(container, child, type2, i, beforeSpan, y);
				container = null;

				if (floats != null && floats.size() > 0)
					flushFloats(floats, i);
				close = false;
				available = (i - this.leftFrontier.x - this.rightFrontier.x);
			}
		}

		// The last open row is placed here with the same margin collapsing as placeCell but
		// without its gap handling; its height is measured at the full content width.
		if (container != null) {
			openRow(container);
			container.setChildSize(i, container.getMeasure(1));
			int preferredHeight = container.getMeasure(1);
			int beforeSpanAdjusted = fitWidth(container, beforeSpan);

			this.rowHeights[this.cellCount - 1] = preferredHeight;

			if (preferredHeight != 0) {
				this.curY += beforeSpanAdjusted;
				this.rowYs[this.cellCount - 1] = this.curY - y;
				this.curY += preferredHeight;
				container.getMarginBottom();
			} else {
				int gap = Math.max(beforeSpanAdjusted, container
						.getMarginBottom());
				this.rowYs[this.cellCount - 1] = this.curY + gap - y;
				this.curY += gap;
			}

			// Frontiers whose floats end above this row's bottom are popped, so later rows and
			// floats see the widths that apply there.
			int bottom = this.curY;

			if (bottom >= this.leftFrontier.y || bottom >= this.rightFrontier.y) {
				while (this.leftFrontier.y <= bottom
						&& !this.leftStack.isEmpty())
					this.leftFrontier = (Point) this.leftStack.pop();
				while (this.rightFrontier.y <= bottom
						&& !this.rightStack.isEmpty())
					this.rightFrontier = (Point) this.rightStack.pop();
			}
			if (floats != null && floats.size() > 0) {
				flushFloats(floats, i);
			}
		} else if (floats != null && floats.size() > 0) {
			flushFloats(floats, i);
		}

		// The end entry and lastRowHeight both hold the total content height; the spare array slot
		// kept by addChild makes this write possible.
		this.rowYs[this.cellCount] = this.lastRowHeight = this.curY - y;
		this.curY += this.heights[4]
				+ this.heights[2]
				+ (this.container.border == null ? 0
						: this.container.border.bottom);
	}

	/**
	 * Places one row at curY and returns the pending bottom margin that the next row will collapse
	 * with. An open container is registered through openRow. A child of kind 16 or 48 becomes a
	 * row itself, with its width capped at its own measure unless it has flag 0, and its unit-1
	 * afterValue is added to spanCount. Any other child is wrapped in a new BlockContainer.
	 */
	int placeCell(BlockContainer container, RenderBox child, int gap, int width,
			int beforeSpan, int tableStart) {
		StyledBox unit;
		int base = 0;

		if (container != null) {
			openRow(container);
			unit = container;
		} else if (child.getKind() == 16
				|| child.getKind() == 48) {
			addChild(child);
			unit = (StyledBox) child;
			if (!child.hasFlag(0)) {
				width = Math.min(width, child.getMeasure(0));
			}
			if ((unit.afterValue != null)
					&& (unit.afterValue.getUnit() == 1)) {
				this.spanCount += unit.afterValue.getValue();
			}

		} else {
			unit = new BlockContainer(this.container);
			((BlockContainer) unit).addChild2(child);
			openRow((BlockContainer) unit);
			base = child.getWidthAt(this.height);
		}

		// The top margin is skipped only for the first row of an inline2 container; otherwise
		// fitWidth collapses it with the pending bottom margin.
		if (this.cellCount > 1 || !this.container.isInline2()) {
			beforeSpan = beforeSpan == 0 ? unit.getMarginTop() : fitWidth(unit, beforeSpan);
			this.curY += beforeSpan;
		}

		unit.setChildSize(width, unit.getMeasure(1));
		int preferredHeight = unit.getMeasure(1);

		// cellCount - 1 is this row, because openRow or addChild has already counted it.
		this.rowHeights[this.cellCount - 1] = preferredHeight;

		if (preferredHeight != 0) {
			this.rowYs[this.cellCount - 1] = this.curY - tableStart;
			this.curY += preferredHeight;
			this.bottomGap = this.curY + base;
			beforeSpan = unit.getMarginBottom();
		} else {
			this.curY -= beforeSpan;
			beforeSpan = Math.max(beforeSpan, unit.getMarginBottom());
			this.rowYs[this.cellCount - 1] = this.curY + beforeSpan - tableStart;
		}

		int rel = this.curY;

		if (rel >= this.leftFrontier.y || rel >= this.rightFrontier.y) {
			while (this.leftFrontier.y <= rel && !this.leftStack.isEmpty())
				this.leftFrontier = (Point) this.leftStack.pop();
			while (this.rightFrontier.y <= rel && !this.rightStack.isEmpty())
				this.rightFrontier = (Point) this.rightStack.pop();
		}
		// Gaps 22 and 24 move the cursor below every left float, 23 and 24 below every right
		// float; all but the bottom stack entry are popped and that entry becomes the frontier.
		if (gap != 8) {
			if ((gap == 22 || gap == 24) && this.leftStack.size() > 0) {
				this.curY = Math.max(this.curY, this.leftFrontier.y);
				while (true) {
					Point point = (Point) this.leftStack.pop();

					if (leftStack.empty()) {
						this.leftFrontier = point;
						break;
					}

					this.curY = Math.max(this.curY, point.y);
				}
			}

			if ((gap == 23 || gap == 24) && this.rightStack.size() > 0) {
				this.curY = Math.max(this.curY, this.rightFrontier.y);
				while (true) {
					Point point = (Point) this.rightStack.pop();

					if (this.rightStack.empty()) {
						this.rightFrontier = point;
						break;
					}

					this.curY = Math.max(this.curY, point.y);
				}
			}
		}

		return beforeSpan;
	}

	/**
	 * Rows are restacked from rowYs[0], and each row whose own style, or whose single non-empty
	 * child, has a unit-1 afterValue gains extra * value / spanCount. Example: extra 90 with
	 * values 1 and 2 (spanCount 3) adds 30 and 60; with extra 10 integer division adds 3 and 6.
	 */
	void distributeExtra(int width, int extra) {
		int y = this.rowYs[0];

		for (int i = 0; i < this.cellCount; i++) {
			RenderBox b = this.cells[i];
			this.rowYs[i] = y;

			if (b.getKind() == 16) {
				StyledBox width2 = (StyledBox) b;

				if (width2.afterValue != null
						&& (width2.afterValue.getUnit() == 1)) {
					int c = extra * width2.afterValue.getValue()
							/ this.spanCount;
					this.rowHeights[i] += c;
					b.setChildSize(width, this.rowHeights[i]);
				}

			} else if (b.childCount() == 1 && !b.getChild(0).isEmpty()) {
				StyledBox spacer = (StyledBox) b.getChild(0);
				if (spacer.afterValue != null
						&& (spacer.afterValue.getUnit() == 1)) {
					int c = extra * spacer.afterValue.getValue()
							/ this.spanCount;
					this.rowHeights[i] += c;
					b.setChildSize(width, this.rowHeights[i]);
				}
			}

			y += this.rowHeights[i];
		}

		this.rowYs[this.cellCount] = y;
	}

	/**
	 * Grows all three arrays to cellCount + 8 while one slot is still free, so rowYs always has
	 * room for its end entry.
	 */
	void addChild(RenderBox child) {
		if (this.cellCount == this.cells.length - 1) {
			RenderBox[] cells = new RenderBox[this.cellCount + 8];
			System.arraycopy(this.cells, 0, cells, 0, this.cellCount);
			this.cells = cells;

			int[] rowHeights = new int[this.cellCount + 8];
			System.arraycopy(this.rowHeights, 0, rowHeights, 0, this.cellCount);
			this.rowHeights = rowHeights;

			int[] rowYs = new int[this.cellCount + 8];
			System.arraycopy(this.rowYs, 0, rowYs, 0, this.cellCount);
			this.rowYs = rowYs;
		}

		this.cells[this.cellCount++] = child;
	}

	/**
	 * A non-inline2 container sends the float to the TableLayout of container.findTable(), so that
	 * layout owns its bounds.
	 */
	void setChildBounds(RenderBox child, Rectangle bounds) {
		if (this.container.isInline2()) {
			recordFloat(child, bounds);
		} else {
			TableLayout layout = (TableLayout) this.container.findTable().content;
			layout.setChildBounds(child, bounds);
		}
	}

	/**
	 * Once frozen, only floats already listed (matched by identity) are updated, and only for a
	 * non-zero y: a float with non-zero stretch takes the new rectangle and any other keeps its
	 * size with the new y. Before freezing, floats are appended to arrays that double from 2.
	 */
	private void recordFloat(RenderBox box, Rectangle bounds) {
		if (this.floatsFrozen) {
			if (bounds.y != 0) {
				for (int i = 0; i < this.floatCount; i++) {
					if (this.floats[i] == box) {
						if (box.getStretch() != 0) {
							this.floatBounds[i] = bounds;
							return;
						}
						this.floatBounds[i].y = bounds.y;
						return;
					}
				}

				return;
			}
		} else {
			if (this.floats == null) {
				this.floats = new RenderBox[2];
				this.floatBounds = new Rectangle[2];
			}
			if (this.floatCount == this.floats.length) {
				RenderBox[] floats = new RenderBox[this.floatCount << 1];
				System.arraycopy(this.floats, 0, floats, 0, this.floatCount);
				this.floats = floats;
				Rectangle[] bounds2 = new Rectangle[this.floatCount << 1];
				System.arraycopy(this.floatBounds, 0, bounds2, 0,
						this.floatCount);
				this.floatBounds = bounds2;
			}

			this.floats[this.floatCount] = box;
			this.floatBounds[this.floatCount++] = bounds;

			// A float with priority 0 takes priority 9 if any ancestor has it; width, height,
			// paint and hit-testing all skip priority-9 floats.
			if (box.getPriority() == 0) {
				RenderBox parent = box.getParent();

				while (parent != null) {
					if (parent.getPriority() == 9) {
						box.setIndex(9);
						break;
					}
					parent = parent.getParent();
				}
			}

			// Reflects only the most recently recorded float; reset runs layoutFloats when it is
			// set.
			int p = box.getLayer();
			this.floatBlocksFlow = p == 20 || p == 21;
		}
	}

	/**
	 * The row's content is inset by both current frontiers, so it sits between the left and right
	 * floats.
	 */
	void openRow(BlockContainer container) {
		container.trimChildren();
		addChild(container);
		container.setOffset2(this.leftFrontier.x, this.rightFrontier.x);

		if (container.childCount() == 1) {
			RenderBox box = container.getChild(0);

			if (!box.isEmpty()) {
				StyledBox bb = ((StyledBox) box);

				if (bb.afterValue != null
						&& bb.afterValue.getUnit() == 1) {
					this.spanCount += bb.afterValue.getValue();
				}
			}
		}
	}

	/**
	 * Collapses two margins: with the same sign the larger magnitude wins, with mixed signs they
	 * add, and zero counts as non-negative. Examples: 10 and 15 give 15, -5 and -8 give -8, 10 and
	 * -4 give 6.
	 */
	int fitWidth(StyledBox box, int width) {
		boolean isSpace = width >= 0;
		int margin = box.getMarginTop();
		int off = (isSpace == (margin >= 0) ? (isSpace ? Math.max(width,
				margin) : Math.min(width, margin)) : width + margin);

		return off;
	}

	/**
	 * Deferred floats are placed in arrival order at the current cursor, with the same percentage
	 * width rule as layoutFlow, and the vector is then emptied.
	 */
	void flushFloats(Vector floater, int width) {
		int i = 0;
		for (int size = floater.size(); i < size; i++) {
			RenderBox box = (RenderBox) floater.elementAt(i);
			int newwidth;
			if (box instanceof StyledBox) {
				Length widthSpec = ((StyledBox) box).beforeValue;
				if (widthSpec != null
						&& widthSpec.getUnit() == 1) {
					newwidth = Math.max(box.measure(0), width * widthSpec.getValue() / 100);
				} else
					newwidth = box.getMeasure(0);
			} else {
				newwidth = box.getMeasure(0);
			}
			placeFloat(box, width, newwidth);
		}

		floater.removeAllElements();
	}

	/**
	 * A stretch of -1 places on the left and any other value on the right. If size fits between
	 * the frontiers the current frontier is pushed and the float sits next to it at curY;
	 * otherwise findFloatSlot picks a lower y and x, and size is clipped to the room left there.
	 */
	void placeFloat(RenderBox box, int width, int size) {
		int y = this.curY;
		int avWidth = width - this.leftFrontier.x - this.rightFrontier.x;
		int floatType = box.getStretch();
		Point np = new Point();

		if (size > avWidth) {
			if (floatType == -1) {
				this.leftStack.push(this.leftFrontier);
				y = findFloatSlot(this.leftStack, this.rightStack, np, width
						- this.rightFrontier.x, y, size, -1);
				size = Math.min(size, width - np.x - this.rightFrontier.x);
			} else {
				this.rightStack.push(this.rightFrontier);
				y = findFloatSlot(this.rightStack, this.leftStack, np, width
						- this.leftFrontier.x, y, size, floatType);
				size = Math.min(size, width - np.x - this.leftFrontier.x);
			}
		} else if (floatType == -1) {
			np.x = this.leftFrontier.x;
			this.leftStack.push(this.leftFrontier);
		} else {
			np.x = this.rightFrontier.x;
			this.rightStack.push(this.rightFrontier);
		}

		int newwidth;
		// avWidth was taken before any frontier change, so flag-0 floats are capped at the width
		// free when placement began.
		if (box.hasFlag(0)) {
			Length widthSpec = ((StyledBox) box).beforeValue;
			if (widthSpec != null && widthSpec.getUnit() == 1) {
				newwidth = Math.min(Math.max(box.measure(0), width
						* widthSpec.getValue() / 100), avWidth);
			} else
				newwidth = Math.min(size, avWidth);
		} else
			newwidth = size;

		// Sized twice because the measured height depends on the width set just before it.
		box.setChildSize(newwidth, box.getMeasure(1));
		int floatHeight = box.getMeasure(1);
		box.setChildSize(newwidth, floatHeight);

		np.x += newwidth;
		np.y = y + floatHeight;

		if (floatType == -1)
			this.leftFrontier = np;
		else
			this.rightFrontier = np;
		// Left floats start at the previous frontier; right floats are measured from the right
		// edge. Example: width 500, right frontier 50 and width 100 give np.x 150 and x 350.
		int x = (floatType == -1 ? np.x - newwidth : width - np.x);

		setChildBounds(box, new Rectangle(x, y, newwidth, floatHeight));

		// A float as wide as the whole line leaves no room beside it, so the frontier is restored
		// and the cursor moves below it.
		if (newwidth == width) {
			if (floatType == -1) {
				this.leftFrontier = (Point) this.leftStack.pop();
			} else {
				this.rightFrontier = (Point) this.rightStack.pop();
			}
			this.curY = np.y;
		}
	}

	/**
	 * For layer 20 and 21 floats, sizing is resolved against the content box and font size; a zero
	 * width falls back to beforeValue or the space right of bounds.x, and a zero height to
	 * afterValue or the measured height. The floats are reordered only if some z-index is
	 * non-zero.
	 */
	private void layoutFloats() {
		boolean update = false;
		int[] zIndexes = new int[this.floatCount];
		int fontSize = this.container.getStyle().getFontSize();

		for (int i = 0; i < this.floatCount; i++) {
			RenderBox child = this.floats[i];
			if (child instanceof StyledBox) {
				int type = child.getLayer();
				if (type == 20 || type == 21) {
					StyledBox box = (StyledBox) child;
					Rectangle bounds = this.floatBounds[i];
					Offsets sizing = box.sizing;

					sizing.apply(bounds, this.widths[0], this.heights[0],
							fontSize);

					if (bounds.width == 0) {
						if (box.beforeValue != null) {
							bounds.width = Math.max(box.beforeValue
									.resolve(fontSize), child.measure(0));
						} else {
							bounds.width = Math.max(child.measure(0),
									this.width - bounds.x);
						}
					}
					if (bounds.height == 0) {
						if (box.afterValue != null) {
							bounds.height = box.afterValue.resolve(fontSize);
						} else {
							bounds.height = child.getMeasure(1);
						}
					}
					child.setChildSize(bounds.width, bounds.height);

					if (this.floatCount > zIndexes.length) {
						int[] newZIndexes = new int[this.floatCount];
						System.arraycopy(zIndexes, 0, newZIndexes, 0,
								zIndexes.length);
						zIndexes = newZIndexes;
					}

					zIndexes[i] = sizing.getZIndex();
					update |= zIndexes[i] != 0;
				}
			}
		}

		if (update)
			sortFloats(zIndexes);
	}

	/**
	 * Reorders floats, floatBounds and zIndexes together toward ascending z-index, so higher ones
	 * paint later and are hit first by findChildAt. When only the previous entry is larger, it
	 * moves forward past the smaller ones, e.g. [0,5,1,2] becomes [0,1,2,5]; otherwise entry i
	 * moves back, e.g. [3,4,1] becomes [1,3,4].
	 */
	private void sortFloats(int[] zIndexes) {
		for (int i = 1; i < this.floatCount; i++) {
			int prev = i - 1;
			if (zIndexes[prev] > zIndexes[i]) {
				int target = prev;
				while (target > 0 && zIndexes[target - 1] > zIndexes[i])
					target--;
				if (target == prev) {
					RenderBox child;
					child = this.floats[prev];

					Rectangle bounds;
					bounds = this.floatBounds[prev];

					int zIndex = zIndexes[prev];
					for (target = i + 1; target < this.floatCount
							&& zIndexes[prev] > zIndexes[target]; target++) {
						// Empty
					}
					for (target--; prev < target; prev++) {
						zIndexes[prev] = zIndexes[prev + 1];
						this.floatBounds[prev] = this.floatBounds[prev + 1];
						this.floats[prev] = this.floats[prev + 1];
					}
					zIndexes[target] = zIndex;
					this.floatBounds[target] = bounds;
					this.floats[target] = child;
				} else {
					RenderBox box = this.floats[i];
					Rectangle area = this.floatBounds[i];
					int index = zIndexes[i];
					for (int j = i; j > target; j--) {
						zIndexes[j] = zIndexes[j - 1];
						this.floatBounds[j] = this.floatBounds[j - 1];
						this.floats[j] = this.floats[j - 1];
					}
					zIndexes[target] = index;
					this.floatBounds[target] = area;
					this.floats[target] = box;
				}
			}
		}
	}

	/**
	 * stack is the float's own side, topped by the frontier that placeFloat just pushed, and width
	 * is the line end beyond the opposite frontier. The scan looks down the stack for an entry
	 * ending below y whose predecessor leaves fWidth of room, then for an earlier entry still
	 * reaching below that y. If its own side has no room, the first opposite entry that leaves
	 * room gives the y. point2 is inserted at i and the top popped, so the stack size is
	 * unchanged.
	 */
	int findFloatSlot(Stack stack, Stack stack1, Point point2, int width,
			int y, int fWidth, int floatType) {
		boolean continueScan = true;
		int slotY = y;

		int i;
		for (i = stack.size() - 1; i > 0; i--) {
			Point point3 = (Point) stack.elementAt(i);

			if (point3.y > y) {
				slotY = point3.y;
				point3 = (Point) stack.elementAt(i - 1);

				if (width - point3.x >= fWidth) {
					point2.x = point3.x;
					continueScan = false;
					break;
				}
			}
		}

		int newy = slotY;

		for (int j = i - 1; j >= 0; j--) {
			Point point3 = (Point) stack.elementAt(j);
			if (point3.y > newy) {
				point2.x = point3.x;
				i = j + 1;
				break;
			}
		}

		if (continueScan) {
			int k;
			for (k = stack1.size() - 1; k >= 0; k--) {
				Point point3 = (Point) stack1.elementAt(k);
				if (width + point3.x >= fWidth) {
					newy = point3.y;
					break;
				}
			}

			if (k < 0) {
				if (floatType == -1) {
					stack1.push(this.rightFrontier);
					this.rightFrontier = new Point(0, newy);
				} else {
					stack1.push(this.leftFrontier);
					this.leftFrontier = new Point(0, newy);
				}
			}
		}
		stack.insertElementAt(point2, i);
		stack.pop();

		return newy;
	}

	/**
	 * Used in place of clearing the frontiers for non-inline2 containers; only the first
	 * TableCellBox ancestor is copied.
	 */
	void registerLayout() {
		RenderBox box = this.container.getParent();

		while (box != null) {
			if (box instanceof TableCellBox) {
				TableCellBox cell = (TableCellBox) box;
				cell.copyLayoutTo(this.container);
				break;
			}
			box = box.getParent();
		}
	}

	/**
	 * Returns the preferred width and sets minWidth as a side effect. Inline runs add up the
	 * minimum widths of neighbouring children, and a block child ends the run. Example: inline
	 * mins 30 and 40 with preferred widths 100 and 120, then a block with min 50 and preferred
	 * 200, give minWidth 70 and width 220. Floats other than priority 9 widen both values to their
	 * right edge.
	 */
	int computeWidth() {
		int maxWidth = 0;
		int avRemaining = 0;
		int measure = 0;
		boolean inline = false;
		this.minWidth = 0;

		RenderBox[] children = this.container.getChildren();
		int n = children == null ? 0 : children.length;

		for (int i = 0; i < n; i++) {
			RenderBox child = children[i];
			if (child == null)
				break;
			if (child.isBlock()) {
				if (measure > this.minWidth)
					this.minWidth = measure;
				int m = child.measure(0);
				if (child.getLayer() == 19)
					m += child.getHeightAt(0);
				if (m > this.minWidth)
					this.minWidth = m;
				maxWidth = Math.max(Math.max(maxWidth, avRemaining), child.getMeasure(0));
				avRemaining = 0;
				measure = 0;
				continue;
			}
			if (child.isInline()) {
				measure += child.measure(0);
				inline = true;
			} else if (inline) {
				measure += child.measure(0);
				inline = false;
			} else {
				if (measure > this.minWidth)
					this.minWidth = measure;
				measure = child.measure(0);
				if (measure > this.minWidth)
					this.minWidth = measure;
			}
			avRemaining += child.getMeasure(0);
		}

		if (measure > this.minWidth)
			this.minWidth = measure;
		if (avRemaining > maxWidth)
			maxWidth = avRemaining;
		if (this.floatCount > 0) {
			int floatRight = 0;

			for (int i = 0; i < this.floatCount; i++) {
				if (this.floats[i].getPriority() != 9) {
					Rectangle bounds = this.floatBounds[i];
					floatRight = Math.max(floatRight, bounds.x + bounds.width);
				}
			}

			if (floatRight > this.minWidth) {
				this.minWidth = floatRight;
				maxWidth = Math.max(maxWidth, floatRight);
			}
		}
		this.minWidth += this.originX;
		return maxWidth + this.originX;
	}

	/**
	 * Before floats are frozen, child heights are summed with margins collapsed; after, the last
	 * layout's bottomGap or lastRowHeight is used. leftBorder and afterBorder begin as the
	 * container's own margins only when its stretch is non-zero. Empty children only raise the
	 * pending gap, and kind-64 children have no margins.
	 */
	int computeHeight() {
		int commonSpace = 0;
		int prevGap = 0;
		int afterBorder = 0;
		int leftBorder = 0;

		if (this.container.getStretch() == 0) {
			leftBorder = 0;
			afterBorder = 0;
		} else {
			leftBorder = this.container.getMarginLeft();
			afterBorder = this.container.getMarginBottom();
		}

		if (!this.floatsFrozen) {
			RenderBox[] e = this.container.getChildren();
			int n = e == null ? 0 : e.length;

			for (int i = 0; i < n; i++) {
				RenderBox srn = e[i];

				if (srn == null)
					break;
				if (srn.isEmpty()) {
					int h = srn.getMeasure(1);
					prevGap = Math.max(prevGap, h);
				} else {
					int total = srn.getMeasure(1);
					commonSpace += prevGap + leftBorder;

					int topMargin;
					int bottomMargin;
					if (srn.getKind() != 64) {
						topMargin = ((StyledBox) srn).getMarginTop();
						bottomMargin = ((StyledBox) srn).getMarginBottom();
					} else {
						topMargin = bottomMargin = 0;
					}

					if (total > 0) {
						commonSpace += total + Math.max(afterBorder, topMargin);
						leftBorder = bottomMargin;
						afterBorder = prevGap = 0;
					} else {
						commonSpace += afterBorder;
						afterBorder = leftBorder = prevGap = 0;
					}
				}
			}
		} else {
			prevGap = Math.max(this.bottomGap, this.lastRowHeight);
		}

		commonSpace += prevGap + leftBorder + afterBorder;

		// Floats other than priority 9 can extend the height to their bottom edge.
		if (this.floatCount > 0) {
			for (int i = 0; i < this.floatCount; i++) {
				if (this.floats[i].getPriority() != 9) {
					Rectangle r = this.floatBounds[i];
					int totalHeight = r.y + r.height;
					commonSpace = Math.max(commonSpace, totalHeight);
				}

			}
		}
		commonSpace += this.originY;
		return commonSpace;
	}

	/**
	 * A non-percentage width is resolved at the font size, scaled by the page zoom percent, and
	 * kept at least minWidth. Example: 200 at zoom 150 gives 300. An explicit height is scaled the
	 * same way and is never below the content height.
	 */
	protected void ensureMeasured() {
		if (this.originX == -1) {
			addChild(this.container);
		}

		if (!this.widthMeasured) {
			Length widthSpec = this.container.getBeforeValue();
			if (widthSpec != null && widthSpec.getUnit() != 1) {
				computeWidth();
				int width = widthSpec.resolve(this.container.getStyle().getFontSize());
				this.extents[0] = Math.max(this.minWidth, width * this.container.getPage().getREZoomFactor() / 100);
			} else {
				this.extents[0] = computeWidth();
			}

			Node elem = this.container.getElement();
			// A td whose minimum width adds nothing to the origin drops its border.
			if (this.minWidth == this.originX && elem != null
					&& elem.getTagName() == "td") {
				this.container.border = null;
			}

			this.widthMeasured = true;
		}

		if (!this.heightMeasured) {
			Length heightSpec = this.container.getAfterValue();
			int height = (heightSpec != null ? (heightSpec.resolve(this.container.getStyle().getFontSize()) * this.container.getPage().getREZoomFactor()) / 100
					: 0);
			this.extents[1] = Math.max(height, computeHeight());
			this.heightMeasured = true;
		}
	}

	/**
	 * The argument is an axis index into extents: 0 returns width and 1 returns height.
	 */
	public int measureHeight(int width) {
		ensureMeasured();
		return this.extents[width];
	}

	/**
	 * 0 returns the minimum width; any other value returns the measured height.
	 */
	public int getPreferredHeight(int width) {
		ensureMeasured();
		return width == 0 ? this.minWidth : this.extents[1];
	}

	/**
	 * Marks the changed axis for re-layout on the next setExtent and for remeasuring on the next
	 * query.
	 */
	public void setHovered(boolean hResized, boolean vResized) {
		if (hResized) {
			this.layoutValid = false;
			this.widthMeasured = false;
		}

		if (vResized) {
			this.layoutValid = false;
			this.heightMeasured = false;
		}
	}

	/**
	 * The content origin is inset by widths[3] + widths[1] and heights[3] + heights[1], plus the
	 * border when there is one.
	 */
	public void moveTo(int xPos, int yPos) {
		int leftMargin = this.widths[3]
				+ this.widths[1];
		int y = yPos + this.heights[3] + this.heights[1];

		if (this.container.border != null) {
			xPos += this.container.border.left;
			y += this.container.border.top;
		}

		layoutAtOffset(xPos + leftMargin, y);
	}

	void layoutAtOffset(int x, int y) {
		// topGap from reset shifts rows and floats together.
		int tgap = y + this.topGap;

		placeRows(x, tgap);

		if (this.floatCount > 0) {
			placeFloats(x, tgap);
		}
	}

	/**
	 * Layer-19 cells are also shifted by getHeightAt across and getWidthAt down; other cells sit
	 * at their relative row top.
	 */
	void placeRows(int offsetX, int offsetY) {
		for (int i = 0; i < this.cellCount; i++) {
			RenderBox cell = this.cells[i];
			if (cell.getLayer() == 19) {
				cell.setOffset(offsetX + cell.getHeightAt(this.width),
						offsetY + cell.getWidthAt(this.rowHeights[i])
								+ this.rowYs[i]);
			} else {
				cell.setOffset(offsetX, offsetY + this.rowYs[i]);
			}
		}
	}

	/**
	 * Layer-20 floats have x and y recomputed against the container size and written back into
	 * bounds, so paintFloats and findChildAt use the same values.
	 */
	protected void placeFloats(int x, int y) {
		y -= this.heights[1];

		for (int i = 0; i < this.floatCount; i++) {
			RenderBox child = this.floats[i];
			Rectangle bounds = this.floatBounds[i];

			if (child.getLayer() == 20) {
				bounds.x = child.getExtent(bounds.x, this.width);
				bounds.y = child.getPadding(bounds.y, this.height);
			}

			int float_x = x + bounds.x;
			int float_y = y + bounds.y;

			child.setOffset(float_x, float_y);
		}

	}

	/**
	 * The background is drawn first, then children, then the border on top, all inside the
	 * widths[3]/widths[4] and heights[3]/heights[4] insets.
	 */
	public void paint(Graphics g, Rectangle invalid, int x, int y) {
		int xPos = x + this.widths[3];
		int yPos = y + this.heights[3];
		int bwidth = (this.width - this.widths[3] - this.widths[4]);
		int bheight = (this.height - this.heights[3] - this.heights[4]);

		this.container.paintBackground(g, xPos, yPos, bwidth, bheight);
		paintChildren(g, invalid, xPos, yPos);
		if (this.container.border != null) {
			this.container.paintBorder(g, xPos, yPos, bwidth, bheight);
		}
	}

	void paintChildren(Graphics g, Rectangle invalid, int xPos, int yPos) {
		// Rows are skipped as a group when the invalid area misses horizontally; floats are tested
		// one by one.
		if (invalid.x <= xPos + this.width && invalid.x + invalid.width >= xPos) {
			paintRows(g, invalid);
		}
		if (this.floatCount > 0) {
			paintFloats(g, invalid, xPos, yPos);
		}
	}

	/**
	 * Each row's absolute top is its current offset and its bottom adds rowHeights[i]; rows with
	 * priority 9 are never painted.
	 */
	void paintRows(Graphics g, Rectangle invalid) {
		int ftop = invalid.y;
		int fbottom = invalid.y + invalid.height;

		for (int i = 0; i < this.cellCount; i++) {
			RenderBox row = this.cells[i];
			if (row.getPriority() != 9) {
				int y2 = row.getOffsetY();
				int y3 = y2 + this.rowHeights[i];

				if (fbottom >= y2 && ftop <= y3)
					row.paint(g, invalid);
			}
		}
	}

	protected void paintFloats(Graphics g, Rectangle invalid, int xPos, int yPos) {
		for (int i = 0; i < this.floatCount; i++) {
			RenderBox box = this.floats[i];
			if (box.getPriority() != 9) {
				Rectangle floatBound = this.floatBounds[i];
				// Float bounds are moved from content coordinates to the paint origin before
				// testing overlap.
				this.scratchRect.x = floatBound.x + xPos;
				this.scratchRect.y = floatBound.y + yPos;
				this.scratchRect.width = floatBound.width;
				this.scratchRect.height = floatBound.height;
				if (this.scratchRect.intersects(invalid)) {
					box.paint(g, invalid);
				}
			}
		}
	}

	public float getOpacity(int type) {
		// Returns 0 for every type.
		return 0.0F;
	}

	protected RenderBox findChildAt(int x, int y) {
		if (this.container.border != null) {
			x -= this.container.border.left;
			y -= this.container.border.top;
		}

		// Floats are tested last-first, so the one painted on top wins.
		for (int i = this.floatCount - 1; i >= 0; i--) {
			if (this.floats[i].getPriority() != 9) {
				Rectangle bound = this.floatBounds[i];
				if (bound.contains(x, y)) {
					RenderBox hit = this.floats[i].hitChild(x - bound.x, y - bound.y);
					return hit == null ? this.floats[i] : hit;
				}
			}
		}

		y -= this.topGap;
		// Row ranges include both ends, so a point on a boundary goes to the upper row; a miss
		// inside a row returns the container.
		for (int i = 0; i < this.cellCount; i++) {
			if (y >= this.rowYs[i] && y <= this.rowYs[i + 1]) {
				RenderBox child = this.cells[i].hitChild(x, y - this.rowYs[i]);
				return child == null ? (RenderBox) this.container : child;
			}
		}

		return (RenderBox) this.container;
	}
}
