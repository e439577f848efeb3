/*
 * Flows the owner's children into horizontal FlowBox lines and stacks those lines down from
 * currentY. layoutLine reads children in order and adds inline ones to the open line until a child
 * closes it, then calls placeLine. A splittable child is split, and its remaining piece is kept in
 * overflow and fed through the loop again before the next child is read. Floats are placed at once
 * with placeFloat, or held in a vector when the free width is too small and flushed after the next
 * closed line. ensureMetrics caches width and height behind the metricsValid and sizeValid flags.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.CssValue;
import java.awt.Point;
import java.util.Vector;

public class LineLayout2
	extends BlockFormatter
{
	public LineLayout2(Box box)
	{
		super(box);
	}
	protected void layoutLine(int newWidth)
	{
		Box2 floater;
		FlowBox line=null;
		Box2 overflow=null, child=null;
		boolean lineClosed=false;
		Vector floats=null;
		int alignHeight=8, kind;
		// Skips the top offsets and the top border width, which counts as 0 without a borderStyle.
		currentY+= cellOffsets[3]+cellOffsets[1]+(((owner.borderStyle==null)?0:owner.borderStyle.topWidth));
		// Free width between the clear points: 500 minus 100 left and 50 right gives 350.
		int flowWidth = newWidth - leftClear.x - rightClear.x;
		int startY = currentY, lineMax=0;
		int lineIndex=0, parentBaseline, floatWidth;
		while(true) {
			if(overflow == null) {
				if(lineIndex < owner.childCount)
					child = owner.getChild(lineIndex++);
				else
					break;
			}
			else
				child = overflow;
			parentBaseline = child.getPosition();
			kind = child.getKind();
			if((kind & 1) != 0) { // splittable child
				// With an unlimited width, the split shows whether the child yields a separate
				// piece, stays whole or cannot shrink.
				floater = child.split(Integer.MAX_VALUE);
				if(floater == null) {
					// No-shrink case: close line, try again on next pass
					// if no line, ignore it
					if(line != null)
					{
						overflow = child;
						child = null;
						alignHeight = 8;
						lineClosed = true;
					}
					else
						overflow = null;
				}
				else if(floater != child)	{ // newly allocated?
					parentBaseline = floater.getPosition();
					kind = floater.getKind();
					
					// When no line is open, the piece lacks the break bit or the piece floats, the
					// merge result becomes the pending overflow.
					if(line == null || (kind & 0x10) == 0 ||
					   floater.getFloatSide() != 0)
						overflow = child.merge(floater);
					// just for Y-alignment:
					child = floater;
				}
				else
					overflow = null;
			}
			else
				overflow = null;
			if(child != null && parentBaseline == 18) {

				// easy case first: floating child
				if(child.getFloatSide() != 0) {
					if(child instanceof ViewBox) {
						CssValue width = ((ViewBox) child).widthValue;
						if(width != null && width.getType()==1)
							floatWidth = Math.max(child.getSizeFor(0),
												  newWidth * width.getValue() / 100);
						else
							floatWidth = child.getWidth(0);
					}
					else
						floatWidth = child.getWidth(0);
					// A float wider than the remaining flow width is deferred rather than placed
					// beside the current line.
					if(flowWidth < floatWidth)
					{
						if(floats==null)
							floats = new Vector(2,4);
						floats.addElement(child);
						continue; // with "overflow" line
					}
					// these floats consume area, but do not affect vertical flow
					// -> no need to change "line" (overflow)
					int reducedWidth = newWidth - leftClear.x - rightClear.x - flowWidth;
					placeFloat(child, newWidth, floatWidth);
					flowWidth = newWidth - leftClear.x - rightClear.x - reducedWidth;
					continue;
				}
				alignHeight = child.getClear();
				// check for breaks/clearing:
				if((kind & 0x10) != 0) {
					lineClosed = true;
					if(line != null && overflow == null)
						overflow = child;
					else if(overflow == child)
						overflow = null;
				}
				else { // inline children
					if(line==null)
						line = new FlowBox(owner);
					// These children join the line without reducing flowWidth, and the line closes
					// right after them.
					if((kind & 0x40) != 0 ) {
						line.addChild(child);
						lineClosed = true; // just add one -> close line immediately
					}
					else {
						flowWidth -= child.getWidth(0);
						line.addChild(child);
					}
				}
			}
			if(lineClosed) {
				lineMax = placeLine(line, child, alignHeight, newWidth,
									lineMax, startY);
					
				lineClosed = false;
				line = null;
				if(floats!=null && floats.size() > 0)
					flushFloats(floats, newWidth);
				// The clears may have moved during placement, so the free width is recomputed from
				// them.
				flowWidth = newWidth - leftClear.x - rightClear.x;
			}
		}
		// clear all leftover content now:
		if(line != null) {
			// The last open line is finished here, since no closing child triggered placeLine for
			// it.
			addLine(line);
			line.setSize(newWidth, line.getWidth(1));
			alignHeight = line.getWidth(1);
			lineMax = resolveWidth(line, lineMax);
			itemHeights[itemCount-1] = alignHeight;
			if(alignHeight != 0) {
				currentY += lineMax;
				itemOffsets[itemCount-1] = currentY - startY;
				currentY+= alignHeight;
				line.getMarginLeft();
			}
			else {
				// An empty line advances only by the larger of lineMax and its left margin.
				int leftSep = Math.max(lineMax, line.getMarginLeft());
				itemOffsets[itemCount-1] = currentY + leftSep - startY;
				currentY += leftSep;
			}
			int lineDepth = currentY + line.getMarginTop();
			// drop the "clear" points the line has passed:
			if((lineDepth >= leftClear.y ||
				lineDepth >= rightClear.y))
			{
				// Clear points lying above the line's bottom are popped so that later flow width
				// is measured against the remaining ones.
				while(leftClear.y <= lineDepth && !leftStack.isEmpty())
					leftClear = (Point) leftStack.pop();
				while(rightClear.y <= lineDepth && !rightStack.isEmpty())
					rightClear = (Point) rightStack.pop();
			}
			if(floats!=null && floats.size() > 0) {
				flushFloats(floats, newWidth);
			}
		}
		else if(floats!=null && floats.size() > 0)
			flushFloats(floats, newWidth);
		// The slot after the last item records the total height of the content.
		itemOffsets[itemCount] = currentY - startY;
		currentY += cellOffsets[4] + cellOffsets[2] + (((owner.borderStyle==null)
														? 0
														: owner.borderStyle.bottomWidth));
	}

	protected void ensureMetrics()
	{
		if(!metricsValid) {
			CssValue width = owner.getWidthValue();
			// A width of type 1, which layoutLine scales by newWidth / 100, cannot be resolved
			// here, so only the minimum width is used.
			if(width != null && width.getType() != 1) {
				computeMinWidth();
				maxWidth = boxSize[0] = Math.max(maxWidth,
													  width.toPixels(owner.getStyle().getSize()));

			}
			else
				maxWidth = boxSize[0] = computeMinWidth();
			metricsValid = true;
		}
		if(!sizeValid) {
			// this is a hook for interpretation of explicit heights
			// overridable
			boxSize[1] = computeContentHeight();
			sizeValid = true;
		}
	}
}
