/*
 * Keeps an ordered list of items, each with a value and a label, plus a single selected index; a
 * nested pane measures, paints and steps through those items. Subclasses supply selection, value
 * setting, commands and the visible count. The shared methods here change the items vector only
 * while the widget is enabled. ListPane reads its owner's items and font directly and caches its
 * preferred size until setSizeValid(false). It also keeps its own current row and per-item
 * selected and hovered flags, separate from selectedIndex.
 */
package com.quavatec.widget;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Base class for list box widgets.
 * <p>
 * Note that this implementation returns an empty string rather than null
 * from <code>getSelectedItem</code> or <code>getActionCommand</code> when
 * there is no item to report.
 */
public abstract class ListBox extends Widget
{
    /**
     * Selected rows get the light fill with black text; hovered rows get the dark fill with white
     * text. Both colours are shared by every instance.
     */
    static Color highlightColor = new Color(0xA0, 0xA0, 0xFF);
    static Color activeColor = new Color(0x40, 0x40, 0x80);

    Vector items;
    int selectedIndex;
    
    public ListBox()
    {
        // Starts with room for 8 items and grows by 16 at a time.
        items = new Vector(8, 16);
        setOpaque(true);
        border = defaults;
        setForeground(Color.black);
        background = Color.white;
    }
    
    public int indexOf(String item)
    {
        // Matches against values rather than labels, using equals on the argument, so a null item
        // throws NullPointerException; the first match wins.
        for(int i = 0, len = items.size(); i < len; i++)
        {
            if(item.equals(((ListItem)items.elementAt(i)).value))
                return i;
        }
        return -1;
    }
    
    public abstract void setValue(String value);
    
    public abstract void setItem(String value, String label);
    
    /**
     * Removes one item.  If this list item was previously selected then the
     * selection is reset to index zero.
     */
    public void removeItem(int index)
    {
        if(isEnabled())
        {
            items.removeElementAt(index);
            
            // selectedIndex is shifted down when an earlier item is removed: with selectedIndex 3,
            // removing index 1 leaves it at 2, still naming the same item.
            if(selectedIndex == index)
                selectedIndex = 0;
            else if(index < selectedIndex)
                selectedIndex--;
        }
    }
    
    /**
     * Returns the number of items in the list.
     */
    public int getItemCount()
    {
        return items.size();
    }

    public abstract void setSelectedIndex(int index);
    
    public abstract boolean isMultiSelect();
    
    public int getSelectedIndex()
    {
        return selectedIndex;
    }
    
    /**
     * Returns the value of the selected item, or an empty string if the
     * selected index lies past the last item.
     */
    public String getSelectedItem()
    {
        // With 3 items, a selected index of 3 or more returns the empty string.
        return selectedIndex >= items.size()
            ? ""
            : ((ListItem)items.elementAt(selectedIndex)).value;
    }
    
    /**
     * Returns the content of the item with the specified index.
     */
    public String getItem(int index)
    {
        return index >= items.size()
            ? ""
            : ((ListItem)items.elementAt(index)).value;
    }

    public void insertItem(int index, String value)
    {
        if(isEnabled())
        {
            ListItem item;
            
            // An existing index is updated in place rather than shifted. Its label becomes value,
            // and its value also changes only when value and label are the same String instance,
            // as for items created below.
            if(items.size() > index)
            {
                item = (ListItem)items.elementAt(index);
                if(item.value == item.label) {
                    item.value = value;
                }
                item.label = value;
            }
            else
            {
                // Label and value share one String, so a later call at this index updates both;
                // index must not exceed the item count.
                item = new ListItem(value, value);
                items.insertElementAt(item, index);
            }
        }
    }
    
    public void setItemText(int index, String value)
    {
        // Changes only the value, not the displayed label; indices past the end are ignored.
        if(isEnabled() && items.size() > index)
            ((ListItem)items.elementAt(index)).value = value;
    }
    
    public abstract void setCommand(String cmd);
    
    public abstract int getVisibleCount();
    
    /**
     * Returns the value of the currently selected item. If there are no
     * items, the empty string is returned.
     */
    public String getActionCommand()
    {
        return selectedIndex >= items.size()
            ? ""
            : ((ListItem)items.elementAt(selectedIndex)).value;
    }
    
    public void setBorder(com.quavatec.css.BorderSpec border)
    {
        // A null border restores the default one.
        this.border = border == null ? defaults : border;
    }
    
    static class ListItem
    {
        String label;
        String value;
        boolean selected;
        boolean hovered;

        /**
         * The first argument becomes the label and the second the value.
         */
        ListItem(String v, String l)
        {
            label = v;
            value = l;
        }
    }
    
    /**
     * Paints and navigates the items held by the owning list box.
     */
    public static class ListPane extends java.awt.Container
    {
        /**
         * Text x offset, applied on both sides when measuring the width.
         */
        int textX;
        /**
         * Top and bottom padding, also used to place the first baseline.
         */
        int margin;
        int rowHeight;
        /**
         * Current row for moveSelection, kept independently of the owner's selectedIndex.
         */
        int index;
        boolean sizeValid;
        Dimension prefSize;
        private final ListBox owner;

        public ListPane(ListBox o, int tx, int offset)
        {
            owner = o;
            sizeValid = false;
            prefSize = new Dimension();
            textX = tx;
            margin = offset;
            setLayout(null);
        }
        
        public Dimension getPreferredSize()
        {
            if(!sizeValid)
            {
                FontMetrics fm = owner.getFontMetrics(owner.getFont());
                rowHeight = fm.getHeight();

                int max = 0;
                int items = owner.items.size();

                for(int i = 0; i < items; i++)
                    max = Math.max(max, fm.stringWidth(((ListItem)owner.items.elementAt(i)).label));

                // Example: labels 60 and 90 pixels wide, textX 4, three rows of height 15 and
                // margin 2 give width 90 + 8 = 98 and height 45 + 4 = 49.
                prefSize.width = max + (textX << 1);
                prefSize.height = (rowHeight * items) + (margin << 1);
                // Stays cached, so adding or relabelling items changes the size only after
                // setSizeValid(false).
                sizeValid = true;
            }

            return prefSize;
        }
        
        public void paint(Graphics g)
        {
            Dimension size = getSize();
            int items = owner.items.size();
            Font font = owner.getFont();
            FontMetrics fm = getFontMetrics(font);
            // y is the top of the current row, and x is the text baseline (margin plus ascent);
            // both advance by rowHeight. rowHeight is set in getPreferredSize, so rows are spaced
            // only after that has run.
            int y = margin;
            int x = margin + fm.getAscent();
            int width = size.width;
            
            g.setColor(Color.white);
            g.fillRect(0, 0, width, size.height);
            g.setColor(Color.black);
            g.setFont(font);
            
            for(int i = 0; i < items; i++)
            {
                ListItem item = (ListItem)owner.items.elementAt(i);
                
                if(item.selected)
                {
                    g.setColor(highlightColor);
                    // The band is inset one pixel at the top and bottom of the row.
                    g.fillRect(0, y + 1, width, rowHeight - 2);
                    g.setColor(Color.black);
                }
                else if(item.hovered)
                {
                    g.setColor(activeColor);
                    g.fillRect(0, y + 1, width, rowHeight - 2);
                    g.setColor(Color.white);
                }
                g.drawString(item.label, textX, x);
                
                if(item.hovered)
                    g.setColor(Color.black);
                y += rowHeight;
                x += rowHeight;
            }
        }
        
        /**
         * Determines which row index corresponds with a y coordinate.
         */
        int rowAt(int y)
        {
            // With margin 2 and rowHeight 15, y = 40 gives 38 / 15 = 2; a y below the last row is
            // clamped to the last index.
            return Math.min((y - margin) / rowHeight, owner.items.size() - 1);
        }
        
        void setSizeValid(boolean set)
        {
            sizeValid = set;
        }
        
        /**
         * Returns false with no change at either end. Otherwise it moves the selected flag from
         * the current row to its neighbour, repaints and updates index; the owner's selectedIndex
         * is untouched.
         */
        boolean moveSelection(boolean up)
        {
            int newIndex;

            if(up)
            {
                newIndex = index - 1;
                if(newIndex < 0)
                    return false;
            }
            else
            {
                newIndex = index + 1;
                if(newIndex >= owner.items.size())
                    return false;
            }

            ListItem prev = (ListItem)owner.items.elementAt(index);
            ListItem next = (ListItem)owner.items.elementAt(newIndex);

            prev.selected = false;
            next.selected = true;
            repaint();
            index = newIndex;

            Container c = getParent();
            while(c != null && !(c instanceof CScrollPane))
                c = c.getParent();
            CScrollPane view = (CScrollPane)c;

            if(view != null)
            {
                Rectangle a = new Rectangle(view.getScrollX(), view.getScrollY(), view.getSize().width, view.getSize().height);
                int ty = (newIndex * rowHeight) + margin;

                // Scrolls only when the row's top is above, or its bottom below, the visible area.
                if((ty < a.y) || ((ty + rowHeight) > (a.y + a.height)))
                {
                    // scroll so that the newly selected row is centred in the
                    // visible part of the list

                    int offset = (view.getSize().height - rowHeight) >> 1;

                    // With a view height of 100 and rowHeight 20, offset is 40; a row at ty 200
                    // scrolls to 160, showing the row at 40 to 60.
                    view.setScrollPosition(0, ty - offset);
                }
            }
            
            return true;
        }
    }
}
