/*
 * Lays a table cell's children out as rows and floats, moving curY down the cell. layoutFlow walks
 * the children once and gathers inline boxes into a BlockContainer row, which placeCell closes
 * when a block-like child ends it. Floats are placed against the left and right frontiers, or kept
 * in floaters until the row closes when they are too wide for the room left. ensureMeasured
 * computes width and height at most once each, raised to any fixed size the container specifies.
 */
package com.quavatec.xml.layout;

import com.quavatec.style.Length;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class FlowLayout extends TableLayout
{
    public FlowLayout(TableCellBox container)
    {
        super(container);
    }

    protected void layoutFlow(int flowWidth)
    {
        Vector floaters = null;
        BlockContainer runner = null;
        RenderBox nextChild = null;
        RenderBox child = null;
        boolean startEndRow = false;
        // The top edges and top border width are added before any row, and their bottom
        // counterparts after the last row.
        curY += edges[3] + edges[1] + (container.border == null? 0: container.border.topWidth);
        int flowAvailable = flowWidth - leftFrontier.x - rightFrontier.x;
        int lastMarginBottom = 8;
        int startingOffsetY = curY;
        int lastSpaceBottom = 0;

        for (int childIndex = 0; nextChild != null || childIndex < container.childCount;) {
            child = (nextChild == null)? container.getChild(childIndex ++): nextChild;
            int layer = child.getLayer();
            int childKind = child.getKind();
            // Kind bit 1 marks a box whose descendants are laid out instead of itself. selectChild
            // picks the next descendant, and findSibling queues the one after it in nextChild, so
            // the loop resumes there before taking the next direct child.
            if ((childKind & 1) != 0) {
                RenderBox tempChild = child.selectChild(Integer.MAX_VALUE);
                if (tempChild == null) {
                    // The group has nothing left. An open row is closed first, and the group is
                    // queued in nextChild to be visited again.
                    if (runner != null) {
                        // close the pending row and revisit this child afterwards
                        nextChild = child;
                        child = null;
                        lastMarginBottom = 8;
                        startEndRow = true;
                    } else {
                        nextChild = null;
                    }
                } else if (tempChild != child) {
                    layer = tempChild.getLayer();
                    childKind = tempChild.getKind();
                    if (runner == null || (childKind & 0x10) == 0
                            || tempChild.getStretch() != 0) {
                        nextChild = child.findSibling(tempChild);
                    }
                    child = tempChild;
                } else {
                    nextChild = null;
                }
            } else {
                nextChild = null;
            }
            if (child != null) {
                // Only layer 18 children are placed; any other child is passed over, though a row
                // may still be closed on its behalf.
                switch (layer) {
                case 18:
                    if (child.getStretch() != 0) {
                        int childWidth;
                        if (child instanceof StyledBox) {
                            StyledBox styledChild = (StyledBox)child;
                            Length hint = styledChild.beforeValue;
                            if (hint != null && hint.getUnit() == 1) {
                                // A hint with unit 1 is taken out of 100 of flowWidth: with
                                // flowWidth 500 and value 40, the child gets at least 200, or its
                                // measure(0) if that is larger.
                                int flowSpec = flowWidth * hint.getValue() / 100;
                                childWidth = child.measure(0);
                                childWidth = Math.max(childWidth, flowSpec);
                            } else {
                                childWidth = child.getMeasure(0);
                            }
                        } else {
                            childWidth = child.getMeasure(0);
                        }
                        // too wide for the remaining space: defer until the row is closed
                        if (flowAvailable < childWidth) {
                            if (floaters == null)
                                floaters = new Vector(2, 4);
                            floaters.addElement(child);
                            break;
                        }
                        // placeFloat can move the frontiers, so the width already used on the row
                        // is saved and subtracted again afterwards. With flowWidth 600, no
                        // frontiers and 450 left, 150 is used; if the float moves the left
                        // frontier to 200, 250 remains.
                        int prevAvail = flowWidth - leftFrontier.x - rightFrontier.x - flowAvailable;
                        placeFloat(child, flowWidth, childWidth);
                        flowAvailable = flowWidth - leftFrontier.x - rightFrontier.x - prevAvail;
                    } else {
                        lastMarginBottom = child.getMargin();
                        // A child with kind bit 0x10 always ends the row. If a row is open and
                        // nothing is queued, the child is also queued in nextChild, so the loop
                        // visits it again after that row is closed, this time with no row open.
                        if ((childKind & 0x10) != 0) {
                            startEndRow = true;
                            if (runner != null && nextChild == null) {
                                nextChild = child;
                            } else if (nextChild == child) {
                                nextChild = null;
                            }
                        } else {
                            if (runner == null) {
                                runner = new BlockContainer(container);
                            }
                            // A child with kind bit 0x40 joins the row and then closes it; any
                            // other inline child uses up row width.
                            if ((childKind & 0x40) != 0) {
                                runner.addChild2(child);
                                startEndRow = true;
                            } else {
                                flowAvailable -= child.getMeasure(0);
                                runner.addChild2(child);
                            }
                        }
                    }
                default:
                    break;
                }
            }
            // The row is dropped after placeCell, and deferred floats are placed below it. After
            // that, the whole width between the frontiers is free again.
            if (startEndRow) {
                lastSpaceBottom = placeCell(runner, child, lastMarginBottom,
                        flowWidth, lastSpaceBottom, startingOffsetY);
                startEndRow = false;
                runner = null;
                if (floaters != null && floaters.size() > 0) {
                    flushFloats(floaters, flowWidth);
                }
                flowAvailable = flowWidth - leftFrontier.x - rightFrontier.x;
            }
        }
        // A row still open at the end is closed here, with the full flow width and a top gap from
        // collapseMargins. A zero-height row adds only the larger of that gap and its bottom
        // margin.
        if (runner != null) {
            openRow(runner);
            runner.setChildSize(flowWidth, runner.getMeasure(1));
            int childHeight = runner.getMeasure(1);
            int marginSpacing = collapseMargins(runner, lastSpaceBottom);
            this.rowHeights[this.cellCount - 1] = childHeight;
            if (childHeight != 0) {
                curY += marginSpacing;
                rowYs[cellCount - 1] = curY - startingOffsetY;
                curY += childHeight;
                runner.getMarginBottom();
            } else {
                int bottomMargin = Math.max(marginSpacing, runner.getMarginBottom());
                rowYs[cellCount - 1] = curY + bottomMargin - startingOffsetY;
                curY += bottomMargin;
            }
            int rowBottom = curY;
            // Frontiers whose y is at or above the row bottom no longer reach beside later
            // content, so they are popped until one extends past it or the stack is empty.
            if (rowBottom >= leftFrontier.y || rowBottom >= rightFrontier.y) {
                // drop the float frontiers that end above the row bottom
                while (leftFrontier.y <= rowBottom && !leftStack.isEmpty()) {
                    leftFrontier = (Point)leftStack.pop();
                }
                while (rightFrontier.y <= rowBottom && !rightStack.isEmpty()) {
                    rightFrontier = (Point)rightStack.pop();
                }
            }
            if (floaters != null && floaters.size() > 0) {
                flushFloats(floaters, flowWidth);
            }
        } else {
            if (floaters != null && floaters.size() > 0) {
                flushFloats(floaters, flowWidth);
            }
        }
        int cellSpacing = curY - startingOffsetY;
        // rowYs[cellCount] and lastRowHeight hold the total height of the flow, measured from the
        // first row's top.
        rowYs[cellCount] = lastRowHeight = cellSpacing;
        curY += edges[4] + edges[2] + (container.border == null? 0: container.border.bottomWidth);
    }

    /**
     * With no bound, or a bound of unit 1, the width is the content width; otherwise it is the
     * larger of the content width and the resolved bound. Height is handled the same way with
     * getAfterValue.
     */
    protected void ensureMeasured()
    {
        if (! widthMeasured) {
            Length bound = container.getBeforeValue();
            if (bound == null || bound.getUnit() == 1) {
                minWidth = extents[0] = computeWidth();
            } else {
                minWidth = computeWidth();
                int specified = bound.resolve(container.getStyle().getBaseSize());
                minWidth = extents[0] = Math.max(minWidth, specified);
            }
            widthMeasured = true;
        }
        if (! heightMeasured) {
            extents[1] = computeHeight();
            Length bound = container.getAfterValue();
            if (bound != null && bound.getUnit() != 1) {
                int specified = bound.resolve(container.getStyle().getBaseSize());
                extents[1] = Math.max(specified, extents[1]);
            }
            heightMeasured = true;
        }
    }

    /**
     * Inline children add up into one running line, which a block child ends; the result is the
     * widest line or block. For example, inline 50 and 70, block 100, then inline 80 and 90 gives
     * 170. Floats whose priority is not 9 can widen the result to their right edge, and padding is
     * added last.
     */
    int computeWidth()
    {
        RenderBox[] children = container.getChildren();
        int count = (children == null)? 0: children.length;
        int width = 0;
        int partialWidth = 0;
        for (int i = 0; i < count; ++ i) {
            RenderBox child = children[i];
            // A null entry ends the scan, so unused slots at the end of the array are skipped.
            if (child == null)
                break;
            if (child.isBlock()) {
                int marg = 0;
                int w = ((child.getKind() & 0x10) != 0)?
                    child.measure(0): child.getMeasure(0);
                if (child.getLayer() == 19) {
                    marg = child.getHeightAt(0);
                }
                width = Math.max(width, partialWidth);
                width = Math.max(width, w + marg);
                partialWidth = 0;
            } else {
                partialWidth += child.getMeasure(0);
            }
        }
        if (partialWidth > width)
            width = partialWidth;
        if (floatCount > 0) {
            int e = 0;
            for (int i = 0; i < floatCount; i ++) {
                if (floats[i].getPriority() != 9) {
                    Rectangle floatBound = floatBounds[i];
                    e = Math.max(e, floatBound.x + floatBound.width);
                }
            }
            width = Math.max(width, e);
        }
        width += padding;
        return width;
    }
}
