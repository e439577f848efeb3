/*
 * Lays out a grid whose direct children are row wrappers (AlignedBox2) holding TableCells.
 * buildChildren and addChild2 wrap other boxes into rows. applyLayout runs computeHeight to give
 * every cell a row, a column and clamped spans. adjustSizes and placeChildren then turn column
 * widths and row heights into cell sizes and origins. The grid methods cast every grandchild to
 * TableCell, so rows must hold only cells.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.BorderSpec;
import com.quavatec.css.CssValue;
import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;

import java.awt.Graphics;

public class BlockBox extends CompositeBox {

	/**
	 * Holds the column count returned by computeHeight, stored by applyLayout.
	 */
	int height;

	public BlockBox(Box2 parent) {
		this.parent = parent;
		children = new Box2[2];
	}

	public BlockBox(LayoutFactory factory, Node node, Box2 parent, GrowableArray formatter) {
		super(factory, node, parent, formatter);
	}

	protected void buildChildren(LayoutFactory factory, GrowableArray formatter) {
		int n = node.getChildCount();

		children = new Box2[n];
		for (int i = 0; i < n; ++i) {
			Box2 box = factory.createNode(node.getChild(i), this, formatter);
			if (box != null) {
				// Consecutive non-aligned boxes share one wrapper. The last child is reused when
				// its node is null, which marks a wrapper made here; otherwise a new AlignedBox2
				// is appended. Each source node adds at most one entry, so the array of size n is
				// never overrun.
				if (box.getKind() != TYPE_ALIGNED) {
					AlignedBox2 ab;
					if (childCount > 0) {
						if ((ab = (AlignedBox2) children[childCount - 1]).getNode() != null) {
							ab = new AlignedBox2(this);
							children[childCount++] = ab;
						}
					} else {
						ab = new AlignedBox2(this);
						children[childCount++] = ab;
					}
					ab.wrapChild(box);
					box.parent = ab;
				} else {
					children[childCount++] = box;
				}
			}
		}
	}

	/**
	 * Same wrapping as buildChildren, but it appends through addChild instead of writing the array
	 * directly.
	 */
	void addChild2(Box2 box) {
				if (box.getKind() != TYPE_ALIGNED) {
					AlignedBox2 ab;
					if (childCount > 0) {
						if ((ab = (AlignedBox2) children[childCount - 1]).getNode() != null) {
							ab = new AlignedBox2(this);
							addChild(ab);
						}
					} else {
						ab = new AlignedBox2(this);
						addChild(ab);
					}
					ab.wrapChild(box);
					box.parent = ab;
				} else {
					addChild(box);
				}
	}

	void applyLayout(int depth, BorderSpec background, CssValue spacing) {
		height = computeHeight();
		// Cells are visited only when there is something to apply; depth shifts row indexes that
		// computeHeight assigned starting from 0.
		if (background != null || spacing != null || depth > 0) {
			for (int i = 0; i < childCount; ++i) {
				Box2 r = children[i];
				for (int j = 0, n = r.getChildCount() - 1; j <= n; ++j) {
					final TableCell cell = (TableCell) r.getChild(j);

					if (background != null) {
						cell.setBackground(background);
					}
					if (spacing != null) {
						cell.setBorders(spacing);
					}
					cell.row += depth;
				}
			}
		}
	}

	void forEachHorizontal(Track k) {
		for (int i = 0; i < childCount; ++i) {
			final Box2 r = getChild(i);
			for (int j = 0, n = r.getChildCount(); j < n; ++j) {
				final TableCell cell = (TableCell) r.getChild(j);
				// Spans are half-open: a cell at column 2 with colspan 3 is visited with 2 and 5.
				k.visit(cell, cell.col, cell.col + cell.getColSpan());
			}
		}
	}

	void forEachVertical(Track k) {
		for (int i = 0; i < childCount; ++i) {
			final Box2 r = getChild(i);
			for (int j = 0, n = r.getChildCount(); j < n; ++j) {
				final TableCell cell = (TableCell) r.getChild(j);
				k.visit(cell, cell.row, cell.row + cell.getRowSpan());
			}
		}
	}

	void adjustSizes(int[] colSizes, int[] rowSizes, int border) {
		for (int i = 0; i < childCount; ++i) {
			Box2 r = children[i];

			for (int j = 0, n = r.getChildCount(); j < n; ++j) {
				TableCell cell = (TableCell) r.getChild(j);
				// Starting at -border counts only the borders between spanned tracks: colspan 2
				// over sizes 50 and 30 with border 2 gives -2 + 52 + 32 = 82.
				int width = -border;
				for (int k = cell.getColSpan(); k-- > 0;) {
					width += colSizes[cell.col + k] + border;
				}
				int height = -border;
				for (int k = cell.row, m = cell.getRowSpan(); m-- > 0;) {
					height += rowSizes[k++] + border;
				}
				cell.setSize(width, height);
			}
		}
	}

	/**
	 * Places every cell on the grid, clamps the cell spans to the grid and
	 * returns the number of columns used.
	 */
	int computeHeight() {
		// rgt[c] is the row at which column c becomes free, and crs[c] is the cell holding it;
		// both arrays grow together. lefts and rightmostCells record, per row, the start column
		// and the cell of the rightmost row-ending cell.
		int rows = this.childCount;
		int columnWidth = 0;
		int rowsEnd = 0;
		int[] lefts = new int[rows];
		int[] rgt = new int[8];
		TableCell[] rightmostCells = new TableCell[rows];
		TableCell[] crs = new TableCell[8];

		for (int r = 0; r < rows; ++r) {
			CompositeBox t = (AlignedBox2) getChild(r);
			int n = t.getChildCount() - 1;
			// i is not reset per cell: columns claimed by the previous cell in this row end after
			// r, so the skip loop moves past them.
			int i = 0;

			for (int k = 0; k <= n; ++k) {
				TableCell cs = (TableCell) t.getChild(k);
				// skip the columns still occupied by cells from rows above
				while (r < rgt[i]) {
					++i;
					if (i >= rgt.length) {
						int u = rgt.length;
						int[] nsc = new int[u << 1];
						System.arraycopy(rgt, 0, nsc, 0, u);
						rgt = nsc;
						TableCell[] crsc = new TableCell[u << 1];
						System.arraycopy(crs, 0, crsc, 0, u);
						crs = crsc;
					}
				}
				cs.setPosition(r, i);
				int colSpan = cs.getColSpan();
				int rowSpan = cs.getRowSpan();
				// Row spans are clamped to the rows that remain: with 3 rows, a cell in row 1 with
				// rowspan 5 gets rowspan 2.
				if (r + rowSpan > rows) {
					cs.setRowSpan(rowSpan = rows - r);
				}
				int lr = r + rowSpan;
				if (i + colSpan > rgt.length) {
					int j1 = rgt.length;
					int j2 = Math.max(j1 << 1, i + colSpan);
					int[] nsc = new int[j2];
					System.arraycopy(rgt, 0, nsc, 0, j1);
					rgt = nsc;
					TableCell[] crsc = new TableCell[j2];
					System.arraycopy(crs, 0, crsc, 0, j1);
					crs = crsc;
				}
				int k1 = 0;
				while (k1 < colSpan) {
					int c = i + k1++;
					// A column still held from above cuts the span to the columns claimed so far:
					// a cell at column 0 with colspan 3 meeting occupied column 2 keeps colspan 2.
					if (rgt[c] > r) {
						cs.setColSpan(colSpan = k1 - 1);
						break;
					}
					rgt[c] = lr;
					crs[c] = cs;
				}
				// Only the last cell of a row becomes a rightmost candidate, for every row it
				// spans.
				if (k == n) {
					for (int k2 = 0; k2 < rowSpan; ++k2) {
						if (i >= lefts[r + k2]) {
							rightmostCells[r + k2] = cs;
							lefts[r + k2] = i;
						}
					}
					columnWidth = Math.max(columnWidth, i);
					rowsEnd = Math.max(rowsEnd, i + colSpan);
				}
			}
			int rowEnd = rgt[0];
			for (int c = 1; c < rowsEnd; ++c) {
				rowEnd = Math.min(rowEnd, rgt[c]);
			}
			// If every used column stays occupied past the next row, the rows between would be
			// empty, so all spans are shortened. With all rgt at 3 and r = 0, the shift is 2 and
			// each span ends at row 1. Each of these columns has a cell in crs, since its rgt
			// exceeds r + 1.
			if (rowEnd > r + 1) {
				int shift = rowEnd - r - 1;
				for (int c = 0; c < rowsEnd; ++c) {
					TableCell spanning = crs[c];
					rgt[c] -= shift;
					spanning.setRowSpan(rgt[c] - spanning.row);
				}
			}
		}
		// After the increment, columnWidth is one past the largest start of a last cell; wider
		// grids are cut there. Example: last cells start at 0 and 2 and rowsEnd is 5, so the grid
		// becomes 3 wide and the cell at 2 keeps colspan 1.
		if (rowsEnd > ++columnWidth) {
			for (int r = 0; r < rows; ++r) {
				final TableCell c = rightmostCells[r];
				if (c != null && c.getColSpan() + lefts[r] > columnWidth) {
					c.setColSpan(columnWidth - lefts[r]);
				}
			}
			rowsEnd = columnWidth;
		}
		// Each row's rightmost cell is stretched to the grid edge.
		for (int r = 0; r < rows; ++r) {
			TableCell c = rightmostCells[r];
			if (c != null && c.getColSpan() + lefts[r] < rowsEnd) {
				c.setColSpan(rowsEnd - lefts[r]);
			}
		}
		return rowsEnd;
	}

	int getHeight() {
		return height;
	}

	void placeChildren(int x, int y, int[] columnWidths, int[] rowHeights, int border) {
		for (int i = 0; i < childCount; ++i) {
			Box2 r = children[i];
			int w = x;
			int h = y;
			int col = 0;
			int lastH = 0;

			for (int j = 0, n = r.getChildCount(); j < n; ++j) {
				TableCell cell = (TableCell) r.getChild(j);
				// col and lastH only move forward, so cells in a row must come in increasing
				// column order; both restart for each row.
				while (col < cell.col) {
					w += columnWidths[col++] + border;
				}
				while (lastH < cell.row) {
					h += rowHeights[lastH++] + border;
				}
				cell.setOrigin(w, h);
			}
		}
	}

	public void paint(Graphics g) {
		for (int i = 0; i < childCount; ++i) {
			Box2 r = children[i];

			for (int j = 0, n = r.getChildCount(); j < n; ++j) {
				r.getChild(j).paint(g);
			}
		}
	}

	public int getKind() {
		return TYPE_BLOCK;
	}

	TableCell findBoxAt(int row, int col) {
		for (int i = 0; i < childCount; ++i) {
			Box2 r = children[i];

			for (int j = 0, n = r.getChildCount(); j < n; ++j) {
				TableCell cell = (TableCell) r.getChild(j);
				// Returns the first cell, in row order, whose half-open spans cover the position,
				// or null.
				if (cell.col <= col && cell.row <= row && cell.col + cell.colSpan > col && cell.row + cell.rowSpan > row) {
					return cell;
				}
			}
		}
		return null;
	}

	Box2 getChildBox(Node node, CssValue rowSpan) {
		return findBox(node);
	}
}
