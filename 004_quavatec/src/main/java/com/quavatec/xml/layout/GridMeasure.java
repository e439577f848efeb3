/*
 * Lays the owner's children out in a single vertical column. computeMinSizes sets the column width
 * from the widest child, and computeMaxSizes sums the child heights and the collapsed margins
 * stored in gaps. distributeHeights and distributeWidths then fill cellY/cellHeights and
 * cellX/cellWidths. distributeHeights reads gaps and stretchCount, so computeMaxSizes must run
 * first. allocateArrays sizes all per-child arrays lazily and marks the preferred size stale.
 */
package com.quavatec.xml.layout;

public class GridMeasure
     extends TableLayout2
{
     int stretchCount;
     int[] gaps;

     public GridMeasure(CompositeBox owner)
     {
	  super(owner);
     }

     public void setSize(int width, int height)
     {
	  // Read before super.setSize, which can rewrite boxSize[1]; only a change in height
	  // invalidates the owner.
	  int oldHeight = boxSize[1];

	  super.setSize(width, height);
	  if(oldHeight != getBoxSize(1))
	       owner.invalidate(false, true);
     }


     void computeMinSizes()
     {
	  // A negative startOffset triggers computeSpacing first, so the widths below add a computed
	  // offset.
	  if(startOffset < 0)
	       computeSpacing(owner);
		
	  minValid = true;
	  Box2[] children = owner.getChildren();
	  int childCount = children.length;
	  if(cellWidths == null) // ensure arrays are allocated first
	       allocateArrays(childCount);

	  Box2 child;
	  int i = 0, firstMin = 0, firstSize = 0;

	  while(i < childCount) {
	       child = children[i++];
	       // Axis 0 keeps the maximum over children, not a sum, since children stack vertically
	       // and share one width.
	       firstSize = Math.max(firstSize, child.getWidth(0));
	       firstMin = Math.max(firstMin, child.getSizeFor(0));
	  }
	
	  boxSize[0] = firstSize + startOffset;
	  minSizes[0] = firstMin + startOffset;
     }

     void computeMaxSizes()
     {
	  Box2[] children = owner.getChildren();
	  Box2 child;
	  int firstSize = 0, topMargin, leftMargin, i = 0, childSize, childCount = children.length;
	  if(cellWidths == null)
	       allocateArrays(childCount);

	  prefValid = true;
	  int[] gaps = this.gaps;
	  stretchCount = 0;
	  // gaps[i] is the gap above child i, and gaps[childCount] is the gap after the last child.
	  // Each iteration reads the slot written by the one before it.
	  gaps[0] = 0;
	  while(i < childCount) {
	       child = children[i];
	       if(child.isText()) // text children have no margins
		    topMargin = leftMargin = 0;
	       else {
		    topMargin = ((ViewBox)child).getMarginTop();
		    leftMargin = ((ViewBox) child).getMarginLeft();
	       }
	       firstSize += (childSize = child.getWidth(1));
	       if(child.hasExpandable(1))
		    stretchCount++;
	       // gapping & margins:
	       gaps[i] = Math.max(gaps[i], topMargin);
	       // Example: heights 10, 0, 20 with top/left margins 5/3, 2/4 and 1/0 give gaps 5, 0, 4,
	       // 0 and a total of 15+20+4 = 39. The empty child's gap passes on as max(3,4) = 4.
	       if(childSize == 0) { // additive margin calculation
		    gaps[i+1] = Math.max(gaps[i], leftMargin);
		    gaps[i] = 0; // invisible elements collapse margins
	       }
	       else {
		    firstSize += gaps[i];
		    gaps[i+1] = leftMargin;
	       }
	       i++;
	  }
	  // finally, add up gaps:
	  firstSize += gaps[childCount];
		
	  boxSize[1] = firstSize + contentTop;
	  minSizes[1] = boxSize[1];
     }

     void distributeHeights(Box2[] children, int height)
     {
	  int surp = height - boxSize[1];
	  Box2 child;
	  // Surplus is shared by integer division: 20 extra pixels over 3 expandable children give 6
	  // each, and the remaining 2 are not placed.
	  int childHeight = 0, slack = (stretchCount > 0)? (surp/stretchCount): 0,
	       i = 0, max=children.length, top = 0;
	  while(i < max) {
	       child = children[i];
	       // Each child's y is the running top plus its gap; top then moves past the child's final
	       // height.
	       cellY[i] = (top+=gaps[i]);
	       if(!child.isText() && child.getPosition() == 19)
	       {
		    // content-aligned children are shifted by their start offset
		    cellY[i] += ((ViewBox)child).getStartOffset(height);
	       }
	       childHeight = child.getWidth(1);
	       if(child.hasExpandable(1))
		    childHeight += slack;
	       top += (cellHeights[i] = childHeight);
	       i++;
				
	  }
     }

     void distributeWidths(Box2[] children, int width, float marginsLeft)
     {
	  Box2 child;
	  int i = 0,  max=children.length, childWidth = 0, startOffset = 0;
	  float hAlign = 0.0f;
	  while(i < max) { // assume width of block for every child
	       child = children[i];
	       if(!child.isText() && child.getPosition() == 19)
	       {
		    // handle left/right align
		    if(child.getPosition() == 19)
		    {
			 startOffset = ((ViewBox) child).getEndOffset(width);
		    }
	       }
	       else
		    startOffset = 0;
	       if(child.hasExpandable(0)) {
		    childWidth = width;
		    cellX[i] = startOffset;
	       }
	       else {
		    hAlign = child.getFloat(0);
		    childWidth = child.getWidth(0);
		    // The alignment factor splits the free width: width 200, child 50 and factor 0.5 give
		    // x = 75 plus the offset.
		    cellX[i] = (int) ((width - childWidth) * hAlign) + startOffset;
	       }
	       cellWidths[i] = childWidth;
	       i++;
	  }
     }

     void allocateArrays(int size)
     {
	  cellWidths = new int[size];
	  cellHeights = new int[size];
	  cellX = new int[size];
	  cellY = new int[size];
	  // One slot more than the child count, for the gap after the last child.
	  gaps = new int[size+1];
	  // New arrays hold no gaps yet, so the preferred size must be recomputed.
	  prefValid = false;
     }
}
