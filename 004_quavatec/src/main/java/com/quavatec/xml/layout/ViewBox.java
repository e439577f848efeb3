/*
 * Abstract base box for an XML element. It turns the node's property map, with the shared style
 * array, into cached colors, a font style, border, margin and padding sides, width and height
 * values, positioning and visibility. It paints its background color and tiled image and its
 * border sides, and receives image-loading callbacks as the ImageObserver. applyProperties clears
 * or reloads these cached values, then repeats the call down through every child box. The element
 * constructor must have node and parent set before applyStyles runs, since that reads the node's
 * attributes and applyRule reads the parent's style and color.
 */
package com.quavatec.xml.layout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import com.quavatec.css.BorderSpec;
import com.quavatec.css.BoxBounds;
import com.quavatec.css.BoxSides;
import com.quavatec.css.CssConstants;
import com.quavatec.css.CssValue;
import com.quavatec.css.Decoration;
import com.quavatec.css.FontSpec;
import com.quavatec.css.ImageSource;
import com.quavatec.css.PropertyMap;
import com.quavatec.css.StyleSheet;
import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;

/**
 * Base class for element boxes. Provides some parsing behaviour and common members:
 * borders, background image etc.
 */
public abstract class ViewBox extends Box2 implements ImageObserver
{
    /**
     * Null means no background fill. applyRule sets it from the style array and may clear it, and
     * applyStyles may then replace it with a copy that has an alpha value.
     */
    protected Color backgroundColor;
    /**
     * Set from the color property, or inherited from the parent through getColor; once non-null,
     * getColor keeps returning it.
     */
    protected Color defaultColor;

    protected ImageSource backgroundImage;
    /**
     * Non-null only when the position property is present and not 18; the offset getters and
     * getPosition read it.
     */
    protected BoxBounds displayRule;
    protected BoxSides paddingBox;
    /**
     * Kept across applyRule calls, so later property maps are merged into it rather than replacing
     * it.
     */
    protected BoxSides marginBox;

    protected BorderSpec borderStyle;
    protected CssValue widthValue;
    protected CssValue heightValue;
    /**
     * Set to 29 by applyRule when the map has no visibility entry; stays 0 when applyRule never
     * runs.
     */
    int visibility;
    /**
     * 1 when the float value is 23, -1 for any other float value, and 0 when there is no float or
     * the box is positioned.
     */
    int floatSide;

    /**
     * Leaves node and parent unset and applies no styles; these must be supplied before applyRule
     * or getColor are used.
     */
    public ViewBox() {
        super();
    }

    /**
     * Creates a visual box for an XML element.
     * @param node The element node for this box
     * @param parent The containing box
     * @param styles the combined style set (style sheets and inline)
     */
    public ViewBox(Node node, Box2 parent, GrowableArray styles)
    {
        // Both assignments must come before applyStyles, which dereferences node directly and
        // parent through applyRule.
        this.node = node;
        this.parent = parent;
        applyStyles(styles);
    }

    /**
     * Drops the image, parent and node references; afterwards applyProperties only clears the
     * cached style and skips reloading.
     */
    protected void detach() {
        backgroundImage = null;
        parent = null;
        node = null;
    }

    protected void applyStyles(GrowableArray styles) {
        // The subclass hook runs first, so settings it makes from the tag are then refined by the
        // node's properties, for example an existing border spec is cloned and updated rather than
        // rebuilt.
        onStylesApplied(styles);
        PropertyMap props = node.getUserData();
        // With no property map, applyRule is skipped and every style field keeps its previous or
        // default value.
        if(props != null)
            applyRule(props, styles);
        // Transparency only affects an existing background color. If the parsed percentage is 50,
        // alpha becomes 50 * 255 / 100 = 127 by integer division.
        if(backgroundColor != null && node.getAttribute("transparency") != null) {
            String transparency = node.getAttribute("transparency");
            CssValue alpha = CssValue.parsePercent(transparency, transparency.length());
            // the attribute gives the background's alpha as a percentage
            if(alpha != null) {
                backgroundColor = new Color(backgroundColor.getRed(), backgroundColor.getGreen(),
                    backgroundColor.getBlue(), alpha.getValue() * 0xff / 100);
            }
        }
    }

    /**
     * Subclasses can override this method to apply settings present in the
     * tag itself, rather than as styles. Called before the node's properties are applied.
     * @param styles CSS styles parsed and loaded from the XML document.
     */
    protected void onStylesApplied(GrowableArray styles) {}

    /**
     * This is the main method for computing a box's appearance. New boxes start out with
     * reference to their parent box and a start tag's properties. They then parse their
     * own display rules and apply them.
     */
    public void applyRule(PropertyMap props, GrowableArray styles) {
        // An absent position entry counts as 18. Any other value builds the bounds from the whole
        // map, and the float entry is then never read, so floatSide stays 0.
        CssValue v = props.getEntry(CssConstants.KEY_POSITION);
        int pos = v == null ? 18 : v.getValue();
        floatSide = 0;
        if(pos != 18)
            displayRule = new BoxBounds(pos, props);
        else {
            CssValue floatValue = props.getEntry(CssConstants.KEY_FLOAT);
            if(floatValue != null)
                floatSide = (floatValue.getValue() == 23) ? 1 : -1;
        }
        // Value 62 with type 0 clears the color; other values index the style array, whose element
        // is cast to Color. A missing entry also clears it, so each call resets the background.
        v = props.getEntry(CssConstants.KEY_BACKGROUND_COLOR);
        if(v != null) {
            int key = v.getValue();
            if(key == 62 && v.getType() == 0)
                backgroundColor = null;
            else
                backgroundColor = (Color) styles.get(key);
        }
        else
            backgroundColor = null;
        // Without a color entry, getColor returns the color already cached, or the parent's on
        // first use.
        v = props.getEntry(CssConstants.KEY_COLOR);
        defaultColor = v == null ? getColor() : (Color) styles.get(v.getValue());
        // The font style starts from the parent's and is adjusted by the map; its size is then
        // used to resolve border widths, margins and padding.
        cachedStyle = parent.getStyle();
        cachedStyle = FontSpec.applyStyle(cachedStyle, props, styles);
        // The first call builds the border from the map. Later calls only act when the map has
        // border entries, and they clone before applying so the earlier spec object is left
        // unchanged.
        if(borderStyle == null)
            borderStyle = BorderSpec.fromProperties(props, styles, defaultColor, cachedStyle.getSize());
        else if(BorderSpec.hasBorder(props)) {
            borderStyle = (BorderSpec) borderStyle.clone();
            borderStyle.applyTo(props, styles, defaultColor, cachedStyle.getSize());
        }
        // Only an image entry of type 22 loads an image; an existing ImageSource is reused with
        // the new source, and passing this makes imageUpdate receive the load callbacks.
        if((v = props.getEntry(CssConstants.KEY_BACKGROUND_IMAGE)) != null &&
            v.getType() == 22)
        {
            if(backgroundImage == null)
                backgroundImage = new ImageSource((String) styles.get(v.getValue()));
            else
                backgroundImage.setSource((String) styles.get(v.getValue()));
            backgroundImage.loadImage(this);
        }
        // Image properties are read even when this map names no image, as long as an earlier one
        // exists.
        if(backgroundImage != null)
            backgroundImage.loadProperties(props);

        // Margins from this map are merged into any earlier ones and then resolved to pixels at
        // the current font size; padding follows the same steps.
        if(marginBox == null)
            marginBox = BoxSides.parseBorder(props);
        else {
            BoxSides mb = BoxSides.parseBorder(props);
            if(mb != null)
                marginBox.merge(mb);
        }
        if(marginBox != null)
            marginBox.resolve(cachedStyle.getSize());
        if(paddingBox == null)
            paddingBox = BoxSides.parseOutline(props);
        else {
            BoxSides mb = BoxSides.parseOutline(props);
            if(mb != null)
                paddingBox.merge(mb);
        }
        if(paddingBox != null)
            paddingBox.resolve(cachedStyle.getSize());
        // Replaced on every call, so both become null when the map lacks them.
        widthValue = props.getEntry(CssConstants.KEY_WIDTH);
        heightValue = props.getEntry(CssConstants.KEY_HEIGHT);

        // Children are told to be visible only for value 29; when the entry is missing, visibility
        // becomes 29 without touching the children.
        CssValue visValue = props.getEntry(CssConstants.KEY_VISIBILITY);
        if(visValue != null) {
            visibility = visValue.getValue();
            setChildrenVisible(visibility == 29);
        }
        else
            visibility = 29;
    }

    /**
     * Clears the cached style and rules.
     */
    protected void clearStyle() {
        // Visibility is not reset here; applyProperties relies on applyRule to reload everything
        // after clearing.
        cachedStyle = null;
        defaultColor = null;
        backgroundColor = null;
        backgroundImage = null;
        displayRule = null;
        borderStyle = null;
        paddingBox = null;
        marginBox = null;
        heightValue = null;
        widthValue = null;
        floatSide = 0;
    }

    /**
     * Does nothing in the base class; subclasses that lay out content override it.
     */
    public void setSize(int w, int h) {
    }

    public CssValue getWidthValue() {
        return widthValue;
    }

    public CssValue getHeightValue() {
        return heightValue;
    }

    protected int getFloatSide() {
        return floatSide;
    }

    /**
     * 18 is returned whenever no display rule was built, the same value applyRule treats as an
     * absent position.
     */
    public int getPosition() {
        return displayRule == null ? 18 : displayRule.getIndex();
    }

    public int getVisibility() {
        return visibility;
    }

    /**
     * The first call copies the parent's color, so parent must be set at that point.
     */
    public Color getColor() {
        if(defaultColor == null)
            defaultColor = parent.getColor();
        return defaultColor;
    }

    /**
     * Recurses through ViewBox ancestors by their own findBlockParent and returns
     * Decoration.DEFAULT once the parent is not a ViewBox, which includes a null parent.
     */
    Decoration findBlockParent() {
        if(parent instanceof ViewBox)
            return ((ViewBox) parent).findBlockParent();
        else
            return Decoration.DEFAULT;
    }

    /**
     * Each offset getter returns 0 without a display rule; otherwise it passes the given size and
     * the cached font size to one side of the rule.
     */
    protected int getStartOffset(int size) {
        return displayRule == null ? 0 : displayRule.getTop(size, cachedStyle.getSize());
    }

    protected int getEndOffset(int size) {
        return displayRule == null ? 0 : displayRule.getLeft(size, cachedStyle.getSize());
    }

    protected int getLeftOffset(int size) {
        return displayRule == null ? 0 : displayRule.getRight(size, cachedStyle.getSize());
    }

    protected int getRightOffset(int size) {
        return displayRule == null ? 0 : displayRule.getBottom(size, cachedStyle.getSize());
    }

    /**
     * Margin and padding getters return the pixel values resolved in applyRule, or 0 when no sides
     * were parsed.
     */
    protected int getMarginTop() {
        return marginBox == null ? 0 : marginBox.topPixels;
    }

    protected int getMarginBottom() {
        return marginBox == null ? 0 : marginBox.rightPixels;
    }

    protected int getMarginLeft() {
        return marginBox == null ? 0 : marginBox.bottomPixels;
    }

    protected int getMarginRight() {
        return marginBox == null ? 0 : marginBox.leftPixels;
    }

    protected int getPaddingTop() {
        return paddingBox == null ? 0 : paddingBox.topPixels;
    }

    protected int getPaddingBottom() {
        return paddingBox == null ? 0 : paddingBox.rightPixels;
    }

    protected int getPaddingLeft() {
        return paddingBox == null ? 0 : paddingBox.bottomPixels;
    }

    protected int getPaddingRight() {
        return paddingBox == null ? 0 : paddingBox.leftPixels;
    }

    /**
     * The color fill comes first so the image is drawn over it; the image is skipped until its
     * width and height are known to be positive.
     */
    protected void paintBackground(Graphics g, int x, int y, int w, int h) {
        if(backgroundColor != null) {
            g.setColor(backgroundColor);
            g.fillRect(x, y, w, h);
        }
        if(backgroundImage == null || backgroundImage.image == null ||
            backgroundImage.width <= 0 || backgroundImage.height <= 0)
            return;

        int bw = backgroundImage.width;
        int bh = backgroundImage.height;
        // When the offset is not relative it is a percentage of the spare space: w = 200, bw = 50
        // and offsetX = 50 give (200 - 50) * 50 / 100 = 75.
        int offx = 0;
        if(backgroundImage.xIsRelative)
            offx = backgroundImage.offsetX / 100;
        else
            offx = (w - bw) * backgroundImage.offsetX / 100;
        int offy = 0;
        if(backgroundImage.yIsRelative)
            offy = backgroundImage.offsetY / 100;
        else
            offy = (h - bh) * backgroundImage.offsetY / 100;

        // The tiled area is the whole box width when repeating, else one image width, capped by
        // the space right of the offset; continuing the example without repeat gives min(50, 125)
        // = 50.
        int pw = Math.min(backgroundImage.isRepeatX() ? w : bw, w - offx);
        int ph = Math.min(backgroundImage.isRepeatY() ? h : bh, h - offy);
        // The created context is translated and clipped to the tiled area, so partial tiles at its
        // edge are cut; it is disposed after drawing.
        Graphics cropped = g.create(offx + x, offy + y, pw, ph);
        if(cropped == null)
            return;
        // Tiles step by the image size from the area's corner; without repeat the area is at most
        // one image, so one tile is drawn.
        for(int i = 0; i < ph; i += bh) {
            for(int j = 0; j < pw; j += bw)
                cropped.drawImage(backgroundImage.image, j, i, null);
        }
        cropped.dispose();
    }

    /**
     * Paints the border sides in the order left, right, bottom, top. A side whose
     * style is not one of the known border styles is skipped.
     * @param g the system graphics context to draw into.
     * @param x Left offset of the border area.
     * @param y Top offset of the border area.
     * @param w Width of border area.
     * @param h Height of border area.
     */
    protected void paintBorders(Graphics g, int x, int y, int w, int h) {
        // Right and bottom are the last pixel inside the area, so each side is drawn as one-pixel
        // lines moving inward from these edges.
        int left = x;
        int top = y;
        int right = x + w - 1;
        int bottom = y + h - 1;

        int marginTop = borderStyle.topWidth;
        int marginBottom = borderStyle.bottomWidth;
        int marginLeft = borderStyle.leftWidth;
        int marginRight = borderStyle.rightWidth;

        Color color;
        // A side is skipped when its width is 0 or its color is null. Styles 14 and 15 split the
        // width into an outer and inner half, one half in the color and the other twice darkened;
        // which style darkens which half differs between sides, as each switch shows.
        if(marginLeft > 0 && (color = borderStyle.leftColor) != null) {
            switch(borderStyle.leftStyle) {
                case 12:
                case 17:
                    g.setColor(color);
                    for(int i = 0; i < marginLeft; i++)
                        g.drawLine(left + i, top, left + i, bottom);
                    break;
                case 16:
                    g.setColor(color.darker().darker());
                    for(int i = 0; i < marginLeft; i++)
                        g.drawLine(left + i, top, left + i, bottom);
                    break;
                case 14:
                    g.setColor(color.darker().darker());
                    for(int startY = 0; startY < (marginLeft >> 1); startY++)
                        g.drawLine(left + startY, top, left + startY, bottom);
                    g.setColor(color);
                    for(int i = (marginLeft >> 1); i < marginLeft; i++)
                        g.drawLine(left + i, top, left + i, bottom);
                    break;
                case 15:
                    g.setColor(color);
                    for(int startY = 0; startY < (marginLeft >> 1); startY++)
                        g.drawLine(left + startY, top, left + startY, bottom);
                    g.setColor(color.darker().darker());
                    for(int i = (marginLeft >> 1); i < marginLeft; i++)
                        g.drawLine(left + i, top, left + i, bottom);
                    break;
                default:
                    break;
            }
        }

        if(marginRight > 0 && (color = borderStyle.rightColor) != null) {
            switch(borderStyle.rightStyle) {
                case 12:
                case 16:
                    g.setColor(color);
                    for(int i = 0; i < marginRight; i++)
                        g.drawLine(right - i, top, right - i, bottom);
                    break;
                case 17:
                    g.setColor(color.darker().darker());
                    for(int i = 0; i < marginRight; i++)
                        g.drawLine(right - i, top, right - i, bottom);
                    break;
                case 14:
                    g.setColor(color);
                    for(int startY = 0; startY < (marginRight >> 1); startY++)
                        g.drawLine(right - startY, top, right - startY, bottom);
                    g.setColor(color.darker().darker());
                    for(int i = (marginRight >> 1); i < marginRight; i++)
                        g.drawLine(right - i, top, right - i, bottom);
                    break;
                case 15:
                    g.setColor(color.darker().darker());
                    for(int startY = 0; startY < (marginRight >> 1); startY++)
                        g.drawLine(right - startY, top, right - startY, bottom);
                    g.setColor(color);
                    for(int i = (marginRight >> 1); i < marginRight; i++)
                        g.drawLine(right - i, top, right - i, bottom);
                    break;
                default:
                    break;
            }
        }

        // Horizontal sides shorten each line by i at both ends, so their corners slope to meet the
        // vertical sides.
        if(marginBottom > 0 && (color = borderStyle.bottomColor) != null) {
            switch(borderStyle.bottomStyle) {
                case 12:
                case 16:
                    g.setColor(color);
                    for(int i = 0; i < marginBottom; i++)
                        g.drawLine(left + i, bottom - i, right - i, bottom - i);
                    break;
                case 17:
                    g.setColor(color.darker().darker());
                    for(int i = 0; i < marginBottom; i++)
                        g.drawLine(left + i, bottom - i, right - i, bottom - i);
                    break;
                // For split styles the outer half of a horizontal side starts a full side width in
                // from each end, then the inner half uses the sloped lines.
                case 14:
                    g.setColor(color);
                    for(int startY = 0; startY < (marginBottom >> 1); startY++)
                        g.drawLine(left + marginBottom + startY, bottom - startY,
                            right - marginBottom - startY, bottom - startY);
                    g.setColor(color.darker().darker());
                    for(int i = (marginBottom >> 1); i < marginBottom; i++)
                        g.drawLine(left + i, bottom - i, right - i, bottom - i);
                    break;
                case 15:
                    g.setColor(color.darker().darker());
                    for(int startY = 0; startY < (marginBottom >> 1); startY++)
                        g.drawLine(left + marginBottom + startY, bottom - startY,
                            right - marginBottom - startY, bottom - startY);
                    g.setColor(color);
                    for(int i = (marginBottom >> 1); i < marginBottom; i++)
                        g.drawLine(left + i, bottom - i, right - i, bottom - i);
                    break;
                default:
                    break;
            }
        }

        if(marginTop > 0 && (color = borderStyle.topColor) != null) {
            switch(borderStyle.topStyle) {
                case 12:
                case 17:
                    g.setColor(color);
                    for(int i = 0; i < marginTop; i++)
                        g.drawLine(left + i, top + i, right - i, top + i);
                    break;
                case 16:
                    g.setColor(color.darker().darker());
                    for(int i = 0; i < marginTop; i++)
                        g.drawLine(left + i, top + i, right - i, top + i);
                    break;
                case 14:
                    g.setColor(color.darker().darker());
                    for(int startY = 0; startY < (marginTop >> 1); startY++)
                        g.drawLine(left + marginTop + startY, top + startY,
                            right - marginTop - startY, top + startY);
                    g.setColor(color);
                    for(int i = (marginTop >> 1); i < marginTop; i++)
                        g.drawLine(left + i, top + i, right - i, top + i);
                    break;
                case 15:
                    g.setColor(color);
                    for(int startY = 0; startY < (marginTop >> 1); startY++)
                        g.drawLine(left + marginTop + startY, top + startY,
                            right - marginTop - startY, top + startY);
                    g.setColor(color.darker().darker());
                    for(int i = (marginTop >> 1); i < marginTop; i++)
                        g.drawLine(left + i, top + i, right - i, top + i);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * For interface ImageObserver.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
        // Returning false stops further callbacks. On abort or error the image is released and
        // dropped, so paintBackground skips it from then on.
        if(backgroundImage == null || backgroundImage.image == null)
            return false;
        if((infoflags & (ImageObserver.ABORT | ImageObserver.ERROR)) != 0) {
            backgroundImage.releaseImage();
            backgroundImage = null;
            return false;
        }
        // Width and height are only taken when still unknown, marked by a negative value, so
        // paintBackground can start once both are positive.
        if((infoflags & ImageObserver.HEIGHT) != 0 && backgroundImage.height < 0)
            backgroundImage.height = h;
        if((infoflags & ImageObserver.WIDTH) != 0 && backgroundImage.width < 0)
            backgroundImage.width = w;
        // A repaint is requested when a frame or the whole image is ready; updates continue until
        // ALLBITS arrives.
        if((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0)
            repaintBounds();
        return (infoflags & ImageObserver.ALLBITS) == 0;
    }

    /**
     * Applies style rules to this and any descendant boxes.
     * <p>With a selector, the properties it yields (or else the node's own properties) are
     * re-parsed and loaded into this visual box; if there are none, all cached style details
     * are cleared. Without a selector, the cached style is cleared and the node's own
     * properties are loaded again.
     * @param sheet the style sheet to compute properties from
     * @param selector the selector to apply, or null
     * @see com.quavatec.css.StyleSheet#computeStyle
     */
    public void applyProperties(StyleSheet sheet, String selector) {
        if(selector != null) {
            if(node != null) {
                GrowableArray props = sheet.getProperties();
                PropertyMap pmap = null;
                if(selector != "refresh")
                    pmap = sheet.computeStyle(node, selector);
                // When the sheet yields no map for the selector, the node's own properties are
                // used instead.
                if(pmap == null && node != null)
                    pmap = node.getUserData();
                if(pmap != null)
                    applyRule(pmap, props);
                else
                    clearStyle();
            }
            else
                clearStyle();
        }
        else {
            clearStyle();
            if(node != null) {
                PropertyMap pmap = node.getUserData();
                if(pmap != null)
                    applyRule(pmap, sheet.getProperties());
            }
        }
        // Children are restyled only after this box, with the same sheet and selector, so the
        // whole subtree is processed top down.
        int len = getChildCount();
        for(int i = 0; i < len; i++) {
            Box2 child = getChild(i);
            child.applyProperties(sheet, selector);
        }
    }
}
