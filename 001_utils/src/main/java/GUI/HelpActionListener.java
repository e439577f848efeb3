package GUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to a TWFHelpBrowser.
 */
class HelpActionListener implements ActionListener {
  private final TWFHelpBrowser browser;

  /**
   * Creates a new HelpActionListener object.
   */
  HelpActionListener(TWFHelpBrowser brows) {
    browser = brows;
  }

  public void actionPerformed(ActionEvent e) {
    browser.show();
  }
}
