/*
 * Converts CSS text values into numbers, colors and pixel sizes for the style parsers. Numbers go
 * through parseNumber, which yields NaN instead of throwing; lengths and font sizes split off a
 * two-character unit suffix, scale by a fixed factor per unit and, when signed, add the result to
 * a base. Keyword parsers return small int codes, with -1 for anything unrecognized. toPixels
 * works on already-parsed Length values, and unit names are interned so they can be compared with
 * == against string literals.
 */
package com.quavatec.style;

import com.quavatec.html.HtmlTables;

import java.awt.Color;
import java.util.StringTokenizer;

/**
 * Parsing routines used inside style declaration parsers. <P>
 *
 */
public class CssParser {
	
	/** parse a number */	
	public static double parseNumber(String val) {
		double dv = Double.NaN;
		// Text without a dot goes through Integer.parseInt, so a form such as "1e3" yields NaN;
		// any failed parse leaves NaN.
		if (val.indexOf('.') == -1) {
			try {
				dv = (double) Integer.parseInt(val);
			} catch (NumberFormatException e) {}			
		} else {
			try {
				dv = Double.valueOf(val).doubleValue();
			} catch (NumberFormatException e) {}
		}
		return dv;
	}	

	/** parse a number (percent --> return [0, 1]) */	
	public static double parseNumberOrPercent(String val, boolean isPercent) {
		if (! isPercent) return parseNumber(val);
		
		double dv = Double.NaN;
		boolean isPct = false;
		// A trailing percent sign is stripped and the number divided by 100, e.g. "50%" gives 0.5.
		if (val.charAt(val.length()-1) == '%') {
			isPct = true;
			val = val.substring(0, val.length()-1);
		}					
		if (val.indexOf('.') == -1) {
			try {
				dv = (double) Integer.parseInt(val);
			} catch (NumberFormatException e) {}			
		} else {
			try {
				dv = Double.valueOf(val).doubleValue();
			} catch (NumberFormatException e) {}
		}
		if (isPct && dv != Double.NaN) {
			dv = dv / 100.0;
		}
		return dv;
	}
	
	public static UnitValue parseLength(String val) {		
		val = val.trim();

		boolean isPercentage = false;
		String unit = "px";
		
		int len = val.length();
		if (len >= 2) {
			// The last two characters are taken as the unit unless the first is a digit or dot, so
			// "12" and "1.5" keep px while "12em" splits into "12" and "em"; values shorter than
			// two characters keep px.
			unit = val.substring(len-2);
			if (Character.isDigit(unit.charAt(0)) || unit.charAt(0) == '.') {
				if (unit.charAt(1) == '%') {
					isPercentage = true;
					val = val.substring(0, len-1);
				} else {
					unit = "px";
				}
			} else {
				val = val.substring(0, len-2);
			}
		}
		double floatVal = CssParser.parseNumber(val);
		return new UnitValue(floatVal, unit, isPercentage);
	}	
	
	/** resolve a length into pixels, added to the base size when signed */	
	public static double resolveLength(String val, double bs) {		
		val = val.trim();

		boolean relative = false;
		boolean isPercentage = false;
		
		char fc = val.charAt(0);
		// A leading sign makes the result an offset from bs, e.g. "-2pt" with bs 10 gives 10 +
		// (-2.5) = 7.5.
		if (fc == '+' || fc == '-') {
			relative = true;
		}
		
		double m = 1.0;
		String unit;
		int len = val.length();
		if (len < 2) {
			unit = "px";
		} else {
			unit = val.substring(len-2);
			if (Character.isDigit(unit.charAt(0)) || unit.charAt(0) == '.') {
				if (unit.charAt(1) == '%') {
					isPercentage = true;
					val = val.substring(0, len-1);
				}
				unit = "px";
			} else {
				val = val.substring(0, len-2);
			}
		}
		double floatVal = CssParser.parseNumber(val);
		unit = unit.intern();
		
		// Factors give pixels at 90 per inch, e.g. "2in" gives 180; units not listed, such as px,
		// keep factor 1.
		if (unit == "in") 		m = 72*1.25;
		else if (unit == "cm") 	m = 35.43307;
		else if (unit == "mm") 	m = 3.543307;	
		else if (unit == "pc") 	m = 12*1.25;
		else if (unit == "pt") 	m = 1.25;
		else if (unit == "em" || unit == "ex") m = 12;			
		
		floatVal *= m;
		if (isPercentage) {
			// Percentages are taken of a fixed 12, e.g. "50%" gives 6.
			floatVal = (12 * floatVal) / 100.0;
		}
		if (relative) {
			return bs + floatVal;
		}
		return floatVal;
	}
	
	public static Color parseColor(String val) {
		Color cl;
		// A three-digit hex color is widened by overlapping substrings, e.g. "#abc" becomes
		// "#aabbcc", before HtmlTables parses it.
		if (val.charAt(0) == '#' && val.length() == 4) {
			StringBuffer buf = new StringBuffer();
			buf.append(val.substring(0, 2));
			buf.append(val.substring(1, 3));
			buf.append(val.substring(2));
			buf.append(val.substring(3));
			cl = HtmlTables.parseColor(buf.toString());							
		} else if (val.startsWith("rgb")) {
			// Components are split on commas and spaces; a percentage scales to 0..255, e.g. "50%"
			// gives 127, every component is clamped to 0..255, and missing components stay 0.
			int start = val.indexOf('(') + 1;
			int end = val.indexOf(')');
			
			StringTokenizer stom = 
				new StringTokenizer(val.substring(start, end), ", ");
			
			int i = 0;
			int[] values = new int[3];
			
			while (i < 3 && stom.hasMoreTokens()) {
				String str = stom.nextToken();
				if (str.charAt(str.length()-1) == '%') {
					values[i] = 
						(HtmlTables.parseIntPrefix(str)*255)/100;
				} else {
					values[i] = HtmlTables.parseInt(str);
				}
				values[i] = Math.min(255, Math.max(values[i], 0));
				i++;
			}
			cl = new Color(values[0], values[1], values[2]);
		} else {
			cl = HtmlTables.parseColor(val);
		}
		return cl;		
	}	
	
	public static float[] parseFloatList(String str) {
		StringTokenizer tom = new StringTokenizer(str, " ,\n");
		// The array is sized by countTokens before reading; tokens split on space, comma and
		// newline, and an unparsable token becomes NaN.
		float[] array = new float[tom.countTokens()];
		int i = 0;
		while (tom.hasMoreTokens()) {
			array[i++] = (float) parseNumber(tom.nextToken());
		}
		return array;
	}
	
	/** scale factor of a font size keyword value, 0 if unknown */
	public static float keywordScale(int v) {
		// Any value not listed gives 0.
		float m = 0;
		switch (v) {
			case 4: m = 1.0f; break;
			case 50: m = 3.375f; break;
			case 51: m = 5.0625f; break;
			case 52: m = 1.5f; break;
			case 53: m = 0.9f; break;
			case 54: m = 0.95f; break;
			case 55: m = 2.25f; break;
			case 56: m = 0.8f; break;
			case 57: m = 0.7f; break;
		}
		return m;
	}	
	
	public static int resolveFontSize(String val, int bs) {
		val = val.trim();

		boolean relative = false;
		boolean isPercentage = false;
		
		char fc = val.charAt(0);
		if (fc == '+' || fc == '-') {
			relative = true;
		}
		
		String unit;
		int len = val.length();
		// val must have at least two characters; without a unit suffix the number is taken as
		// points unscaled, e.g. "12" gives 12, while "2in" gives 144 and em or ex multiply by the
		// base font size.
		unit = val.substring(len-2);
		if (Character.isDigit(unit.charAt(0)) && unit.charAt(1) != '%') {
			unit = "pt";
		} else if (unit.charAt(1) == '%') {
			isPercentage = true;
			val = val.substring(0, len-1);
		} else {
			val = val.substring(0, len-2);
		}
				
		float valf = HtmlTables.parseFloat(val);
		
		unit = unit.intern();
		
		if (unit == "in") 		valf *= 72.0f;
		else if (unit == "cm") 	valf *= 32.688f;
		else if (unit == "mm") 	valf *= 3.2688f;	
		else if (unit == "pc") 	valf *= 12.0f;
		else if (unit == "em" || unit == "ex") valf *= FontSpec.getBaseSize();
		
		if (isPercentage) {
			valf = (bs * valf) / 100.0f;
		}
		if (relative) {
			return bs + (int) valf;
		}
		return (int) valf;
	}	
	
	// -1 is unknown
	public static int parseFontStyle(String val) {
		// Returns 2, equal to FontSpec.ITALIC, for italic and oblique, 0 for normal and -1
		// otherwise.
		int ns = -1;
		val = val.toLowerCase().intern();
		if (val == "italic" || val == "oblique") {
			ns = 2;
		} else if (val == "normal") {
			ns = 0;
		}
		return ns;
	}
	
	public static int parseFontVariant(String val) {
		int vs = -1;		
		val = val.toLowerCase().intern();
		if (val == "small-caps") {
			vs = 1;
		} else if (val == "normal") {
			vs = 0;
		}
		return vs;
	}	
		
	public static int parseFontWeight(String val) {
		int vs = 400;
		// A leading digit means a numeric weight, and a malformed one such as "7x" gives -1;
		// keywords map to fixed weights, and any other word, including "normal", gives -1.
		if (Character.isDigit(val.charAt(0))) {
			try {
				vs = Integer.parseInt(val);
			} catch (Exception e) {
				vs = -1;
			}
		} else {
			val = val.toLowerCase().intern();
			if (val == "bold") {
				vs = 700;
			} else if (val == "bolder") {
				vs = 900;
			} else if (val == "light") {
				vs = 300;
			} else if (val == "lighter") {
				vs = 200;
			} else {
				vs = -1;
			}
		}
		return vs;
	}
		
	public static String extractArgument(String val) {
		int start = val.indexOf('(');
		// lastIndexOf keeps inner parentheses, e.g. "url(a(b).png)" gives "a(b).png"; null is
		// returned when either parenthesis is missing.
		int end = val.lastIndexOf(')');
				
		if (start >= 0 && end >= 0) {
			return val.substring(start+1, end);
		} else {
			return null;
		}
	}
	
	/** convert a length held in hundredths of its unit into pixels */
	public static int toPixels(Length v, int base) {
		int v2 = v.getValue();
		// E.g. unit 9 with value 200 gives 200*15/100 = 30, and unit 1 with value 150 and base 12
		// gives 18; units not listed only drop the hundredths.
		switch (v.getUnit()) {
			case 1: v2 *= base; break;
			case 2: v2 *= base; break;
			case 3: v2 = (int) (v2 * base * 0.5f); break;
			case 5: v2 *= 90; break;
			case 6: v2 = (int) (v2 * 35.43307f); break;
			case 7: v2 = (int) (v2 * 3.543307f); break;
			case 8: v2 = (int) (v2 * 1.25f); break;
			case 9: v2 *= 15; break;
		}
		return v2 / 100;
	}
}
