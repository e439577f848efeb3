/*
 * Lets a Swing file chooser show directories, so the user can browse, and only files ending in
 * .sim.
 */
package utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class MyFileFilter extends FileFilter {
	public boolean accept(File f) {
		return (f.isDirectory() || f.getName().endsWith(".sim"));
	}

	public String getDescription() {
		return new String("*.sim -- The Wondrous Farm simulation files");
	}
}
