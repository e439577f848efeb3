/*
 * Paints a fixed rectangle, either as a solid fill or as four beveled border edges. The rectangle
 * is stored relative to the position each call supplies. Both public methods add the stored origin
 * to the caller's x and y, so one painter can be reused wherever its box moves. Each edge is drawn
 * as one-pixel lines, one per unit of its width, stepping inward. An edge whose width is zero or
 * whose color is null is skipped.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.BorderSpec;
import java.awt.Color;
import java.awt.Graphics;

public class BevelPainter implements Painter
{
    /**
     * Offset of the rectangle from the x and y passed to fill and drawBorder; width and height
     * below are its size in pixels.
     */
    private int originX;
    private int originY;
    private int width;
    private int height;

    public BevelPainter(int x, int y, int cx, int cy)
    {
        originX = x;
        originY = y;
        width = cx;
        height = cy;
    }

    public void fill(Graphics g, Color color, int x, int y)
    {
        g.setColor(color);
        g.fillRect(x + originX, y + originY, width, height);
    }

    public void drawBorder(Graphics g, BorderSpec border, int x, int y)
    {
        drawEdges(g, x + originX, y + originY, width, height, border);
    }

    /**
     * Edges are drawn left, right, bottom, top in that order, so the top and bottom lines paint
     * over the ends of the side lines. Side edges run the full height, while each inner bottom or
     * top line is one pixel shorter at both ends, which gives diagonal corner joins. Any style
     * other than 12, 14, 15, 16 and 17 draws nothing for that edge. The shades are swapped between
     * left/top and right/bottom: style 16 is dark on the left and top and plain on the right and
     * bottom, and 17 is the reverse.
     */
    private void drawEdges(Graphics g, int x, int y, int cx, int cy, BorderSpec b)
    {
        // right and bottom are the last pixel inside the box: with x 10 and cx 20, right is 29.
        int right = x + cx - 1;
        int bottom = y + cy -1;
        int left = x;
        int top = y;
        int lw = b.leftWidth;
        int tw = b.topWidth;
        int rw = b.rightWidth;
        int bw = b.bottomWidth;
        Color color;
        // styles 14 and 15 paint the outer half of an edge in one shade and the rest in the other
        if (lw > 0 && (color = b.leftColor) != null) {
            int i = 0;
            switch(b.leftStyle) {
                case 12:
                case 17:
                    g.setColor(color);
                    for (; i < lw; ++ i)
                        g.drawLine(left + i, top, left + i, bottom);
                    break;
                case 14:
                    // Every shaded part uses the given color passed through Color.darker twice.
                    g.setColor(color.darker().darker());
                    for (int w = lw >> 1; i < w; ++ i)
                        g.drawLine(left + i, top, left + i, bottom);
                    g.setColor(color);
                    for (; i < lw; ++ i)
                        g.drawLine(left + i, top, left + i, bottom);
                    break;
                case 15:
                    g.setColor(color);
                    for (int w = lw >> 1; i < w; ++ i)
                        g.drawLine(left + i, top, left + i, bottom);
                    g.setColor(color.darker().darker());
                    for (; i < lw; ++ i)
                        g.drawLine(left + i, top, left + i, bottom);
                    break;
                case 16:
                    g.setColor(color.darker().darker());
                    for (; i < lw; ++ i)
                        g.drawLine(left + i, top, left + i, bottom);
                    break;
            }
        }
        if (rw > 0 && (color = b.rightColor) != null) {
            int i = 0;
            // The right edge grows leftward from column right, so with rw 3 it covers right,
            // right-1 and right-2.
            switch(b.rightStyle) {
                case 12:
                case 16:
                    g.setColor(color);
                    for (; i < rw; ++ i)
                        g.drawLine(right - i, top, right - i, bottom);
                    break;
                case 14:
                    g.setColor(color);
                    for (int w = rw >> 1; i < w; ++ i)
                        g.drawLine(right - i, top, right - i, bottom);
                    g.setColor(color.darker().darker());
                    for (; i < rw; ++ i)
                        g.drawLine(right - i, top, right - i, bottom);
                    break;
                case 15:
                    g.setColor(color.darker().darker());
                    for (int w = rw >> 1; i < w; ++ i)
                        g.drawLine(right - i, top, right - i, bottom);
                    g.setColor(color);
                    for (; i < rw; ++ i)
                        g.drawLine(right - i, top, right - i, bottom);
                    break;
                case 17:
                    g.setColor(color.darker().darker());
                    for (; i < rw; ++ i)
                        g.drawLine(right - i, top, right - i, bottom);
                    break;
            }
        }
        if (bw > 0 && (color = b.bottomColor) != null) {
            int i = 0;
            // Line i of the bottom edge runs from left+i to right-i on row bottom-i, so each inner
            // line starts and ends one pixel further in.
            switch (b.bottomStyle) {
                case 12:
                case 16:
                    g.setColor(color);
                    for (; i < bw; ++ i)
                        g.drawLine(left + i, bottom - i, right - i, bottom - i);
                    break;
                case 14:
                    g.setColor(color);
                    for (int w = bw >> 1; i < w; ++ i)
                        g.drawLine(left + i, bottom - i, right - i, bottom - i);
                    g.setColor(color.darker().darker());
                    for (; i < bw; ++ i)
                        g.drawLine(left + i, bottom - i, right - i, bottom - i);
                    break;
                case 15:
                    g.setColor(color.darker().darker());
                    for (int w = bw >> 1; i < w; ++ i)
                        g.drawLine(left + i, bottom - i, right - i, bottom - i);
                    g.setColor(color);
                    for (; i < bw; ++ i)
                        g.drawLine(left + i, bottom - i, right - i, bottom - i);
                    break;
                case 17:
                    g.setColor(color.darker().darker());
                    for (; i < bw; ++ i)
                        g.drawLine(left + i, bottom - i, right - i, bottom - i);
                    break;
            }
        }
        if (tw > 0 && (color = b.topColor) != null) {
            int i = 0;
            // The top edge is drawn last, so its colors are the ones left visible where it meets
            // the side edges.
            switch(b.topStyle) {
                case 12:
                case 17:
                    g.setColor(color);
                    for (; i < tw; i ++)
                        g.drawLine(left + i, top + i, right - i, top + i);
                    break;
                case 14:
                    g.setColor(color.darker().darker());
                    for (int tw2 = tw >> 1; i < tw2; i ++)
                        g.drawLine(left + i, top + i, right - i, top + i);
                    g.setColor(color);
                    for (; i < tw; i ++)
                        g.drawLine(left + i, top + i, right - i, top + i);
                    break;
                case 15:
                    g.setColor(color);
                    for (int tw2 = tw >> 1; i < tw2; i ++)
                        g.drawLine(left + i, top + i, right - i, top + i);
                    g.setColor(color.darker().darker());
                    for (; i < tw; i ++)
                        g.drawLine(left + i, top + i, right - i, top + i);
                    break;
                case 16:
                    g.setColor(color.darker().darker());
                    for (; i < tw; i ++)
                        g.drawLine(left + i, top + i, right - i, top + i);
                    break;
            }
        }
    }
}
