package com.quavatec.net.jar;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The JarURLStreamHandler can be used to manage <B>jar</B> type URL, i.e.
 * URLs that point at a JAR archive.
 * 
 * <PRE>
 * URL u = new URL("jar:C:/myfiles/some.jar");
 * InputStream in = u.openStream();
 * </PRE>
 *
 */
public class JarURLStreamHandler extends URLStreamHandler {

	public URLConnection openConnection(URL u) throws IOException {
		return new JarURLConnection(u);
	}
}
