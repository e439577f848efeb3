/*
 * Defines a button element whose command string and action listeners are read from its attributes
 * when it is built. The constructor sets the parent and then calls loadAttributes. A 'cmd'
 * attribute supplies the command, and an 'id' attribute names the 'action' controller that becomes
 * the single listener when it is an ActionListener. Subclasses such as ToggleButton pass their own
 * tag name through the protected constructor.
 */
package com.quavatec.pet.widgets;

import com.quavatec.pet.PETController;
import com.quavatec.xml.node.AttributeCollector;
import com.quavatec.xml.node.Element;
import com.quavatec.xml.node.ElementNode;

import java.awt.event.ActionListener;

/**
 * Simple button node.
 */
public class PETButton extends ElementNode {

    /** dispatched event command. */
    String command;

    /** number of listeners. */
    int listenerCount;

    /** array of listeners. */
    ActionListener[] listeners;

    /**
     * Creates a new <code>PETButton</code>.
     *
     * @param  attributes  The initial node attributes.
     * @param  parent      The owner object.
     */
    public PETButton(AttributeCollector attributes, Element parent) {
        this("Button", attributes, parent);
    }

    /**
     * Creates a new <code>PETButton</code>.
     *
     * @param  tagName     The element node name.
     * @param  attributes  The initial node attributes.
     * @param  parent      The owner object.
     */
    protected PETButton(
        String tagName, AttributeCollector attributes, Element parent) {
        super(tagName, attributes);
        // One slot to start. getListeners returns this array itself, so its length can exceed
        // listenerCount, and unused slots are null.
        listeners = new ActionListener[1];
        setParent(parent);
        loadAttributes();
    }

    /**
     * Returns the number of listeners of the specified type registered for
     * this node.
     *
     * @return            The number of listeners for the given type.
     */
    public int getListenerCount(String listenerType) {
        return listenerCount;
    }

    /**
     * Returns an array of all listeners of the given type for this collection.
     *
     * @return      The registered listener for the given type.
     */
    public ActionListener[] getListeners() {
        return listeners;
    }

    /**
     * Returns the dispatched event command.
     *
     * @return  The associated event command.
     */
    public String getCommand() {
        return command;
    }

    /**
     * Loads a number of required attributes.
     */
    private void loadAttributes() {
        // the command to identify the event
        command = getAttribute("cmd");
        // A missing 'cmd' attribute yields an empty command rather than null, so getCommand never
        // returns null.
        if (command == null) {
            command = "";
        }
        // id is used to retrieve the corresponding pet controller in the context
        String id = getAttribute("id");
        if (id != null) {
            PETController controller =
            getContext().getController("action", id);
            if (controller != null) {
                try {
                    // A controller of another type fails the cast and is ignored, leaving
                    // listenerCount at zero.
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
        // Doubling growth: a full one-slot array becomes two slots, and a full two-slot array
        // becomes four.
        if (listeners.length <= listenerCount) {
            ActionListener[] listenerList =
            new ActionListener[listenerCount << 1];
            System.arraycopy(listeners, 0, listenerList, 0, listenerCount);
            listeners = listenerList;
        }
        listeners[listenerCount++] = listener;
    }

}
