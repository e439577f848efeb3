/*
 * Chooses the render box for an element by its tag name and returns null for tags it does not
 * know.
 */
package com.quavatec.pet.widget;

import com.quavatec.color.ColorResolver;
import com.quavatec.xml.layout.RendererFactory;
import com.quavatec.xml.layout.RenderBox;
import com.quavatec.xml.layout.TableCell;
import com.quavatec.xml.node.Node;

public class WidgetFactory extends RendererFactory {

    public RenderBox createRootBox(Node node, RenderBox parent, ColorResolver resolver) {
        String tag = node.getTagName();
        RenderBox root = null;
        // The tags are compared by identity, so only tag strings that are the same instance as
        // these literals match.
        if (tag == "Button") {
            root = new ImageButton(node, parent, resolver);
        }
        else if (tag == "ToggleButton") {
            root = new ToggleButtonWidget(node, parent, resolver);
        }
        else if (tag == "TextField") {
            root = new TextFieldWidget(node, parent, resolver);
        }
        else if (tag == "menus") {
            root = new MenuWidget(node, parent, resolver);
        }
        else if (tag == "mitem") {
            // A menu item is laid out as a table cell whose content is rendered by the
            // "text/xhtml" renderer factory.
            root = new TableCell(RendererFactory.forContentType("text/xhtml"), node, parent, resolver);
        }
        else if (tag == "WebBrowser") {
            root = new BrowserWidget(node, parent, resolver);
        }
        else if (tag == "iui") {
            root = new ComponentWidget(node, parent, resolver);
        }
        return root;
    }
}
