/*
 * Drop-down choice widget that keeps parallel label and value lists and paints the selected label
 * beside an arrow box. A mouse press places a scrolling ItemList popup inside the enclosing
 * BrowserView panel, opening below the widget or above it. The list and popup exist only after
 * addNotify, so showPopup needs the widget to be in a displayed hierarchy first. ItemList reads
 * and writes the owner's selectedIndex directly as the mouse moves. A click closes the popup and
 * fires an action event carrying the selected value.
 */
package com.quavatec.widget;

import com.quavatec.html.HtmlUtil;
import com.quavatec.xml.gui.BrowserView;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class CSelect extends Widget {

	/**
	 * Index i in labels matches index i in values; addItem and removeItemAt keep both sizes equal,
	 * while setItem and setItemValue change only one side.
	 */
	Vector labels;
	Vector values;
	
	/**
	 * Sizes both the field and the popup list; it only grows, so removing the longest item does
	 * not shrink the widget.
	 */
	String longestItem;
	
	ItemList list;
	PopupContainer popup;
	
	Color highlightColor = new Color(160, 160, 255);

	/**
	 * Starts at 0 even when empty, which is why the getters check it against the vector size.
	 */
	int selectedIndex;
	int visibleRows;
	
	static final int MIN_ROWS = 4;
	
	public CSelect() {
		this(8);
	}
	
	public CSelect(int visibleRows) {
		
		this.values = new Vector(16, 32);
		this.labels = new Vector(16, 32);
		this.selectedIndex = 0;
		// Requests below MIN_ROWS are raised, so CSelect(2) still shows 4 rows.
		this.visibleRows = Math.max(visibleRows, MIN_ROWS);
		
		longestItem = "";
 		setOpaque(true);
		border = defaults;
		margin = defaultMargins;
		background = Color.white;
		installMouseListener();
	}
	
	public void addNotify() {
		super.addNotify();
		
		// Each call builds a fresh list, scroll pane and popup, replacing any earlier ones.
		list = new ItemList(this);
		CScrollPane	pane = new CScrollPane(list);
		popup = new PopupContainer();
		popup.add(pane);
	}
	
	public void addItem(String text) {
		if (text.length() > longestItem.length())
			longestItem = text;
		
		values.addElement(text);
		labels.addElement(text);
	}
	
	public void addItem(String value, String label) {
		if (label.length() > longestItem.length())
			longestItem = label;
		
		labels.addElement(label);
		// A null value makes the label serve as the value, so getItemValue and getActionCommand
		// still return text.
		if (value == null)
			values.addElement(label);
		else
			values.addElement(value);
	}
	
	public void removeItemAt(int index) {
		values.removeElementAt(index);
		labels.removeElementAt(index);
		// Keeps the selection on the same item when an earlier one is removed: selected 3, remove
		// 1, selected becomes 2. Removing the selected item moves the selection to the item before
		// it, and 0 stays 0.
		if (index <= selectedIndex && selectedIndex > 0)
			selectedIndex--;
	}
	
	public int getLength() {
		return values.size();
	}
	
	public void select(int index) {
		// Out-of-range indexes are ignored, and no repaint happens, unlike setSelectedItem.
		if (index >=0 && index < values.size())
			selectedIndex = index;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public String getSelectedItem() {
		return (selectedIndex >= values.size()) ? "" : (String)values.elementAt(selectedIndex);
	}
	
	public String getItem(int index) {
		return (index >= labels.size()) ? "" : (String)labels.elementAt(index);
	}
	
	public void setItem(int index, String value) {
		labels.setElementAt(value, index);
	}
	
	public String getItemValue(int index) {
		return (index >= values.size()) ? "" : (String)values.elementAt(index);
	}
	
	public void setItemValue(int index, String value) {
		values.setElementAt(value, index);
	}
	
	public void setSelectedItem(String item) {
		// Matches against values, not labels, using equals; with duplicate values the first match
		// wins.
		int pos = values.indexOf(item);
		if (pos != -1) {
			selectedIndex = pos;
			repaint();
		}
	}
	
	public String getActionCommand() {
		// Returns the value, not the label, of the selection; an empty list gives "".
		return (values.size() == 0) ? "" : (String)values.elementAt(selectedIndex);
	}
	
	protected void computePreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		int height = fm.getHeight();
		
		// The extra line height leaves a square for the arrow: 80px text with a 14px line gives
		// 94x14 before margin, padding and border.
		Dimension dim = new Dimension(fm.stringWidth(longestItem) + height, height);

		if (margin != null) {
			// Margin and padding pixel sizes are resolved against the line height before they are
			// read.
			margin.resolve(height);
			dim.width += margin.leftPixels + margin.rightPixels;
			dim.height += margin.topPixels + margin.bottomPixels;
		}
		
		if (padding != null) {
			padding.resolve(height);
			dim.width += padding.leftPixels + padding.rightPixels;
			dim.height += padding.topPixels + padding.bottomPixels;
		}
		
		if (border != null) {
			dim.width += border.leftWidth + border.rightWidth;
			dim.height += border.topWidth + border.bottomWidth;
		}
		
		preferredSizeCache = dim;
	}
	
	private void drawArrow(Graphics g, int xpos, int ypos, int size) {
		g.setColor(Color.gray);
		g.fill3DRect(xpos, ypos, size, size, true);
	
		g.setColor(Color.black);
		
		// the triangle is laid out on an odd size
		if ((size & 0x01) != 1)
			size++;
			
		int[] xpoints = new int[3];
		xpoints[0] = xpos + 4;
		xpoints[1] = xpos + size / 2 + 1;
		xpoints[2] = xpos + size - 4;	
				
		// The outer points sit a third of the way down and the middle point two thirds, so it
		// points down; size 15 at (0,0) gives x 4,8,11 and y 5,10,5.
		int third = size / 3;
		int[] ypoints = new int[3];
		ypoints[0] = ypos + third;
		ypoints[1] = ypos + (third << 1);
		ypoints[2] = ypos + third;
				
		g.fillPolygon(xpoints, ypoints, 3);
	}
	
	protected void paintContent(Graphics g, int x, int y, int width, int height) {
		g.setColor(getForeground());
		if (values.size() > 0) {
			g.setFont(getFont());
			FontMetrics fm = g.getFontMetrics();
			
			if (selectedIndex < labels.size())
				g.drawString((String)labels.elementAt(selectedIndex), x, y + fm.getAscent());
		}
		
		// The arrow box is a square as tall as the content area, placed at its right edge.
		drawArrow(g, x+width-height, y, height);
	}
	
	void showPopup(boolean flag) {
		BrowserView panel = HtmlUtil.findEnclosingPanel(this);
	
		if (flag) {
			Dimension listdim = list.getPreferredSize();
			Dimension thesize = getPreferredSize();
		
			FontMetrics fm = getFontMetrics(getFont());
			// The height is capped at visibleRows lines: 8 rows of 15px with 20 items gives 120,
			// and shorter lists use their full height.
			int listheight = Math.min(visibleRows * fm.getHeight(), listdim.height);
			
			Point panellocation = panel.getLocation();
			Dimension paneldim;
			// Inside a PanView, the parent's size bounds the available space.
			if (panel.getParent() instanceof PanView)
				paneldim = panel.getParent().getSize();
			else
				paneldim = panel.getSize();
				
			Point thelocation = getLocation();
			
			// open upwards when the list does not fit below and there is more room above
			int bottom = paneldim.height - (panellocation.y + thelocation.y) - thesize.height;
			boolean drawTop = false;
			if (bottom < listheight)
				drawTop = (panellocation.y + thelocation.y > bottom);
			
			// The width is the wider of the field and the list plus 20, and the height adds 4 to
			// the list height.
			if (drawTop)
				popup.setBounds(
					thelocation.x, 
					thelocation.y - (listheight + 4), 
					Math.max(thesize.width, listdim.width + 20), 
					listheight + 4);
			else
				popup.setBounds(
					thelocation.x, 
					thelocation.y + thesize.height, 
					Math.max(thesize.width, listdim.width + 20), 
					listheight + 4);
			
			// Index 0 puts the popup first among the panel's children, which AWT paints above the
			// rest.
			panel.add(popup, 0);
			popup.validate();
			popup.repaint();
		}
		else {
			// Removing the popup leaves its area stale, so only that rectangle is repainted.
			panel.remove(popup);
			Rectangle bounds = popup.getBounds();
			panel.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}
	
	private void installMouseListener() {
		addMouseListener(
			new MouseAdapter() {
				public void mousePressed(MouseEvent evt) {
					// A press only opens the popup; ItemList.mouseClicked closes it.
					if (isEnabled())
						showPopup(true);
				}
			}
		);
	}
	
	
	/**
	 * Draws every owner label in rows one font height tall and maps mouse y back to a row, sharing
	 * the owner's labels, longestItem and selectedIndex.
	 */
	public static class ItemList extends Container 
		implements MouseListener, MouseMotionListener {
		Dimension prefSize;
		int topPadding;
		int bottomPadding;
		int leftPadding;
		int rightPadding;
		int border;
		int rowHeight;
		
		private final CSelect owner;
		
		public ItemList(CSelect owner) {
			this.owner = owner;
			topPadding = 2;
			bottomPadding = 2;
			leftPadding = 3;
			rightPadding = 3;
			border = 1;
			prefSize = new Dimension();
			setLayout(null);
			addMouseListener(this);
			addMouseMotionListener(this);
		}
		
		
		public Dimension getPreferredSize() {
			FontMetrics fm = owner.getFontMetrics(owner.getFont());
			// rowHeight is set only here; paint and rowAt, which divides by it, rely on this
			// having run first.
			rowHeight = fm.getHeight();
			
			prefSize.height = rowHeight * owner.labels.size() + topPadding 
				+ bottomPadding + (border << 1);
			prefSize.width = fm.stringWidth(owner.longestItem) + leftPadding
				+ rightPadding + (border << 1);
			return prefSize;
		}
		
		public void update(Graphics g) {
			// Skips the default clear, since paint fills the background itself.
			paint(g);
		}
		
		public void paint(Graphics g) {
			int size = owner.labels.size();
			FontMetrics fm = g.getFontMetrics();
			// compute bounds
			Dimension dim = getSize();
			g.setColor(getBackground());
			g.fillRect(0, 0, dim.width, dim.height);
			
			// draw highlight
			paintHighlight(g, fm.getDescent(), dim.width);
			
			// draw text
			int xpos = border + leftPadding;
			int ypos = border + topPadding + fm.getAscent();
			
			g.setColor(getForeground());
			for (int i = 0; i < size; i++) {
				String item = (String)owner.labels.elementAt(i);
				g.drawString(item, xpos, ypos);
				ypos += rowHeight;
			}
		}
		
		void paintHighlight(Graphics g, int descent, int width) {
			g.setColor(owner.highlightColor);
			// The band for row i starts at descent + i * rowHeight across the full width.
			g.fillRect(0, descent + owner.selectedIndex * rowHeight, width, rowHeight);
		}
		
		int rowAt(int ypos) {
			// With padding 2, border 1 and rowHeight 15, y 40 gives 37/15 = 2, clamped into
			// 0..size-1; an empty list yields 0.
			return Math.max(0, Math.min((ypos - topPadding - border) / rowHeight, owner.values.size() - 1));
		}
		
		public void mouseClicked(MouseEvent e) {
			owner.selectedIndex = rowAt(e.getY());
			owner.showPopup(false);
			owner.repaint();
			// The command is the selected value, delivered through the owner's fireActionEvent.
			ActionEvent action = new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, 
				owner.getActionCommand());
			owner.fireActionEvent(action);
		}
		
		public void mouseEntered(MouseEvent e) {
		}
		
		public void mouseExited(MouseEvent e) {
		}
		
		public void mousePressed(MouseEvent e) {
		}
		
		public void mouseReleased(MouseEvent e) {
		}
		
		public void mouseDragged(MouseEvent e) {
			int older = owner.selectedIndex;
			// Dragging, like hovering, changes the owner's selection at once, before any click.
			owner.selectedIndex = rowAt(e.getY());
			repaintRange(older, owner.selectedIndex);
		}
		
		public void mouseMoved(MouseEvent e) {
			int older = owner.selectedIndex;
			owner.selectedIndex = rowAt(e.getY());
			repaintRange(older, owner.selectedIndex);
		}
		
		void repaintRange(int older, int newer) {
			if (older == newer)
				return;
				
			if (newer < older) {
				int temp = older;
				older = newer;
				newer = temp;
			}
			
			// Covers rows older through newer plus 20px, at a fixed 500px width: rows 5 and 2 at
			// 15px repaint y 30, height 80.
			repaint(0, older * rowHeight, 500, (newer - older + 1) * rowHeight + 20);
		}
	}
}
