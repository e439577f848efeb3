/*
 * Holds text-decoration state as a bit set of line flags, a style code, a thickness and a Length,
 * and derives a new state from a PropertySet. apply returns the same instance when nothing
 * changed, so callers can test for a change by identity.
 */
package com.quavatec.style;

/** Value of text-decoration */
public class TextDecoration {
	public static final int NONE = 0;
	public static final int UNDERLINE = 0x1;
	public static final int OVERLINE = 0x2;
	public static final int LINE_THROUGH = 0x4;
	public static final int BLINK = 0x8;
	public static final TextDecoration DEFAULT = new TextDecoration(NONE, BLINK, 0, null);
	
	int flags;
	int style;
	int thickness;
	Length colorValue;
	
	public TextDecoration() {
	}
	
	public TextDecoration(int flags, int style, int thickness, Length value) {
		this.flags = flags;
		this.style = style;
		this.thickness = thickness;
		this.colorValue = value;
	}
	
	public Object clone() {
		return new TextDecoration(flags, style, thickness, colorValue);
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof TextDecoration) {
			TextDecoration td = (TextDecoration) obj;
			// colorValue is compared null-safely, and two null values count as equal.
			return td.flags == flags && td.style == style &&
				td.thickness == thickness &&
				(colorValue == null && td.colorValue == null || 
					td.colorValue != null && td.colorValue.equals(colorValue)
				);
		}
		return false;
	}
	
	public static TextDecoration apply(TextDecoration td, PropertySet vs) {
		int flags = td.flags;
		int style = td.style;
		Length colorVal = td.colorValue;
		Length val;
		
		if ((val = vs.get(PropertyKeys.TEXT_DECORATION_LINE)) != null) {
			switch (val.getValue()) {
				// Value 8 clears every line flag; the other values add a bit, so lines set by
				// enclosing styles accumulate.
				case 8: flags = NONE; break;
				case 58: flags |= OVERLINE; break;
				case 59: flags |= UNDERLINE; break;
				case 60: flags |= LINE_THROUGH; break;
			}
		}
		if ((val = vs.get(PropertyKeys.TEXT_DECORATION_STYLE)) != null) {
			style = val.getValue();
		}
		// The Length is replaced only when it is not equal to the current one, so an equal value
		// keeps the old reference and the identity check below sees no change.
		if ((val = vs.get(PropertyKeys.TEXT_DECORATION_COLOR)) != null && !val.equals(colorVal)) {
			colorVal = val;
		}
		if (flags != td.flags || style != td.style || colorVal != td.colorValue) {
			// A derived instance always has thickness 0, whatever td held.
			return new TextDecoration(flags, style, 0, colorVal);
		}
		return td;
	}
		
	public boolean hasValue() {
		return colorValue != null;		
	}
	
	/** resolve a length */	
	public int resolve(int bs) {
		// Unit 1 is a percentage of bs, e.g. value 150 with bs 10 gives 15; other units go through
		// toPixels, and without a value bs itself is returned.
		if (colorValue != null) {
			int v;
			if (colorValue.getUnit() == 1)
				v = (colorValue.getValue() * bs) / 100;
			else
				v = CssParser.toPixels(colorValue,  bs);
			return v;
		}
		return bs;		
	}	
	
	public int getFlags() 	{ return flags; }
	public int getStyle() 	{ return style; }
}
