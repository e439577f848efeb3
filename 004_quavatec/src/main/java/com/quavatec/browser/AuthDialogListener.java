/*
 * Builds a small HTML login form, shows it in a dialog, and turns the entered user name and
 * password into a Base64 string for HTTP or proxy authorization. getCredential gets the form text
 * from buildDialogHtml, reuses one dialog across calls, reads the form fields back after show
 * returns, and passes the bytes of "user:password" to encodeBase64.
 */
package com.quavatec.browser;

import com.quavatec.html.HtmlUtil;
import com.quavatec.net.http.AuthListener;
import com.quavatec.widget.HTMLDialog;

import java.awt.Component;
import java.awt.Container;

public class AuthDialogListener implements AuthListener {

    Container parent;
    /**
     * Created on the first request and then kept, so later requests only replace its body.
     */
    HTMLDialog dialog;

    public AuthDialogListener(Container c) {
        parent=c;
    }

    /**
     * Called for HTTP and proxy authorization. Asks the user for a user name and password.
     * @param 	b  true if proxy authorization
     * @return 	"user:password", Base64-encoded
     */             
    public String getCredential (String url, String log_on, String allow_no_log_on, boolean b){

        String template = buildDialogHtml(b);
        if (dialog==null) {
            dialog = new HTMLDialog(HtmlUtil.getEnclosingFrame((Component)parent), template, "Authentication Query", true);
        } else dialog.setBody(template);

        dialog.setSize(300, 200);
        // Size and position are reset on each call because the same dialog object is reused.
        dialog.setLocationRelativeTo(parent);
        dialog.show();
        String uname = dialog.getProperty("uname");
        String pword = dialog.getProperty("pword");
        // A Cancel press or a missing user name yields null instead of a credential.
        if ("Cancel".equals(dialog.getProperty("act")) || uname == null) return null;

        return encodeBase64((uname+":"+pword).getBytes());
    }

    String buildDialogHtml(boolean b) {

        StringBuffer buf=new StringBuffer();
        // The two branches differ only in the heading text, so any change to the form must be made
        // in both.
        if(b) {
            buf.append("<body bgcolor=#c0c0ff><Center><font size=+2>Proxy Authroization Required</font><br>"); 
            buf.append("<hr>");
            buf.append("<form act=query><table width=100%><tr><td width=150 bgcolor=ffffc0>");
            buf.append("User name:</td><td><input name=uname></td></tr>");
            buf.append("<tr><td bgcolor=ffffc0>Password:</td><td><input name=pword type=password>");
            buf.append("</td></tr></table><p><hr>");
            buf.append("<input type=submit name=act value=Ok>&nbsp;&nbsp;");
            buf.append("<input type=submit name=act value=Cancel></form></body>");
        } else {
            buf.append("<body bgcolor=#c0c0ff><Center><font size=+2>Authorization Required</font><br>"); 
            buf.append("<hr>");
            buf.append("<form act=query><table width=100%><tr><td width=150 bgcolor=ffffc0>");
            buf.append("User name:</td><td><input name=uname></td></tr>");
            buf.append("<tr><td bgcolor=ffffc0>Password:</td><td><input name=pword type=password>");
            buf.append("</td></tr></table><p><hr>");
            buf.append("<input type=submit name=act value=Ok>&nbsp;&nbsp;");
            buf.append("<input type=submit name=act value=Cancel></form></body>");
        }


        return buf.toString();

    }

    /**
     * Maps each 6-bit value, 0 to 63, to its output character.
     */
    final static byte BASE64_ALPHABET[] = {
        (byte)'A',(byte)'B',(byte)'C',(byte)'D',(byte)'E',(byte)'F',(byte)'G',(byte)'H',
        (byte)'I',(byte)'J',(byte)'K',(byte)'L',(byte)'M',(byte)'N',(byte)'O',(byte)'P',
        (byte)'Q',(byte)'R',(byte)'S',(byte)'T',(byte)'U',(byte)'V',(byte)'W',(byte)'X',
        (byte)'Y',(byte)'Z',(byte)'a',(byte)'b',(byte)'c',(byte)'d',(byte)'e',(byte)'f',
        (byte)'g',(byte)'h',(byte)'i',(byte)'j',(byte)'k',(byte)'l',(byte)'m',(byte)'n',
        (byte)'o',(byte)'p',(byte)'q',(byte)'r',(byte)'s',(byte)'t',(byte)'u',(byte)'v',
        (byte)'w',(byte)'x',(byte)'y',(byte)'z',(byte)'0',(byte)'1',(byte)'2',(byte)'3',
        (byte)'4',(byte)'5',(byte)'6',(byte)'7',(byte)'8',(byte)'9',(byte)'+',(byte)'/',
    };

    public static String encodeBase64(byte[] b) {

        // The output rounds the input up to whole 3-byte groups of four characters each: 4 bytes
        // give 8 characters, and 0 bytes give an empty string.
        byte[] r = new byte[((b.length+2)/3)*4];
        // Length covered by complete 3-byte groups, for example 3 for a 4-byte input.
        int n1 = b.length - b.length%3;
        int i,j;

        // Each group's 24 bits are split into four 6-bit indexes; the masks drop the sign bits
        // that widening a negative byte would bring in.
        for (i=0,j=0; i<n1;) {
            r[j++] = BASE64_ALPHABET[(b[i] >>>2) & 0x3f];
            r[j++] = BASE64_ALPHABET[(b[i+1]>>>4)&0xf | (b[i]<<4) & 0x3f];
            r[j++] = BASE64_ALPHABET[(b[i+2]>>>6)& 0x3 | (b[i+1]<<2)&0x3f];
            r[j++] = BASE64_ALPHABET[ b[i+2]&0x3f];
            i += 3;
        }
        
        // One leftover byte yields two characters and two leftover bytes yield three; the loop
        // below pads the rest with '=', so 4 bytes give 6 characters plus "==".
        if (i<b.length) {
            r[j++] = BASE64_ALPHABET[(b[i]>>>2)&0x3f];
            if (i<b.length-1) {
                r[j++] = BASE64_ALPHABET[(b[i+1]>>>4)&0xf | (b[i]<<4)&0x3f];	
                r[j++] = BASE64_ALPHABET[(b[i+1]<<2)&0x3f];
            } else r[j++] = BASE64_ALPHABET[(b[i]<<4)&0x3f];
        }

        while (j<r.length) r[j++] = (byte)'=';
        return new String(r);
    } 
}
