/*
 * Entry point: "-r <path>" sets the clue.path.lib property, then the default controller's new
 * frame is shown.
 */
package com.quavatec.app.browser;

public class Browser {

  public static void main(String[] args) {
    if (args.length > 1 && args[0].equals("-r"))
      System.getProperties().put("clue.path.lib", args[1]);

    BrowserFrame mainFrame = FeatureController.getDefaultController().makeNewFrame();
    mainFrame.show(true);
  }
}
