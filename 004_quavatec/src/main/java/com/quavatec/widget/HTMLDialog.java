/*
 * A dialog that shows an HTML message in an XContainer and turns a click on a link into key/value
 * results. The link filter parses the query of the clicked URL into properties and then disposes
 * the dialog, so callers read the answer back with getProperty afterwards. Closing the window only
 * hides it.
 */
package com.quavatec.widget;

import com.quavatec.browser.HyperlinkFilter;
import com.quavatec.html.event.HyperlinkEvent;
import com.quavatec.xml.gui.XContainer;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HTMLDialog extends Dialog {
    Hashtable properties = new Hashtable (8);

    public HTMLDialog (Frame owner, String message, String title, boolean modal) {
        super (owner, title, modal);
        setBody (message);
        addWindowListener (new WindowAdapter () {
            public void windowClosing (WindowEvent event) {
                hide ();
            }
        });
    }

    public void setBody (String message) {
        XContainer xc = new XContainer ();
        xc.setHyperlinkFilter (new HyperlinkFilter () {
            // Every link is treated as a form answer: its query is parsed, the dialog closes, and
            // true is returned.
            public boolean isFiltered (HyperlinkEvent event) {
                URL address = event.getURL ();
                String url = address.getFile ();
                parseQuery (url);
                dispose ();
                return true;
            }
        });
        try {
            // The page content is parsed against a fixed base URL; any failure leaves the
            // container empty.
            URL url = new URL ("http://www.yahoo.com");
            xc.setPageContent (message, url, "text/html");
        }
        catch (Exception e) {
        }
        add (xc);
    }

    public String getProperty (String property) {
        if (properties == null) return null;
        // Lookups are synchronized on the table, and any thread waiting on it is woken.
        synchronized (properties) {
            String pro = (String) properties.get (property);
            properties.notify ();
            return pro;
        }
    }

    public void update (Graphics g) {
        paint (g);
    }

    public void hide () {
        super.hide ();
    }

    public void dispose () {
        super.dispose ();
    }

    /**
     * Takes everything after the last '?'; with none, lastIndexOf gives -1, so the whole string is
     * parsed. For example "a=1&b" yields a to "1" and b to "".
     */
    void parseQuery (String url) {
        int index = url.lastIndexOf ('?') + 1;
        // Results from an earlier click are discarded first.
        properties.clear ();
        StringTokenizer tk = new StringTokenizer (url.substring (index), "&");
        while (tk.hasMoreTokens ()) {
            String pair = tk.nextToken ();
            int keyIndex = pair.indexOf ('=');
            if (keyIndex < 0) {
                properties.put (decode (pair), "");
                continue;
            }
            properties.put (decode (pair.substring (0, keyIndex)), decode (pair.substring (keyIndex + 1)));
        }
    }

    String decode (String s) {
        StringBuffer buff = new StringBuffer ();
        for (int i = 0; i < s.length (); i++) {
            char c = s.charAt (i);
            switch (c) {
                case '%':
                    try {
                        // Decodes %XX as a hexadecimal character code, e.g. "a%20b+c" becomes "a b
                        // c"; invalid hex digits produce no character but are still skipped.
                        buff.append ((char) Integer.parseInt (s.substring (i + 1, i + 3), 16));
                    }
                    catch (NumberFormatException nfe) {
                    }
                    // Skip the two hex digits.
                    i += 2;
                    break;

                case '+':
                    buff.append (' ');
                    break;

                default:
                    buff.append (c);
                    break;
            }
        }
        return buff.toString ();
    }
}
