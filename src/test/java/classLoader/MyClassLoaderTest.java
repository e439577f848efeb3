/*
 * Checks that plugins.conf is read as url1, url2 and so on up to the first key that is missing,
 * and that MyClassLoader takes only plug-in classes from a folder, loading them with itself as
 * their class loader.
 */
package classLoader;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utils.Configurator;

public class MyClassLoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsTheClassesOfEachFolderOfPluginsConf() throws Exception {
		// The compiled plugins folder next to the test classes, used both as a source to copy from
		// and as a plug-in folder itself.
		File built = new File(new File(plugins.Aleatoire.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "plugins");
		File dir = tmp.newFolder("p");
		Files.copy(new File(built, "Aleatoire.class").toPath(), new File(dir, "Aleatoire.class").toPath());
		// A real class file under an inner-class-style name and a non-class file must both be
		// skipped, leaving only Aleatoire.
		Files.copy(new File(built, "Seeker.class").toPath(), new File(dir, "Seeker$1.class").toPath());
		new File(dir, "readme.txt").createNewFile();
		File conf = tmp.newFile("plugins.conf");
		Files.write(conf.toPath(), ("url1=file:" + dir + "\nurl2=file:" + built + "\nurl4=file:" + dir + "\n").getBytes());

		String[] urls = new Configurator(conf.toURI().toString()).getPluginsPath();
		assertEquals(2, urls.length); // url1, url2, ... up to the first one missing
		MyClassLoader cl = new MyClassLoader(urls[0], null, null);
		ArrayList loaded = cl.loadPlugins2();
		assertEquals(1, loaded.size());
		assertEquals("plugins.Aleatoire", loaded.get(0).getClass().getName());
		assertSame(cl, loaded.get(0).getClass().getClassLoader());
		// The whole compiled plugins folder gives 18 objects.
		assertEquals(18, new MyClassLoader(urls[1], null, null).loadPlugins2().size());
		// A folder that does not exist gives an empty list, not an exception.
		assertTrue(new MyClassLoader("file:" + new File(dir, "none"), null, null).loadPlugins2().isEmpty());
	}
}
