/*
 * Sets up a Box for a table row whose layout is a TablePainter set in the constructor; the row
 * reports itself as a leaf, and getSelf returns the row itself.
 */
package com.quavatec.xml.layout;

import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;

/**
 * Row is responsible for arranging a set of cells.
 */
public class Row extends Box
{
  public Row (LayoutFactory factory,
              Node node,
              Box2 parent,
              GrowableArray absoluteBoxes)
  {
    super (factory, node, parent, absoluteBoxes, false);
    layout = new TablePainter (this);
  }

  public int getKind()
  {
    return TYPE_ROW;
  }

  protected boolean isLeaf()
  {
    return true;
  }

  public Box getSelf()
  {
    return this;
  }
}
