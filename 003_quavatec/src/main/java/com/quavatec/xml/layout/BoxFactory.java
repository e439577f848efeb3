/*
 * Chooses a box for a node in three steps. CDATA nodes become TextBox, and nodes in the XHTML,
 * HTML or PET namespaces go to the factory for that content type. Everything else is picked by the
 * display value in its style, and nodes without a style or display value get no box.
 */
package com.quavatec.xml.layout;

import com.quavatec.settings.ColorResolver;
import com.quavatec.style.Length;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;
import com.quavatec.xml.PrefixMapping;
import com.quavatec.xml.node.Node;

/**
 * Creates a renderer,
 * <code>RenderBox</code>,
 * for an element belonging to the document, or returns
 * <code>null</code> if the element gets none.
 * <br>
 * The display property value of the element selects the
 * type of <code>RenderBox</code>.
 */


public class BoxFactory extends RendererFactory {


	/**
	 *  Creates the <code>RenderBox</code> for an element.
	 */
	public RenderBox createRootBox (Node element, RenderBox parent,
						ColorResolver colors) {

		// CDATA sections become text boxes
		if (element.getNodeName() == "CDATA")
			return new TextBox(element, parent);

		// Elements of some namespaces are handed to their own factories
		if (element.getNamespaceURI() != null) {
			String uri = element.getNamespaceURI();

			// URIs are compared by reference, so they must be the same string instances
			// PrefixMapping returns. For an XHTML or HTML node, the delegate's result is returned
			// even when it is null.
			if (uri == PrefixMapping.XHTML.getURI() ||
						uri == PrefixMapping.HTML.getURI())
				return RendererFactory.forContentType("text/xhtml").
																			 createRootBox(element, parent, colors);
			else if(uri == PrefixMapping.PET.getURI()) {

				RenderBox box = RendererFactory.forContentType("text/pet").
																 createRootBox(element, parent, colors);
				// If the PET factory yields no box, the node falls through to selection by display
				// value.
				if (box != null)
					return box;
			}
		}

		PropertySet style = element.getStyle();

		if (style == null)
			return null;

		Length display = style.get(
																	PropertyKeys.DISPLAY);

		if(display == null)
			return null;

		RenderBox box;

		// Each recognised display value maps to exactly one box class. Any other value yields
		// null.
		switch (display.getValue()) {

		case 1 :
			box = new ChildGroup(this, element, parent, colors);
			break;

		case 16 :
			box = new TableCellBox(this, element, parent, colors);
			break;

		case 272 :
			box = new TableBox(this, element, parent, colors);
			break;

		case 2064 :
			box = new TableCell(this, element, parent, colors);
			break;

		case 1040 :
			box = new CellBox(this, element, parent, colors);
			break;

		case 65552 :
			box = new BlockBox(this, element, parent, colors);
			break;

		case 528 :
			box = new AlignedBox(this, element, parent, colors);
			break;

		case 196624 :
			box = new FixedItem(this, element, parent, colors);
			break;

		case 327696 :
			box = new FlowBox(this, element, parent, colors);
			break;

		case 48 :
			box = new ListItem(this, element, parent, colors);
			break;

		case 257 :
			box = new PositionedBox(this, element, parent, colors);
			break;


		default :
			return null;
		}

		return box;
	}
}
