/*
 * Paints a shape's background or border at a given position, whatever the shape.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.BorderSpec;
import java.awt.Color;
import java.awt.Graphics;

public interface Painter
{
    void fill(Graphics g, Color color, int x, int y);
    void drawBorder(Graphics g, BorderSpec b, int x, int y);
}
