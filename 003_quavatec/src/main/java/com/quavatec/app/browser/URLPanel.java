package com.quavatec.app.browser;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class URLPanel extends JPanel {
    JLabel addressLabel;
    JTextField url;
    /**
     * Starts false and flips on every click in the field.
     */
    boolean isFirstClick;
  
    public URLPanel() {
        super();
        setLayout(new GridBagLayout());
        
        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.gridy = 0;
        gbc1.insets = new Insets(0,5,0,5);
        addressLabel = new JLabel("Address");
        add(addressLabel,gbc1);
        
        
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.gridy = 0;
        // Only the field has weight, so it takes all the extra width.
        gbc2.weightx = 1.0;
        gbc2.fill=GridBagConstraints.HORIZONTAL;
        url = new JTextField("http://");
        url.addMouseListener(
           new MouseAdapter() {          
                public void mouseClicked(MouseEvent e) {
                    // Odd-numbered clicks select the whole address, so typing replaces it;
                    // even-numbered clicks leave the caret where the user clicked.
                    isFirstClick = !isFirstClick;
                    
                    if (isFirstClick) {
                        url.selectAll();
                    }
                }                   
            });
        add(url,gbc2);
    }
    
    public void setListeners(ActionListener al) {
        url.addActionListener(al);
    }
    
    public JTextField getURLField() {
        return url;
    }
}
