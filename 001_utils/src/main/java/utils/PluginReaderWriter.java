package utils;

import GUI.Main3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
		FileInputStream fis = null;

		try {
			oos = new ObjectOutputStream(new FileOutputStream(pluginFile));
			for (int i = 0; i < this.w.population(); i++) {

				oos.writeObject(w.getEntity(i));

			}
			oos.close();
		} catch (Exception e) {
			Main3.displayError(this.getClass(), "writeFlockToFile()", e);
		}
	}

	private Flock createFlockFromFile() {
		ObjectInputStream ois = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;

		try {
			ois = new ObjectInputStream(new FileInputStream(pluginFile));
			this.w.empty();
			Entity e = (Entity) ois.readObject();
			if (e != null)
				this.w.add(e);
			while (e != null) {
				e = (Entity) ois.readObject();
				if (e != null)
					this.w.add(e);
			}
		} catch (Exception e) {
			Main3.displayError(this.getClass(), "createFlockFromFile()", e);
		}
		for (int i = 0; i < w.population(); i++) // the restored entities live in this world
			w.getEntity(i).setWorld(w.getPopulation());
		return w;
	}

}
