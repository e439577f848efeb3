/*
 * Group of children laid out by a WidthLayout that can be broken to fit a width. split and
 * simplify return the leading part and store what follows in remainder, which merge then hands
 * back. merge must therefore be called after them. fontSize is read from the vertical-align entry,
 * and -1 means inherit from an enclosing GroupBox.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.CssConstants;
import com.quavatec.css.CssValue;
import com.quavatec.css.PropertyMap;
import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;

import java.awt.Rectangle;

public class GroupBox extends CompositeBox {
	int fontSize;
	protected Box2 remainder;

	public GroupBox(Box2 parent) {
		this.parent = parent;
		layout = new WidthLayout(this);
	}

	public GroupBox(LayoutFactory factory, Node node, Box2 parent, GrowableArray ruleMatcher) {
		super(factory, node, parent, ruleMatcher);
		layout = new WidthLayout(this);
	}

	protected void applyStyles(GrowableArray ruleMatcher) {
		PropertyMap pm = node.getUserData();

		if (pm != null) {
			applyRule(pm, ruleMatcher);
			CssValue value = pm.getEntry(CssConstants.KEY_VERTICAL_ALIGN);
			fontSize = value == null ? -1 : value.getValue();
		} else {
			// Without rule data, the cached style and color are reset first so that getStyle and
			// getColor resolve again from the parent.
			cachedStyle = null;
			defaultColor = null;
			cachedStyle = getStyle();
			defaultColor = getColor();
			fontSize = 45;
		}
	}

	protected void clearStyle() {
		fontSize = -1;
		super.clearStyle();
	}

	public Box2 merge(Box2 nextBox) {
		return remainder;
	}

	public Box2 split(int width) {
		// rest is width minus the widths of children kept whole: width 100 with children of 40, 50
		// and 30 leaves 10 at the third child, which is then asked to split at 10.
		int rest = width;
		CompositeBox leader = null;

		for (int i = 0; i < childCount; ++i) {
			Box2 child = children[i];
			Box2 box;
			int kind = child.getKind();

			// Floats, boxes with a float side and kinds carrying FLAG_REPLACED end the leading
			// part at once through splitAt.
			if (kind == FLAG_FLOAT || (kind & FLAG_REPLACED) != 0 || child.getFloatSide() != 0) {
				return splitAt(i, child, child, leader);
			}
			box = child;
			int w = child.getWidth(0);
			// A child is asked to split when it is a non-text box of kind 1, Box2's default kind,
			// or when it is wider than what is left.
			if (!(child.isText() || kind != FLOAT_LEFT) || w > rest) {
				box = child.split(rest);
			}
			if (box == null) {
				// If the first child yields no piece, the group cannot split and null is returned.
				if (i == 0) {
					return null;
				}
			} else {
				kind = box.getKind();
				if ((kind == FLAG_FLOAT || (kind & FLAG_REPLACED) != 0) || box.getFloatSide() != 0) {
					return splitAt(i, child, box, leader);
				}
			}
			if (box != child) {
				if (box != null) {
					child = child.merge(box);
					if (i > 0) {
						leader.addChild(box);
					}
				}
				// The remainder is the child's leftover followed by the later children. It is a
				// new GroupBox when more than one box is left; otherwise it is that single box or
				// null.
				int n = childCount - i;
				if (child == null) {
					--n;
				}
				if (n > 1) {
					CompositeBox b = new GroupBox(parent);

					b.childCount = n;
					b.children = new Box2[n];
					if (child != null) {
						b.children[0] = child;
						System.arraycopy(children, i + 1, b.children, 1, n - 1);
					} else {
						System.arraycopy(children, i + 1, b.children, 0, n);
					}
					remainder = b;
				} else remainder = child != null ? child : n == 1 ? children[childCount - 1] : null;
				return i == 0 ? box : leader;
			} else {
				if (leader == null) {
					leader = new GroupBox(parent);
				}
				leader.addChild(child);
			}
			rest -= w;
		}
		return this;
	}

	private Box2 splitAt(int index, Box2 child, Box2 box, Box2 leader) {
		// A lone child returns its piece, and any leftover from merge becomes the remainder.
		if (childCount == 1) {
			if (child != box) {
				remainder = child.merge(box);
			}
			return box;
		}
		Box2 b2;

		if ((b2 = child.merge(box)) == null) {
			int n = index == 0 ? childCount - 1 : childCount - index;
			if (n == 1) {
				remainder = children[childCount - 1];
			}
			else {
				CompositeBox b = new GroupBox(parent);
				b.children = new Box2[n];
				b.childCount = n;
				if (index > 0) {
					b.children[0] = box;
					System.arraycopy(children, index + 1, b.children, 1, n - 1);
				} else {
					System.arraycopy(children, index + 1, b.children, 0, n);
				}
				remainder = b;
			}
		} else {
			CompositeBox b = new GroupBox(parent);
			int n = childCount - index;
			b.children = new Box2[n];
			b.childCount = n;
			if (index == 0) {
				b.children[0] = b2;
				System.arraycopy(children, 1, b.children, 1, childCount - 1);
			} else {
				System.arraycopy(children, index, b.children, 0, n);
			}
			remainder = b;
		}
		return index == 0 ? box : leader;
	}

	public Box2 simplify() {
		for (int i = 0; i < childCount; ++i) {
			Box2 next;
			Box2 child;
			int kind;

			next = child = children[i];
			kind = child.getKind();

			if (child.isText() || kind == FLOAT_LEFT) {
				next = child.simplify();
			}

			// The first child that simplifies into a different box ends the walk. Its piece is
			// returned, and its leftover plus the later children go into remainder.
			if (next != child) {
				Box2 last = child.merge(next);
				CompositeBox b = new GroupBox(parent);

				b.addChild(last);
				for (int j = i + 1; j < childCount; ++j) {
					b.addChild(children[j]);
				}
				remainder = b;
				return next;
			}
		}
		return this;
	}

	protected boolean hasContent() {
		if (childCount == 0) {
			return false;
		}

		Box2 first = children[0];
		if (first instanceof GroupBox) {
			return ((GroupBox) first).hasContent() || childCount > 1;
		}
		if (first.isText()) {
			if (first instanceof TextBox) {
				return ((TextBox) first).trimLeadingSpace() || childCount > 1;
			}
			if (first instanceof TextBox.WrappedText) {
				return ((TextBox.WrappedText) first).trimSpaces() || childCount > 1;
			}
		}
		return true;
	}

	protected void invalidate(boolean sizeOnly, boolean axis) {
		layout.invalidate(sizeOnly, axis);
		parent.invalidate(sizeOnly, axis);
	}

	protected float getFloat(int axis) {
		return axis == 0 ? parent.getFloat(0) : layout.getFlexRatio(1);
	}

	int getFontSize() {
		if (fontSize == -1) {
			return parent instanceof GroupBox ? ((GroupBox) parent).getFontSize() : 45;
		}
		return fontSize;
	}

	protected Box2[] getChildren() {
		// Shrinks the backing array to childCount so the returned array has no null tail; callers
		// receive the internal array, not a copy.
		if (childCount < children.length) {
			Box2[] snapshot = new Box2[childCount];
			System.arraycopy(children, 0, snapshot, 0, childCount);
			children = snapshot;
		}
		return children;
	}

	protected void repaintBounds() {
		Rectangle r = getRect();
		if (r == null) {
			return;
		}
		// An empty rectangle leaves nothing to repaint here, so the parent's area is repainted
		// instead.
		if (r.width == 0 || r.height == 0) {
			parent.repaintBounds();
		} else {
			getPanel().repaint(r.x, r.y, r.width, r.height);
		}
	}
}
