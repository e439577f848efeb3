/*
 * Maps each document node to the render box that lays it out, choosing the box class from the tag
 * name, the node's display style and the kind of the parent box. Leaf nodes (text, images, breaks,
 * rules, inputs and frames) are handled in a separate branch from container tags. Tags with no
 * visual box, such as form and map, carry out their side effect and yield null, as unknown tags
 * do. A null result means no box is made for that node.
 */
package com.quavatec.html.element;

import com.quavatec.color.ColorResolver;
import com.quavatec.html.document.ElementOptions;
import com.quavatec.html.document.FormElement;
import com.quavatec.html.document.HtmlDocument;
import com.quavatec.html.document.TaggedElement;
import com.quavatec.style.Length;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;
import com.quavatec.xml.layout.AlignedBox;
import com.quavatec.xml.layout.BlockBox;
import com.quavatec.xml.layout.CellBox;
import com.quavatec.xml.layout.ChildGroup;
import com.quavatec.xml.layout.FixedItem;
import com.quavatec.xml.layout.FlowBox;
import com.quavatec.xml.layout.ImageElement;
import com.quavatec.xml.layout.ListItem;
import com.quavatec.xml.layout.RenderBox;
import com.quavatec.xml.layout.RendererFactory;
import com.quavatec.xml.layout.TableBox;
import com.quavatec.xml.layout.TableCell;
import com.quavatec.xml.layout.TableCellBox;
import com.quavatec.xml.layout.TextBox;
import com.quavatec.xml.node.Element;
import com.quavatec.xml.node.Node;
import com.quavatec.xml.node.TextNode;

/**
 * This is the class that creates objects for html tags. If a new tag is to be
 * added or some tags are to be handled differently, they have to be edited
 * here.
 */

public class TagFactory extends RendererFactory {

	/*
	 * Create a render box for the specified node. The type of box is determined
	 * by the node, and properties of the parent element are taken into account.
	 */
	public RenderBox createRootBox(Node ln, RenderBox parent, ColorResolver colors) {
		// A display value of 8 suppresses the box before the tag is even looked at.
		PropertySet mytemplate = ln.getStyle();
		Length displayType = null;
		if (mytemplate != null) {
			displayType = mytemplate.get(PropertyKeys.DISPLAY);
			if (displayType != null) {
				if (displayType.getValue() == 8) {
					return null;
				}
			}
		}
		// Tags are compared with ==, which checks references, so a tag matches only when
		// getTagName returns the same interned instance as the literal.
		String tag = ln.getTagName();
		if (ln.isLeaf()) {
			if (tag == "CDATA") {
				// Empty text gets a TextDecorationRender instead of a TextBox.
				if (((TextNode) ln).isEmpty()) {
					return new TextDecorationRender(ln, parent);
				}
				return new TextBox(ln, parent);
			} else if (tag == "img") {
				return new ImageElement(ln, parent, colors);
			} else if (tag == "br") {
				return new LineBreakElement(ln, parent, colors);
			} else if (tag == "hr") {
				return new HorizontalRuleElement(ln, parent, colors);
			} else if (tag == "input") {
				// An input gets a box only when its state exists and creates a control; with no
				// state the branch falls through to the final null.
				ElementOptions ei = ((TaggedElement) ln).getState();
				if (ei != null) {
					if (ei.createControl(ln) == null) {
						return null;
					}
					return new InputElement(ln, parent, colors);
				}
			} else if (tag == "frame") {
				return new EmbeddedFrameRender(ln, parent, colors);
			}
		} else if (tag == "a") {
			/*'a' elements with no href have no link information, thus no
			 * action states, but they can still have children*/
			if (ln.childCount() > 0) {
				// When there are children, the href decides between a LinkElement and a plain
				// ChildGroup; an a element with no children gets no box.
				if (ln.getAttribute("href") != null) {
					return new LinkElement(this, ln, parent, colors);
				}
				return new ChildGroup(this, ln, parent, colors);
			}
			return null;
		} else if (tag == "b" || tag == "i") {
			return (ln.childCount() != 0) ? new ChildGroup(this, ln, parent, colors) : null;
		} else if (tag == "font") {
			// A font element is kept even when it is empty, as long as it carries an id.
			return (ln.childCount() != 0 || ln.getAttribute("id") != null) ?
				new FontElement(this, ln, parent, colors) : null;
		} else if (tag == "span") {
			// A display value of 16 makes the span a TableCellBox. Otherwise a ChildGroup is built
			// first and replaced by a TableCellBox when its layer is 20.
			if (displayType != null && displayType.getValue() == 16) {
				return new TableCellBox(this, ln, parent, colors);
			}
			RenderBox rb = new ChildGroup(this, ln, parent, colors);
			if (rb.getLayer() == 20) {
				rb = new TableCellBox(this, ln, parent, colors);
			}
			return rb;
		} else if (tag == "p" || tag == "center" || tag == "div") {
			return new TableCellBox(this, ln, parent, colors);
		} else if (tag == "td" || tag == "th") {
			/*Cells are only created inside tables and rows*/
			int type = parent.getKind();
			// 65552 is 0x10010, so the mask test accepts any parent kind that has both of those
			// bits set; under any other parent the cell is dropped.
			if (type == 1040 || type == 272 || type == 589840 ||
					(type & 0x10010) == 65552) {
				return new TableCell(this, ln, parent, colors);
			} else {
				return null;
			}
		} else if (tag == "tr") {
			/*If the parent is not a table, insert a table*/
			int type = parent.getKind();
			if (type == 272 || (type & 0x10010) == 65552) {
				return new CellBox(this, ln, parent, colors);
			}
			// This constructor takes the parent before the node and builds a table that wraps the
			// stray row.
			return new TableBox(this, parent, ln, colors);
		} else if (tag == "table") {
			return new TableBox(this, ln, parent, colors);
		} else if (tag == "tbody") {
			return new BlockBox(this, ln, parent, colors);
		} else if (tag == "li" || tag == "dd") {
			return new ListItem(this, ln, parent, colors);
		} else if (tag == "form") {
			((FormElement) ln).getFormState().setPage(parent.getPage());
			// A form gets no box of its own; the line above only hands its form state the page of
			// the parent box.
			return null;
		} else if (tag == "select" || tag == "button" || tag == "textarea") {
			return new InputElement(ln, parent, colors);
		} else if (tag == "ul" || tag == "ol" || tag == "dir" || tag == "menu" || tag == "dl") {
			return new ListElement(this, ln, parent, colors);
		} else if ((tag.length() == 2 && tag.charAt(0) == 'h') || tag == "address") {
			return new TableCellBox(this, ln, parent, colors);
		} else if (tag == "nobr") {
			return new NoBreakElement(this, ln, parent, colors);
		} else if (tag == "dt") {
			return new TableCellBox(this, ln, parent, colors);
		} else if (tag == "small" || tag == "big" || tag == "strike" || tag == "sub" || tag == "sup"
				|| tag == "u" || tag == "strong" || tag == "code" || tag == "cite" || tag == "em"
				|| tag == "kbd" || tag == "samp" || tag == "var" || tag == "tt") {
			return (ln.childCount() != 0) ? new ChildGroup(this, ln, parent, colors) : null;
		} else if (tag == "map") {
			((HtmlDocument) ln.getDocument()).registerImageMap((Element) ln);
		} else if (tag == "pre") {
			return new PreElement(this, ln, parent, colors);
		} else if (tag == "applet") {
			return new AppletElement(ln, parent, colors);
		} else if (tag == "blockquote") {
			return new TableCellBox(this, ln, parent, colors);
		} else if (tag == "caption") {
			return new AlignedBox(this, ln, parent, colors);
		} else if (tag == "body") {
			return new BodyElement(this, ln, parent, colors);
		} else if (tag == "frameset") {
			return new FrameSetElement(this, ln, parent, colors);
		} else if (tag == "iframe") {
			return new IframeElement(ln, parent, colors);
		} else if (tag == "object" || tag == "embed") {
			// object and embed are handed to PluginRenderFactory, which chooses the box.
			return PluginRenderFactory.createObjectRender(this, ln, parent, colors);
		} else if (tag == "thead") {
			return new FixedItem(this, ln, parent, colors);
		} else if (tag == "tfoot") {
			return new FlowBox(this, ln, parent, colors);
		}
		// Unknown tags end here with no box. So do map, after registering its image map, and leaf
		// tags not listed above.
		return null;
	}

	/*
	 * Create the body box for the specified node.
	 */
	public RenderBox createBox(Node ln, RenderBox parent, ColorResolver colors) {
		// This is always a BodyElement, whatever the node.
		return new BodyElement(this, ln, parent, colors);
	}
}
