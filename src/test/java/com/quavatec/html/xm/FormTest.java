/*
 * Fills in a form in the browser, submits it by GET and then by POST, and checks the exact request
 * that the server logs each time.
 */
package com.quavatec.html.xm;

import static com.quavatec.html.embed.PageServer.waitFor;
import static org.junit.Assert.*;

import com.quavatec.html.embed.PageServer;
import com.quavatec.widget.CSelect;
import com.quavatec.widget.CTextArea;
import com.quavatec.widget.CTextField;
import com.quavatec.xml.gui.BrowserView;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.net.URL;
import org.junit.Test;

public class FormTest {
  /**
   * The %s slots hold the action's query suffix and the method, and the form also holds controls
   * that must not be sent: an unchecked box, a disabled field, a nameless input and a second
   * submit.
   */
  static final String FORM = "<html><body><form action=\"/echo%s\" method=%s><input name=t value=Ann>"
      + "<input type=password name=p value=x><input type=checkbox name=c checked>"
      + "<input type=radio name=r value=a checked><input type=radio name=r value=b>"
      + "<select name=s><option value=1>One<option selected>Two</select><textarea name=ta>Hi</textarea>"
      + "<input type=hidden name=h value=z><input type=submit name=go value=Send><input type=submit name=no value=Other>"
      + "<input type=checkbox name=off><input name=dis value=d disabled><input value=noname></form></body></html>";

  /**
   * Sends a press and then a release at (3,3) with button 1, as a real click would.
   */
  static void click(Component c) {
    for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
      c.dispatchEvent(new MouseEvent(c, id, 0, 0, 3, 3, 1, false, MouseEvent.BUTTON1));
  }

  @Test
  public void formIsFilledInAndSentByGetAndByPost() throws Exception {
    PageServer ps = new PageServer();
    URL base = ps.start();
    // Spaces become +, & and = are percent-escaped, é is sent as UTF-8 %C3%A9 and the newline as
    // %0A. The box without a value sends on, and the first option gives 1.
    String sent = "t=Bob+%26+Co%3D%C3%A9&p=x&c=on&r=b&s=1&ta=Hi%0Athere&h=z&go=Send"; // only the button pressed
    try {
      for (String method : new String[] {"get", "post"}) {
        // For POST the action keeps ?x=1 in the URI, and the fields go in the body.
        ps.pages.put("/" + method + ".html", String.format(FORM, method.equals("post") ? "?x=1" : "", method).getBytes());
        BrowserView view = ps.show(new URL(base, method + ".html"));
        // The 12 widgets are every control except the hidden one, so w[4] is radio b, w[5] the
        // select, w[6] the textarea and w[7] Send.
        waitFor(() -> view.getComponentCount() == 12);
        Component[] w = view.getComponents();
        ((CTextField) w[0]).setText("Bob & Co=\u00e9");
        click(w[4]);                                   // radio b
        ((CSelect) w[5]).select(0);
        ((CTextArea) w[6]).setText("Hi\nthere");
        click(w[7]);                                   // Send
        waitFor(() -> ps.requests.get(ps.requests.size() - 1).contains("/echo"));
      }
      // The requests alternate page and submit: 0 is get.html, 1 its echo, 2 is post.html and 3
      // its echo.
      assertEquals("GET /echo?" + sent, ps.requests.get(1));
      assertEquals("POST /echo?x=1 " + sent, ps.requests.get(3));
    } finally {
      ps.stop();
    }
  }
}
