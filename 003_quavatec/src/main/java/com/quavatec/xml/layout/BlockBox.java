/*
 * Arranges a block's child lines into a logical grid of cells. Each child is a line (a CellBox, or
 * a text box kept as its own line), and every TableCell in a line gets a line index and a column.
 * layoutLines() does the placement and is reached through applyDecoration(), which also applies
 * borders, backgrounds and a row offset to every cell. visitHorizontal(), visitVertical(),
 * distributeSpacing() and positionChildren() all read the row, col and spans set there, so layout
 * must run first. alignProp is captured in applyStyle() and feeds the horizontal metric that
 * getMetric() reports.
 */
package com.quavatec.xml.layout;

import java.awt.Graphics;
import java.awt.Rectangle;

import com.quavatec.settings.ColorResolver;
import com.quavatec.style.Border;
import com.quavatec.style.Length;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;
import com.quavatec.xml.PrefixMapping;
import com.quavatec.xml.node.Node;

/**
 * Lays out its children as a grid of lines holding <code>TableCell</code>s.
 * <br>
 * Children of kind <code>KIND_TEXT</code> are added as lines of their own;
 * any other child is wrapped in an anonymous <code>CellBox</code>. Cells can
 * span several lines and columns.
 */


public class BlockBox extends ContainerBox {
	/**
	 *  Result of <code>layoutLines()</code>
	 */
	int contentHeight;
	/**
	 * TEXT_ALIGN value captured by applyStyle(). When it is null, getMetric() asks the parent for
	 * axis 0.
	 */
	Length alignProp;

	/**
	 * Constructs a <code>BlockBox</code> not associated with an element.
	 * 
	 * @param parent the parent box
	 */
	public BlockBox (RenderBox parent) {
		this.parent = parent;
		// Anonymous box: element stays null, and children starts with room for two entries.
		children = new RenderBox[2];
	}

	/**
	 * Creates a new instance of BlockBox
	 */
	public BlockBox (RendererFactory factory, Node element, RenderBox parent,
										ColorResolver colors) {
		super(factory, element, parent, colors);
	}

	protected void buildChildren (RendererFactory factory, ColorResolver colors) {
		// Create children. A child that is not of kind KIND_TEXT goes into the
		// last anonymous CellBox, or into a new one if the last child belongs
		// to an element.

		int count = element.getChildCount();
		// Each element child adds at most one entry, either a text line or a new wrapping cell, so
		// the element's child count is enough room. childCount tracks how many slots are filled.
		children = new RenderBox[count];

		for(int i = 0; i < count; i ++) {
			RenderBox child = factory.createRootBox(
																								element.getChild(i), this, colors);
			// Children for which the factory returns no box are skipped and take no slot.
			if (child == null) {
				continue;
			}

			if (child.getKind() == RenderBox.KIND_TEXT) {
				children[childCount ++] = child;

			} else {
				CellBox cell;

				if (childCount > 0) {
					cell = (CellBox) children[childCount - 1];

					// A cell that belongs to an element is never reused as a wrapper. Two non-text
					// children in a row therefore share one anonymous cell.
					if (cell.getElement() != null)
						children[childCount ++] = cell = new CellBox(this);

				} else
					children[childCount ++] = cell = new CellBox(this);

				cell.addWrapped(child);
				// Re-parents the child to its wrapping cell, so lookups up the parent chain
				// (style, color, metrics) pass through that cell.
				child.parent = cell;
			}
		}
	}

	public void applyStyle (PropertySet style, ColorResolver colors) {

		// Captured before the superclass applies the rest, so getMetric() can see the block's text
		// alignment.
		alignProp = style.get(PropertyKeys.TEXT_ALIGN);
		super.applyStyle(style, colors);
	}

	/**
	 * The <code>align</code> attribute can actually set the CSS text-align.
	 */
	protected void applyAlignAttribute (ColorResolver colors) {

		if (element.getAttributes() == null)
			return;

		String align = element.getAttributeNS(
															PrefixMapping.XHTML.prefix,
															"align");

		if (align == null)
			return;

		PropertySet style = element.getAttributeStyle();
		// Lowercasing makes the attribute case-insensitive. intern() lets the == tests below match
		// the string literals by reference.
		align = align.toLowerCase().intern();
		int key = PropertyKeys.TEXT_ALIGN;
		if (align == "left") {
			style.put(key, Length.LEFT, 2);

		} else if(align == "right") {
			style.put(key, Length.RIGHT, 2);

		} else if (align == "center" || align == "middle") {
			// "middle" is accepted as a synonym of "center". Any other value leaves the attribute
			// style unchanged.
			style.put(key, Length.CENTER, 2);
		}
	}

	void applyDecoration (int extra, Border border, Length length) {
		int lastCell, cell;
		RenderBox child;
		TableCell tableCell;

		// Layout always runs here, even when there is nothing to decorate. The field receives the
		// logical column count that layoutLines() returns.
		contentHeight = layoutLines();

		if (border == null && length == null && extra <= 0)
			return;

		// Now, apply decorations and the row offset uniformly across all cells
		for(int childIndex = 0; childIndex < childCount; childIndex ++) {
			child = children[childIndex];
			lastCell = child.childCount() - 1;

			for(cell = 0; cell <= lastCell; cell ++) {
				tableCell = (TableCell) child.getChild(cell);

				if(border != null)
					tableCell.setBackground(border);

				if(length != null)
					tableCell.setBorders(length);

				tableCell.row += extra;
			}
		}
	}

	/**
	 * Uses the same wrapping rule as buildChildren(), for children added after construction, but
	 * goes through addChild() instead of writing to the array.
	 */
	void addRowChild (RenderBox child) {

		// Children not of kind KIND_TEXT are wrapped in cells
		if (child.getKind() == RenderBox.KIND_TEXT)
			addChild(child);

		else {
			CellBox cell;

			if (childCount > 0) {
				cell = (CellBox) children[childCount - 1];
				if (cell.getElement() != null)
					addChild(cell = new CellBox(this));

			} else
				addChild(cell = new CellBox(this));

			cell.addWrapped(child);
			child.parent = cell;
		}
	}

	/**
	 * Assigns every cell its line and column, cuts spans that collide with
	 * other cells or reach past the grid, and returns the number of logical
	 * columns.
	 */
	int layoutLines () {
		// There is one line per child. columns[r] and cells[r] record the rightmost last-of-line
		// cell covering line r. ends[c] is the first line at which column c is free again, and
		// breaks[c] is the cell holding it. ends and breaks start at eight columns and grow
		// together.
		int rowCount = childCount;
		int lastStart = 0, pos, col, minEnd;
		int layoutWidth = 0;
		TableCell cell;
		CellBox line;
		int[] columns = new int[rowCount];
		int[] ends = new int[8];
		TableCell[] cells = new TableCell[rowCount];
		TableCell[] breaks = new TableCell[8];

		for(int layoutRow = 0; layoutRow < rowCount; layoutRow ++) {
			line = (CellBox) getChild(layoutRow);
			col = 0;
			pos = line.childCount() - 1;

			for(int item = 0; item <= pos; item ++) {
				cell = (TableCell) line.getChild(item);

				// Skip columns still occupied by cells from lines above
				for(; layoutRow < ends[col]; col ++)
					if (col + 1 >= ends.length) {

						// The arrays double one step before col could run off the end, so
						// ends[col] on the next pass is always in range. New columns start free,
						// with end 0.
						int size  = ends.length;
						int[] temp = new int[size << 1];
						System.arraycopy(ends, 0, temp, 0, size);
						ends = temp;

						TableCell[] tempCells = new TableCell[size << 1];
						System.arraycopy(breaks, 0, tempCells, 0, size);
						breaks = tempCells;
					}

				// Earlier cells of this line have already set ends to at least layoutRow + 1, so
				// the skip loop steps past them too. Cells of one line therefore get increasing
				// columns.
				cell.setPosition(layoutRow, col);

				int colspan = cell.getColspan();
				int rowspan = cell.getRowspan();

				// Cut off cells spanning past the last line
				if (layoutRow + rowspan > rowCount)
					cell.setRowspan(rowspan = rowCount - layoutRow);

				int rowEnd = layoutRow + rowspan;

				// Check if grid capacity has become insufficient
				if (col + colspan > ends.length) {
					int size  = ends.length;
					// For example, 8 columns with col 6 and colspan 5 need 11 columns, so the
					// arrays grow to max(16, 11) = 16.
					int newSize = Math.max(size << 1, col + colspan);
					int[] temp = new int[newSize];
					System.arraycopy(ends, 0, temp, 0, size);
					ends = temp;

					TableCell[] tempCells = new TableCell[newSize];
					System.arraycopy(breaks, 0, tempCells, 0, size);
					breaks = tempCells;
				}

				// Occupy the spanned columns; a column still in use
				// cuts the span short
				int fill = 0;
				while (fill < colspan) {
					int index = col + fill ++;
					if (ends[index] > layoutRow) {
						fill --;
						colspan = fill;
						cell.setColspan(fill);
						break;
					}
					ends[index] = rowEnd;
					breaks[index] = cell;
				}

				// For the last cell of a line, keep track of the rightmost
				// cell of every line it spans, and of its starting column.
				if (item == pos) {
					for(int lastRow = 0; lastRow < rowspan; lastRow ++) {

						// Ties go to the later cell. Because columns[] starts at 0, the first
						// last-of-line cell always claims its lines.
						if (col >= columns[layoutRow + lastRow]) {
							cells[layoutRow + lastRow] = cell;
							columns[layoutRow + lastRow] = col;
						}
					}
					// Only last-of-line cells count here, so the width is the rightmost edge that
					// any line's final cell reaches.
					lastStart = Math.max(lastStart, col);
					layoutWidth = Math.max(layoutWidth, col + colspan);
				}
			}

			// Earliest line at which any column becomes free
			for(minEnd = ends[0], pos = 1; pos < layoutWidth; pos ++) {
				minEnd = Math.min(minEnd, ends[pos]);
			}

			if (minEnd <= layoutRow + 1)
				continue;

			// Every column is occupied past the next line: pull the
			// spanning cells back up.

			for(col = minEnd - layoutRow - 1, pos = 0; pos < layoutWidth;
																							pos ++) {
				cell = breaks[pos];
				ends[pos] -= col;
				cell.setRowspan(ends[pos] - cell.row);
			}
		}

		// Cut cells reaching past the column after the last starting column
		if (layoutWidth > ++ lastStart) {

			// lastStart now sits one past the rightmost starting column, and last cells reaching
			// beyond it are trimmed. For example, starts 0 and 2 give 3, so a cell at column 2
			// with colspan 4 becomes colspan 1 and the width becomes 3.
			for(int layoutRow = 0; layoutRow < rowCount; layoutRow ++) {
				cell = cells[layoutRow];

				if (cell != null && cell.getColspan() +
																columns[layoutRow] > lastStart)
					cell.setColspan(lastStart -
																columns[layoutRow]);
			}

			layoutWidth = lastStart;
		}

		// Widen the last cell of each line to the full width, or add a
		// Spacer if that cell spans several lines
		for(int layoutRow = 0; layoutRow < rowCount; layoutRow ++) {
			cell = cells[layoutRow];

			if (cell == null)
				continue;

			// pos is the column just past the recorded cell. Lines that already reach the full
			// width are left alone.
			pos = cell.getColspan() + columns[layoutRow];

			if (pos >= layoutWidth)
				continue;

			// A multi-line cell is not widened. Instead, a Spacer built with layoutWidth - start -
			// 1 is appended and placed at column start + 1; for example, width 4 and start 1 give
			// 2 and column 2. A single-line cell has its colspan stretched to end at layoutWidth.
			if (cell.getRowspan() > 1) {
				line = (CellBox) getChild(layoutRow);
				col = layoutWidth - columns[layoutRow] - 1;
				cell = new Spacer(line, col);
				cell.setPosition(layoutRow, layoutWidth - col);
				line.addChild(cell);

			} else
				cell.setColspan(layoutWidth - columns[layoutRow]);
		}

		// The result is a number of logical columns, not a height, even though applyDecoration()
		// stores it in contentHeight.
		return layoutWidth;
	} // end layout

	void visitHorizontal (LayoutGroup group) {

		for(int row = 0; row < childCount; row ++) {
			RenderBox line = getChild(row);
			int limit = line.childCount();

			for(int cell = 0; cell < limit; cell ++) {
				TableCell item = (TableCell) line.getChild(cell);
				// Registers each cell with the half-open column range it covers. For example, col
				// 1 with colspan 2 gives [1, 3).
				group.addNode(item, item.col, item.col + item.getColspan());
			}
		}
	}

	void visitVertical (LayoutGroup group) {

		for (int row = 0; row < childCount; row ++) {
			RenderBox line = getChild(row);
			int limit = line.childCount();

			for (int cell = 0; cell < limit; cell ++) {
				TableCell item = (TableCell) line.getChild(cell);
				// Same as visitHorizontal(), but for line ranges, from row to row + rowspan.
				group.addNode(item, item.row, item.row + item.getRowspan());
			}
		}
	}

	/**
	 * Gives every cell the size of the columns and lines it spans,
	 * including the spacing between them.
	 */
	void distributeSpacing (int[] widths, int[] heights, int spacing) {
		int cellTotal;
		int childSpanWidth;

		for(int row = 0; row < childCount; row ++) {
			RenderBox line = children[row];
			int limit = line.childCount();

			for(int cell = 0; cell  < limit; cell ++) {
				TableCell item = (TableCell) line.getChild(cell);

				// Starting at -spacing means n spanned entries add n - 1 gaps. For example, widths
				// 50 and 30 with spacing 4 give -4 + 4 + 50 + 4 + 30 = 84. A zero span yields
				// -spacing.
				childSpanWidth = -spacing;
				cellTotal = childSpanWidth;
				int width = item.getColspan();

				for(int span = 0; span < width; span ++) {
					cellTotal += spacing + widths[item.col + span];
				}

				childSpanWidth = -spacing;
				width = item.getRowspan();

				for(int lineOffset = 0, index = item.row; lineOffset < width; lineOffset ++) {
					childSpanWidth += spacing + heights[index + lineOffset];
				}

				item.setChildSize(cellTotal, childSpanWidth);
			}
		}
	}

	int getContentHeight () {
		return contentHeight;
	}

	void positionChildren (int offsetX, int offsetY, int[] widths, int[] heights,
												int spacing) {

		RenderBox line;
		TableCell cell;

		for (int row = 0; row < childCount; row ++) {
			line = children[row];
			// x and y restart at the offsets for each line. item and spanRow only move forward,
			// adding width plus spacing; for example, widths 40 and 60 with spacing 2 put a cell
			// in column 1 at offsetX + 42.
			int x = offsetX;
			int y = offsetY;
			int item = 0;
			int spanRow = 0;
			int limit = line.childCount();
			for (int lineOffset = 0; lineOffset < limit; lineOffset ++) {
				cell = (TableCell) line.getChild(lineOffset);

				// Forward to the cell's logical column
				while (item < cell.col) {
					x += widths[item ++] + spacing;
				}

				// Forward down to the cell's line
				while (spanRow < cell.row) {
					y += heights[spanRow ++] + spacing;
				}

				cell.setOffset(x, y);
			}
		}
	}

	public void paint (Graphics g, Rectangle visibleArea) {
		// Cells are painted line by line in child order, and each receives the same visible area.
		for (int row = 0; row < childCount; row ++) {
			RenderBox line = children[row];
			int limit = line.childCount();
			for (int lineOffset = 0; lineOffset < limit;) {
				RenderBox cell = line.getChild(lineOffset ++);
				cell.paint(g, visibleArea);
			}
		}
	}

	public int getKind () {
		return KIND_BLOCK_FLOW;
	}

	/**
	 * Lookup in logical layout. Arguments are logical coordinates.
	 */
	TableCell findBoxAt (int line, int item) {
		// Linear scan in line order that returns the first cell whose ranges hold the point. It
		// returns null when no cell covers the point, for example past the last column.
		for (int row = 0; row < childCount; row ++) {
			RenderBox currentLine = children[row];
			int limit = currentLine.childCount();
			for (int lineOffset = 0; lineOffset < limit; lineOffset ++) {
				TableCell cand = (TableCell) currentLine.getChild(lineOffset);
				// Exclude right and bottom edges
				if (cand.col <= item && cand.row <= line &&
																cand.colspan + cand.col > item &&
																cand.rowspan + cand.row > line)
					return cand;
			}
		}

		return null;
	}

	RenderBox findBoxByElement (Node e, Length vAlign) {

		// vAlign is ignored, and the lookup is delegated to findBoxFor().
		return findBoxFor(e);
	}

	protected float getMetric (int axis) {

		// Only the horizontal axis uses alignProp: value 23 yields 1, value 61 yields 0.5, and any
		// other value yields 0. Other axes, or a missing alignment, defer to the parent, which
		// must then exist.
		if (axis == 0 && alignProp != null) {

			float align = 0;

			switch(alignProp.getValue()) {

			case 23:
				align = 1;
				break;

			case 61:
				align = 0.5f;
				break;

			default:
				break;
			}

			return align;
		}

		return parent.getMetric(axis);
	}
}
