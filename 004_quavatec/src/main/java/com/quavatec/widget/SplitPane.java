/*
 * Lays out two components side by side or stacked, with an optional bar between them that the user
 * can drag to move the split. The constructor stores both components and calls setupLayout.
 * setupLayout builds the bar and its mouse listeners, installs the inner SplitLayout, and adds
 * each piece under a string constraint that picks its slot. During a drag, moveDivider draws an
 * XOR ghost of the bar and records dragOffset. On release the offset is added to dividerLocation
 * and the pane is validated, so layoutContainer recomputes all three extents from the new
 * location.
 */
package com.quavatec.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public class SplitPane extends Container
{
	int minimumSize;
	/**
	 * Zero splits along x (side by side) and any other value splits along y; HORIZONTAL_SPLIT
	 * starts at 0.
	 */
	int orientation;	
	/**
	 * Extent of the first component along the split axis; layoutContainer clamps it to the
	 * available room and may rewrite it.
	 */
	int dividerLocation;
	/**
	 * Offset of the current drag ghost from dividerLocation, in divider coordinates; it is reset
	 * to zero when the mouse is released.
	 */
	int dragOffset;
	Component leftComponent;
	Component rightComponent;
	/**
	 * Stays null when dragging is off, which makes getDividerSize report zero.
	 */
	Container divider;
	
	public static int HORIZONTAL_SPLIT = 0;
	public static int VERTICAL_SPLIT   = 1;
	
	/**
	 * Constraint names understood by SplitLayout; TOP and BOTTOM fill the same slots as LEFT and
	 * RIGHT.
	 */
	public static String DIVIDER = "d";
	public static String LEFT    = "l";
	public static String RIGHT   = "r";
	public static String TOP     = "t";
	public static String BOTTOM  = "b";
	
	public SplitPane(int orientation, Component leftComponent, Component rightComponent)
	{
		this(orientation, true, leftComponent, rightComponent);
	}

	public SplitPane(int orientation, boolean dragging, Component leftComponent, Component rightComponent)
	{
		this.orientation = orientation;
		this.leftComponent = leftComponent;
		this.rightComponent = rightComponent;
		
		setupLayout(dragging);
	}

	/**
	 * Reports the current size instead of asking the layout, so a pane that has not been sized yet
	 * prefers 0 by 0.
	 */
	public Dimension getPreferredSize()
	{
		return getSize();
	}
	
	/**
	 * Flattens nested panes depth first, left before right: a pane whose left child is a SplitPane
	 * holding A and B and whose right child is C yields A, B, C. The first pass counts the entries
	 * to size the array and the second copies them in order.
	 */
	public Component[] getSplitComponents()
	{
		Component[] left = null, right = null;
		int 	    index = 0;
		Component[] temp;
		int count = 0;
		
		if (leftComponent != null)
		{
			if (leftComponent instanceof SplitPane)
			{
				left = ((SplitPane)leftComponent).getSplitComponents();
				count = left.length;
			}
			else
				count = 1;
		}
		
		if (rightComponent != null)
		{
			if (rightComponent instanceof SplitPane)
			{
				right = ((SplitPane)rightComponent).getSplitComponents();
				count += right.length;
			}
			else
				count++;
		}
		
		temp = new Component[count];
		
		if (left != null)
		{
			System.arraycopy(left, 0, temp, 0, left.length);
			index = left.length;
		}
		else
			temp[index++] = leftComponent;
		
		if (right != null)
			System.arraycopy(right, 0, temp, index, right.length);
		else
			temp[index] = rightComponent;
		
		return (temp);
	}
	
	void setupLayout(boolean dragging)
	{
		// The bar is built only when dragging is enabled and no bar exists yet.
		if (divider == null && dragging)
		{
			divider = new Container()
			{
				public void paint(Graphics g)
				{
					Dimension size;
					
					size = getSize();
					// Two nested raised rectangles, the outer one dark gray and the inner one
					// light gray, give the bar its bevel.
					g.setColor(Color.darkGray);
					g.draw3DRect(0, 0, size.width - 1, size.height - 1, true);
					g.setColor(Color.lightGray);
					g.draw3DRect(1, 1, size.width - 3, size.height - 3, true);
				}
			};
			
			divider.addMouseListener(new MouseAdapter()
			{
				public void mouseReleased(MouseEvent event)
				{
					// Event coordinates are relative to the bar, so the release point along the
					// axis is added to the old location: location 100 and a release at x = 40 give
					// 140. The validate call then reruns layoutContainer with the new value.
					dividerLocation += (orientation == 0) ? event.getX() : event.getY();
					dragOffset = 0;
					
					divider.invalidate();
					validate();
					
					divider.setCursor(Cursor.getDefaultCursor());
				}
				
				public void mouseEntered(MouseEvent event)
				{
					int cursor;
					
					cursor = (orientation == 0) ? Cursor.E_RESIZE_CURSOR : Cursor.S_RESIZE_CURSOR;
					divider.setCursor(Cursor.getPredefinedCursor(cursor));
				}				
			});
			
			divider.addMouseMotionListener(new MouseMotionAdapter()
			{
				public void mouseDragged(MouseEvent event)
				{
					int pos;
					
					pos = (orientation == 0) ? event.getX() : event.getY();
					moveDivider(pos);
				}
			});
		}
		
		// The layout must be installed before the adds, because Container.add passes each string
		// constraint to the layout manager, which assigns the slot.
		setLayout(new SplitLayout(this));
		
		if (dragging) add(DIVIDER, divider);
		add (LEFT, leftComponent);
		add(RIGHT, rightComponent);
	}
	
	/**
	 * Called on every drag event with the pointer offset along the axis. In XOR mode, painting the
	 * same rectangle twice restores the pixels, so the first fill erases the ghost at the previous
	 * offset and the second draws one at the new offset. When no Graphics is available nothing is
	 * painted, but the offset is still recorded.
	 */
	void moveDivider(int position)
	{
		Graphics g = getGraphics();
		Dimension size;
		
		if (g != null)
		{
			g.setXORMode(java.awt.Color.gray);

			// Erase last divider
			size = divider.getSize();
			
			if (orientation == 0)
			{
				g.fillRect(dividerLocation + dragOffset, 0, size.width, size.height);
				g.fillRect(dividerLocation + position, 0, size.width, size.height);
			}
			else
			{
				g.fillRect(0, dividerLocation + dragOffset, size.width, size.height);
				g.fillRect(0, dividerLocation + position, size.width, size.height);
			}
			
			g.dispose();
		}	
		
		dragOffset = position;
	}
	
	/**
	 * Only invalidates; the new location takes effect at the next validation.
	 */
	public void setDividerPosition(int dividerLocation)
	{
		this.dividerLocation = dividerLocation;
		invalidate();
	}
	
	int getDividerLocation()
	{
		return (dividerLocation);
	}

	int getDividerSize()
	{
		// When present, the bar is 5 pixels thick along the split axis.
		return (divider == null ? 0 : 5);
	}
	
	/**
	 * Keeps the first component in slot 0, the second in slot 1 and the bar in slot 2. The sizes
	 * array holds each slot's extent along the split axis and is refilled on every layoutContainer
	 * call.
	 */
	class SplitLayout implements LayoutManager2
	{
		protected SplitPane split;
		protected int[] sizes;
		protected Component[] components;
		
		SplitLayout(SplitPane split)
		{
			this.split = split;
			this.components = new Component[3];
			components[0] = components[1] = components[2] = null;
			sizes = new int[3];
		}
		
		// HORI: width; VERT: height
		protected int getPrimarySize(Component component)
		{
			// Without a bar, components[2] and divider are both null, so this branch gives the
			// empty slot a size of zero.
			if (component == divider)
				return (SplitPane.this.getDividerSize());
			// For the first component, a positive divider location wins over its preferred size.
			if (component == components[0] && SplitPane.this.getDividerLocation() > 0)
				return (SplitPane.this.getDividerLocation());
			else
				return (orientation == 0 ?
						   component.getPreferredSize().width :
						   component.getPreferredSize().height);
		}
		
		int getMinimumPrimarySize(Component component)
		{
			return (orientation == 0 ?
							component.getMinimumSize().width :
							component.getPreferredSize().height);
		}
		
		// HORI: width; VERT: height
		protected int getComponentPrimaryPosition(Component component)
		{
			if (component == components[0])
				return (SplitPane.this.getDividerLocation());
			else
				return (orientation == 0 ?
							component.getSize().width :
							component.getSize().height);
		}

		protected int getAvailablePrimarySize(Dimension containerSize, Insets insets)
		{
			if (insets == null)
				return (containerSize.width);
			else
				if (orientation == 0)
					return (containerSize.width - (insets.left + insets.right));
				else
					return (containerSize.height - (insets.top + insets.bottom));
		}

		protected int getLeadingInset(Insets insets)
		{
			if (insets != null)
				return (orientation == 0 ? insets.left : insets.top);
			else
				return (0);
		}

		/**
		 * Places the component at position along the split axis with the given extent and
		 * stretches it across the whole other axis, inside the insets.
		 */
		protected void setComponentBounds(Component component, int size, int position, Insets insets, Dimension containerSize)
		{
			if (insets != null)
				if (orientation == 0)
					component.setBounds(position, insets.top, size,
						containerSize.height - (insets.top + insets.bottom));
				else
					component.setBounds(insets.left, position,
						containerSize.width - (insets.left + insets.right), size);
			else
				if (orientation == 0)
					component.setBounds(position, 0, size, containerSize.height);
				else
					component.setBounds(0, position, containerSize.width, size);
		}

		/**
		 * The bar keeps its fixed size, the first component gets dividerLocation minus the leading
		 * inset, and the second gets whatever is left. For a 300-pixel-wide horizontal pane with
		 * no insets and a 5-pixel bar, location 100 gives extents 100, 5 and 195 at x = 0, 100 and
		 * 105.
		 */
		public void layoutContainer(Container container)
		{
			int      width, sep, first, position;
			Insets   insets;
			Dimension cSize;
			Component component;

			cSize = container.getSize();
			if (cSize.height <= 0 || cSize.width <= 0) return; // Nothing to layout

			insets = split.getInsets();
			width = getAvailablePrimarySize(cSize, insets);
			position = getLeadingInset(insets);

			first = split.getDividerLocation() - position;
			
			sizes[2] = getPrimarySize(components[2]);
			sep = width - sizes[2];
			
			// A location that is negative, or that leaves no room past the bar, gives the first
			// component all the space. In the example above, 400 gives 295 and 0, and the stored
			// location is rewritten to 295.
			if (first >= 0 && first < sep)
				sizes[0] = first;
			else
			{
				sizes[0] = sep;
				split.setDividerPosition(sizes[0]);
			}
			
			sizes[1] = sep - sizes[0]; 

			for (int i = 0; i != 3; i += 2)   // visits left, divider, then right
			{
				// Assigning i % 3 turns 4 into 1, so the second component comes last; the next
				// step makes i equal 3 and ends the loop.
				component = components[i = (i % 3)];
				if (component != null)
				{
					setComponentBounds(component, sizes[i], position, insets, cSize);
					position += sizes[i];
				}
			}
		}

		/**
		 * Only a null constraint reaches the exception; a non-null string matching none of the
		 * names leaves every slot unchanged. The -1 sizes are placeholders that layoutContainer
		 * overwrites.
		 */
		public void addLayoutComponent(String constraints, Component component)
		{
			boolean ok = true;  

			if (constraints != null)
			{
				if (constraints.equals(DIVIDER))
				{
					components[2] = component;
					sizes[2] = -1;
				}
				else 
					if (constraints.equals(LEFT) || constraints.equals(TOP))
					{
						components[0] = component;
						sizes[0] = -1;
					}
					else 
						if (constraints.equals(RIGHT) || constraints.equals(BOTTOM))
						{
							components[1] = component;
							sizes[1] = -1;
						}
			}
			else
				ok = false;

			if (!ok)
				throw new IllegalArgumentException("cannot add to layout: unknown constraint: " + constraints);
		}

		/**
		 * Minimum sizes add up along the split axis and the largest wins across it; the insets are
		 * then added on both axes.
		 */
		public Dimension minimumLayoutSize(Container container)
		{
			Dimension dim, temp;
			Insets insets;
			int resSize, secSize;

			resSize = secSize = 0;

			insets = split.getInsets();

			for (int i = 0; i < 3; i += 1)
				if (components[i] != null)
				{
					temp = components[i].getMinimumSize();
					resSize = orientation == 0 ? resSize + temp.width : Math.max(resSize, temp.width);
					secSize = orientation == 0 ? Math.max(secSize, temp.height) : secSize + temp.height;
				}

			if (insets != null)
			{
				resSize += insets.left + insets.right;
				secSize += insets.bottom + insets.top;
			}

			dim = new Dimension(resSize, secSize);

			return (dim);
		}

		/**
		 * Widths add up and the largest height wins, whatever the orientation; the insets are then
		 * added.
		 */
		public Dimension preferredLayoutSize(Container container)
		{
			Dimension dim, temp;
			Insets insets;

			int resSize, secSize;

			resSize = secSize = 0;

			insets = split.getInsets();

			for (int i = 0; i < 3; i += 1)
				if (components[i] != null)
				{
					temp = components[i].getPreferredSize();
					resSize += temp.width;
					secSize = Math.max(secSize, temp.height);
				}

			if (insets != null)
			{
				resSize += insets.left + insets.right;
				secSize += insets.bottom + insets.top;
			}

			dim = new Dimension(resSize, secSize);

			return (dim);
		}

		/**
		 * Clearing the slot makes layoutContainer skip it.
		 */
		public void removeLayoutComponent(Component component)
		{
			for (int i = 0; i < 3; i += 1)
			{
				if (components[i] == component)
				{
					components[i] = null;
					sizes[i] = 0;
				}
			}
		}

		public void addLayoutComponent(Component component, Object constraints)
		{
			if (constraints == null || constraints instanceof String)
				addLayoutComponent((String)constraints, component);
			else
				throw new IllegalArgumentException("cannot add to layout: constraint must be a string (or null)");
		}

		public float getLayoutAlignmentX(Container container) 
		{
			return 0.0f;
		}

		public float getLayoutAlignmentY(Container container) 
		{
			return 0.0f;
		}

		/**
		 * Nothing here needs discarding, because layoutContainer recomputes every extent on each
		 * pass.
		 */
		public void invalidateLayout(Container container) 
		{ 
		}

		public Dimension maximumLayoutSize(Container container)
		{
			return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}
	}
}
