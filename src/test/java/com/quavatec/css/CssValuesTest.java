/*
 * Exercises the CSS value layer: length resolution and colour parsing in CssValues, shorthand
 * declarations read back as BoxSides and BorderSpec, and font and decoration inheritance through
 * FontSpec and Decoration. Declarations are parsed as an inline style by an ImportFetcher that
 * wraps a CssParser, and the parser writes them into a PropertyMap.
 */
package com.quavatec.css;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import org.junit.Test;

public class CssValuesTest {

    /**
     * parseValue takes the text and its length, and resolveLength converts the value against base:
     * 2em at 14 gives 28, and 25% of 200 gives 50.
     */
    static int px(String length, int base) {
        return CssValues.resolveLength(CssValue.parseValue(length, length.length()), base);
    }

    /**
     * Parses the declarations into a fresh map, and the caller keeps the sheet so that its
     * property table can go to FontSpec and BorderSpec.
     */
    static PropertyMap declare(StyleSheet sheet, String declarations) {
        PropertyMap map = new PropertyMap();
        new ImportFetcher(new CssParser(sheet, map), true).parseInlineStyle(declarations);
        return map;
    }

    @Test
    public void resolvesLengthsAndColours() {
        assertEquals(10, px("10px", 14));
        // At 90 pixels per inch, as 1in shows, 12pt is 12 * 90 / 72 = 15 pixels.
        assertEquals(15, px("12pt", 14));
        assertEquals(28, px("2em", 14));
        assertEquals(90, px("1in", 14));
        assertEquals(50, px("25%", 200));
        assertEquals(Color.red, CssValues.parseColor("#f00"));
        assertEquals(new Color(0x12, 0x34, 0x56), CssValues.parseColor("#123456"));
        assertEquals(new Color(0, 0, 128), CssValues.parseColor("Navy"));
        assertNull(CssValues.parseColor("nonsense"));
        assertEquals("a b.png", CssValues.parenthesisContent("url(\"a b.png\")"));
    }

    @Test
    public void parsesShorthandsIntoBoxes() throws Exception {
        StyleSheet sheet = new StyleSheet("test");
        PropertyMap map = declare(sheet, "margin: 1px 2px 3px; border: solid 2px red; padding: 4px");
        BoxSides margin = BoxSides.parseBorder(map);
        margin.resolve(14);
        // Three values give top 1, right 2 and bottom 3, and left copies right, as in the CSS
        // shorthand.
        assertArrayEquals(new int[] {1, 2, 3, 2}, new int[] {margin.topPixels, margin.rightPixels, margin.bottomPixels, margin.leftPixels});
        BorderSpec border = BorderSpec.fromProperties(map, sheet.getProperties(), Color.black, 14);
        assertEquals(2, border.leftWidth);
        assertEquals(Color.red, border.topColor);
        assertEquals(400, BoxSides.parseOutline(map).bottom.getValue());
    }

    @Test
    public void derivesFontsAndDecorations() throws Exception {
        StyleSheet sheet = new StyleSheet("test");
        FontSpec parent = new FontSpec();
        FontSpec h = FontSpec.applyStyle(parent, declare(sheet, "font-size: 2em; font-weight: bold; font-family: Arial, sans-serif"), sheet.getProperties());
        // 2em doubles the parent size.
        assertEquals(2 * parent.getSize(), h.getSize());
        Font font = h.createFont();
        assertTrue(font.isBold());
        assertEquals("SansSerif", font.getFamily());
        // A map without font properties returns the parent object itself.
        assertSame(parent, FontSpec.applyStyle(parent, declare(sheet, "color: red"), sheet.getProperties()));
        // larger scales by 6/5 in integer arithmetic, so a size of 10 becomes 12.
        assertEquals(parent.getSize() * 6 / 5, FontSpec.applyStyle(parent, declare(sheet, "font-size: larger"), sheet.getProperties()).getSize());

        Decoration d = Decoration.mergeWith(Decoration.DEFAULT, declare(sheet, "text-decoration: underline"));
        d = Decoration.mergeWith(d, declare(sheet, "text-decoration: line-through; line-height: 150%"));
        // The second merge keeps the flag from the first, so the two decorations add up to 1|4
        // instead of replacing each other.
        assertEquals(1 | 4, d.getDecoration());
        assertTrue(d.hasLength());
        // line-height 150% against 20 gives 30.
        assertEquals(30, d.resolve(20));
        assertFalse(Decoration.DEFAULT.hasLength());
    }
}
