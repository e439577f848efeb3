package com.quavatec.css;

/**
 * Utility for the outer sides of a box, e.g.
 * margins or paddings 
 */
public class BoxSides {

    /** Index of the top side */
    public static final int topSide = 0;
    /** Index of the right side */
    public static final int rightSide = 1;
    /** Index of the bottom side */
    public static final int bottomSide = 2;
    /** Index of the left side */
    public static final int leftSide = 3;

    public CssValue top, right, left, bottom;
    public int topPixels, rightPixels, bottomPixels, leftPixels;

    /**
     * Reads the margin sides of a style, or null if none of them is set
     */
    public static BoxSides parseBorder(final PropertyMap style) {
        if (style.containsPair(0, 15)) {
            BoxSides m = new BoxSides();
            m.top = style.getEntry(CssConstants.KEY_MARGIN_TOP.intValue());
            m.right = style.getEntry(CssConstants.KEY_MARGIN_RIGHT.intValue());
            m.left = style.getEntry(CssConstants.KEY_MARGIN_LEFT.intValue());
            m.bottom = style.getEntry(CssConstants.KEY_MARGIN_BOTTOM.intValue());
            return m;
        } else {
            return null;
        }
    }

    /**
     * Reads the padding sides of a style, or null if none of them is set
     */
    public static BoxSides parseOutline(final PropertyMap style) {
        if (style.containsPair(0, 240)) {
            BoxSides m = new BoxSides();
            m.top = style.getEntry(CssConstants.KEY_PADDING_TOP.intValue());
            m.right = style.getEntry(CssConstants.KEY_PADDING_RIGHT.intValue());
            m.left = style.getEntry(CssConstants.KEY_PADDING_LEFT.intValue());
            m.bottom = style.getEntry(CssConstants.KEY_PADDING_BOTTOM.intValue());
            return m;
        } else {
            return null;
        }
    }

    /**
     * Returns the sum of the horizontal percentage values
     */
    public int totalHorizontal() {
        int total = 0;
        if (left != null && left.getType() == 1) {
            total += left.getValue();
        }
        if (right != null && right.getType() == 1) {
            total += right.getValue();
        }
        return total;
    }

    /**
     * Returns the sum of the vertical percentage values
     */
    public int totalVertical() {
        int total = 0;
        if (top != null && top.getType() == 1) {
            total += top.getValue();
        }
        if (bottom != null && bottom.getType() == 1) {
            total += bottom.getValue();
        }
        return total;
    }

    /**
     * Returns the total resolved horizontal border
     */
    public int resolveHorizontal(int base) {
        return (left == null ? 0 : left.toPixels(base)) + (right == null ? 0 : right.toPixels(base));
    }

    /**
     * Returns the total resolved vertical border
     */
    public int resolveVertical(int base) {
        return (top == null ? 0 : top.toPixels(base)) + (bottom == null ? 0 : bottom.toPixels(base));
    }

    /**
     * Overwrites all not null border sides
     */
    public void merge(BoxSides borders) {
        if (borders != null) {
            if (borders.top != null) {
                top = borders.top;
            }
            if (borders.left != null) {
                left = borders.left;
            }
            if (borders.right != null) {
                right = borders.right;
            }
            if (borders.bottom != null) {
                bottom = borders.bottom;
            }
        }
    }

    /**
     * Sets the space between the top side
     * and the contents of an element
     */
    public void setTopPixels(int pixels) {
        topPixels = pixels;
    }

    /**
     * Sets the space between the left side
     * and the contents of an element
     */
    public void setLeftPixels(int pixels) {
        leftPixels = pixels;
    }

    /**
     * Sets the space between the right side
     * and the contents of an element
     */
    public void setRightPixels(int pixels) {
        rightPixels = pixels;
    }

    /**
     * Sets the space between the bottom side
     * and the contents of an element
     */
    public void setBottomPixels(int pixels) {
        bottomPixels = pixels;
    }

    /**
     * Returns true if any side is set
     */
    public boolean hasValue() {
        return (left != null
                || right != null
                || top != null
                || bottom != null);
    }

    /**
     * Resolves all set sides into pixels
     */
    public void resolve(int base) {
        int type;
        if (top != null) {
            type = top.getType();
            if (type == 10) {
                topPixels = top.getValue();
            } else if (type >= 2 && type <= 9) {
                topPixels = CssValues.resolveLength(top, base);
            }
        }
        if (right != null) {
            type = right.getType();
            if (type == 10) {
                rightPixels = right.getValue();
            } else if (type >= 2 && type <= 9) {
                rightPixels = CssValues.resolveLength(right, base);
            }
        }
        if (bottom != null) {
            type = bottom.getType();
            if (type == 10) {
                bottomPixels = bottom.getValue();
            } else if (type >= 2 && type <= 9) {
                bottomPixels = CssValues.resolveLength(bottom, base);
            }
        }
        if (left != null) {
            type = left.getType();
            if (type == 10) {
                leftPixels = left.getValue();
            } else if (type >= 2 && type <= 9) {
                leftPixels = CssValues.resolveLength(left, base);
            }
        }
    }
}
