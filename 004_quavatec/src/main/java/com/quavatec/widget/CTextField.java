/*
 * A single-line text input drawn by hand on a Widget: it keeps the text, a caret index and a
 * selection range [selectionStart, selectionEnd), and edits them from key, mouse and clipboard
 * events. Typed characters arrive through keyTyped, while deletion, Enter and caret movement are
 * handled in keyReleased. Each edit repaints, and paintContent draws the selection highlight, then
 * the text (masked when echoing), then the caret. A daemon blink thread, started on first focus
 * and stopped by removeNotify, toggles cursorVisible every 600 ms. Only that thread's repaints
 * target the caret strip.
 */
package com.quavatec.widget;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class CTextField extends Widget implements Runnable, KeyListener, MouseMotionListener {
    /**
     * Only the first character is ever read back, both for drawing and for caret placement.
     */
    String echoText; //something like "*******.....*******"
    /**
     * columns of -1 or 0 makes the preferred width follow the current text instead of a column
     * count.
     */
    int columns, innerHeight = 100;
    /**
     * Offsets into text; navigation and typing collapse all three to one value, so a selection
     * exists only while selectionStart differs from selectionEnd.
     */
    int cursorPos, selectionStart, selectionEnd;
    Color selectionColor = new Color(0xa0a0ff);
    String text;
    boolean hasFocus, cursorVisible, echoing;
    Thread blinkThread;
    /**
     * Assigned only in computePreferredSize, so text and caret are drawn at a zero baseline offset
     * until the preferred size has been computed.
     */
    transient int ascent;

    public CTextField () {
        this (null, -1);
    }

    public CTextField (String text, int columns) {
        this.text = text;
        if (text != null) {
            // Starts the caret and an empty selection at the end of the initial text.
            selectionStart = selectionEnd = cursorPos = text.length ();
        }
        this.columns = columns;
        echoing = false; cursorVisible = hasFocus = false;
        this.border = defaults;
        this.margin = defaultMargins;
        this.background = Color.white;
        setOpaque (true);
        setCursor (Cursor.getPredefinedCursor (Cursor.TEXT_CURSOR));
        addKeyListener (this);
        addMouseMotionListener (this);
        addMouseHandling ();
        addFocusHandling ();
    }

    /**
     * Builds a 100-character mask, ten blocks of ten; with '*' it is one hundred asterisks, of
     * which only charAt(0) is used.
     */
    public void setEchoChar (char echoChar) {
        StringBuffer sb = new StringBuffer ();
        for (int i = 0; i < 10; i++) sb.append (echoChar);
        String s = sb.toString ();
        StringBuffer sb1 = new StringBuffer ();
        for (int i = 0; i < 10; i++) sb1.append (s);
        echoText = sb1.toString ();
        echoing = true;
    }

    public void selectAll () {
    }

    public void setEnabled (boolean enabled) {
        super.setEnabled (enabled);
        if (!enabled) cursorVisible = false;
        else cursorVisible = true;
    }

    /**
     * The blink thread is created once and is not stopped on focus loss; run keeps forcing the
     * caret off while hasFocus is false.
     */
    public void setFocus (boolean hasFocus) {
        this.cursorVisible = hasFocus;
        this.hasFocus = hasFocus;
        if (hasFocus && blinkThread == null) {
            blinkThread = new Thread (this);
            blinkThread.setDaemon (true);
            blinkThread.start ();
            // Lets the new blink thread get scheduled before the repaint below.
            Thread.yield ();
        }
        repaint ();
    }

    public boolean isFocusTraversable () {
        return true;
    }

    public String getActionCommand () {
        String actionCommand = super.getActionCommand ();
        // Without an explicit command, Enter reports the current text as the action command.
        return actionCommand == null ? text : actionCommand;
    }

    public String getText () {
        return text == null ? "" : text;
    }

    public void setText (String text) {
        this.text = text;
        selectionEnd = selectionStart = cursorPos = text.length ();
        repaint (0L);
    }

    /**
     * Width example: charWidth('O') of 9 and 20 columns gives (9 - 2) * 20 = 140 pixels, before
     * margin, padding and border are added on each side.
     */
    protected void computePreferredSize () {
        Dimension dim = new Dimension (10, 0);
        FontMetrics fm = getFontMetrics (getFont ());
        ascent = fm.getAscent ();
        int lineHeight = fm.getHeight ();
        if (columns > 0) dim.width = (fm.charWidth ('O') - 2) * columns;
        else {
            if (text != null)
                dim.width = fm.stringWidth (text);
        }
        dim.height = lineHeight;
        if (margin != null) {
            // Margins and padding are resolved against the line height before their pixel values
            // are read.
            margin.resolve (lineHeight);
            dim.width += margin.leftPixels + margin.rightPixels;
            dim.height += margin.topPixels + margin.bottomPixels;
        }
        if (padding != null) {
            padding.resolve (lineHeight);
            dim.width += padding.leftPixels + padding.rightPixels;
            dim.height += padding.topPixels + padding.bottomPixels;
        }
        if (border != null) {
            dim.width += border.leftWidth + border.rightWidth;
            dim.height += border.topWidth + border.bottomWidth;
        }
        preferredSizeCache = dim;
    }

    public void setSize (int width, int height) {
        // Records the height less 6 pixels, then lets the superclass apply the full size.
        innerHeight = height - 6;
        super.setSize (width, height);
    }

    /**
     * Blink loop: it runs only while the current thread is still blinkThread, and it ends when
     * removeNotify clears that field or interrupts the sleep.
     */
    public void run () {
        for (; ; ) {
            if (Thread.currentThread () == blinkThread) {
                // While disabled or unfocused the caret is forced off, so the repaint below erases
                // it.
                cursorVisible = hasFocus && isEnabled () ? !cursorVisible : false;
                int offset = 0;
                String t = this.text;
                // Clamps the caret so a text shortened by another thread cannot push substring
                // past its end.
                int pos = Math.min (cursorPos, t == null ? 0 : t.length ());
                if (pos > 0) {
                    Font font = getFont ();
                    if (font != null) {
                        FontMetrics fm = getFontMetrics (font);
                        offset = fm.stringWidth (t.substring (0, pos));
                    }
                }
                if (border != null) offset += border.leftWidth;
                if (margin != null) offset += margin.leftPixels;
                if (padding != null) offset += padding.leftPixels;
                // Repaints only a 10-pixel-wide strip at the caret x position, left insets
                // included, rather than the whole field.
                repaint (offset, 0, 10, getHeight ());
            }
            else return;
            try {
                Thread.sleep (600);
            }
            catch (InterruptedException e) {
                return;
            }
        }
    }

    public void removeNotify () {
        // Clears the field before interrupting, so the loop's identity check fails even if the
        // interrupt arrives outside the sleep.
        Thread t = blinkThread;
        blinkThread = null;
        if (t != null) t.interrupt ();
        super.removeNotify ();
    }

    private void drawText (Graphics g, int x, int y) {
        g.setFont (getFont ());
        y = y + ascent;
        // Masked mode draws one echo character per text character, so the length stays visible but
        // the content does not.
        if (echoing) {
            StringBuffer sb = new StringBuffer ();
            char c = echoText.charAt (0);
            for (int i = 0; i < text.length (); i++) sb.append (c);
            g.drawString (sb.toString (), x, y);
        }
        else g.drawString (text, x, y);
    }

    private void drawCursor (Graphics g, int x, int y) {
        g.setColor (Color.black);
        if (cursorPos > 0) {
            FontMetrics fm = g.getFontMetrics ();
            if (echoing) {
                // Masked caret offset assumes every echo character has the same width, e.g. width
                // 8 times cursorPos 3 gives 24.
                x = x + fm.charWidth (echoText.charAt (0)) * cursorPos;
            }
            else {
                x = x + fm.stringWidth (text.substring (0, cursorPos));
            }
        }
        g.drawLine (x, y + 1, x, y + ascent + 2);
    }

    protected void paintContent (Graphics g, int x, int y, int w, int h) {
        FontMetrics fm = null;
        // The highlight is measured from x without the alignment offset applied to the text below.
        if (selectionStart != selectionEnd) {
            fm = g.getFontMetrics ();
            char[] a = text.toCharArray ();
            int cx = x + fm.charsWidth (a, 0, selectionStart);
            int cw = fm.charsWidth (a, selectionStart, selectionEnd - selectionStart);
            g.setColor (selectionColor);
            g.fillRect (cx, y + 1, cw, ascent + 2);
        }
        g.setColor (this.getForeground ());
        if (text != null) {
            int offset = x;
            if (getAlignmentX () != 0f) {
                if (fm == null) fm = g.getFontMetrics ();
                int stringWidth = fm.stringWidth (text);
                // Shifts the text by the unused width times the alignment, e.g. w 200, text width
                // 80 and alignment 0.5 give 60.
                offset += (int) ((w - stringWidth) * getAlignmentX ());
            }
            drawText (g, offset, y);
        }
        if (cursorVisible) {
            drawCursor (g, x, y);
        }
    }

    /**
     * Maps a pixel x to a character index by removing the left insets and then adding character
     * widths, starting from 3, until the running width reaches x. For example, x = 20 with 7-pixel
     * characters gives 10, 17, 24, and returns 3. Clicks beyond the text return its length.
     */
    int indexAt (int x) {
        FontMetrics fm = getFontMetrics (getFont ());
        int strLen = 3;
        if (border != null) x -= border.leftWidth;
        if (margin != null) x -= margin.leftPixels;
        if (padding != null) x -= padding.leftPixels;
        int index = 0;
        int len = text.length ();
        char[] a = text.toCharArray ();
        while (strLen < x && index < len) {
            strLen += fm.charWidth (a[index++]);
        }
        return index;
    }

    public void mouseMoved (MouseEvent e) {
    }

    public void mouseDragged (MouseEvent e) {
        if (!isEnabled () || text == null) return;
        int index = indexAt (e.getX ());
        // Dragging right of the anchor moves the end and dragging left moves the start; the caret
        // itself stays where the press left it.
        if (index > selectionStart) {
            selectionEnd = index;
        }
        else selectionStart = index;
        repaint ();
    }

    private void addFocusHandling () {
        addFocusListener (new FocusListener () {
            public void focusGained (FocusEvent event) {
                setFocus (true);
            }

            public void focusLost (FocusEvent event) {
                setFocus (false);
            }
        });
    }

    private void addMouseHandling () {
        addMouseListener (new MouseAdapter () {
            public void mousePressed (MouseEvent event) {
                if (!isEnabled ()) return;
                if (text != null) {
                    int index = indexAt (event.getX ());
                    // A press collapses caret and selection to the clicked index before the field
                    // asks for focus.
                    selectionEnd = selectionStart = cursorPos = index;
                }
                requestFocus ();
                repaint (0L);
            }
        });
    }

    public void keyPressed (KeyEvent event) {
    }

    /**
     * Editing and navigation keys act on release, whereas printable characters are handled in
     * keyTyped.
     */
    public void keyReleased (KeyEvent event) {
        if (!isEnabled ()) return;
        switch (event.getKeyCode ()) {
            case KeyEvent.VK_BACK_SPACE:
                if (text == null) break;
                int len = text.length () - 1;
                // A selection is removed as a whole; otherwise one character before the caret is
                // removed, e.g. "abcd" with caret 2 becomes "acd" with caret 1.
                if (selectionStart != selectionEnd) {
                    text = text.substring (0, selectionStart) + text.substring (selectionEnd);
                    selectionEnd = cursorPos = selectionStart;
                    repaint ();
                }
                else if (selectionStart > 0) {
                    text = text.substring (0, selectionStart - 1) +
                            text.substring (selectionEnd);
                    selectionStart = selectionEnd = cursorPos = selectionStart - 1;
                    repaint ();
                }
                break;
            case KeyEvent.VK_DELETE:
                if (text == null) break;
                // Without a selection, the character after the caret is removed and the caret
                // keeps its index.
                if (selectionStart != selectionEnd) {
                    text = text.substring (0, selectionStart) + text.substring (selectionEnd);
                    selectionEnd = cursorPos = selectionStart;
                }
                else if (selectionEnd < text.length ()) {
                    text = text.substring (0, selectionStart) + text.substring (selectionEnd + 1);
                    selectionEnd = cursorPos = selectionStart;
                }
                repaint ();
                break;
            case KeyEvent.VK_ENTER:
                // Fires the action before moving focus, so listeners still see this field's text
                // and command.
                ActionEvent ae = new ActionEvent (this, ActionEvent.ACTION_PERFORMED, getActionCommand ());
                fireActionEvent (ae);
                transferFocus ();
                break;
            case KeyEvent.VK_RIGHT:
                // Arrow keys clamp to 0 and to the text length and drop any selection.
                int right = Math.min (getText ().length (), cursorPos + 1);
                selectionEnd = selectionStart = cursorPos = right;
                repaint ();
                break;
            case KeyEvent.VK_LEFT:
                int left = Math.max (0, cursorPos - 1);
                selectionEnd = selectionStart = cursorPos = left;
                repaint ();
                break;
            case KeyEvent.VK_HOME:
                selectionEnd = selectionStart = cursorPos = 0;
                repaint ();
                break;
            case KeyEvent.VK_END:
                int end = getText ().length ();
                selectionEnd = selectionStart = cursorPos = end;
                repaint ();
                break;
        }
    }

    public void keyTyped (KeyEvent event) {
        // Action keys carry no character here and are left to keyReleased.
        if (!isEnabled () || event.isActionKey ()) return;
        char key = event.getKeyChar ();
        if (!Character.isISOControl (key)) {
            if (text == null) {
                text = String.valueOf (key);
                selectionEnd = selectionStart = cursorPos = 1;
            }
            else {
                // A typed character replaces the selection, e.g. "hello" with [1,4) selected and
                // 'X' gives "hXo" with caret 2.
                text = text.substring (0, selectionStart) + key +
                        text.substring (selectionEnd);
                selectionEnd = selectionStart = cursorPos = selectionStart + 1;
            }
            repaint ();
        }
        else {
            if (event.isControlDown ()) {
                // With Ctrl held, control codes 22, 3 and 24 dispatch to paste, copy and cut;
                // other control characters only repaint.
                if (key == 22) paste ();
                else if (key == 3) copy ();
                else if (key == 24) cut ();
                repaint ();
            }
        }
    }

    void paste () {
        Clipboard cb = getToolkit ().getSystemClipboard ();
        Transferable tr = cb.getContents (this);
        if (tr != null) {
            try {
                // Only string content is accepted; failures such as a non-text clipboard are
                // ignored and leave the text unchanged.
                String str = (String) tr.getTransferData (DataFlavor.stringFlavor);
                if (str != null) {
                    if (text == null) {
                        text = str;
                    }
                    else {
                        text = text.substring (0, selectionStart) + str +
                                text.substring (selectionEnd);
                    }
                    // Puts the caret after the pasted text, with an empty selection.
                    selectionEnd = selectionStart = cursorPos = selectionStart + str.length ();
                }
            }
            catch (Exception e) {
            }
        }
    }

    void copy () {
        // Does nothing without a non-empty selection, so the clipboard keeps its previous
        // contents.
        if (text == null || selectionStart == selectionEnd) return;
        Clipboard cb = getToolkit ().getSystemClipboard ();
        String str = text.substring (selectionStart, selectionEnd);
        StringSelection ss = new StringSelection (str);
        cb.setContents (ss, ss);
    }

    void cut () {
        if (text == null || selectionStart == selectionEnd) return;
        Clipboard cb = getToolkit ().getSystemClipboard ();
        String str = text.substring (selectionStart, selectionEnd);
        StringSelection ss = new StringSelection (str);
        cb.setContents (ss, ss);
        text = text.substring (0, selectionStart) + text.substring (selectionEnd);
        // Leaves the caret where the removed range began; the repaint comes from keyTyped.
        cursorPos = selectionEnd = selectionStart;
    }
}
