package com.quavatec.app.browser;

import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.BDWidget;
import com.quavatec.pet.PETController;
import com.quavatec.xml.gui.XContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

/**
 * A simple controller that loads the URL given as the action
 * command into the host document's "mainBW" container.
 */
public class BrowserControl extends PETController 
 implements ActionListener {

  public void actionPerformed ( ActionEvent e ) {
    BDElement baseDoc = getBaseDocument();
    String requestURL = e.getActionCommand();

    try {
      URL url = new URL(requestURL);
      BDWidget w = (BDWidget) baseDoc.getElementById("mainBW");
      XContainer l = (XContainer) w.getComponent();

      if (l != null)
        l.setPage(url);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
