/*
 * Shows a list item's marker as an image, a text or a drawn bullet, measured with the font metrics
 * of its style. Across (axis 0), the width is the content plus one space as a gap. Down (axis 1),
 * it is the line height, or the image height if that is taller. Painting also tries the image,
 * then the text, then the bullet.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.FontSpec;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;
import javax.imageio.ImageIO;

/**
 * The marker of a list item: a bullet (disc 65, circle 66, square 67),
 * a number or letter text, or an image.
 */
public class MarkerBox extends Box2 {
  int markerType = 65;
  String text;
  Image image;
  int width, height;

  public MarkerBox(Box2 parent) {
    super(null, parent);
  }

  public void setImageUrl(URL url) {
    try {
      image = ImageIO.read(url);
    }
    catch (Exception ex) {
      // A failed read leaves image null, so the marker falls back to its text or bullet.
      image = null;
    }
  }

  public void setMarkerType(int type) {
    markerType = type;
    // Choosing a bullet type drops any earlier number or letter text, so only a later setText
    // brings a text back.
    text = null;
  }

  public void setText(String s) {
    text = s;
  }

  FontMetrics metrics() {
    return FontSpec.getFontMetrics(getStyle().createFont());
  }

  public int getWidth(int axis) {
    FontMetrics fm = metrics();
    if (axis == 1)
      return image != null ? Math.max(fm.getHeight(), image.getHeight(null)) : fm.getHeight();
    int gap = fm.charWidth(' ');
    if (image != null)
      return image.getWidth(null) + gap;
    // A bullet with ascent 12 and a 4-pixel space is 12 / 2 + 4 = 10 wide.
    return (text != null ? fm.stringWidth(text) : fm.getAscent() / 2) + gap;
  }

  public int getSizeFor(int axis) {
    return getWidth(axis);
  }

  protected float getFloat(int axis) {
    return 0f;
  }

  public void setSize(int w, int h) {
    width = w;
    height = h;
  }

  public Rectangle getRect() {
    return new Rectangle(originX, originY, width, height);
  }

  public void paint(Graphics g) {
    FontMetrics fm = metrics();
    g.setColor(getColor());
    if (image != null) {
      g.drawImage(image, originX, originY, null);
      return;
    }
    if (text != null) {
      g.setFont(fm.getFont());
      g.drawString(text, originX, originY + fm.getAscent());
      return;
    }
    int size = Math.max(4, fm.getAscent() / 2);
    // With ascent 12 and descent 4, size is 6 and y is originY + 12 - 6 - 2, a little above the
    // baseline.
    int y = originY + fm.getAscent() - size - fm.getDescent() / 2;
    // Any type other than 66 or 67 draws the filled disc; the circle uses size - 1 so its outline
    // stays inside the size-by-size square.
    if (markerType == 67)
      g.fillRect(originX, y, size, size);
    else if (markerType == 66)
      g.drawOval(originX, y, size - 1, size - 1);
    else
      g.fillOval(originX, y, size, size);
  }
}
