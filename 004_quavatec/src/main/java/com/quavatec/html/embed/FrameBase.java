/*
 * Embeds a form control widget, obtained from the node's form, inside a layout box, so the widget
 * follows the box's position, size and attachment. Styles are applied first: alignment is read
 * from the style map, and the widget gets a font and horizontal alignment. Its size is computed
 * lazily from CSS width and height, or from the widget's preferred size, and then cached. Painting
 * hands a clipped graphics context to the widget, and attaching or detaching adds it to or removes
 * it from the panel.
 */
package com.quavatec.html.embed;

import com.quavatec.css.CssConstants;
import com.quavatec.css.CssValue;
import com.quavatec.css.PropertyMap;
import com.quavatec.html.xm.InputField;
import com.quavatec.html.xm.Form;
import com.quavatec.html.xm.SelectField;
import com.quavatec.util.GrowableArray;
import com.quavatec.widget.Widget;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.layout.Box2;
import com.quavatec.xml.layout.ViewBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

public class FrameBase extends ViewBox {
    protected Component widget;
    protected Dimension size;
    /**
     * Only the right and center values change the widget; any other value leaves the widget's own
     * alignment.
     */
    CssValue align; // text alignment from the style

    public FrameBase(Node node, Box2 parent, GrowableArray effProp) {
        super(node, parent, effProp);
    }

    protected void applyStyles(GrowableArray effProp) {
        PropertyMap map = node.getUserData();
        if (map != null) {
            applyRule(map, effProp);
            align = map.getEntry(CssConstants.KEY_TEXT_ALIGN.intValue());
        }
        Form form = null;
        // Any node that is not an InputField is cast to SelectField, so only these two node types
        // are expected here.
        if (node instanceof InputField) {
            form = ((InputField) node).getForm();
        }
        else {
            form = ((SelectField) node).getForm();
        }
        if (form != null) {
            widget = form.createWidget(node);
            if (widget != null) {
                getStyle();
                // Style objects are compared by reference, so a font is set only when this box has
                // its own style rather than its parent's.
                if (cachedStyle != getParent().getStyle()) {
                    widget.setFont(cachedStyle.createFont());
                }
                if (align != null) {
                    if (align == CssValue.right) {
                        ((Widget) widget).setAlignmentX(1.0f);
                    }
                    else if (align == CssValue.center) {
                        ((Widget) widget).setAlignmentX(0.5f);
                    }
                }
            }
        }
        addToContainer();
    }

    public Box2 getBoxAt(int idx) {
        // Returns this box only when the index is at or past the computed width, which forces
        // computeSize to run.
        return idx >= getWidth(0) ? this : null;
    }

    protected void setOrigin(int x, int y) {
        super.setOrigin(x, y);
        if (widget != null) {
            widget.setLocation(x, y);  // also swing gets defined positions inside clip rect
        }
    }

    public void paint(Graphics g) { // doesn't recurse
        if (widget != null) {
            Dimension fs = widget.getSize();
            // The graphics are translated to the box origin and clipped to the widget's current
            // size, then disposed so that g itself is not changed.
            Graphics gg = g.create(getOriginX(), getOriginY(), fs.width, fs.height); // independent copy
            widget.paint(gg);
            gg.dispose();
        }
    }

    public int getWidth(int axis) {
        computeSize();
        return axis == 0 ? size.width : size.height;
    }

    /**
     * Runs once, because size is cached. With no widget and no CSS width the box is 10 by 10. With
     * a width, the height comes from the CSS height, else the widget's preferred height, else 10.
     */
    void computeSize() {
        if (size == null) {
            if (widthValue == null) {
                size = widget == null ? new Dimension(10, 10) : widget.getPreferredSize();
            }
            else {
                getStyle();
                int fontSize = cachedStyle.getSize();
                int width = widthValue.toPixels(fontSize);
                int height = heightValue == null ? (widget == null ? 10 : widget.getPreferredSize().height) : heightValue.toPixels(fontSize);
                size = new Dimension(width, height);
            }
            if (heightValue != null) {
                size.height = heightValue.toPixels(cachedStyle.getSize());
            }
        }
    }

    public void setSize(int w, int h) {
        if (widget != null) {
            widget.setSize(w, h);
        }
    }

    public Component getComponent() {
        return widget;
    }

    public float getFloat(int axis) {
        if (axis == 0) {
            return widget == null ? 0f : widget.getAlignmentX();
        }
        // The vertical float is a fixed 0.75 and does not depend on the widget.
        return 0.75f;
    }

    protected boolean hasFixedSize(int axis) {
        if (axis == 0) {
            // A missing length, or one of type 0 or 1, counts as fixed on that axis.
            return widthValue == null || widthValue.getType() == 1 || widthValue.getType() == 0;
        }
        return heightValue == null || heightValue.getType() == 1 || heightValue.getType() == 0;
    }

    protected void addToContainer() {
        if (widget != null) {
            getPanel().add(widget);
        }
    }

    protected void setAttached(boolean bAdd) {
        if (widget != null) {
            Container cont = getPanel();
            if (bAdd) {
                cont.add(widget);
                // The widget is validated after being re-added so that its layout is redone in the
                // container.
                widget.validate();
            }
            else {
                cont.remove(widget);
            }
        }
    }

    public Rectangle getRect() {
        return widget == null ? null : widget.getBounds();
    }
}
