/*
 * Represents a menu, either top-level or the submenu of a menu item, and tracks its focused item,
 * its links to parent and child menus, and the action listeners bound to it. The listeners are
 * loaded lazily: actionCount starts at -1, and the first call to getActionCount or getListeners
 * runs registerAction. registerAction looks up an 'action' controller under the element's id and
 * adds it when it is an ActionListener. Parent and child links are set separately through
 * setParentMenu and addChild, so callers set both sides of a submenu.
 */
package com.quavatec.pet.widgets;

import com.quavatec.pet.PETController;
import com.quavatec.style.PropertySet;
import com.quavatec.xml.PrefixMapping;
import com.quavatec.xml.node.AttributeCollector;
import com.quavatec.xml.node.Element;
import com.quavatec.xml.node.Node;

import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Menu bar, possibly owned by a menu item as its submenu.
 */
public class MenuBar extends Element {

    /** current selected item. */
    MenuItem selectedItem;

    /** parent menu, if any. */
    MenuBar parentMenu;

    PropertySet pendingFocus;

    /** number of registered listeners, -1 until they are loaded. */
    int actionCount;

    /** registered listeners. */
    ActionListener[] listeners;

    /** optional submenus. */
    Vector children;

    /**
     * Creates a new <code>MenuBar</code>.
     *
     * @param  attributes  The collected attributes.
     * @param  parent      The parent node.
     */
    public MenuBar(AttributeCollector attributes, Element parent) {
        super("menus", attributes);
        // Starts with one slot and is doubled by addListener as needed, so getListeners can return
        // null slots beyond actionCount.
        listeners = new ActionListener[1];
        setTextContent(PrefixMapping.DEFAULT_VALUE.getValue());
        setParent(parent);
        // Marks the listeners as not yet loaded; the controller lookup waits until they are first
        // asked for.
        actionCount = -1;
    }

    public int getActionCount(String string) {
        if (actionCount == -1) {
            registerAction();
        }
        return actionCount;
    }

    public ActionListener[] getListeners() {
        if (actionCount == -1) {
            registerAction();
        }
        return listeners;
    }

    /**
     * Registers a submenu representing a child node.
     *
     * @param  child  The submenu.
     */
    public void addChild(MenuBar child) {
        // The vector is created on the first addChild, so getChildren returns null for a menu
        // without submenus.
        if (children == null) {
            children = new Vector(8);
        }
        children.addElement(child);
    }

    /**
     * Get the list of children menus, or null if no submenu belongs to this one.
     *
     * @return  The submenus owned by this one.
     */
    public Vector getChildren() {
        return children;
    }

    /**
     * This method should be invoked on a child menu to communicate to it the
     * menu widget that owns it.
     *
     * @param  parentMenu  The parent menu.
     */
    public void setParentMenu(MenuBar parentMenu) {
        this.parentMenu = parentMenu;
    }

    /**
     * Get the parent menu, or null if no parent exists.
     *
     * @return  The menu that owns this one.
     */
    public MenuBar getParentMenu() {
        return parentMenu;
    }

    /**
     * Focuses one of the item of this menu.
     *
     * @param  selectedItem  The menu item to be focussed, or null if no item is to be focussed, and any current focus is to be removed.
     *
     * @return               The previously focused item, or null if the focused item is unchanged or none was focused.
     */
    public Node setSelectedItem(MenuItem selectedItem) {
        // Selecting the item that is already focused reports no change with null. Otherwise the
        // previous item is returned, which is also null when nothing was focused before.
        if (this.selectedItem == selectedItem) {
            return null;
        }
        MenuItem result = this.selectedItem;
        this.selectedItem = selectedItem;
        return result;
    }

    /**
     * Get the currently focused item of this menu.
     *
     * @return  The focused item.
     */
    public MenuItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * Load action listeners.
     */
    private void registerAction() {
        // Set before the lookup so registration runs only once, leaving a count of zero when there
        // is no id, no controller, or a controller that is not an ActionListener.
        actionCount = 0;
        String id = getAttribute("id");
        if (id != null) {
            PETController controller =
            getContext().getController("action", id);
            if (controller != null) {
                try {
                    // A controller that is not an ActionListener fails the cast; the exception is
                    // caught and no listener is added.
                    addListener((ActionListener) controller);
                } catch (Exception listenerError) {
                    // neglect
                }
            }
        }
    }

    /**
     * Registers an <code>ActionListener</code> in the list.
     *
     * @param  listener  The listeners to register.
     */
    private void addListener(ActionListener listener) {
        // Grows by doubling once full. For example, with one listener in the initial one-slot
        // array, a second addition copies it into a two-slot array.
        if (listeners.length <= actionCount) {
            ActionListener[] listenerList =
            new ActionListener[actionCount << 1];
            System.arraycopy(listeners, 0, listenerList, 0, actionCount);
            listeners = listenerList;
        }
        listeners[actionCount++] = listener;
    }
}
