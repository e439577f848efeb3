package com.quavatec.xml.layout;

import com.quavatec.css.CssValue;

/**
 * A special table layout for managing cells which have expandable widths,
 * but whose height will always be set to the grid's height.
 */
public class SplitLayout extends TableLayout2
{
    public SplitLayout(CompositeBox b) {
        super(b);
    }

    /**
     * Calculates the minimum and preferred widths as the sums of those of the
     * children, widened to the owner's own width when that is not a percentage,
     * and counts the expandable children.
     */
    void computeMinSizes() {
        if(startOffset < 0)
            computeSpacing(owner);
        minValid = true;
        Box2[] boxes = owner.getChildren();
        int count = boxes.length;
        if(cellWidths == null || cellWidths.length < count)
            allocateArrays(count);

        int maxLength = 0;
        int maxWidth = 0;
        int flexCount = 0;
        for(int i = 0; i < count;) {
            Box2 b = boxes[i++];
            maxLength += b.getWidth(0);
            maxWidth += b.getSizeFor(0);
            if(b.hasExpandable(0))
                flexCount++;
        }
        if(owner.widthValue != null && owner.widthValue.getType() != 1)
            maxWidth = maxLength = Math.max(owner.widthValue.toPixels(owner.getStyle().getSize()), maxWidth);
        boxSize[0] = maxLength + startOffset;
        minSizes[0] = maxWidth + startOffset;
        this.count = flexCount;
    }

    /**
     * Splits the given width between the first two cells. When either cell has a
     * percentage width, the spare space is shared by their percentages; otherwise
     * the first cell of kind 589840 keeps its preferred width and the other cell
     * gets the rest.
     */
    void distributeWidths(Box2[] cells, int totalWidth, float floatChange) 
    {
        if(cells.length == 1) {
            cellX[0] = 0;
            cellWidths[0] = totalWidth;
        }
        else if(cells.length > 0) {
            int ratioSum = 0;
            int totalMax = 0;
            int minSum = 0;
            int[] widthRatios = new int[2];
            for(int i = 0; i < 2; i++) {
                Box2 cell = cells[i];
                CssValue widthValue = ((ViewBox) cell).widthValue;
                if(widthValue != null && 
                        widthValue.getType() == 1) 
                {
                    ratioSum += (widthRatios[i] = widthValue.getValue());
                }
                totalMax += cell.getWidth(0);
                minSum += cell.getSizeFor(0);
            }
            if(ratioSum > 0) {
                if(totalWidth >= totalMax) {
                    int cx = 0;
                    totalWidth -= totalMax;
                    for(int i = 0; i < 2; i++) {
                        cellX[i] = cx;
                        cellWidths[i] = cells[i].getWidth(0);
                        if(widthRatios[i] > 0)
                            cellWidths[i] += (totalWidth * widthRatios[i] / ratioSum);
                        cx += cellWidths[i];
                    }
                }
                else if(totalWidth >= minSum) {
                    int cx = 0;
                    totalWidth -= minSum;            
                    for(int i = 0; i < 2; i++) {
                        cellX[i] = cx;
                        cellWidths[i] = cells[i].getSizeFor(0);
                        if(widthRatios[i] > 0)
                            cellWidths[i] += (totalWidth * widthRatios[i] / ratioSum);
                        cx += cellWidths[i];                        
                    }
                }
                else {
                    int cx = 0;
                    for(int i = 0; i < 2; i++) {
                        cellX[i] = cx;
                        cellWidths[i] = cells[i].getSizeFor(0);
                        cx += cellWidths[i];
                    }
                }
            }
            else {
                int found;
                Box2 grower;
                for(found = 0; found < 2; found++) {                
                    grower = cells[found];
                    if(grower.getKind() == Box2.TYPE_GROUP) {
                        cellWidths[found] = grower.getWidth(0);
                        break;
                    }
                }
                cellWidths[1 - found] = totalWidth - cellWidths[found];
                cellX[1] = cellWidths[0];
            }
        }
    }

    /**
     * Sets all cells to the same height, at offset 0.
     */
    void distributeHeights(Box2[] cells, int minHeight)
    {
        for(int i = 0, len = cells.length; i < len; i++) {
            Box2 cell = cells[i];
            cellHeights[i] = minHeight;
            cellY[i] = 0;
        }
    }    
}
