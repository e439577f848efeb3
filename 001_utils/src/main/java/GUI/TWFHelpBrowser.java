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

  private HTMLDialog toto;
  // help page content, read once and shared by all instances
  private static String tata = null;

  /*
   * Creates a new TWFHelpBrowser object.
   */
  public TWFHelpBrowser(JFrame prt) {


    URL url = null;
    BufferedReader buff = null;

    if(tata == null) {

      tata = new String("");

      try {

        url = new URL("file:quickstart/index.html");
        buff = new BufferedReader(new InputStreamReader(url.openStream()));

        String ttt = buff.readLine();
        tata += (ttt == null ? "" : ttt) + "\n";

        while (ttt != null) {

          ttt = buff.readLine();
          if (ttt != null) tata += ttt + "\n";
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

    toto = new HTMLDialog(prt, tata, "Help browser", false);
    toto.setSize(600,400);
  }

  /**
   * Shows the help dialog.
   */
  public void show() {
    toto.show();
  }
}
