/*
 * Stream handler that hands each URL opened through it to a new JDKHttpsURLConnection.
 */
package com.quavatec.net.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class JDKHttpsURLStreamHandler extends URLStreamHandler
{
    public URLConnection openConnection(URL u) throws IOException {
        return new JDKHttpsURLConnection(u);
    }
}
