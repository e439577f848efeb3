/*
 * Makes URLs opened through this handler use the package's HttpURLConnection, which connects
 * immediately.
 */
package com.quavatec.net.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class HttpURLStreamHandler extends URLStreamHandler {
  public URLConnection openConnection(URL url) throws IOException {
    return new HttpURLConnection(url);
  }
}
