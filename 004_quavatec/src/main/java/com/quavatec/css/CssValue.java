package com.quavatec.css;

import java.util.Hashtable;

/**
 * Transformational value of some CSS property value
 */
@SuppressWarnings("serial")
public class CssValue {

    /**
     * Length/value of zero
     */
    public static final CssValue zero = new CssValue(0, 10, 1);
    /**
     * The automatic length
     */
    public static final CssValue auto = new CssValue(1, 0, 1);
    /**
     * Length value of a thin border (1px)
     */
    public static final CssValue thinWidth = new CssValue(1, 10, 1);
    /**
     * Length value of a medium border (2px)
     */
    public static final CssValue mediumWidth = new CssValue(2, 10, 1);
    /**
     * Length value of a thick border (3px)
     */
    public static final CssValue thickWidth = new CssValue(3, 10, 1);
    /**
     * Value for "none"
     */
    public static final CssValue none = new CssValue(8, 0, 1);
    /**
     * Value for "hidden"
     */
    public static final CssValue hidden = new CssValue(9, 0, 1);
    /**
     * Value for "dotted" line style
     */
    public static final CssValue dotted = new CssValue(11, 0, 1);
    /**
     * Value for "dashed" line style
     */
    public static final CssValue dashed = new CssValue(10, 0, 1);
    /**
     * Value for "solid" line style
     */
    public static final CssValue solid = new CssValue(12, 0, 1);
    /**
     * Value for "double" line style
     */
    public static final CssValue doubleStyle = new CssValue(13, 0, 1);
    /**
     * Value for "groove" line style
     */
    public static final CssValue groove = new CssValue(14, 0, 1);
    /**
     * Value for "ridge" line style
     */
    public static final CssValue ridge = new CssValue(15, 0, 1);
    /**
     * Value for "inset" line style
     */
    public static final CssValue inset = new CssValue(16, 0, 1);
    /**
     * Value for "outset" line style
     */
    public static final CssValue outset = new CssValue(17, 0, 1);
    /**
     * Value for "static" layout style
     */
    public static final CssValue staticPosition = new CssValue(18, 0, 1);
    /**
     * Value for "relative" layout style
     */
    public static final CssValue relativePosition = new CssValue(19, 0, 1);
    /**
     * Value for "absolute" layout style
     */
    public static final CssValue absolutePosition = new CssValue(20, 0, 1);
    /**
     * Value for "anchored" layout style
     */
    public static final CssValue anchoredPosition = new CssValue(82, 0, 1);
    /**
     * Value for "fixed" layout style
     */
    public static final CssValue fixedPosition = new CssValue(21, 0, 1);
    /**
     * Predefined "left" value
     */
    public static final CssValue left = new CssValue(22, 0, 1);
    /**
     * Predefined "right" value
     */
    public static final CssValue right = new CssValue(23, 0, 1);
    /**
     * Centered text alignment
     */
    public static final CssValue center = new CssValue(61, 0, 1);
    /**
     * Clears the element on both sides
     */
    public static final CssValue both = new CssValue(24, 0, 1);
    /**
     * Enables a block box model
     */
    public static final CssValue block = new CssValue(16, 0, 1);
    /**
     * Enables an inline box model
     */
    public static final CssValue inline = new CssValue(1, 0, 1);
    /**
     * A list item
     */
    public static final CssValue listItem = new CssValue(48, 0, 1);
    /**
     * A table
     */
    public static final CssValue table = new CssValue(272, 0, 1);
    /**
     * An inline table
     */
    public static final CssValue inlineTable = new CssValue(257, 0, 1);
    /**
     * A table header group
     */
    public static final CssValue tableHeaderGroup = new CssValue(196624, 0, 1);
    /**
     * A table footer group
     */
    public static final CssValue tableFooterGroup = new CssValue(327696, 0, 1);
    /**
     * A table caption
     */
    public static final CssValue tableCaption = new CssValue(528, 0, 1);
    /**
     * A table row
     */
    public static final CssValue tableRow = new CssValue(1040, 0, 1);
    /**
     * A table row group
     */
    public static final CssValue tableRowGroup = new CssValue(65552, 0, 1);
    /**
     * A table column
     */
    public static final CssValue tableColumn = new CssValue(8192, 0, 1);
    /**
     * A table column group
     */
    public static final CssValue tableColumnGroup = new CssValue(4096, 0, 1);
    /**
     * A table cell
     */
    public static final CssValue tableCell = new CssValue(2064, 0, 1);
    /**
     * Background image is tiled horizontally and vertically
     */
    public static final CssValue repeat = new CssValue(33, 0, 1);
    /**
     * Background image is tiled horizontally only
     */
    public static final CssValue repeatX = new CssValue(34, 0, 1);
    /**
     * Background image is tiled vertically only
     */
    public static final CssValue repeatY = new CssValue(35, 0, 1);
    /**
     * Disables background image tiling
     */
    public static final CssValue noRepeat = new CssValue(36, 0, 1);
    /**
     * Plain scrolling
     */
    public static final CssValue scroll = new CssValue(37, 0, 1);
    /**
     * Arranges vertical element alignment along the base line
     */
    public static final CssValue baseline = new CssValue(45, 0, 1);
    /**
     * Aligns a text sub element vertically
     */
    public static final CssValue subscript = new CssValue(38, 0, 1);
    /**
     * Aligns a text super element vertically
     */
    public static final CssValue superscript = new CssValue(39, 0, 1);
    /**
     * Aligns a text top element vertically
     */
    public static final CssValue top = new CssValue(40, 0, 1);
    /**
     * Aligns with the top of the characters
     */
    public static final CssValue textTop = new CssValue(41, 0, 1);
    /**
     * Aligns a text bottom element vertically
     */
    public static final CssValue bottom = new CssValue(42, 0, 1);
    /**
     * Aligns with the bottom of the characters
     */
    public static final CssValue textBottom = new CssValue(43, 0, 1);
    /**
     * Aligns the vertical middle of the element with the vertical
     * middle of it's parent
     */
    public static final CssValue middle = new CssValue(44, 0, 1);
    /**
     * Italic font style
     */
    public static final CssValue italic = new CssValue(46, 0, 1);
    /**
     * Oblique font style, also the default font variant
     */
    public static final CssValue oblique = new CssValue(47, 0, 1);
    /**
     * Font variant property, sets tiny size uppercase letters
     */
    public static final CssValue smallCaps = new CssValue(48, 0, 1);
    /**
     * Font weight normal
     */
    public static final CssValue normalWeight = new CssValue(400, 0, 1);
    /**
     * Font weight bold
     */
    public static final CssValue boldWeight = new CssValue(700, 0, 1);
    /**
     * Font weight lighter than the font property given in the inherited values
     */
    public static final CssValue lighterWeight = new CssValue(49, 0, 1);
    /**
     * Font weight bolder than the font property given in the inherited values
     */
    public static final CssValue bolderWeight = new CssValue(50, 0, 1);
    /**
     * The smallest predefined font size
     */
    public static final CssValue xxSmallSize = new CssValue(57, 0, 1);
    /**
     * The second smallest predefined font size
     */
    public static final CssValue xSmallSize = new CssValue(56, 0, 1);
    /**
     * The third smallest predefined font size
     */
    public static final CssValue smallSize = new CssValue(53, 0, 1);
    /**
     * The third largest predefined font size
     */
    public static final CssValue largeSize = new CssValue(52, 0, 1);
    /**
     * The second largest predefined font size
     */
    public static final CssValue xLargeSize = new CssValue(50, 0, 1);
    /**
     * The largest predefined font size
     */
    public static final CssValue xxLargeSize = new CssValue(51, 0, 1);

    /**
     * Relative font size, smaller than inherited
     */
    public static final CssValue smallerSize = new CssValue(54, 0, 1);
    /**
     * Relative font size, larger than inherited
     */
    public static final CssValue largerSize = new CssValue(55, 0, 1);
    /**
     * A larger font size than small and smaller than large 
     */
    public static final CssValue mediumSize = new CssValue(4, 0, 1);
    /**
     * Draws a line horizontally over the text
     */
    public static final CssValue overline = new CssValue(58, 0, 1);
    /**
     * Draws a line underneath the text
     */
    public static final CssValue underline = new CssValue(59, 0, 1);
    /**
     * Draws a line through the element
     */
    public static final CssValue lineThrough = new CssValue(60, 0, 1);
    /**
     * 100 percent, the normal line height
     */
    public static final CssValue normalValue = new CssValue(100, 1, 1);
    /**
     * 50 percent, the 'center' position of background-position
     */
    public static final CssValue centerPercent = new CssValue(50, 1, 1);
    /**
     * Top or left position for the background of an element
     */
    public static final CssValue startPosition = new CssValue(0, 1, 1);
    /**
     * Visibility "collapse"
     */
    public static final CssValue collapse = new CssValue(30, 0, 1);
    /**
     * Makes all parts of an object visible
     */
    public static final CssValue visible = new CssValue(29, 0, 1);
    public static final CssValue ruby = new CssValue(62, 0, 1);
    /**
     * List markers outside the text
     */
    public static final CssValue outside = new CssValue(63, 0, 1);
    /**
     * List markers inside the text
     */
    public static final CssValue inside = new CssValue(64, 0, 1);
    /**
     * Bullet list marker
     */
    public static final CssValue disc = new CssValue(65, 0, 1);
    /**
     * Circle list marker
     */
    public static final CssValue circle = new CssValue(66, 0, 1);
    /**
     * Square list marker
     */
    public static final CssValue square = new CssValue(67, 0, 1);
    /**
     * Decimal list marker
     */
    public static final CssValue decimal = new CssValue(68, 0, 1);
    /**
     * Lowercase roman list marker
     */
    public static final CssValue lowerRoman = new CssValue(69, 0, 1);
    /**
     * Uppercase roman list marker
     */
    public static final CssValue upperRoman = new CssValue(70, 0, 1);
    /**
     * Lowercase alphabet list marker
     */
    public static final CssValue lowerAlpha = new CssValue(71, 0, 1);
    /**
     * Uppercase alphabet list marker
     */
    public static final CssValue upperAlpha = new CssValue(72, 0, 1);

    static CssValue empty = new CssValue(0, 0, 0);
    static Hashtable<CssValue, CssValue> cache = new Hashtable<CssValue, CssValue>(256, 0.75f);

    int value, type, unit;

    /**
     * Creates a new CSS value
     * @param value The value of the transformation
     * @param type The type of the transformation
     */
    public CssValue(int value, int type) {
        this(value, type, 1);
    }

    /**
     * Creates a new CSS value with some unit of measure.
     * @param value The value of the transformation
     * @param type The type of the transformation
     * @param unit The unit of measure
     */
    public CssValue(int value, int type, int unit) {
        this.value = value;
        this.type = type;
        this.unit = unit;
    }

    /**
     * Creates a new CssValue.
     * @param value The value of the transformation
     * @param type The type of the transformation
     * @param unit The unit of measure
     */
    public static CssValue create(int value, int type, int unit) {
        return new CssValue(value, type, unit);
    }

    /**
     * Removes all cached transformations
     */
    public static void clearCache() {
        cache.clear();
    }

    /**
     * Returns true if this value is the same as another one (even if it is
     * not identical)
     */
    public boolean equals(Object anObject) {
        if (anObject == null) {
            return false;
        }
        if (anObject instanceof CssValue) {
            CssValue other = (CssValue) anObject;
            return other.value == value && other.type == type && other.unit == unit;
        }
        return false;
    }

    /**
     * Generates a hash code from unit, type and value
     */
    public int hashCode() {
        return ((unit << 5) + type << 16) + value;
    }

    /**
     * Converts the transformation into pixels. Pixel values are
     * returned as they are, anything else is resolved against
     * the parent size.
     * @param parentSize The container size if some relative value
     * is used
     */
    public int toPixels(int parentSize) {
        switch (type) {
            case 10:
                return value;
            default:
                return CssValues.resolveLength(this, parentSize);
        }
    }

    /**
     * Returns the value for the transformation
     * @return Value for this transformation
     */
    public int getValue() {
        return value;
    }

    /**
     * Returns the type for the transformation
     * @return The transformation type
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the unit of measure
     * @return The unit
     */
    public int getUnit() {
        return unit;
    }

    /**
     * Creates a transformation from the current transformation but with
     * another unit of measure
     */
    public CssValue withUnit(int newUnit) {
        if (newUnit != unit) {
            return create(value, type, newUnit);
        }
        return this;
    }

    /**
     * General percent, length or "auto" parser
     */
    public static CssValue parseValue(String theValue, int stringLength) {
        if (stringLength <= 0) {
            return null;
        }
        CssValue co = null;
        if ("auto" == theValue) {
            co = auto;
        } else if ((co = parsePercent(theValue, stringLength)) == null) {
            co = parseLength(theValue, stringLength);
        }
        return co;
    }

    /**
     * General percent or length parser
     */
    protected static CssValue parseOrZero(String margin, int stringLength) {
        CssValue co = null;
        if ((co = parsePercent(margin, stringLength)) == null) {
            if ((co = parseLength(margin, stringLength)) == null) {
                co = zero;
            }
        }
        return co;
    }

    /**
     * Line height parser
     */
    protected static CssValue parseLineHeight(String height) {
        CssValue p = null;
        if ("normal" == height) {
            p = normalValue;
        } else {
            int len = height.length();
            if ((p = parsePercent(height, len)) == null) {
                try {
                    p = create((int) (Float.parseFloat(height) * 100), 1, 1);
                } catch (Exception e) {
                    p = parseLength(height, height.length());
                }
            }
        }
        return p;
    }

    /**
     * Border width parser
     */
    protected static CssValue parseBorderWidth(String width, int stringLength) {
        CssValue p = null;
        if ("thin" == width) {
            p = thinWidth;
        } else if ("medium" == width) {
            p = mediumWidth;
        } else if ("thick" == width) {
            p = thickWidth;
        } else {
            p = parseLength(width, stringLength);
        }
        return p;
    }

    /**
     * Parses percentage and generates a percent transformation
     */
    public static CssValue parsePercent(String number, int len) {
        if (number.charAt(len - 1) == '%') {
            int percent;
            try {
                percent = (int) Float.parseFloat(number.substring(0, len - 1));
            } catch (Exception B) {
                percent = 100;
            }
            return create(percent, 1, 1);
        }
        return null;
    }

    /**
     * Length/numbers parser, returns null if length is not a valid
     * length but no error occured.
     */
    public static CssValue parseLength(String len, int stringLength) {
        CssValue co = null;
        if (Character.isDigit(len.charAt(stringLength - 1))) {
            try {
                co = create(Integer.parseInt(len) * 100, 4, 1);
            } catch (Exception x) {
            }
        } else {
            try {
                co = create((int) (Float.parseFloat(len.substring(0, stringLength - 2)) * 100), unitType(len.substring(stringLength - 2)), 1);
            } catch (Exception X) {
            }
        }
        return co;
    }

    /**
     * Unit type helper
     */
    protected static int unitType(final String unit) {
        String name = unit.intern();
        int type;
        if (name == "px") {
            type = 4;
        } else if (name == "pt") {
            type = 8;
        } else if (name == "em") {
            type = 2;
        } else if (name == "ex") {
            type = 3;
        } else if (name == "in") {
            type = 5;
        } else if (name == "cm") {
            type = 6;
        } else if (name == "mm") {
            type = 7;
        } else if (name == "pc") {
            type = 9;
        } else {
            type = 4;
        }
        return type;
    }

    /**
     * Border style parser
     */
    protected static CssValue parseBorderStyle(String style) {
        CssValue co = null;
        if ("none" == style) {
            co = none;
        } else if ("hidden" == style) {
            co = hidden;
        } else if ("dotted" == style) {
            co = dotted;
        } else if ("dashed" == style) {
            co = dashed;
        } else if ("solid" == style) {
            co = solid;
        } else if ("double" == style) {
            co = doubleStyle;
        } else if ("groove" == style) {
            co = groove;
        } else if ("ridge" == style) {
            co = ridge;
        } else if ("inset" == style) {
            co = inset;
        } else if ("outset" == style) {
            co = outset;
        }
        return co;
    }

    /**
     * Position parser
     */
    protected static CssValue parsePosition(String position) {
        CssValue co = null;
        if ("static" == position) {
            co = staticPosition;
        } else if ("relative" == position) {
            co = relativePosition;
        } else if ("absolute" == position) {
            co = absolutePosition;
        } else if ("fixed" == position) {
            co = fixedPosition;
        } else if ("anchored" == position) {
            co = anchoredPosition;
        }
        return co;
    }

    /**
     * Clear parser
     */
    public static CssValue parseClear(String clear) {
        CssValue co = null;
        if ("left" == clear) {
            co = left;
        } else if ("right" == clear) {
            co = right;
        } else if ("both" == clear || "all" == clear) {
            co = both;
        } else if ("none" == clear) {
            co = none;
        }
        return co;
    }

    /**
     * Display parser
     */
    protected static CssValue parseDisplay(String display) {
        CssValue co = null;
        if ("block" == display) {
            co = block;
        } else if ("inline" == display) {
            co = inline;
        } else if ("list-item" == display) {
            co = listItem;
        } else if ("none" == display) {
            co = none;
        } else if ("table" == display) {
            co = table;
        } else if ("table-row" == display) {
            co = tableRow;
        } else if ("table-header-group" == display) {
            co = tableHeaderGroup;
        } else if ("table-row-group" == display) {
            co = tableRowGroup;
        } else if ("table-footer-group" == display) {
            co = tableFooterGroup;
        } else if ("table-column" == display) {
            co = tableColumn;
        } else if ("table-column-group" == display) {
            co = tableColumnGroup;
        } else if ("table-cell" == display) {
            co = tableCell;
        } else if ("table-caption" == display) {
            co = tableCaption;
        } else if ("inline-table" == display) {
            co = inlineTable;
        }
        return co;
    }

    /**
     * Visibility parser
     */
    protected static CssValue parseVisibility(String visibility) {
        CssValue co = null;
        if ("hidden" == visibility) {
            co = hidden;
        } else if ("collapse" == visibility) {
            co = collapse;
        } else if ("visible" == visibility) {
            co = visible;
        }
        return co;
    }

    /**
     * Background repeat parser
     */
    protected static CssValue parseBackgroundRepeat(String theRepeat) {
        CssValue co = null;
        if ("repeat" == theRepeat) {
            co = repeat;
        } else if ("repeat-x" == theRepeat) {
            co = repeatX;
        } else if ("repeat-y" == theRepeat) {
            co = repeatY;
        } else if ("no-repeat" == theRepeat) {
            co = noRepeat;
        }
        return co;
    }

    /**
     * Background attachment parser
     */
    protected static CssValue parseBackgroundAttachment(String attachment) {
        CssValue co = null;
        if ("fixed" == attachment) {
            co = fixedPosition;
        } else if ("scroll" == attachment) {
            co = scroll;
        }
        return co;
    }

    /**
     * Vertical alignment parser
     */
    public static CssValue parseVerticalAlign(String align) {
        CssValue co = null;
        if ("sub" == align) {
            co = subscript;
        } else if ("super" == align) {
            co = superscript;
        } else if ("top" == align) {
            co = top;
        } else if ("text-top" == align) {
            co = textTop;
        } else if ("middle" == align || "center" == align || "absmiddle" == align) {
            co = middle;
        } else if ("bottom" == align) {
            co = bottom;
        } else if ("text-bottom" == align) {
            co = textBottom;
        } else if ("baseline" == align) {
            co = baseline;
        }
        return co;
    }

    /**
     * Font style parser
     */
    protected static CssValue parseFontStyle(String style) {
        CssValue co = null;
        if ("italic" == style) {
            co = italic;
        } else if ("oblique" == style) {
            co = italic;
        }
        return co;
    }

    /**
     * Font variant parser
     */
    protected static CssValue parseFontVariant(String variant) {
        return variant == "small-caps" ? smallCaps : oblique;
    }

    /**
     * Font weight parser
     */
    protected static CssValue parseFontWeight(String format) {
        CssValue co = null;
        if ("bold" == format) {
            co = boldWeight;
        } else if ("lighter" == format) {
            co = lighterWeight;
        } else if ("bolder" == format) {
            co = bolderWeight;
        } else if ("normal" == format) {
            co = normalWeight;
        } else {
            try {
                co = create(Integer.parseInt(format), 10, 1);
            } catch (Exception ex) {
            }
        }
        return co;
    }

    /**
     * Font size parser
     */
    protected static CssValue parseFontSize(String format) {
        CssValue co = null;
        if ("xx-small" == format) {
            co = xxSmallSize;
        } else if ("x-small" == format) {
            co = xSmallSize;
        } else if ("small" == format) {
            co = smallSize;
        } else if ("medium" == format) {
            co = mediumSize;
        } else if ("large" == format) {
            co = largeSize;
        } else if ("x-large" == format) {
            co = xLargeSize;
        } else if ("xx-large" == format) {
            co = xxLargeSize;
        } else if ("larger" == format) {
            co = largerSize;
        } else if ("smaller" == format) {
            co = smallerSize;
        } else {
            if ((co = parsePercent(format, format.length())) == null) {
                co = parseLength(format, format.length());
            }
        }
        return co;
    }

    /**
     * Font decoration parser
     */
    protected static CssValue parseTextDecoration(String deco) {
        CssValue co = null;
        if ("underline" == deco) {
            co = underline;
        } else if ("overline" == deco) {
            co = overline;
        } else if ("line-through" == deco) {
            co = lineThrough;
        } else if ("none" == deco) {
            co = none;
        }
        return co;
    }

    /**
     * Text alignment parser
     */
    public static CssValue parseTextAlign(String theAlign) {
        CssValue co = null;
        if ("left" == theAlign) {
            co = left;
        } else if ("center" == theAlign || "middle" == theAlign) {
            co = center;
        } else if ("right" == theAlign) {
            co = right;
        }
        return co;
    }

    /**
     * Background position parser
     */
    protected static CssValue parseBackgroundPosition(String theAlign) {
        CssValue co = null;
        if ("top" == theAlign || "left" == theAlign) {
            co = startPosition;
        } else if ("center" == theAlign) {
            co = centerPercent;
        } else if ("bottom" == theAlign || "right" == theAlign) {
            co = normalValue;
        } else {
            if ((co = parsePercent(theAlign, theAlign.length())) == null) {
                co = parseLength(theAlign, theAlign.length());
            }
        }
        return co;
    }

    /**
     * List position parser
     */
    protected static CssValue parseListPosition(String thePosition) {
        CssValue co = null;
        if ("outside" == thePosition) {
            co = outside;
        } else if ("inside" == thePosition) {
            co = inside;
        }
        return co;
    }

    /**
     * Parses top, bottom, left and right of a box side
     */
    protected static CssValue parseVerticalSide(String align) {
        CssValue co = null;
        if ("bottom" == align) {
            co = bottom;
        } else if ("left" == align) {
            co = left;
        } else if ("right" == align) {
            co = right;
        } else if ("top" == align) {
            co = top;
        }
        return co;
    }

    /**
     * List style parser
     */
    public static CssValue parseListStyle(String theStyle) {
        CssValue co = null;
        if ("disc" == theStyle) {
            co = disc;
        } else if ("circle" == theStyle) {
            co = circle;
        } else if ("square" == theStyle) {
            co = square;
        } else if ("decimal" == theStyle) {
            co = decimal;
        } else if ("lower-roman" == theStyle) {
            co = lowerRoman;
        } else if ("upper-roman" == theStyle) {
            co = upperRoman;
        } else if ("lower-alpha" == theStyle || "lower-latin" == theStyle) {
            co = lowerAlpha;
        } else if ("upper-alpha" == theStyle || "upper-latin" == theStyle) {
            co = upperAlpha;
        } else if ("none" == theStyle) {
            co = none;
        }
        return co;
    }
}
