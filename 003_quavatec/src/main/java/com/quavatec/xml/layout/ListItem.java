/*
 * Lays out a list item as a row of two slots: an outside marker or null, followed by a
 * TableCellBox that holds the item's content. An inside marker is inserted into that cell instead.
 * The marker style comes from the HTML type and image attributes and from list-style properties.
 * The marker text uses the item's position among its ListItem siblings plus the ordinal offset.
 * Sizing, painting and offsets go to the row layout, or straight to the cell when no layout is
 * set.
 */
package com.quavatec.xml.layout;

import com.quavatec.resource.ColorResolver;
import com.quavatec.html.HtmlTables;
import com.quavatec.style.CssParser;
import com.quavatec.style.CssValue;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;
import com.quavatec.xml.PrefixMapping;
import com.quavatec.xml.node.Node;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.net.URL;

/**
 * Renders a list item and its marker.
 */
public 	class ListItem extends ContainerBox
{
	int listType, ordinal;
	URL imageUrl;
	boolean markerOutside;
	TableCellBox contentBox;
	
	public ListItem(RendererFactory factory, Node element, RenderBox p, ColorResolver c)
	{
		super(factory, element, p, c);
	}
		
  	/**
  	 * Children are detached first, while the array still holds them, and then every reference to
  	 * layout, parent and element is cleared.
  	 */
  	protected void detach()
	{
		contentBox = null;
		
		// detach the children
		for (int i = 0; i < childCount; i++)
		{
			if (children[i] != null)
				children[i].detach();
		}
		children = null;
		childCount = 0;
		
		if (content != null)
		{
			content.dispose();
			content = null;
		}	
		backgroundImage = null;
		parent = null;	
		element = null;	
	}
	
	protected void createChildren(RendererFactory factory, ColorResolver resolver)
	{
		contentBox = new TableCellBox(factory, this, resolver, element);		
		ImageBorder marker = null;
		
		content = new RowLayout(this);
		
		// list type 8 means no marker
		boolean hasImage = !markerOutside && (listType != 8), 
			hasPseudo = (listType != 8);
			
		// Type 8 means no marker, so slot 0 stays null and setOrdinal skips it.
		if (hasPseudo)
		{
			marker = createMarker();
				   
			// an inside marker goes into the content box
			if (!markerOutside)
			{
				// An inside marker becomes part of the cell's content, which leaves slot 0 null.
				contentBox.insertChild(marker);
				marker = null;
			}		
		}				
			
		// slot 0 holds an outside marker, slot 1 the content
		children = new RenderBox[2];
		children[0] = marker;
		children[1] = contentBox;		
		childCount = 2;
	}  	
  	
  	private ImageBorder createMarker()
  	{
		ImageBorder marker = new ImageBorder(this);
		
		// An image URL takes precedence over the type; types 65 to 67 draw the marker through a
		// border mode, and every other type draws text.
		if (imageUrl != null)
			marker.setImageUrl(imageUrl);
		else if (listType == 65
			|| listType == 66
			|| listType == 67)
		{
			marker.setBorderMode(listType);
		}	
		else
			marker.setImageText(getMarkerText());
		return marker;			
	}
  	
  	protected void parseAttributes(ColorResolver resolver)
  	{
		String value = element.getAttribute(PrefixMapping.html.namespace, "type");

	    if (value != null)
	    {
	      // A type that does not parse is ignored; a parsed one is stored as a style override on
	      // the element.
	      CssValue type = CssValue.parseListStyleType ( value );
	      if ( type != null )
			element.getStyleOverrides().put(PropertyKeys.listStyleType.intValue(), 
			  type, 2);
	    }
		
	    value = element.getAttribute(PrefixMapping.html.namespace, "image");

	    if (value != null)
	    {
	      try
			{	    	
				// The image attribute is resolved against the content type's base URL; a bad URL
				// leaves no image.
				imageUrl = new URL((URL)getContentType().getProperty("base"), value);
			}
			catch (Exception ex)
			{
				imageUrl = null;
			}
	    } 
	   	// listType ends at 8 here, so no marker is drawn until applyStyle reads a list-style-type.
	   	listType = 8;     
  	}
  
  	public void applyStyle(PropertySet properties, ColorResolver resolver)
	{
		CssValue type = properties.get(PropertyKeys.listStyleType.intValue());
	
		if (type != null) 
			listType = type.getValue();
	    
		CssValue value = properties.get(PropertyKeys.listStyleImage.intValue());
	    
		// unit 22 refers to a url(...) value
		if (value != null && value.getUnit() == 22)
		{
			String text = CssParser.extractArgument((String)resolver.lookup(value.getValue()));
			
			try
			{				
				// A URL that fails to parse is ignored, and any earlier imageUrl is kept.
				imageUrl = new URL((URL)getContentType().getProperty("base"), text);
			}
			catch (Exception ex)
			{
			}	
		}

		value = properties.get(PropertyKeys.listStylePosition.intValue());
		// Position value 64 keeps the marker inside; any other value, or no value at all, puts it
		// outside.
		if (value != null)
			markerOutside = value.getValue() != 64;
		else
			markerOutside = true;
		    
		super.applyStyle(properties, resolver);
	}
	
	public void setOrdinal(int i)
	{
		ordinal = i;
		// Slot 0 is set only for an outside marker; when it draws text, that text is refreshed
		// because it depends on the ordinal.
		if (children[0] != null && imageUrl == null
			&& listType != 65 && listType != 66 && listType != 67)
			((ImageBorder)children[0]).setImageText(getMarkerText()); 
	}
		
	public void setChildSize(int width, int height)
	{
	  	if (content == null)
			contentBox.setChildSize(width, height);
	  	else
			content.setExtent(width, height);
	}
	
	public int getMeasure(int nominalWidth)
	{
		return content == null ? contentBox.getMeasure(nominalWidth) 
		  : content.measureHeight(nominalWidth);
	}
	
	public int measure(int nominalWidth)
	{
		return content == null ? contentBox.measure(nominalWidth)
		  : content.getPreferredHeight(nominalWidth);
	}
   				
	protected boolean hasFlag(int flag)
	{
		return contentBox.hasFlag(flag);
	}	  	
	
	public RenderBox findBoxFor(Node n)
	{
		// The search runs depth first and skips the null marker slot.
		if (n == element)
			return this;
			
		RenderBox child;
		int i, size = getChildCount();
		
		for (i = 0; i < size; i++)
		{
			if ((child = getChild(i)) != null
			  && ((child = child.findBoxFor(n)) != null))
				return child;
		}
		return null;
	}
	
	public int getKind()
	{
		return 48;
	}
	
  	public void setOffset(int tx, int ty)
	{
		offsetX = tx;
		offsetY = ty;
	
		if (content != null)
			content.moveTo(tx, ty);
		else
			contentBox.setOffset(tx, ty);
	}	
	
	public void paint(Graphics g, Rectangle clip)
	{
		if (content != null)
			content.paint(g, clip, offsetX, offsetY);
		else
			contentBox.paint(g, clip);
	}

	public Rectangle getBounds()
	{
		return content != null ? super.getBounds()
		  : contentBox.getBounds();
	}
  
  	String getMarkerText()
  	{
	    String text = null;
	    int n = getOrdinal();

	    switch (listType)
	    {
	    case 68: // numeral
	      text = String.valueOf(n);
	      break;
	      
	    case 69:
	    	text = HtmlTables.toNumeralCode(n);
	    	break;
			
	    case 70:
	    	text = HtmlTables.toNumeralCode(n).toUpperCase();
	    	break;
	
	    case 71: // alphabet
	      // Past 26 the marker uses two letters: 27 gives aa, 28 gives ab, 52 gives az and 53
	      // gives ba.
	      if (n > 26)
	      {
			text = new StringBuffer().append(String.valueOf((char)('a' + ((n - 1) / 26) - 1)))
			  .append(String.valueOf((char)('a' + ((n - 1) % 26)))).toString();
	      }	
	      else
	 	    text = String.valueOf((char)('a' + n - 1));
	      break;
	      
	    case 72:  // alphabet uc
	      if (n > 26)
	      {
	    	text = new StringBuffer().append(String.valueOf((char)('A' + ((n - 1) / 26) - 1)))
			  .append(String.valueOf((char)('A' + ((n - 1) % 26)))).toString();
	      }
	      else
	 	    text = String.valueOf((char)('A' + n - 1));
	    }
	    
    	// A period always follows the text, so item 3 under type 68 reads "3.".
    	return new StringBuffer().append(text).append(".").toString();
  	}
  	  
  	int getOrdinal()
  	{
	    // Counts the ListItem siblings before this one, so the third item with ordinal 0 gets 3;
	    // siblings of other kinds do not count.
	    int ord = 1;
	    RenderBox p = parent;
	    // count previous siblings of us as the start position
	    
	    for (int i = 0, lim = p.getChildCount(); i < lim; i++)
	    {
			RenderBox c = p.getChild(i);
			
			if (c == this)
				break;
			if (c instanceof ListItem)
				ord++;
	    }
	    
	    return ord + ordinal;
  	}
}
