package com.quavatec.xml.layout;

import com.quavatec.css.Decoration;
import com.quavatec.css.FontSpec;
import com.quavatec.css.StyleSheet;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.dom.TextNode;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.BreakIterator;

/**
 * TextBox represents a piece of plain text, most likely the content of
 * one or more text nodes. If element text is split by inline elements,
 * such as a&lt;&lt;a href="#"&gt;nchor&lt;/a&gt; tag, several text boxes
 * are created and linked to the same DOM text node.
 */
public class TextBox extends Box2
{
  protected int decoration;
  /**
   * The offset of the baseline from the top of the box.
   */
  protected int baseline;
  /**
   * The preferred width: the whole text or the widest word.
   */
  protected int fullWidth;
  /**
   * Cached sizes: the width of the text and the height of the box.
   */
  protected int extent[] = new int [2];
  /**
   * The font used for rendering.
   */
  protected Font font;
  /**
   * Foreground color.
   */
  protected Color color;
  /**
   * The baseline as a fraction of the box height.
   */
  float baselineRatio;
  /**
   * The text displayed in this box.
   */
  String text;

  public TextBox (Box2 wrapper, String s)
  {
    parent = wrapper;
    initMetrics();
    text = s;
    measure (true);
  }

  public TextBox (Node node, Box2 wrapper)
  {
    this.node = node;
    parent = wrapper;
    initMetrics();
    text = ((TextNode)node).getText();
    measure (false);
  }

  void initMetrics()
  {
    color = getColor();
    font = getStyle().createFont();

    FontMetrics fm = FontSpec.getFontMetrics (font);
    Decoration d = getLayoutParams();
    int leading = 0;
    boolean fixedHeight = d.hasLength();
    int minHeight = fm.getHeight();

    if (fixedHeight)
    {
      extent[1] = d.resolve (minHeight);
      leading = extent[1] - minHeight >> 1;
      minHeight += leading;
    }
    else
    {
      extent[1] = minHeight;
    }

    computeBaseline (fm,
        (parent instanceof GroupBox) ?
        ((GroupBox)parent).getFontSize() : 45,
        minHeight, leading, fixedHeight);
    decoration = d.getDecoration();
  }

  /**
   * <p>Measure the width of the text.</p>
   * @param safe If true the full text is reported to be the maximum width;
   * otherwise the maximum width is the widest word.
   */
  protected void measure (boolean safe)
  {
    FontMetrics fm = FontSpec.getFontMetrics (font);

    extent[0] = fm.stringWidth (text);

    if (safe)
    {
      fullWidth = extent[0];
    }
    else
    {
      fullWidth = maxWordWidth (fm);
    }
  }

  void computeBaseline (FontMetrics fm,
                        int alignment,
                        int minHeight,
                        int leading,
                        boolean fixedHeight)
  {
    int base = 0;
    int adjust = 0;

    switch (alignment)
    {
      case 38:
        base = minHeight;

        if (!fixedHeight)
        {
          adjust = - fm.getDescent();
          extent[1] -= adjust;
        }

        break;

      case 39:
      {
        if (fixedHeight)
        {
          base = minHeight - fm.getDescent() - fm.getAscent();
        }
        else
        {
          base = fm.getAscent();
          adjust = base >> 1;
          extent[1] += adjust;
        }
      }

      break;

      case 41:
        base = fm.getLeading();
      break;

      case 42:
        base = minHeight + leading;
      break;

      case 43:
        base = minHeight + leading - fm.getLeading();
      break;

      case 44:
        base = minHeight + leading >> 1;
      break;

      case 45:
        base = minHeight - fm.getDescent() - fm.getLeading();
      break;
    }

    baselineRatio = (float)(base + adjust) / extent[1];
    baseline = base;
  }

  public int getWidth (int axis)
  {
    return extent[axis];
  }

  public int getSizeFor (int axis)
  {
    return (axis == 0) ? fullWidth : extent[1];
  }

  protected String getText()
  {
    return text;
  }

  protected boolean trimLeadingSpace()
  {
    if (text.charAt (0) != ' ')
      return true;

    if (((TextNode)node).charAt (0) != ' ')
      return true;

    if (text.length() == 1)
      return false;

    ((TextNode)node).skip (1);
    text = text.substring (1);

    FontMetrics fm = FontSpec.getFontMetrics (font);

    extent[0] = fm.stringWidth (text);

    return true;
  }

  protected float getFloat (int axis)
  {
    return (axis == 0) ? 0f : baselineRatio;
  }

  public Rectangle getRect()
  {
    return new Rectangle (originX, originY, extent[0], extent[1]);
  }

  /**
   * Returns this.
   */
  public Box2 hitTest (int x, int y)
  {
    return this;
  }

  /* Breaks the text at the last whitespace that fits in the available width. */
  public Box2 split (int availableWidth)
  {
    return findBreak (text.toCharArray(), 0, text.length(), availableWidth);
  }

  Box2 findBreak (char a[], int start, int length, int available)
  {
    FontMetrics fm = FontSpec.getFontMetrics (font);
    int width = 0;
    int i;

    for (i = 0; i < length; ++i)
    {
      width += fm.charWidth (a[i]);

      if (width > available)
        break;
    }

    if (i >= length)
    {
      // Fits, return this
      return this;
    }

    if (i > 0)
    {
      if (Character.isWhitespace (a[i]))
      {
        return new WrappedText (start, i);
      }

      for (int j = i - 1; j > 0; --j)
      {
        if (Character.isWhitespace (a[j]))
        {
          return new WrappedText (start, j + 1);
        }
      }
    }

    return null;
  }

  public Box2 merge (Box2 sibling)
  {
    if (sibling instanceof WrappedText)
    {
      WrappedText helper = (WrappedText)sibling;
      int siblingEnd = helper.start + helper.length;
      TextNode tn = (TextNode)node;
      char ch = tn.charAt (siblingEnd);

      if (Character.isWhitespace (ch))
      {
        siblingEnd += 1;
      }

      int newLength = tn.getLength() - siblingEnd;

      if (newLength <= 0)
        return null;

      return new WrappedText (siblingEnd, newLength);
    }

    return null;
  }

  Decoration getLayoutParams()
  {
    if (parent instanceof ViewBox)
    {
      return ((ViewBox)parent).findBlockParent();
    }

    return Decoration.DEFAULT;
  }

  int stringWidthAt (FontMetrics fm, int offset, int length)
  {
    int tStart = ((TextNode)node).getOffset() + offset;

    return fm.charsWidth (((TextNode)node).getChars(), tStart, length);
  }

  /**
   * <p>Finds the maximum width of a piece of the text split by word breaks.</p>
   *
   * @param fm The font metrics to be used, usually the font used by the
   * TextBox that contains the text.
   */
  protected int maxWordWidth (FontMetrics fm)
  {
    TextNode helper = (TextNode)node;
    char a[] = text.toCharArray();
    int max = 0;
    int start = 0;
    int length = a.length;
    int index;

    BreakIterator scanner = BreakIterator.getWordInstance();

    scanner.setText (text);

    while ((index = scanner.next()) != BreakIterator.DONE)
    {
      int word = index - start;

      if (index < length && helper.charAt (index) == '\u0001')
        continue;

      max = Math.max (max, fm.charsWidth (a, start, word));

      start = index;
    }

    return max;
  }

  public void paint (Graphics g)
  {
    drawText (g, originX, originY, text);
  }

  void drawText (Graphics g, int x, int y, String s)
  {
    int baseline = y + this.baseline;

    g.setFont (font);
    g.setColor (color);
    g.drawString (s, x, baseline);

    if (decoration == 0)
      return;

    // Check the three decoration bits, one by one.
    int d = decoration;

    for (int i = 0; i < 3; ++i)
    {
      if ((d & 1) != 0)
        drawDecoration (g, s, i, x, baseline);

      d >>= 1;
    }
  }

  void drawDecoration (Graphics g, String s, int bit, int x, int baseline)
  {
    FontMetrics fm = g.getFontMetrics();
    int lineY = 1;

    // The line offset from the baseline depends on the decoration bit.
    switch (bit)
    {
      case 0:
        lineY = 1;
      break;

      case 1:
        lineY = - (fm.getAscent() + 1);
      break;

      case 2:
        lineY = - fm.getDescent();
      break;

      default:
      break;
    }

    int len = s.length();
    int startX = x; /* going to be moved to the end of leading space. */
    int endX = startX;
    int i;
    int spaceWidth = fm.charWidth (' ');
    char ch;

    for (i = 0; i < len;)
    {
      ch = s.charAt (i++);

      if (ch != ' ')
        break;

      startX += spaceWidth;
    }

    lineY += baseline;
    endX += fm.stringWidth (s);

    g.drawLine (startX, lineY, endX, lineY);
  }

  /**
   * Returns true.
   */
  public boolean isText()
  {
    return true;
  }

  public void applyProperties (StyleSheet rules, String baseStyle)
  {
    cachedStyle = null;
    initMetrics();
  }

  class WrappedText extends Box2
  {
    int start;
    int length;
    int width;
    String value;

    WrappedText (int start, int length)
    {
      this.start = start;
      this.length = length;
      value = ((TextNode)TextBox.this.node).getSubstring (this.start, this.length);
      width = FontSpec.getFontMetrics (font).stringWidth (value);
    }

    protected boolean trimSpaces()
    {
      if (value.charAt (0) != ' ')
        return true;

      if (((TextNode)TextBox.this.node).charAt (start) != ' ')
        return true;

      if (length == 1)
        return false;

      TextNode tn = (TextNode)TextBox.this.node;

      ++start;
      --length;
      value = value.substring (1);

      width = FontSpec.getFontMetrics (font).stringWidth (value);

      return true;
    }

    public int getWidth (int axis)
    {
      return (axis == 0) ? width : extent[1];
    }

    public int getSizeFor (int axis)
    {
      return (axis == 0) ? fullWidth : extent[1];
    }

    protected float getFloat (int axis)
    {
      return (axis == 0) ? 0f : baselineRatio;
    }

    public Box2 getParent()
    {
      return TextBox.this.parent;
    }

    public Box2 split (int availableWidth)
    {
      Box2 sameSize = findBreak (value.toCharArray(), start, length,
      availableWidth);

      return (sameSize != TextBox.this) ? sameSize : this;
    }

    public Box2 merge (Box2 sibling)
    {
      return TextBox.this.merge (sibling);
    }

    public boolean isText()
    {
      return true;
    }

    public void paint (Graphics g)
    {
      drawText (g, originX, originY, value);
    }

    public Rectangle getRect()
    {
      return new Rectangle (originX, originY, width, extent[1]);
    }

    /**
     * Returns this.
     */
    public Box2 hitTest (int x, int y)
    {
      return this;
    }

    public void applyProperties (StyleSheet rules, String baseStyle)
    {
      if (baseStyle != null)
      {
        TextBox.this.initMetrics();
      }
    }
  }
}
