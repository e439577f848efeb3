package com.quavatec.xml.layout;

import com.quavatec.css.FontSpec;
import com.quavatec.xml.dom.Node;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The box of a line break (&lt;br&gt;): it ends the line it is put in and
 * is as high as a line of its font.
 */
public class BreakBox extends Box2 {

  public BreakBox(Node node, Box2 parent) {
    super(node, parent);
  }

  FontMetrics metrics() {
    return FontSpec.getFontMetrics(getStyle().createFont());
  }

  public int getKind() {
    return 64;
  }

  public int getWidth(int axis) {
    return axis == 0 ? 0 : metrics().getHeight();
  }

  protected float getFloat(int axis) {
    FontMetrics fm = metrics();
    return axis == 0 ? 0f : (float) fm.getAscent() / fm.getHeight();
  }

  public void paint(Graphics g) {
  }
}
