/*
 * Carries an event from a pet element to ElementEventListener implementations. The constructor
 * stores the source element through EventObject and keeps a command string beside it. getElement
 * casts the stored source back to BDElement, which always holds because the constructor accepts
 * only that type.
 */
package com.quavatec.pet.event;

import com.quavatec.dom.base.BDElement;

import java.util.EventObject;

/**
 * Element event sent by widgets inside pets.
 */
public class ElementEvent extends EventObject {

    /** command used to dispatch the event. */
    String command;

    /**
     * Creates a new <code>ElementEvent</code>.
     *
     * @param  source    The element that generated the event.
     * @param  command   The event command.
     */
    public ElementEvent(BDElement source, String command) {
        super(source);
        this.command = command;
    }

    /**
     * Returns the element that generated the event.
     *
     * @return  The source element.
     */
    public BDElement getElement() {
        return (BDElement) getSource();
    }

    /**
     * Returns the command associated with the event.
     *
     * @return  The event command.
     */
    public String getCommand() {
        return command;
    }
}
