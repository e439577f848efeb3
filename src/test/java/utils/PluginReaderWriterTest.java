package utils;

import static org.junit.Assert.*;

import galbeRa.Boids;

import java.io.File;

import main.Flock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import plugins.*;

public class PluginReaderWriterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void restoreReplacesTheWorldWithTheSavedOne() throws Exception {
		Flock f = new Flock(640, 480);
		Boids homer = new Homer();
		homer.setPath("file:" + new File(new File(Homer.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "plugins"));
		homer.setWorld(f.getPopulation());
		homer.addBehaviour(new LeaderFollowing());
		homer.setName("h");
		homer.setPosX(7);
		homer.extraStuff(); // it has played its sound
		f.add(homer);
		f.add(new Champignon());
		File sim = tmp.newFile("w.sim");
		new PluginReaderWriter(sim, 'w', f).DO();

		f.empty();
		f.add(new BoidType0());
		assertSame(f, new PluginReaderWriter(sim, 'r', f).DO());
		assertEquals(2, f.population());
		Boids b = (Boids) f.getEntity(0);
		assertEquals("h", b.getName());
		assertEquals(7, b.getPosX());
		assertEquals("[LeaderFollowing]", b.getBehaviours().toString());
		assertSame(f.getPopulation(), b.getWorld());
		b.extraStuff();
		assertTrue(f.getFlockStats().contains("\"Boids\": 1\nNumber of \"Obstacle\": 1"));
	}
}
