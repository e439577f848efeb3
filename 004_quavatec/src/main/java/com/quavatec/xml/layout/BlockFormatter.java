/*
 * Lays out an owner box's children top to bottom and records where each piece went. setSize clears
 * the collected state and runs layoutLine, which groups inline children into FlowBox line boxes
 * and places block children as items of their own. It collapses vertical margins with resolveWidth
 * and hands floats to placeFloat, which tracks the width taken on each side in
 * leftClear/rightClear and their stacks. Items, heights and offsets sit in parallel arrays, and
 * floats with their rectangles in another pair; placeAt, painting and itemAt read them after
 * layout. ensureMetrics computes sizes lazily behind validity flags that invalidate and setSize
 * clear.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.BoxBounds;
import com.quavatec.css.CssValue;
import com.quavatec.xml.dom.Node;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Stack;
import java.util.Vector;

/** Blocks might be either with or without nested blocks as children.
  * If they have nested blocks, all the residue PC data is collected
  * into an anonymous nested block with inlines
  */

public class BlockFormatter extends BoxSizer {
  /**
   * A clear point that takes no width and never ends, because its y is the largest int, so the
   * loops that pop passed clear points never pop past it; it is static, so all instances share it.
   */
  static final Point INFINITE_Y_POINT = new Point(0, Integer.MAX_VALUE);

  /**
   * The box whose children are laid out; its border, formatting-root flag and style are read
   * throughout.
   */
  protected Box owner;
  /**
   * metricsValid guards the width results (boxSize[0], maxWidth), sizeValid guards boxSize[1], and
   * layoutValid lets setSize skip a relayout of a formatting root whose size did not change.
   */
  boolean metricsValid;
  boolean sizeValid;
  boolean layoutValid;
  /**
   * Once true, computeContentHeight reads the recorded end offset instead of re-summing children,
   * and setItemBounds updates the rectangles of floats it already holds instead of appending.
   */
  boolean inFloatPass;
  /**
   * Widest getSizeFor(0) among children and visible float right edges, plus startOffset;
   * getIntrinsicSize(0) returns it.
   */
  protected int maxWidth;
  /**
   * Running y during layoutLine; offsets are stored relative to its value when the line pass
   * starts.
   */
  protected int currentY;
  /**
   * Sum of type-1 height values of stretchable items, used as the divisor in distributeExtra.
   */
  protected int stretchCount;
  protected int itemCount;
  protected int floatCount;
  /**
   * Vertical shift applied in placeAt when spare height is aligned rather than stretched.
   */
  protected int topOffset;
  protected Rectangle[] floatBounds;
  protected Box2[] floats;
  /**
   * x is the width taken by floats on that side, y is where that width stops applying; the stacks
   * hold earlier points, restored once layout passes their y.
   */
  Point leftClear ;
  Point rightClear ;
  Stack leftStack, rightStack;
  /**
   * Parallel to items; itemOffsets also holds one extra entry at itemCount that marks the end of
   * the last item.
   */
  int [] itemHeights;
  int [] itemOffsets;
  protected Box2[] items;

  /**
   * Reused by paintFloats for each intersection test, so painting allocates no rectangles.
   */
  protected Rectangle scratchRect = new Rectangle();


  /**
   * Set when a float of position 20, 21 or 82 is recorded, so that setSize runs sizeImages for it.
   */
  boolean needsImageSizing;

  public BlockFormatter(Box owner){
    this.owner = owner;
    itemHeights = new int[2];
    itemOffsets = new int[2];
    items = new Box2[2];
  }

  public void dispose(){
    items = null;
    floats = null;
    owner = null;
  }

  public void setSize(int wide, int high){
    // A width change also invalidates metrics, since the minimum width may depend on it; a height
    // change only forces relayout.
    if (wide != contentWidth) {
      layoutValid = false;
      metricsValid = false;
    }
    if (high != contentHeight)
      layoutValid = false;
    // Formatters that are not formatting roots always lay out again.
    if (!layoutValid || !owner.isFormattingRoot()) {
      // Taken before layout so the new height can be compared to detect a change.
      int oldHeight = computeContentHeight();
      layoutChildren(owner, wide, high);
      layoutValid = true;
      contentWidth = wide;
      contentHeight = high;

      // resetState must run before layoutLine: it zeroes the item count and restores the clear
      // points that layoutLine reads.
      resetState();

      layoutLine(cellSizes[0]);
      if (owner.isFormattingRoot()) {
        if (needsImageSizing) sizeImages();
      }
      else
        attachRow();

      // The float pass flag plus the cleared size flags make the next computeContentHeight use
      // itemOffsets[itemCount] from this layout.
      inFloatPass = true;
      sizeValid = false;
      metricsValid = false;

      int newHeight = computeContentHeight();
      // The owner is told whether the content is now too narrow and whether the height changed, in
      // that order.
      if (oldHeight != newHeight || contentWidth < getIntrinsicSize(0))
        owner.sizeChanged(contentWidth < getIntrinsicSize(0), oldHeight != newHeight);
      else if (oldHeight == newHeight && high > newHeight) {
        // With spare height and nothing stretchable, the owner's vertical alignment places the
        // content, e.g. alignment 0.5 and extra 100 give topOffset 50; otherwise distributeExtra
        // hands the space to stretchable items.
        int extra = high - newHeight;
        if (stretchCount == 0)
          topOffset = (int)(owner.getAlignment(1) * extra);
        else
          distributeExtra(cellSizes[0], extra);
      }
      else
        topOffset = 0;
    }
  }

  void resetState() {
    // reset all collected state
    stretchCount = itemCount = 0;
    if (owner.isFormattingRoot()) {
      leftClear = INFINITE_Y_POINT;
      rightClear = INFINITE_Y_POINT;
      if (leftStack == null)
        leftStack = new Stack();
      else
        leftStack.removeAllElements();
      if (rightStack == null)
        rightStack = new Stack();
      else
        rightStack.removeAllElements();

      currentY = 0;
    } else {
      detachTable();
    }
  }

  /**
   * Attaches the owner to the first ancestor that is a Box and stops there; nothing happens if
   * there is none.
   */
  void attachRow() {
    // find my enclosing row -- should be the first enclosing block
    for (Box2 n = owner.getParent(); n != null; n = n.getParent()) {
      if (n instanceof Box) {
        owner.attachTo((Box) n);
        break;
      }
    }
  }

  protected void layoutLine(int wide) {
    // lay out one (pseudo) line of my children
    Vector floatStack = null;
    FlowBox lineBox = null;
    Box2 lastItem = null;
    boolean breakLine  = false;
    // clear type 8 means no clearing
    int prevHeight = 0, clearType = 8;

    // set initial offset
    currentY += cellOffsets[3] + cellOffsets[1] +
        (owner.border == null? 0 : owner.border.top);
    // Room left on the current line once floats on both sides are taken away.
    int excess = wide - leftClear.x - rightClear.x;
    int initialY = currentY;

    // The loop keeps running after the last child while a pending item (lastItem) is left to
    // place.
    for (int i = 0; lastItem != null || i < owner.childCount; ) {
      // A pending item, either the remainder of a split or a block held back until the open line
      // is closed, is handled before the next child is taken.
      Box2 next = lastItem == null? owner.getChild(i++) : lastItem;

      int nextKind = next.getPosition();
      int kind = next.getKind();
      // allow items to split themselves
      if ((kind & 1) != 0) {
        Box2 fragment = next.split(excess);
        if (fragment == null) {
          // no fragment: close the current line and retry the item on the next one
          if (lineBox != null) {
            lastItem = next;
            next = null;
            clearType = 8;
            breakLine = true;
          }
          else
            lastItem = null;
        }
        else if (fragment != next) {
          // The remainder from merge becomes the pending item, except when a non-floating block
          // fragment reaches an open line; then lastItem keeps its value and the block branch
          // below decides.
          nextKind = fragment.getPosition();
          kind = fragment.getKind();
          // otherwise split the line at split point, and delegate the rest
          if (lineBox == null || (kind & 0x10) == 0 || fragment.getFloatSide() != 0)
            lastItem = next.merge(fragment);
          next = fragment;
        }
        else
          lastItem = null;
      }
      else
        lastItem = null;

      if (next != null) {
        // boxes of position kind 20 or 21 go to the nearest enclosing box of kind 32784
        if (nextKind == 20 || nextKind == 21) {
          // These boxes leave the normal flow: they are handed over with an empty rectangle, and
          // the continue skips line handling for them.
          for (Box2 box = owner; box != null; box = box.getParent())
            if (box.getKind() == Box2.TYPE_ROW) {
              ((Box) box).addPositioned(next, new Rectangle());
              break;
            }
          continue;
        }
        // might be an absolutely positioned box or a floated box
        if (next.getFloatSide() != 0) {

          int wid;
          if (next instanceof ViewBox) {
            CssValue cssVal = ((ViewBox) next).widthValue;
            // A type-1 width is taken as a percentage of the line width but never below the box's
            // getSizeFor(0), e.g. 25% of 400 is 100, raised to 120 if that is its size.
            if (cssVal != null && cssVal.getType() == 1)
              wid = Math.max(next.getSizeFor(0), (wide * cssVal.getValue()) / 100);
            else
              wid = next.getWidth(0);
          }
          else
            wid = next.getWidth(0);
          // A float too wide for what is left of the line waits in floatStack until the line is
          // closed.
          if (excess < wid) {
            if (floatStack == null)
              floatStack = new Vector(2, 4);
            floatStack.addElement(next);
            continue;
          }
          else {
            // anch is the width already used by line content; after placeFloat shrinks the room,
            // excess is recomputed keeping that usage, e.g. wide 500, excess 300 gives anch 200,
            // and a 100-wide left float leaves excess 200.
            int anch = wide - leftClear.x - rightClear.x - excess;
            placeFloat(next, wide, wid);
            excess = wide - leftClear.x - rightClear.x - anch;
            continue;
          }
        }
        clearType = next.getClear();
        // Kind bit 0x10 marks blocks, which always end the line; with an open line and nothing
        // pending, the block becomes pending so placeLine closes the line first.
        if ((kind & 0x10) != 0) {
          breakLine = true;
          if (lineBox == null || lastItem != null) {
            if (lastItem == next) lastItem = null;
          } else
            lastItem = next;
        }
        else {
          if (lineBox == null) lineBox =  new FlowBox(owner);
          // Kind bit 0x40 joins the line but ends it right after.
          if ((kind & 0x40) != 0) {
            lineBox.addChild3(next);
            breakLine = true;
          }
          else {
            excess -= next.getWidth(0);
            lineBox.addChild3(next);
          }
        }
      }
      if (breakLine) {
        // The returned trailing margin is collapsed with the next item's top margin; deferred
        // floats are placed only now, below the closed line.
        prevHeight = placeLine(lineBox, next, clearType, wide, prevHeight, initialY);
        breakLine = false;
        lineBox = null;
        if (floatStack != null && floatStack.size() > 0)
          flushFloats(floatStack, wide);
        excess = wide - leftClear.x - rightClear.x;
      }
    }
    // Closes the last open line the way placeLine does, but always collapses with resolveWidth and
    // does not apply clearing.
    if (lineBox != null) {
      addLine(lineBox);
      lineBox.setSize(wide, lineBox.getWidth(1));
      ViewBox box = lineBox;
      int height = box.getWidth(1);
      int prevMarg = resolveWidth(box, prevHeight);
      itemHeights[itemCount - 1] = height;
      if (height != 0) {
        currentY += prevMarg;
        itemOffsets[itemCount - 1] = currentY - initialY;
        currentY += height;
        // The value of getMarginLeft is carried forward as the margin to collapse with what
        // follows.
        prevHeight = box.getMarginLeft();
      }
      else {
        // always have to overlap the previous margin
        prevHeight = Math.max(prevMarg, box.getMarginLeft());
        itemOffsets[itemCount - 1] = (currentY += prevHeight) - initialY;
      }

      // the next line would start at <that>
      int mark1 = currentY + box.getMarginTop();
      if (mark1 >= leftClear.y || mark1 >= rightClear.y) {
        while (leftClear.y <= mark1 && !leftStack.isEmpty())
          leftClear = (Point) leftStack.pop();
        while (rightClear.y <= mark1 && !rightStack.isEmpty())
          rightClear = (Point) rightStack.pop();
      }
      if (floatStack != null&& floatStack.size() > 0)
        flushFloats(floatStack, wide);
    }
    else if (floatStack != null&& floatStack.size() > 0)
      flushFloats(floatStack, wide);
    // The end sentinel, read by itemAt, distributeExtra and computeContentHeight in the float
    // pass.
    itemOffsets[itemCount] = currentY - initialY;
    currentY += cellOffsets[4] + cellOffsets[2] +
        (owner.border == null? 0 : owner.border.bottom);
  }

  /**
   * Adds an open line, a bare block of kind 16 or 48, or a new line box wrapping next to the
   * items, stacks it below currentY with margin collapsing and clearing, and returns the margin it
   * carries forward.
   */
  int placeLine(FlowBox lineBox,  Box2 next, int clearType, int wide, int prevHeight, int initialY) {
    // add the next line, or a block, to the item list
    ViewBox box ;
    if (lineBox != null) {
      addLine(lineBox);
      box = lineBox;
    }
    // kinds 16 and 48 are added as they are, anything else is wrapped in a new line box
    else if (next.getKind() == 16 || next.getKind() == Box2.TYPE_LIST_MARKER) {
      addItem(next);
      box = (ViewBox) next;

      // don't expand too wide
      if (!next.isRelativeSize(0))
        wide = Math.min(wide, next.getWidth(0));
      if (box.heightValue != null && box.heightValue.getType() == 1)
        stretchCount += box.heightValue.getValue();
    }
    else {
      lineBox = new FlowBox(owner);
      lineBox.addChild3(next);
      addLine(lineBox);
      box = lineBox;
    }

    // start collapsing of margins
    int prevMarg =
        prevHeight == 0? box.getMarginTop() : resolveWidth(box, prevHeight);
    currentY += prevMarg;

    // now we must remove this prevMarg from the height if the
    // element is empty
    box.setSize(wide, box.getWidth(1));
    int height = box.getWidth(1);
    itemHeights[itemCount - 1] = height;
    int h = 0;
    // An empty box takes no height: its collapsed margin is taken back and only the larger of it
    // and its own carried margin moves on, e.g. 10 and 15 carry 15.
    if (height != 0) {
      itemOffsets[itemCount - 1] = currentY - initialY;
      currentY += height;
      h = box.getMarginLeft();
    }
    else {
      // in a totally empty element, we just exclude this prevMarg
      currentY -= prevMarg;
      // always have to overlap the previous margin
      h = Math.max(prevMarg, box.getMarginLeft());
      itemOffsets[itemCount - 1] = (currentY + h) - initialY;
    }

    // the next line would start at <that>
    int mark1 = currentY + box.getMarginTop();
    if (mark1 >= leftClear.y || mark1 >= rightClear.y) {
      while (leftClear.y <= mark1 && !leftStack.isEmpty())
        leftClear = (Point) leftStack.pop();
      while (rightClear.y <= mark1 && !rightStack.isEmpty())
        rightClear = (Point) rightStack.pop();
    }
    // clear types: 22 left, 23 right, 24 both
    if (clearType != 8) {
      // Clearing moves currentY below every clear point on that side and leaves only the bottom
      // stack entry as the clear point, e.g. stack [A, B(y 80)] with leftClear at y 120 moves
      // currentY to at least 120, then 80, then restores A.
      Point tmp;
      if ((clearType == 22 || clearType == 24) && leftStack.size() > 0) {
        // throw away previous clear rects
        currentY = Math.max(currentY, leftClear.y);
        while (true) {
          tmp = (Point) leftStack.pop();
          if (leftStack.empty()) {
            leftClear = tmp;
            break;
          }
          currentY = Math.max(currentY, tmp.y);
        }
      }
      if ((clearType == 23 || clearType == 24) && rightStack.size() > 0) {
        currentY = Math.max(currentY, rightClear.y);
        while (true) {
          tmp = (Point) rightStack.pop();
          if (rightStack.empty()) {
            rightClear = tmp;
            break;
          }
          currentY = Math.max(currentY, tmp.y);
        }
      }
    }
    return h;
  }

  /**
   * Gives each stretchable item extra * value / stretchCount, e.g. extra 90 with values 1 and 2
   * gives 30 and 60, and rebuilds the offsets as a running sum of heights from the first offset;
   * setSize calls it only with stretchCount above zero.
   */
  void distributeExtra(int wide, int extra) {
    // distribute extra down height, according to % and * values
    int offset = itemOffsets[0], delta = 0, i;
    Box2 current;
    for (i = 0; i < itemCount; i++) {
      current = items[i];
      itemOffsets[i] = offset;
      if (current.getKind() == 16) {
        ViewBox box = (ViewBox) current;
        if (box.heightValue != null && box.heightValue.getType() == 1) {
          delta = (extra * box.heightValue.getValue()) / stretchCount;
          itemHeights[i] = itemHeights[i] + delta;
          current.setSize(wide, itemHeights[i]);
        }
      }
      // if the box is inline, then check whether we have * as height
      else if (current.getChildCount() == 1 && !current.getChild(0).isText()
               && current.getChild(0).getKind() != 64) {
        // A line holding one non-text child of kind other than 64 stretches by that child's height
        // value.
        ViewBox box = (ViewBox) current.getChild(0);
        if (box.heightValue != null && box.heightValue.getType() == 1) {
          delta = (extra * box.heightValue.getValue()) / stretchCount;
          itemHeights[i] = itemHeights[i] + delta;
          current.setSize(wide, itemHeights[i]);
        }
      }
      offset += itemHeights[i];
    }
    itemOffsets[itemCount] = offset;
  }

  void addItem(Box2 item) {
    // Arrays grow while one slot is still free, so itemOffsets[itemCount] stays writable for the
    // end sentinel, e.g. length 2 with one item grows to 9.
    if (itemCount == items.length - 1) {
      Box2[] newItems = new Box2[itemCount +8];
      System.arraycopy(items, 0, newItems, 0, itemCount);
      items = newItems;
      int[] newH = new int[itemCount + 8];
      System.arraycopy(itemHeights, 0, newH, 0, itemCount);
      itemHeights = newH;
      newH = new int[itemCount + 8];
      System.arraycopy(itemOffsets, 0, newH, 0, itemCount);
      itemOffsets = newH;
    }
    items[itemCount++] = item;
  }

  /**
   * Only a formatting root stores floats; other formatters pass the rectangle to the formatter of
   * the owner's formatting box.
   */
  void setItemBounds(Box2 item, Rectangle rect) {
    if (owner.isFormattingRoot()) {
      // In the float pass only an already recorded box is updated; an unknown box is ignored.
      if (inFloatPass) {
        for (int i = 0; i < floatCount; i++)
          if (floats[i] == item) {
            floatBounds[i] = rect;
            return;
          }
      }
      else {
        if (floats == null) {
          floats = new Box2[2];
          floatBounds = new Rectangle[2];
        }
        // Both arrays double together, so their indices stay in step.
        if (floatCount == floats.length) {
          // expand
          Box2[] newBoxes = new Box2[floatCount << 1];
          System.arraycopy(floats, 0, newBoxes, 0, floatCount);
          floats = newBoxes;
          Rectangle[] newRects = new Rectangle[floatCount << 1];
          System.arraycopy(floatBounds, 0, newRects, 0, floatCount);
          floatBounds = newRects;
        }
        floats[floatCount] = item;
        floatBounds[floatCount++] = rect;

        int kind = item.getPosition();
        needsImageSizing |= (kind == 20 ||
                            kind == 21 ||
                            kind == 82);
      }
    }
    else
      ((BlockFormatter) owner.getFormattingBox().layout).setItemBounds(item, rect);
  }


  void addLine(FlowBox lineBox) {
    // all lines end up in the items list, as normal flow
    lineBox.trimChildren();
    addItem(lineBox);
    // Pads the line by the current float widths on each side so its content keeps clear of them.
    lineBox.setPadding(leftClear.x, rightClear.x);

    // if there's only one child and that's a block with a * height,
    // then store the amount separately
    if (lineBox.getChildCount() == 1) {
      Box2 child = lineBox.getChild(0);
      if (!child.isText() && child.getKind() != 64) {
      ViewBox box = (ViewBox) child;
      if (box.heightValue != null && box.heightValue.getType() == 1)
        stretchCount += box.heightValue.getValue();
      }
    }
  }


  /**
   * Detaches the owner from the first ancestor that is a Box, if any.
   */
  void detachTable() {
    // find my enclosing row, if any
    for (Box2 n = owner.getParent(); n != null; n = n.getParent()) {
      if (n instanceof Box) {
        ((Box) n).detach(owner);
        break;
      }
    }
  }

  /**
   * Collapses two margins: when both have the same sign the larger in size wins, otherwise they
   * add, e.g. 10 and -4 give 6, -3 and -8 give -8; zero counts as positive.
   */
  int resolveWidth(ViewBox box, int marg) {
    // combine the prevMarg with the current box's margin
    int prevMarg = marg, ret;
    int bottom = box.getMarginTop();
    boolean posMarg = marg >= 0, posNext = bottom >= 0;
    if (posMarg == posNext)
      ret = posMarg? Math.max(marg, bottom) : Math.min(marg, bottom);
    else
      ret = prevMarg + bottom;
    return ret;
  }

  /**
   * Places deferred floats in the order they arrived, with the same width rule as layoutLine, then
   * empties the vector for reuse.
   */
  void flushFloats(Vector floatStack, int wide) {
    int wid ;
    int size = floatStack.size();
    Box2 it;
    for (int i = 0; i < size; i++) {
      it = (Box2) floatStack.elementAt(i);
      if (it instanceof ViewBox) {
        CssValue cssVal = ((ViewBox) it).widthValue;
        if (cssVal != null && cssVal.getType() == 1)
          wid = Math.max(it.getSizeFor(0), (wide * cssVal.getValue()) / 100);
        else
          wid = it.getWidth(0);
      }
      else
        wid = it.getWidth(0);
      placeFloat(it, wide, wid);
    }
    floatStack.removeAllElements();
  }

  void placeFloat(Box2 next, int wide, int wid) {
    int y = currentY;
    // Room between the current clear points; the relative-width clamp below uses this value.
    int excess = wide - leftClear.x - rightClear.x;
    // side -1 floats to the left
    int side = next.getFloatSide() ;
    int flt, x;
    Point anchor = new Point();
    // A float that does not fit here is placed by findClearance lower down, and its width is cut
    // to the room at the anchor found.
    if (wid > excess) {
      if (side == -1) {
        leftStack.push(leftClear);
        y = findClearance(leftStack, rightStack, anchor, wide - rightClear.x , y,
                          wid, -1);
        wid = Math.min(wid, wide - anchor.x - rightClear.x);
      }
      else {
        rightStack.push(rightClear);
        y = findClearance(rightStack, leftStack, anchor, wide - leftClear.x , y,
                          wid, side);
         wid = Math.min(wid, wide - anchor.x  - leftClear.x);
      }
    }
    else {
      // A float that fits sits at currentY beside earlier floats: the old clear point is pushed
      // and a new one starting at its x takes its place.
      if (side == -1) {
        anchor.x = leftClear.x;
        leftStack.push(leftClear);
        leftClear = anchor;
      }
      else {
        anchor.x = rightClear.x;
        rightStack.push(rightClear);
        rightClear = anchor;
      }
    }

    // if this is a ViewBox that is relative to width, constrain it
    // to the given width
    if (next.isRelativeSize(0)) {
      ViewBox vb = (ViewBox) next;
      if (vb.widthValue != null && vb.widthValue.getType() == 1)
        wid = Math.min(Math.max(vb.getSizeFor(0), (wide * vb.widthValue.getValue()) / 100),
                       excess);
      else
        wid = Math.min(wid, excess);
    }
    // Laid out at the final width to learn its height, then sized again with that height.
    next.setSize(wid, next.getWidth(1));
    int high = next.getWidth(1);
    next.setSize(wid, high);
    flt = wid;

    // The clear point now covers the float's width and ends at its bottom edge.
    anchor.x += flt;
    anchor.y = y + high;
    // Left floats start at the old clear x; right floats are measured from the right edge, e.g.
    // wide 500, right clear 50 and width 100 give x 350.
    if (side == -1)
      x = anchor.x - flt;
    else
      x = wide - anchor.x;
    setItemBounds(next, new Rectangle(x, y, flt, high));

    // if the box spans the whole width, then pop the stack
    if (flt == wide) { // re-initialize
      // A float as wide as the line leaves no room beside it, so the point just pushed is popped
      // back and layout continues below it.
      if (side == -1)
        leftClear = (Point) leftStack.pop();
      else
        rightClear = (Point) rightStack.pop();
      currentY = anchor.y ;
    }
  }

  // ensure that float images have their sizes set correctly

  private void sizeImages() {
    // Lays out each positioned ViewBox float (position 20, 21 or 82) from its display rule into
    // its recorded rectangle, fills in a zero width or height from the box itself, and collects
    // z-indices.
    int i;
    boolean floatOverlap = false;
    int [] zIndices = new int[floatCount];
    Rectangle rect ;
    BoxBounds bounds ;
    Box2 box;
    int kind;
    for (i = 0; i < floatCount; i++) {
      box = floats[i];
      if (box instanceof ViewBox) {
        kind = box.getPosition();
        if (kind == 20 ||
            kind == 21 ||
            kind == 82) {
          ViewBox iv = (ViewBox) box;
          rect = floatBounds[i];
          // The layout writes into the rectangle held in floatBounds, so the stored bounds change
          // here.
          bounds = iv.displayRule;
          // layout the bounds in local coordinates
          bounds.layout(rect, cellSizes[0], cellOffsets[0],
                                owner.getStyle().getSize());
          // if width or height are wrong, get sensible values
          if (rect.width == 0)
            rect.width = Math.min(box.getWidth(0), contentWidth - rect.x);
          // A missing height falls back to the box's own height; the width fallback above is
          // clipped to the content width from rect.x.
          if (rect.height == 0)
            rect.height = box.getWidth(1);
          box.setSize(rect.width, rect.height);
          // fix up z-indices
          if (floatCount > zIndices.length) {
            int [] tmp = new int[floatCount];
            System.arraycopy(zIndices, 0, tmp, 0, zIndices.length);
            zIndices = tmp;
          }
          // Any non-zero z-index triggers a re-sort; floats that are not positioned keep 0.
          if ((zIndices[i] = bounds.getZIndex()) != 0)
            floatOverlap = true;
        }
      }
    }
    // if there have been some z-indices set then re-sort the images
    if (floatOverlap)
      sortFloats(zIndices);
  }

  // sort the array of float images according to their z-index

  private void sortFloats(int [] zIndices) {
    // Moves floats, floatBounds and zIndices together so the three arrays stay parallel; lower
    // z-indices move forward, so later entries paint on top and are hit first in itemAt.
    int i, j, z;
    Box2 box;
    Rectangle rect;
    for (i = 1; i < floatCount; i++) {
      if (zIndices[i-1] > zIndices[i]) {
        // find the insertion point
        for (j = i-1; j > 0; j--)
          if (zIndices[j-1] <= zIndices[i]) break;
        // When the element before i - 1 is not above z[i], element i - 1 moves forward past the
        // following entries with smaller z, e.g. [1,5,2,3,9] becomes [1,2,3,5,9].
        if (j == i-1) {
          // move element i-1 up past the following elements
          box = floats[i-1];
          rect = floatBounds[i-1];
          z  = zIndices[i-1];
          // find the rest of the elements with smaller z-index
          for (j = i +1; j < floatCount; j++)
            if (zIndices[i -1] <= zIndices[j]) break;
          // j is now the last index whose z is below the moved element's.
          j--;
          System.arraycopy(floats, i, floats, i-1, j-i+1);
          System.arraycopy(floatBounds, i, floatBounds, i-1, j-i+1);
          System.arraycopy(zIndices, i, zIndices, i-1, j-i+1);
          floats[j] = box;
          floatBounds[j] = rect;
          zIndices[j] = z;
        }
        else {
          // move element i down to j, shifting j..i-1 up by one
          box = floats[i];
          rect = floatBounds[i];
          z = zIndices[i];
          System.arraycopy(floats, j, floats, j+1, i-j);
          System.arraycopy(floatBounds, j, floatBounds, j+1, i-j);
          System.arraycopy(zIndices, j, zIndices, j+1, i-j);
          floats[j] = box;
          floatBounds[j] = rect;
          zIndices[j] = z;
        }
      }
    }
  }



  /**
   * Looks for a y at or below y where a float of width wid fits within wide and sets anchor.x to
   * the clear x it will start from; it returns that y and leaves the clear point where the scans
   * found it.
   */
  int findClearance(Stack clearStack, Stack complement,Point anchor, int wide,
                     int y, int wid, int side) {

    Point pp, pp1 ;
    int i = clearStack.size() -1;
    int bestY = y;
    boolean fail = true;
    // Scans from the top entry down to index 1 for an entry ending below y whose entry beneath
    // leaves enough room.
    for (;i > 0; i--) {
      pp = (Point) clearStack.elementAt(i);
      if (pp.y > y) { // all takes place below y
        bestY = pp.y;
        pp1 = (Point) clearStack.elementAt(i - 1);
        if (wide - pp1.x >= wid) {
          anchor.x = pp1.x;
          fail = false;
          break;
        }
      }
    }
    // Looks further down for an older entry that also ends below that y; it sets the anchor x and
    // the index where the anchor is inserted.
    int ii = i, yy = bestY;
    for (i-- ; i >= 0 ; i--) {
      pp = (Point) clearStack.elementAt(i);
      if (pp.y > yy) {
        anchor.x = pp.x;
        ii = i + 1;
        break;
      }
    }
    // If nothing fit, the other side's stack is searched; if it has no suitable point, the other
    // side's clear point is pushed and replaced by one of zero width from the returned y.
    if (fail){
      for (i = complement.size() - 1; i >= 0; i--) {
        pp = (Point) complement.elementAt(i);
        if (wide + pp.x >= wid) {
          yy = pp.y;
          break;
        }
      }
      if (i < 0) {
        if (side == -1) {
          complement.push(rightClear);
          rightClear = new Point(0, yy);
        }
        else {
          complement.push(leftClear);
          leftClear = new Point(0, yy);
        }
      }
    }
    // The anchor replaces a stack entry: it is inserted at ii and the top element is popped.
    clearStack.insertElementAt(anchor, ii);
    clearStack.pop();
    return yy;
  }

  void placeAt(int x, int y) {
    // offset y by the top offset
    y += topOffset;
    placeItems(x, y);
    if (floatCount > 0)
      placeFloats(x, y);
  }

  void placeItems(int x, int y) {
    // put all the items at x, y
    for (int i = 0; i < itemCount; i++) {
      items[i].setOrigin(x, y + itemOffsets[i]);
    }
  }

  protected void placeFloats(int x,int  y) {
    // Float rectangles are measured without the cellOffsets[1] that setPosition adds to y.
    int ny = y - cellOffsets[1];
    for (int i = 0; i < floatCount; i++) {
      Box2 box = floats[i];
      Rectangle rect = floatBounds[i];
      // Position 20 floats take their origin from their own offsets only; position 82 offsets are
      // relative to the content origin.
      if (box.getPosition() == 20) {
        rect.x = box.getEndOffset(contentWidth);
        rect.y = box.getStartOffset(contentHeight);
        box.setOrigin(rect.x, rect.y);
      }
      else if (box.getPosition() == 82) {
        rect.x = x + box.getEndOffset(contentWidth);
        rect.y = ny + box.getStartOffset(contentHeight);
        box.setOrigin(rect.x, rect.y);
      }
      else
        box.setOrigin(x + rect.x, ny + rect.y);
    }
  }

  /**
   * Paints the background, then the items and floats, then the border over them, all inset by
   * cellSizes[3] and cellOffsets[3].
   */
  public void paintBlock(Graphics g, int x, int y) {
    // paint below children
    int sx = x + cellSizes[3], sy = y + cellOffsets[3];
    int w = contentWidth - cellSizes[3] - cellSizes[4];
    int h = contentHeight - cellOffsets[3] - cellOffsets[4];

    owner.paintBackground(g, sx, sy, w, h);
    paintContent(g, sx, sy);
    // paint above children
    if (owner.border != null)
      owner.paintBorder(g, sx, sy, w, h);
  }

  void paintContent(Graphics g, int x, int y) {
    Rectangle clipRect = g.getClipBounds();
    // Without a clip everything in the content area is painted.
    if (clipRect == null)
      clipRect = new Rectangle(x, y, contentWidth, contentHeight);

    // Items are skipped when the clip misses the content horizontally; the vertical range is left
    // to paintItems.
    if (clipRect.x <= x + contentWidth && clipRect.x + clipRect.width >= x)
      paintItems(g, clipRect.y, clipRect.y + clipRect.height);
    if (floatCount > 0)
      paintFloats(g, clipRect, x, y);
  }

  protected void paintFloats(Graphics g, Rectangle clipRect, int x, int y) {
    // paint all the floats, skipping boxes of type 9
    Box2 box;
    Rectangle rect;
    int i;
    for (i = 0; i < floatCount; i++) {
      box = floats[i];
      // Floats with visibility 9 are neither painted nor hit.
      if (box.getVisibility() == 9)
        continue;
      rect = floatBounds[i];

      // for relatively placed boxes (kind 82) we must recompute the
      // placement in case they moved since the last paint
      if (box.getPosition() == 82) {
        // The new position includes the paint origin and is written back into floatBounds.
        scratchRect.x = box.getEndOffset(contentWidth) + x;
        scratchRect.y = box.getStartOffset(contentHeight) + y;
        // in case the box has moved for any reason, repaint it
        if (scratchRect.x != rect.x || scratchRect.y != rect.y) {
          rect.x = scratchRect.x;
          rect.y = scratchRect.y;
          box.setOrigin(rect.x, rect.y);
        }
      }
      else {
        // Other floats keep their stored rectangles; only the scratch copy is shifted by the
        // origin.
        scratchRect.x = rect.x + x;
        scratchRect.y = rect.y + y;
      }
      scratchRect.width = rect.width;
      scratchRect.height = rect.height;
      if (scratchRect.intersects(clipRect))
        box.paint(g);
    }
  }

  /**
   * Paints items whose span from origin y over their height overlaps top to bot; both ends count
   * as overlapping.
   */
  void paintItems(Graphics g, int top, int bot) {
    // try to paint only those items within clipRect bounds
    for (int i = 0; i < itemCount; i++) {
      Box2 it = items[i];
      if (it.getVisibility() == 9)
        continue;
      int ltop = it.getOriginY();
      int lbot = ltop + itemHeights[i];
      if (bot >= ltop && top <= lbot)
      	it.paint(g);
    }
  }

  public float getFlexRatio(int direction) {
    return 0.0f;
  }

  /**
   * Hit-tests floats first, then items, and falls back to the owner when nothing finer is hit.
   */
  protected Box2 itemAt(int x,int  y) {

    if (owner.border != null) {
      x -= owner.border.left;
      y -= owner.border.top;
    }
    // Floats are scanned from the end so later (higher z) floats win where they overlap; the hit
    // point is made relative to the float.
    for (int i = floatCount-1; i >= 0; i--) {
      // boxes of type 9 are not hit
      if (floats[i].getVisibility() == 9) continue;
      Rectangle rect = floatBounds[i];
      if (rect.contains(x, y)) {
        Box2 it = floats[i].hitTest(x - rect.x, y - rect.y);
        return it == null ? floats[i] : it;
      }
    }
    // item offsets do not include the top offset
    Box2 it; y = y - topOffset;

    // Needs the end sentinel in itemOffsets; a y on a shared boundary goes to the earlier item.
    for (int i = 0; i < itemCount; i++) {
      if (y >= itemOffsets[i] && y <= itemOffsets[i + 1]) {
        it = items[i].hitTest(x, y - itemOffsets[i]);
        return it == null ? owner : it;
      }
    }
    return owner;
  }

  /**
   * Returns the minimum width: the widest of any run of consecutive inline children summed and any
   * block or kind-64 child, e.g. inline 30 and 40, block 50, inline 20 give 70.
   */
  int computeMinWidth() {
    int i, sum = 0, count, level = 0, wid;
    Box2[] list = owner.getChildren();
    Box2 next;
    int kind;
    count = list  == null ? 0 : list.length;

    maxWidth = 0;
    // The loop stops at the first null entry of the children array.
    for (i = 0; i  < count; i++) {
      next = list[i];
      if (next == null) break;
      // firstly check how wide a box would be if it were as wide as
      // possible
      wid = next.getSizeFor(0);
      kind = next.getKind();
      if ((kind & 0x10) == 0 && kind != 64) {
        if (wid > maxWidth)
          maxWidth = wid;
        sum += next.getWidth(0);
      }
      else {
        if (wid > maxWidth)
          maxWidth = wid;
        level = Math.max(Math.max(level, sum), next.getWidth(0));
        sum = 0;
      }
    }
    if (sum > level) level = sum ;
    // now check any floats
    if (floatCount > 0) {
      // Visible floats count by their right edge, but raise the minimum only when they exceed
      // maxWidth.
      int fwid = 0;
      Rectangle rect ;
      for (i = 0; i < floatCount; i++) {
        if (floats[i].getVisibility() == 9)
          continue;
        rect = floatBounds[i];
        fwid = Math.max(fwid, rect.x + rect.width);
      }
      if (fwid > maxWidth) {
        maxWidth = fwid;
        level = Math.max(level, fwid);
      }
    }
    // Both results include startOffset.
    maxWidth += startOffset;
    level += startOffset;

    return level;
  }

  /**
   * Sums child heights with margins and stretches the total to cover every visible float, then
   * adds contentTop.
   */
  int computeContentHeight() {
    // compute the total
    Box2[] list = owner.getChildren();
    Box2 next;
    int i, count, ynext = 0, prevH = 0, h, mytop = 0, mybot = 0;

    // A floated owner seeds the sum with its own margins.
    if (owner.getFloatSide() != 0) {
      mytop = owner.getMarginTop();
      mybot = owner.getMarginLeft();
    }
    // After layout the recorded end offset replaces the summation.
    if (inFloatPass)
    	prevH = itemOffsets[itemCount];
    else {
      count = list  == null ? 0 : list.length;

      // now we summate the heights of the boxes including margins
      for (i = 0; i < count; i++) {
        // Text heights since the last block are kept as the largest and added before the next
        // block; e.g. text 12 then a block of 40 with top margin 5 and getMarginLeft 8 gives 57,
        // then 65 at the end.
        next = list[i];
        if (next == null) break;
        if (next.isText())
          prevH = Math.max(prevH, next.getWidth(1));
        else { // block or kind 64
          h = next.getWidth(1);
          // mytop holds the previous block's getMarginLeft, which is added ahead of this block.
          int top = ynext + (prevH + mytop);
          int childTop, childBottom;
          if (next.getKind() != 64) {
            ViewBox vb = (ViewBox) next;
            childTop = vb.getMarginTop();
            childBottom = vb.getMarginLeft();
          }
          else {
            childBottom = 0;
            childTop = 0;
          }
          if (h > 0) {
            ynext = top + (h + Math.max(mybot, childTop));
            mytop = childBottom;
          }
          else {
            ynext = top + mybot;
            mytop = 0;
          }
          mybot = 0;
          prevH = 0;
        }
      }
    }
    // Adds whatever text and margins are still pending after the last block.
    ynext = ynext + prevH + mytop + mybot;
    if (floatCount > 0) {
      for (i = 0; i < floatCount; i++) {
        if (floats[i].getVisibility() != 9) {
          // Position 82 floats count by their own height, others by the bottom of their rectangle.
          if (floats[i].getPosition() != 82) {
            Rectangle rect = floatBounds[i];
            ynext = Math.max(ynext, rect.y + rect.height );
          }
          else
            ynext = Math.max(ynext, floats[i].getWidth(1));
        }
      }
    }
    ynext += contentTop ;
    return ynext;
  }

  protected void ensureMetrics() {
    // startOffset of -1 means the spacing was never computed.
    if (startOffset == -1)
      computeSpacing(owner);
    if (!metricsValid) {
      CssValue cssVal ;
      // A fixed CSS width is used, but never below maxWidth; a percentage or absent width falls
      // back to the computed minimum.
      if ((cssVal = owner.getCssWidth()) != null && cssVal.getType() != 1) {
        computeMinWidth();
        int w = cssVal.toPixels(owner.getStyle().getSize());
        w = Math.max(maxWidth, w) ;
        boxSize[0] = w;
      }
      else
        boxSize[0] = computeMinWidth();
      Node node = owner.getNode();
      // A td whose maxWidth is only startOffset loses its border.
      if (maxWidth == startOffset && node != null &&
          node.getTagName() == "td")
        owner.border = null;

      metricsValid = true;
    }

    if (!sizeValid) {
      int h ;
      CssValue cssVal ;
      // The CSS height is a floor; content taller than it wins.
      if ((cssVal = owner.getCssHeight()) != null)
        h = cssVal.toPixels(owner.getStyle().getSize());
      else
        h = 0;
      int e = computeContentHeight();
      e = Math.max(h, e);
      boxSize[1] = e;
      sizeValid = true;
    }
  }

  public int getBoxSize(int direction) {
    ensureMetrics();
    return boxSize[direction];
  }

  public int getIntrinsicSize(int direction) {
    ensureMetrics();
    // Direction 0 returns maxWidth, not the minimum width in boxSize[0].
    return direction == 0 ? maxWidth : boxSize[1];
  }

  public void invalidate(boolean hor, boolean vert) {
    // Horizontal changes invalidate layout and widths, vertical ones layout and heights.
    if (hor) {
      layoutValid = false;
      metricsValid = false;
    }
    if (vert) {
      layoutValid = false;
      sizeValid = false;
    }
  }

  public void setPosition(int x, int y) {
    // alter x, y by margins and padding
    x += cellSizes[3] + cellSizes[1] ;
   	// Moves the origin past the leading spacing and the top and left border before placing
   	// children.
   	y += cellOffsets[3] + cellOffsets[1];
    if (owner.border != null) {
      x += owner.border.left;
      y += owner.border.top;
    }
    placeAt(x, y);
  }
}
