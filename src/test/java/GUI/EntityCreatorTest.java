/*
 * Checks the plug-in lists of an EntityCreator on a 640 by 480 Flock, and that adding a boid
 * without Aleatoire appends it. FarmFixture first turns the working folder into a Farm working
 * folder. The flock and creator are shared by every test in the class.
 */
package GUI;

import static org.junit.Assert.*;

import galbeRa.Boids;

import java.util.Arrays;

import main.Flock;

import org.junit.BeforeClass;
import org.junit.Test;

public class EntityCreatorTest {
	static Flock f;
	static EntityCreator c;

	@BeforeClass
	public static void make() throws Exception {
		FarmFixture.prepare();
		f = new Flock(640, 480);
		c = new EntityCreator(f);
	}

	@Test
	public void pluginsAreSortedByType() {
		assertEquals(Arrays.asList("BoidType0", "BoidType1", "BoidType2", "Fusee", "Homer", "SebBoid0", "SebBoid1"),
				FarmFixture.names(c.boids));
		assertEquals(Arrays.asList("Aleatoire", "Hiroshima", "LeaderFollowing", "PathFollowing", "Psychopath",
				"Repulsive", "Seeker", "SerialKiller", "obstacleAvoidance"), FarmFixture.names(c.behaviours));
		assertEquals(Arrays.asList("BaseObstacle", "Champignon"), FarmFixture.names(c.obstacles));
	}

	@Test
	public void aBoidWithoutAleatoireGetsItByDefault() {
		// Emptying the shared flock makes entities 0 and 1 the two boids added here.
		f.empty();
		FarmFixture.add(c, "SebBoid0", 1, "a", "Seeker", "Repulsive");
		FarmFixture.add(c, "SebBoid0", 1, "b", "Aleatoire");
		// The selected behaviours come in list order (Repulsive before Seeker), not argument
		// order, with Aleatoire appended last.
		assertEquals("[Repulsive, Seeker, Aleatoire]", ((Boids) f.getEntity(0)).getBehaviours().toString());
		assertEquals("[Aleatoire]", ((Boids) f.getEntity(1)).getBehaviours().toString());
	}
}
