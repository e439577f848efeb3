/*
 * Shows a tree of elements as an embedded document view inside a box layout. It builds one
 * document panel for the root's body, plus a pop-up panel for every descendant. The constructor
 * calls build, which creates and attaches the main panel, walks the tree depth-first into nodes,
 * and fills popups so that popups[i] belongs to the element at nodes index i. placePopup and
 * removePopup depend on that shared index to find an element's pop-up. Layout size, painting,
 * positioning and hit testing all defer to the main component. Every panel built here reports its
 * document events back to handleDocumentEvent, which adjusts the host container's wait count.
 */
package com.quavatec.pet.embed;

import com.quavatec.common.CssProperty;
import com.quavatec.common.Length;
import com.quavatec.widget.PopupContainer;
import com.quavatec.xml.gui.cmx;
import com.quavatec.xml.gui.event.DocEvent;
import com.quavatec.xml.gui.event.DocListener;
import com.quavatec.xml.view.BoxView;
import com.quavatec.xml.view.View;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Vector;

public class EmbeddedDocument extends BoxView implements DocListener
{
    boolean selected;
    Component component;
    /**
     * Filled once by ensureSize and never reset in this class, so later changes to the specs or to
     * the component's preferred size do not alter the reported extent.
     */
    Dimension cachedSize;
    /**
     * Parallel to popups: the element at index i here owns the pop-up at popups[i].
     */
    Vector nodes;
    PopupContainer popups[];
    
    public EmbeddedDocument(com.quavatec.xml.tree.Element element, View parent, com.quavatec.style.AttributeSet atts)
    {
        super(element, parent, atts);
        // Runs after the super constructor so that getElement and the host container are available
        // to build.
        build();
    }

    /**
     * Expects every pop-up to hold its cmx document as child 0. Afterwards nodes is empty, so
     * placePopup and removePopup find no match.
     */
    public void clear2()
    {
        if(nodes != null)
            nodes.removeAllElements();
        
        for(int i = 0; i < popups.length; i++)
        {
            if(popups[i].getComponentCount() == 0)
                continue;
            cmx doc = (cmx)popups[i].getComponent(0);
            doc.clear();
        }
        
        popups = null;
    }
    
    /**
     * The atts parameter is not read; values come from the attributes field. A width or height
     * that Length.parse rejects (returns null) leaves the style untouched.
     */
    protected void applyDimensions(com.quavatec.style.AttributeSet atts)
    {
        String val;
        Length length;

        // Apply initial width and height, if specified
        if((val = attributes.getAttribute("width")) != null)
        {
            length = Length.parse(val, val.length());
            if(length != null)
            {
                attributes.getStyle().setValue(CssProperty.WIDTH.intValue(), length, 2);
            }
        }

        if((val = attributes.getAttribute("height")) != null)
        {
            length = Length.parse(val, val.length());
            if(length != null)
            {
                attributes.getStyle().setValue(CssProperty.HEIGHT.intValue(), length, 2);
            }
        }
    }

    private void build()
    {
        com.quavatec.pet.model.PetElement root = (com.quavatec.pet.model.PetElement)getElement();
        // The root is its own owner, matching collectNodes, which gives every descendant the root
        // as owner.
        root.setOwner(root);
        
        // May be null when the root has no body child; addComponent and the other component users
        // check for null.
        component = createDocument(root);
        addComponent();
        
        nodes = new Vector();
        
        // Preorder: a root with children A (which has child A1) and B yields nodes [A, A1, B]. The
        // root itself is not included, so it has no pop-up.
        collectNodes(nodes, root);
        
        int size = nodes.size();
        
        popups = new PopupContainer[size];
        
        for(int i = 0; i < size; i++)
        {
            com.quavatec.pet.model.PetElement node = (com.quavatec.pet.model.PetElement)nodes.elementAt(i);
            
            PopupContainer popup = new PopupContainer();
                        
            Component doc = createDocument(node);
            if(doc != null)
                popup.add(doc);
            
            popups[i] = popup;
        }
    }
    
    /**
     * Recursively collects all sub-elements, attaching each one to the root element.
     */
    private void collectNodes(Vector buff, com.quavatec.pet.model.PetElement node)
    {
        Vector children = node.getSubElements();
        
        // A null child list ends the recursion for this branch.
        if(children == null)
            return;
        
        int size = children.size();
        
        com.quavatec.pet.model.PetElement root = (com.quavatec.pet.model.PetElement)getElement();
        
        for(int i = 0; i < size; i++)
        {
            node = (com.quavatec.pet.model.PetElement)children.elementAt(i);
            // The owner is always the view's root element, never the direct parent.
            node.setOwner(root);
            buff.addElement(node);
            collectNodes(buff, node);
        }
    }
    
    /**
     * Creates a document panel rooted at the last "body" child of the node.
     */
    private com.quavatec.xml.gui.DocumentPanel createDocument(com.quavatec.xml.tree.Element node)
    {
        // The element's base property is copied into the new panel's document, so the panel
        // carries the same base as the element.
        URL docbase = (URL)node.getProperties().getProperty((Object)"base");
        
        for(int i = node.getChildCount() - 1; i >= 0; i--)
        {
            com.quavatec.xml.tree.Element child = node.getChild(i);
            
            if(child.getTagName() == "body")
            {
                com.quavatec.xml.gui.DocumentPanel doc = new com.quavatec.xml.gui.DocumentPanel();
                doc.getXDocument().setProperty("base", docbase);
                doc.setFragmentAsRoot(child, "text/xhtml");
                // Ties this panel's events to handleDocumentEvent.
                doc.addDocListener(this);
                return doc;
            }
        }
        
        // Reached when no child is tagged body; callers then receive no panel.
        return null;
    }
    
    public boolean isSelected()
    {
        return selected;
    }
    
    public void setSelected(boolean set)
    {
        selected = set;
    }

    /**
     * Looks up node by identity in nodes and inserts the matching pre-built pop-up at index 0 of
     * view, which is the front of AWT's z-order. The pop-up is placed at (x, y), sized to its
     * panel's maximum size. An element not in nodes leaves view unchanged.
     */
    public void placePopup(cmx view, int x, int y, com.quavatec.xml.tree.Element node)
    {
        if(nodes == null)
            return;
        
        int target = -1;
        int size = nodes.size();
        
        for(int i = 0; i < size; i++)
        {
            com.quavatec.xml.tree.Element child = (com.quavatec.xml.tree.Element)nodes.elementAt(i);
            
            if(child == node) {
                target = i;
                break;
            }
        }

        if(target != -1 && popups[target].getComponentCount() > 0) {
            PopupContainer popup = popups[target];
            view.add(popup, 0);

            Dimension d = popup.getComponent(0).getMaximumSize();

            popup.setBounds(x, y, d.width, d.height);
            popup.validate();
            popup.repaint();
        }
    }
    
    /**
     * Uses the same identity lookup as placePopup. The pop-up stays in popups, so it can be placed
     * again later.
     */
    public void removePopup(cmx view, com.quavatec.xml.tree.Element node)
    {
        if(nodes == null)
            return;
        
        int target = -1;
        int size = nodes.size();
        
        for(int i = 0; i < size; i++)
        {
            com.quavatec.xml.tree.Element child = (com.quavatec.xml.tree.Element)nodes.elementAt(i);
            if(child == node) {
                target = i;
                break;
            }
        }

        if(target != -1) {
            PopupContainer popup = popups[target];
            view.remove(popup);
            view.validate();
            view.repaint();
        }
    }
    
    public View childAt(int a)
    {
        // Returns this only when a is at least the width: with a width of 200, a = 250 gives this
        // and a = 50 gives null.
        return a >= getExtent(0) ? this : null;
    }
    
    protected void setLocation(int x, int y)
    {
        super.setLocation(x, y);
        
        // Keeps the AWT component aligned with the view's position, so that painting and hit
        // testing match.
        if(component != null)
            component.setLocation(x, y);
    }
    
    /**
     * The rectangle a is not used. The component paints into a graphics translated and clipped to
     * the view's origin and the component's size, and that graphics is disposed afterwards.
     */
    public void paint(Graphics g, Rectangle a)
    {
        if(component != null)
        {
            Dimension size = component.getSize();
            
            Graphics child = g.create(getX(), getY(), size.width, size.height);
            
            component.paint(child);
            
            child.dispose();
        }
    }
    
    public int getExtent(int axis)
    {
        ensureSize();
        return axis == 0 ? cachedSize.width : cachedSize.height;
    }
    
    /**
     * Without a width spec, the size is the component's preferred size, or 10 by 10 when there is
     * no component. With a width spec, the width comes from the layout context's reference size,
     * and the height comes from heightSpec or else the component's preferred height.
     */
    void ensureSize()
    {
        if(cachedSize == null)
        {
            if(widthSpec == null)
            {
                cachedSize = component == null
                    ? new Dimension(10, 10)
                    : component.getPreferredSize();
            }
            else
            {
                int axis = layoutContext.getReferenceSize();
                int width = widthSpec.toPixels(axis);
                int height;
                
                if(heightSpec == null)
                {
                    height = component == null ? 10 : component.getPreferredSize().height;
                }
                else
                {
                    height = heightSpec.toPixels(axis);
                }
                
                cachedSize = new Dimension(width, height);
            }
            
            // A height spec always overrides the height, in either branch above.
            if(heightSpec != null)
            {
                cachedSize.height = heightSpec.toPixels(layoutContext.getReferenceSize());
            }
        }
    }
    
    /**
     * Only the component is resized; cachedSize, and so getExtent, stays as it was.
     */
    public void setSize(int width, int height)
    {
        if(component != null)
            component.setSize(width, height);
    }
    
    public Component getComponent2()
    {
        return component;
    }
    
    /**
     * Horizontal alignment follows the component, falling back to 0 without one; the other axis is
     * fixed at 0.75F.
     */
    public float getAlignment(int dim)
    {
        if(dim == 0)
            return component == null ? 0.F : component.getAlignmentX();
        else
            return 0.75F;
    }
    
    /**
     * A dimension counts as fixed when it has no spec or its spec type is 1 or 0; any other spec
     * type lets it vary.
     */
    protected boolean isFixedSize(int dim)
    {
        if(dim == 0)
            return widthSpec == null || widthSpec.getType() == 1 || widthSpec.getType() == 0;
        else
            return heightSpec == null || heightSpec.getType() == 1 || heightSpec.getType() == 0;
    }
    
    protected void addComponent()
    {
        if(component != null)
            getHostContainer().add(component);
    }
    
    /**
     * Attaching re-adds the component and validates it, and detaching removes it; without a
     * component, nothing happens.
     */
    protected void setAttached(boolean state)
    {
        if(component != null)
        {
            Container container = getHostContainer();
            
            if(state == true) {
                container.add(component);
                component.validate();
            }
            else
                container.remove(component);
        }
    }

    public Rectangle getBounds()
    {
        return(component == null) ? null : component.getBounds();
    }

    public int getKind()
    {
        return 16;
    }
    
    public View hitTest(int x, int y)
    {
        return component != null && component.getBounds().contains(x, y) ? this : null;
    }

    public void handleDocumentEvent(DocEvent e)
    {
        // events of type 2 leave the wait count untouched
        if(e.getType() == 2)
            return;
        
        // Each remaining event, from the main panel or any pop-up panel, decrements the wait count
        // once.
        getHostContainer().decWaitObject();
    }
}
