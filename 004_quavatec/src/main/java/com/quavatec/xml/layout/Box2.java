/*
 * Base of the layout tree: each box keeps its DOM node and parent. The defaults here either climb
 * to the parent (style, color, float, panel, invalidate, clip) or describe an empty leaf with no
 * children, size or rectangle. Containers override getChildCount and getChild, which drive the
 * recursive walks in applyProperties and findBox. Styles are cached lazily from the parent and
 * dropped by clearStyle.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.FontSpec;
import com.quavatec.css.PropertyMap;
import com.quavatec.css.StyleSheet;
import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Document;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.gui.DocumentViewer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public abstract class Box2 {
	public static final int FLOAT_NONE = 0;
	public static final int FLOAT_LEFT = 1;
	public static final int FLOAT_RIGHT = 2;

	public static final int CLEAR_NONE = 0;
	public static final int CLEAR_LEFT = 1;
	public static final int CLEAR_RIGHT = 2;
	public static final int CLEAR_BOTH = CLEAR_LEFT | CLEAR_RIGHT;

	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	public static final int FLAG_BLOCK = 1 << 2;
	public static final int FLAG_INLINE = 1 << 3;

	/**
	 * Kind codes returned by getKind; BoxFactory maps equal display values to box classes.
	 */
	public static final int TYPE_TEXT = 257;
	public static final int FLAG_REPLACED = 1 << 4;
	public static final int TYPE_LIST_MARKER = 48;
	public static final int FLAG_FLOAT = 1 << 6;
	public static final int TYPE_FLOW = 144;
	public static final int TYPE_TABLE = 272;
	public static final int TYPE_FIXED = 196624;
	public static final int TYPE_COLUMN = 327696;
	public static final int TYPE_GROUP = 589840;
	public static final int TYPE_BLOCK = 65552;
	public static final int TYPE_ALIGNED = 1040;
	public static final int TYPE_CELL = 2064;
	public static final int FLAG_POSITIONED = 1 << 13;
	public static final int FLAG_INLINE_BOX = 4096;
	public static final int TYPE_ALIGNED_FLOW = 528;
	public static final int TYPE_ROW = 32784;


	protected int kind;

	static final FontSpec DEFAULT_STYLE = new FontSpec();

	/**
	 * Style copied from the parent on the first getStyle call; null means not yet resolved.
	 */
	protected FontSpec cachedStyle;
	int originX;
	int originY;

	protected Node node;
	protected Box2 parent;


	public Box2() {
	}

	public Box2(Node node, Box2 parent) {
		this.node = node;
		this.parent = parent;
	}

	/**
	 * Detaches the box from its parent and its node.
	 */
	protected void detach() {
		parent = null;
		node = null;
	}

	public Node getNode() {
		return node;
	}

	public void applyRule(PropertyMap rules, GrowableArray all) {
	}

	

	protected void clearStyle() {
		cachedStyle = null;
	}

	/**
	 * Repaints only boxes that report a rectangle; the viewer is found by walking up the parents.
	 */
	protected void repaintBounds() {
		Rectangle r = getRect();
		if (r != null) {
			getPanel().repaint(r.x, r.y, r.width, r.height);
		}
	}

	public abstract void paint(Graphics g);

	protected void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	public void setSize(int width, int height) {
	}


	protected int getFloatSide() {
		return 0;
	}


	public int getSizeFor(int axis) {
		return getWidth(axis);
	}


	/**
	 * Propagates upward. A parentless box that does not override this throws NullPointerException;
	 * FlowBox ends the chain at its layout.
	 */
	protected void invalidate(boolean sizeOnly, boolean axis) {
		parent.invalidate(sizeOnly, axis);
	}

	public Color getColor() {
		return getParent().getColor();
	}


	protected void setChildrenVisible(boolean visible) {
	}

	protected Box2[] getChildren() {
		return null;
	}

	/**
	 * Recomputes the style of this box from the node's properties and then
	 * does the same for all child boxes.
	 */
	public void applyProperties(StyleSheet styles, String mediaType) {
		// With a media type and a node, the stylesheet computes the properties. On "refresh",
		// compared by reference, or on a null result, the node's stored user data is used instead.
		// Without a media type only user data counts, and a box with no node or data has its style
		// cleared.
		Node n;

		if (mediaType != null && (n = node) != null) {
			PropertyMap pm;
			GrowableArray all = styles.getProperties();

			if (mediaType == "refresh" || (pm = styles.computeStyle(n, mediaType)) == null) {
				if ((n = node) != null) {
					pm = n.getUserData();
				} else {
					pm = null;
				}
			}

			if (pm != null) {
				applyRule(pm, all);
			} else {
				clearStyle();
			}
		} else if ((n = node) != null) {
			PropertyMap pm = n.getUserData();
			if (pm != null) {
				GrowableArray all = styles.getProperties();

				applyRule(pm, all);
			} else {
				clearStyle();
			}
		} else {
			clearStyle();
		}

		// Recursion reaches every descendant through getChildCount and getChild and ends at
		// leaves, which report zero children.
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			getChild(i).applyProperties(styles, mediaType);
		}
	}

	protected int getChildCount() {
		return 0;
	}

	protected Box2 getChild(int index) {
		return null;
	}

	public boolean isText() {
		return false;
	}

	public FontSpec getStyle() {
		// Copies the parent's style once and keeps it until clearStyle; a parentless box that does
		// not override this throws NullPointerException.
		if (cachedStyle == null) {
			cachedStyle = getParent().getStyle();
		}
		return cachedStyle;
	}


	public Box2 getParent() {
		return parent;
	}

	protected float getFloat(int axis) {
		return getParent().getFloat(axis);
	}

	protected boolean hasExpandable(int axis) {
		return false;
	}

	/** Whether the size along the axis follows the space given (auto or percentage). */
	protected boolean isRelativeSize(int axis) {
		return false;
	}

	protected boolean canMerge(Box2 leading, Box2 trailing) {
		return false;
	}

	public Document getDocument() {
		return node.getDocument();
	}


	public Box2 merge(Box2 nextBox) {
		// GroupBox.split and simplify call merge on the original child to fetch what follows the
		// split piece; a plain box has nothing left.
		return null;
	}


	/**
	 * Tries to split a block to fit a given amount of horizontal space.
	 *
	 * @param width the available horizontal space for the box to fill
	 * @return a new box if this box has been split or <code>this</code> if it can remain unchanged
	 */
	public Box2 split(int width) {
		// Returning this tells GroupBox.split that the box stays whole and goes into the leading
		// part.
		return this;
	}

	public Box2 simplify() {
		return this;
	}

	public Box2 findBox(Node node) {
		// Depth-first pre-order search by node identity; the first match wins, this box included.
		if (node == this.node) {
			return this;
		}
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			Box2 result;

			Box2 child = getChild(i);
			result = child.findBox(node);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	public Box2 hitTest(int x, int y) {
		return null;
	}

	void clipTo(Rectangle r, Box2 requester) {
		parent.clipTo(r, this);
	}

	public Rectangle getBounds(Node node) {
		Box2 box = findBox(node);
		// Null both when no box holds the node and when the found box has no rectangle.
		return box == null ? null : box.getRect();
	}

	public Rectangle getRect() {
		return null;
	}

	public int getWidth(int axis) {
		return 0;
	}

	/**
	 * Returns the minimum width of a box's content.
	 *
	 * @return the smallest allowed horizontal size for the content
	 */
	public int getMinWidth() {
		return 0;
	}

	/**
	 * Returns the minimum height of a box's content.
	 *
	 * @return the smallest allowed height for the content
	 */
	public int getMinHeight() {
		return 0;
	}

	protected int getOriginX() {
		return originX;
	}

	protected int getOriginY() {
		return originY;
	}

	protected int getStartOffset(int axis) {
		return 0;
	}

	protected int getEndOffset(int axis) {
		return 0;
	}

	protected int getClear() {
		return 8;
	}

	public int getAlign() {
		return 0;
	}

	public int getVAlign() {
		return 0;
	}

	public DocumentViewer getPanel() {
		Box2 b = getParent();
		// Climbs to the root and yields null unless some ancestor overrides this to supply the
		// viewer.
		return b != null ? b.getPanel() : null;
	}

	public int getVisibility() {
		return 0x1d;
	}

	public int getKind() {
		return 1;
	}

	public int getPosition() {
		return 0x12;
	}
}
