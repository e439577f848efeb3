/*
 * Places a browser plugin's component inside the layout. layoutPlugin drives the work:
 * applyAttributes writes hspace, vspace, height and width into the element's style, the style's
 * alignment is read, then createPluginComponent picks a plugin and, if it is displayable and its
 * URI resolves against the document's base URL, takes the plugin's container as the component.
 * Font and horizontal alignment are applied only when a component was created, and the layout is
 * updated either way.
 */
package com.quavatec.html.render;

import com.quavatec.browser.plugin.BrowserPlugin;
import com.quavatec.browser.plugin.PluginBuilder;
import com.quavatec.layout.LayoutContext;
import com.quavatec.style.Property;
import com.quavatec.style.StyleProperties;
import com.quavatec.style.StyleValue;
import com.quavatec.widget.Widget;
import com.quavatec.xml.dom.Attributes;
import com.quavatec.xml.dom.Element;
import com.quavatec.xml.view.View;

import java.awt.Component;
import java.net.URL;

/**
 * Embeds the component of a browser plugin, chosen by the file suffix of the
 * element's 'data' or 'src' attribute or by its 'type' attribute.
 */
public class PluginElement extends ComponentView {

     /**
      * Holds the plugin picked by the latest createPluginComponent call, even when that call
      * returned no component because the URI did not resolve.
      */
     BrowserPlugin plugin;

    public PluginElement(Element node, View parent, LayoutContext layoutContext) {
        super(node, parent, layoutContext);
    }

    /**
     * Applies the element's attributes and style and creates the plugin component.
     */
    protected void layoutPlugin(LayoutContext layoutContext) {
        // Runs before the style is read so the values it writes through getOrCreateStyle are part
        // of that style.
        applyAttributes(layoutContext);
        StyleProperties layoutProperties = element.getStyle();
        if (layoutProperties != null) {
            applyStyle(layoutProperties, layoutContext);
            alignment = layoutProperties.getValue(Property.ALIGN.intValue());
        }

        component = createPluginComponent(element);
        if (component != null) {
            getFontSpec();
            // Compares font specs by reference, so the font is set only when this view's spec is a
            // different object from the parent's.
            if (fontSpec != getParent().getFontSpec()) {
                component.setFont(fontSpec.toFont());
            }
            if (alignment != null) {
                // Right maps to 1.0 and center to 0.5; any other alignment leaves the component as
                // it was. The cast requires the plugin container to be a Widget.
                if (alignment == StyleValue.RIGHT) {
                    ((Widget) component).setAlignmentX(1.0f);
                } else if (alignment == StyleValue.CENTER) {
                    ((Widget) component).setAlignmentX(0.5f);
                }
            }
        }
        updateLayout();
    }

    protected void applyAttributes(LayoutContext iDBContext) {
        Attributes attributes = getElement().getAttributes();
        // set vspace and hspace (if any)
        StyleProperties layoutProperties = element.getOrCreateStyle();
        // hspace sets left and right margins, vspace top and bottom, each from one parsed value; a
        // value that does not parse leaves those margins unchanged.
        String value = attributes.getValue("hspace");
        if (value != null) {
            StyleValue margin = StyleValue.parse(
                    value, value.length());
            if (margin != null) {
                layoutProperties.setValue(
                        Property.MARGIN_LEFT.intValue(),
                        margin, 2);
                layoutProperties.setValue(
                        Property.MARGIN_RIGHT.intValue(),
                        margin, 2);
            }
        }
        value = attributes.getValue("vspace");
        if (value != null) {
            StyleValue margin = StyleValue.parse(
                    value, value.length());
            if (margin != null) {
                layoutProperties.setValue(
                        Property.MARGIN_TOP.intValue(),
                        margin, 2);
                layoutProperties.setValue(
                        Property.MARGIN_BOTTOM.intValue(),
                        margin, 2);
            }
        }
        value = attributes.getValue("height");
        // Height and width are written with putValue, keyed by the Property itself, using whatever
        // StyleValue.parse returns.
        if (value != null) {
            StyleValue height = StyleValue.parse(
                    value, value.length());
            layoutProperties.putValue(Property.HEIGHT, height, 2);
        }
        value = attributes.getValue("width");
        if (value != null) {
            StyleValue width = StyleValue.parse(
                    value, value.length());
            layoutProperties.putValue(Property.WIDTH, width, 2);
        }
    }

    
    /**
     * Looks up a plugin for the element and returns its container.
     *
     * @param element the embedding element
     * @return the created component or null if none created
     */
    private Component createPluginComponent(Element element) {
        plugin = null;
        // data takes precedence over src. The suffix after the last dot is lowercased before
        // lookup, so "clip.MID" becomes "mid"; a URI without a dot, or a suffix with no plugin,
        // falls back to the type attribute.
        String uri = element.getAttribute("data");
        if (uri == null) {
            uri = element.getAttribute("src");
        }
        if (uri != null) {
            int lastDot = uri.lastIndexOf('.');
            if (lastDot != -1) {
                plugin = PluginBuilder.getInstanceBySuffix(
                        uri.substring(lastDot + 1).toLowerCase());
            }
        }
        if (plugin == null) {
            String type = element.getAttribute("type");
            if (type != null) {
                plugin = PluginBuilder.getInstanceByMimeType(type);
            }
        }
        // A plugin found by type alone, with no data or src, still yields no component, because
        // resolveUrl returns null for a null URI.
        if (plugin != null && plugin.isDisplayable()) {
            URL resolvedUrl = resolveUrl(uri);
            if (resolvedUrl != null) {
                plugin.setURI(false, resolvedUrl.toString());
                return plugin.getContainer();
            }
        }
        return null;
    }

    /**
     * Resolves the given URI against the document's base URL.
     *
     * @param uri uri
     * @return URL object or null if failed
     */
    private URL resolveUrl(String uri) {
        if (uri == null) return null;
        URL base = (URL) getDocument().getProperty((Object) "base");
        URL result = null;
        try {
            result = new URL(base, uri);
        } catch (Exception err) {
        }
        return result;
    }
}
