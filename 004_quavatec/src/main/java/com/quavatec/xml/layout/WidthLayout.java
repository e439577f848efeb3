/*
 * Replaces the width computation of TableLayout2 for a flow of children: inline children add up
 * into one line width until a block child ends the line, and the preferred width is the widest
 * line or block. Height handling is inherited unchanged. contentTop and startOffset are set to 0
 * in the constructor, so no spacing is added to either width.
 */
package com.quavatec.xml.layout;

/**
 * TableLayout2 variant that computes its minimum and preferred widths
 * from runs of inline children separated by block children.
 */
public class WidthLayout extends TableLayout2 {

    public WidthLayout(CompositeBox owner) {
        super(owner);

        contentTop = 0;
        startOffset = 0;
    }


    /**
     * Splittable children (non-text with kind bit 1) are split at Integer.MAX_VALUE; the returned
     * piece is measured now, and the merge result is handled on the next pass before the next
     * array element.
     */
    void computeMinSizes() {
        int prefWidth, minWidth, w, n;
        minValid = true;

        Box2[] kids = owner.getChildren();
        int maxCells = kids.length;
        Box2 next = null, child, newChild;

        if (cellWidths == null || cellWidths.length < maxCells)
            allocateArrays(maxCells);

        prefWidth =
            minWidth = w = 0;
        boolean possibleTitle = true;
        int cells = 0;
        int i = 0;

        while (next != null || i < maxCells) {
            child = (next == null) ? kids[i++] : next;
            next = null;
            int childType = child.getKind();

            // split splittable children and handle the remainder afterwards
            if (!child.isText() && (childType & 1) != 0) {
                newChild = child.split(Integer.MAX_VALUE);

                if (newChild != child && newChild != null) {
                    next = child.merge(newChild);
                    child = newChild;
                    childType = child.getKind();
                }
            }

            n = child.getSizeFor(0);

            // is it a block level element?
            if ((childType & 0x10) != 0 || childType == 64) {
                if (n > minWidth)
                    minWidth = n;

                // A block ends the pending line: preferred width becomes the largest of itself,
                // that line and the block's preferred width.
                prefWidth = Math.max(Math.max(prefWidth, w), child.getWidth(0));
                w = 0;
                possibleTitle = false;
            }
            else {
                // Leading inline pieces under 30 add up as a possible title until a wider or block
                // piece appears: widths 10, 12 and 15 give 37, while 10, 12 then 50 give 50.
                if (possibleTitle && n < 30)
                    minWidth += n;
                else {
                    if (n > minWidth) {
                        minWidth = n;
                        possibleTitle = false;
                    }
                }

                w += child.getWidth(0);
            }

            cells += child.hasExpandable(0) ? 1 : 0;
        }

        // finally commit
        if (w > prefWidth)
            prefWidth = w;

        boxSize[0] = prefWidth+startOffset;
        minSizes[0] = minWidth+startOffset;

        count = cells;
    }
}
