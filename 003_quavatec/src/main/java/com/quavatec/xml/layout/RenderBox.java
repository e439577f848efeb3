/*
 * Base of every layout box. Boxes form a tree through parent links and through childCount() and
 * getChild(), and most methods return neutral defaults (0, null, false or nothing) for subclasses
 * to override. getColor(), getStyle(), getMetric(), getPage(), notifyParent() and setFlags() climb
 * the parent chain. The top box must therefore override those that would otherwise dereference a
 * missing parent. updateStyle() walks the tree downward, and handleEvent() runs a box's handlers
 * and then bubbles the event up.
 */
package com.quavatec.xml.layout;

import com.quavatec.pet.Invokation;
import com.quavatec.style.Border;
import com.quavatec.style.FontSpec;
import com.quavatec.style.PropertySet;
import com.quavatec.style.StyleSheet;
import com.quavatec.settings.ColorResolver;
import com.quavatec.html.document.HtmlDocument;
import com.quavatec.html.document.ImageMap;
import com.quavatec.xml.gui.GuiHost;
import com.quavatec.xml.node.Document;
import com.quavatec.xml.node.Node;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 *  Generic rendering area.
 * <br>
 * The class is the superclass of all boxes. Boxes form a tree through
 * their parent and child boxes.
 */

public abstract class RenderBox {

	public static final int DISPLAY_NONE = 0;
	public static final int DISPLAY_BLOCK = 1;
	public static final int DISPLAY_INLINE = 2;
	public static final int DISPLAY_INLINE_BLOCK = 2;
	public static final int POS_STATIC = 0;
	public static final int POS_RELATIVE = 1;
	public static final int POS_ABSOLUTE = 2;
	public static final int FLOAT_LEFT = 4;
	public static final int FLOAT_RIGHT = 8;
	/**
	 * Kind codes returned by getKind() and compared exactly. For example, BlockBox keeps children
	 * that report KIND_TEXT as lines of their own.
	 */
	public final static int KIND_POSITIONED = 257;
	public final static int KIND_LIST = 16;
	public final static int KIND_TABLE = 48;
	public final static int KIND_CELL = 64;
	public final static int KIND_ROW = 144;
	public final static int KIND_LINE = 272;
	public final static int KIND_FRAME = 196624;
	public final static int KIND_BODY = 327696;
	public final static int KIND_HEAD = 589840;
	public final static int KIND_BLOCK_FLOW = 65552;
	public final static int KIND_TEXT = 1040;
	public final static int KIND_INLINE_FLOW = 2064;
	public final static int KIND_CANVAS = 8192;
	public final static int KIND_FILL = 4096;
	public final static int KIND_BORDER = 528;
	public final static int KIND_MARGIN = 32784;

	static final FontSpec DEFAULT_STYLE = new FontSpec();
	protected int type;
	/**
	 * Node this box renders, or null for anonymous boxes. findBoxFor() matches it by reference.
	 */
	protected Node element;
	/**
	 * The box this box belongs to.
	 */
	protected RenderBox parent;
	/**
	 * Style taken from the parent box on first use of <code>getStyle()</code>.
	 */
	protected FontSpec style;
	/**
	 * Where the box is placed, as set by <code>setOffset()</code>.
	 */
	int offsetX, offsetY;

	/**
	 * Constructs a box with no element and no parent.
	 */
	public RenderBox () {

	}

	public RenderBox (Node element, RenderBox parent) {

		// An anonymous box may be constructed without an
		// <code>Node</code>.
		this.element = element;

		this.parent = parent;
	}

	protected void detach () {

		// Drops both links. Afterwards, getPage() here returns null.
		parent = null;
		element = null;
	}

	public Node getElement () {
		return element;
	}

	public void applyStyle (PropertySet style,
													ColorResolver colors) {
	}

	public void setProperty (String attribute, String value) {
		// Dummy
	}

	protected void clearStyle () {
		// The next getStyle() call fetches the style from the parent again.
		style = null;
	}

	/**
	 * Calls the registered <code>repaint(Rectangle)</code> method with the
	 * bounds of this <code>RenderBox</code>.
	 */
	protected void repaintBounds () {

		// getBounds() is null unless overridden, so a plain box repaints nothing. A box with
		// bounds needs getPage() to be non-null.
		Rectangle bounds = getBounds();

		if (bounds != null)
			getPage().repaint(bounds.x, bounds.y,
												bounds.width, bounds.height);
	}

	public abstract void paint (Graphics g, Rectangle visibleArea);

	protected void setOffset (int left, int top) {
		offsetX = left;
		offsetY = top;
	}

	/**
	 * Returns the parent <code>RenderBox</code>.
	 *
	 * @return A <code>RenderBox</code>
	 */
	public RenderBox getParentBox () {
		return parent;
	}

	public Document getContentType  () {
		return element.getDocument();
	}

	/**
	 * Leaf defaults. findBoxFor() and propagateStyle() walk children through these two methods, so
	 * a subclass with children must override both together.
	 */
	protected int childCount () {
		return 0;
	}

	protected RenderBox getChild (int index) {
		return null;
	}


	public void setChildSize (int width, int height) {

	}

	public void relayout () {

	}


 	public int getMeasure (int axis) {
		return 0;
	}

	public int measure (int axis) {
		return getMeasure(axis);
	}

	public RenderBox findSibling (RenderBox item) {
		return null;
	}

	public RenderBox selectChild (int index) {
		return this;
	}

	public RenderBox self () {
		return this;
	}

	public boolean isEmpty () {

		return false;
	}

	public Color getColor () {

		// Asks the parent on every call, unlike getStyle(), which caches its result.
		return getParentBox().getColor();
	}

	/**
	 * Returns the style, taken from the parent box on first use.
	 */
	public FontSpec getStyle () {

		// Cached after the first call, so a later change in the parent's style is seen only after
		// clearStyle().
		if (style == null)
			style = getParentBox().getStyle();

		return style;
	}

	/**
	 * Default implementation asks the parent box.
	 */
	protected float getMetric (int axis) {

		return getParentBox().getMetric(axis);
	}

	protected Color getBackground () {

		return null;
	}

	protected boolean hasFlag (int mask) {

		return false;
	}

	protected int getFlagBits (int category) {

		return 0;
	}

	public int getBaseline () {

		return 0;
	}

	public int getWidthHint () {

		return 0;
	}

	protected int getOffsetX () {

		return offsetX;
	}

	protected int getOffsetY () {

		return offsetY;
	}

	public int getSpacing () {

		return 0;
	}

	public int getWeight () {

		return 0;
	}

	/**
	 * <code>true</code> if the two references are held by the same RenderBox.
	 * The default implementation always returns <code>false</code>.
	 */
	protected boolean isSameBox (RenderBox a, RenderBox b) {
		return false;
	}

	/**
	 * Searches for the box representing an element in this subtree.
	 */
	public RenderBox findBoxFor (Node e) {

		// Searches depth-first, parent before children, comparing by reference; the first match in
		// child order wins. Passing null matches the first box whose element is null.
		if (e == element)
			return this;

		int cn = childCount();

		for (int i = 0; i < cn; i ++) {
			RenderBox box = getChild(i).findBoxFor(e);

			if (box != null)
				return box;
		}

		return null;
	}

	public RenderBox hitChild (final int mx,
									final int my) {
		return null;
	}

	/**
	 *  Notifies the parent that the child specified wants to make a change
	 * to the layout. The request is passed on to the parent with this box
	 * as the child.
	 *
	 * @param boxBounds The new, desired bounds
	 * @param box A child box
	 */
	void notifyParent (Rectangle boxBounds,
									RenderBox box) {
		// parent is used without a check, so the box at the top of the chain must override this.
		parent.notifyParent(boxBounds, this);
	}

	public Rectangle boundsOf (Node element) {
		RenderBox box = findBoxFor(element);
		// Returns null when no box in this subtree renders the node, or when that box reports no
		// bounds.
		return box == null ? null : box.getBounds();
	}

	public Rectangle getBounds () {

		return null;
	}

	protected int getWidthAt (int originWidth) {

		return 0;
	}

	protected int getHeightAt (int originHeight) {

		return 0;
	}

	protected int getExtent (final int mode, final int originWidth) {

		return 0;
	}

	protected int getPadding (final int container, final int edge) {

		return 0;
	}

	protected int getMargin () {

		return 8;
	}

	public int getCursor () {

		return 85;
	}

	public int getPriority () {

		return 29;
	}

	/**
	 * Lets the box know where it resides in the siblings / background
	 * list of layers.
	 */
	public void setIndex (int index) {

	}

	public int getKind () {

		return 1;
	}

	protected boolean isBlock () {

		return false;
	}

	protected boolean isInline () {

		return false;
	}

	// Painting

	public int getLayer () {
		return 18;
	}

	protected int getStretch () {
		return 0;
	}

	Border getImage () {
		return null;
	}

	/**
	 * Passes the flags on to the parent box.
	 */
	protected void setFlags (boolean x, boolean y) {

		// Same requirement as notifyParent(): a box without a parent must override this.
		parent.setFlags(x, y);
	}

	public GuiHost getPage () {
		final RenderBox parent = getParentBox();
		// Climbs until some box overrides getPage(). Returns null if the top is reached first.
		return parent == null ? null : parent.getPage();
	}

	/**
	 * Marks dirty or clean. Does nothing by default.
	 */
	protected void setDirty (boolean priming) {
	}

	public boolean handleEvent(final String eventName, final RenderBox target,
										final boolean bubble, final int mx, final int my) {
		// Event names are compared by reference, so only an interned "onclick", such as a literal,
		// starts the result as true. An onclick with no handler anywhere still returns true.
		boolean rc = eventName == "onclick";

    if (element != null) {
			final String handler = element.getAttribute(eventName);

			if (handler != null) {

				// For a prefixed handler, the seven-character prefix is cut off and the rest is
				// invoked with the element, and rc is left unchanged. A script handler's result
				// replaces rc.
				if (handler.startsWith("casper:"))
					Invokation.invoke(handler.substring(7), element);
				else
					rc = getPage().runScriptEvent("javascript", handler, element);

			} else if ((eventName == "onmouseout" || eventName == "onmouseover") &&
									element.getAttribute("usemap") != null) {

				// Image-map areas are consulted only for mouse-over and mouse-out on an element
				// with usemap and no handler of its own, in an HTML document. Coordinates are made
				// relative to this box's bounds, which must not be null here.
				final Document type = getContentType();
				if (type.getMimeType() == "text/html") {

					final ImageMap m = ((HtmlDocument) type).getImageMap(element.getAttribute("usemap"));
					if (m != null) {
						final Rectangle bounds = getBounds();
						ImageMap.Area area = m.findArea(mx - bounds.x, my - bounds.y);
						if (area != null) {
							final String script = area.getHandler(eventName);
							if (script != null)
								rc = getPage().runScriptEvent("javascript", script, element);
						}
					}
				}
			}
    }

		// The parent's result is ORed in, so the event reports true if any box on the way up does.
		if (bubble && parent != null)
			rc |= parent.handleEvent(eventName, target, bubble, mx, my);

		return rc;
	}



	public void updateStyle(final StyleSheet ss, final String ctx,
											PropertySet parentStyle) {

		PropertySet properties = parentStyle;

		if (ctx != null) {
			if (element != null) {

				ColorResolver colors = ss.getSettings();

				// For "refresh" the inherited style, or else the element's
				// own style, is used instead of a computed one.
				properties = ctx == "refresh" ? null :
											 ss.getComputedStyle(element, ctx);

				// With a context, a computed style replaces parentStyle for the children. When no
				// style is computed, or when ctx is "refresh" (compared by reference), the
				// inherited set is applied, or else the element's own style, and what children
				// inherit does not change.
				if (properties == null)
					properties = parentStyle != null ? parentStyle :
													 element.getStyle();
				else
					parentStyle = properties;

				if (properties != null) {
					applyStyle(properties, colors);
				} else
					clearStyle();
			}
		}	else {
			// Without a context, the cached style is dropped and only the element's own style is
			// applied. Children receive parentStyle unchanged.
			clearStyle();
			if (element != null) {
				properties = element.getStyle();
				if (properties != null)
					applyStyle(properties, ss.getSettings());
			}

		}

		// Cascade to the child boxes
		propagateStyle(ss, ctx, parentStyle);
	}

	void propagateStyle(final StyleSheet ss, final String ctx,
											final PropertySet parentStyle) {

		int n = childCount();

		for(int i = 0; i < n; i ++) {
			// Each child runs updateStyle() in turn, so the whole subtree is visited depth-first.
			getChild(i).updateStyle(ss, ctx, parentStyle);
		}
	}

}
