/*
 * Renders one table cell: it keeps the cell's row and column position and spans, takes its
 * foreground from its parent, and chooses a FlowLayout or VerticalBox for its content.
 * applyAttributes copies colspan, rowspan, valign and row height from markup into the attribute
 * property set before the superclass applies attributes. applyAttributes2 then picks the content
 * box from nowrap and takes vertical alignment from an enclosing CellBox. setFlags passes hover
 * flags to the content and to the owning table with the cell's column and row ranges.
 */
package com.quavatec.xml.layout;

import com.quavatec.browser.Environment;
import com.quavatec.util.ColorResolver;
import com.quavatec.util.TextUtils;
import com.quavatec.style.BoxSides;
import com.quavatec.style.Border;
import com.quavatec.style.Length;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;
import com.quavatec.xml.PrefixMapping;
import com.quavatec.xml.node.Element;
import com.quavatec.xml.node.Node;

public class TableCell extends TableCellBox {
	int row;
	int col;
	boolean mimicAlign;
	int colspan;
	int rowspan;

	public TableCell(RenderBox parent) {
		super(parent);
		mimicAlign = hasVerticalAlign();
		colspan = 1;
		rowspan = 1;
		// The parent must be a StyledBox; the cast throws otherwise.
		StyledBox sparent = (StyledBox) parent;
		foreground = sparent.foreground;
		content = new VerticalBox(this);
	}

	public TableCell(RendererFactory factory, Node node, RenderBox parent,
			ColorResolver resolver) {
		super(factory, node, parent, resolver, false);
		mimicAlign = hasVerticalAlign();
		if (foreground == null) {
			StyledBox sparent = (StyledBox) parent;
			foreground = sparent.foreground;
		}
		// Only when Environment.mimicIE is set: a flow content wider than beforeValue, resolved
		// against the style width, is replaced by a vertical box.
		if (Environment.mimicIE && beforeValue != null
				&& beforeValue.getUnit() != 1
				&& (content instanceof FlowLayout)) {
			int width = beforeValue.resolve(style.getWidth());
			FlowLayout p = (FlowLayout) content;
			int tw = p.computeWidth();
			if (tw > width) {
				content = new VerticalBox(this);
			}
		}
	}

	protected void setFlags(boolean vertical, boolean horizontal) {
		if (content != null) {
			content.setHovered(vertical, horizontal);
		}
		BoxContainer table = getOwnerTable();
		if (table != null) {
			// Ranges are end-exclusive, e.g. col 2 with colspan 3 covers 2 up to 5.
			table.updateItems(this, vertical, horizontal, col, col + colspan,
					row, row + rowspan);
		}
	}

	public int getMeasure(int axis) {
		if (axis == 0) {
			return super.getMeasure(0);
		}
		// On axis 1 the measure is never less than 1.
		return Math.max(1, super.getMeasure(1));
	}

	BoxContainer getOwnerTable() {
		// Expects the table three ancestors up; returns null if that box is not a BoxContainer.
		RenderBox node = parent.parent.parent;
		if (node instanceof BoxContainer) {
			return (BoxContainer) node;
		}
		return null;
	}

	void setPosition(int row3, int col2) {
		row = row3;
		col = col2;
	}

	int getColspan() {
		return colspan;
	}

	void setColspan(int cols) {
		colspan = cols;
	}

	int getRowspan() {
		return rowspan;
	}

	void setRowspan(int rows) {
		rowspan = rows;
	}

	void setBackground(Border background) {
		// Keeps a border that is already set.
		if (border == null) {
			border = background;
		}
	}

	void setBorders(Length width) {
		// Fills only the sides that are still null, so explicit padding wins.
		if (paddingStyle == null) {
			paddingStyle = new BoxSides();
			paddingStyle.left = width;
			paddingStyle.top = width;
			paddingStyle.right = width;
			paddingStyle.bottom = width;
		} else {
			if (paddingStyle.bottom == null) {
				paddingStyle.bottom = width;
			}
			if (paddingStyle.right == null) {
				paddingStyle.right = width;
			}
			if (paddingStyle.top == null) {
				paddingStyle.top = width;
			}
			if (paddingStyle.left == null) {
				paddingStyle.left = width;
			}
		}
	}

	int getBorderStyleType(int side) {
		int ret;
		// Side 0 reads beforeValue and any other side reads afterValue. Null or unit 0 gives 2,
		// unit 1 gives 3 or 4 depending on mimicAlign, and any other unit gives 1.
		Length width = side == 0 ? beforeValue : afterValue;
		if (width != null) {
			switch (width.getUnit()) {
			case 0:
				ret = 2;
				break;
			case 1:
				ret = mimicAlign ? 3 : 4;
				break;
			default:
				ret = 1;
			}
		} else {
			ret = 2;
		}
		return ret;
	}

	int getBorderWidth() {
		if (beforeValue != null && beforeValue.getUnit() == 1) {
			return beforeValue.getValue();
		}
		return 0;
	}

	public int getBaseline() {
		RenderBox node = parent;
		while (node != null) {
			// Returns offsetX relative to the nearest ancestor of kind 589840, or the raw offsetX
			// if there is none.
			if (node.getKind() == 589840) {
				return offsetX - node.getOffsetX();
			}
			node = node.getParent();
		}
		return offsetX;
	}

	public int getWidthHint() {
		RenderBox node = parent;
		while (node != null) {
			// Same walk as getBaseline, but on offsetY.
			if (node.getKind() == 589840) {
				return offsetY - node.getOffsetY();
			}
			node = node.getParent();
		}
		return offsetY;
	}

	public int getKind() {
		return 2064;
	}

	boolean hasVerticalAlign() {
		for (int i = 0; i < childCount; i++) {
			RenderBox child = children[i];
			if (!child.isEmpty()) {
				// Children are assumed to be StyledBox; any non-empty one whose beforeValue unit
				// is 2 to 4 counts.
				StyledBox schild = (StyledBox) child;
				Length align = schild.beforeValue;
				if (align != null) {
					int type = align.getUnit();
					if (type >= 2 && type <= 4) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	protected boolean isInline2() {
		return true;
	}

	public TableCellBox findTable() {
		return this;
	}
	
	protected void applyAttributes2(ColorResolver resolver) {
		applyAttributes(resolver);
		PropertySet ps = element.getProperties();
		if (ps != null) {
			applyStyle(ps, resolver);
		}
		String wrap = element.getAttribute(PrefixMapping.DEFAULT.uri, "nowrap");
		if (wrap != null) {
			wrap = wrap.toLowerCase();
			// A present nowrap that is empty, "true" or "yes" selects FlowLayout; any other value,
			// or no attribute, selects VerticalBox.
			if (wrap.length() == 0 || wrap.equals("true") || wrap.equals("yes")) {
				content = new FlowLayout(this);
			} else {
				content = new VerticalBox(this);
			}
		} else {
			content = new VerticalBox(this);
		}
		// Takes the enclosing CellBox's vertical alignment only when no VERTICAL_ALIGN property
		// was set.
		if (ps == null || ps.get(PropertyKeys.VERTICAL_ALIGN) == null) {
			if (parent instanceof CellBox) {
				CellBox row = (CellBox) parent;
				verticalAlign = row.verticalAlign;
			}
		}
	}
	
	protected void applyAttributes(ColorResolver resolver) {
		PropertySet ps = element.getAttributeProperties();
		String span = element.getAttribute(PrefixMapping.DEFAULT.uri, "colspan");
		// Parsed spans are clamped to at least 1.
		colspan = span != null ? Math.max(1, TextUtils.parseInt(span)) : 1;
		span = element.getAttribute(PrefixMapping.DEFAULT.uri, "rowspan");
		rowspan = span != null ? Math.max(1, TextUtils.parseInt(span)) : 1;
		String align = element.getAttribute(PrefixMapping.DEFAULT.uri, "valign");
		if (align != null) {
			// Interning lets the == checks match the literals; any value other than top or bottom
			// becomes CENTER.
			align = align.toLowerCase().intern();
			int key = PropertyKeys.VERTICAL_ALIGN;
			if (align == "top") {
				ps.put(key, Length.TOP, 2);
			} else if (align == "bottom") {
				ps.put(key, Length.BOTTOM, 2);
			} else {
				ps.put(key, Length.CENTER, 2);
			}
		}

		Element node;
		// An explicit cell height wins, and a height is taken from the parent only when it is a tr
		// element.
		if (element.getAttribute(PrefixMapping.DEFAULT.uri, "height") != null) {
			// Skip
		} else if ((node = element.getParentElement()).getTagName() != "tr") {
			// Not inside a row
		} else {
			// Take the cell height from the enclosing row
			String row_height = node
					.getAttribute(PrefixMapping.DEFAULT.uri, "height");
			if (row_height != null) {
				Length value = Length.parse(row_height, row_height.length());
				ps.put(PropertyKeys.HEIGHT, value, 0);
			}
		}

		// Runs after the values above are put into the attribute property set.
		super.applyAttributes(resolver);
	}
}
