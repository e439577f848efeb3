/*
 * A bordered strip with a fixed "Status: " caption on the left and a label in the centre, which
 * starts with a welcome text and is exposed through getStatusLabel.
 */
package com.quavatec.app.browser;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusPanel extends JPanel {

    private JLabel statusLabel;

    public StatusPanel() {
        super();
        setBorder(BorderFactory.createEtchedBorder());
        setLayout(new BorderLayout());
        // setupStatusLabel must run first, because it creates the label that is added next.
        setupStatusLabel();
        add(statusLabel,BorderLayout.CENTER);
    }
    
    public void setupStatusLabel() {
        add(new JLabel("Status: "),BorderLayout.WEST);
        statusLabel = new JLabel("Welcome!!");
        statusLabel.setBackground(new Color(215,215,215));
    }
    
    public JLabel getStatusLabel() {
        return statusLabel;
    }

}
