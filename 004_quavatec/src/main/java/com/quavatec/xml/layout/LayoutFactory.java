package com.quavatec.xml.layout;

import com.quavatec.html.layout.EmbedLayoutFactory;
import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;

/**
 * LayoutFactory creates the layout managers for each DOM node in a document.
 */
public abstract class LayoutFactory
{
  static LayoutFactory defaultFactory = new EmbedLayoutFactory();

  /**
   * Returns the default factory; the name is not used.
   */
  public static LayoutFactory forName (String rules)
  {
    return defaultFactory;
  }

  /**
   * This method creates a Box for a specific document node.
   */
  public abstract Box2 createNode (Node node, Box2 parent, GrowableArray absoluteBoxes);

  /**
   * Creates a table row box for the node.
   */
  public Box2 create (Node node, Box2 parent, GrowableArray absoluteBoxes)
  {
    return new Row (this, node, parent, absoluteBoxes);
  }
}
