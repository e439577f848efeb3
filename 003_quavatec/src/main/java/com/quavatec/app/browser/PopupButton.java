/*
 * Shows a popup of the history entries before or after the browser's current page, just below this
 * button, and loads the entry the user picks. showHistory keeps the container it was given for
 * actionPerformed to use later, and each menu item carries its URL as its action command.
 */
package com.quavatec.app.browser;

import com.quavatec.browser.HistoryEntry;
import com.quavatec.browser.HistoryModel;
import com.quavatec.widget.CButton;
import com.quavatec.xml.gui.XContainer;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class PopupButton extends CButton implements ActionListener {
    XContainer browser;
    
    public PopupButton(Image image, Image altImage) {
        super(image,altImage);
    }

    public void showHistory(XContainer browser, boolean back) {
        this.browser = browser;
        HistoryModel history = browser.getHistoryModel();
        HistoryEntry [] historyArr = history.toEntryArray();
        int current = history.getCurrentPosition();
        HistoryEntry[] urlArr;
        
        // Back lists entries nearest first: with 5 entries at position 2 it gives [1, 0], and at
        // position 0 the array and the menu are both empty.
        if (back) {
            --current;
            urlArr = new HistoryEntry[current + 1];
            for (int i = current; i >= 0; --i) {
                urlArr[current-i] = historyArr[i];
            }
        }
        else {
            // Forward lists entries in order: with 5 entries at position 2 it gives [3, 4], and at
            // the last position it gives none.
            ++current;
            urlArr = new HistoryEntry[historyArr.length - current];
            for (int i = 0; i < urlArr.length; ++i) {
                urlArr[i] = historyArr[current + i];
            }
        }

        JPopupMenu poppy = new JPopupMenu();
        for (int i = 0; i < urlArr.length; ++i) {
            JMenuItem jmi = new JMenuItem(urlArr[i].getTitle());
            jmi.setActionCommand(urlArr[i].getURL().toString());
            jmi.addActionListener(this);
            poppy.add(jmi);
        }
        
        // Bounds are in the parent's coordinates, so the menu opens directly under the button.
        Rectangle r = getBounds();
        poppy.show(getParent(), r.x, r.y + r.height);
    }
    
    public void actionPerformed(ActionEvent e) {
        try {
            // A bad URL or a failed load is printed and shown in a dialog instead of being thrown.
            URL link = new URL(e.getActionCommand());
            browser.setPage(link);
        }
        catch (Exception exc) {
            exc.printStackTrace();
            JOptionPane.showMessageDialog(this, exc.toString());
        }
    }
}
