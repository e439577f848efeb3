package com.quavatec.xml.layout;

import com.quavatec.css.BorderSpec;
import com.quavatec.css.BoxSides;
import java.awt.Graphics;

/**
 * BoxSizer is responsible for arranging a set of boxes. The size of the
 * region available and the outer decoration (margin, padding) and special
 * width values are made available to the layout algorithm.<p>
 */
public abstract class BoxSizer
{
  /**
   * The index for the left margin in the array that describes cell sizes.
   */
  protected static final int MARGIN_LEFT = 3;
  /**
   * The index for the left padding.
   */
  protected static final int PADDING_LEFT = 1;
  /**
   * The index for the content area.
   */
  protected static final int CONTENT = 0;
  /**
   * The index for the right padding.
   */
  protected static final int PADDING_RIGHT = 2;
  /**
   * The index for the right margin.
   */
  protected static final int MARGIN_RIGHT = 4;
  /**
   * The index for the top margin in the array that describes vertical
   * cell offsets.
   */
  protected static final int MARGIN_TOP = 3;
  /**
   * The index for the top padding.
   */
  protected static final int PADDING_TOP = 1;
  /**
   * The index for the bottom padding.
   */
  protected static final int PADDING_BOTTOM = 2;
  /**
   * The index for the bottom margin.
   */
  protected static final int MARGIN_BOTTOM = 4;
  /**
   * The width of the children area.
   */
  int contentWidth;
  /**
   * The height of the children area.
   */
  int contentHeight;
  /**
   * Computed margins plus padding plus borders, horizontally.
   */
  int startOffset = -1;
  /**
   * Computed margins plus padding plus borders, vertically.
   */
  int contentTop;
  /**
   * The lengths of isolated box cells in the outer decoration. This array
   * holds content, padding and margin sizes. These cell sizes all are
   * defined for the x axis. The constants MARGIN_LEFT, PADDING_LEFT,
   * CONTENT (zero), a.s.o. are used to index the array.
   */
  protected int cellSizes[] = new int [5];
  /**
   * The vertical equivalent of cellSizes.
   */
  protected int cellOffsets[] = new int [5];
  /**
   * Cached sizes, in two dimensions.
   */
  protected int boxSize[] = new int [2];

  public abstract void setSize (int width, int height);

  public void dispose()
  {
  }

  /**
   * Distributes the available space over the content, padding and margin cells.
   */
  void layoutChildren (CompositeBox parent, int availableWidth, int availableHeight)
  {
    if (startOffset < 0)
    {
      computeSpacing (parent);
    }

    int verticalSpacing = 0;
    int horizontalSpacing = 0;
    int stretchFactor = 0;
    int width = cellSizes[CONTENT] = boxSize[0] - startOffset;
    int height = cellOffsets[CONTENT] = boxSize[1] - contentTop;

    if (parent.widthValue != null &&
        parent.widthValue.getType() == 1)
    {
      stretchFactor += parent.widthValue.getValue();
    }

    if (parent.marginBox != null)
    {
      int emPixels = parent.getStyle().getSize();
      BoxSides sides = parent.marginBox;

      if (sides.left != null)
      {
        if (sides.left.getType() == 1)
        {
          stretchFactor += sides.left.getValue();
          cellSizes[MARGIN_LEFT] = 0;
        }
        else
        {
          width += cellSizes[MARGIN_LEFT] = sides.left.toPixels (emPixels);
        }
      }

      if (sides.right != null)
      {
        if (sides.right.getType() == 1)
        {
          stretchFactor += sides.right.getValue();
          cellSizes[MARGIN_RIGHT] = 0;
        }
        else
        {
          width += cellSizes[MARGIN_RIGHT] = sides.right.toPixels (emPixels);
        }
      }

      if (parent.getFloatSide() != 0)
      {
        if (sides.top != null)
        {
          height += cellOffsets[MARGIN_TOP] = sides.top.toPixels (emPixels);
        }

        if (sides.bottom != null)
        {
          height += cellOffsets[MARGIN_BOTTOM] = sides.bottom.toPixels (emPixels);
        }
      }
    }

    if (parent.paddingBox != null)
    {
      int emPixels = parent.getStyle().getSize();
      BoxSides sides = parent.paddingBox;

      if (sides.left != null)
      {
        if (sides.left.getType() == 1)
        {
          stretchFactor += sides.left.getValue();
          cellSizes[PADDING_LEFT] = 0;
        }
        else
        {
          width += cellSizes[PADDING_LEFT] = sides.left.toPixels (emPixels);
        }
      }

      if (sides.right != null)
      {
        if (sides.right.getType() == 1)
        {
          stretchFactor += sides.right.getValue();
          cellSizes[PADDING_RIGHT] = 0;
        }
        else
        {
          width += cellSizes[PADDING_RIGHT] = sides.right.toPixels (emPixels);
        }
      }

      if (sides.top != null)
      {
        cellOffsets[PADDING_TOP] = sides.top.toPixels (emPixels);
        height += cellOffsets[PADDING_TOP];
      }

      if (sides.bottom != null)
      {
        cellOffsets[PADDING_BOTTOM] = sides.bottom.toPixels (emPixels);
        height += cellOffsets[PADDING_BOTTOM];
      }
    }

    if (parent.borderStyle != null)
    {
      BorderSpec bd = parent.borderStyle;

      horizontalSpacing = bd.leftWidth + bd.rightWidth;
      verticalSpacing = bd.topWidth + bd.bottomWidth;

      width += horizontalSpacing;
      height += verticalSpacing;
    }

    if (width > availableWidth)
    {
      // Too wide: the content gets what the other cells leave.
      int hspace = availableWidth - horizontalSpacing;

      for (int i = 1; i < 5;)
        hspace -= cellSizes[i++];

      cellSizes[CONTENT] = hspace;
    }
    else if (stretchFactor == 0)
    {
      cellSizes[CONTENT] += availableWidth - width;
    }
    else
    {
      // Share the free space among the relative values.
      int spare = availableWidth - width;

      if (parent.widthValue != null &&
          parent.widthValue.getType() == 1)
      {
        int factor = parent.widthValue.getValue();

        int share = (spare * factor) / stretchFactor;

        cellSizes[CONTENT] += share;
        spare -= share;
        stretchFactor -= factor;
      }


      if (parent.marginBox != null)
      {
        BoxSides sides = parent.marginBox;

        if (sides.left != null && sides.left.getType() == 1)
        {
          cellSizes[MARGIN_LEFT] = (spare * sides.left.getValue()) / stretchFactor;
        }

        if (sides.right != null && sides.right.getType() == 1)
        {
          cellSizes[MARGIN_RIGHT] = (spare * sides.right.getValue()) / stretchFactor;
        }
      }

      if (parent.paddingBox != null)
      {
        BoxSides sides = parent.paddingBox;

        if (sides.left != null && sides.left.getType() == 1)
        {
          cellSizes[PADDING_LEFT] = (spare * sides.left.getValue()) / stretchFactor;
        }

        if (sides.right != null && sides.right.getType() == 1)
        {
          cellSizes[PADDING_RIGHT] = (spare * sides.right.getValue()) / stretchFactor;
        }
      }
    }

    if (height > availableHeight)
    {
      int vspace = availableHeight - verticalSpacing;
      int i = 0;
      while (i < 5)
      {
        if (cellOffsets[i] > vspace)
        {
          cellOffsets[i++] = vspace;
          break;
        }

        vspace -= cellOffsets[i];
        ++i;
      }

      while (i < 5)
      {
        cellOffsets[i++] = 0;
      }
    }
    else
    {
      cellOffsets[CONTENT] += availableHeight - height;
    }
  }

  void computeSpacing (CompositeBox parent)
  {
    startOffset = 0;
    contentTop = 0;

    if (parent.borderStyle != null)
    {
      BorderSpec bd = parent.borderStyle;

      startOffset = bd.leftWidth + bd.rightWidth;
      contentTop = bd.topWidth + bd.bottomWidth;
    }

    if (parent.paddingBox != null)
    {
      int emPixels = parent.getStyle().getSize();

      startOffset += parent.paddingBox.resolveHorizontal (emPixels);
      contentTop += parent.paddingBox.resolveVertical (emPixels);
    }

    if (parent.marginBox != null)
    {
      int emPixels = parent.getStyle().getSize();

      startOffset += parent.marginBox.resolveHorizontal (emPixels);

      if (parent.getFloatSide() != 0)
      {
        contentTop += parent.marginBox.resolveVertical (emPixels);
      }
    }
  }

  public int getContentWidth()
  {
    return contentWidth;
  }

  public int getContentHeight()
  {
    return contentHeight;
  }

  public int getMarginLeft()
  {
    return cellOffsets[MARGIN_TOP];
  }

  public int getMarginTop()
  {
    return cellOffsets[MARGIN_BOTTOM];
  }

  public abstract int getBoxSize (int axis);

  /**
   * Returns the preferred size along the axis; by default the box size.
   */
  public int getIntrinsicSize (int axis)
  {
    return getBoxSize (axis);
  }

  /**
   * Clears the cached sizes.
   */
  public abstract void invalidate (boolean preserveWidth, boolean preserveHeight);

  /**
   * Translates the position to contents coordinates and calls itemAt.
   */
  public Box2 findChildAt (int x, int y)
  {
    if (x > contentWidth - cellSizes[MARGIN_RIGHT] ||
        y > contentHeight - cellOffsets[MARGIN_RIGHT])
      return null;

    int x0 = x - cellSizes[MARGIN_LEFT];
    int y0 = y - cellOffsets[MARGIN_TOP];

    if (x0 < 0 || y0 < 0)
      return null;

    return itemAt (x0 - cellSizes[PADDING_LEFT], y0 - cellOffsets[PADDING_TOP]);
  }

  abstract Box2 itemAt (int x, int y);

  public abstract void paintBlock (Graphics g, int originX, int originY);

  public abstract void setPosition (int originX, int originY);

  public float getFlexRatio (int axis)
  {
    return 0f;
  }
}
