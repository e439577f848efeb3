/*
 * A container that arranges its children with a BorderLayout.
 */
package com.quavatec.widget;

import java.awt.BorderLayout;
import java.awt.Container;

public class PopupContainer extends Container {
    public PopupContainer () {
        setLayout (new BorderLayout ());
    }
}
