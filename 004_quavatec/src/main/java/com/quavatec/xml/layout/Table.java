/*
 * Builds the box for a table element: the node's children are turned into boxes, a caption box is
 * kept aside, and the rest are collected into a TableLayout body. arrangeChildren then orders
 * caption and body as this box's children and picks a SplitLayout or ColumnLayout from the caption
 * alignment. onStylesApplied turns HTML presentation attributes into property-map entries, margins
 * and fields. buildChildren copies cellPadding, cellSpacing and the border choice into the body,
 * so those fields must be set before it runs. applyRule records clear and text-align for getClear
 * and getFloat, and findBox maps a node to the caption, this box or a box inside the body.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.BorderSpec;
import com.quavatec.css.BoxSides;
import com.quavatec.css.CssConstants;
import com.quavatec.css.CssValue;
import com.quavatec.css.CssValues;
import com.quavatec.css.ImageSource;
import com.quavatec.css.PropertyMap;
import com.quavatec.html.HtmlUtil;
import com.quavatec.util.GrowableArray;
import com.quavatec.util.IoUtils;
import com.quavatec.xml.Namespace;
import com.quavatec.xml.dom.TextNode;
import com.quavatec.xml.dom.Node;
import java.awt.Color;

/**
 * A box containing a table
 * @see TableLayout
 */
public class Table extends CompositeBox {

    /** Inner table */
    TableLayout body;

    /**
     * Box from a child of kind TYPE_ALIGNED_FLOW; arrangeChildren places it before or after the
     * body depending on its alignment.
     */
    AlignedBox caption;

    /**
     * Pixel gap between cells and padding inside cells, from the cellspacing and cellpadding
     * attributes (2 and 1 when absent), clamped at zero and pushed into the body once it exists.
     */
    int cellSpacing, cellPadding;
    /**
     * Value of the clear property captured in applyRule, 8 when the rule has none; getClear
     * returns it.
     */
    int clear;

    /**
     * Set when the border attribute is positive and no bordercolor was given; buildChildren then
     * gives the body BorderSpec.DEFAULT instead of the table's own border style.
     */
    boolean defaultBorder;
    /**
     * text-align value captured in applyRule; getFloat maps it to a horizontal alignment fraction.
     */
    CssValue alignment;


    /**
     * One border spec that every table with a positive border attribute points at, so changing its
     * fields affects all of them.
     */
    static BorderSpec sharedStyle = new BorderSpec();

    static {
        // Width 1 and style 12 on each side, light gray on top and left, gray on right and bottom.
        sharedStyle.leftWidth = sharedStyle.topWidth = sharedStyle.rightWidth = sharedStyle.bottomWidth = 1;
        sharedStyle.leftStyle = sharedStyle.topStyle =
        sharedStyle.rightStyle = sharedStyle.bottomStyle = 12;
        sharedStyle.leftColor = sharedStyle.topColor = Color.lightGray;
        sharedStyle.rightColor = sharedStyle.bottomColor = Color.gray;
    }


    /**
     * Builds a table around the single node n instead of the node's children; the parent is
     * assigned here because the superclass constructor run by this path receives no arguments.
     */
    public Table(LayoutFactory cf, Box2 parent, Node n, GrowableArray palette) {
        this.parent = parent;

        buildFromNode(cf, n, palette);
        arrangeChildren();
    }

    /**
     * The superclass constructor receives node, parent and palette; arrangeChildren expects body
     * and caption to be set once it returns.
     */
    public Table(LayoutFactory cf, Node n, Box2 parent, GrowableArray palette) {
        super(cf, n, parent, palette);

        arrangeChildren();
    }


    /**
     * The body is detached before the superclass detach runs, and both references are dropped so
     * this box no longer holds them.
     */
    protected void detach() {
        caption = null;

        if (body != null) {
            body.detach();
            body = null;
        }

        super.detach();
    }

    /**
     * Makes a box for each child node through the factory. A TYPE_ALIGNED_FLOW box becomes the
     * caption, a TYPE_GROUP box replaces the body, and the last TYPE_FIXED box and the last box of
     * kind 327696 are held back; every other box goes to the body through addToBlock, whose
     * returned block is passed back on the next call.
     */
    protected void buildChildren(LayoutFactory cf, GrowableArray palette) {
        Node n;
        Box2 box;
        BlockBox block = null;
        FixedBox fixedBox = null;
        FloatBox floatBox = null;
        TextNode text;

        int count = node.getChildCount();

        // With no child nodes the body stays null, and the null checks below skip configuring it.
        if (count > 0)
            body = new TableLayout(this, count);

        // One slot per child node; arrangeChildren later fills at most the first two and trims the
        // array.
        children = new Box2[count];

        for (int k=0; k < count; k++) {
            n = node.getChild(k);

            // skip text nodes holding a single space
            if (n.getTagName() == "CDATA") {
                // The tag test above uses ==, a reference comparison, so only a tag string
                // identical to the literal matches.
                text = (TextNode) n;
                if (text.getLength() == 1 && text.charAt(0) == ' ')
                    continue;
            }

            // A null box means the node produces nothing in the table.
            box = cf.createNode(n, this, palette);

            if (box != null) {
                int kind = box.getKind();

                if (kind == TYPE_ALIGNED_FLOW)
                    caption = (AlignedBox) box;
                else if (kind == TYPE_FIXED)
                    fixedBox = (FixedBox) box;

                else if (kind == 327696)
                    floatBox = (FloatBox) box;

                else if (kind == TYPE_GROUP)
                    body = (TableLayout) box;

                else
                    block = body.addToBlock(block, box);
            }
        }

        // Held-back boxes are appended after all others, each with a null block, so they end up
        // last regardless of document order.
        if (fixedBox != null)
            body.addToBlock(null, fixedBox);

        if (floatBox != null)
            body.addToBlock(null, floatBox);

        // The body gets BorderSpec.DEFAULT when defaultBorder is set, the table's own style
        // otherwise, and null when the table has no border style.
        BorderSpec border = null;

        if (this.borderStyle != null)
            border = defaultBorder ? BorderSpec.DEFAULT : this.borderStyle;

        if (body != null) {
            // The body takes the border style before this box's own is cleared below, leaving the
            // border to the body alone.
            body.borderStyle = this.borderStyle;

            body.setCellPadding(cellPadding);
            body.setCellSpacing(cellSpacing);
            body.setBorder(border);
        }

        this.borderStyle = null;
    }

    /**
     * Single-node counterpart of buildChildren: the box made from n becomes the body if it is a
     * group, the caption if it is an aligned flow, and is otherwise wrapped in a new one-slot
     * TableLayout; the body then gets BorderSpec.DEFAULT without consulting defaultBorder.
     */
    protected void buildFromNode(LayoutFactory cf, Node n, GrowableArray palette) {
        FixedBox fixedBox = null;
        FloatBox floatBox = null;

        // One slot, matching the single node handled here.
        children = new Box2[1];

        Box2 box = cf.createNode(n, this, palette);

        if (box != null) {
            int kind = box.getKind();

            if (kind == TYPE_GROUP)
                body = (TableLayout) box;
            else if (kind == TYPE_ALIGNED_FLOW)
                caption = (AlignedBox) box;
            else {
                body = new TableLayout(this, 1);

                if (kind == TYPE_FIXED)
                    fixedBox = (FixedBox) box;
                else if (kind == 327696)
                    floatBox = (FloatBox) box;
                else
                    body.addToBlock(null, box);
            }
        }

        if (fixedBox != null)
            body.addToBlock(null, fixedBox);

        if (floatBox != null)
            body.addToBlock(null, floatBox);

        if (body != null) {
            body.setCellPadding(cellPadding);
            body.setCellSpacing(cellSpacing);
            body.setBorder(BorderSpec.DEFAULT);
        }
    }

    /**
     * With a caption, alignments other than 40 and 42 get a SplitLayout and those two a
     * ColumnLayout, and the caption goes first only for 40 and 22; for example alignment 42 gives
     * a ColumnLayout with the body first and the caption second. Without a caption the body alone
     * sits in a SplitLayout.
     */
    void arrangeChildren() {
        if (caption != null) {
            int align = caption.getAlignment();

            // the layout depends on the caption's alignment
            if (align != 40 && align != 42)
                layout = new SplitLayout(this);
            else
                layout = new ColumnLayout(this);

            // does the caption come before the table?
            if (align != 40 && align != 22) {
                children[1] = caption;
                children[0] = body;
            }
            else {
                children[0] = caption;
                children[1] = body;
            }
            childCount = 2;
        }
        else {
            layout = new SplitLayout(this);
            if (children.length > 0) {
                children[0] = body;
                childCount = 1;
            }
        }

        // Trimming makes the array length equal childCount, so code walking the whole array sees
        // no empty slots.
        if (childCount < children.length) {
            Box2 n[] = new Box2[childCount];
            System.arraycopy(children, 0, n, 0, childCount);
            children = n;
        }
    }


    /**
     * Reads the table's HTML attributes and stores them as property-map entries (each with third
     * argument 2) or as margins, background image, spacing, padding and border fields. For example
     * border="3" attaches sharedStyle and adds a width entry of 3 on all four sides, while
     * border="" counts as 1 and gets sharedStyle only.
     */
    protected void onStylesApplied(GrowableArray palette) {
        String str;
        CssValue cssVal;
        int border = 0;
        boolean hasBorderColor = false;

        PropertyMap map = node.ensureUserData();


        // fetch special box attributes

        // width (int value or percentage)
        str = node.getAttributeNS(Namespace.HTML.uri, "width");
        if (str != null) {
            if ((cssVal = CssValue.parseValue(str, str.length())) != null)
                map.setEntry(CssConstants.KEY_WIDTH.intValue(), cssVal, 2);
        }

        // height (int value or percentage)
        str = node.getAttributeNS(Namespace.HTML.uri, "height");
        if (str != null) {
            if ((cssVal = CssValue.parseValue(str, str.length())) != null)
                map.setEntry(CssConstants.KEY_HEIGHT.intValue(), cssVal, 2);
        }

        // cell spacing
        str = node.getAttributeNS(Namespace.HTML.uri, "cellspacing");
        // Negative parsed values are clamped to 0.
        cellSpacing = (str == null) ? 2 : Math.max(0, HtmlUtil.parsePercentInt(str));

        // cell padding
        str = node.getAttributeNS(Namespace.HTML.uri, "cellpadding");
        cellPadding = (str == null) ? 1 : Math.max(0, HtmlUtil.parsePercentInt(str));

        // border width
        str = node.getAttributeNS(Namespace.HTML.uri, "border");
        // An empty attribute means 1; otherwise parseIntSafe decides, and a result of zero or less
        // leaves the table without a border below.
        if (str != null)
            border = (str.length() > 0) ? IoUtils.parseIntSafe(str) : 1;

        // alignment (left/right float, center)
        str = node.getAttributeNS(Namespace.HTML.uri, "align");
        if (str != null) {
            // Interning makes the == tests below match the string literals; values other than
            // left, right and center set nothing.
            str = str.toLowerCase().intern();
            if (str == "left")
                map.setEntry(CssConstants.KEY_FLOAT.intValue(), CssValue.left, 2);

            else if (str == "right")
                map.setEntry(CssConstants.KEY_FLOAT.intValue(), CssValue.right, 2);

            else if (str == "center")
                map.setEntry(CssConstants.KEY_TEXT_ALIGN.intValue(), CssValue.center, 2);
        }

        // vertical margin
        str = node.getAttributeNS(Namespace.HTML.uri, "vspace");
        if (str != null) {
            // vspace gives top and bottom the same parsed value in a new BoxSides, replacing any
            // existing one.
            CssValue sides = CssValue.parseValue(str, str.length());

            marginBox = new BoxSides();
            marginBox.bottom = marginBox.top = sides;
        }

        // horizontal margin
        str = node.getAttributeNS(Namespace.HTML.uri, "hspace");
        if (str != null) {
            CssValue sides = CssValue.parseValue(str, str.length());

            // hspace reuses the box vspace created, or makes one, and sets left and right.
            if (marginBox == null)
                marginBox = new BoxSides();

            marginBox.right = marginBox.left = sides;
        }

        // background color
        str = node.getAttributeNS(Namespace.HTML.uri, "bgcolor");
        if (str != null) {
            // The colour is stored as the value palette.indexOf returns for it, with type 21.
            Color color = CssValues.parseColor(str);
            cssVal = new CssValue(palette.indexOf(color), 21);
            map.setEntry(CssConstants.KEY_BACKGROUND_COLOR.intValue(), cssVal, 2);
        }

        // border color
        str = node.getAttributeNS(Namespace.HTML.uri, "bordercolor");
        if (str != null) {
            Color color = CssValues.parseColor(str);
            // All four border colour entries share this one CssValue, and hasBorderColor then
            // keeps defaultBorder false.
            cssVal = new CssValue(palette.indexOf(color), 21, 2);

            map.setEntry(CssConstants.KEY_BORDER_LEFT_COLOR.intValue(), cssVal, 2);
            map.setEntry(CssConstants.KEY_BORDER_RIGHT_COLOR.intValue(), cssVal, 2);
            map.setEntry(CssConstants.KEY_BORDER_TOP_COLOR.intValue(), cssVal, 2);
            map.setEntry(CssConstants.KEY_BORDER_BOTTOM_COLOR.intValue(), cssVal, 2);

            hasBorderColor = true;
        }

        // background image
        str = node.getAttributeNS(Namespace.HTML.uri, "background");
        if (str != null)
            backgroundImage = new ImageSource(str);

        // set the border
        if (border > 0) {
            // Any positive border attaches sharedStyle; only widths above 1 add width entries,
            // built with CssValue.create(border, 10, 2).
            borderStyle = sharedStyle;


            if (border > 1) {
                cssVal = CssValue.create(border, 10, 2);

                map.setEntry(CssConstants.KEY_BORDER_LEFT_WIDTH.intValue(), cssVal, 2);
                map.setEntry(CssConstants.KEY_BORDER_RIGHT_WIDTH.intValue(), cssVal, 2);
                map.setEntry(CssConstants.KEY_BORDER_TOP_WIDTH.intValue(), cssVal, 2);
                map.setEntry(CssConstants.KEY_BORDER_BOTTOM_WIDTH.intValue(), cssVal, 2);
            }

            defaultBorder = (hasBorderColor == false);
        }
    }


    /**
     * clear and text-align are read before the superclass applies the rule, so getClear and
     * getFloat have values afterwards.
     */
    public void applyRule(PropertyMap map, GrowableArray palette) {
        CssValue cssVal =  map.getEntry(CssConstants.KEY_CLEAR);

        clear = (cssVal == null) ? 8 : cssVal.getValue();
        alignment =  map.getEntry(CssConstants.KEY_TEXT_ALIGN);

        super.applyRule(map, palette);
    }


    /**
     * Unless the width value has type 1, the offered width is capped at getWidth(0): offered 800
     * with getWidth(0) at 500 gives 500, while a type-1 width takes what is offered.
     */
    public void setSize(int w, int h) {
        if (widthValue == null || widthValue.getType() != 1)
            w = Math.min(w, getWidth(0));

        layout.setSize(w, h);
    }

    /**
     * An axis is expandable when its width or height value exists with type 0 or 1.
     */
    protected boolean hasExpandable(int axis) {
        if (axis == 0)
            return (widthValue != null && (widthValue.getType() == 1 || widthValue.getType() == 0));
        else
            return (heightValue != null && (heightValue.getType() == 1 || heightValue.getType() == 0));
    }

    protected int getMarginTop() {
        return layout.getMarginLeft();
    }

    protected int getMarginLeft() {
        return layout.getMarginTop();
    }

    /**
     * Horizontal fraction from text-align: 23 gives 1, 61 gives 0.5, any other value or no
     * alignment gives 0; the vertical axis defers to the parent.
     */
    protected float getFloat(int axis) {
        float val = 0f;

        if (axis == 0) {
            if (alignment != null) {
                switch (alignment.getValue()) {
                    case 23:
                        val = 1f;
                        break;

                    case 61:
                        val = 0.5f;
                        break;
                }
            }
        }
        else
            return parent.getFloat(axis);

        return val;
    }


    public int getKind() {
        return TYPE_TABLE;
    }

    protected int getClear() {
        return clear;
    }


    /**
     * A node whose display entry is 79 is looked for only as the caption, so the body is not
     * searched and null comes back when it is not the caption; any other node is looked up in the
     * body.
     */
    public Box2 findBox(Node n) {
        if (n == node)
            return this;

        PropertyMap map = n.getUserData();

        if (map != null) {
            CssValue cssVal = map.getEntry(CssConstants.KEY_DISPLAY);
            if (cssVal != null && cssVal.getValue() == 79) {
                if (caption != null && caption.getNode() == n)
                    return caption;

                return null;
            }
        }

        return (body == null) ? null : body.findBox(n);
    }

}
