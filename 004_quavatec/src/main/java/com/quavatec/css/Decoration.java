package com.quavatec.css;

/**
 * Text decoration and line height passed from a block to the text inside it.
 * Decoration bits: 1 underline, 2 overline, 4 line-through.
 */
public class Decoration {

    public static final Decoration DEFAULT = new Decoration(0, null);

    int decoration;
    CssValue lineHeight;

    Decoration(int decoration, CssValue lineHeight) {
        this.decoration = decoration;
        this.lineHeight = lineHeight;
    }

    /**
     * Adds the text-decoration of props to the inherited one (a child cannot
     * take away its parent's lines) and takes its line-height if set.
     */
    public static Decoration mergeWith(Decoration parent, PropertyMap props) {
        CssValue deco = props.getEntry(CssConstants.KEY_TEXT_DECORATION);
        CssValue height = props.getEntry(CssConstants.KEY_LINE_HEIGHT);
        int bits = parent.decoration;
        if (deco != null)
            bits |= deco.getValue() == 59 ? 1 : deco.getValue() == 58 ? 2 : deco.getValue() == 60 ? 4 : 0;
        if (bits == parent.decoration && height == null)
            return parent;
        return new Decoration(bits, height == null ? parent.lineHeight : height);
    }

    public int getDecoration() {
        return decoration;
    }

    /** Whether a line-height is set. */
    public boolean hasLength() {
        return lineHeight != null;
    }

    /** The line height in pixels for text whose font is fontHeight pixels high. */
    public int resolve(int fontHeight) {
        return CssValues.resolveLength(lineHeight, fontHeight);
    }
}
