package com.quavatec.xml.layout;

/**
 * Utility class used to track column sizes etc whilst laying out a table.
 * It determines how/when cells should be ignored or not when laying out.
 */
public class SizeTracker {

    int preferredSize;
    int minimumSize;
    int maximumSize;
    int lineSpan = 0;
    int mode;
    boolean flowBroken;

    SizeTracker() {
        maximumSize = 0;
        minimumSize = 0;
        preferredSize = 0;
        mode = 2;
        flowBroken = false;
    }

    public int getMode() {
        return mode;
    }
    
    /**
     * Accumulates the sizes of a cell in the given direction. Once a cell that
     * is not expandable has been seen, the preferred size follows the maximum
     * size; until then it follows the minimum size.
     */
    public void accumulate(TableCell cell, int index) {
        int minSize = cell.getSizeFor(index); // minimum magnitude (preferably pixels)
        int maxSize = Math.max(minSize, cell.getMinimumSize(index)); // maximum pixels of anything
        minimumSize = Math.max(minimumSize, minSize);
        int align = cell.getAlignCode(index);
        if(align != 2)
            mode = (mode == 2) ? align : Math.min(mode, align);
        if(index == 0)
            lineSpan = Math.max(lineSpan, cell.getAlignValue());
        switch((flowBroken ? 2 : 0) + (cell.hasExpandable(index) ? 0 : 1)) {
            case 0: // expandable
            case 3: // static, flow already broken
                maximumSize = Math.max(maximumSize, maxSize);
                break;
            case 1: // first static cell breaks the flow
                maximumSize = Math.max(maxSize, minimumSize);
                flowBroken = true;
                break;
            case 2: // expandable, flow already broken
                maximumSize = Math.max(maximumSize, minimumSize);
                break;
            default:
                break;
        }
        preferredSize = flowBroken ? maximumSize : minimumSize;
    }    

    /**
     * Merges the sizes of a group of cells. The stored values are updated
     * where the given ones are larger.
     * 
     * @param minimum minimum size of the group.
     * @param maximum maximum size of the group.
     * @param linespan span value of the group; only taken (capped at 100) when
     * a span has already been recorded and this one is larger.
     */
    public void mergeSizes(int minimum, int maximum, int linespan) {
        minimumSize = Math.max(minimumSize, minimum);
        maximumSize = Math.max(maximumSize, maximum);
        if(this.lineSpan > 0 && linespan > this.lineSpan)
            this.lineSpan = Math.min(100, linespan);
        preferredSize = flowBroken ? maximumSize : minimumSize;
    }

    public void setMinimum(int minimum) {
        lineSpan = Math.max(lineSpan, minimum);
        // back to following the minimum size
        flowBroken = false;
        preferredSize = minimumSize;
    }    
}
