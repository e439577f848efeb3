package com.quavatec.xml.gui;

import com.quavatec.dom.base.BDElement;

/**
 * Called back on a popup trigger (right click) in a page, with the element
 * under the mouse and the position relative to the XContainer.
 */
public interface PopupCallback {

    public void popupTriggered(int x, int y, BDElement element);
}
