/*
 * Sits at the top of the box tree for one DocumentViewer and owns the root box's margin and
 * background plus a background worker thread. Size queries are cached in size and baseline until
 * invalidate clears them and wakes the worker, which then invalidates and validates the viewer's
 * wrapper and repaints it, or delivers a pending DocEvent. The workPending flag is true while no
 * pass is queued: wakeWorker clears it and notifies lock, and the worker sets it back when it
 * takes the pass. Mouse and focus events become pseudo-class restyling of the outermost matching
 * box.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.BoxSides;
import com.quavatec.css.FontSpec;
import com.quavatec.css.StyleSheet;
import com.quavatec.widget.CScrollPane;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.gui.XContainer;
import com.quavatec.xml.gui.DocumentViewer;
import com.quavatec.xml.gui.event.DocEvent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Stack;
import java.util.Vector;

public class LayoutRoot
  extends Box2 {

  DocumentViewer container;
  Box2 rootBox;
  Thread worker;
  boolean widthValid,
    heightValid,
    workPending,
    firstLayout,
    running;
  int size[] = new int[2];
  int baseline;
  int lastHeight;
  int lastWidth;
  BoxSides margin;
  Color background;
  DocEvent pendingEvent;
  Object lock = new Object();
  /**
   * Reused by dispatchMouseEvent for the path from a box up to this root.
   */
  Stack pathStack = new Stack();

  public LayoutRoot (DocumentViewer container) {
    this.container = container;
    running = true;
    startWorker();
  }

  protected void detach () {
    if (rootBox != null) {
      rootBox.detach();
      rootBox = null;
    }
    if (pathStack != null) {
      pathStack.clear();
      pathStack = null;
    }

    container = null;
    pendingEvent = null;
    // Clearing running and then notifying lets a waiting worker leave its loop; a worker that is
    // mid-round stops at its next check because container is null.
    running = false;
    synchronized (lock) {
      lock.notify();
    }
    worker = null;
  }

  public void attach (Box2 child) {
    rootBox = child;
    // The child must be a ViewBox. Its margin and background move to this root, which paints the
    // background itself and adds the margin in setOrigin, setSize, computeSizes and hitTest;
    // without a background the viewer's is used.
    ViewBox cast = (ViewBox) child;
    if (cast.marginBox != null) {
      margin = cast.marginBox;
      cast.marginBox = null;
      margin.resolve (14);
    }
    else {
      margin = null;
    }
    if (cast.backgroundColor != null) {
      background = cast.backgroundColor;
      cast.backgroundColor = null;
    }
    else {
      background = container.getBackground();
    }

    pendingEvent = null;
    widthValid = heightValid = false;
    lastWidth = lastHeight = -1;
    firstLayout = true;

    wakeWorker();
  }

  protected void setOrigin (int newX, int newY) {
    if (rootBox != null) {
      if (margin != null) {
        newX += margin.leftPixels;
        newY += margin.topPixels;
      }

      rootBox.setOrigin (newX, newY);
    }
  }

  public void paint (java.awt.Graphics g) {
    g.setColor (background);


    // Fills only the clip when there is one, otherwise the whole cached size, before the tree is
    // painted on top.
    Rectangle clip = g.getClipBounds();
    if (clip != null) {
      g.fillRect (clip.x, clip.y, clip.width, clip.height);
    }
    else {
      g.fillRect (0, 0, size[0], size[1]);
    }
    if (rootBox != null) {
      rootBox.paint (g);
    }
  }

  public void setSize (int width, int height) {
    if (rootBox != null) {
      // A changed size queues a DocEvent with code 2 for the worker to deliver, and the margins
      // are then taken off before the root box is sized.
      if (lastWidth != width ||
          lastHeight != height) {
        lastWidth = width;
        lastHeight = height;
        pendingEvent = new DocEvent (container, 2);
      }

      if (margin != null) {
        width -= margin.leftPixels + margin.rightPixels;
        height -= margin.topPixels + margin.bottomPixels;
      }

      rootBox.setSize (width, height);
      if (!isWorkPending()) {
        wakeWorker();
      }
      else {
        // With no pass queued the tree is placed at the origin, and the first time this happens a
        // DocEvent with code 1 is queued and the worker is notified to deliver it.
        setOrigin (0, 0);
        if (firstLayout) {
          firstLayout = false;
          pendingEvent = new DocEvent (container, 1);
          /*
           * wake the worker so it delivers the pending event.
           */
          synchronized (lock) {
            lock.notify();
          }
        }
      }
    }
  }

  public int getWidth (int dimension) {
    if (rootBox != null) {
      if (dimension == 0) {
        // Cached until invalidate clears the flag; with no root box both dimensions report 10.
        if (!widthValid) {
          computeSizes();
        }
        return size[0];
      }

      if (!heightValid) {
        computeSizes();
      }
      return size[1];
    }

    return 10;
  }

  public int getBaseline (int dimension) {
    if (rootBox != null) {
      if (dimension == 0) {
        if (!widthValid) {
          computeSizes();
        }
        return baseline;
      }

      if (!heightValid) {
        computeSizes();
      }
      return size[1];
    }

    return 10;
  }

  private void computeSizes () {
    if (!widthValid) {
      size[0] = rootBox.getSizeFor (0);
      // baseline holds the root box's getWidth(0) while size[0] holds getSizeFor(0), both with the
      // horizontal margins added; getBaseline(1) returns the height instead.
      baseline = rootBox.getWidth (0);

      if (margin != null) {
        size[0] += margin.leftPixels + margin.rightPixels;
        baseline += margin.leftPixels + margin.rightPixels;
      }

      widthValid = true;
    }

    if (!heightValid) {
      size[1] = rootBox.getWidth (1);
      if (margin != null) {
        size[1] += margin.topPixels + margin.bottomPixels;
      }
      heightValid = true;
    }
  }

  public void invalidate (boolean vertical, boolean horizontal) {
    // The first flag clears the cached width and the second the cached height; a false flag leaves
    // its cache as it is.
    widthValid &= !vertical;
    heightValid &= !horizontal;
    wakeWorker();
  }

  protected void invalidateChild (Box2 child, boolean vertical, boolean horizontal) {
    if (rootBox != null) {    
      child.invalidate (vertical, horizontal);
    }
  }

  /**
   * finds the box laid out for the given element.
   */
  public Box2 findBox (Node element) {
    return rootBox.findBox (element);
  }

  public Box2 hitTest (int x, int y) {
    if (margin != null) {
      x -= margin.leftPixels;
      y -= margin.topPixels;
    }

    return rootBox.hitTest (x, y);
  }

  public FontSpec getStyle () {
    return DEFAULT_STYLE;
  }

  protected float getFloat (int dimension) {
    return 0.0F;
  }

  public DocumentViewer getPanel () {
    return container;
  }

  public java.awt.Color getColor () {
    return container.getForeground();
  }

  public synchronized void layoutChild (Box2 parent, Box2 oldBox, Box2 newBox) {
    // Table cells take the size of the box they replace; other kinds resize and repaint the parent
    // instead.
    parent.canMerge (oldBox, newBox);
    if (newBox.getKind() == Box2.TYPE_CELL) {
      Rectangle rect = oldBox.getRect();
      newBox.setSize (rect.width, rect.height);
      newBox.repaintBounds();
    }
    else {
      parent.setSize (parent.getAlign(), parent.getVAlign());
      parent.repaintBounds();
    }
  }

  public synchronized void requestRefresh (Box2 element) {
    element.applyProperties (container.getXDocument().getParser(), "refresh");
    Rectangle clip = element.getRect();
    int alignment = element.getPosition();
    // Boxes with position code 20 or 21 are placed again at their rectangle shifted by the root
    // margin, code 21 also by the scroll pane's offset, and the repaint uses the shifted
    // rectangle.
    if (alignment == 20 || alignment == 21) {
      if (alignment == 21) {
        CScrollPane pane = DocumentViewer.getScrollPane (container);
        if (pane != null) {
          clip.x += pane.getScrollX();
          clip.y += pane.getScrollY();
        }
      }
      if (margin != null) {
        clip.x += margin.leftPixels;
        clip.y += margin.topPixels;
      }
      element.setOrigin (clip.x, clip.y);
    }
    container.repaint (clip.x, clip.y, clip.width, clip.height);
  }

  /**
   * when true, the worker skips validating the wrapper.
   */
  boolean isLayoutBlocked () {
    return false;
  }

  private void startWorker () {
    workPending = true;
    worker = new Thread() {
        public void run () {
          while (running) {
            // Read once per round, since detach sets container to null from another thread.
            DocumentViewer viewer = container;
            if (viewer == null) {
              break;
            }
            // Takes a queued pass by setting workPending back to true, then invalidates the
            // viewer, validates the wrapper and repaints it; a pending event waits until no pass
            // is queued.
            if (compareAndSetPending (false)) {
              viewer.invalidate();
              XContainer ui = viewer.getWrapper();
              if (ui != null) {
                if (!isLayoutBlocked()) {
                  ui.validate();
                }
                ui.repaint();
              }
            }
            else if (pendingEvent != null) {
              DocEvent oldEvent = pendingEvent;
              // Cleared before firing, so a listener that queues a new event does not lose it.
              pendingEvent = null;
              viewer.fireDocEvent (oldEvent);
            }
            synchronized (lock) {
              // Waits only while running, with no pass queued and no event pending; since
              // wakeWorker changes the flag before taking lock to notify, a change made during
              // this check still reaches the waiting worker.
              if (running && workPending && pendingEvent == null) {
                try {
                  lock.wait();
                }
                catch (Exception in) {
                }
              }
            }
          }
        }
      };
    worker.start();
    Thread.yield();
  }

  synchronized void setWorkPending (boolean value) {
    workPending = value;
  }

  synchronized boolean isWorkPending () {
    return workPending;
  }

  synchronized boolean compareAndSetPending (boolean expect) {
    // Atomic test-and-flip: with workPending false, compareAndSetPending(false) sets it true and
    // returns true, while the same call with workPending true changes nothing and returns false.
    if (expect == workPending) {
      workPending = !expect;
      return true;
    }
    return false;
  }

  private void wakeWorker () {
    if (compareAndSetPending (true)) {
      synchronized (lock) {
        lock.notify();
      }
    }
  }

  public Box2 dispatchMouseEvent (String event, Box2 target) {
    boolean keepTarget = false;

    String pseudoClass = null;
    // Event names are compared by reference, so callers must pass the interned string literals.
    if (event == "onmouseover") {
      pseudoClass = "hover";
      keepTarget = true;
    }
    else if (event == "onmousedown") {
      pseudoClass = "active";
    }
    else if (event == "onmouseup") {
      pseudoClass = "inactive";
    }
    else if (event == "onfocus") {
      pseudoClass = "focus";
      keepTarget = true;
    }

    StyleSheet base = container.getXDocument().getParser();
    Box2 matchingBox = null;

    if (pseudoClass != null) {
      Box2 element;

      pathStack.removeAllElements();
      // pushPath stacks the target and then each ancestor below this root, so pops run from the
      // outermost box down, and the first box whose node matches the pseudo-class wins.
      pushPath (target);
      while (!pathStack.empty()) {
        element = (Box2) pathStack.pop();
          
        Node node = element.getNode();

        if (node != null) {
          if (base.matchesPseudo (node, pseudoClass)) {
            matchingBox = element;
            break;
          }
        }
      }
      pathStack.removeAllElements();
    }
    else {
      matchingBox = target;
    }
    if (matchingBox != null) {
      matchingBox.applyProperties (base, pseudoClass);
      matchingBox.repaintBounds();
    }
    // Only hover and focus return the restyled box; other events return null.
    return keepTarget ? matchingBox : null;
  }

  void pushPath (Box2 pushed) {
    // pushed must have this root as an ancestor; the walk stops on reaching it.
    while (pushed != this) {
      pathStack.push (pushed);
      pushed = pushed.getParent();
    }
  }

  public void collectByName (Vector result, String name) {
    Stack more = new Stack();
    more.push (rootBox);

    // Depth-first walk with an explicit stack; tag names are compared by reference, so name must
    // be interned like the tag names XmlElement stores.
    while (!more.empty()) {
      int index = 0;
      Box2 next = (Box2) more.pop();
      if (next == null) continue;  // anonymous boxes have no node
      if (next.getNode() != null && next.getNode().getTagName() == name) {
        result.addElement (next);
      }
      while (index < next.getChildCount()) {
        more.push (next.getChild (index++));
      }
    }
  }
}
