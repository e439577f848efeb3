/*
 * Stacks a container's children in one column. computeMinSize finds the widths, and computeLayout
 * sums the heights and the collapsed margins between children. distributeWidths and
 * distributeHeights then give each child its size and offset. The per-child arrays are made once,
 * from the child count at first use, and computeLayout must fill spans before distributeHeights
 * reads it.
 */
package com.quavatec.xml.layout;

public class ColumnLayout extends GridLayout
{
    int flexCount;
    /**
     * spans[i] is the collapsed gap above child i and spans[count] the gap below the last child,
     * hence count+1 entries.
     */
    int[] spans;

    public ColumnLayout(ContainerBox container)
    {
        super(container);
    }

    /**
     * The old extents[1] is saved before the superclass updates extents; if measureHeight(1) then
     * differs from it, the owner is told through setFlags(false, true).
     */
    public void setExtent(int width, int height)
    {
        int baseline = extents[1];
        super.setExtent(width, height);
        if (baseline != measureHeight(1)) {
            owner.setFlags(false, true);
        }
    }

    /**
     * Preferred width is the widest child's getMeasure(0), and minimum is the widest measure(0). A
     * beforeValue whose unit is not 1 replaces the preferred width but never goes below the
     * minimum. A negative padding makes the insets get computed first.
     */
    void computeMinSize()
    {
        if (padding < 0)
            computeInsets(owner);
        hasMinWidth = true;
        RenderBox[] children = owner.getChildren();
        int count = children.length;
        if (widths2 == null) {
            allocateArrays(count);
        }
        int minimum = 0;
        int preferred = 0;
        for (int i = 0; i < count;) {
            RenderBox child = children[i ++];
            int width = child.getMeasure(0);
            preferred = Math.max(preferred, width);
            width = child.measure(0);
            minimum = Math.max(minimum, width);
        }
        if (owner.beforeValue != null && owner.beforeValue.getUnit() != 1) {
            preferred = owner.beforeValue.resolve(owner.getStyle().getBaseSize());
            preferred = Math.max(preferred, minimum);
        }
        extents[0] = preferred + padding;
        minSizes[0] = minimum + padding;
    }

    void computeLayout()
    {
        RenderBox[] children = owner.getChildren();
        int count = children.length;
        if (widths2 == null) {
            allocateArrays(count);
        }
        hasMinHeight = true;
        int[] spans = this.spans;
        int spanTotal = 0;
        flexCount = 0;
        int height = 0;
        spans[0] = 0;
        int marginTop;
        int marginBottom;

        for (int i = 0; i < count; ++ i) {
            RenderBox child = children[i];
            if (child.isEmpty()) {
                marginTop = marginBottom = 0;
            } else {
                // Non-empty children are cast to StyledBox, and getMarginTop is read as the top
                // margin.
                StyledBox styledChild = (StyledBox) child;
                marginTop = styledChild.getMarginTop();
                marginBottom = styledChild.getMarginBottom();
            }
            int cy = child.getMeasure(1);
            height += cy;
            if (child.hasFlag(1))
                flexCount ++;
            // The gap above a child is the larger of the previous bottom margin and its own top
            // margin. A zero-height child adds no gap and passes the larger of that gap and its
            // own bottom margin on. For example, bottom 8, then an empty child with top 5 and
            // bottom 12, then top 10, gives a single gap of 12.
            spans[i] = Math.max(spans[i], marginTop);
            if (cy == 0) {
                spans[i + 1] = Math.max(spans[i], marginBottom);
                spans[i] = 0;
            } else {
                spanTotal += spans[i];
                spans[i + 1] = marginBottom;
            }
        }
        // trailing margin after the last child
        spanTotal += spans[count];
        minSizes[1] = extents[1] = height + spanTotal + spacing;
    }

    void distributeWidths(RenderBox[] children, int cx, float opacity)
    {
        for (int i = 0, count = children.length; i < count;) {
            RenderBox child = children[i];
            int offset = 0;
            if (! child.isEmpty() && child.getLayer() == 19) {
                if (child.getLayer() == 19) {
                    offset = child.getHeightAt(cx);
                }
            }
            int cxPref;
            if (child.hasFlag(0)) {
                cxPref = cx;
                xOffsets[i] = offset;
            } else {
                // A child without flag 0 keeps its own width and is shifted by its metric share of
                // the slack: cx 200, width 120 and metric 0.5 give an offset of 40.
                opacity = child.getMetric(0);
                cxPref = child.getMeasure(0);
                int slop = cx - cxPref;
                xOffsets[i] = (int)(slop * opacity) + offset;
            }
            widths2[i] = cxPref;
            i ++ ;
        }
    }

    void distributeHeights(RenderBox[] children, int cy)
    {
        // this is the spare we can share among the children with the stretch flag set
        int spare = (cy - extents[1]);
        // Integer division drops the remainder: a spare of 10 over 3 stretching children gives
        // each 3 and leaves 1 pixel unused, and a negative spare shrinks them.
        int flexInc = (flexCount > 0) ? spare / flexCount : 0;
        int offset = 0;
        for (int i = 0, count = children.length; i < count;) {
            RenderBox child = children[i];
            int cyPref;
            int y2 = offset + spans[i];
            yOffsets[i] = y2;
            if (! child.isEmpty() && child.getLayer() == 19) {
                // This shift moves only this child, because the next child's offset is built from
                // y2, so later children are not pushed down.
                yOffsets[i] += child.getWidthAt(cy);
            }
            cyPref = child.getMeasure(1);
            if (child.hasFlag(1))
                cyPref += flexInc;
            heights2[i] = cyPref;
            offset = y2 + cyPref;
            i ++;
        }
    }

    void allocateArrays(int count)
    {
        widths2 = new int[count];
        heights2 = new int[count];
        xOffsets = new int[count];
        yOffsets = new int[count];
        // One more slot than children, for the margin below the last child; hasMinHeight is
        // cleared so the layout is recomputed.
        spans = new int[count + 1];
        hasMinHeight = false;
    }
}
