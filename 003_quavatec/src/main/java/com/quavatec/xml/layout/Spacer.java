/*
 * Stands in a table row as a cell that takes no space, draws nothing and has no border. It keeps
 * only the offsets set through setOffset.
 */
package com.quavatec.xml.layout;

import com.quavatec.LengthResolver.ColorResolver;
import com.quavatec.style.Border;
import com.quavatec.style.Length;
import java.awt.Graphics;
import java.awt.Rectangle;

public class Spacer extends TableCell
{
    public Spacer(RenderBox parent, int colSpan)
    {
        super(parent);
        this.colspan = colSpan;
    }

    protected void applyAttributes2(ColorResolver colorResolver)
    {
    }

    public int getMeasure(int axis)
    {
        return 0;
    }

    void setBackground(Border b)
    {
    }

    void setBorders(Length length)
    {
    }

    /**
     * Every border index gets style type 2.
     */
    int getBorderStyleType(int idx)
    {
        return 2;
    }

    int getBorderWidth()
    {
        return 0;
    }

    /**
     * Returns offsetX, and getWidthHint returns offsetY; both are exactly the values last passed
     * to setOffset.
     */
    public int getBaseline()
    {
        return offsetX;
    }

    public int getWidthHint()
    {
        return offsetY;
    }

    boolean hasVerticalAlign()
    {
        return false;
    }

    public void setOffset(int x, int y)
    {
        offsetX = x;
        offsetY = y;
    }

    public void paint(Graphics g, Rectangle bounds)
    {
    }

}
