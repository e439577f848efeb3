/*
 * Saves the entities of a Flock to a file as a sequence of serialized objects, or replaces the
 * flock's contents with entities read back from such a file. The constructor fixes the direction
 * with a mode character, and DO() runs it: 'w' writes and returns null, and any other mode reads
 * and returns the same flock.
 */
package utils;

import GUI.Main3;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import main.Flock;

import galbeRa.Entity;

public class PluginReaderWriter {

	/*
	 * Variables
	 */
	private File pluginFile;
	private Flock w;
	private char mode;

	/*
	 * Constructors
	 */
	public PluginReaderWriter(File f, char mode, Flock w) {
		this.pluginFile = f;
		this.w = w;
		// Any other character leaves mode unset, which DO() treats as reading.
		if (mode == 'r' || mode == 'w')
			this.mode = mode;
	}

	public Flock DO() {
		if (mode == 'w') {
			writeFlockToFile();
			return null;
		} else
			return createFlockFromFile();
	}

	private void writeFlockToFile() {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(pluginFile);
			oos = new ObjectOutputStream(fos);
			// Entities are written one by one in index order with no count first, so the reader
			// stops at end of file.
			for (int i = 0; i < this.w.population(); i++) {

				oos.writeObject(w.getEntity(i));

			}
			oos.close();
		} catch (Exception e) {
			Main3.displayError(this.getClass(), "writeFlockToFile()", e);
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException ignored) {
				}
		}
	}

	private Flock createFlockFromFile() {
		ObjectInputStream ois = null;
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(pluginFile);
			ois = new ObjectInputStream(fis);
			// The flock is emptied only after the file and its stream header have opened, so a
			// missing or unreadable file leaves it unchanged.
			this.w.empty();
			Entity e = (Entity) ois.readObject();
			if (e != null)
				this.w.add(e);
			// Reading continues until end of file throws EOFException, which is the normal exit; a
			// null entry also stops the loop.
			while (e != null) {
				e = (Entity) ois.readObject();
				if (e != null)
					this.w.add(e);
			}
		} catch (EOFException eof) {
			// end of the saved entities
		} catch (Exception e) {
			Main3.displayError(this.getClass(), "createFlockFromFile()", e);
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException ignored) {
				}
		}
		for (int i = 0; i < w.population(); i++) // the restored entities live in this world
			w.getEntity(i).setWorld(w.getPopulation());
		return w;
	}

}
