package GUI;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JList;

/**
 * Test helper. prepare() makes the tests' working folder (a scratch folder, never the project's) a
 * Farm working folder: icons/ and quickstart/ from farm/, and a plugins.conf naming this build's
 * plug-ins. add() fills in the Entity Creator wizard as a user does and presses its Add button.
 */
class FarmFixture {
	static void prepare() throws Exception {
		Path from = Paths.get(System.getProperty("basedir", "."), "farm").toAbsolutePath().normalize();
		Path to = Paths.get("").toAbsolutePath();
		if (to.equals(from) || Files.exists(to.resolve("pom.xml")))
			throw new IllegalStateException("the Farm tests need a scratch working folder, not " + to);
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : (Iterable<Path>) s::iterator)
				if (Files.isDirectory(p)) Files.createDirectories(to.resolve(from.relativize(p)));
				else Files.copy(p, to.resolve(from.relativize(p)), StandardCopyOption.REPLACE_EXISTING);
		}
		File dir = new File(plugins.Aleatoire.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (FileWriter w = new FileWriter("plugins.conf")) {
			w.write("url1=file:" + new File(dir, "plugins").getAbsolutePath() + "\n");
		}
	}

	static List<String> names(JList l) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < l.getModel().getSize(); i++) r.add(l.getModel().getElementAt(i).toString());
		return r;
	}

	/** a boid kind with behaviours, or an obstacle (no behaviours) */
	static void add(EntityCreator c, String kind, int n, String base, String... behaviours) {
		boolean boid = names(c.boids).contains(kind);
		(boid ? c.boids : c.obstacles).setSelectedIndex(names(boid ? c.boids : c.obstacles).indexOf(kind));
		int[] idx = new int[behaviours.length];
		for (int i = 0; i < idx.length; i++) idx[i] = names(c.behaviours).indexOf(behaviours[i]);
		if (boid) c.behaviours.setSelectedIndices(idx);
		c.nbEntities.setValue(n);
		c.baseName.setText(base);
		c.addBtn.doClick();
	}
}
