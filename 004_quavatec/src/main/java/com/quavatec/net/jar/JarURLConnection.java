package com.quavatec.net.jar;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class is used to read files from JAR (Java Archive) files using
 * <b>jar:</b> URLs. It can read either individual files within
 * the JAR, or, when an entry name is not specified, read the entire JAR file.
 * 
 */
public class JarURLConnection extends URLConnection {
	public JarURLConnection(URL url) {
		super(url);
	}

	public void connect() throws java.io.IOException {
		// no-op
	}

	public InputStream getInputStream() throws java.io.IOException {
		String file = url.getFile();
		String name = file.substring(file.indexOf(':')+1);
		try {
			InputStream f;
			if (name.indexOf('!') != -1) {
				// open compressed JAR and specific file
				int pos = name.indexOf('!');
				final ZipFile zf = new ZipFile(name.substring(0, pos));
				pos += 2; // skip ! AND /
				try {
					ZipEntry e = zf.getEntry(name.substring(pos));
					f = new FilterInputStream(zf.getInputStream(e)) {
						public void close() throws IOException {
							try {
								super.close();
							} finally {
								zf.close();
							}
						}
					};
				} catch (Exception ze) {
					zf.close();
					throw ze;
				}
			} else {
				// no entry given, i.e. just open plain file
				f = new java.io.FileInputStream(url.getFile());
			}
			return f;
		} catch (Exception ee) {
			throw new java.io.IOException(ee.toString());
		}
	}
}
