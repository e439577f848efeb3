/*
 * Builds and maintains the render box for an HTML table. HTML attributes become style properties
 * and cell settings, and the child nodes are sorted into an optional caption and a BoxContainer
 * body. arrangeChildren then puts them in the children array, with a layout object chosen from the
 * caption's align size. applyTableAttributes must fill cellSpacing, cellPadding, hasBorder and
 * border before the body is built, since createChildren and applyCellStyle read them. Later
 * updates swap in a new body through isSameBox and restyle through updateStyle.
 */
package com.quavatec.xml.layout;

import java.awt.Color;

import com.quavatec.html.HtmlTables;
import com.quavatec.style.Border;
import com.quavatec.style.BoxSides;
import com.quavatec.style.CssParser;
import com.quavatec.style.Length;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;
import com.quavatec.style.StyleSheet;
import com.quavatec.util.ColorResolver;
import com.quavatec.util.TextUtils;
import com.quavatec.xml.constants.Strings;
import com.quavatec.xml.node.Node;
import com.quavatec.xml.node.TextNode;

/**
 * HTML table wrapper renderer
 */
public class TableBox extends ContainerBox
{
	/**
	 * Text alignment taken from the style in applyStyle; getMetric turns it into a horizontal
	 * position fraction.
	 */
	Length align;

	/**
	 * Box of a child whose kind is 528; kept out of the body and placed before or after it by
	 * arrangeChildren.
	 */
	AlignedBox caption;
	
	/**
	 * Holds every other child, with the floats appended last; stays null when the table node has
	 * no children.
	 */
	BoxContainer body;
	
	/// HTML spacing
	int cellSpacing, cellPadding;
	
	/**
	 * Vertical alignment value from the style, or 8 when none is set; getMargin returns it.
	 */
	int vAlign;
	
	/**
	 * hasBorder is set when the border attribute is positive; useDefaultBorder is then true unless
	 * bordercolor was given, and it selects Border.DEFAULT for the cells.
	 */
	boolean hasBorder, useDefaultBorder;
	
	/**
	 * Shared border template, used as is for border=1 and cloned for larger values.
	 */
	static Border defaultStyle = new Border();
	
	static
	{
		// Every side gets width 1 and style 12, with light gray top and left edges and darker gray
		// right and bottom edges.
		defaultStyle.leftWidth = defaultStyle.topWidth = defaultStyle.rightWidth = defaultStyle.bottomWidth = 1;
		defaultStyle.leftStyle = defaultStyle.topStyle = defaultStyle.rightStyle = defaultStyle.bottomStyle = 12;
		defaultStyle.topColor = defaultStyle.leftColor = Color.lightGray;
		defaultStyle.rightColor = defaultStyle.bottomColor = Color.gray;
	}

	/**
	 * Constructor for TableBox
	 */
	public TableBox(RendererFactory factory, RenderBox parent, Node node, ColorResolver resolver)
	{
		this.parent = parent;
		
		// This path builds from one node only: parseFirstChild makes a one-slot children array,
		// and arrangeChildren then places the caption and body.
		parseFirstChild(factory, node, resolver);
		arrangeChildren();
	}

	/**
	 * Updates table with another table inline.
	 */
	public TableBox(RendererFactory factory, Node newTable, RenderBox oldTable, ColorResolver settings)
	{
		super(factory, newTable, oldTable, settings);

		// After the superclass has set up the box, the caption and body are placed into the
		// children array and the layout is chosen.
		arrangeChildren();
	}

	protected void detach()
	{
		// The body's detach runs before the superclass's; the caption is only dropped.
		caption = null;
		if (body != null)
		{
			body.detach();
			body = null;
		}
		super.detach();
	}

	protected void createChildren(RendererFactory factory, ColorResolver resolver)
	{
		// before tracks the last item chained into the body; only the last left and right floats
		// found are kept, because later ones overwrite these variables.
		BlockBox before = null;
		FixedItem floatLeft = null;
		FlowBox floatRight = null;
		final int count = element.getChildCount();
		if (count > 0)
		{
			// The body exists only when there are children, so with zero children the border step
			// below is skipped.
			body = new BoxContainer(this, count);
		}
		// Sized for every child, although at most the caption and body are stored; arrangeChildren
		// shrinks it.
		children = new RenderBox[count];
		
		for (int i = 0; i < count; i++)
		{
			Node child = element.getChild(i);
			if (child.getName() == "CDATA")
			{
				TextNode text = (TextNode)child;
				// Text nodes holding exactly one space are skipped; any other text becomes a box.
				if (text.length() == 1 && text.charAt(0) == ' ')
					continue; // filter out single-space text
			}
			RenderBox box = factory.createRootBox(child, this, resolver);

			if (box != null)
			{
				// Kinds 528, 196624 and 327696 are held aside; kind 589840 is added with a null
				// predecessor, and every other box is chained after the previous one through
				// before.
				int kind = box.getKind();

				// caption is kept outside the body.
				if (kind == 528) caption = (AlignedBox)box;
				else if (kind == 196624) floatLeft = (FixedItem)box;
				else if (kind == 327696) floatRight = (FlowBox)box;
				else if (kind == 589840)
				{
					body.addItem(null, box);
				}
				else before = body.addItem(before, box);
			}
		}
		
		// Floats are added only after all other children, so they end up last among the body's
		// items.
		if (floatLeft != null) body.addItem(null, (RenderBox)floatLeft);
		if (floatRight != null) body.addItem(null, (RenderBox)floatRight);

		Border sides = null;
		if (hasBorder)
		{
			// create cell box borders.
			if (border != null) sides = (useDefaultBorder) ? Border.DEFAULT : border;
		}

		if (body != null)
		{
			// The border moves to the body and is cleared on the table below, so the table itself
			// has no border afterwards.
			body.border = border;

			applyCellStyle(sides);
		}
		border = null;
	}

	protected void parseFirstChild(RendererFactory factory, Node firstChild, ColorResolver resolver)
	{
		// Only one slot is made; a child of kind 589840 becomes the body directly instead of being
		// wrapped.
		children = new RenderBox[1];
		FixedItem floatLeft = null;
		FlowBox floatRight = null;
		RenderBox child = factory.createRootBox(firstChild, this, resolver);
		if (child != null)
		{
			int kind = child.getKind();
			if (kind == 589840)
			{
				BoxContainer block = (BoxContainer)child;
				body = block;
			}
			else if (kind == 528) // caption
				caption = (AlignedBox)child;
			else
			{
				body = new BoxContainer(this, 1);
				if (kind == 196624)
					floatLeft = (FixedItem)child;
				else if (kind == 327696)
					floatRight = (FlowBox)child;
				else body.addItem(null, child);
			}
		}

		if (floatLeft != null) body.addItem(null, (RenderBox)floatLeft);
		if (floatRight != null) body.addItem(null, (RenderBox)floatRight);

		if (body != null)
		{
			// On this path the cells always get Border.DEFAULT, whatever the border attributes.
			applyCellStyle(Border.DEFAULT);
		}
	}

	private void applyCellStyle(Border sides)
	{
		// Pushes the spacing values into the body and lays out its items with the given cell
		// border, which is null when the table has no border.
		body.setSpacing(cellSpacing);
		body.setPadding(cellPadding);
		body.layoutItems(sides);
	}

	void arrangeChildren()
	{
		if (caption != null)
		{
			// Align size 40 or 42 selects MinMaxLayout and anything else CellLayout; 40 or 22 puts
			// the caption before the body. For example, 22 gives CellLayout with the caption at
			// index 0.
			int align = caption.getAlignSize();
			if (align == 40 || align == 42)
				this.content = new MinMaxLayout(this);
			else content = new CellLayout(this);

			if (children.length < 2) children = new RenderBox[2];
			if (align == 40 || align == 22)
			{
				children[0] = caption;
				children[1] = body;
			}
			else
			{
				children[1] = caption;
				children[0] = body;
			}
			
			childCount = 2;
		}
		else
		{
			this.content = new CellLayout(this);

			// A zero-length array leaves childCount unchanged.
			if (children.length > 0)
			{
				children[0] = body;
				childCount = 1;
			}
		}

		// shrink the children array to the used count
		if (childCount < children.length)
		{
			// For example, createChildren on five child nodes leaves a length-5 array, which is
			// cut to two entries when there is a caption.
			RenderBox[] newChildren = new RenderBox[childCount];
			System.arraycopy(children, 0, newChildren, 0, childCount);
			children = newChildren;
		}
	}

	/**
	 * Returns true only for a replacement of kind 589840: it becomes the body, takes over the old
	 * body's border, gets the cell style again and is arranged; any other kind returns false.
	 */
	protected boolean isSameBox(RenderBox other, RenderBox byRef)
	{
		// replace body with a new container.
		if (byRef.getKind() == 589840)
		{
			BoxContainer block = (BoxContainer)byRef;
			Border sides = null;
			if (body != null && body.border != null)
			{
				block.border = body.border;
				sides = (useDefaultBorder) ? Border.DEFAULT : body.border;
			}
			body = block;

			applyCellStyle(sides);
			arrangeChildren();
			return true;
		}
		else return false;
	}

	// override style and create a cell style box
	protected void applyTableAttributes(ColorResolver resolve)
	{
		// Attribute values are collected here as style properties; borderRadius holds the border
		// attribute, and autoSize records that bordercolor was present.
		PropertySet style = element.newPropertySet();
		int borderRadius = 0;
		int autoSize = 0;

		String text = element.getAttribute(Strings.NULL_URI, "width");
		if (text != null)
		{
			// Width and height are stored only when Length.parse accepts the text.
			Length length = Length.parse(text, text.length());
			if (length != null)
				style.set(PropertyKeys.WIDTH.intValue(), length, 2);
		}
		text = element.getAttribute(Strings.NULL_URI, "height");
		if (text != null)
		{
			Length length = Length.parse(text, text.length());
			if (length != null)
			{
				style.set(PropertyKeys.HEIGHT.intValue(), length, 2);
			}
		}
		
		text = element.getAttribute(Strings.NULL_URI, "cellspacing");
		// A missing attribute gives 2 for spacing and 1 for padding; parsed values below zero are
		// raised to 0.
		this.cellSpacing = (text == null) ? 2 : Math.max(0, HtmlTables.parsePercentInt(text));
		
		text = element.getAttribute(Strings.NULL_URI, "cellpadding");
		this.cellPadding = (text == null) ? 1 : Math.max(0, HtmlTables.parsePercentInt(text));
		
		text = element.getAttribute(Strings.NULL_URI, "border");
		// With no border attribute the value stays 0; an empty one means 1, and anything else is
		// parsed as an integer.
		if (text != null) borderRadius = (text.length() > 0) ? TextUtils.parseInt(text) : 1;

		text = element.getAttribute(Strings.NULL_URI, "align");
		if (text != null)
		{
			// Interning lets the comparisons below use ==; left and right become floats, center
			// becomes text-align, and other values are ignored.
			text = text.toLowerCase().intern();
			if (text == "left")
				style.set(PropertyKeys.FLOAT.intValue(), Length.LEFT, 2);
			else if (text == "right")
				style.set(PropertyKeys.FLOAT.intValue(), Length.RIGHT, 2);
			else if (text == "center")
				style.set(PropertyKeys.TEXT_ALIGN.intValue(), Length.CENTER, 2);
		}

		text = element.getAttribute(Strings.NULL_URI, "vspace");
		if (text != null)
		{
			Length length = Length.parse(text, text.length());
			this.marginStyle = new BoxSides();
			this.marginStyle.bottom = this.marginStyle.top = length;

		}
		text = element.getAttribute(Strings.NULL_URI, "hspace");
		if (text != null)
		{
			Length length = Length.parse(text, text.length());
			if (this.marginStyle == null) this.marginStyle = new BoxSides();
			this.marginStyle.left = this.marginStyle.right = length;
		}

		text = element.getAttribute(Strings.NULL_URI, "bgcolor");
		if (text != null)
		{
			Color color = CssParser.parseColor(text);
			// The parsed color goes through the resolver before it is stored.
			Length value = new Length(resolve.resolveColor(color), 21);

			style.set(PropertyKeys.BACKGROUND_COLOR.intValue(), value, 2);
		}

		text = element.getAttribute(Strings.NULL_URI, "bordercolor");
		if (text != null)
		{
			Color color = CssParser.parseColor(text);
			Length value = new Length(resolve.resolveColor(color), 21, 2);

			style.set(PropertyKeys.BORDER_TOP_COLOR.intValue(), value, 2);
			style.set(PropertyKeys.BORDER_RIGHT_COLOR.intValue(), value, 2);
			style.set(PropertyKeys.BORDER_BOTTOM_COLOR.intValue(), value, 2);
			style.set(PropertyKeys.BORDER_LEFT_COLOR.intValue(), value, 2);
			// A bordercolor turns off useDefaultBorder, so the cells use the table's own border
			// instead of Border.DEFAULT.
			autoSize = 1;
		}

		text = element.getAttribute(Strings.NULL_URI, "background");
		if (text != null)
		{
			Length value = new Length(resolve.resolveUrl(text), 22);

			style.set(PropertyKeys.BACKGROUND_IMAGE.intValue(), value, 2);
		}

		// For example, border=3 clones the template and sets all four border widths to a length of
		// 3, while border=1 uses the shared template without a copy.
		if (borderRadius > 0)
		{
			// clone the shared default, border not initialized from style.
			if (borderRadius > 1)
			{
				border = (Border)defaultStyle.clone();
				Length value = Length.of(borderRadius, 10, 2);
				style.set(PropertyKeys.BORDER_TOP_WIDTH.intValue(), value, 2);
				style.set(PropertyKeys.BORDER_RIGHT_WIDTH.intValue(), value, 2);
				style.set(PropertyKeys.BORDER_BOTTOM_WIDTH.intValue(), value, 2);
				style.set(PropertyKeys.BORDER_LEFT_WIDTH.intValue(), value, 2);			
			}
			else border = defaultStyle;

			useDefaultBorder = (autoSize == 0);
			hasBorder = true;
		}
	}

	public void applyStyle(PropertySet style, ColorResolver resolve)
	{
		Length value = style.get(PropertyKeys.VERTICAL_ALIGN);
		vAlign = (value == null) ? 8 : value.getValue();

		align = style.get(PropertyKeys.TEXT_ALIGN);
		
		// These fields are read before the superclass applies the rest of the style.
		super.applyStyle(style, resolve);
	}

	public void setChildSize(int width, int height)
	{
		// Unless beforeValue has unit 1, the offered width is capped at this box's own
		// getMeasure(0) before the layout gets its extent.
		if (beforeValue == null || beforeValue.getUnit() != 1)
			width = Math.min(width, getMeasure(0));

		content.setExtent(width, height);
	}

	protected boolean hasFlag(int axis) 
	{
		// True for an axis whose value has unit 1 or 0; GridLayout.distributeHeights stretches
		// such a box to at least the row height and places it at the top.
		if (axis == 0) return beforeValue != null 
			&& (beforeValue.getUnit() == 1 || beforeValue.getUnit() == 0);
		else return afterValue != null 
			&& (afterValue.getUnit() == 1 || afterValue.getUnit() == 0);
	}
	
	protected int getMarginLeft()
	{
		// In GridLayout these extents are the collapsed top and bottom margins that computeLayout
		// works out.
		return content.getTopExtent();
	}
	
	protected int getMarginBottom()
	{
		return content.getBottomExtent();
	}
	
	// horizontal position follows the table's text alignment
	protected float getMetric(int axis)
	{
		if (axis == 0)
		{
			// Align value 23 gives 1 and 61 gives 0.5, otherwise 0; GridLayout.distributeWidths
			// multiplies spare width by such a fraction, so with 200 spare pixels 0.5 shifts the
			// items by 100.
			float value = 0;
			if (align != null)
			{
				switch (align.getValue())
				{
					case 23:
					value = 1f;
					break;

					case 61:
					value = 0.5f;
					break;
				}
			}
			return value;
		}
		else return parent.getMetric(axis);
	}
	
	public int getKind() { return 272; }
	
	protected boolean isBlock() { return true; }

	protected int getMargin() { return vAlign; }	

	public RenderBox findBoxFor(Node node)
	{
		if (node == element) return this;

		// find a specified caption.
		PropertySet style = node.getStyle();
		// A node whose display value is 79 is matched only against this table's caption; any other
		// node is looked up in the body, giving null when there is no body.
		RenderBox caption = null;
		if (style != null)
		{
			Length value = style.get(PropertyKeys.DISPLAY);
			if (value != null && value.getValue() == 79)
			{
				if (this.caption != null && this.caption.getElement() == node)
					return this.caption;
				else return null;
			}
		}

		return (body == null) ? null : body.findBoxFor(node);
	}

	public void updateStyle(StyleSheet styles, String accept, PropertySet old)
	{
		if (accept != null && element != null)
		{
			ColorResolver resolve = styles.getSettings();
			PropertySet style = null;
			// With accept equal to refresh, the computed style is not looked up again; a missing
			// style falls back to old, then to the element's own style, and a new style replaces
			// old before it is passed to the children.
			if (accept != "refresh")
				style = styles.getComputedStyle(element, accept);

			if (style == null) // interpreted as style cleared
			{
				if (old != null) style = old;
				else style = element.getStyle();
			}
			else old = style;

			if (style != null) this.applyStyle(style, resolve);
			else this.clearStyle();
		}
		
		// Children are restyled even when accept or element is null.
		propagateStyle(styles, accept, old);
	}
}
