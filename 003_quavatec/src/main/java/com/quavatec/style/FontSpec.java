/*
 * Describes a font by family, pixel size and style bits, and turns it into a java.awt.Font through
 * a static cache that also keeps each font's metrics. A static size scale, chosen by sizeIndex
 * plus sizeOffset into SIZE_TABLE, supplies the base size for new specs and for relative CSS
 * sizes. deriveFont applies a PropertySet's font properties to a copy and hands back the original
 * when nothing changed, so callers can detect a change by identity. The caches and the lookup key
 * are static and shared by every instance.
 */
package com.quavatec.style;

import com.quavatec.values.ColorResolver;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Hashtable;

public class FontSpec {
	/**
	 * These values match java.awt.Font's PLAIN, BOLD and ITALIC, so style is passed straight to
	 * the Font constructor.
	 */
	public static final int PLAIN = 0;
	public static final int ITALIC = 2;
	public static final int OBLIQUE = ITALIC;
	public static final int BOLD = 1;
	
	String family;
	int size;
	int style = 0;
	/**
	 * Applied only in getFont; equals and deriveFont ignore it.
	 */
	public int sizePercent = 100;
	
	static Hashtable fontCache = new Hashtable();
	static Hashtable metricsCache = new Hashtable();
	/**
	 * Reused for every cache lookup so no key is allocated; loadFont stores a fresh FontKey
	 * because this one is overwritten on the next call.
	 */
	static FontKey lookupKey = new FontKey();
	
	static final int MAX_INDEX = 8;	
	/**
	 * With the default sizeIndex 3 and sizeOffset 0 the base size is 14.
	 */
	static final int[] SIZE_TABLE = {8,10,12,14,16,22,28,32,36};	
	static int sizeOffset = 0;
	static int sizeIndex = 3;
	static String defaultFamily = "Serif";	
	
	
	static class FontKey {
		String family;
		int style;
		int size;
		
		FontKey() {}
		
		FontKey(String family, int style, int size) {
			this.family = family;
			this.style = style;
			this.size = size;
		}
		
		public int hashCode() {
			return family.hashCode() ^ size ^ style;
		}
		
		public boolean equals(Object obj) {
			if (obj instanceof FontKey) {
				FontKey key = (FontKey) obj;
				return (size == key.size) && (style == key.style) &&
					family.equals(key.family);
			}
			return false;
		}
	}	

	public FontSpec() {
		this(defaultFamily, getBaseSize(), PLAIN);
	}
	
	

	public FontSpec(String family, int size, int style) {
		// "Arial" in any letter case is mapped to the logical family SansSerif, here and in
		// deriveFont.
		if (family.equalsIgnoreCase("arial"))
			family = "SansSerif";
		this.family = family;
		this.size = size;
		this.style = style;
	}	
	
	public Object clone() {
		return new FontSpec(family, size, style);
	}	
	
	public boolean equals(Object obj) {
		if (obj instanceof FontSpec) {
			FontSpec ps = (FontSpec) obj;
			return size == ps.size && style == ps.style &&
				family.equals(ps.family);
		}
		return false;
	}	
	
	public static void setDefaultFamily(String name) {
		defaultFamily = name;
	}
	
	public static String getDefaultFamily() {
		return defaultFamily;
	}
	
	public static int getBaseSize() {
		return SIZE_TABLE[sizeIndex + sizeOffset];
	}

	public static void setSizeOffset(int off) {
		sizeOffset = off;
	}
	
	public static void setSizeIndex(int s) {
		sizeIndex = s;
	}
	
	public static int getTotalIndex() {
		return sizeIndex + sizeOffset;
	}
	
	public static int getSizeRelative(int incr) {
		return getSizeForIndex(sizeIndex + incr);
	}

	public static int getSizeForIndex(int index) {
		index = index + sizeOffset;
		// The index is clamped into 0..MAX_INDEX after sizeOffset is added, e.g. with offset 0 an
		// index of 10 gives 36 and -2 gives 8.
		if (index < 0) {
			index = 0;
		} else if (index > MAX_INDEX) {
			index = MAX_INDEX;
		}
		return SIZE_TABLE[index];
	}	
	
	/** returns a copy of the font changed by the font properties of the set,
	 *  or the font itself when nothing changes */
	public static FontSpec deriveFont(FontSpec font, PropertySet vs, ColorResolver cr) {
		// A copy is made only when hasProperties reports a match; otherwise the font is returned
		// unchanged.
		if (vs.hasProperties(2, 7936)) {
			FontSpec fs = (FontSpec) font.clone();
			Length val;
			if ((val = vs.get(PropertyKeys.FONT_FAMILY)) != null) {
				String family = (String) cr.lookup(val.getValue());
				// Only the first name of a family list is kept, e.g. "Arial, Helvetica" becomes
				// "Arial" and then SansSerif.
				int pos = family.indexOf(',');
				if (pos != -1) {
					family = family.substring(0, pos);
				}
				if (family.equalsIgnoreCase("arial"))
					family = "SansSerif";
				fs.family = family;
			}
			if ((val = vs.get(PropertyKeys.FONT_STYLE)) != null) {
				int v = val.getValue();
				// Only the value 46 changes the style, and only by adding ITALIC, so an inherited
				// ITALIC is never cleared here.
				if (v == 46) {
					fs.style |= ITALIC;
				}					
			}
			if ((val = vs.get(PropertyKeys.FONT_SIZE)) != null) {
				int unit = val.getUnit();

				// Unit 0 scales the base size by keywordScale, which gives 0 for unknown keywords,
				// later raised to 8 by loadFont; unit 1 with value 150 and base 14 gives 21; other
				// units resolve against the parent font's size.
				if (unit == 0) {
					fs.size = (int) (CssParser.keywordScale(val.getValue()) * getBaseSize());
				} else if (unit == 1) {
					fs.size = (val.getValue() * getBaseSize()) / 100;
				} else {
					fs.size = CssParser.toPixels(val, font.size);
				}
			}
			if ((val = vs.get(PropertyKeys.FONT_WEIGHT)) != null) {
				int v = val.getValue();
				// Weights of 500 and up add BOLD; lower weights leave an inherited BOLD in place.
				if (v >= 500) {
					fs.style |= BOLD;
				}
			}
			return fs.equals(font) ? font : fs;
		}
		return font;
	}	
	
	public void setSize(int sz) {
		size = sz;
	}
	
	public int getSize() {
		return size;
	}
	
	public void setStyle(int style) {
		this.style = style;
	}
	
	public void setFamily(String family) {
		this.family = family;
	}
	
	public Font getFont() {		
		int sz;
		if (sizePercent == 100) {
			sz = size;
		} else {
			// E.g. size 15 at 80 percent gives 12.
			sz = (size * sizePercent) / 100;
		}
		return loadFont(family, sz, style);	
	}
	
	public FontMetrics getFontMetrics() {
		return metricsOf(getFont());	
	}
		

	public static Font loadFont(String family, int size, int style) {
		Font font;
		lookupKey.family = family;
		
		// Sizes below 8 are raised to 8 before the lookup, so the cache key and the created Font
		// always agree.
		if (size < 8) size = 8;
		
		lookupKey.size = size;
		lookupKey.style = style;
		if ((font = (Font) fontCache.get(lookupKey)) == null) {
			font = new Font(family, style, size);
		
			// Metrics are fetched once, when the font is created, and stored keyed by the Font
			// object.
			FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);				
			FontKey key = new FontKey(family, style, size);
			fontCache.put(key, font);
			metricsCache.put(font, fm);
		}
		return font;
	}	
	
	public static FontMetrics metricsOf(Font font) {
		// Gives null for a Font not created through loadFont, since only those are in the cache.
		return (FontMetrics) metricsCache.get(font);
	}		
}
