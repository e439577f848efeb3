/*
 * Builds the on-page component for a plugin element. layout first copies the hspace, vspace,
 * height and width attributes into the node's style and applies that style. It then picks a
 * BrowserPlugin by the file suffix of the data or src URL, falling back to the MIME type in the
 * type attribute. A displayable plugin is pointed at that URL, resolved against the document base,
 * and its container becomes the widget. The widget gets the element's font and horizontal
 * alignment before attachWidget runs.
 */
package com.quavatec.html.element;

import com.quavatec.browser.plugin.BrowserPlugin;
import com.quavatec.browser.plugin.PluginBuilder;
import com.quavatec.color.ColorResolver;
import com.quavatec.style.Length;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;
import com.quavatec.widget.Widget;
import com.quavatec.xml.layout.RenderBox;
import com.quavatec.xml.node.AttributeCollector;
import com.quavatec.xml.node.Node;

import java.awt.Component;
import java.net.URL;

public class PluginElement extends WidgetRender {

	BrowserPlugin plugin;

	public PluginElement(Node element, RenderBox parent, ColorResolver colors) {
		super(element, parent, colors);
	}

	protected void layout(ColorResolver colors) {
		// This runs before the style is read, so the margins and sizes taken from attributes are
		// already in the style when applyStyle sees it.
		readDimensions(colors);
		PropertySet style = element.getStyle();
		if (style != null) {
			/*Load the style*/
			applyStyle(style, colors);
			alignment = style.get(PropertyKeys.TEXT_ALIGN.intValue());
		}
		widget = createPluginComponent(element);
		if (widget != null) {
			/*Resolve the style before comparing it with the parent's*/
			getStyle();
			// This compares references, so the font is set only when this element resolved a
			// different style object than its parent.
			if (fontStyle != getParent().getStyle()) {
				widget.setFont(fontStyle.toFont());
			}
			if (alignment != null) {
				// Right maps to an alignment of 1.0 and center to 0.5; any other value leaves the
				// widget's default.
				if (alignment == Length.RIGHT) {
					((Widget) widget).setAlignmentX(1f);
				} else if (alignment == Length.CENTER) {
					((Widget) widget).setAlignmentX(0.5f);
				}
			}
		}
		// This is called even when no plugin component was created, so widget may be null here.
		attachWidget();
	}

	/**
	 * Read the dimension and spacing attributes.
	 */
	protected void readDimensions(ColorResolver colors) {
		AttributeCollector attrs = getElement().getAttributes();
		PropertySet style = element.getOrCreateStyle();
		// hspace sets both side margins and vspace both vertical margins to the same parsed
		// length; a value that doesn't parse is skipped.
		String s = attrs.getValue("hspace");
		if (s != null) {
			Length l = Length.parse(s, s.length());
			if (l != null) {
				style.set(PropertyKeys.MARGIN_LEFT.intValue(), l, 2);
				style.set(PropertyKeys.MARGIN_RIGHT.intValue(), l, 2);
			}
		}
		s = attrs.getValue("vspace");
		if (s != null) {
			Length l = Length.parse(s, s.length());
			if (l != null) {
				style.set(PropertyKeys.MARGIN_TOP.intValue(), l, 2);
				style.set(PropertyKeys.MARGIN_BOTTOM.intValue(), l, 2);
			}
		}
		s = attrs.getValue("height");
		if (s != null) {
			Length l = Length.parse(s, s.length());
			// Unlike the margins, height and width are stored even when parsing returns null.
			style.put(PropertyKeys.HEIGHT, l, 2);
		}
		s = attrs.getValue("width");
		if (s != null) {
			Length l = Length.parse(s, s.length());
			style.put(PropertyKeys.WIDTH, l, 2);
		}
	}

	/**
	 * Create a component for the plugin represented by the specified node.
	 */
	private Component createPluginComponent(Node e) {
		// Cleared first so that a plugin from an earlier call never survives a failed lookup.
		plugin = null;
		/*Try the data attribute*/
		String url = e.getAttribute("data");
		if (url == null) {
			/*Try the src attribute*/
			url = e.getAttribute("src");
		}
		if (url != null) {
			/*Extract the file extension*/
			int len = url.lastIndexOf('.');
			if (len != -1) {
				// This is the text after the last dot, lowercased, so "clip.MOV" gives "mov".
				plugin = PluginBuilder.getInstanceBySuffix(url.substring(len + 1).toLowerCase());
			}
		}
		if (plugin == null) {
			String mime = e.getAttribute("type");
			if (mime != null) {
				plugin = PluginBuilder.getInstanceByMimeType(mime);
			}
		}
		if (plugin != null && plugin.isDisplayable()) {
			// A plugin found only through the type attribute still needs a data or src URL;
			// resolveUrl returns null for a missing one, and then no component is made.
			URL u = resolveUrl(url);
			if (u != null) {
				plugin.setURI(false, u.toString());
				return plugin.getContainer();
			}
		}
		return null;
	}

	/**
	 * Resolve the specified location.
	 */
	private URL resolveUrl(String loc) {
		if (loc == null) {
			return null;
		}
		// The document base comes from the content-type map; a malformed location leaves iurl null
		// instead of throwing.
		URL docbase = (URL) getContentType().get((Object) "base");
		URL iurl = null;
		try {
			iurl = new URL(docbase, loc);
		} catch (Exception e) {
		}
		return iurl;
	}

}
