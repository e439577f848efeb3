/*
 * Builds the font of each box by inheritance. applyStyle starts from the parent's FontSpec and
 * changes only the family, the italic and bold bits and the size that the box's properties set.
 * When the box sets none of these, it returns the parent object itself, so several boxes may share
 * one instance. createFont and getFontMetrics go through two static caches shared by every box, so
 * equal family, style and size give one Font object, and its metrics are fetched from the toolkit
 * once.
 */
package com.quavatec.css;

import com.quavatec.util.GrowableArray;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Hashtable;

/**
 * The inherited font of a box: family, style bits (java.awt.Font PLAIN, BOLD,
 * ITALIC) and size in pixels. Fonts and their metrics are cached.
 */
public class FontSpec {

    /**
     * Pixel size of text with no size set, and the base of the absolute size keywords in
     * resolveSize.
     */
    static final int BASE_SIZE = 14;
    /**
     * Keyed by "family-style-size", e.g. "Serif-1-14" for bold 14 pixel Serif, since Font.BOLD is
     * 1.
     */
    static Hashtable fonts = new Hashtable();
    /**
     * Keyed by the Font objects that getFont hands out.
     */
    static Hashtable metrics = new Hashtable();

    String family = "Serif";
    int style = Font.PLAIN;
    int size = BASE_SIZE;

    /**
     * Returns the font of a box: the parent's font changed by the font
     * properties of the box, or the parent's font itself when none is set.
     */
    public static FontSpec applyStyle(FontSpec parent, PropertyMap props, GrowableArray styles) {
        CssValue family = props.getEntry(CssConstants.KEY_FONT_FAMILY), italic = props.getEntry(CssConstants.KEY_FONT_STYLE),
            weight = props.getEntry(CssConstants.KEY_FONT_WEIGHT), size = props.getEntry(CssConstants.KEY_FONT_SIZE);
        if (family == null && italic == null && weight == null && size == null)
            return parent;
        FontSpec fs = new FontSpec();
        // The family value is an index into styles, whose entry is the CSS family list; mapFamily
        // turns it into a Java font name.
        fs.family = family == null ? parent.family : mapFamily((String) styles.get(family.getValue()));
        fs.style = parent.style;
        // Any font-style value other than 46 clears the italic bit rather than keeping the
        // parent's.
        if (italic != null)
            fs.style = italic.getValue() == 46 ? fs.style | Font.ITALIC : fs.style & ~Font.ITALIC;
        if (weight != null) {
            // e.g. 700 sets BOLD and 400 clears it; bolder always sets and lighter always clears,
            // whatever the parent's weight was.
            int w = weight.getValue();
            // 50 is bolder, 49 lighter, else a weight from 100 to 900
            fs.style = w == 50 || (w != 49 && w >= 600) ? fs.style | Font.BOLD : fs.style & ~Font.BOLD;
        }
        fs.size = size == null ? parent.size : resolveSize(size, parent.size);
        return fs;
    }

    /**
     * Keywords (type 0) give fixed fractions of BASE_SIZE, e.g. 57 gives 14*3/5 = 8. Only 55 and
     * 54 scale the parent, e.g. 14*6/5 = 16, and unknown keywords give 14. Lengths use the parent
     * size as the em base: 150 in ems with parent 14 gives 21. The result is at least 1.
     */
    static int resolveSize(CssValue v, int parentSize) {
        if (v.getType() == 0) {
            switch (v.getValue()) {
                case 57: return BASE_SIZE * 3 / 5;
                case 56: return BASE_SIZE * 3 / 4;
                case 53: return BASE_SIZE * 8 / 9;
                case 52: return BASE_SIZE * 6 / 5;
                case 50: return BASE_SIZE * 3 / 2;
                case 51: return BASE_SIZE * 2;
                case 55: return parentSize * 6 / 5;
                case 54: return parentSize * 5 / 6;
                default: return BASE_SIZE;
            }
        }
        return Math.max(1, CssValues.resolveLength(v, parentSize));
    }

    /**
     * Only the first name of a comma list counts, with quotes blanked and the name lower-cased.
     * "'Times New Roman', serif" gives "Serif", while an unmatched "Georgia" comes back as
     * "georgia".
     */
    static String mapFamily(String list) {
        int comma = list.indexOf(',');
        String name = (comma < 0 ? list : list.substring(0, comma)).replace('"', ' ').replace('\'', ' ').trim().toLowerCase();
        if (name.equals("serif") || name.startsWith("times"))
            return "Serif";
        if (name.equals("sans-serif") || name.equals("arial") || name.equals("helvetica") || name.equals("verdana"))
            return "SansSerif";
        if (name.equals("monospace") || name.startsWith("courier"))
            return "Monospaced";
        return name;
    }

    /** Size of the font in pixels, the em of the box's lengths. */
    public int getSize() {
        return size;
    }

    public Font createFont() {
        return getFont(family, style, size);
    }

    /**
     * The first call for a key creates the Font; later calls return that same object.
     */
    public static Font getFont(String family, int style, int size) {
        String key = family + '-' + style + '-' + size;
        Font font = (Font) fonts.get(key);
        if (font == null) {
            font = new Font(family, style, size);
            fonts.put(key, font);
        }
        return font;
    }

    public static FontMetrics getFontMetrics(Font font) {
        FontMetrics fm = (FontMetrics) metrics.get(font);
        if (fm == null) {
            fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
            metrics.put(font, fm);
        }
        return fm;
    }
}
