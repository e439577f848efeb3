/*
 * Lays out and paints a run of text taken from a text node or a plain string. Construction
 * resolves font, colour, height and baseline from the parent's inherited text style, then measures
 * the full width and the widest word. During line filling, selectChild and breakChars cut the text
 * at the last whitespace that fits and return TextFragment boxes, and findSibling yields a
 * fragment holding the rest. Fragments share the outer box's font, height, baseline and ascent
 * ratio, and add a background and borders taken from the parent when their style is updated.
 * initMetrics must run before measure, which reads font.
 */
package com.quavatec.xml.layout;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.BreakIterator;
import com.quavatec.style.Border;
import com.quavatec.style.FontSpec;
import com.quavatec.style.PropertySet;
import com.quavatec.style.StyleSheet;
import com.quavatec.style.TextDecoration;
import com.quavatec.xml.node.Node;
import com.quavatec.xml.node.TextNode;

/**
 * Leaf node containing text.
 */
public class TextBox extends RenderBox {
   /**
    * Bit mask from the inherited style; bits 0 to 2 each select one decoration line in drawText.
    */
   protected int textDecoration;
   /**
    * Pixel distance from the top of the box to the text baseline, set by computeBaseline.
    */
   protected int baseline;
   // Minimum width species the width of the widest word. Text up to this width
   // will always fit on one line, since the text will be broken at word boundaries.
   protected int maxWordWidth;
   /**
    * Sum of all word-segment widths, or the whole string width for simple text; trimLeadingSpace
    * recomputes it.
    */
   protected int textWidth;
   /**
    * Line height: the style's resolved size when one is given, otherwise the font height, possibly
    * enlarged by computeBaseline.
    */
   protected int textHeight;
   protected Font font;
   protected Color color;
   
   /**
    * Baseline position divided by textHeight; getMetric returns it for the vertical axis.
    */
   float ascentRatio;
   
   String text;
   
   public TextBox()
   {
   }
   
   /**
    * A box for a plain string has no element, and measure(true) treats the whole string as one
    * word.
    */
   public TextBox(RenderBox parent, String text) {
	   this.parent = parent;
	   initMetrics();
	   this.text = text;
	   measure(true);
   }
   /**
    * If we're rendering this textbox, we have an associated node
    */
   public TextBox(Node element, RenderBox parent) {
	   this.element = element;
	   this.parent = parent;
	   initMetrics();
	   String nodeValue = ((TextNode)element).getText();
	   text = nodeValue;
	   // Style code 83 upper-cases the text and 84 lower-cases it before measuring; other codes
	   // keep it as it is.
	   int style = getStyleMetrics().getStyle();
	   if(style == 83)
	   	text = text.toUpperCase();
	   else if(style == 84)
	   	text = text.toLowerCase();
	   // Word-based measuring, so that maxWordWidth holds the widest word.
	   measure(false);
   }
   
protected void initMetrics()
{
   // When the style gives a size, half of the extra space is added above the font height. For
   // example, size 20 with font height 14 gives leading 3 and baseline 17.
   color = getColor();   
   font = getStyle().getFont();
   FontMetrics metrics = FontSpec.metricsOf(font);
   TextDecoration decBox = getStyleMetrics();
   boolean hasSize = decBox.hasValue();
   int baseline = metrics.getHeight(), lineHeight = 0, leading = 0;
   
   if(hasSize)
   {
      int size = decBox.resolve(baseline);
      textHeight = size;
      baseline += (leading = (size - baseline) >> 1);
   }
   else
      textHeight = baseline;
   
   // A parent ChildGroup supplies the vertical alignment code through getFontSize; any other
   // parent uses 45.
   int vertAlignMode = (parent instanceof ChildGroup) ?
		   ((ChildGroup)parent).getFontSize() :
		   45;
   
   computeBaseline(metrics, vertAlignMode, baseline, leading, hasSize);
   textDecoration = decBox.getFlags();
}

protected void measure(boolean simple)
{
   FontMetrics metrics = FontSpec.metricsOf(font);
   
   if(simple) {
      textWidth = maxWordWidth = metrics.stringWidth(text);
   }
   else
      measureWords(metrics);
}

   void computeBaseline(FontMetrics metrics, int vertAlignMode, int baseline, int leading, boolean hasHeight)
{
   // Picks the baseline offset, leaderSize, for each alignment code, and codes that match no case
   // leave it at 0. Without an explicit height, code 38 sets a negative shift and adds the descent
   // to textHeight, while code 39 adds half the ascent to textHeight.
   int leaderSize = 0;
   int shift = 0;
   
   switch(vertAlignMode)
   {
   case 38:
      leaderSize = baseline;
      if(!hasHeight) {
         shift = -metrics.getDescent();
         textHeight -= shift;
      }
      break;
   case 39:
      if(hasHeight) {
         leaderSize = baseline - metrics.getDescent() - metrics.getAscent();
         break;
      }
      leaderSize = metrics.getAscent();
      shift = leaderSize >> 1;
      textHeight += shift;
      break;
   case 41:
      leaderSize = metrics.getLeading();
      break;
   case 42:
      leaderSize = baseline + leading;
      break;
   case 43:
      leaderSize = baseline + leading - metrics.getLeading();
      break;
   case 44:
      leaderSize = (baseline + leading) >> 1;
      break;
   case 45:
      // For example, a font height of 14 with descent 3 and leading 1 puts the baseline at 10.
      leaderSize = baseline - metrics.getDescent() - metrics.getLeading();
      break;
   default:
      break;
   }
   
   // For example, leaderSize 10, shift 0 and textHeight 14 give a ratio of about 0.71.
   ascentRatio = (float)(leaderSize + shift)/(float)textHeight;
   this.baseline = leaderSize;
}

public int getMeasure(int axis)
{
   // Axis 0 returns the full text width; any other axis returns the line height.
   return (axis == 0) ? textWidth : textHeight;
}

public int measure(int axis)
{
   // Minimum size: horizontally this is the widest word, because the text can break between words.
   return (axis == 0) ? maxWordWidth : textHeight;
}

protected String getText() {
   return text;
}

protected boolean trimLeadingSpace()
{
   // Drops one leading space only when both the box text and the node start with one, moving the
   // node on by a character and re-measuring. A text that is a single space is left alone and
   // false is returned, meaning nothing would remain. The text must not be empty because of
   // charAt(0).
   if(text.charAt(0) == ' ' && ((TextNode)element).charAt(0) == ' ') {
      // First trim element
      if(text.length() == 1) {
	 return false;
      }
      else {
    	  ((TextNode)element).skip(1);
	 text = text.substring(1);
	 textWidth = FontSpec.metricsOf(font).stringWidth(text);
      }
   }
   
   return true;
}

protected float getMetric(int index) {
   // The horizontal metric is always 0; the vertical one is the baseline ratio.
   return (index == 0) ? 0 : ascentRatio;
   
}

public Rectangle getBounds() {
   return new Rectangle(offsetX, offsetY, textWidth, textHeight);
}

public RenderBox hitChild(int x, int y) {
   return this;
}

/**
 * Breaks the text so that it fits into 'width' pixels.
 * Returns this box if the whole text fits, a fragment ending at
 * whitespace, or null if no break point was found.<p>
 */
public RenderBox selectChild(int width) {
    return breakChars(text.toCharArray(), 0, text.length(), width);
}

RenderBox breakChars(char[] buffer, int start, int len, int width) {
    // Adds character widths until the next one would pass width; e.g. characters 5 wide and a
    // width of 12 stop at pos 2. If the stopping character is whitespace, the fragment ends just
    // before it; otherwise the scan moves back to the latest whitespace and ends just after it.
    // Lengths count from the start of the buffer, and start is the node offset where the fragment
    // begins. If all the text fits, this box is returned; if not even one character fits, or no
    // whitespace is found, the result is null.
    FontMetrics metrics = FontSpec.metricsOf(font);
    int pos = 0;
    int cw = 0;
    while(pos < len && (cw += metrics.charWidth(buffer[pos])) <= width)
	pos++;
    if(pos < len) {
   		// We do break
   		if(pos > 0) {
   			// Skip back through string until we find whitespace
   			if(Character.isWhitespace(buffer[pos])) {
   				return new TextFragment(start, pos);
   			}
   			else for(int i = pos - 1; i > 0; ) {
   				if(Character.isWhitespace(buffer[i])) {
   					return new TextFragment(start, i + 1);
   				}
   				i--;
   			}
   			// No whitespace found, so bail out
   			return null;
   		}
   		else
   			return null;
   	}
   	else
   		return this;
 }

public RenderBox findSibling(RenderBox splitPoint) {
   // Continues after the given fragment: one whitespace character at the split is skipped and the
   // rest of the node text is returned. E.g. node length 20 and a fragment covering 0 to 8 with a
   // space at 8 give a fragment starting at 9 with length 11. The result is null when nothing
   // remains or splitPoint is not a fragment.
   if(splitPoint instanceof TextFragment) {
      TextFragment splitFragment = (TextFragment)splitPoint;
      int nextIndex = splitFragment.startIndex + splitFragment.length;
      TextNode textElement = (TextNode)this.element;
      if(Character.isWhitespace(textElement.charAt(nextIndex)))
         nextIndex++;
      int nextLen = textElement.length() - nextIndex;
      if(nextLen > 0)
          return new TextFragment(nextIndex, nextLen);
   }
   return null;
}

/**
 * Returns the text style of the parent box, or the default style.
 */
TextDecoration getStyleMetrics()
{
   return (parent instanceof StyledBox) ? ( (StyledBox)parent).getInheritedBox() : TextDecoration.DEFAULT;
}

private void measureWords(FontMetrics metrics)
{
   // BreakIterator word boundaries also split out spaces and punctuation, so "ab cd" measures
   // "ab", " " and "cd". textWidth is the sum of the segment widths and maxWordWidth is the widest
   // segment; empty text leaves both at 0.
   maxWordWidth = 0;
   textWidth = 0;
   BreakIterator d = BreakIterator.getWordInstance();
   int start = 0;
   int test;

   d.setText(text);
   
   while((test = d.next()) != BreakIterator.DONE)
   {
      String word = text.substring(start, test);
      int w = metrics.stringWidth(word);
      
      if(w > maxWordWidth)
         maxWordWidth = w;
      
      textWidth += w;
      
      start = test;
   }
   
}
   
public void paint(Graphics g, Rectangle clip) {
   drawText(g, offsetX, offsetY, text);
}

void drawText(Graphics g, int xOffset, int yOffset, String s) {
   // The string is drawn on the baseline. Each set bit of textDecoration, lowest bit first, then
   // draws decoration part 0, 1 or 2, so mask 5 draws parts 0 and 2.
   int base = yOffset + baseline;

   g.setFont(font);
   g.setColor(color);
   g.drawString(s, xOffset, base);

   if(textDecoration != 0) {
      int decMask = textDecoration;
      for(int i = 0; i < 3; i++) {
         if((decMask & 1) != 0)
            drawDecoration(g, s, i, xOffset, base);
         decMask >>= 1;
      }
   }
}

void drawDecoration(Graphics g, String text, int part, int xOffset, int baseline) {
   // Part 0 lies one pixel below the baseline, part 1 just above the ascent and part 2 the descent
   // above the baseline. The line starts after the leading spaces, one space width each, and ends
   // at the last pixel of the full string width.
   FontMetrics metrics = g.getFontMetrics();
   int yOffset = 1;
   switch(part) {
   case 0:
      yOffset = 1;
      break;
   case 1:
      yOffset = -(metrics.getAscent() + 1);
      break;
   case 2:
      yOffset = -metrics.getDescent();
      break;
   }
      
   int len = text.length();
   int decStart = xOffset;
   int textStart = xOffset;
   int spWidth = metrics.charWidth(' ');
   for(int i = 0; i < len && text.charAt(i++) == ' '; ) {
	   decStart += spWidth;
   }
   int lineY = baseline + yOffset;
   g.drawLine(decStart, lineY, textStart + metrics.stringWidth(text) - 1, lineY);
}

public boolean isEmpty() {	
	return true;
}


public void updateStyle(StyleSheet styleSheet, String name, PropertySet style) {
	// Clearing the cached style makes initMetrics fetch the font, colour and baseline again.
	this.style = null;
	initMetrics();	
}

/**
 * A slice of the node text, given by start offset and length, with its own width. Height, baseline
 * and decorations come from the enclosing TextBox.
 */
class TextFragment extends RenderBox {
   int startIndex;
   int length;
   int width;
   String fragmentText;
   Color backgroundColor;
   Border borderStyle;
   
   TextFragment(int start, int len) {
      startIndex = start;
      length = len;
      fragmentText = ((TextNode)TextBox.this.element).substring(startIndex, length);
      int style = TextBox.this.getStyleMetrics().getStyle();
      if(style == 83)
         fragmentText = fragmentText.toUpperCase();
      else if(style == 84)
         fragmentText = fragmentText.toLowerCase();
      width = FontSpec.metricsOf(font).stringWidth(fragmentText);
   }

    protected boolean trimSpace() {
        // Same rule as trimLeadingSpace applied to this fragment: the start offset advances by
        // one, the length shrinks by one and the width is re-measured.
        if(fragmentText.charAt(0) == ' ' && ((TextNode)TextBox.this.element).charAt(startIndex) == ' ') {
            if(length == 1) {
                return false;
            }
            else {
                TextNode textElement = (TextNode)TextBox.this.element;
                startIndex++;
                length--;
                fragmentText = fragmentText.substring(1);
                width = FontSpec.metricsOf(font).stringWidth(fragmentText);
            }
        }
   
        return true;
    }

   public int getMeasure(int axis)
{
   return (axis == 0) ? width : textHeight;
}

public int measure(int axis)
{
   // The minimum width is the widest word of the whole text, not only of this fragment.
   return (axis == 0) ? maxWordWidth : textHeight;
}
   
   protected float getMetric(int index) {
      return (index == 0) ? 0 : ascentRatio;
   }

    public RenderBox getParent() {
        // Reports the outer box's parent, so a fragment sits in the tree where its TextBox does.
        return TextBox.this.parent;
    }

    public RenderBox selectChild(int width) {
        // Breaks relative to this fragment's own text and start. breakChars returns the outer box
        // when everything fits, and that result is mapped back to this fragment.
        RenderBox child = breakChars(fragmentText.toCharArray(), startIndex, length, width);
        return (child == TextBox.this) ? this : child;
    }

    public RenderBox findSibling(RenderBox splitPoint) {
        return TextBox.this.findSibling(splitPoint);
    }

    public boolean isEmpty() {
        return true;
    }

    public void paint(Graphics g, Rectangle clip) {
        // Paint bg
        if(backgroundColor != null) {
            g.setColor(backgroundColor);
            g.fillRect(offsetX, offsetY, width, textHeight);
        }
        drawText(g, offsetX, offsetY, fragmentText);
        if(borderStyle != null)
            drawBorders(g, offsetX, offsetY, width, textHeight);
    }

    public Rectangle getBounds() {
        return new Rectangle(offsetX, offsetY, width, textHeight);
    }

    public RenderBox hitChild(int x, int y) {
        return this;
    }

    public RenderBox findBoxFor(Node clue) {
        // Any lookup for the owning node matches this fragment.
        if(clue == TextBox.this.element)
            return this;
        else
            return null;
    }
    
    // Styles 14 and 15 draw one half darker and the other half in the plain color.
    protected void drawBorders(Graphics g, int xOffset, int yOffset, int width, int height) {
        // Each side is drawn as one-pixel lines moving inward from its edge, and top and bottom
        // lines shorten by one pixel at both ends at every step. A side with zero width or no
        // colour is skipped.
        int left = xOffset;
        int top = yOffset;
        int right = left + width - 1;
        int bottom = top + height - 1;
        int topBorder = borderStyle.topWidth;
        int leftBorder = borderStyle.leftWidth;
        int rightBorder = borderStyle.rightWidth;
        int bottomBorder = borderStyle.bottomWidth;
        
        int i;
        
        if(leftBorder > 0) {
            Color borderColor = borderStyle.leftColor;
            if(borderColor != null) {
                i = 0;
                // Left and top treat 17 like 12 and draw 16 darkened; right and bottom swap 16 and
                // 17 and reverse the halves of 14 and 15, so opposite sides get contrasting
                // shades. Unknown styles draw nothing.
                switch(borderStyle.leftStyle) {
                    case 12:
                    case 17:
                        g.setColor(borderColor);
                        for(; i < leftBorder; i++)
                            g.drawLine(left + i, top, left + i, bottom);
                        break;
                    case 14:
                        g.setColor(borderColor.darker().darker());
                        for(; i < (leftBorder >> 1); i++)
                            g.drawLine(left + i, top, left + i, bottom);
                        g.setColor(borderColor);
                        for(; i < leftBorder; i++)
                            g.drawLine(left + i, top, left + i, bottom);
                        break;
                    case 15:
                        g.setColor(borderColor);
                        for(; i < (leftBorder >> 1); i++)
                            g.drawLine(left + i, top, left + i, bottom);
                        g.setColor(borderColor.darker().darker());
                        for(; i < leftBorder; i++)
                            g.drawLine(left + i, top, left + i, bottom);
                        break;
                    case 16:
                        g.setColor(borderColor.darker().darker());
                        for(; i < leftBorder; i++)
                            g.drawLine(left + i, top, left + i, bottom);
                        break;
                }
            }
        }
        
        if(rightBorder > 0) {
            Color borderColor = borderStyle.rightColor;
            if(borderColor != null) {
                i = 0;
                switch(borderStyle.rightStyle) {
                    case 12:
                    case 16:
                        g.setColor(borderColor);
                        for(; i < rightBorder; i++)
                            g.drawLine(right - i, top, right - i, bottom);
                        break;
                    case 14:
                        g.setColor(borderColor);
                        for(; i < (rightBorder >> 1); i++)
                            g.drawLine(right - i, top, right - i, bottom);
                        g.setColor(borderColor.darker().darker());
                        for(; i < rightBorder; i++)
                            g.drawLine(right - i, top, right - i, bottom);
                        break;
                    case 15:
                        g.setColor(borderColor.darker().darker());
                        for(; i < (rightBorder >> 1); i++)
                            g.drawLine(right - i, top, right - i, bottom);
                        g.setColor(borderColor);
                        for(; i < rightBorder; i++)
                            g.drawLine(right - i, top, right - i, bottom);
                        break;
                    case 17:
                        g.setColor(borderColor.darker().darker());
                        for(; i < rightBorder; i++)
                            g.drawLine(right - i, top, right - i, bottom);
                        break;
                }
            }
        }
        
        if(bottomBorder > 0) {
            Color borderColor = borderStyle.bottomColor;
            if(borderColor != null) {
                i = 0;
                switch(borderStyle.bottomStyle) {
                    case 12:
                    case 16:
                        g.setColor(borderColor);
                        for(; i < bottomBorder; i++)
                            g.drawLine(left + i, bottom - i, right - i, bottom - i);
                        break;
                    case 14:
                        g.setColor(borderColor);
                        for(; i < (bottomBorder >> 1); i++)
                            g.drawLine(left + i, bottom - i, right - i, bottom - i);
                        g.setColor(borderColor.darker().darker());
                        for(; i < bottomBorder; i++)
                            g.drawLine(left + i, bottom - i, right - i, bottom - i);
                        break;
                    case 15:
                        g.setColor(borderColor.darker().darker());
                        for(; i < (bottomBorder >> 1); i++)
                            g.drawLine(left + i, bottom - i, right - i, bottom - i);
                        g.setColor(borderColor);
                        for(; i < bottomBorder; i++)
                            g.drawLine(left + i, bottom - i, right - i, bottom - i);
                        break;
                    case 17:
                        g.setColor(borderColor.darker().darker());
                        for(; i < bottomBorder; i++)
                            g.drawLine(left + i, bottom - i, right - i, bottom - i);
                        break;
                }
            }
        }
        
        if(topBorder > 0) {
            Color borderColor = borderStyle.topColor;
            if(borderColor != null) {
                i = 0;
                switch(borderStyle.topStyle) {
                    case 12:
                    case 17:
                        g.setColor(borderColor);
                        for(; i < topBorder; i++)
                            g.drawLine(left + i, top + i, right - i, top + i);
                        break;
                    case 14:
                        g.setColor(borderColor.darker().darker());
                        for(; i < (topBorder >> 1); i++)
                            g.drawLine(left + i, top + i, right - i, top + i);
                        g.setColor(borderColor);
                        for(; i < topBorder; i++)
                            g.drawLine(left + i, top + i, right - i, top + i);
                        break;
                    case 15:
                        g.setColor(borderColor);
                        for(; i < (topBorder >> 1); i++)
                            g.drawLine(left + i, top + i, right - i, top + i);
                        g.setColor(borderColor.darker().darker());
                        for(; i < topBorder; i++)
                            g.drawLine(left + i, top + i, right - i, top + i);
                        break;
                    case 16:
                        g.setColor(borderColor.darker().darker());
                        for(; i < topBorder; i++)
                            g.drawLine(left + i, top + i, right - i, top + i);
                        break;
                }     
            }
        }
    }

    public void updateStyle(StyleSheet styleSheet, String name, PropertySet style) {
        // Refreshes the outer box's metrics, then takes from the parent the background colour and
        // border that paint uses.
        this.style = null;
        TextBox.this.initMetrics();
        backgroundColor = parent.getBackground();
        borderStyle = parent.getImage();
    }
}
}
