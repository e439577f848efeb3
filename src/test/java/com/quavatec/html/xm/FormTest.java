package com.quavatec.html.xm;

import static com.quavatec.html.embed.PageServer.waitFor;
import static org.junit.Assert.*;

import com.quavatec.html.CharBuffer;
import com.quavatec.html.HtmlParser;
import com.quavatec.html.embed.PageServer;
import com.quavatec.widget.CSelect;
import com.quavatec.widget.CTextArea;
import com.quavatec.widget.CTextField;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.gui.BrowserView;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.net.URL;
import org.junit.Test;

public class FormTest {
  static final String FORM = "<html><body><form action=/echo method=%s><input name=t value=Ann>"
      + "<input type=password name=p value=x><input type=checkbox name=c checked>"
      + "<input type=radio name=r value=a checked><input type=radio name=r value=b>"
      + "<select name=s><option value=1>One<option selected>Two</select><textarea name=ta>Hi</textarea>"
      + "<input type=hidden name=h value=z><input type=submit name=go value=Send></form></body></html>";

  static void click(Component c) {
    for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
      c.dispatchEvent(new MouseEvent(c, id, 0, 0, 3, 3, 1, false, MouseEvent.BUTTON1));
  }

  @Test
  public void formIsFilledInAndSentByGetAndByPost() throws Exception {
    PageServer ps = new PageServer();
    URL base = ps.start();
    String sent = "t=Bob+%26+Co&p=x&c=on&r=b&s=1&ta=Hi+there&h=z&go=Send";
    try {
      for (String method : new String[] {"get", "post"}) {
        ps.pages.put("/" + method + ".html", String.format(FORM, method).getBytes());
        BrowserView view = ps.show(new URL(base, method + ".html"));
        waitFor(() -> view.getComponentCount() == 8);
        Component[] w = view.getComponents();
        ((CTextField) w[0]).setText("Bob & Co");
        click(w[4]);                                   // radio b
        ((CSelect) w[5]).select(0);
        ((CTextArea) w[6]).setText("Hi there");
        click(w[7]);                                   // Send
        waitFor(() -> ps.requests.get(ps.requests.size() - 1).contains("/echo"));
      }
      assertEquals("GET /echo?" + sent, ps.requests.get(1));
      assertEquals("POST /echo " + sent, ps.requests.get(3));
    } finally {
      ps.stop();
    }
  }

  @Test
  public void formEncodingTakesTheSuccessfulFieldsOnly() throws Exception {
    HtmlParser parser = new HtmlParser(new URL("http://127.0.0.1/"));
    parser.setOutput(new CharBuffer(1024));
    parser.parse("<form action=a><input name='a b' value='x=1&y=\u00e9'><input type=checkbox name=off value=v>"
        + "<input type=checkbox name=on checked><input name=dis value=d disabled><input value=noname>"
        + "<input type=submit name=s1 value=One><input type=submit name=s2 value=Two><textarea name=t>l1\nl2</textarea></form>");
    java.util.Vector named = new java.util.Vector();
    parser.getRoot().collectByName(named, "t");
    Form form = ((SelectField) named.get(0)).getForm();
    Node submitter = null;
    for (Object field : form.elements) {
      form.createWidget((Node) field);
      if ("s2".equals(((Node) field).getAttribute("name"))) submitter = (Node) field;
    }
    assertEquals("a+b=x%3D1%26y%3D%C3%A9&on=on&s2=Two&t=l1%0Al2", form.getQuery(submitter));
  }
}
