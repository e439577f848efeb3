/*
 * Reads a style's background color and border properties once, at construction, and later paints
 * them through its owner Painter. A null owner, or a missing color or image, turns the matching
 * paint call into a no-op.
 */
package com.quavatec.xml.layout;

import java.awt.Color;
import java.awt.Graphics;

import com.quavatec.settings.ColorResolver;
import com.quavatec.style.Border;
import com.quavatec.style.Length;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;

/**
 * Provides methods for painting background color and images.
 * The class interprets the background color and image
 * properties of a <code>PropertySet</code>.
 */

public class BackgroundPainter
{
	private Color background;
	private Border image;
	private Painter owner;
	
	public BackgroundPainter(PropertySet style, Painter painter, ColorResolver colors)
	{
		owner = painter;
		loadStyle(style, colors);
	}
	
	private void loadStyle(PropertySet style, ColorResolver colors)
	{
		Length propertyValue = style.get(PropertyKeys.BACKGROUND_COLOR);
		
		if (propertyValue != null)
		{
			int index = propertyValue.getValue();
			
			// Value 62 with unit 0 leaves the background null, so nothing is filled. Any other
			// value is resolved through colors.
			if (index == 62 && propertyValue.getUnit() == 0)
				background = null;
			else
				background = (Color) colors.resolve(index);
		}
		
		if (Border.hasBorderProperties(style))
			image = Border.fromRule(style, colors, null, 12);
	}
	
	public void setOwner(Painter painter)
	{
		owner = painter;
	}
	
	public void paintBackground(final Graphics g, final int mx, final int my)
	{
		if (owner != null && background != null)
			owner.fill(g, background, mx, my);
	}
	
	public void paintImage(final Graphics g, final int mx, final int my)
	{
		if (owner != null && image != null)
			owner.drawBorder(g, image, mx, my);
	}
}
