/*
 * Root of the render-box tree: holds a single child box plus the margin and background taken from
 * it, and drives layout and painting for a GuiHost canvas. Changes arrive through setChildSize,
 * setFlags and requestUpdate, which post at most one ViewTask at a time. relayout2 later measures
 * the child, sizes it to the available area and repaints. The dirty flag and the available size
 * are shared between threads and guarded by this object's monitor. handleEvent maps mouse and
 * focus events to pseudo-classes and restyles a matching box.
 */
package com.quavatec.xml.layout;

import com.quavatec.browser.TaskQueue;
import com.quavatec.browser.ViewTask;
import com.quavatec.html.document.HtmlDocument;
import com.quavatec.style.BoxSides;
import com.quavatec.style.FontSpec;
import com.quavatec.style.StyleSheet;
import com.quavatec.widget.CScrollPane;
import com.quavatec.xml.node.Node;
import com.quavatec.xml.dom.XDocument;
import com.quavatec.xml.gui.DialogManager;
import com.quavatec.xml.gui.XContainer;
import com.quavatec.xml.gui.GuiHost;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Stack;
import java.util.Vector;

public class ViewRoot extends RenderBox {
	GuiHost canvas;
	RenderBox child;
	/**
	 * True while no ViewTask is pending. requestRepaint flips it to false when it posts a task,
	 * and relayout2 flips it back to true when it runs, so paint skips drawing while a layout is
	 * queued.
	 */
	boolean dirty = true;

	/**
	 * Cleared by attachChild and setFlags, set again only by measureChildren; while false,
	 * childWidths and minChildWidth are stale.
	 */
	boolean widthsValid;
	boolean heightsValid;

// cached child measures
	int[] childWidths = new int[2];
	/**
	 * Child's getMeasure(0) plus horizontal margin; childWidths[0] holds child.measure(0) plus
	 * horizontal margin and childWidths[1] the child's getMeasure(1) plus vertical margin.
	 */
	int minChildWidth;
// actual size constraints
	int availWidth;
	/**
	 * -1 in both means no size was given, and relayout2 then falls back to the canvas size.
	 */
	int availHeight;
	/**
	 * Extra shift added to the child's position by setOffset, on top of the margin.
	 */
	int offsetX2,offsetY2;

	BoxSides margin;
	Color background;

// temporary stack of Boxes for matching pending elements
	Stack pendingNodes = new Stack();


	public ViewRoot(GuiHost canvas) {
		this.canvas = canvas;
		this.style = DEFAULT_STYLE;
	}

	protected void detach() {
		if (child != null) {
			child.detach();
			child = null;
		}
		if (pendingNodes != null) {
			pendingNodes.clear();
			pendingNodes = null;
		}
		canvas = null;
	}

	/**
	 * The old child goes to DisposalSweeper instead of being detached here. The margin and
	 * background move from the new child to the root and are nulled on the child. The cast
	 * requires a StyledBox. Resetting the caches and the size to -1 makes the next relayout2
	 * re-measure and use the canvas size.
	 */
	public void attachChild(RenderBox node) {
		if (child != null) {
			DisposalSweeper.enqueue(child);
		}
		child = node;
		StyledBox nx = (StyledBox)node;
		if (nx.marginStyle != null) {
			margin = nx.marginStyle;
			nx.marginStyle = null;
			margin.resolve(14);
		} else {
			margin = null;
		}
		if (nx.foreground != null) {
			background = nx.foreground;
			nx.foreground = null;
		} else {
			background = canvas.getBackground();
		}
		widthsValid = heightsValid = false;
		availHeight = availWidth = -1;
	}

	public void requestUpdate() {
		this.requestRepaint();
	}

	public RenderBox getChildNode() {
		return child;
	}

	/**
	 * Clones DEFAULT_STYLE before changing it, so the shared default is never modified; an
	 * unchanged zoom keeps the current style object.
	 */
	public void setZoom(int zoom) {
		if (this.style.sizePercent != zoom) {
			this.style = (FontSpec)DEFAULT_STYLE.clone();
			this.style.sizePercent = zoom;
		}
	}

	public void setOffset3(int x2,int y2) {
		offsetX2 = x2; offsetY2 = y2;
	}

	/**
	 * Example: x 0, left margin 8 and offsetX2 5 put the child at x 13.
	 */
	protected void setOffset(int x, int y) {
		if (child != null) {
			if (margin != null) {
				x += margin.computedLeft;
				y += margin.computedTop;
			}
			child.setOffset(x+offsetX2,y+offsetY2);
		}
	}

	public void paint(Graphics g, Rectangle viewPort) {
		if (!isDirty()) {
			return;
		}
		g.setColor(this.background);
		g.fillRect(viewPort.x, viewPort.y, viewPort.width, viewPort.height);
		if (child != null) {
			child.paint(g, viewPort);
		}
	}

	/**
	 * Acts only when the size really changes. Setting dirty to true first makes requestRepaint
	 * post a new task even if one is already pending.
	 */
	public synchronized void setChildSize(int width, int height) {
		if (child != null && (availWidth != width || availHeight != height)) {
			availWidth = width;
			availHeight = height;
			dirty = true;
			requestRepaint();
		}
	}

	/**
	 * Returns the cached values from the last measureChildren, or 10 when there is no child.
	 */
	public int getMeasure(int i) {
		return (child != null) ? childWidths[i] : 10;
	}

	public int getChildWidthHint(int i) {
		if (child != null) {
			return i==0 ? minChildWidth : childWidths[1];
		}
		return 10;
	}

	/**
	 * Requires a non-null child. Example: child.measure(0) of 300 with left and right margins of 8
	 * caches 316.
	 */
	private void measureChildren() {
		if (!widthsValid) {
			childWidths[0] = child.measure(0);
			minChildWidth = child.getMeasure(0);
			if (margin != null) {
				childWidths[0] += margin.computedLeft+margin.computedRight;
				minChildWidth += margin.computedLeft+margin.computedRight;
			}
			widthsValid = true;
		}
		if (!heightsValid) {
			childWidths[1] = child.getMeasure(1);
			if (margin != null) {
				childWidths[1] += margin.computedTop + margin.computedBottom;
			}
			heightsValid = true;
		}
	}

	/**
	 * Only clears validity for the axes flagged true; it never marks them valid.
	 */
	public void setFlags(boolean hFlag, boolean vFlag) {
		widthsValid &= !hFlag;
		heightsValid &= !vFlag;
		requestRepaint();
	}

	protected void setChildFlags(RenderBox box, boolean hFlag, boolean vFlag) {
		if (child != null) {
			box.setFlags(hFlag,vFlag);
		}
	}

	public FontSpec getStyle() {
		return this.style;
	}

	protected float getBaseValue(int i) {
		return 0;
	}

	public GuiHost getPage() {
		return canvas;
	}

	public Color getColor() {
		return canvas.getForeground();
	}

	public RenderBox findBoxFor(Node node) {
		return (child==null) ? null : child.findBoxFor(node);
	}

	/**
	 * Removes the margin to turn root coordinates into child coordinates; requires a non-null
	 * child.
	 */
	public RenderBox hitChild(int x, int y) {
		if (margin != null) {
			x -= margin.computedLeft;
			y -= margin.computedTop;
		}
		return child.hitChild(x,y);
	}

	/**
	 * A replacement of kind 2064 is re-laid out and repainted alone. Anything else invalidates
	 * both axes of the parent and repaints the parent.
	 */
	public synchronized void replaceChild(RenderBox parent, RenderBox box, RenderBox replace) {
		parent.isSameBox(box, replace);
		if (replace.getKind() == 2064) {
			replace.relayout();
			replace.repaintBounds();
		} else {
			parent.setFlags(true,true);
			parent.repaintBounds();
		}
	}

	/**
	 * Restyles with the "refresh" pseudo-class, then repaints the node's bounds. Boxes on layer 21
	 * are shifted by the scroll pane's position before being moved.
	 */
	public synchronized void repaintNode(RenderBox node) {
		node.updateStyle(canvas.getXDocument().getStyleSheet(), "refresh",null);
		Rectangle bounds = node.getBounds();
	// boxes on layers 20 and 21 are repositioned directly
		int layer = node.getLayer();
		if (layer == 20 || layer == 21) {
			if (layer == 21) {
				CScrollPane host = DialogManager.findScrollPane(canvas);
				if (host != null) {
					bounds.x += host.getX();
					bounds.y += host.getY();
				}
			}
			if (margin != null) {
				bounds.x += margin.computedLeft;
				bounds.y += margin.computedTop;
			}
			node.setOffset(bounds.x,bounds.y);
		}
		canvas.repaint(bounds.x,bounds.y,bounds.width,bounds.height);
	}

	public boolean isInteractive() {
		XDocument xdoc = canvas.getXDocument();
		if (xdoc instanceof HtmlDocument) {
			return ((HtmlDocument)xdoc).isFrameset();
		} else {
			return false;
		}
	}

	/**
	 * Proceeds only when a task is pending (dirty false) and marks it handled. Example: with no
	 * set size and an 800x600 canvas, width is 780. Margins of 10 each side make it 760, and a
	 * child minimum of 900 raises it to 900. If requestRepaint fires during child.setChildSize,
	 * dirty is false again and the second branch is left to the newly posted task.
	 */
	public void relayout2() {
		canvas.invalidate();
		if (compareAndSetDirty(false)) {
			int width, height;
			synchronized(this) {
				width = availWidth; height = availHeight;
			}
			if (width == -1 && height == -1) {
				Dimension dim = canvas.getSize();
				width = dim.width - 20;
				height = dim.height;
			}
			if (margin != null) {
				width -= margin.computedLeft+margin.computedRight;
				height -= margin.computedTop+margin.computedBottom;
			}
			measureChildren();
			width = Math.max(width, childWidths[0]);
			child.setChildSize(width,height);
			if (isDirty()) {
				measureChildren();
				if (width > 0) {
					setOffset(0,0);
					canvas.doRootViewDone();
				}
				canvas.repaint();
				XContainer container = canvas.getWrapper();
				if (container != null) {
					container.validate();
					container.repaint();
				}
			}
		}
	}

	synchronized boolean isDirty() {
		return dirty;
	}

	/**
	 * Atomically sets dirty to !flag when it currently equals flag, and reports whether it did.
	 */
	synchronized boolean compareAndSetDirty(boolean flag) {
		if (flag == dirty) {
			dirty = !flag;
			return true;
		} else {
			return false;
		}
	}

	private void requestRepaint() {
		if (compareAndSetDirty(true)) {
			TaskQueue.post(new ViewTask(canvas, 1));
		}
	}

	/**
	 * With a pseudo-class or focus, the ancestor chain is pushed bottom-up, so popping tests the
	 * outermost box first and the first match wins. With focus, "focus" is used for matching, but
	 * updateStyle still gets pseudoClass. Other events restyle the box, or its parent when the box
	 * is empty.
	 */
	public void handleEvent(String pName, RenderBox box, boolean hasFocus)
	{
		if (box.getElement().getTagName() == "body") {
			return;
		}
		String pseudoClass = null;
		if (pName == "onmouseover") {
			pseudoClass = "hover";
		} else if (pName == "onmousedown") {
			pseudoClass = "active";
		} else if (pName == "onmouseup") {
			pseudoClass = "inactive";
		} else if (pName == "onfocus") {
			pseudoClass = "focus";
		}
		StyleSheet sheet = canvas.getXDocument().getStyleSheet();
		RenderBox tBox = null;
		if (pseudoClass != null || hasFocus) {
			pendingNodes.removeAllElements();
			collectAncestors(box);
			String pc = hasFocus ? "focus" : pseudoClass;
			while (!pendingNodes.empty()) {
				RenderBox pNode = (RenderBox)pendingNodes.pop();
				if (pNode.getElement() != null && sheet.matchesWithContext(pNode.getElement(),pc)) {
					tBox = pNode;
					break;
				}
			}
			pendingNodes.removeAllElements();
		} else {
			tBox = box.isEmpty() ? box.getParent() : box;
		}
		if (tBox != null) {
			tBox.updateStyle(sheet,pseudoClass,null);
			tBox.repaintBounds();
		}
	}

	/**
	 * The box must descend from this root, because the walk stops only on reaching it.
	 */
	void collectAncestors(RenderBox box) {
		while (box != this) {
			pendingNodes.push(box);
			box = box.getParent();
		}
	}

	/**
	 * Depth-first walk from the child that pushes children in order, so siblings are visited last
	 * to first. Tag names are compared with ==, so a match needs the identical String instance.
	 */
	public void collectByTag(Vector v, String tagName) {
		Stack stack = new Stack();
		stack.push(child);
		while (!stack.empty()) {
			RenderBox box = (RenderBox)stack.pop();
			if (box.getElement().getTagName()	== tagName) {
				v.addElement(box);
			}
			int l = 0;
			while (l < box.childCount()) {
				stack.push(box.getChild(l++));
			}
		}
	}

}
