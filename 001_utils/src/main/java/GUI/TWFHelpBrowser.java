package GUI;

import com.quavatec.widget.HTMLDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Displays the quickstart help page in an HTML dialog.
 */
public class TWFHelpBrowser {

  private HTMLDialog dialog;
  // help page content, read once and shared by all instances
  private static String helpText = null;

  /*
   * Creates a new TWFHelpBrowser object.
   */
  public TWFHelpBrowser(JFrame prt) {


    URL url = null;
    BufferedReader buff = null;

    if(helpText == null) {

      helpText = new String("");

      try {

        url = new URL("file:quickstart/index.html");
        buff = new BufferedReader(new InputStreamReader(url.openStream()));

        String line = buff.readLine();
        helpText += (line == null ? "" : line) + "\n";

        while (line != null) {

          line = buff.readLine();
          if (line != null) helpText += line + "\n";
        }
      }
      catch (Exception e) {
        Main3.displayError(getClass(),"TWFHelpBrowser()" , e);
      }
      finally {
        if (buff != null) {
          try { buff.close(); } catch (Exception ce) { }
        }
      }
    }

    dialog = new HTMLDialog(prt, helpText, "Help browser", false);
    dialog.setSize(600,400);
  }

  /**
   * Shows the help dialog.
   */
  public void show() {
    dialog.show();
  }
}
