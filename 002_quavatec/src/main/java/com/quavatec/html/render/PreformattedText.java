/*
 * Measures and paints preformatted text whose tab characters advance to tab stops supplied by the
 * nearest enclosing tab container, and splits such text into one view per line. measureText finds
 * the tab stops when it first meets a tab, and paintText reuses them, so text containing tabs must
 * be measured before it is painted. splitAtNewline cuts the text at its first newline and keeps
 * the remainder for getNextPart to return.
 */
package com.quavatec.html.render;

import com.quavatec.style.FontMetricsCache;
import com.quavatec.xml.dom.Element;
import com.quavatec.xml.view.TextView;
import com.quavatec.xml.view.View;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class PreformattedText extends TextView {


    /**
     * Looked up lazily by findTabStops the first time measureText sees a tab; stays null for text
     * without tabs.
     */
    TabStopProvider tabStops;
    /**
     * Set by splitAtNewline on this view, not on the first part it returns.
     */
    PreformattedText nextPart;
    
    public PreformattedText(View parent, String text) {
        super(parent, text);
    }

    public PreformattedText(Element domElement, View parent) {
        super(domElement, parent);
    }
    

    /**
     * Width is tracked per line and reset at each newline; the final max covers the last line,
     * which has no trailing newline. Example: with every character 7 pixels wide, "ab\ncde" gives
     * lines of 14 and 21, so preferredWidth is 21. The full flag is not read.
     */
    protected void measureText(boolean full) {
        FontMetrics fontMetrics = FontMetricsCache.getMetrics(font);
        int maxWidth = 0;
        int lineWidth = 0;
        char[] chars = getText().toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            if (chars[i] == '\n') {
                maxWidth = Math.max(lineWidth, maxWidth);
                lineWidth = 0;
                continue;
            }
            if (chars[i] == '\t') {
                if (this.tabStops == null) {
                    this.findTabStops();
                }
                // A tab moves the width to the next stop instead of adding a character width, so
                // stop positions are offsets from the line start.
                lineWidth = this.tabStops.nextTabStop(lineWidth);
                continue;
            }
            lineWidth += fontMetrics.charWidth(chars[i]);
        }
        this.preferredWidth = Math.max(maxWidth, lineWidth);
        // Minimum equals preferred, so the layout is offered nothing narrower than the longest
        // line.
        this.minimumWidth = this.preferredWidth;
    }

    protected boolean isTextBlock() {
        return true;
    }

    /**
     * The newline itself belongs to neither part: "ab\ncd" returns a new view for "ab" and stores
     * "cd" in nextPart, and "\nx" yields "" and "x". Text without a newline returns this view and
     * leaves nextPart untouched.
     */
    public View splitAtNewline() {
        PreformattedText firstPart;
        int index;
        char[] chars = this.getText().toCharArray();
        int length = chars.length;
        for (index = 0; index < length; ++index) {
            if (chars[index] != '\n') continue;
            firstPart = new PreformattedText(this.getParent(), index == 0 ? "" : new String(chars, 0, index));
            this.nextPart = new PreformattedText(this.getParent(), new String(chars, index + 1, length - (index + 1)));
            return firstPart;
        }
        return this;
    }

    // Walks up the view tree to the nearest container that defines tab stops.
    void findTabStops() {
        View view = this.getParent();
        while (!(view instanceof TabContainer)) {
            view = view.getParent();
        }
        if (view instanceof TabContainer) {
            this.tabStops = (TabStopProvider)view;
        }
    }

    /**
     * The argument is ignored; the result is the remainder from the latest split, or null.
     */
    public View getNextPart(View view) {
        return this.nextPart == null ? null : this.nextPart;
    }

    /**
     * Characters are drawn in runs between tabs, each tab flushing the pending run and starting
     * the next at the stop after endX. decorationStart skips leading spaces, so decoration lines
     * begin at the first non-space character.
     */
    public void paintText(Graphics graphics, Rectangle rectangle) {
        int originX;
        int decorationStart = this.getX();
        originX = decorationStart;
        int baseline = this.getY() + this.ascent;
        FontMetrics fontMetrics = FontMetricsCache.getMetrics(this.font);
        graphics.setFont(this.font);
        graphics.setColor(this.color);
        int runLength = 0;
        int runStart = 0;
        char[] chars = this.getText().toCharArray();
        int drawX = originX;
        int endX = originX;
        int leadingSpaces = 1;
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            if (chars[i] == '\t') {
                if (runLength > 0) {
                    graphics.drawChars(chars, runStart, runLength, drawX, baseline);
                    runLength = 0;
                }
                runStart = i + 1;
                drawX = originX + this.tabStops.nextTabStop(endX - originX);
                endX = drawX;
                continue;
            }
            ++runLength;
            int charWidth = fontMetrics.charWidth(chars[i]);
            if (leadingSpaces != 0) {
                if (chars[i] == ' ') {
                    decorationStart += charWidth;
                } else {
                    leadingSpaces = 0;
                }
            }
            endX += charWidth;
        }
        if (runLength > 0) {
            graphics.drawChars(chars, runStart, runLength, drawX, baseline);
        }
        if (this.decoration != 8) {
            // each of the low bits of the decoration flags selects one line to draw
            int flags = this.decoration;
            for (int i = 0; i < 3; ++i) {
                // Bit 0 draws one pixel below the baseline, bit 1 one pixel below the descent, bit
                // 2 one pixel above the ascent; a value of 5 draws the first and third.
                if ((flags & 1) != 0) {
                    int offset = 1;
                    switch (i) {
                        case 1: {
                            offset = fontMetrics.getDescent() + 1;
                            break;
                        }
                        case 2: {
                            offset = -(fontMetrics.getAscent() + 1);
                            break;
                        }
                        case 4: {
                            offset = fontMetrics.getDescent() - fontMetrics.getAscent() >> 1;
                        }
                    }
                    graphics.drawLine(decorationStart, baseline + offset, endX, baseline + offset);
                }
                flags >>= 1;
            }
        }
    }
}
