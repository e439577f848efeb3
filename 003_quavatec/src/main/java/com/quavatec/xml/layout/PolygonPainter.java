/*
 * Fills or outlines a polygon whose points are stored relative to the position each call supplies.
 * Both methods copy the points, shifted by x and y, into scratch arrays. These arrays are
 * allocated on first use and then reused, so the stored coordinates are never changed.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.BorderSpec;
import java.awt.Color;
import java.awt.Graphics;

public class PolygonPainter implements Painter
{
    private int[] xs;
    private int[] ys;
    /**
     * Shared by fill and drawBorder and sized to count; xs and ys must hold at least count points.
     */
    private int[] scratchX;
    private int[] scratchY;
    private int count;

    public PolygonPainter(int[] xpts, int[] ypts, int npts)
    {
        xs = xpts;
        ys = ypts;
        count = npts;
    }

    public void fill(Graphics g, Color color, int x, int y)
    {
        if (scratchX == null) {
            scratchX = new int[count];
            scratchY = new int[count];
        }
        for (int i = 0; i < count; ++ i) {
            scratchX[i] = xs[i] + x;
            scratchY[i] = ys[i] + y;
        }
        g.setColor(color);
        g.fillPolygon(scratchX, scratchY, count);
    }

    public void drawBorder(Graphics g, BorderSpec border, int x, int y)
    {
        Color color;
        // A polygon has a single outline, so the first non-null side color is used, in the order
        // left, top, right, bottom; if all four are null, nothing is drawn.
        if (border.leftColor != null)
            color = border.leftColor;
        else if (border.topColor != null)
            color = border.topColor;
        else if (border.rightColor != null)
            color = border.rightColor;
        else if (border.bottomColor != null)
            color = border.bottomColor;
        else
            color = null;
        if (color != null) {
            if (scratchX == null) {
                scratchX = new int[count];
                scratchY = new int[count];
            }
            for (int i = 0; i < count; ++ i) {
                scratchX[i] = xs[i] + x;
                scratchY[i] = ys[i] + y;
            }
            g.setColor(color);
            g.drawPolygon(scratchX, scratchY, count);
        }
    }
}
