/*
 * Places the owner's children side by side, each child a cell whose x, y, width and height sit in
 * parallel arrays indexed like owner.getChildren(). computeMinSizes sums child widths into
 * preferred and minimum widths, computeMaxSizes finds the largest ascent and descent and collapses
 * the children's vertical margins, and setSize uses both to run distributeWidths and
 * distributeHeights before resizing each child. Four validity flags cache the results; invalidate
 * clears them per axis and the getters recompute lazily. setPosition, paintBlock and itemAt apply
 * border and spacing offsets and then use the same arrays.
 */
package com.quavatec.xml.layout;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Lays out the children of a box side by side, tracking their ascents
 * and descents and collapsing their vertical margins.
 * @see Box2
 */
public class TableLayout2 extends BoxSizer {

    /**
     * Box whose children are laid out; dispose sets it to null, after which every method that
     * reads it would throw.
     */
    CompositeBox owner;
    /**
     * Largest heights above and below the baseline among the children; distributeHeights aligns
     * cells on maxAscent.
     */
    int maxAscent, maxDescent;
    /**
     * Children's top and bottom margins after collapsing in computeMaxSizes.
     */
    int topMargin, bottomMargin;
    /**
     * Outer top and bottom margins collapsed with the owner's own in computeMaxSizes, set only
     * when no border or padding lies on that side; getMarginLeft returns minHeight and
     * getMarginTop maxHeight.
     */
    int minHeight, maxHeight;
    /**
     * Number of children expandable horizontally, counted in computeMinSizes.
     */
    int count;

    /**
     * Index 0 holds the minimum width, index 1 the total height from computeMaxSizes.
     */
    int[] minSizes = new int[2];

    /**
     * Per-child positions and sizes; allocateArrays replaces all four together, so they share a
     * length.
     */
    int[] cellX;
    int[] cellY;
    int[] cellWidths;
    int[] cellHeights;

    /**
     * Ascent divided by the row height, reported as the vertical flex ratio.
     */
    float ratio;

    /**
     * widthValid and heightValid cover the cell distribution, minValid the width sums and
     * prefValid the height sums.
     */
    boolean widthValid;
    boolean heightValid;
    boolean minValid;
    boolean prefValid;

    /**
     * Reused by paintCells for each child's bounds.
     */
    Rectangle cellBounds = new Rectangle();


    public TableLayout2(CompositeBox owner) {
        this.owner = owner;
    }


    public void dispose() {
        owner = null;
    }


    /**
     * Recomputes stale sums, then redistributes widths if the width is invalid and heights if the
     * height is; layoutChildren runs before the widths, or before the heights when only they
     * changed. Children are resized only if something was invalid, so repeating the last w and h
     * with valid flags resizes nothing.
     */
    public void setSize(int w, int h) {
        // &= keeps a cleared flag cleared and clears it when the size differs from the last one.
        widthValid &= w == contentWidth;
        heightValid &= h == contentHeight;

        boolean relayout = !(widthValid && heightValid);

        Box2[] kids = owner.getChildren();

        if (!minValid)
            computeMinSizes();

        if (!prefValid) {
            computeMaxSizes();
        }

        if (!widthValid) {
            layoutChildren(owner, w, h);

            // The arrays grow here when the child list is longer than them, before
            // distributeWidths writes into them.
            if (cellX.length < kids.length)
                allocateArrays(kids.length);

            contentWidth = w;
            distributeWidths(kids, cellSizes[0], owner.getFloat(0));
        }

        if (!heightValid) {
            if (widthValid)
                layoutChildren(owner, w, h);

            contentHeight = h;
            distributeHeights(kids, cellOffsets[0]);
        }

        // Both axes are current now; relayout, taken before any work, decides whether children are
        // resized.
        heightValid = widthValid = true;

        if (relayout) {
            int maxCells = kids.length;

            for (int i=0; i < maxCells; i++)
                kids[i].setSize(cellWidths[i], cellHeights[i]);
        }
    }


    /**
     * The explicit owner height, in pixels, raises the computed height only when the height sums
     * are recomputed here: computed 40 with a 60-pixel height returns 60.
     */
    public int getBoxSize(int axis) {
        if (axis == 0) {
            if (!minValid)
                computeMinSizes();

            return boxSize[0];
        }
        else {
            if (!prefValid) {
                computeMaxSizes();

                if (owner.heightValue != null) {
                    boxSize[1] = Math.max(owner.heightValue.toPixels(owner.getStyle().getSize()),
                                          boxSize[1]);
                }
            }

            return boxSize[1];
        }
    }

    /**
     * Unlike getBoxSize, the height returned here never includes the owner's explicit height.
     */
    public int getIntrinsicSize(int axis) {
        if (axis == 0) {
            if (!minValid)
                computeMinSizes();

            return minSizes[0];
        }
        else {
            if (!prefValid)
                computeMaxSizes();

            return minSizes[1];
        }
    }

    /**
     * minHeight is the collapsed top margin from computeMaxSizes.
     */
    public int getMarginLeft() {
        if (!prefValid)
            computeMaxSizes();

        return minHeight;
    }

    /**
     * maxHeight is the collapsed bottom margin from computeMaxSizes.
     */
    public int getMarginTop() {
        if (!prefValid)
            computeMaxSizes();

        return maxHeight;
    }

    public float getFlexRatio(int axis) {
        return (axis == 0) ? 0f : ratio;
    }

    /**
     * Invalidating an axis also drops its sums, so the next query or setSize recomputes them.
     */
    public void invalidate(boolean w, boolean h) {
        if (w)
            widthValid = minValid = false;

        if (h)
            heightValid = prefValid = false;
    }


    /**
     * Cells are based at the origin plus cellSizes[3] and cellSizes[1] horizontally and
     * cellOffsets[3] and cellOffsets[1] vertically, plus the border's left and top widths; left 0
     * with offsets 5 and 2 and border 1 gives 8.
     */
    public void setPosition(int left, int top) {
        left += cellSizes[3] + cellSizes[1];
        top += cellOffsets[3] + cellOffsets[1];

        if (owner.borderStyle != null) {
            left += owner.borderStyle.leftWidth;
            top += owner.borderStyle.topWidth;
        }

        // cellX stays null until the arrays are allocated, so nothing is positioned before sizing.
        if (cellX != null)
            positionCells(left, top);
    }

    /** Position cells within this layout */
    void positionCells(int left, int top) {
        Box2[] kids = owner.getChildren();
        int maxCells = kids.length;

        for (int i=0; i < maxCells; i++)
            kids[i].setOrigin(left+cellX[i], top+cellY[i]);
    }


    /**
     * The background covers the content area inset by cellSizes[3] and [4] and cellOffsets[3] and
     * [4]; contentWidth 100 with insets 4 and 6 paints 90 wide. Cells are painted over it, then
     * the border on top.
     */
    public void paintBlock(Graphics g, int x, int y) {
        x += cellSizes[3];
        y += cellOffsets[3];
        int w = contentWidth - cellSizes[3] - cellSizes[4];
        int h = contentHeight - cellOffsets[3] - cellOffsets[4];

        owner.paintBackground(g, x, y, w, h);

        if (cellX != null)
            paintCells(g);

        if (owner.borderStyle != null)
            owner.paintBorders(g, x, y, w, h);
    }

    /** Paint cells overlapping clip */
    void paintCells(Graphics g) {
        Box2[] kids = owner.getChildren();
        int maxCells = kids.length;
        Box2 child;
        Rectangle clip = g.getClipBounds();

        for (int i=0; i < maxCells; i++) {
            child = kids[i];

            // Children whose visibility is 9 are not painted.
            if (child.getVisibility() == 9)
                continue;

            cellBounds.x = child.getOriginX();
            cellBounds.y = child.getOriginY();
            cellBounds.width = cellWidths[i];
            cellBounds.height = cellHeights[i];

            // Without a clip every cell is painted; otherwise only cells whose bounds meet it.
            if (clip == null || cellBounds.intersects(clip))
                child.paint(g);
        }
    }


    /**
     * Sums each child's preferred width and minimum width, then adds startOffset to both. An owner
     * width not of type 1 replaces the preferred sum but not below the minimum: children 50 and 70
     * with minimums 20 and 30 and width 80px give preferred 80 and minimum 50, each plus
     * startOffset.
     */
    void computeMinSizes() {
        // startOffset is added to both sums below, so a negative one is replaced through
        // computeSpacing first.
        if (startOffset < 0)
            computeSpacing(owner);

        minValid = true;

        Box2[] kids = owner.getChildren();
        int maxCells = kids.length;

        // The arrays only grow; a shorter child list keeps the longer arrays.
        if (cellWidths == null || cellWidths.length < maxCells)
            allocateArrays(maxCells);

        int w = 0;
        int min = 0;
        int cells = 0;

        for (int i=0; i < maxCells;) {
            Box2 box = kids[i++];
            int k = box.getWidth(0);

            w += k;
            min += box.getSizeFor(0);

            cells += box.hasExpandable(0) ? 1 : 0;
        }

        if (owner.widthValue != null &&
            owner.widthValue.getType() != 1) {

            w = Math.max(owner.widthValue.toPixels(owner.getStyle().getSize()), min);
        }

        min += startOffset;
        w += startOffset;

        boxSize[0] = w;
        minSizes[0] = min;

        count = cells;
    }

    /**
     * Builds the row height: each child's height is split at its vertical fraction into ascent and
     * descent, the largest of each are kept, and child margins are collapsed. A top border or top
     * padding adds the collapsed margin, padding and border to the ascent; without them the margin
     * stays outside and merges with the owner's own top margin into minHeight. The bottom side
     * works the same way into maxHeight.
     */
    void computeMaxSizes() {
        prefValid = true;

        Box2[] kids = owner.getChildren();
        int maxCells = kids.length;

        // Unlike computeMinSizes this allocates only when no arrays exist.
        if (cellWidths == null)
            allocateArrays(maxCells);

        int i;
        int min = 0, minBottom = 0;

        if (owner.borderStyle != null) {
            min = owner.borderStyle.topWidth;
            minBottom = owner.borderStyle.bottomWidth;
        }

        // Starting at -1 lets a child margin of 0 or more replace it through Math.max, while a
        // negative one keeps the smaller through Math.min.
        topMargin = bottomMargin = (maxCells > 0) ? -1 : 0;
        maxDescent = 0;
        maxAscent = 0;

        int lastCell = maxCells-1;

        for (i=0; i <= lastCell; i++) {

            // if last cell contains a new line, break immediately
            Box2 child = kids[i];
            // A last child of kind 64 after at least one other is left out of heights and margins.
            if (i > 0 && i == lastCell &&
                child.getKind() == 64) {

                break;
            }

            // find the largest height (and the its baseline offset)
            int w, k;

            k = child.getWidth(1);
            cellHeights[i] = k;
            // Height 30 with fraction 0.8 gives ascent 24 and descent 6.
            w = (int) (k * child.getFloat(1));

            if (maxAscent < w)
                maxAscent = w;

            w = k - w;

            if (maxDescent < w)
                maxDescent = w;

            // handle collapsing margins
            w = k = 0;

            // Text children and kind 64 count as margin 0; all others are cast to ViewBox.
            if (!child.isText() && child.getKind() != 64) {
                ViewBox g = (ViewBox) child;
                w = g.getMarginTop();
                k = g.getMarginLeft();
            }

            // Two negative margins keep the more negative, otherwise the larger wins: 10 then -3
            // gives 10, -2 then -6 gives -6.
            topMargin = (topMargin < 0 && w < 0) ? Math.min(topMargin, w) : Math.max(topMargin, w);
            bottomMargin = (bottomMargin < 0 && k < 0) ? Math.min(bottomMargin, k) : Math.max(bottomMargin, k);
        }

        int max = maxAscent;

        // do we have block edges? (border, padding)
        if (min != 0 || owner.getPaddingTop() != 0) {

            // we do: add up to form a beefy edge
            max += topMargin + owner.getPaddingTop() + min;
        }
        else {
            int n = 0;

            if (owner.marginBox != null && owner.marginBox.top != null)
                n = owner.marginBox.top.toPixels(owner.cachedStyle.getSize());

            // Both non-negative take the larger, 8 and 12 giving 12; otherwise they add, 8 and -3
            // giving 5.
            if (n >= 0 && topMargin >= 0)
                minHeight = Math.max(n, topMargin);
            else
                minHeight = n + topMargin;
        }

        int ascent = max;
        max += maxDescent;

        // do we have block level edges? (border, padding)
        if (minBottom != 0 || owner.getPaddingLeft() != 0) {

            // then add them up
            max += bottomMargin + owner.getPaddingLeft() + minBottom;
        }
        else {
            int n = 0;

            if (owner.marginBox != null && owner.marginBox.bottom != null)
                n = owner.marginBox.bottom.toPixels(owner.cachedStyle.getSize());

            if (n >= 0 && bottomMargin >= 0)
                maxHeight = Math.max(n, bottomMargin);
            else
                maxHeight = n + bottomMargin;
        }

        // Taken before contentTop is added: ascent 24 in a height of 30 gives 0.8.
        ratio = (float) ascent/max;

        // For a floating owner computeSpacing runs again, then contentTop loses the vertical
        // padding and gains both collapsed margins, which puts them in the box height.
        if (owner.getFloatSide() != 0) {
            computeSpacing(owner);

            if (owner.paddingBox != null) {
                int fs = owner.getStyle().getSize();
                contentTop -= owner.paddingBox.resolveVertical(fs);
            }

            contentTop += minHeight + maxHeight;
        }

        // Box size and intrinsic height are the same total.
        max += contentTop;

        boxSize[1] = max;
        minSizes[1] = max;
    }


    /**
     * Places children left to right at a running x. Children of kind bit 0x10 with a type-1 width
     * take that percentage of contentWidth, at least their minimum; otherwise they take their
     * preferred width capped at anchor. A lone expandable ViewBox follows the same percentage
     * rule, and others take their preferred width. Width 50 of contentWidth 400 with minimum 120
     * gives 200.
     */
    void distributeWidths(Box2[] kids, int anchor, float fraction) {
        int x = 0;

        int size, maxCells = kids.length;

        // if there is only one box, take the fraction it defines
        if (fraction == 0f && maxCells == 1)
            fraction = kids[0].getFloat(0);

        for (int i=0; i < maxCells; i++) {
            Box2 child = kids[i];

            if ((child.getKind() & 0x10) != 0) {
                ViewBox cell = (ViewBox) child;

                if (cell.widthValue != null && cell.widthValue.getType() == 1) {
                    size = Math.max(child.getSizeFor(0), cell.widthValue.getValue() * contentWidth / 100);
                }
                else
                    size = Math.min(anchor, child.getWidth(0));
            }

            // is this a lone expandable box?
            else if (maxCells == 1 && child instanceof ViewBox &&
                child.hasExpandable(0)) {

                ViewBox cell = (ViewBox) child;

                if (cell.widthValue != null && cell.widthValue.getType() == 1) {
                    size = Math.max(child.getSizeFor(0), cell.widthValue.getValue() * contentWidth / 100);
                }
                else
                    size = child.getWidth(0);
            }
            else
                size = child.getWidth(0);

            cellWidths[i] = size;
            cellX[i] = x;

            // Position-19 children shift by their end offset, but x advances by size only, so
            // later cells stay put.
            if (! child.isText() &&
                child.getPosition() == 19)
                cellX[i] += ((ViewBox) child).getEndOffset(anchor);

            x += size;
        }

        // give the extra pixels according to fraction
        x = anchor - x;
        // Leftover space shifts every cell by the same amount: anchor 300, cells totalling 200 and
        // fraction 0.5 move all by 50; an overfull row is not shifted.
        if (fraction > 0f && x > 0) {
            x = (int) (x * fraction);

            for (int i=0; i < maxCells; i++)
                cellX[i] += x;
        }
    }


    /** Sets the vertical offsets of the cells, stretching expandable ones. */
    void distributeHeights(Box2[] kids, int maxAnchor) {
        float fraction;
        int y, i;
        int maxCells = kids.length;

        for (i=0; i < maxCells; i++) {
            Box2 child = kids[i];

            // is this an expandable box?
            if (child.hasExpandable(1)) {

                // it gets the allocated height
                cellHeights[i] = Math.max(cellHeights[i], maxAnchor);
                cellY[i] = 0;
            }
            else {
                // Other cells hang from the shared baseline: height 20 with fraction 0.5 and
                // maxAscent 24 sits at y 14.
                fraction = child.getFloat(1);

                y = (int) (cellHeights[i] * fraction);
                cellY[i] = maxAscent - y;
            }

            // Position-19 children shift by their start offset relative to maxAnchor.
            if (! child.isText() &&
                child.getPosition() == 19)
                cellY[i] += ((ViewBox) child).getStartOffset(maxAnchor);
        }
    }



    /**
     * Fresh zeroed arrays replace the old ones, so earlier positions and sizes are lost.
     */
    void allocateArrays(int maxCells) {
        cellWidths = new int[maxCells];
        cellHeights= new int[maxCells];
        cellX  = new int[maxCells];
        cellY = new int[maxCells];
    }


    /**
     * Moves the point inside the owner's border and returns the hit test of the first cell
     * containing it, edges included, in that cell's coordinates; a null child gives null, a point
     * in no cell the owner.
     */
    protected Box2 itemAt(int x, int y) {

        if (owner.borderStyle != null) {
            x -= owner.borderStyle.leftWidth;
            y -= owner.borderStyle.topWidth;
        }

        // Only indices present in both the arrays and the child list are tested.
        for (int i=0, max=Math.min(cellWidths.length, owner.getChildren().length); i < max; i++)
            if (x >= cellX[i] && y >= cellY[i] &&
                x <= cellX[i] + cellWidths[i] &&
                y <= cellY[i] + cellHeights[i]) {

                Box2[] kids = owner.getChildren();

                return (kids[i] == null) ? null : kids[i].hitTest(x - cellX[i], y - cellY[i]);
            }

        return owner;
    }


}
