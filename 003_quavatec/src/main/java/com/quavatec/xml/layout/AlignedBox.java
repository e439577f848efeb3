/*
 * A table cell box that turns the HTML align attribute into style overrides, matched
 * case-insensitively: bottom sets vertical alignment, and left and right set horizontal alignment.
 * applyStyle then caches the vertical alignment value, which getAlignSize returns.
 */
package com.quavatec.xml.layout;

import com.quavatec.resource.ColorResolver;
import com.quavatec.style.CssValue;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;
import com.quavatec.xml.PrefixMapping;
import com.quavatec.xml.node.Node;

public 	class AlignedBox extends TableCellBox
{
	int alignSize;
	
	public AlignedBox(RendererFactory factory, Node element, RenderBox p, ColorResolver c)
	{
		super(factory, element, p, c);
	}
		
	protected void parseAttributes(ColorResolver c)
	{
	    String align = element.getAttribute(PrefixMapping.html.namespace, "align");
    	
	    if (align != null)
	    {
			align = align.toLowerCase();
	    	
			// Any other align value, top included, leaves the styles unchanged.
			if (align.equals("bottom"))
		    	element.getStyleOverrides().put(PropertyKeys.verticalAlign.intValue(),
		      		CssValue.BOTTOM, 2);
			else if (align.equals("left"))
		    	element.getStyleOverrides().put(PropertyKeys.horizontalAlign.intValue(),
		      		CssValue.LEFT, 2);		
			else if (align.equals("right"))
		    	element.getStyleOverrides().put(PropertyKeys.horizontalAlign.intValue(),
		      		CssValue.RIGHT, 2);
	    }  	
	}	
		
  	public void applyStyle(PropertySet properties, ColorResolver resolver)
	{
		CssValue align = properties.getByKey(PropertyKeys.verticalAlign);
		// Without a vertical-align property the size falls back to 40. The field is set before the
		// superclass applies the remaining properties.
		alignSize = align == null ? 40 : align.getValue();
	    super.applyStyle(properties, resolver);
	}
  
  	int getAlignSize()
  	{
		return alignSize;	
  	}

	public int getKind()
	{
		return 528;
	}
}
