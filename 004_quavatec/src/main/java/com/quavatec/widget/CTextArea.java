/*
 * Implements an editable multi-line text area that keeps its text in a growable char array and
 * paints it itself in a monospaced font, ending a screen row at a line feed or after a fixed
 * column count. Two coordinate systems run through the code: character indices (selStart, selEnd,
 * length) and screen positions (cursor, endPos), counted as row * columns + column, where a line
 * feed pads its row to the next multiple of columns. expandIndex and adjustIndex convert between
 * the two, and pointToIndex turns pixels into them. Edits change the array, move caret and
 * selection, then call validate and repaint, so doLayout recounts rows and scrolls by a line while
 * paint draws text, selection, caret, scroll bar and border. Painting records endPos and can pull
 * the caret back on short rows, and key and mouse handlers read the values left by the last paint.
 */
package com.quavatec.widget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JScrollBar;

/**
 * Listens to its own scroll bar, mouse motion and keys; the button handler and the focus listener
 * are separate objects installed by the constructor.
 */
public class CTextArea extends Widget 
        implements AdjustmentListener, MouseMotionListener, KeyListener {

    /**
     * Character columns 
     */
    int columns;

    /**
     * Character rows 
     */
    int rows;
    /**
     * Staging copy used only by setText and append; edits work on chars directly, so buffer goes
     * stale after typing and append rebuilds it before use.
     */
    StringBuffer buffer;
    /**
     * The first length entries are the text; the rest is spare capacity, doubled by the insertion
     * paths when full.
     */
    char[] chars;
    boolean hasFocus;
    boolean editable;
    boolean wrap;
    Thread worker;
    boolean rightFlag;

    /**
     * Top pixel of displayed text
     */
    int scrollTop;
    /**
     * Height of the content area in pixels
     */
    int contentHeight;
    /**
     * Height of the visible rows in pixels
     */
    int viewHeight;

    /**
     * Screen position of the caret (row * columns + column)
     */
    int cursor;

    int length;

    /**
     * Screen position just past the last painted character
     */
    int endPos;
    /**
     * Pixel width of the text column: widget width minus 10, and minus the scroll bar width while
     * the bar is laid out; paint clips to it.
     */
    int textWidth;

    /**
     * Character indices into chars; equal values mean a plain caret. The editing and mouse paths
     * keep selStart <= selEnd.
     */
    int selStart;
    int selEnd;
    Color selectionColor = new Color(160, 160, 255);
    Font font = new Font("Monospaced", Font.PLAIN, 12);
    JScrollBar scrollBar;

    public CTextArea() {
        this(null, 2, 20);
    }

    public CTextArea(String text, int rows, int columns) {
        if (text == null) {
            text = "";
        }

        length = text.length();
        // At least 2 slots, because the insert paths grow by shifting the capacity left one bit,
        // which leaves zero at zero.
        chars = new char[(length >= 2) ? length : 2];
        text.getChars(0, length, chars, 0);
        setFont(font);
        this.rows = rows;
        this.columns = columns;
        wrap = false;
        hasFocus = false;
        editable = true;
        setOpaque(true);

        // Starts disabled; doLayout sizes and enables it once the text needs as many rows as the
        // widget shows.
        scrollBar = new JScrollBar(JScrollBar.VERTICAL);
        scrollBar.setEnabled(false);
        scrollBar.addAdjustmentListener(this);
        add(scrollBar);
        addKeyListener(this);
        installMouseListener();
        addMouseMotionListener(this);
        installFocusListener();
    }

    public void selectAll() {
        selStart = 0;
        selEnd = length;
        repaint();
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // paint draws the caret only when editable, so a disabled area shows none.
        editable = enabled;
    }

    public void setBounds(int x, int y, int w, int h) {
        // these must be adjusted to include the border
        int padding = 2;

        //
        // recompute columns and rows from the available space
        //
        FontMetrics fm = getFontMetrics(font);

        // Inverse of getPreferredSize: with a 7-pixel 'x', a 15-pixel scroll bar and w = 165,
        // columns = (165 - 25) / 7 = 20.
        columns = (w - 8 - padding - scrollBar.getPreferredSize().width) / fm.charWidth('x');
        // rows = (h - 8) / line height, so 38 pixels with 15-pixel lines gives 2.
        rows = (h - 4 - padding - 2) / fm.getHeight();
        super.setBounds(x, y, w, h);
    }

    public void setRightFlag(boolean rightFlag) {
        this.rightFlag = rightFlag;
    }

    public void setFocus(boolean f) {
        hasFocus = f;
    }

    public boolean isFocusTraversable() {
        return true;
    }

    /**
     * Get the action command. If it's not set, return the
     * content of text buffer.
     */
    public String getActionCommand() {
        String saved = super.getActionCommand();

        if (saved == null) {
            return getText();
        }

        return saved;
    }

    public String getText() {
        return new String(chars, 0, length);
    }

    /**
     * Copy the buffer into the character array from index on.
     * @param index start position
     */
    void syncFromBuffer(int index) {
        int newLength = buffer.length();
        int l = chars.length;

        length = newLength;

        // Past capacity the array becomes twice the new length and the whole buffer is copied;
        // otherwise only the part from index on is copied, as the characters before it are
        // expected to match. Appending "cd" to "ab" with capacity 2 gives length 4 in a new array
        // of 8.
        if (length > l) {
            // employ doubling algorithm
            chars = new char[Math.max(newLength, l) << 1];
            buffer.getChars(0, length, chars, 0);
        } else {
            buffer.getChars(index, length, chars, index);
        }
    }

    /**
     * Set the content of the text buffer. Changes the underlying text
     * buffer directly.
     */
    public void setText(String text) {
        // Copying from index 0 rewrites the whole array; caret and selection keep their values.
        buffer = new StringBuffer(text);
        syncFromBuffer(0);
        repaint();
    }

    public void append(String text) {
        int index = length;

        // Rebuilt from chars because edits never touch buffer; only the appended part is copied
        // back, starting at the old length.
        buffer = new StringBuffer(getText());
        buffer.append(text);
        syncFromBuffer(index);
        validate();
        repaint();
    }

    /**
     * Add a single character to the end of the array.
     */
    synchronized void insertChar(char c) {
        if (length == chars.length) {
            char[] newChars = new char[chars.length << 1];

            System.arraycopy(chars, 0, newChars, 0, length);
            chars = newChars;
        }

        chars[length++] = c;

        // With 20 columns, a line feed at cursor 27 moves it to (1 + 1) * 20 = 40, the next row
        // start, and adjustIndex maps that back to a character index.
        if (c == '\n') {
            cursor = ((cursor / columns) + 1) * columns;
            selStart = selEnd = adjustIndex(cursor);
        } else {
            // A row filled to columns characters wraps in paintLines, so the next screen position
            // is already the next row's start.
            ++cursor;
            // typeChar calls this only with no selection, so both ends step past the new character
            // together.
            selEnd = ++selStart;
        }

        validate();
        repaint();
    }

    synchronized void insertCharAtCursor(char c) {
        // When full, the tail goes straight into the doubled array one slot later, leaving a gap
        // at selStart; otherwise System.arraycopy shifts it in place, which handles the
        // overlapping ranges.
        if (length == chars.length) {
            char[] newChars = new char[chars.length << 1];

            System.arraycopy(chars, 0, newChars, 0, selStart);
            System.arraycopy(chars, selStart, newChars, selStart + 1,
                length - selStart);
            chars = newChars;
        } else {
            System.arraycopy(chars, selStart, chars, selStart + 1,
                length - selStart);
        }

        chars[selStart] = c;
        ++length;

        if (c == '\n') {
            cursor = ((cursor / columns) + 1) * columns;
            selStart = selEnd = adjustIndex(cursor);
        } else {
            ++cursor;
            selEnd = ++selStart;
        }

        validate();
        repaint();
    }

    /**
     * Replace the range from start to end with a single character.
     */
    void replaceChar(char c, int start, int end) {
        start = Math.max(start, 0);
        // The first selected slot takes the character; the tail is pulled left only when more than
        // one character was selected. Example: length 10, range 2 to 5 copies chars 5..9 to 3..7
        // and length becomes 8.
        chars[start] = c;

        if ((end - start) > 1) {
            int sourceLength = length - end;
            int sourceStart = end;

            System.arraycopy(chars, sourceStart, chars, start + 1, sourceLength);
        }

        length -= (end - start) - 1;

        // The caller passes selStart as start, so incrementing selStart puts the caret just after
        // the new character.
        if (c == '\n') {
            cursor = ((cursor / columns) + 1) * columns;
            ++selStart;
        } else {
            cursor = expandIndex(++selStart);
        }

        selEnd = selStart;
        validate();
        repaint();
    }

    /**
     * Replace the character at the start index to the end
     * index with the contents of newText.
     */
    synchronized void replaceRange(String newText, int start, int end) {
        start = Math.max(start, 0);

        char[] newChars = newText.toCharArray();
        int newLength = newText.length();

        // If the new text is shorter than the replaced range
        // it fits in place.
        if ((end - start) > newLength) {
            // Example: "hello" with 1 to 4 replaced by "XY" copies "XY" to index 1, pulls "o" to
            // index 3 and leaves length 4.
            System.arraycopy(newChars, 0, chars, start, newLength);
            System.arraycopy(chars, end, chars, start + newLength,
                length - end);
            length -= (end - start) - newLength;
        } else {
            // Text at least as long as the range gets a new array of twice max(capacity, length +
            // newLength). Pasting "ABC" at caret 2 of "hello" with capacity 10 allocates 20 and
            // builds "heABCllo", length 8.
            char[] oldChars = chars;
            char[] resizedChars = new char[Math.max(oldChars.length, length + newLength) << 1];

            System.arraycopy(oldChars, 0, resizedChars, 0, start);
            System.arraycopy(newChars, 0, resizedChars, start, newLength);
            System.arraycopy(oldChars, end, resizedChars, start + newLength,
                length - end);
            chars = resizedChars;
            length += (newLength - (end - start));
        }

        // The selection collapses after the inserted text and the caret becomes its screen
        // position.
        selStart = selEnd = start + newLength;
        cursor = expandIndex(selStart);
        validate();
        repaint();
    }

    /**
     * Based on the number of columns and rows.
     */
    public Dimension getPreferredSize() {
        // these must be adjusted to include the border
        int padding = 2;

        //
        // Calculate the size based on the columns and rows.
        //
        FontMetrics fm = getFontMetrics(font);
        Dimension sbSize = scrollBar.getPreferredSize();
        // Example: 'x' 7 pixels wide, 20 columns and a 15-pixel bar give 140 + 8 + 2 + 15 = 165;
        // the height adds 8 pixels to rows line heights.
        int w = (fm.charWidth('x') * columns) + 8 + padding +
            sbSize.width;
        int h = (fm.getHeight() * rows) + 4 + padding + 2;

        return new Dimension(w, h);
    }

    /**
     * i counts the current row's characters, j is the row's screen position and lineStart its
     * character index; each row's selection strip is filled before its text so the glyphs stay on
     * top.
     */
    private void paintLines(Graphics g, int tw) {
        int pos;
        int lineStart = 0;
        int start_x = 5;

        FontMetrics fm = g.getFontMetrics();
        int h = fm.getHeight();

        // Baseline of the first row, 2 pixels below the clip top.
        int cury = fm.getHeight() - fm.getDescent() + 2;

        int j = 0;
        int i = 0;

        for (pos = 0; pos < length; pos++) {
            boolean newline = (chars[pos] == '\n');

            // A full row ends at this character and draws it; a line feed ends the row without
            // being drawn.
            if (!newline) {
                i++;

                if (i < columns) {
                    continue;
                }
            }

            // Only rows ended by a line feed can be short, so this pulls a caret beyond the row's
            // text back to its end and moves an empty selection with it; painting thus changes
            // cursor, selStart and selEnd.
            if (newline && (cursor >= j) && (cursor < (j + columns))) {
                // keep the caret column within this line
                int x = (cursor % columns);

                if (selStart == selEnd) {
                    cursor = j + Math.min(x, i);
                    selStart = selEnd = adjustIndex(cursor);
                } else {
                    cursor = j + Math.min(x, i);
                }
            }

            // The strip covers the overlap of selection and row, one 'x' width per character.
            if ((selStart < pos) && (selEnd > lineStart)) {
                int cw = fm.charWidth('x');

                int start = Math.max(selStart, lineStart);
                int end = Math.min(selEnd, lineStart + i);

                Color c = g.getColor();

                g.setColor(selectionColor);

                int l = (end - start) * cw;
                int t = cury - fm.getAscent() + 1;
                int r = h;

                g.fillRect(start_x + ((start - lineStart) * cw), t, l, r);
                g.setColor(c);
            }

            // draw the line
            g.drawChars(chars, lineStart, i, start_x, cury);

            // pos + 1 skips the line feed, or steps past the last character of a full row.
            lineStart = pos + 1;
            cury += h;
            i = 0; // reset
            j += columns;
        }

        // Draws a last row that has fewer than columns characters and no line feed; then endPos
        // becomes j plus that row's length. With 20 columns and "ab\ncd", j = 20 and lineStart =
        // 3, so endPos = 22.
        if (lineStart < pos) {
            if (selStart != selEnd) {
                int cw = fm.charWidth('x');

                int start = Math.max(selStart, lineStart);
                int end = Math.min(selEnd, lineStart + i);

                Color c = g.getColor();

                g.setColor(selectionColor);

                int l = (end - start) * cw;
                int t = cury - fm.getAscent() + 1;
                int r = h;

                g.fillRect(start_x + ((start - lineStart) * cw), t, l, r);
                g.setColor(c);
            }

            g.drawChars(chars, lineStart, pos - lineStart, start_x, cury);
        }

        // record the screen position of the end of the text
        endPos = j + (pos - lineStart);
    }

    /**
     * Convert a screen position to a character index, compensating
     * for the padding after line feeds.
     */
    int adjustIndex(int strip) {
        // index starts at the screen position and loses the padding of each line feed before it,
        // while pos walks chars and i walks screen positions. With 20 columns and "ab\ncd", strip
        // 22: the line feed has skip 17, i jumps to 19, and 22 > 19 gives index 5.
        int pos = 0;
        int index = strip;

        for (int i = 0; i < strip; i++) {
            if (chars[pos++] == '\n') {
                int skip = columns - (i % columns) - 1;

                // When the caret lies on the first row beyond this line feed, the index becomes
                // the line feed's own position, the end of that row's text: caret and strip 10
                // over "ab\n..." yield 2.
                if ((cursor < columns) && (cursor > (pos - 1))) {
                    index = pos - 1;
                }

                i += skip;

                if (strip > i) {
                    index -= skip;
                }
            }
        }

        // avoid anything out of bounds
        return Math.min(length, index);
    }

    /**
     * Reverse the adjustment for strip
     */
    int expandIndex(int strip) {
        // Adds, for each line feed among the first strip characters, the padding to its row's end;
        // a row filled to columns characters resets len without padding. With 20 columns and
        // "ab\ncd", strip 5 adds 17 and returns 22.
        int total = 0;
        int len = 0;
        char c;

        for (int i = 0; i < strip; i++) {
            c = chars[i];

            if (c != '\n') {
                ++len;

                if (len < columns) {
                    continue;
                }
            }

            if ((c == '\n') && (c == '\n')) {
                total += columns - (len % columns) - 1;
            }

            len = 0;
        }

        return strip + total;
    }

    Rectangle caretRect(Graphics g) {
        // Column x sits at 5 + 7x pixels, a fixed step, and row y at 4 + y line heights, in the
        // scrolled space set up by paint.
        int x = cursor % columns;
        int y = (cursor / columns);
        int char_height = g.getFontMetrics().getHeight();
        int oy = 4 + (y * char_height);
        int ox = 5 + (x * 7);
        return new Rectangle(ox, oy, 1, char_height);
    }

    /**
     * Draw the caret as a thin vertical line.
     */
    void drawCaret(Graphics g) {
        Rectangle rect = caretRect(g);

        // A zero-width rectangle draws a one-pixel vertical line.
        g.drawRect(rect.x, rect.y, 0, rect.height - 2);
    }

    /**
     * paint covers the background itself when opaque.
     */
    public void update(Graphics g) {
        // we don't clear the background
    }

    public void paint(Graphics g, int tx, int ty) {
        Dimension d = getSize();

        if (isOpaque()) {
            g.setColor(Color.white);
            g.fillRect(tx, ty, d.width, d.height);
        }

        g.setColor(getForeground());

        // Shifted up by scrollTop so rows above the view fall outside the clip, which begins 2
        // pixels down and 5 in, matching paintLines' x origin.
        Graphics newGraphics = g.create(tx, ty, d.width, d.height);

        if (newGraphics != null) {
            newGraphics.translate(0, -scrollTop);
            newGraphics.setClip(5, 2 + scrollTop, textWidth, d.height - 4);
            paintLines(newGraphics, textWidth);

            if (editable) {
                drawCaret(newGraphics);
            }

            newGraphics.dispose();
        }

        // The bar is painted into a graphics limited to its own bounds, offset by tx and ty like
        // the text.
        if (scrollBar.isVisible()) {
            Rectangle sb = scrollBar.getBounds();
            Graphics sbGraphics = g.create(sb.x + tx, sb.y + ty, sb.width,
                    sb.height);
            scrollBar.paint(sbGraphics);
            sbGraphics.dispose();
        }

        // Last, so the border sits over text and background.
        paintBorder(g, tx, ty, d.width, d.height);
    }

    /**
     * Paint the sunken border around the area.
     */
    protected void paintBorder(Graphics g, int x, int y, int w, int h) {
        g.setColor(Color.lightGray);
        // Shrinking w and h keeps the right and bottom edges inside the size.
        w--;
        h--;

        int bw = 1;

        int tx = x + bw;
        g.drawRect(x, y, w - 1, h - 1);
        g.drawLine(tx, y + h - 1, x + w - 1, y + h - 1);
        g.setColor(Color.black);
        g.drawLine(tx, y + 1, tx, y + h - 1);
        g.drawLine(tx, y + 1, x + w - 1, y + 1);
    }

    /**
     * Counts rows as paintLines lays them out: j advances one position per character, and a line
     * feed first jumps j to its row's last column. With 20 columns, "ab\ncd" reaches 22 and gives
     * 2 rows; "ab\n" reaches 20, gives 1, then 2 for the trailing line feed; empty text gives 0.
     * The local rows shadows the field.
     */
    int countLines() {
        int j = 0;
        char c;

        for (int i = 0; i < length; ) {
            c = chars[i++];

            if (c == '\n') {
                j += columns - (j % columns) - 1;
            }

            j++;
        }

        // round up to whole rows
        int rows = ((j + (columns - 1)) / columns);

        // a trailing line feed starts another row
        if ((length > 0) && (chars[length - 1] == '\n')) {
            rows++;
        }

        return rows;
    }

    public void doLayout() {
        int lines = countLines();
        Rectangle bounds = getBounds();

        // 5 pixels of margin on each side.
        textWidth = bounds.width - 10;
        int height = bounds.height - 4;

        if (lines >= rows) { // convert the row height to scroll height
            Dimension d = scrollBar.getPreferredSize();
            int c = 0;

            // Right edge, 2 pixels down, as tall as the area minus 4.
            scrollBar.setBounds(bounds.width - d.width - c, 2, d.width,
                height);

            FontMetrics fm = getFontMetrics(font);
            int lh = fm.getHeight();

            // The bar works in pixels: content spans lines line heights, the view rows line
            // heights.
            contentHeight = (lines * lh);
            viewHeight = rows * lh;

            // implement the scroll feature
            if ((cursor / columns) >= (rows + (scrollBar.getValue() / lh))) {
                // The first visible row is value / lh; a caret at or below the last visible row
                // scrolls down exactly one line. Example: lh 15, rows 2, value 0, caret row 2 give
                // scrollTop 15.
                scrollTop = scrollBar.getValue() + lh;
                scrollBar.setValues(scrollTop, viewHeight, 0, contentHeight);
            } else if ((cursor / columns) < (scrollBar.getValue() / lh)) {
                // A caret above the view scrolls up one line, not below 0.
                scrollTop = Math.max(0, scrollBar.getValue() - lh);
                scrollBar.setValues(scrollTop, viewHeight, 0, contentHeight);
            } else {
                // Keeps the value but refreshes extent and maximum, then reads scrollTop back
                // because setValues clamps the value to the new range.
                scrollBar.setValues(scrollBar.getValue(), viewHeight, 0,
                    contentHeight);
                scrollTop = scrollBar.getValue();
            }

            scrollBar.setVisible(true);
            scrollBar.setEnabled(true);

            // bounds adjustment
            textWidth -= d.width;
        } else if ((cursor / columns) < rows) {
            // Text that fits with the caret among the shown rows returns the view to the top,
            // using the last computed heights.
            scrollTop = 0;
            scrollBar.setValues(scrollTop, viewHeight, 0, contentHeight);
        }
    }

    public void adjustmentValueChanged(AdjustmentEvent event) {
        // paint translates by scrollTop and pointToIndex adds it.
        scrollTop = scrollBar.getValue();
        repaint();
    }

    /**
     * index is read as a screen position; its row is brought into view by at most one line height,
     * moving bar and scrollTop.
     */
    void ensureLineVisible(int index) {
        FontMetrics fm = getFontMetrics(font);
        int lh = fm.getHeight();
        int lineNum = index / columns;

        if (((lineNum + 1) * lh) > (scrollBar.getValue() + viewHeight)) {
            scrollBar.setValue(scrollBar.getValue() + lh);
            scrollTop += lh;
        } else if ((lineNum * lh) < scrollBar.getValue()) {
            scrollBar.setValue(scrollBar.getValue() - lh);
            scrollTop -= lh;
        }
    }

    /**
     * Convert the pixel point to an index. The index is adjusted for
     * line feeds; the caret is moved to the point.
     */
    synchronized int pointToIndex(Point point) {
        FontMetrics fm = getFontMetrics(font);
        int ch_width = fm.charWidth('x');
        int ch_height = fm.getHeight();
        // Half a character width rounds to the nearest boundary: with 7-pixel characters and a
        // left edge of 5, x = 8 gives column 0 and x = 9 column 1.
        int symmetry_error = (ch_width >> 1); // 1/2 width
        int x = (symmetry_error + (point.x - 5)) / ch_width;
        // The row is found in content coordinates by adding scrollTop, with the 4-pixel top offset
        // used by caretRect.
        int y = (point.y + scrollTop - 4) / ch_height;
        int j = y * columns;
        int i = x + j;

        // Moves the caret as a side effect, limited to endPos from the last paint.
        cursor = Math.min(endPos, i);

        // process linefeeds
        int os_len = Math.min(i, length);
        int h = 0;
        int pos = 0;
        int ch = 0;
        int w = 0;
        int u = 0;
        char c;

        // Walks at most min(i, length) characters; at each row end it stops when os_len is below w
        // + columns, w being the current row's screen start, taking u from the characters after
        // that row end, and otherwise skips the row's padding and adds it to u.
        for (int j2 = 0; j2 < os_len; j2++) {
            c = chars[pos++];

            if (c != '\n') {
                ch++;

                if (ch != columns) {
                    continue;
                }
            }

            if ((os_len > j2) && (os_len < w + columns)) {
                u = os_len - pos;

                break;
            } else {
                // break lines by columns
                h = columns - (j2 % columns) - 1;
                j2 += h;
                u += h;
                ch = 0;
            }

            w += columns;
        }

        // The screen position minus u, floored at 0 and capped at length. Clicking column 10 of
        // row 0 over "abc" passes no row end, so u is 0 and the result is min(3, 10) = 3.
        return Math.min(length, i >= u ? i - u : 0);
    }

    /**
     * Insert typed key eliminating the selected range
     */
    synchronized void typeChar(char c) {
        // An empty selection at the end appends without shifting, in the middle shifts the tail,
        // and a selection is replaced by the one character.
        if (selStart == selEnd) { // no selection
            if (selStart == length) { // cursor at end
                insertChar(c);
            } else { // cursor in middle
                insertCharAtCursor(c);
            }
        } else {
            replaceChar(c, selStart, selEnd);
        }
    }

    /**
     * Remove the selected range of text.
     */
    void deleteRange(int start, int end) {
        start = Math.max(start, 0);

        int sourceLength = length - end;
        int sourceStart = end;

        // Selection and caret are left for the caller to set.
        System.arraycopy(chars, sourceStart, chars, start, sourceLength);
        length -= end - start;
        validate();
        repaint();
    }

    /**
     * Delete the selection, or one character when nothing is selected.
     */
    void deleteSelectionOrChar(boolean backspace) {
        // Invalidating first lets the validate inside deleteRange re-run doLayout and recount
        // rows.
        invalidate();

        if (selStart == selEnd) {
            if (backspace) {
                if (selStart == 0) { // cursor at beginning of string

                    selEnd = 0;
                    selStart = 0;
                    cursor = cursor;
                } else if (cursor == endPos) {
                    selEnd = selStart = (length - 1);
                    cursor = expandIndex(selStart);
                    deleteRange(selStart, selStart + 1);
                } else { // cursor in middle

                    // Steps back one and removes the character before the caret.
                    selEnd = --selStart;
                    cursor = expandIndex(selStart);
                    deleteRange(selStart, selStart + 1);
                }
            } else { // delete (end of string)
                // check the screen position rather than the string end
                if (cursor == endPos) {
                    cursor = cursor;
                    selStart = selEnd;
                } else {
                    // Removes the character at selStart; caret and selection stay.
                    deleteRange(selStart, selStart + 1);
                }
            }
        } else {
            // The whole selection goes and collapses to its start.
            deleteRange(selStart, selEnd);
            cursor = selEnd = selStart;
        }
    }

    private void installFocusListener() {
        //
        // anonymous focus object 
        // 
        addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent event) {
                    setFocus(true);
                }

                public void focusLost(FocusEvent event) {
                    setFocus(false);
                }
            });
    }

    public void mouseDragged(MouseEvent event) {
        if (isEnabled()) {
            // A point after selStart sets the end and one before moves the start, so selStart
            // never exceeds selEnd; dragging back inside the selection shrinks only its end.
            int index = pointToIndex(event.getPoint());

            if (index > selStart) {
                selEnd = index;
            } else if (index < selStart) {
                selStart = index;
            }

            repaint();
        }
    }

    public void mouseMoved(MouseEvent event) {
    }

    private void installMouseListener() {
        //
        // mouse handler for caret placement and cursor shape
        // 
        addMouseListener(new CTextAreaMouseHandler(this));
    }

    /**
     * Navigation and deletion act on release. keyTyped drops ISO control characters, which include
     * line feed, backspace and delete, so Enter is inserted only here.
     */
    public void keyReleased(KeyEvent e) {
        if (!isEnabled()) {
            return;
        }

        switch (e.getKeyCode()) {
        case KeyEvent.VK_ENTER:
            typeChar('\n');

            break;

        case KeyEvent.VK_LEFT:
            invalidate();
            // Left and Right move one character index within 0..length, so a line feed counts as
            // one step.
            selStart = selEnd = Math.max(0, selStart - 1);
            cursor = expandIndex(selStart);
            validate();
            repaint();

            break;

        case KeyEvent.VK_RIGHT:
            invalidate();
            selStart = selEnd = Math.min(length, selStart + 1);
            cursor = expandIndex(selStart);
            validate();
            repaint();

            break;

        case KeyEvent.VK_UP:
            invalidate();

            // Up subtracts columns, staying put on the first row; if the row above is shorter, the
            // next paint pulls the caret back to its end.
            if ((cursor - columns) >= 0) {
                cursor -= columns;
            } else {
                cursor = cursor;
            }

            selStart = selEnd = adjustIndex(cursor);
            validate();
            repaint();

            break;

        case KeyEvent.VK_DOWN:
            invalidate();

            // Down stays on the row holding endPos; otherwise it moves one row, limited to endPos:
            // with endPos 22 and 20 columns, caret 5 goes to min(22, 25) = 22.
            if ((cursor / columns) == (endPos / columns)) {
                cursor = cursor;
                selStart = selEnd = adjustIndex(cursor);
            } else {
                cursor = Math.min(endPos, cursor + columns);
                selStart = selEnd = adjustIndex(cursor);
            }

            validate();
            repaint();

            break;

        case KeyEvent.VK_BACK_SPACE:
            deleteSelectionOrChar(true);

            break;

        case KeyEvent.VK_DELETE:

            // Empty text only resets caret and selection.
            if (length == 0) {
                cursor = 0;
                selStart = selEnd = 0;
            } else {
                deleteSelectionOrChar(false);
            }

            break;

        default:    break;
        }
    }

    public void keyTyped(KeyEvent event) {
        if (isEnabled()) {
            char ch = event.getKeyChar();

            // With Ctrl held the key char arrives as a control code, so it is matched by number;
            // other Ctrl combinations only repaint.
            if (event.isControlDown()) { // clipboard shortcuts

                if (ch == 22) {
                    paste();
                } else if (ch == 3) {
                    copy();
                } else if (ch == 24) {
                    cut();
                }

                repaint();
            } else {
                // Only printable characters are typed; control characters are left to keyReleased
                // or ignored.
                if (!event.isActionKey()) {
                    if (!Character.isISOControl(ch)) {
                        typeChar(ch);
                    }
                }
            }
        }
    }

    public void keyPressed(KeyEvent event) {
    }

    /**
     * Add the clipboard at the current position.
     */
    void paste() {
        Transferable t = getToolkit().getSystemClipboard().getContents(this);

        // The clipboard string replaces the selection, or is inserted at the caret when none; a
        // failure reading it is swallowed.
        if (t != null) {
            try {
                String c = (String) t.getTransferData(DataFlavor.stringFlavor);

                if (c != null) {
                    replaceRange(c, selStart, selEnd);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Copy the currently selected range into
     * the clipboard.
     */
    void copy() {
        if (selStart != selEnd) {
            // The StringSelection serves as both contents and owner.
            String text = new String(chars, selStart, selEnd - selStart);
            Clipboard clip = getToolkit().getSystemClipboard();
            StringSelection cb = new StringSelection(text);

            clip.setContents(cb, cb);
        }
    }

    void cut() {
        if (selStart != selEnd) {
            // Taken before deleteRange overwrites those positions.
            String text = new String(chars, selStart, selEnd - selStart);
            deleteRange(selStart, selEnd);

            Clipboard clip = getToolkit().getSystemClipboard();
            StringSelection cb = new StringSelection(text);

            clip.setContents(cb, cb);
            selEnd = selStart;
            cursor = expandIndex(selStart);
        }
    }

    /**
     * Called by MouseForwarder for events whose source is this area.
     */
    void handleMousePressed(MouseEvent m) {
    }

    void handleMouseReleased(MouseEvent m) {
    }

    /**
     * Forwards press and release events of the text area
     * to its handler methods.
     */
    static class MouseForwarder extends MouseAdapter {
        private final CTextArea textArea;

        MouseForwarder(CTextArea parent) {
            this.textArea = parent;
        }

        public void mouseReleased(MouseEvent m) {
            if (m.getSource() == textArea) {
                textArea.handleMouseReleased(m);
            }
        }

        public void mousePressed(MouseEvent m) {
            if (m.getSource() == textArea) {
                textArea.handleMousePressed(m);
            }
        }
    }
}
