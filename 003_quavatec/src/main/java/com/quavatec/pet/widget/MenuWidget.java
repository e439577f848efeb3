/*
 * Shows a menu-bar element as a DocumentPanel placed on the host page, with one popup container
 * for each nested menu item. The constructor's init builds the bar's panel from the element's
 * "body" child and adds it to the page. It then collects all descendant items depth-first into
 * menuItems and builds a popup at the same index for each. showMenuItem and hideMenuItem find an
 * item by identity and add or remove its popup on a page. Every panel reports document events
 * here, and each event other than type 2 lowers the page's wait count.
 */
package com.quavatec.pet.widget;

import com.quavatec.color.ColorResolver;
import com.quavatec.style.CssValue;
import com.quavatec.style.PropertyKeys;
import com.quavatec.pet.widgets.MenuBar;
import com.quavatec.widget.PopupContainer;
import com.quavatec.xml.gui.DocumentPanel;
import com.quavatec.xml.gui.GuiHost;
import com.quavatec.xml.gui.event.DocEvent;
import com.quavatec.xml.gui.event.DocListener;
import com.quavatec.xml.layout.RenderBox;
import com.quavatec.xml.layout.StyledBox;
import com.quavatec.xml.node.Node;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Vector;

public class MenuWidget extends StyledBox implements DocListener
{
    boolean modified;
    Component component;
    Dimension size;
    Vector<Node> menuItems;
    /**
     * Parallel to menuItems: popups[i] belongs to menuItems.elementAt(i).
     */
    PopupContainer[] popups;

    public MenuWidget(Node node, RenderBox parent, ColorResolver resolver)
    {
        super(node, parent, resolver);
        this.init();
    }

    public void detach()
    {
        if ( this.menuItems != null)
            this.menuItems.removeAllElements();
        // Assumes init has run, so popups is non-null. Popups without a panel are skipped; for the
        // others the first child is cast to GuiHost and cleared.
        int i=0, len = this.popups.length;
        while ( i < len){
            PopupContainer p = this.popups[i++];
            if ( p.getComponentCount() == 0)
                continue;
            GuiHost page = (GuiHost)p.getComponent(0);
            page.clear();
        }
        // menuItems has just been emptied, so later show or hide calls find no index and never
        // touch the null array.
        this.popups = null;
    }
    
    protected void parseAttributes(ColorResolver resolver)
    {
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
    }
    
    private void init()
    {
        // The element must be a MenuBar, and the root is recorded as its own parent menu.
        MenuBar menu = (MenuBar) this.getElement();
        menu.setParentMenu(menu);
        this.component = this.createMenuComponent(menu);
        this.addToContainer();
        this.menuItems = new Vector<Node>();
        this.collectMenuItems(this.menuItems, menu);
        int len = this.menuItems.size();
        // One popup per nested menu item, shown on demand.
        this.popups = new PopupContainer[len];
        for (int i=0; i < len; ++i){
            MenuBar mi = (MenuBar) this.menuItems.elementAt(i);
            PopupContainer p = new PopupContainer();
            DocumentPanel ms = this.createMenuComponent(mi);
            if ( ms != null)
                p.add(ms);
            this.popups[i] = p;
        }
    }

    private void collectMenuItems(Vector<Node> v, MenuBar menu)
    {
        // Works pre-order, so a root with children A (itself holding A1) and B yields [A, A1, B];
        // every child must be a MenuBar and is given the root element as its parent menu, not its
        // direct parent.
        Vector ch = menu.getChildren();
        if ( ch == null)
            return;
        int len = ch.size();
        MenuBar parentMenu = (MenuBar) this.getElement();
        for (int i=0; i < len; ++i){
            MenuBar mi = (MenuBar) ch.elementAt(i);
            mi.setParentMenu(parentMenu);
            v.addElement(mi);
            this.collectMenuItems(v, mi);
        }
    }

    private DocumentPanel createMenuComponent(Node menu)
    {
        URL base = (URL) menu.getDocument().getProperty((Object) "base");
        // Searches from the last child backwards, so the last "body" child wins; the == test
        // matches only when the tag name is the same string instance as the literal.
        int i = menu.getChildCount() - 1;
        while (i >= 0){
            Node body = menu.getChild(i);
            if(body.getTagName() == "body"){
                DocumentPanel gui = new DocumentPanel();
                // Copying the base URL lets relative references in the fragment resolve like those
                // in the menu's own document.
                gui.getXDocument().setProperty("base", base);
                gui.setFragmentAsRoot(body, "text/xhtml");
                // Each panel reports back to handleDocumentEvent on this widget.
                gui.addDocListener(this);
                return gui;
            }
            --i;
        }
        return null;
    }

    public boolean isModified()
    {
        return this.modified;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    public void showMenuItem(GuiHost page, int x, int y, Node menuItem)
    {
        if ( this.menuItems == null)
            return;
        int index = -1;
        int i=0, len = this.menuItems.size();
        while ( i < len){
            Node ni = this.menuItems.elementAt(i);
            if ( ni == menuItem){
                index = i;
                break;
            }
            ++i;
        }
        // In AWT, inserting at index 0 puts the popup at the front of the page's z-order; it is
        // sized from its panel's maximum size at the requested point.
        if ( index != -1 && this.popups[index].getComponentCount() > 0){
            PopupContainer pc = this.popups[index];
            page.add(pc, 0);
            Component c = pc.getComponent(0);
            Dimension ps = c.getMaximumSize();
            pc.setBounds(x, y, ps.width, ps.height);
            pc.validate();
            pc.repaint();
        }
    }

    public void hideMenuItem(GuiHost page, Node menuItem)
    {
        if ( this.menuItems == null)
            return;
        int index = -1;
        int i=0, len = this.menuItems.size();
        while ( i < len){
            Node ni = this.menuItems.elementAt(i);
            if ( ni == menuItem){
                index = i;
                break;
            }
            ++i;
        }
        // Removes the popup even when it is empty, then revalidates and repaints the whole page.
        if ( index != -1){
            Component pc = this.popups[index];
            page.remove(pc);
            page.validate();
            page.repaint();
        }
    }

    public RenderBox selectChild(int absoluteX)
    {
        return (absoluteX >= this.getMeasure(0)) ? this : null;
    }

    protected void setOffset(int x, int y)
    {
        // Keeps the AWT component on the position the layout assigns to this box.
        super.setOffset(x, y);
        if ( this.component != null)
            this.component.setLocation(x, y);
    }

    public void paint(Graphics g, Rectangle cliprect)
    {
        if ( this.component != null){
            Dimension s = this.component.getSize();
            // The component paints into a copy of g that is translated to the box origin and
            // clipped to the component's size; the copy is disposed afterwards.
            Graphics gc = g.create(this.getOffsetX(), this.getOffsetY(), s.width, s.height);
            this.component.paint(gc);
            gc.dispose();
        }
    }

    public int getMeasure(int axis)
    {
        this.ensureSize();
        return (axis == 0) ? this.size.width : this.size.height;
    }

    void ensureSize()
    {
        // The size is cached once computed. With no explicit width, the component's preferred size
        // is used, or 10×10 when there is no component; an explicit width is resolved against the
        // container width.
        if ( this.size == null){
            if ( this.beforeValue == null)
                this.size = (this.component == null ? new Dimension(10, 10) : this.component.getPreferredSize());
            else{
                int mw = this.style.getContainerWidth();
                int width = this.beforeValue.resolve(mw);
                int height = (this.afterValue == null) ? this.component.getPreferredSize().height : this.afterValue.resolve(mw);
                this.size = new Dimension(width, height);
            }
            // An explicit height overrides the computed height in both branches.
            if ( this.afterValue != null)
                this.size.height = this.afterValue.resolve(this.style.getContainerWidth());
        }
    }

    public void setChildSize(int w, int h)
    {
        if ( this.component != null)
            this.component.setSize(w, h);
    }

    public Component getComponent2()
    {
        return this.component;
    }

    public float getMetric(int axis)
    {
        if ( axis == 0)
            return (this.component == null) ? 0.0f : this.component.getAlignmentX();
        return 0.75f;
    }

    protected boolean hasFlag(int axis)
    {
        if ( axis == 0)
            return this.beforeValue==null || this.beforeValue.getUnit() == 1 || this.beforeValue.getUnit() == 0;
        return this.afterValue==null || this.afterValue.getUnit() == 1 || this.afterValue.getUnit() == 0;
    }

    protected void addToContainer()
    {
        if ( this.component != null)
            this.getPage().add(this.component);
    }

    protected void setDirty(boolean bln)
    {
        if ( this.component != null){
            GuiHost parent = this.getPage();
            // true re-adds the component to the page and validates it; false removes it from the
            // page.
            if ( bln){
                parent.add(this.component);
                this.component.validate();
            }
            else
                parent.remove(this.component);
        }
    }

    public Rectangle getBounds()
    {
        return (this.component == null ? null : this.component.getBounds());
    }

    public int getKind()
    {
        return 16;
    }

    public RenderBox hitChild(int x, int y)
    {
        // Requires a component and tests the point against its bounds in page coordinates.
        return this.component.getBounds().contains(x, y) ? this : null;
    }
    
    public void handleDocumentEvent(DocEvent evt)
    {
    	// Type 2 events are ignored; every other event decrements the page's wait count once.
    	if ( evt.getType() == 2)
    		return;
        this.getPage().decWaitObject();
    }
}
