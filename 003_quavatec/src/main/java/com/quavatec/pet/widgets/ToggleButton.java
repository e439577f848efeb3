/*
 * Extends the button with an on/off state shown through styles. Selecting applies the stylesheet's
 * computed 'select' style, and deselecting restores the style the button had the first time it was
 * selected. setSelected goes through toggle only when the requested state differs, so a state
 * change always comes with its style change.
 */
package com.quavatec.pet.widgets;

import com.quavatec.style.PropertySet;
import com.quavatec.xml.node.AttributeCollector;
import com.quavatec.xml.node.Element;

/**
 * Selectable button.
 * <p>
 * When selected, the button takes its computed 'select' style; when
 * deselected, it gets its previous style back.
 */
public class ToggleButton extends PETButton {

    /** selected state. */
    private boolean selected;

    /** normal state. */
    private PropertySet normalStyle;

    /**
     * Creates a new <code>ToggleButton</code>.
     *
     * @param  attributes  The initial node attributes.
     * @param  parent      The owner object.
     */
    public ToggleButton(AttributeCollector attributes, Element parent) {
        super("ToggleButton", attributes, parent);
        String checked = attributes.getValue("checked");
        // Only the exact value 'true' marks the button selected. Selection goes through toggle so
        // the original style is captured and the select style is applied.
        if (checked != null && checked.equals("true")) {
            toggle();
        }
    }

    /**
     * Returns the current selected state.
     *
     * @return  The boolean flag.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Switches the current selection status of this button.
     */
    public void toggle() {
        if (selected) {
            setStyle(normalStyle);
        } else {
            if (normalStyle == null) {
                // Captured only once, so every later deselection restores the same original style.
                normalStyle = getStyle();
            }
            PropertySet style =
            getContext().getStyleSheet().getComputedStyle(this, "select");
            // Without a computed select style the button keeps its style but still becomes
            // selected.
            if (style != null) {
                setStyle(style);
            }
        }
        selected = !selected;
    }

    /**
     * Changes the selected state of this component.
     * <p>
     * If passed value is different from the current state, this method calls
     * <code>toggle()</code> to change the current one; if, in any other case,
     * no state change is requested, nothing is performed.
     *
     * @param  selected  The requested selected state for this button.
     */
    public void setSelected(boolean selected) {
        if (selected != this.selected) {
            toggle();
        }
    }
}
