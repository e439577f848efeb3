/*
 * Represents one entry of a menu, holding two optional links set from outside: the MenuBar it
 * opens as a submenu and a content node. Both start null and are only stored and returned, so a
 * null getSubmenu marks an item without a submenu.
 */
package com.quavatec.pet.widgets;

import com.quavatec.xml.node.AttributeCollector;
import com.quavatec.xml.node.Element;
import com.quavatec.xml.node.Node;

/**
 * Menu item.
 * <p>
 * A menu item can store a submenu and an associated content node.
 */
public class MenuItem extends Element {

    /** item content. */
    Node content;

    /** submenu, if any. */
    MenuBar submenu;

    /**
     * Creates a new <code>MenuItem</code>.
     *
     * @param  attributes  The collected attributes.
     * @param  parent      The parent node.
     */
    public MenuItem(AttributeCollector attributes, Element parent) {
        super("mitem", attributes);
        setParent(parent);
    }

    /**
     * Set the associated menu panel, if any, for this item.
     *
     * @param  submenu  The menu associated to this item.
     */
    public void setSubmenu(MenuBar submenu) {
        // Only this item's link is set; the submenu's back link to its parent menu is set on the
        // MenuBar through setParentMenu.
        this.submenu = submenu;
    }

    /**
     * Get the associated menu panel, if any.
     *
     * @return  The associated menu.
     */
    public MenuBar getSubmenu() {
        return submenu;
    }

    /**
     * Associates content to this item.
     *
     * @param  content  The content node.
     */
    public void setContent(Node content) {
        this.content = content;
    }

    /**
     * Returns the associated content, if any.
     *
     * @return  The associated node, or null.
     */
    public Node getContent() {
        return content;
    }
}
