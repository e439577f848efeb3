/*
 * Turns the presentation attributes of a body element, or its frame's margins when the element has
 * no attributes, into style values on the element, and keeps its link and visited-link colors.
 * Margin values pass through parseMargin, which accepts only non-negative integers, and a side
 * stays unset when its value does not parse. A side-specific attribute such as leftmargin or
 * topmargin wins over marginwidth or marginheight, which in turn fall back to the frame's own
 * margin settings. Layout is handed to a BodyLayout delegate created in the constructor.
 */
package com.quavatec.html.render;

import com.quavatec.layout.LayoutContext;
import com.quavatec.style.Colors;
import com.quavatec.style.Property;
import com.quavatec.style.StyleProperties;
import com.quavatec.style.StyleValue;
import com.quavatec.xml.dom.Attributes;
import com.quavatec.xml.dom.Element;
import com.quavatec.xml.view.BlockView;
import com.quavatec.xml.view.View;
import com.quavatec.xml.view.ViewHost;

import java.awt.Color;

public class BodyBox extends BlockView {

    /**
     * Set from a non-empty link attribute; otherwise getLinkColor fills it with blue on first
     * request.
     */
    Color linkColor;
    /**
     * Set from vlink; otherwise getVisitedColor fills it with DEFAULT_VISITED_COLOR on first
     * request.
     */
    Color visitedColor;
    static final Color DEFAULT_VISITED_COLOR = new Color(0, 0, 128);

    public BodyBox(ViewHost rootLayoutContext, Element element, View parent, LayoutContext origin) {
        super(rootLayoutContext, element, parent, origin, false);
        // Assigned after the superclass constructor returns, so BodyLayout is the delegate this
        // box keeps.
        layoutDelegate = new BodyLayout(this);
    }


    /**
     * Every value found is written into the element's own style through getOrCreateStyle, so it
     * takes part in the normal style lookup.
     */
    protected void applyBodyAttributes(LayoutContext iDBContext) {
        StyleValue margin = null;
        Attributes attributes = this.element.getAttributes();
        if(attributes == null) {
            // Without attributes, only a frame not named "_top" contributes margins: its margin
            // width sets left and right, its margin height top and bottom.
            if(!"_top".equals(this.getFrame().getName())) {
                String value = this.getFrame().getMarginWidth();
                if(value != null)
                    margin = parseMargin(value);
                if(margin != null) {
                    StyleProperties layoutProperties = this.element.getOrCreateStyle();
                    layoutProperties.setValue(
                        Property.MARGIN_LEFT.intValue(),
                        margin, 2
                    );
                    layoutProperties.setValue(
                        Property.MARGIN_RIGHT.intValue(), 
                        margin, 2
                    );
                }
                value = this.getFrame().getMarginHeight();
                margin = null;
                if(value != null)
                    margin = parseMargin(value);
                if(margin != null) {
                    StyleProperties layoutProperties = this.element.getOrCreateStyle();
                    layoutProperties.setValue(
                        Property.MARGIN_TOP.intValue(),
                        margin, 2
                    );
                    layoutProperties.setValue(
                        Property.MARGIN_BOTTOM.intValue(), 
                        margin, 2
                    );
                }
            }
            return;
        }
        // bgcolor and text are parsed to colors and wrapped the same way, differing only in the
        // property they set.
        String value = attributes.getValue("bgcolor");
        if(value != null) {
            Color color = Colors.parse(value);
            StyleValue color2 = new StyleValue(iDBContext.colorValue(color), 21, 2);
            StyleProperties layoutProperties = this.element.getOrCreateStyle();
            layoutProperties.setValue(
                Property.BACKGROUND_COLOR.intValue(), 
                color2, 2
            );
        }
        value = attributes.getValue("background");
        if(value != null) {
            StyleValue backgroundImage = new StyleValue(iDBContext.imageValue(value), 22, 2);
            StyleProperties layoutProperties = this.element.getOrCreateStyle();
            layoutProperties.setValue(Property.BACKGROUND_IMAGE.intValue(), backgroundImage, 2);
        }
        value = attributes.getValue("text");
        if(value != null) {
            Color color = Colors.parse(value);
            StyleValue color2 = new StyleValue(iDBContext.colorValue(color), 21, 2);
            StyleProperties layoutProperties = this.element.getOrCreateStyle();
            layoutProperties.setValue(Property.COLOR.intValue(), color2, 2);
        }
        value = attributes.getValue("link");
        // An empty link value leaves linkColor unset, so the blue default still applies; vlink has
        // no such length check.
        if(value != null && value.length() > 0)
            linkColor = Colors.parse(value);
        value = attributes.getValue("vlink");
        if(value != null)
            visitedColor = Colors.parse(value);
        value = attributes.getValue("leftmargin");
        StyleValue value2;
        // leftmargin sets the left side; the right comes from marginwidth, else the frame's margin
        // width, else copies the left. Example: leftmargin="10" with marginwidth="0" gives left 10
        // and right 0, while leftmargin="10" alone gives 10 on both sides. If leftmargin does not
        // parse, neither side is set and marginwidth is not consulted.
        if(value != null) {
            margin = parseMargin(value);
            if(margin != null) {
                StyleProperties layoutProperties = this.element.getOrCreateStyle();
                layoutProperties.setValue(
                    Property.MARGIN_LEFT.intValue(),
                    margin, 2
                );
                value2 = null;
                value = attributes.getValue("marginwidth");
                if(value == null)
                    value = this.getFrame().getMarginWidth();
                if(value != null)
                    value2 = parseMargin(value);
                if(value2 == null)
                    layoutProperties.setValue(
                        Property.MARGIN_RIGHT.intValue(), 
                        margin, 2
                    );
                else
                    layoutProperties.setValue(
                        Property.MARGIN_RIGHT.intValue(), 
                        value2, 2
                    );
            }
        } else {
            // Without leftmargin, one marginwidth value, from the element or else the frame, sets
            // both left and right.
            value = attributes.getValue("marginwidth");
            if(value == null)
                value = this.getFrame().getMarginWidth();
            if(value != null) {
                margin = parseMargin(value);
                if(margin != null) {
                    StyleProperties layoutProperties = this.element.getOrCreateStyle();
                    layoutProperties.setValue(
                        Property.MARGIN_LEFT.intValue(),
                        margin, 2
                    );
                    layoutProperties.setValue(
                        Property.MARGIN_RIGHT.intValue(), 
                        margin, 2
                    );
                }
            }
        }
        value = attributes.getValue("topmargin");
        // Same precedence vertically: topmargin sets the top, and the bottom comes from
        // marginheight, the frame's margin height, or the top value, in that order.
        if(value != null) {
            margin = parseMargin(value);
            if(margin != null) {
                StyleProperties layoutProperties = this.element.getOrCreateStyle();
                layoutProperties.setValue(
                    Property.MARGIN_TOP.intValue(),
                    margin, 2
                );
                value2 = null;
                value = attributes.getValue("marginheight");
                if(value == null)
                    value = this.getFrame().getMarginHeight();
                if(value != null)
                    value2 = parseMargin(value);
                if(value2 == null)
                    layoutProperties.setValue(
                        Property.MARGIN_BOTTOM.intValue(), 
                        margin, 2
                    );
                else
                    layoutProperties.setValue(
                        Property.MARGIN_BOTTOM.intValue(), 
                        value2, 2
                    );
            }
        } else {
            // Without topmargin, marginheight or the frame's margin height sets both top and
            // bottom.
            value = attributes.getValue("marginheight");
            if(value == null)
                value = this.getFrame().getMarginHeight();
            if(value != null) {
                margin = parseMargin(value);
                if(margin != null) {
                    StyleProperties layoutProperties = this.element.getOrCreateStyle();
                    layoutProperties.setValue(
                        Property.MARGIN_TOP.intValue(),
                        margin, 2
                    );
                    layoutProperties.setValue(
                        Property.MARGIN_BOTTOM.intValue(), 
                        margin, 2
                    );
                }
            }
        }
    }

    public int getFlags() {
        return 32784;
    }

    protected Color getLinkColor() {
        // The default is stored on first use, so later calls return the same object.
        if(linkColor == null)
            linkColor = Color.blue;
        return linkColor;
    }

    protected Color getVisitedColor() {
        if(visitedColor == null)
            visitedColor = DEFAULT_VISITED_COLOR;
        return visitedColor;
    }

    protected boolean isTextSelectable() {
        return true;
    }
    
    public BlockView asBlock() {
        return this;
    }
    
    // Returns a margin value for a non-negative integer, or null if the text is not one.
    private StyleValue parseMargin(String value) {
        // -1 marks a failed parse, so non-integer text and negative numbers both return null.
        // Valid numbers are scaled by 100: "8" becomes 800, while "-3" or "8px" give null.
        int number = -1;
        try {
            number = Integer.parseInt(value);
        } catch(Exception nfe) {
        }
        if(number >= 0)
            return StyleValue.fromNumber(
                number * 100, 4, 2
            );
        return null;
    }
}
