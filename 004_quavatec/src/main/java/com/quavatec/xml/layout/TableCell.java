/*
 * Models one table cell box. It reads colspan, rowspan, valign and nowrap from the HTML element
 * and applies the element's CSS rule. It then picks a wrapping BlockFormatter or a non-wrapping
 * LineLayout2. When the cell's layout is invalidated, it reports its column and row range to the
 * enclosing TableLayout. It also maps its width or height value to a small code for callers.
 */
package com.quavatec.xml.layout;

import com.quavatec.browser.Environment;
import com.quavatec.css.BorderSpec;
import com.quavatec.css.BoxSides;
import com.quavatec.css.CssConstants;
import com.quavatec.css.CssValue;
import com.quavatec.css.PropertyMap;
import com.quavatec.util.GrowableArray;
import com.quavatec.util.IoUtils;
import com.quavatec.xml.Namespace;
import com.quavatec.xml.dom.Node;

 public class TableCell extends Box {
    /**
     * row and col come from setPosition; parsing leaves colSpan and rowSpan at 1 or more.
     */
    int row, col;
    int colSpan, rowSpan;
    boolean verticallyAligned;
    
    public TableCell(final Box2 source) {
        super(source);
        rowSpan = 1;
        colSpan = 1;
        // On this path, spans start at 1, layout always wraps, and source must be a ViewBox.
        verticallyAligned = hasVerticalAlign();
        backgroundColor = ((ViewBox)source).backgroundColor;
        layout = new BlockFormatter(this);
    }
    
    public TableCell(final LayoutFactory factory, final Node element, final Box2 parent, GrowableArray tmp) {
        super(factory, element, parent, tmp, false);
        verticallyAligned = hasVerticalAlign();
        if (backgroundColor == null) backgroundColor = ((ViewBox)parent).backgroundColor;
        // With mimicIE on, a nowrap layout whose start offset already exceeds a fixed non-type-1
        // width falls back to wrapping.
        if (Environment.mimicIE && widthValue != null && widthValue.getType() != 1 && layout instanceof LineLayout2) {
            int size = widthValue.toPixels(cachedStyle.getSize());
            if (((LineLayout2)layout).startOffset > size) 
                layout = new BlockFormatter(this); 
        }
    }

    protected void parseAttributes(GrowableArray tmp) {
        parseCellAttributes(tmp);
        PropertyMap map = node.getUserData();
        if (map != null) applyRule(map, tmp);
        
        boolean flowLayout = true;
        // An empty nowrap value, or "true" or "yes" in any case, turns wrapping off; any other
        // value keeps it on.
        String phrase = node.getAttributeNS(Namespace.HTML.uri, "nowrap");
        if (phrase != null) {
            phrase = phrase.toLowerCase();
            if (phrase.length() == 0 || phrase.equals("true") || phrase.equals("yes")) 
                flowLayout = false;
        }
        if (flowLayout) layout = new BlockFormatter(this);
        else layout = new LineLayout2(this);
        // Without its own vertical-align entry, the cell inherits verticalAlign from an
        // AlignedBox2 parent.
        if (map.getEntry(CssConstants.KEY_VERTICAL_ALIGN.intValue()) == null && parent instanceof AlignedBox2) 
            verticalAlign = ((AlignedBox2)parent).verticalAlign;
    }
    
    protected void parseCellAttributes(GrowableArray tmp) {
        PropertyMap map = node.ensureUserData();
        String phrase = node.getAttributeNS(Namespace.HTML.uri, "colspan");
        // Any parsed span below 1 becomes 1.
        colSpan = phrase != null ? Math.max(1, IoUtils.parseIntSafe(phrase)) : 1;
        phrase = node.getAttributeNS(Namespace.HTML.uri, "rowspan");
        rowSpan = phrase != null ? Math.max(1, IoUtils.parseIntSafe(phrase)) : 1;
        phrase = node.getAttributeNS(Namespace.HTML.uri, "valign");
        if (phrase != null) {
            // Interning lets == match the literals; any value besides top or bottom maps to
            // center.
            phrase = phrase.toLowerCase().intern();
            int key = CssConstants.KEY_VERTICAL_ALIGN.intValue();
            if (phrase == "top") map.setEntry(key, CssValue.top, 2);
            else if (phrase == "bottom") map.setEntry(key, CssValue.bottom, 2);
            else map.setEntry(key, CssValue.center, 2);
        }
        super.parseCellAttributes(tmp);
    }
    
    protected void updateLayout(final boolean minimum, final boolean maximum) {
        if (layout != null) layout.invalidate(minimum, maximum);
        // Ranges are half-open: col 2 with colSpan 3 covers columns 2 up to 5.
        getTable().updateCell(this, minimum, maximum, col, col + colSpan, row, row + rowSpan);
    }
    
    public int getMinimumSize(final int dim) {
        // Dimension 1 never reports a minimum below 1.
        return dim == 0 ? super.getMinimumSize(0) : Math.max(1, super.getMinimumSize(1));
    }
    
    TableLayout getTable() {
        // Expects the table three parents up; any other shape fails the cast.
        return (TableLayout)parent.parent.parent;
    }
    
    void setPosition(final int row, final int col) {
        this.row = row;
        this.col = col;
    }
    
    int getColSpan() {
        return colSpan;
    }
    
    void setColSpan(final int colSpan) {
        this.colSpan = colSpan;
    }
    
    int getRowSpan() {
        return rowSpan;
    }
    
    void setRowSpan(final int rowSpan) {
        this.rowSpan = rowSpan;
    }
    
    void setBackground(final BorderSpec bs) {
        // Only the first border spec applied takes effect.
        if (borderStyle == null) border = insets(borderStyle = bs);
    }

    void setBorders(final CssValue w) {
        // Fills only the padding sides that are still unset.
        if (paddingBox == null) paddingBox = new BoxSides();
        if (paddingBox.left == null) paddingBox.left = w;
        if (paddingBox.right == null) paddingBox.right = w;
        if (paddingBox.top == null) paddingBox.top = w;
        if (paddingBox.bottom == null) paddingBox.bottom = w;
    }
    
    int getAlignCode(final int dim) {
        // Dimension 0 reads the width and 1 the height. A missing value or type 0 gives 2, type 1
        // gives 3 or 4, and other types give 1.
        CssValue value = dim == 0 ? widthValue : heightValue;
        if (value != null) {
            switch (value.getType()) {
                case 0: 
                    return 2;
                case 1: 
                    return verticallyAligned ? 3 : 4;
                default: 
                    return 1;
            }
        }
        return 2;
    }
    
    int getAlignValue() {
        return widthValue != null && widthValue.getType() == 1 
            ? widthValue.getValue() : 0;
    }
    
    public int getContentWidth() {
        // Returns originX relative to the nearest TYPE_GROUP ancestor, or unchanged when there is
        // none.
        for (Box2 box = parent; box != null; box = box.getParent()) 
            if (box.getKind() == TYPE_GROUP) 
                return originX - box.getOriginX();
        return originX;
    }

    public int getContentHeight() {
        for (Box2 box = parent; box != null; box = box.getParent()) 
            if (box.getKind() == TYPE_GROUP) 
                return originY - box.getOriginY();
        return originY;
    }

    public int getKind() {
        return TYPE_CELL;
    }
    
    boolean hasVerticalAlign() {
        // True when any non-text child's width value is of type 2 to 4.
        for (int i = 0; i < childCount; i++) {
            Box2 box = children[i];
            if (box.isText()) continue;
            CssValue w = ((ViewBox)box).widthValue;
            if (w != null) {
                int type = w.getType();
                if (type >= 2 && type <= 4) 
                    return true;
            }
        }
        return false;
    }
    
    protected boolean isBlock() {
        return true;
    }

    public Box asBox() {
        return this;
    }
}
