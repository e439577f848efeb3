/*
 * Reads the HTML align attribute and, when it says bottom (in any letter case), stores a
 * caption-side entry in the node's own property map. While rules are applied it caches the
 * caption-side value in alignment, or 40 when the map has none, before Box's own rule handling
 * runs; getAlignment returns that cached value.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.CssConstants;
import com.quavatec.css.CssValue;
import com.quavatec.css.PropertyMap;
import com.quavatec.util.GrowableArray;
import com.quavatec.xml.Namespace;
import com.quavatec.xml.dom.Node;

/**
 * Box with a caption side alignment.
 */
public class AlignedBox extends Box
{
  int alignment;

  public AlignedBox (LayoutFactory factory,
                     Node origin,
                     Box2 parent,
                     GrowableArray absoluteBoxes)
  {
    super (factory, origin, parent, absoluteBoxes);
  }

  protected void parseAttributes (GrowableArray boxes)
  {
    String s = node.getAttributeNS (Namespace.HTML.uri, "align");

    if (s != null && s.equalsIgnoreCase ("bottom"))
    {
      PropertyMap values = node.ensureUserData();

      values.setEntry (CssConstants.KEY_CAPTION_SIDE.intValue(), CssValue.bottom, 2);
    }
  }

  public void applyRule (PropertyMap properties, GrowableArray absoluteBoxes)
  {
    CssValue value = properties.getEntry (CssConstants.KEY_CAPTION_SIDE);
    alignment = (value == null) ? 40 : value.getValue();

    super.applyRule (properties, absoluteBoxes);
  }

  int getAlignment()
  {
    return alignment;
  }

  public int getKind()
  {
    return TYPE_ALIGNED_FLOW;
  }
}
