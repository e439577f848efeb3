/*
 * Lays out a list item as two children, a marker box and a content Box, arranged by a PairLayout.
 * onStylesApplied copies the HTML type and image attributes into the node's data, applyRule reads
 * the list-style type, image and position, and buildChildren then builds the marker from those
 * fields. Marker text is numbered by counting earlier ListMarker siblings and adding counter.
 * Sizing, positioning and painting go through the layout, or straight to the content box when no
 * layout is set.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.CssConstants;
import com.quavatec.css.CssValue;
import com.quavatec.css.CssValues;
import com.quavatec.css.PropertyMap;
import com.quavatec.html.HtmlUtil;
import com.quavatec.util.GrowableArray;
import com.quavatec.xml.Namespace;
import com.quavatec.xml.dom.Node;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.net.URL;

/**
 * A ListMarker to represent the marker type of a list item.
 */
public class ListMarker extends CompositeBox
{
  /**
   * Chooses how createImageBox and formatMarker build the marker; with 8, buildChildren creates no
   * marker box at all.
   */
  int markerType;
  /* Offset added to the item number.
  */
  int counter;
  /**
   * Resolved against the document's "base" property; when set, it takes precedence over every
   * marker type.
   */
  URL imageUrl;
  /**
   * False only when the list-style-position value is 64; the marker is then handed to the content
   * box instead of becoming a child.
   */
  boolean visible;
  /* The box that holds the item content.
  */
  Box content;

  public ListMarker (LayoutFactory factory,
                     Node node,
                     Box2 parent,
                     GrowableArray absoluteBoxes)
  {
    super (factory, node, parent, absoluteBoxes);
  }

  /**
   * Detaches children recursively before dropping the array, then disposes the layout, so no box
   * keeps links back into this one.
   */
  protected void detach()
  {
    content = null;

    for (int i = 0; i < childCount; ++i)
    {
      if (children[i] != null)
        children[i].detach();
    }

    children = null;
    childCount = 0;

    if (layout != null)
    {
      layout.dispose();
      layout = null;
    }

    backgroundImage = null;
    parent = null;
    node = null;
  }

  protected void buildChildren (LayoutFactory factory,
                                GrowableArray absoluteBoxes)
  {
    content = new Box (factory, this, absoluteBoxes, node);

    MarkerBox mark = null;

    // The layout is always set here, so the null-layout branches in the other methods apply only
    // before buildChildren runs or after detach.
    layout = new PairLayout (this);


    if (markerType != 8)
    {
      mark = createImageBox();

      if (!visible)
      {
        content.setMarker (mark);
        mark = null;
      }
    }

    // Slot 0 holds the marker or null, and slot 1 the content; setCounter and findBox check slot 0
    // for null.
    children = new Box2 [2];
    children[0] = mark;
    children[1] = content;
    childCount = 2;
  }

  private MarkerBox createImageBox()
  {
    MarkerBox mark = new MarkerBox (this);

    if (imageUrl != null)
    {
      mark.setImageUrl (imageUrl);
    }
    else if (markerType == 65 ||
             markerType == 66 ||
             markerType == 67)
    {
      // These marker types are passed to the marker box as they are.
      mark.setMarkerType (markerType);
    }
    else
    {
      mark.setText (formatMarker());
    }

    return mark;
  }

  protected void onStylesApplied (GrowableArray absoluteBoxes)
  {
    // A type attribute that does not parse as a list style is ignored.
    String s = node.getAttributeNS (Namespace.HTML.uri, "type");

    if (s != null)
    {
      CssValue value = CssValue.parseListStyle (s);

      if (value != null)
      {
        PropertyMap values = node.ensureUserData();

        values.setEntry (CssConstants.KEY_LIST_STYLE_TYPE.intValue(), value, 2);
      }
    }

    s = node.getAttributeNS (Namespace.HTML.uri, "image");

    if (s != null)
    {
      try
      {
        // Any exception, such as a relative path with no usable base, leaves imageUrl null.
        imageUrl = new URL ((URL)getDocument().getProperty ((Object)"base"), s);
      }
      catch (Exception ex)
      {
        imageUrl = null;
      }
    }

    // Resets the type after the attributes are read; applyRule changes it only when the map has a
    // list-style-type entry.
    markerType = 8;
  }

  public void applyRule (PropertyMap properties, GrowableArray absoluteBoxes)
  {
    CssValue lst = properties.getEntry (CssConstants.KEY_LIST_STYLE_TYPE.intValue());

    if (lst != null)
    {
      markerType = lst.getValue();
    }

    CssValue image = properties.getEntry (CssConstants.KEY_LIST_STYLE_IMAGE.intValue());

    // Only values of type 22 carry an image: their value indexes a string in absoluteBoxes, and
    // the text inside its parentheses is the URL. A failed URL keeps the previous imageUrl.
    if (image != null && image.getType() == 22)
    {
      String s = CssValues.parenthesisContent ((String)absoluteBoxes.get (image.getValue()));

      try
      {
        imageUrl = new URL ((URL)getDocument().getProperty ((Object)"base"), s);
      }
      catch (Exception ex)
      {}
    }

    lst = properties.getEntry (CssConstants.KEY_LIST_STYLE_POSITION.intValue());
    // A missing position entry counts as visible.
    visible = (lst != null) ? (lst.getValue() != 64) : true;

    super.applyRule (properties, absoluteBoxes);
  }

  /**
   * Regenerates the text only for a marker held as a child; a marker handed to the content box
   * keeps its old text.
   */
  public void setCounter (int c)
  {
    counter = c;

    if (children[0] != null)
      ((MarkerBox)children[0]).setText (formatMarker());
  }

  public void setSize (int width, int height)
  {
    if (layout == null)
      content.setSize (width, height);
    else
      layout.setSize (width, height);
  }

  public int getWidth (int axis)
  {
    return (layout == null) ?
           content.getWidth (axis) : layout.getBoxSize (axis);
  }

  public int getSizeFor (int axis)
  {
    return (layout == null) ?
           content.getSizeFor (axis) : layout.getIntrinsicSize (axis);
  }

  protected boolean hasExpandable (int axis)
  {
    return content.hasExpandable (axis);
  }

  public Box2 findBox (Node which)
  {
    if (which == node)
      return ListMarker.this;

    for (int count = getChildCount(), i = 0; i < count; ++i)
    {
      Box2 child = getChild (i);

      if (child == null)
        continue;

      Box2 h = child.findBox (which);

      if (h != null)
        return h;
    }

    return null;
  }

  public int getKind()
  {
    return TYPE_LIST_MARKER;
  }

  /* the marker lines up with the top of the item, also in a middle-aligned cell */
  protected float getFloat (int axis)
  {
    // Horizontal placement follows the parent, while the vertical ratio of 0 pins the marker to
    // the top.
    return (axis == 0) ? parent.getFloat (0) : 0f;
  }

  public void setOrigin (int x, int y)
  {
    originX = x;
    originY = y;

    if (layout != null)
    {
      layout.setPosition (x, y);
    }
    else
    {
      content.setOrigin (x, y);
    }
  }

  public void paint (Graphics g)
  {
    if (layout != null)
    {
      layout.paintBlock (g, originX, originY);
    }
    else
    {
      content.paint (g);
    }
  }

  public Rectangle getRect()
  {
    return (layout != null) ?
           super.getRect() : content.getRect();
  }

  String formatMarker()
  {
    String s = null;
    // the position among the list items of the same parent
    int count = computeNumber();

    switch (markerType)
    {
      case 68:
        s = String.valueOf (count);
      break;

      case 69:
        s = HtmlUtil.toRoman (count);
      break;

      case 70:
        s = HtmlUtil.toRoman (count).toUpperCase();
      break;

      case 71:
        // Two letters are built from count - 1; for example, 28 gives (27 / 26 - 1) = 0, so "a",
        // then 27 % 26 = 1, so "b", which makes "ab".
        if (count > 26)
        {
          s = String.valueOf ((char)('a' + ((count - 1) / 26 - 1))) +
              String.valueOf ((char)('a' + (count - 1) % 26));
        }
        else
        {
          s = String.valueOf ((char)('a' + (count - 1)));
        }

      break;

      case 72:
        if (count > 26)
        {
          s = String.valueOf ((char)('A' + ((count - 1) / 26 - 1))) +
              String.valueOf ((char)('A' + (count - 1) % 26));
        }
        else
        {
          s = String.valueOf ((char)('A' + (count - 1)));
        }

      break;

    }

    return s + ".";
  }

  /**
   * Starts at 1 and adds one for each ListMarker sibling before this one; other siblings are
   * skipped. For example, the third marker with counter 10 gives 3 + 10 = 13.
   */
  int computeNumber()
  {
    int number = 1;

    for (int n = parent.getChildCount(), i = 0; i < n; ++i)
    {
      Box2 h = parent.getChild (i);

      if (h == this)
      {
        break;
      }
      else if (h instanceof ListMarker)
      {
        ++number;
      }
    }

    return number + counter;
  }
}
