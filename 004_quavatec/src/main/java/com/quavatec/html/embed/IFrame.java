/*
 * A frame box whose widget is a scroll pane wrapping its own DocumentViewer. The src, scrolling
 * and margin attributes are read when the frame is constructed. applyStyles creates no form
 * widget; it only applies the style rule and adds the existing widget to the panel. resolveSource
 * later turns src into an absolute URL and sets it as the viewer's default URL.
 */
package com.quavatec.html.embed;

import com.quavatec.css.CssConstants;
import com.quavatec.css.PropertyMap;
import com.quavatec.html.HtmlUtil;
import com.quavatec.util.GrowableArray;
import com.quavatec.widget.CScrollPane;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.gui.DocumentViewer;
import com.quavatec.xml.layout.Box2;

import java.awt.Component;
import java.awt.Insets;
import java.net.URL;

public class IFrame extends FrameBase {
    DocumentViewer content; // kept as a direct reference
    String src;

    public IFrame(Node node, Box2 parent, GrowableArray effProp) {
        super(node, parent, effProp);
        createScrollPane();
    }
    
    protected void applyStyles(GrowableArray effProp) {
        PropertyMap map = node.getUserData();
        if (map != null) {
            applyRule(map, effProp);
            align = map.getEntry(CssConstants.KEY_TEXT_ALIGN.intValue());
        }
        addToContainer();
    }

    public boolean hasFixedSize(int axis) {
        return true;
    }

    public Component getComponent() {
        return widget;
    }

    private void createScrollPane() {
        int scrolling = 0;
        this.src = node.getAttribute("src");
        String scrl = node.getAttribute("scrolling");
        if (scrl != null && scrl.equalsIgnoreCase("no")) {
            // Scrolling "no", in any letter case, gives scroll policy 2. Any other value, or no
            // attribute, gives policy 0.
            scrolling = 2;
        }
        content = new DocumentViewer();
        // margins
        int marginW = 0, marginH = 0;
        String inset = node.getAttribute("marginwidth");
        if (inset != null) {
            marginW = HtmlUtil.parseIntSafe(inset);
        }
        inset = node.getAttribute("marginheight");
        if (inset != null) {
            marginH = HtmlUtil.parseIntSafe(inset);
        }
        if (marginW != 0 || marginH != 0) {
            // marginheight supplies the top and bottom insets and marginwidth the left and right
            // ones. The insets are set only when at least one of them is nonzero.
            content.setInsets(new Insets(marginH, marginW, marginH, marginW)); // top,left,bottom,right
        }
        CScrollPane sp = new CScrollPane(content);
        sp.setScrollPolicy(scrolling);
        widget = sp;
    }

    /**
     * Resolve document source and set to the viewer
     */
    boolean resolveSource(URL docUrl) {
        boolean success = true;
        try {
            // A relative src is resolved against the document URL. Any exception, such as a
            // malformed URL, makes the method return false, and the viewer's URL is then left
            // unchanged.
            URL url = new URL(docUrl, src);
            content.setDefaultURL(url);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }
}
