/*
 * Paints an oval at a stored position, shifted by the given offsets: fill uses the given color,
 * and drawBorder outlines it in one color taken from the border.
 */
package com.quavatec.xml.layout;

import java.awt.Color;
import java.awt.Graphics;

import com.quavatec.css.BorderSpec;

public class OvalMarker implements Painter 
{
    private int x, y, width, height;
    
    public OvalMarker(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
    
    public void fill(Graphics g, Color fillColor, int xOffset, int yOffset)
    {
        g.setColor(fillColor);
        // The stored width and height are doubled, so the bounding box is twice their size.
        g.fillOval(xOffset + x, yOffset + y, width << 1, height << 1);
    }
    
    public void drawBorder(Graphics g, BorderSpec b, int xOffset, int yOffset)
    {
        // Takes the first non-null color in left, top, right, bottom order; when none is set,
        // nothing is drawn.
        Color color = null;
        if (b.leftColor != null)
            color = b.leftColor;
        else if (b.topColor != null)
            color = b.topColor;
        else if (b.rightColor != null)
            color = b.rightColor;
        else if (b.bottomColor != null)
            color = b.bottomColor;
        
        if (color != null)
        {
            g.setColor(color);
            g.drawOval(xOffset + x, yOffset + y, width << 1, height << 1);
        }
    }
}
