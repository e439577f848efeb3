/*
 * Handles mouse buttons and hover for a CTextArea: a press puts the caret and an empty selection
 * at the clicked character and requests focus, while entering or leaving swaps between text and
 * default pointer shapes.
 */
package com.quavatec.widget;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CTextAreaMouseHandler extends MouseAdapter {
    private final CTextArea textArea;

    CTextAreaMouseHandler(CTextArea textArea) {
        this.textArea = textArea;
    }

    public void mousePressed(MouseEvent m) {
        if (textArea.isEnabled()) {
            int index = textArea.pointToIndex(m.getPoint());

            // pointToIndex has already moved the caret.
            textArea.selStart = textArea.selEnd = index;
            textArea.requestFocus();
            textArea.repaint();
        }
    }

    public void mouseEntered(MouseEvent m) {
        textArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    }

    public void mouseExited(MouseEvent m) {
        textArea.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}
