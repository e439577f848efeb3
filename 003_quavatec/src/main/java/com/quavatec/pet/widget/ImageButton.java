/*
 * Draws a button as an image, or as label text when there is no image, inside its margin, border
 * and padding. parseAttributes loads the normal image and the optional disabled image against the
 * document "base" URL, waiting until both are loaded so their sizes are known. It also turns
 * width, height and align into inline style. getMeasure computes the natural size once, and
 * setChildSize positions the content inside the bounds the layout assigns. paint draws the
 * background, border and content. handleEvent runs the element's handler for the event either as a
 * command or as script, then passes the event up to the parent.
 */
package com.quavatec.pet.widget;

import com.quavatec.color.ColorResolver;
import com.quavatec.pet.CommandRunner;
import com.quavatec.style.CssRule;
import com.quavatec.style.CssValue;
import com.quavatec.style.FontSpec;
import com.quavatec.style.PropertyKeys;
import com.quavatec.xml.gui.GuiHost;
import com.quavatec.xml.layout.RenderBox;
import com.quavatec.xml.layout.StyledBox;
import com.quavatec.xml.node.Node;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URL;

public class ImageButton extends StyledBox
{
    Image normalImage, disabledImage;
    Image currentImage;
    String label;
    /**
     * width and height hold the measured outer size and are -1 until getMeasure computes them;
     * boundsWidth and boundsHeight are the size the layout assigned, and imageX and imageY are the
     * content's offset within it.
     */
    int width, height = -1, boundsWidth, boundsHeight, imageX, imageY;
    int textAscent, imageWidth, imageHeight;
    float alignment;
    boolean enabled;

    public ImageButton(Node node, RenderBox parent, ColorResolver resolver)
    {
        super(node, parent, resolver);
        this.width = -1;
    }

    
    protected void parseAttributes(ColorResolver resolver)
    {
    	String sValue = this.element.getAttribute("img");
    	if (sValue != null)
    	{
            // Relative image paths are resolved against this base URL from the content type.
            URL docBase = (URL) this.getContentType().getProperty((Object) "base");
            try {
                URL urlNormal = new URL(docBase, sValue);
                URL urlDisabled = null;
                sValue = this.element.getAttribute("disableImg");
                if (sValue != null)
                    urlDisabled = new URL(docBase, sValue);
                Toolkit gui = Toolkit.getDefaultToolkit();
                GuiHost page = this.getPage();
                // The tracker is tied to the page component; the normal and disabled images are
                // registered under ids 0 and 1.
                MediaTracker mt = new MediaTracker(page);
                if (urlNormal != null) {
                    this.normalImage = gui.getImage(urlNormal);
                    mt.addImage(this.normalImage, 0);
                }
                if (urlDisabled != null) {
                    this.disabledImage = gui.getImage(urlDisabled);
                    mt.addImage(this.disabledImage, 1);
                }
                // Blocks until every tracked image has finished loading or failed, so the width
                // and height read next are the image's real size rather than a pending value.
                mt.waitForAll();
                this.imageWidth = this.normalImage.getWidth(null);
                this.imageHeight = this.normalImage.getHeight(null);
            }
            catch (InterruptedException e) {
                // Restores the thread's interrupt flag; the image sizes are then left unread at 0.
                Thread.currentThread().interrupt();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
    	}

        this.label = this.element.getAttribute("label");
        String sWidth = this.element.getAttribute("width");
    	if (sWidth != null)
    	{
    		CssValue widthValue = CssValue.parse(sWidth, sWidth.length());
    		if ( widthValue != null )
    		    this.element.getInlineStyle().setProperty(PropertyKeys.WIDTH.intValue(), widthValue, 2);
    	}

        sWidth = this.element.getAttribute("height");
        if (sWidth != null)
        {
    		CssValue heightValue = CssValue.parse(sWidth, sWidth.length());
    		if ( heightValue != null )
    		    this.element.getInlineStyle().setProperty(PropertyKeys.HEIGHT.intValue(), heightValue, 2);
        }
        sValue= this.element.getAttribute("align");
        if (sValue != null) {
        	CssValue alignValue = CssValue.parseTextAlign(sValue.toLowerCase().intern());
            if (alignValue != null)
                this.element.getInlineStyle().setProperty(PropertyKeys.ALIGN.intValue(), alignValue, 2);
        }
        sValue = this.element.getAttribute("enabled");
        // The button is enabled when the attribute is absent or exactly "true"; any other value,
        // including "TRUE", disables it.
        this.enabled = sValue == null || sValue.equals("true");
        // A disabled button with no disableImg gets a null currentImage, so paintImage falls back
        // to drawing the label.
        this.currentImage = this.enabled ? this.normalImage : this.disabledImage;
    }
    
    public void applyStyle(CssRule rule, ColorResolver bgColors)
    {
        // The default 0.5 centres the content; value code 22 sets 0.0, which adds none of the
        // spare width, and code 23 sets 1.0, which pushes the content to the right edge.
        this.alignment = 0.5f;
        CssValue value = rule.getValue(PropertyKeys.ALIGN);
        if (value != null) {
            switch (value.getValue()) {
                case 22: {
                    this.alignment = 0.0f;
                    break;
                }
                case 23: {
                    this.alignment = 1.0f;
                    break;
                }
            }
        }
        super.applyStyle(rule, bgColors);
    }

    public void setChildSize(int w, int h)
    {
        // The position is only recomputed when the assigned size changes, and this.width must
        // already come from getMeasure(0). Example: measured width 40, w = 100, alignment 0.5,
        // margin left 2, border left 1, padding left 3 gives imageX = 6 + 0.5 × 60 = 36.
        if ( w != this.boundsWidth || h != this.boundsHeight )
        {
            this.boundsWidth = w;
            this.boundsHeight = h;
            this.imageY = 0;
            this.imageX = 0;
            int extraX = w - this.width;
            int extraY = h - this.height;
            if ( this.marginStyle != null )
            {
                this.imageX += this.marginStyle.left;
                this.imageY += this.marginStyle.top;
            }
            if ( this.border != null )
            {
                this.imageX += this.border.left;
                this.imageY += this.border.top;
            }
            if ( this.paddingStyle != null )
            {
                this.imageX += this.paddingStyle.left;
                this.imageY += this.paddingStyle.top;
            }
            // Horizontal position follows the alignment, vertical is always centered.
            this.imageX = (int)(this.imageX + this.alignment * extraX);
            // Vertical spare space is always split evenly, whatever the alignment.
            this.imageY = (int)(this.imageY + 0.5f * extraY);
        }
    }

    public int getMeasure(int axis)
    {
        // Only axis 0 computes anything; asking for the height first returns -1 because the height
        // is filled in as part of the width calculation.
        if (axis == 0){
            int mw = this.getStyle().getContainerWidth();
            if ( this.width == -1){
                // An explicit width with a unit code other than 1 is resolved against the
                // container width; in that branch the height is not set from the image or label.
                if ( this.beforeValue != null && this.beforeValue.getUnit() != 1)
                    this.width = this.beforeValue.resolve(mw);
                else{
                    // The image's natural size takes precedence over the label's size; for a
                    // label, the ascent is kept so paintImage can place the text baseline.
                    if ( this.normalImage != null){
                        this.width = this.imageWidth;
                        this.height = this.imageHeight;
                    }
                    else if ( this.label != null){
                        FontMetrics fm = FontSpec.metricsOf(this.getStyle().getFont());
                        this.width = fm.stringWidth(this.label);
                        this.height = fm.getHeight();
                        this.textAscent = fm.getAscent();
                    }
                }
                // Add borders, padding and margins to width and height.
                if ( this.border != null){
                    this.width += this.border.left + this.border.right;
                    this.height += this.border.top + this.border.bottom;
                }
                if ( this.marginStyle != null){
                    this.width += this.marginStyle.getHorizontal(mw);
                    this.height += this.marginStyle.getVertical(mw);
                }
                if ( this.paddingStyle != null){
                    this.width += this.paddingStyle.getHorizontal(mw);
                    this.height += this.paddingStyle.getVertical(mw);
                }
            }
            return this.width;
        }
        return this.height;
    }

    public float getMetric(int axis)
    {
        return (axis == 0) ? 0.0f : 1.0f;
    }

    public void setEnabled(boolean value)
    {
        // The image is swapped and the box repainted only when the state actually changes.
        if ( value != this.enabled ){
            this.enabled = value;
            this.currentImage = this.enabled ? this.normalImage : this.disabledImage;
            this.repaintBounds();
        }
    }

    public void paint(Graphics g, Rectangle cliprect)
    {
        // The margin is excluded from the rectangle used for background and border, while the
        // image offset already includes it from setChildSize.
        int width = this.boundsWidth;
        int height = this.boundsHeight;
        int xpos = this.getOffsetX();
        int ypos = this.getOffsetY();
        if ( this.marginStyle != null){
            xpos += this.marginStyle.left;
            ypos += this.marginStyle.top;
            width -= this.marginStyle.left + this.marginStyle.right;
            height -= this.marginStyle.top + this.marginStyle.bottom;
        }
        // Paint background and border, then the image or label.
        this.paintBackground(g, xpos, ypos, width, height);
        if ( this.border != null)
            this.paintBorder(g, xpos, ypos, width, height);
        this.paintImage(g);
    }

    protected void paintImage(Graphics g)
    {
        if ( this.currentImage != null){
            // The image is drawn at its natural size, not scaled to the assigned bounds.
            g.drawImage(this.currentImage, this.imageX + this.getOffsetX(), this.imageY + this.getOffsetY(), this.imageWidth, this.imageHeight, null);
        }
        else if ( this.label != null){
            g.setColor(this.getColor());
            // drawString takes a baseline, so the stored ascent is added to place the top of the
            // text at imageY.
            g.drawString(this.label, this.imageX + this.getOffsetX(), this.imageY + this.textAscent + this.getOffsetY());
        }
    }

    public RenderBox hitChild(int x, int y)
    {
        // The coordinates are relative to this box and are checked only against the assigned width
        // and height.
        return (x < this.boundsWidth && y < this.boundsHeight) ? this : null;
    }

    public Rectangle getBounds()
    {
        return new Rectangle(this.getOffsetX(), this.getOffsetY(), this.boundsWidth, this.boundsHeight);
    }

    public boolean handleEvent(String id, RenderBox src, boolean bubble, int x, int y)
    {
        // This is an identity comparison, so it is true only when the caller passes the same
        // string instance as the literal; a click then counts as handled even when no handler
        // attribute exists.
        boolean handled = id == "onclick";
        if ( this.element != null )
        {
        	String evtId = this.element.getAttribute(id);
        	// A disabled button runs no handler, but the event still bubbles to the parent below.
        	if (evtId != null && this.enabled ){
                // Handlers prefixed with "casper:" are run as commands, others as script.
                if (evtId.startsWith("casper:")) {
                    // substring(7) strips the "casper:" prefix, so "casper:open x" runs the
                    // command "open x" with this element.
                    CommandRunner.run(evtId.substring(7), this.element);
                }
                else {
                    GuiHost page = this.getPage();
                    if (page.isScriptEnabled()) {
                        // The script result replaces the earlier handled value, but only when the
                        // page allows scripts.
                        handled = page.runScriptEvent("javascript", evtId, this.getElement());
                    }
                }
        	}
        }
        if ( bubble && this.parent != null)
            handled |= this.parent.handleEvent(id, src, bubble, x, y);
        return handled;
    }
}
