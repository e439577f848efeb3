/*
 * Reads a properties file from a URL string and returns the plugin paths stored under the keys
 * url1, url2 and so on, in key order. Errors go to Main3.displayError instead of being thrown, so
 * the object is still built when the URL is bad or the read fails.
 */
package utils;

import GUI.Main3;

import java.io.BufferedInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

public class Configurator extends Properties {

	/*
	 * The main Methods
	 */
	public String[] getPluginsPath() {
		ArrayList path = new ArrayList();
		int i = 1;
		String[] dummy = new String[0];

		// collects url1, url2, ... until the first missing key
		while (this.getProperty("url" + i) != null) {
			path.add(this.getProperty("url" + i++));
		}
		return (String[]) path.toArray(dummy);
	}

	public Configurator(String path) { // path is url of the config file
		URL url = null;

		try {
			url = new URL(path);
			System.out.println("[INFO] url of config file: <<" + url + ">>");
		} catch (Exception e) {
			Main3.displayError(getClass(), "Configurator() (I)", e);
		}

		// If the URL could not be parsed, url is still null here, and that failure is reported by
		// the second handler.
		try {
			BufferedInputStream in = new BufferedInputStream(url.openStream());
			try {
				this.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Main3.displayError(getClass(), "Configurator() (II)", e);
		}

	}
}
