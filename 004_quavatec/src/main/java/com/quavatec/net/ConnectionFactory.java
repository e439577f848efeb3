package com.quavatec.net;

import com.quavatec.net.http.HttpURLConnection;
import com.quavatec.net.jar.JarURLConnection;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens URLs through the library's own connections: http with the library's
 * HTTP client (proxy settings, cookies, authentication), jar with its jar reader;
 * any other protocol with the URL's handler.
 */
public class ConnectionFactory {

  public static URLConnection openConnection(URL url) throws IOException {
    String protocol = url.getProtocol();
    if (protocol.equals("http")) {
      return new HttpURLConnection(url);
    }
    if (protocol.equals("jar")) {
      return new JarURLConnection(url);
    }
    return url.openConnection();
  }

  public static URLConnection create(URL url) throws IOException {
    return openConnection(url);
  }
}
