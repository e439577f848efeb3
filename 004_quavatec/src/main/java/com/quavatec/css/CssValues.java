package com.quavatec.css;

import com.quavatec.html.HtmlUtil;
import java.awt.Color;
import java.util.StringTokenizer;

/**
 * Conversions of CSS values: lengths (value x 100 with unit types 2 em, 3 ex,
 * 4 px, 5 in, 6 cm, 7 mm, 8 pt, 9 pc; 1 is a percentage) into pixels, colours
 * and the text inside parentheses.
 */
public class CssValues {

    /**
     * Resolves a length into pixels. Em and ex lengths and percentages are
     * taken relative to base (the font size, or the containing size).
     */
    public static int resolveLength(CssValue v, int base) {
        double n = v.getValue();
        switch (v.getType()) {
            case 1: return (int) (n * base / 100);
            case 2: return (int) (n * base / 100);
            case 3: return (int) (n * base / 200);
            case 4: return (int) (n / 100);
            case 5: return (int) (n * 90 / 100);
            case 6: return (int) (n * 35.43307 / 100);
            case 7: return (int) (n * 3.543307 / 100);
            case 8: return (int) (n * 1.25 / 100);
            case 9: return (int) (n * 15 / 100);
            case 10: return (int) n;
            default: return 0;
        }
    }

    /**
     * Converts a length such as "12pt" into pixels, or gives def if it is no length.
     */
    public static double toPixels(String len, double def) {
        CssValue v = len.length() == 0 ? null : CssValue.parseLength(len, len.length());
        return v == null ? def : resolveLength(v, 0);
    }

    /**
     * Parses a colour name, #rgb, #rrggbb or rgb() with numbers or percentages; null if it is none.
     */
    public static Color parseColor(String s) {
        s = s.trim();
        if (s.startsWith("rgb(") && s.endsWith(")")) {
            StringTokenizer st = new StringTokenizer(s.substring(4, s.length() - 1), ", ");
            int[] rgb = new int[3];
            for (int i = 0; i < 3 && st.hasMoreTokens(); i++) {
                String n = st.nextToken();
                rgb[i] = n.endsWith("%") ? HtmlUtil.parseIntSafe(n.substring(0, n.length() - 1)) * 255 / 100 : HtmlUtil.parseIntSafe(n);
                rgb[i] = Math.min(255, Math.max(rgb[i], 0));
            }
            return new Color(rgb[0], rgb[1], rgb[2]);
        }
        if (s.length() == 4 && s.charAt(0) == '#')
            s = new String(new char[] {'#', s.charAt(1), s.charAt(1), s.charAt(2), s.charAt(2), s.charAt(3), s.charAt(3)});
        return HtmlUtil.parseColor(s);
    }

    /**
     * Returns the text between the first '(' and the last ')' without quotes,
     * e.g. "images/bg.png" for url("images/bg.png"); the text itself if it has no parentheses.
     */
    public static String parenthesisContent(String s) {
        int open = s.indexOf('('), close = s.lastIndexOf(')');
        if (open >= 0 && close > open)
            s = s.substring(open + 1, close).trim();
        if (s.length() > 1 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(s.length() - 1) == s.charAt(0))
            s = s.substring(1, s.length() - 1);
        return s;
    }
}
