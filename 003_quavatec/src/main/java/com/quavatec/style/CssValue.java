/*
 * Represents a parsed CSS value as an integer value, a unit code and a scale, and turns property
 * strings into such values. Keyword values are shared constants, while lengths and percentages are
 * built per call through of. Each parseX method maps known words to constants and returns null for
 * anything else, so callers must test for null; parse, parseOrDefault, parseFontSize and
 * parseLineHeight fall back to parsePercent and then parseNumber. Most keyword tests compare with
 * ==, so they match only interned strings; unitCode and parseBorderStyle intern their input first.
 * resolve sends every unit except 10 to CssParser.toPixels.
 */
package com.quavatec.style;

import com.quavatec.render.ColorResolver;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Equality and hashing use all three fields, so constants built from the same numbers, such as
 * BLOCK and INSET or INLINE and AUTO, are equal and hash alike; code that needs to tell them apart
 * cannot rely on equals.
 */
public class CssValue {

  /**
   * DEFAULT_LENGTH is zero in unit 10, the absolute-number unit, so resolve returns 0 for it
   * without calling toPixels.
   */
  public static final CssValue DEFAULT_LENGTH = new CssValue(0, 10, 1);
  public static final CssValue AUTO = new CssValue(1, 0, 1);
  /**
   * Border keyword widths are the plain unit-10 numbers 1, 2 and 3, not scaled, whereas a parsed
   * length such as "2px" is stored by parseNumber as 200 in unit 4.
   */
  public static final CssValue BORDER_THIN = new CssValue(1, 10, 1);
  public static final CssValue BORDER_MEDIUM = new CssValue(2, 10, 1);
  public static final CssValue BORDER_THICK = new CssValue(3, 10, 1);
  public static final CssValue NONE = new CssValue(8, 0, 1);
  public static final CssValue HIDDEN = new CssValue(9, 0, 1);
  public static final CssValue DOTTED = new CssValue(11, 0, 1);
  public static final CssValue DASHED = new CssValue(10, 0, 1);
  public static final CssValue SOLID = new CssValue(12, 0, 1);
  public static final CssValue FILL = new CssValue(13, 0, 1);
  public static final CssValue GROOVE = new CssValue(14, 0, 1);
  public static final CssValue RIDGE = new CssValue(15, 0, 1);
  public static final CssValue INSET = new CssValue(16, 0, 1);
  public static final CssValue OUTSET = new CssValue(17, 0, 1);
  public static final CssValue STATIC = new CssValue(18, 0, 1);
  public static final CssValue RELATIVE = new CssValue(19, 0, 1);
  public static final CssValue ABSOLUTE = new CssValue(20, 0, 1);
  public static final CssValue ANCHORED = new CssValue(82, 0, 1);
  public static final CssValue FIXED = new CssValue(21, 0, 1);
  public static final CssValue LEFT = new CssValue(22, 0, 1);
  public static final CssValue RIGHT = new CssValue(23, 0, 1);
  public static final CssValue CENTER = new CssValue(61, 0, 1);
  public static final CssValue BOTH = new CssValue(24, 0, 1);
  public static final CssValue BLOCK = new CssValue(16, 0, 1);
  public static final CssValue INLINE = new CssValue(1, 0, 1);
  public static final CssValue LIST_ITEM = new CssValue(48, 0, 1);
  public static final CssValue TABLE = new CssValue(272, 0, 1);
  public static final CssValue INLINE_TABLE = new CssValue(257, 0, 1);
  public static final CssValue TABLE_HEADER_GROUP = new CssValue(196624, 0, 1);
  public static final CssValue TABLE_FOOTER_GROUP = new CssValue(327696, 0, 1);
  public static final CssValue TABLE_CAPTION = new CssValue(528, 0, 1);
  public static final CssValue TABLE_ROW = new CssValue(1040, 0, 1);
  public static final CssValue TABLE_ROW_GROUP = new CssValue(65552, 0, 1);
  public static final CssValue TABLE_COLUMN = new CssValue(8192, 0, 1);
  public static final CssValue TABLE_COLUMN_GROUP = new CssValue(4096, 0, 1);
  public static final CssValue TABLE_CELL = new CssValue(2064, 0, 1);

  public static final CssValue REPEAT = new CssValue(33, 0, 1);
  public static final CssValue REPEAT_X = new CssValue(34, 0, 1);
  public static final CssValue REPEAT_Y = new CssValue(35, 0, 1);
  public static final CssValue NO_REPEAT = new CssValue(36, 0, 1);
  public static final CssValue SCROLL = new CssValue(37, 0, 1);

  public static final CssValue BASELINE = new CssValue(45, 0, 1);
  public static final CssValue SUB = new CssValue(38, 0, 1);
  public static final CssValue SUPER = new CssValue(39, 0, 1);
  public static final CssValue TOP = new CssValue(40, 0, 1);
  public static final CssValue TEXT_TOP = new CssValue(41, 0, 1);
  public static final CssValue BOTTOM = new CssValue(42, 0, 1);
  public static final CssValue TEXT_BOTTOM = new CssValue(43, 0, 1);
  public static final CssValue MIDDLE = new CssValue(44, 0, 1);

  public static final CssValue ITALIC = new CssValue(46, 0, 1);
  public static final CssValue NORMAL_VARIANT = new CssValue(47, 0, 1);
  public static final CssValue SMALL_CAPS = new CssValue(48, 0, 1);
  /**
   * NORMAL_LINE_HEIGHT is 100 in unit 1, a percentage, and parseBackgroundPosition also returns it
   * for bottom and right as 100 percent.
   */
  public static final CssValue NORMAL_LINE_HEIGHT = new CssValue(100, 1, 1);
  public static final CssValue NORMAL_WEIGHT = new CssValue(400, 0, 1);
  public static final CssValue BOLD = new CssValue(700, 0, 1);
  public static final CssValue LIGHTER = new CssValue(49, 0, 1);
  public static final CssValue BOLDER = new CssValue(50, 0, 1);

  public static final CssValue XX_SMALL = new CssValue(57, 0, 1);
  public static final CssValue X_SMALL = new CssValue(56, 0, 1);
  public static final CssValue SMALL = new CssValue(53, 0, 1);
  public static final CssValue MEDIUM = new CssValue(4, 0, 1);
  public static final CssValue LARGE = new CssValue(52, 0, 1);
  public static final CssValue X_LARGE = new CssValue(50, 0, 1);
  public static final CssValue XX_LARGE = new CssValue(51, 0, 1);
  public static final CssValue LARGER = new CssValue(55, 0, 1);
  public static final CssValue SMALLER = new CssValue(54, 0, 1);
  public static final CssValue UNDERLINE = new CssValue(59, 0, 1);
  public static final CssValue OVERLINE = new CssValue(58, 0, 1);
  public static final CssValue LINE_THROUGH = new CssValue(60, 0, 1);
  public static final CssValue KEYWORD_62 = new CssValue(62, 0, 1);
  /**
   * CENTER_VERTICAL and TOP_LEFT are the unit-1 percentages 50 and 0 that parseBackgroundPosition
   * returns for center and for top or left.
   */
  public static final CssValue CENTER_VERTICAL = new CssValue(50, 1, 1);
  public static final CssValue TOP_LEFT = new CssValue(0, 1, 1);

  public static final CssValue COLLAPSE = new CssValue(30, 0, 1);
  public static final CssValue VISIBLE = new CssValue(29, 0, 1);

  public static final CssValue OUTSIDE = new CssValue(63, 0, 1);
  public static final CssValue INSIDE = new CssValue(64, 0, 1);
  public static final CssValue DISC = new CssValue(65, 0, 1);
  public static final CssValue CIRCLE = new CssValue(66, 0, 1);
  public static final CssValue SQUARE = new CssValue(67, 0, 1);
  public static final CssValue DECIMAL = new CssValue(68, 0, 1);
  public static final CssValue LOWER_ROMAN = new CssValue(69, 0, 1);
  public static final CssValue UPPER_ROMAN = new CssValue(70, 0, 1);
  public static final CssValue LOWER_ALPHA = new CssValue(71, 0, 1);
  public static final CssValue UPPER_ALPHA = new CssValue(72, 0, 1);

  public static final CssValue UPPERCASE = new CssValue(83, 0, 1);
  public static final CssValue LOWERCASE = new CssValue(84, 0, 1);

  /**
   * UNSET has scale 0, so it is never equal to any of the scale-1 constants above.
   */
  static CssValue UNSET = new CssValue(0, 0, 0);
  static Hashtable CACHE = new Hashtable(256, 0.75F);

  // unit codes: 0 keyword, 1 percent, 2-9 lengths (em, ex, px, in, cm, mm, pt, pc),
  // 10 absolute number, 23 clip rectangle handle
  int value;
  int unit;
  /**
   * scale is 1 from the two-argument constructor and from every parse method except parseClip,
   * which passes its caller's scale through.
   */
  int scale;

  public CssValue(int value, int unit) {
    this(value, unit, 1);
  }

  public CssValue(int value, int unit, int scale) {
    this.value = value;
    this.unit = unit;
    this.scale = scale;
  }

  /**
   * Always allocates a new instance, so parsed values must be compared with equals rather than ==.
   */
  public static CssValue of(int value, int unit, int scale) {
    return new CssValue(value, unit, scale);
  }

  public static void clearCache() {
    CACHE.clear();
  }

  /**
   * Returns false for null and for any object that is not a CssValue; otherwise value, unit and
   * scale must all match.
   */
  public boolean equals(Object other) {
    if (other == null) return false;
    if (other instanceof CssValue) {
      CssValue otherValue = (CssValue)other;
      return (otherValue.value == this.value &&
              otherValue.unit == this.unit &&
              otherValue.scale == this.scale);
    } else {
      return false;
    }
  }

  public int hashCode() {
    // Shift binds looser than +, so this is ((scale << 5) + unit) << 16 plus value; for 12px,
    // stored as (1200, 4, 1), that is 36 << 16 + 1200 = 2360496. Equal values always hash alike,
    // as equals requires.
    return ((this.scale << 5) + this.unit << 16) + this.value;
  }

  /**
   * Unit 10 values are already absolute and come back unchanged; every other unit, keywords and
   * percentages included, is handed to CssParser.toPixels with baseLength.
   */
  public int resolve(int baseLength) {
    switch (this.unit) {
    case 10:
      return this.value;
    default:
      return CssParser.toPixels(this, baseLength);
    }
  }

  public int getValue() {
    return this.value;
  }

  public int getUnit() {
    return this.unit;
  }

  public int getScale() {
    return this.scale;
  }

  /**
   * Returns this when the scale already matches, so the result may be a shared keyword constant;
   * the receiver is never changed in place.
   */
  public CssValue withScale(int newScale) {
    if (newScale != this.scale)
      return CssValue.of(this.value, this.unit, newScale);
    else
      return this;
  }


  /**
   * Stateless parsers for CSS value strings.
   */
  public static CssValue parse(String blob, int length) {
    // A non-positive length returns null before the helpers call charAt, which would otherwise
    // fail on index -1.
    if (length <= 0) return null;
    CssValue value = null;
    // auto is tested by reference, so only an interned "auto" maps to AUTO; any other string goes
    // to the percent parser and then the number parser.
    if (blob == "auto") {
      value = AUTO;
    } else {
      value = parsePercent(blob, length);
      if (value == null) {
        value = parseNumber(blob, length);
      }
    }
    return value;
  }

  /**
   * Never returns null: anything that is neither a percentage nor a number becomes DEFAULT_LENGTH.
   * Unlike parse it has no length check, so length must be at least 1.
   */
  protected static CssValue parseOrDefault(String blob, int length) {
    CssValue value = null;
    value = parsePercent(blob, length);
    if (value == null) {
      value = parseNumber(blob, length);
    }
    if (value == null) {
      value = CssValue.DEFAULT_LENGTH;
    }
    return value;
  }

  protected static CssValue parseLineHeight(String blob) {
    CssValue height = null;
    if (blob == "normal") {
      height = NORMAL_LINE_HEIGHT;
    } else {
      height = CssValue.parsePercent(blob, blob.length());
      if (height == null) {
        // A bare number is a multiplier stored as a percentage: "1.5" becomes 150 in unit 1 and
        // "2" becomes 200, so an integer never reaches parseNumber as pixels. A string with a unit
        // suffix such as "1.5em" fails parseFloat and falls through to parseNumber.
        try {
          float mult = Float.parseFloat(blob);
          height = CssValue.of((int)(mult * 100), 1, 1);
        } catch (Exception ex) {
          height = CssValue.parseNumber(blob, blob.length());
        }
      }
    }
    return height;
  }

  /**
   * Keywords give the unscaled unit-10 constants; anything else goes to parseNumber and may come
   * back null.
   */
  protected static CssValue parseBorderWidth(String blob, int length) {
    CssValue width = null;
    if (blob == "thin") {
      width = BORDER_THIN;
    } else if (blob == "medium") {
      width = BORDER_MEDIUM;
    } else if (blob == "thick") {
      width = BORDER_THICK;
    } else {
      width = CssValue.parseNumber(blob, length);
    }
    return width;
  }

  public static CssValue parsePercent(String blob, int length) {
    CssValue value = null;
    // Needs length of at least 1 and equal to the string's length; the digits before the percent
    // sign are kept as written, not multiplied by 100, so "50%" becomes (50, 1, 1).
    if (blob.charAt(length - 1) == '%') {
      String digits = blob.substring(0, length - 1);
      // A fraction is cut off, so "12.5%" gives 12; if the digits do not parse, as in "%", the
      // value stays 100.
      int number = 100;
      try {
        number = (int) Float.parseFloat(digits);
      } catch (Exception ex) {}
      value = CssValue.of(number, 1, 1);
    } else {
      value = null;
    }
    return value;
  }

  public static CssValue parseNumber(String blob, int length) {
    CssValue value = null;
    // A trailing digit means a unitless integer taken as unit 4: "12" becomes (1200, 4, 1), while
    // "1.5" fails parseInt and yields null. parseInt reads the whole blob, so length is expected
    // to equal blob.length().
    if (Character.isDigit(blob.charAt(length - 1))) {
      try {
        value = CssValue.of(Integer.parseInt(blob) * 100, 4, 1);
      } catch (Exception e) {}
    } else {
      // Otherwise the last two characters are the unit and the rest a float scaled by 100 and
      // truncated: "1.5em" becomes (150, 2, 1) and "0.555px" becomes (55, 4, 1). Any failure, such
      // as a one-character blob whose substring end is -1, is swallowed and yields null.
      try {
        float length_value = Float.parseFloat(blob.substring(0, length - 2));
        int integer_value = (int)(length_value * 100.0F);
        int unit = unitCode(blob.substring(length - 2));
        value = CssValue.of(integer_value, unit, 1);
      } catch (Exception e) {}
    }
    return value;
  }

  /**
   * Interns its argument so == matches any equal string; an unknown suffix such as "vh" falls back
   * to 4, the same code as px.
   */
  protected static int unitCode(String unit) {
    int unitCode;
    String interned = unit.intern();
    if (interned == "px") {
      unitCode = 4;
    } else if (interned == "pt") {
      unitCode = 8;
    } else if (interned == "em") {
      unitCode = 2;
    } else if (interned == "ex") {
      unitCode = 3;
    } else if (interned == "in") {
      unitCode = 5;
    } else if (interned == "cm") {
      unitCode = 6;
    } else if (interned == "mm") {
      unitCode = 7;
    } else if (interned == "pc") {
      unitCode = 9;
    } else {
      unitCode = 4;
    }
    return unitCode;
  }

  protected static CssValue parseBorderStyle(String blob) {
    // Interns first, so unlike most parsers here it accepts non-interned strings; an unknown style
    // returns null.
    String interned = blob.intern();
    CssValue value = null;
    if (interned == "none") {
      value = NONE;
    } else if (interned == "hidden") {
      value = HIDDEN;
    } else if (interned == "dotted") {
      value = DOTTED;
    } else if (interned == "dashed") {
      value = DASHED;
    } else if (interned == "solid") {
      value = SOLID;
    } else if (interned == "double") {
      value = SOLID;
    } else if (interned == "groove") {
      value = GROOVE;
    } else if (interned == "ridge") {
      value = RIDGE;
    } else if (interned == "inset") {
      value = INSET;
    } else if (interned == "outset") {
      value = OUTSET;
    }
    return value;
  }

  protected static CssValue parsePosition(String blob) {
    CssValue value = null;
    if (blob == "static") {
      value = STATIC;
    } else if (blob == "relative") {
      value = RELATIVE;
    } else if (blob == "absolute") {
      value = ABSOLUTE;
    } else if (blob == "fixed") {
      value = FIXED;
    } else if (blob == "anchored") {
      value = ANCHORED;
    }
    return value;
  }

  /**
   * Parse a clear mode from the string 'blob'.
   */
  public static CssValue parseClear(String blob) {
    CssValue value = null;
    if (blob == "left") {
      value = LEFT;
    } else if (blob == "right") {
      value = RIGHT;
    } else if (blob == "both" || blob == "all") {
      value = BOTH;
    } else if (blob == "none") {
      value = NONE;
    }
    return value;
  }

  protected static CssValue parseDisplay(String blob) {
    CssValue value = null;
    if (blob == "block") {
      value = BLOCK;
    } else if (blob == "inline") {
      value = INLINE;
    } else if (blob == "list-item") {
      value = LIST_ITEM;
    } else if (blob == "none") {
      value = NONE;
    } else if (blob == "table") {
      value = TABLE;
    } else if (blob == "table-row") {
      value = TABLE_ROW;
    } else if (blob == "table-header-group") {
      value = TABLE_HEADER_GROUP;
    } else if (blob == "table-row-group") {
      value = TABLE_ROW_GROUP;
    } else if (blob == "table-footer-group") {
      value = TABLE_FOOTER_GROUP;
    } else if (blob == "table-column") {
      value = TABLE_COLUMN;
    } else if (blob == "table-column-group") {
      value = TABLE_COLUMN_GROUP;
    } else if (blob == "table-cell") {
      value = TABLE_CELL;
    } else if (blob == "table-caption") {
      value = TABLE_CAPTION;
    } else if (blob == "inline-table") {
      value = INLINE_TABLE;
    }
    return value;
  }

  protected static CssValue parseVisibilityMode(String blob) {
    CssValue value = null;
    if (blob == "hidden") {
      value = HIDDEN;
    } else if (blob == "collapse") {
      value = COLLAPSE;
    } else if (blob == "visible") {
      value = VISIBLE;
    }
    return value;
  }

  protected static CssValue parseBackgroundRepeat(String blob) {
    CssValue value = null;
    if (blob == "repeat") {
      value = REPEAT;
    } else if (blob == "repeat-x") {
      value = REPEAT_X;
    } else if (blob == "repeat-y") {
      value = REPEAT_Y;
    } else if (blob == "no-repeat") {
      value = NO_REPEAT;
    }
    return value;
  }

  protected static CssValue parseBackgroundAttachment(String blob) {
    CssValue value = null;
    if (blob == "fixed") {
      value = FIXED;
    } else if (blob == "scroll") {
      value = SCROLL;
    }
    return value;
  }

  public static CssValue parseVerticalAlign(String blob) {
    CssValue value = null;
    if (blob == "sub") {
      value = SUB;
    } else if (blob == "super") {
      value = SUPER;
    } else if (blob == "top") {
      value = TOP;
    } else if (blob == "text-top") {
      value = TEXT_TOP;
    } else if (blob == "middle" ||
               blob == "center" ||
               blob == "absmiddle") {
      value = MIDDLE;
    } else if (blob == "bottom") {
      value = BOTTOM;
    } else if (blob == "text-bottom") {
      value = TEXT_BOTTOM;
    } else if (blob == "baseline") {
      value = BASELINE;
    }
    return value;
  }

  protected static CssValue parseFontStyle(String blob) {
    CssValue value = null;
    if (blob == "italic") {
      value = ITALIC;
    } else if (blob == "oblique") {
      value = ITALIC;
    }
    return value;
  }

  protected static CssValue parseFontVariant(String blob) {
    return (blob == "small-caps" ? SMALL_CAPS : NORMAL_VARIANT);
  }

  protected static CssValue parseFontWeight(String blob) {
    CssValue weight = null;
    if (blob == "bold") {
      weight = BOLD;
    } else if (blob == "lighter") {
      weight = LIGHTER;
    } else if (blob == "bolder") {
      weight = BOLDER;
    } else if (blob == "normal") {
      weight = NORMAL_WEIGHT;
    } else {
      try {
        // Numeric weights become unit 10, so "400" gives (400, 10, 1), which is not equal to
        // NORMAL_WEIGHT (400, 0, 1), and "700" is likewise not equal to BOLD. A non-numeric
        // unknown word yields null.
        weight = CssValue.of(Integer.parseInt(blob), 10, 1);
      } catch (Exception ex) {
        weight = null;
      }
    }
    return weight;
  }

  protected static CssValue parseFontSize(String blob) {
    CssValue size = null;
    if (blob == "xx-small") {
      size = XX_SMALL;
    } else if (blob == "x-small") {
      size = X_SMALL;
    } else if (blob == "small") {
      size = SMALL;
    } else if (blob == "medium") {
      size = MEDIUM;
    } else if (blob == "large") {
      size = LARGE;
    } else if (blob == "x-large") {
      size = X_LARGE;
    } else if (blob == "xx-large") {
      size = XX_LARGE;
    } else if (blob == "larger") {
      size = LARGER;
    } else if (blob == "smaller") {
      size = SMALLER;
    } else {
      // Non-keywords go through the same percent-then-number chain as parse: "120%" becomes (120,
      // 1, 1) and "12pt" becomes (1200, 8, 1). The blob must not be empty.
      size = CssValue.parsePercent(blob, blob.length());
      if (size == null) {
        size = CssValue.parseNumber(blob, blob.length());
      }
    }
    return size;
  }

  protected static CssValue parseTextTransform(String blob) {
    CssValue value = null;
    if (blob == "uppercase") {
      value = UPPERCASE;
    } else if (blob == "lowercase") {
      value = LOWERCASE;
    }
    return value;
  }

  protected static CssValue parseTextDecoration(String blob) {
    CssValue value = null;
    if (blob == "underline") {
      value = UNDERLINE;
    } else if (blob == "overline") {
      value = OVERLINE;
    } else if (blob == "line-through") {
      value = LINE_THROUGH;
    } else if (blob == "none") {
      value = NONE;
    }
    return value;
  }

  public static CssValue parseTextAlign(String blob) {
    CssValue value = null;
    if (blob == "left") {
      value = LEFT;
    } else if (blob == "right") {
      value = RIGHT;
    } else if (blob == "center" || blob == "middle") {
      value = CENTER;
    }
    return value;
  }

  protected static CssValue parseBackgroundPosition(String blob) {
    CssValue value = null;
    // Keywords become unit-1 percentages, 0 for top or left, 50 for center and 100 for bottom or
    // right; anything else is read by parsePercent and then parseNumber.
    if (blob == "top" || blob == "left") {
      value = TOP_LEFT;
    } else if (blob == "center") {
      value = CENTER_VERTICAL;
    } else if (blob == "bottom" || blob == "right") {
      value = NORMAL_LINE_HEIGHT;
    } else {
      value = CssValue.parsePercent(blob, blob.length());
      if (value == null) {
        value = CssValue.parseNumber(blob, blob.length());
      }
    }
    return value;
  }

  protected static CssValue parseListPosition(String blob) {
    CssValue value = null;
    if (blob == "outside") {
      value = OUTSIDE;
    } else if (blob == "inside") {
      value = INSIDE;
    }
    return value;
  }

  protected static CssValue parseFloatSide(String blob) {
    CssValue value = null;
    if (blob == "bottom") {
      value = BOTTOM;
    } else if (blob == "left") {
      value = LEFT;
    } else if (blob == "right") {
      value = RIGHT;
    } else if (blob == "top") {
      value = TOP;
    }
    return value;
  }

  protected static CssValue parseOverflow(String blob) {
    CssValue value = null;
    if (blob == "hidden") {
      value = HIDDEN;
    } else if (blob == "visible") {
      value = VISIBLE;
    } else if (blob == "scroll") {
      value = SCROLL;
    }
    return value;
  }

  public static CssValue parseListStyleType(String blob) {
    CssValue value = null;
    if (blob == "disc") {
      value = DISC;
    } else if (blob == "circle") {
      value = CIRCLE;
    } else if (blob == "square") {
      value = SQUARE;
    } else if (blob == "decimal") {
      value = DECIMAL;
    } else if (blob == "lower-roman") {
      value = LOWER_ROMAN;
    } else if (blob == "upper-roman") {
      value = UPPER_ROMAN;
    } else if (blob == "lower-alpha" || blob == "lower-latin") {
      value = LOWER_ALPHA;
    } else if (blob == "upper-alpha" || blob == "upper-latin") {
      value = UPPER_ALPHA;
    } else if (blob == "none") {
      value = NONE;
    }
    return value;
  }

  /**
   * A rectangle result is not a length but a handle: c.register takes the BoxValues and its int
   * return becomes the value, with unit 23 and the caller's scale. Strings other than auto and
   * rect forms return null.
   */
  static CssValue parseClip(ColorResolver c, String s, int scale) {
    CssValue result;
    if (s == "auto") {
      result = AUTO;
    } else if (s.startsWith("rect")) {
      // Reading starts after the first '(' found from index 4; if there is none, indexOf gives -1
      // and max keeps the start at 4, just past "rect". The string must contain ')', since last is
      // the substring end.
      int first = Math.max(4, s.indexOf('(', 4) + 1);
      int last = s.lastIndexOf(')');
      BoxValues rect = new BoxValues();
      // Tokens are split on spaces only, so a comma-separated form such as "1px," reaches
      // parseNumber with the comma, yields null and leaves that side unset.
      StringTokenizer t = new StringTokenizer(s.substring(first, last), " ");
      // At most four tokens are read and any extra ones are ignored; a token that fails to parse
      // still uses up its position.
      for (int offset = 0; t.hasMoreTokens() && offset < 4; offset++) {
        String token = t.nextToken();
        CssValue number = CssValue.parseNumber(token, token.length());
        if (number != null) {
          // Positions map in the order top, right, bottom, left: "rect(5px 10px 15px 20px)" sets
          // top to (500, 4, 1) and left to (2000, 4, 1).
          switch (offset) {
          case 0: rect.top = number; break;
          case 1: rect.right = number; break;
          case 2: rect.bottom = number; break;
          case 3: rect.left = number; break;
          default: break;
          }
        }
      }
      result = new CssValue(c.register(rect), 23, scale);
    } else {
      result = null;
    }
    return result;
  }
}
