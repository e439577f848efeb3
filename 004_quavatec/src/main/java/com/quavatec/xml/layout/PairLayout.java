package com.quavatec.xml.layout;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A special table layout for managing cells which have expandable widths,
 * but whose height will always be set to the grid's height.
 */
public class PairLayout extends TableLayout2
{
    public PairLayout(CompositeBox b) {
        super(b);
    }    

    /**
     * Lays out both cells for the given size, then lines up the first cell's
     * baseline with that of the outermost container of the second cell.
     */
    public void setSize(int w, int h)
    {
        widthValid &= (w == contentWidth);
        heightValid &= (h == contentHeight);
        Box2[] cells = owner.getChildren();        
        if(!minValid) {
            computeMinSizes();
        }
        if(!prefValid) {
            computeMaxSizes();
        }
        if(!widthValid) {
            layoutChildren(owner, w, h);
            if(cellX.length < cells.length)
                allocateArrays(cells.length);
            contentWidth = w;
            // hor props have only 2 values - cell 0 and 1
            distributeWidths(cells, cellSizes[0], owner.getFloat(0));
        }
        if(!heightValid) {
            if(widthValid)
                layoutChildren(owner, w, h);
            contentHeight = h;
            distributeHeights(cells, cellOffsets[0]);
        }

        heightValid = true;
        widthValid = true;
        for(int i = 0; i < 2; i++) {
            if(cells[i] != null)
                cells[i].setSize(cellWidths[i], cellHeights[i]);
        }
        if(cells[0] != null) {
            CompositeBox match = findRoot((Box) cells[1]);
            if(match != null) {
                int py = (int) (match.getWidth(1) * match.getFloat(1));
                Box2 primary = cells[0];
                cellY[0] = py - (int) (primary.getWidth(1) * primary.getFloat(1));
            }
        }
    }

    /**
     * Places the first cell at its preferred width to the left of the origin,
     * and gives the second cell the whole given width.
     */
    void distributeWidths(Box2[] cells, int rw, float magnitude)
    {
        for(int i = 0; i < 2; i++) {
            Box2 cell = cells[i];
            if(cell == null)
                continue;
            int colWidth = cell.getWidth(0);
            if(i == 0) {
                cellWidths[i] = colWidth;
                cellX[i] = -colWidth;
            }
            else {
                cellWidths[i] = rw;
                cellX[i] = 0;
            }
        }
    }
    
    void distributeHeights(Box2[] cells, int laid) {
        cellY[1] = 0;
    }

    /**
     * Calculates the minimum and preferred widths from the second cell.
     */
    void computeMinSizes()
    {
        if(startOffset < 0)
            computeSpacing(owner);
        minValid = true;
        
        Box2[] boxes = owner.getChildren();
        int count = boxes.length;
        if(cellWidths == null || cellWidths.length < count)
            allocateArrays(count);
        Box2 head = boxes[1];
        int maxLength = head.getWidth(0);
        int sumX = head.getSizeFor(0);
        this.count = head.hasExpandable(0) ? 1 : 0;
        if(owner.widthValue != null && owner.widthValue.getType() != 1)
            maxLength = Math.max(owner.widthValue.toPixels(owner.getStyle().getSize()), sumX);
        boxSize[0] = maxLength + startOffset;
        minSizes[0] = sumX + startOffset;
    }

    /**
     * Calculates the height from the second cell's ascent and descent, adding the
     * owner's border and padding and the cell's margins. Where the owner has no
     * border or padding on a side, the cell's margin is collapsed with the owner's.
     * @see com.quavatec.xml.layout.TableLayout#computeMaxSizes
     */
    void computeMaxSizes()
    {
        prefValid = true;
        Box2[] cells = owner.getChildren();
        int count = cells.length;
        if(cellWidths == null)
            allocateArrays(count);
        int top = 0, bot = 0;
        if(owner.borderStyle != null) {
            top = owner.borderStyle.topWidth;
            bot = owner.borderStyle.bottomWidth;
        }
        if(cells[0] != null)
            cellHeights[0] = cells[0].getWidth(1);
        
        ViewBox primary = (ViewBox) cells[1];
        int h = cellHeights[1] = primary.getWidth(1);
        maxAscent = (int) (h * primary.getFloat(1));
        maxDescent = h - maxAscent;

        topMargin = primary.getMarginTop();
        bottomMargin = primary.getMarginLeft();
        
        int sx = maxAscent;
        if(top == 0 && owner.getPaddingTop() == 0) {        
            int lead = 0;
            if(owner.marginBox != null && owner.marginBox.top != null)
                lead = owner.marginBox.top.toPixels(
                    owner.cachedStyle.getSize());
            // negative margin is an indication to subtract
            if(lead >= 0 && topMargin >= 0)
                minHeight = Math.max(lead, topMargin);
            else
                minHeight = lead + topMargin;
        }
        else
            sx += (topMargin + owner.getPaddingTop() + top);
        h = sx + maxDescent;

        if(bot == 0 && owner.getPaddingLeft() == 0){
            int trail = 0;
            if(owner.marginBox != null && owner.marginBox.bottom != null)
                trail = owner.marginBox.bottom.toPixels(
                    owner.cachedStyle.getSize());
            if(trail >= 0 && bottomMargin >= 0)
                maxHeight = Math.max(trail, bottomMargin);
            else
                maxHeight = trail + bottomMargin;
        }
        else
            h += (bottomMargin + owner.getPaddingLeft() + bot);
        ratio = (float) sx / h;

        if(owner.getFloatSide() != 0) {
            computeSpacing(owner);
            if(owner.paddingBox != null) {
                int sz = owner.getStyle().getSize();
                contentTop -= owner.paddingBox.resolveVertical(sz);
            }
            contentTop += (minHeight + maxHeight);
        }
        h += contentTop;
        minSizes[1] = boxSize[1] = h;
    }

    void positionCells(int x, int y) {
        Box2[] cells = owner.getChildren(); // may be larger array
        for(int i = 0, len = cells.length; i < len; i++) {
            Box2 b = cells[i];
            if(b != null)
                b.setOrigin(x + cellX[i], y + cellY[i]);
        }
    }

    /**
     * Paints the cells; cells other than the first are skipped when they lie
     * outside the clip.
     * @see com.quavatec.xml.layout.TableLayout#paintCells
     */
    void paintCells(Graphics g) {
        Box2[] cells = owner.getChildren(); // may be larger array
        int len = cells.length;
        Rectangle old = g.getClipBounds();
        for(int i = 0; i < len; i++) {
            Box2 b = cells[i];
            if(b == null || b.getVisibility() == 9)
                continue;
            else if(i == 0)
                b.paint(g);
            else {
                cellBounds.x = b.getOriginX();
                cellBounds.y = b.getOriginY();
                cellBounds.width = cellWidths[i];                
                cellBounds.height = cellHeights[i];
                if(old == null || cellBounds.intersects(old))
                    b.paint(g);
            }
        }
    }

    CompositeBox findRoot(Box b) {
        while(b.getParentBox() instanceof Box)
            b = (Box) b.getParentBox();
        return b.getParentBox();
    }   
}
