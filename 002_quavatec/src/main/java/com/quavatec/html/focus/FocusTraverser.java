/*
 * Moves keyboard focus through the focusable elements of an HTML document: links with an href,
 * select, textarea, non-hidden input, each area of an image map, and frames, whose own documents
 * are then walked through their panes. begin starts a scan from the first or last leaf, and next
 * and previous then step from the element held in current. While an image map is active, the areas
 * list and areaIndex track the focused area, and imageBox and highlight carry its visible
 * highlight. Once a frame is entered, later steps are handed to that frame's pane until the pane
 * reports no more elements.
 */
package com.quavatec.html.focus;

import com.quavatec.style.Style;
import com.quavatec.style.StyleSheet;
import com.quavatec.dom.base.BDElement;
import com.quavatec.xml.gui.PanePainter;
import com.quavatec.xml.gui.cmx;
import com.quavatec.xml.xb.DocElement;
import com.quavatec.xml.xb.LinkTraversal;
import com.quavatec.xml.xc.Box;
import com.quavatec.xml.xc.Highlight;
import com.quavatec.xml.xc.ImageBox;
import com.quavatec.xml.xc.RectShape;

import java.awt.Rectangle;
import java.util.Vector;

public final class FocusTraverser implements LinkTraversal {

	private HtmlDocument document;
	/**
	 * Element the traversal stands on; null before a scan and after running past the last match.
	 * On an image map or frame it stays on the img or frame element, while the returned node is
	 * the area node or an element of the child document.
	 */
	private DocElement current;
	/**
	 * Direction of the last traversal, true from construction; next and previous flip it when a
	 * step runs off the end.
	 */
	private boolean forward;
	/**
	 * Areas of the image map being walked, or null when no map is active; it is non-null exactly
	 * while advance steps should move between areas instead of siblings.
	 */
	private Vector areas;
	/**
	 * Index into areas: 0 at the start of a forward walk, size - 1 at the start of a backward
	 * walk.
	 */
	private int areaIndex;
	/**
	 * Set only when focus hints were requested and the img has an ImageBox; highlight is the
	 * single Highlight object that the advance methods reshape with setArea instead of replacing
	 * it.
	 */
	private ImageBox imageBox;
	private Highlight highlight;

	protected FocusTraverser(HtmlDocument document) {
		this.document = document;
		forward = true;
	}

	/**
	 * Drops every reference, the document included, so the searches that call document.getRoot
	 * cannot run on this instance afterwards.
	 */
	public void reset() {
		document = null;
		current = null;
		imageBox = null;
		areas = null;
		highlight = null;
	}

	/**
	 * Records the direction so a later next or previous continues the same way, then scans from
	 * the matching end of the tree.
	 */
	public DocElement begin(boolean forward, boolean focus) {
		this.forward = forward;
		return forward ? searchForward(focus) : searchBackward(focus);
	}


	/**
	 * Returns the first match, the first area node of an image map, or a frame's child root;
	 * returns null when nothing matches, because current is then null.
	 */
	private DocElement searchForward(boolean focus) {
		// descend to the first leaf
		DocElement node = document.getRoot();
		while (node.getChildCount() > 0) {
			node = node.getChild(0);
		}
		current = node;
		String tag;
		// Only the leaf reached above and its following siblings are scanned; no other levels of
		// the tree are visited here.
		while (true) {
			tag = current.getTagName();
			// check if it's a link
			if (tag == "a" && (current.getAttribute("href") != null)) {
				break;
			}
			// check if it's a traversable element
			if (tag == "select" || tag == "textarea" ||
				// "hidden" fields are not traversable
				(tag == "input" && !("hidden".equals(current.getAttribute("type"))))) {
				break;
			}
			// check if it's an imagemap
			if (tag == "img" && (current.getAttribute("usemap") != null)) {
				// If the map is not found or has no areas, control falls through the frame check
				// and moves on to the next sibling.
				ImageMap map = document.getImageMap(current.getAttribute("usemap"));
				if (map != null) {
					areas = map.getAreas();
					if (areas.size() > 0) {
						ImageMap.MapArea area = (ImageMap.MapArea)areas.elementAt(areaIndex = 0);
						if (focus) {
							Box b = document.getView().getBox(current);
							if ((b != null) && (b instanceof ImageBox)) {
								imageBox = (ImageBox)b;
								StyleSheet styles = document.getStyles();
								Style focusStyle = styles.getStyle(area.node, "focus");
								if (focusStyle != null) {
									highlight = new Highlight(focusStyle, area.getShape(), styles.getScale());
									imageBox.setHighlight(highlight);
									// The scroll target is the image bounds moved by the area's
									// offset and sized to the area, e.g. image (100,50,200,80)
									// with area (10,20,30,15) gives (110,70,30,15).
									Rectangle ar = area.getRectangle();
									Rectangle ir = imageBox.getBounds();
									ir.x += ar.x;
									ir.y += ar.y;
									ir.width = ar.width;
									ir.height = ar.height;
									document.getView().makeVisible(ir);
									imageBox.repaint();
								}
							}
						}
						// The area node is returned while current stays on the img, so the next
						// advance step walks the remaining areas.
						return area.node;
					} else {
						areas = null;
					}
				}
			}
			// check if it's a frame
			if ((tag == "frame") || (tag == "iframe")) {
				// A frame is entered only when a pane with its name attribute exists; otherwise
				// the scan moves past it.
				cmx pane = document.getView().searchPane(current.getAttribute("name"));
				if (pane != null) {
					HtmlDocument doc = (HtmlDocument)pane.getXDocument();
					if (focus) {
						StyleSheet styles = doc.getStyles();
						Style focusStyle = styles.getStyle(doc.getId(), "focus");
						if (focusStyle != null) {
							Rectangle r = PanePainter.forPane(pane).getVisibleArea();
							RectShape frex = new RectShape(r.x, r.y, r.width, r.height);
							pane.setHighlight(new Highlight(focusStyle, frex, styles.getScale()));
						}
					}
					// move keyboard focus into the child
					pane.setAsFocusOwner();
					// current stays on the frame element, so the next advance step is delegated to
					// this pane.
					return doc.getRoot();
				}
			}
			// Running out of siblings leaves current null, which is the null result and marks the
			// end of traversal.
			if ((current = current.getNextSibling()) == null) {
				break;
			}
		}
		return current;
	}

	/**
	 * Mirror of searchForward: takes the last child at each level, starts at the last map area and
	 * walks previous siblings.
	 */
	private DocElement searchBackward(boolean focus) {
		// descend to the last leaf
		DocElement node = document.getRoot();
		int n;
		while ((n = node.getChildCount()) > 0) {
			node = node.getChild(n - 1);
		}
		current = node;
		String tag;
		while (true) {
			tag = current.getTagName();
			// check if it's a link
			if (tag == "a" && (current.getAttribute("href") != null)) {
				break;
			}
			// check if it's a traversable element
			if (tag == "select" || tag == "textarea" ||
				// "hidden" fields are not traversable
				(tag == "input" && !("hidden".equals(current.getAttribute("type"))))) {
				break;
			}
			// check if it's an imagemap
			if (tag == "img" && (current.getAttribute("usemap") != null)) {
				ImageMap map = document.getImageMap(current.getAttribute("usemap"));
				if (map != null) {
					areas = map.getAreas();
					int size = areas.size();
					if (size > 0) {
						ImageMap.MapArea area = (ImageMap.MapArea)areas.elementAt(areaIndex = size - 1);
						if (focus) {
							Box b = document.getView().getBox(current);
							if ((b != null) && (b instanceof ImageBox)) {
								imageBox = (ImageBox)b;
								StyleSheet styles = document.getStyles();
								Style focusStyle = styles.getStyle(area.node, "focus");
								if (focusStyle != null) {
									highlight = new Highlight(focusStyle, area.getShape(), styles.getScale());
									imageBox.setHighlight(highlight);
									Rectangle ar = area.getRectangle();
									Rectangle ir = imageBox.getBounds();
									ir.x += ar.x;
									ir.y += ar.y;
									ir.width = ar.width;
									ir.height = ar.height;
									document.getView().makeVisible(ir);
									imageBox.repaint();
								}
							}
						}
						return area.node;
					} else {
						areas = null;
					}
				}
			}
			// check if it's a frame
			if ((tag == "frame") || (tag == "iframe")) {
				cmx pane = document.getView().searchPane(current.getAttribute("name"));
				if (pane != null) {
					HtmlDocument doc = (HtmlDocument)pane.getXDocument();
					if (focus) {
						StyleSheet styles = doc.getStyles();
						Style focusStyle = styles.getStyle(doc.getId(), "focus");
						if (focusStyle != null) {
							Rectangle r = PanePainter.forPane(pane).getVisibleArea();
							RectShape frex = new RectShape(r.x, r.y, r.width, r.height);
							pane.setHighlight(new Highlight(focusStyle, frex, styles.getScale()));
						}
					}
					// move keyboard focus into the child
					pane.setAsFocusOwner();
					return doc.getRoot();
				}
			}
			if ((current = current.getPreviousSibling()) == null) {
				break;
			}
		}
		return current;
	}


	/**
	 * Focus next traversable element.
	 *
	 * @param focus flag indicating if the traversal should set the focus visual
	 *		  hints.
	 * @return the element which is given the focus, or null if there are no more
	 *		  elements. After null is returned, this method will shift it's state,
	 *		  that is: go into the opposite direction than previous traversals.
	 */
	public DocElement next(boolean focus) {
		// With no current element a scan starts only when the direction is already forward; after
		// a forward run has ended, next returns null until previous starts a backward scan.
		DocElement node = null;
		if (current == null) {
			if (forward) {
				node = searchForward(focus);
			}
		} else {
			node = advanceForward(focus);
			if (current == null) {
				// current being null after the step means the end was reached and the null result
				// is being returned, so the direction flips.
				forward = false;
			}
		}
		return node;
	}

	/**
	 * Steps from current: first through the remaining image map areas, then into an entered
	 * frame's pane, and last along the following siblings with the same tests as searchForward.
	 */
	private DocElement advanceForward(boolean focus) {
		if (areas != null) {
			// With three areas the walk returns indices 0, 1 and 2; the increment to 3 fails this
			// test and leaves the map.
			if (++areaIndex < areas.size()) {
				ImageMap.MapArea area = (ImageMap.MapArea)areas.elementAt(areaIndex);
				if (focus && (imageBox != null) && (highlight != null)) {
					highlight.setArea(area.getShape());
					Rectangle ar = area.getRectangle();
					Rectangle ir = imageBox.getBounds();
					ir.x += ar.x;
					ir.y += ar.y;
					ir.width = ar.width;
					ir.height = ar.height;
					document.getView().makeVisible(ir);
					imageBox.repaint();
				}
				return area.node;
			} else {
				// Leaving the map removes the highlight from the image and clears all map state
				// before the sibling scan starts from the img.
				if (imageBox != null) {
					imageBox.setHighlight((Highlight)null);
					imageBox.repaint();
				}
				areas = null;
				imageBox = null;
				highlight = null;
			}
		}
		// current can only be a frame here if it was entered earlier; the pane's own highlight is
		// removed before stepping inside it.
		String tag = current.getTagName();
		if ((tag == "frame") || (tag == "iframe")) {
			cmx pane = document.getView().searchPane(current.getAttribute("name"));
			if (pane != null) {
				// remove child's focus indicator
				pane.setHighlight(null);
				BDElement child;
				// A null child means the frame's document is exhausted, so the scan continues with
				// the frame's siblings.
				if ((child = pane.traverseLink(true, focus)) != null) {
					pane.setAsFocusOwner();
					return child.getDocElement();
				}
			}
		}
		while ((current = current.getNextSibling()) != null) {
			tag = current.getTagName();
			// check if it's a link
			if (tag == "a" && (current.getAttribute("href") != null)) {
				break;
			}
			// check if it's a traversable element
			if (tag == "select" || tag == "textarea" ||
				// "hidden" fields are not traversable
				(tag == "input" && !("hidden".equals(current.getAttribute("type"))))) {
				break;
			}
			// check if it's an imagemap
			if (tag == "img" && (current.getAttribute("usemap") != null)) {
				ImageMap map = document.getImageMap(current.getAttribute("usemap"));
				if (map != null) {
					areas = map.getAreas();
					if (areas.size() > 0) {
						ImageMap.MapArea area = (ImageMap.MapArea)areas.elementAt(areaIndex = 0);
						if (focus) {
							Box b = document.getView().getBox(current);
							if ((b != null) && (b instanceof ImageBox)) {
								imageBox = (ImageBox)b;
								StyleSheet styles = document.getStyles();
								Style focusStyle = styles.getStyle(area.node, "focus");
								if (focusStyle != null) {
									highlight = new Highlight(focusStyle, area.getShape(), styles.getScale());
									imageBox.setHighlight(highlight);
									Rectangle ar = area.getRectangle();
									Rectangle ir = imageBox.getBounds();
									ir.x += ar.x;
									ir.y += ar.y;
									ir.width = ar.width;
									ir.height = ar.height;
									document.getView().makeVisible(ir);
									imageBox.repaint();
								}
							}
						}
						return area.node;
					} else {
						areas = null;
					}
				}
			}
			// check if it's a frame
			if ((tag == "frame") || (tag == "iframe")) {
				cmx pane = document.getView().searchPane(current.getAttribute("name"));
				if (pane != null) {
					HtmlDocument doc = (HtmlDocument)pane.getXDocument();
					if (focus) {
						StyleSheet styles = doc.getStyles();
						Style focusStyle = styles.getStyle(doc.getId(), "focus");
						if (focusStyle != null) {
							Rectangle r = PanePainter.forPane(pane).getVisibleArea();
							RectShape frex = new RectShape(r.x, r.y, r.width, r.height);
							pane.setHighlight(new Highlight(focusStyle, frex, styles.getScale()));
						}
					}
					// move keyboard focus into the child
					pane.setAsFocusOwner();
					return doc.getRoot();
				}
			}
		}
		// Null when no later sibling matched, which next uses to flip the direction.
		return current;
	}


	/**
	 * Focus previous traversable element.
	 *
	 * @param focus flag indicating if the traversal should set the focus visual
	 *		  hints.
	 * @return the element which is given the focus, or null if there are no more
	 *		  elements. After null is returned, this method will shift it's state,
	 *		  that is: go into the opposite direction than previous traversals.
	 */
	public DocElement previous(boolean focus) {
		// Mirror of next: a fresh backward scan starts only when the direction is already
		// backward, and running off the start flips it back to forward.
		DocElement node = null;
		if (current == null) {
			if (!forward) {
				node = searchBackward(focus);
			}
		} else {
			node = advanceBackward(focus);
			if (current == null) {
				forward = true;
			}
		}
		return node;
	}

	/**
	 * Mirror of advanceForward, walking areas by decreasing index and moving to previous siblings.
	 */
	private DocElement advanceBackward(boolean focus) {
		if (areas != null) {
			// With three areas the walk returns indices 2, 1 and 0; the decrement to -1 leaves the
			// map.
			if (--areaIndex >= 0) {
				ImageMap.MapArea area = (ImageMap.MapArea)areas.elementAt(areaIndex);
				if (focus && (imageBox != null) && (highlight != null)) {
					highlight.setArea(area.getShape());
					Rectangle ar = area.getRectangle();
					Rectangle ir = imageBox.getBounds();
					ir.x += ar.x;
					ir.y += ar.y;
					ir.width = ar.width;
					ir.height = ar.height;
					document.getView().makeVisible(ir);
					imageBox.repaint();
				}
				return area.node;
			} else {
				if (imageBox != null) {
					imageBox.setHighlight((Highlight)null);
					imageBox.repaint();
				}
				areas = null;
				imageBox = null;
				highlight = null;
			}
		}
		String tag = current.getTagName();
		if ((tag == "frame") || (tag == "iframe")) {
			cmx pane = document.getView().searchPane(current.getAttribute("name"));
			if (pane != null) {
				// remove child's focus indicator
				pane.setHighlight(null);
				BDElement child;
				// The pane is asked to step backward inside its document; a null result continues
				// the scan with the frame's previous siblings.
				if ((child = pane.traverseLink(false, focus)) != null) {
					pane.setAsFocusOwner();
					return child.getDocElement();
				}
			}
		}
		// Each match found here uses the same tests as searchBackward, with map walks starting at
		// the last area.
		while ((current = current.getPreviousSibling()) != null) {
			tag = current.getTagName();
			// check if it's a link
			if (tag == "a" && (current.getAttribute("href") != null)) {
				break;
			}
			// check if it's a traversable element
			if (tag == "select" || tag == "textarea" ||
				// "hidden" fields are not traversable
				(tag == "input" && !("hidden".equals(current.getAttribute("type"))))) {
				break;
			}
			// check if it's an imagemap
			if (tag == "img" && (current.getAttribute("usemap") != null)) {
				ImageMap map = document.getImageMap(current.getAttribute("usemap"));
				if (map != null) {
					areas = map.getAreas();
					int size = areas.size();
					if (size > 0) {
						ImageMap.MapArea area = (ImageMap.MapArea)areas.elementAt(areaIndex = size - 1);
						if (focus) {
							Box b = document.getView().getBox(current);
							if ((b != null) && (b instanceof ImageBox)) {
								imageBox = (ImageBox)b;
								StyleSheet styles = document.getStyles();
								Style focusStyle = styles.getStyle(area.node, "focus");
								if (focusStyle != null) {
									highlight = new Highlight(focusStyle, area.getShape(), styles.getScale());
									imageBox.setHighlight(highlight);
									Rectangle ar = area.getRectangle();
									Rectangle ir = imageBox.getBounds();
									ir.x += ar.x;
									ir.y += ar.y;
									ir.width = ar.width;
									ir.height = ar.height;
									document.getView().makeVisible(ir);
									imageBox.repaint();
								}
							}
						}
						return area.node;
					} else {
						areas = null;
					}
				}
			}
			// check if it's a frame
			if ((tag == "frame") || (tag == "iframe")) {
				cmx pane = document.getView().searchPane(current.getAttribute("name"));
				if (pane != null) {
					HtmlDocument doc = (HtmlDocument)pane.getXDocument();
					if (focus) {
						StyleSheet styles = doc.getStyles();
						Style focusStyle = styles.getStyle(doc.getId(), "focus");
						if (focusStyle != null) {
							Rectangle r = PanePainter.forPane(pane).getVisibleArea();
							RectShape frex = new RectShape(r.x, r.y, r.width, r.height);
							pane.setHighlight(new Highlight(focusStyle, frex, styles.getScale()));
						}
					}
					// move keyboard focus into the child
					pane.setAsFocusOwner();
					return doc.getRoot();
				}
			}
		}
		// Null when no earlier sibling matched, which previous uses to flip the direction.
		return current;
	}


}
