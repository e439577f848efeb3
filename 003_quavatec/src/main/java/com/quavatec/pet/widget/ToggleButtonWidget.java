/*
 * Extends the image button with a third, "checked" image loaded from the "checkImg" attribute
 * against the document base. It is loaded after the parent's attributes. At paint time the
 * element's selected state picks the checked or the normal image, which replaces the enabled or
 * disabled choice made by the parent.
 */
package com.quavatec.pet.widget;

import com.quavatec.color.ColorResolver;
import com.quavatec.pet.widgets.ToggleButton;
import com.quavatec.xml.gui.GuiHost;
import com.quavatec.xml.layout.RenderBox;
import com.quavatec.xml.node.Node;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

public class ToggleButtonWidget extends ImageButton {
    private Image checkedImage;

    public ToggleButtonWidget(Node node, RenderBox parent, ColorResolver resolver) {
        super(node, parent, resolver);
    }

    protected void parseAttributes(ColorResolver resolver) {
        super.parseAttributes(resolver);
        URL docBase = (URL) this.getContentType().getProperty((Object) "base");
        try {
            String sValue = this.element.getAttribute("checkImg");
            URL urlChecked = sValue != null ? new URL(docBase, sValue) : null;
            Toolkit gui = Toolkit.getDefaultToolkit();
            GuiHost page = this.getPage();
            MediaTracker mt = new MediaTracker(page);
            if (urlChecked != null) {
                this.checkedImage = gui.getImage(urlChecked);
                mt.addImage(this.checkedImage, 0);
            }
            // Waits until the checked image has loaded; any failure is swallowed and checkedImage
            // stays null, so a selected button then shows its label instead of an image.
            mt.waitForAll();
        }
        catch (Exception e) {
        }
    }

    protected void paintImage(Graphics g) {
        // This runs on every paint, so the disabled image is never drawn for a toggle button.
        this.currentImage = ((ToggleButton) this.getElement()).isSelected() ? this.checkedImage : this.normalImage;
        super.paintImage(g);
    }
}
