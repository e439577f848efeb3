/*
 * Fixed-size container that paints one line of notice text near its top-left corner and prefers
 * 300 by 22 pixels.
 */
package com.quavatec.xml.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;

public class EvalBanner extends Container {
    Dimension d;
    public EvalBanner () {
        d = new Dimension(300, 22);
    }
    public Dimension getPreferredSize() {
        return d;
    }
    public void paint (Graphics g) {
        String msg = "Acme WBC 4.1 evaluation copy -- for personal use only. Copyright (c)2001~02 Acme Ltd. All rights reserved.";
        // A baseline of 17 keeps the text inside the 22-pixel height.
        g.drawString(msg, 5, 17);
    }
}
