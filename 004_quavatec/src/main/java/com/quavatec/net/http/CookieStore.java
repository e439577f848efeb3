package com.quavatec.net.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Vector;

/**
 * The cookies of the current user. The cookies file holds one cookie a line:
 * host, domain, path, secure, expiry (ms), name and value, tab-separated.
 * Session cookies (no expiry) are not saved.
 */
public class CookieStore {

  Vector cookies = new Vector();

  /** Keeps a cookie received from url, replacing the one of the same name; an expired one deletes it. */
  public synchronized void addCookie(Cookie cookie, URL url) {
    if (!cookie.domainMatches(url.getHost())) {
      return; // a server may not set cookies for other domains
    }
    for (int i = cookies.size() - 1; i >= 0; i--) {
      if (((Cookie)cookies.elementAt(i)).replaces(cookie)) {
        cookies.removeElementAt(i);
      }
    }
    if (!cookie.isExpired(System.currentTimeMillis())) {
      cookies.addElement(cookie);
    }
  }

  /** Returns the Cookie header value for a request to url ("" if none). */
  public synchronized String getCookies(URL url) {
    StringBuffer buf = new StringBuffer();
    long now = System.currentTimeMillis();
    for (int i = 0; url != null && i < cookies.size(); i++) {
      Cookie c = (Cookie)cookies.elementAt(i);
      if (c.matches(url, now)) {
        if (buf.length() > 0) buf.append("; ");
        buf.append(c.name).append('=').append(c.value);
      }
    }
    return buf.toString();
  }

  public synchronized void clear() {
    cookies.removeAllElements();
  }

  public synchronized void load(InputStream in) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
    String line;
    while ((line = reader.readLine()) != null) {
      String[] f = line.split("\t", 7);
      if (f.length < 7) continue;
      Cookie c = new Cookie();
      c.host = f[0];
      c.domain = f[1].length() == 0 ? null : f[1];
      c.path = f[2];
      c.secure = f[3].equals("true");
      c.expires = Long.parseLong(f[4]);
      c.name = f[5];
      c.value = f[6];
      if (!c.isExpired(System.currentTimeMillis())) {
        cookies.addElement(c);
      }
    }
  }

  public synchronized void save(OutputStream out) throws IOException {
    Writer writer = new OutputStreamWriter(out, "UTF-8");
    long now = System.currentTimeMillis();
    for (int i = 0; i < cookies.size(); i++) {
      Cookie c = (Cookie)cookies.elementAt(i);
      if (c.expires != -1 && !c.isExpired(now)) {
        writer.write(c.host + "\t" + (c.domain == null ? "" : c.domain) + "\t" + c.path + "\t" + c.secure
                     + "\t" + c.expires + "\t" + c.name + "\t" + c.value + "\n");
      }
    }
    writer.flush();
  }
}
