/*
 * Checks Entity's heading math toward and from points, including the wrap into [-PI, PI[. It also
 * checks nearest-entity search, both in a boid's world list and statically over a Flock.
 */
package galbeRa;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import main.Flock;

import org.junit.Test;

import plugins.BaseObstacle;
import plugins.BoidType0;

public class EntityTest {

	@Test
	public void headingsTowardsAnEntity() {
		Entity e = new BaseObstacle(10, 10);
		// Two cases from (10, 10): toward (20, 20) gives 3PI/4, and toward (10, 30) gives PI/2.
		assertEquals(3 * Math.PI / 4, e.computeTargetHeading(20, 20), 1e-9);
		assertEquals(Math.PI / 2, e.computeTargetHeading(10, 30), 1e-9);
		assertEquals(Math.PI / 4, e.directionDepuisUnPoint(0, 0, 0), 1e-9);
		assertEquals(-3 * Math.PI / 4, e.directionDepuisUnPoint(20, 20, 0), 1e-9);
		assertEquals(-3 * Math.PI / 4, e.directionDepuisUnPoint(0, 0, -Math.PI), 1e-9); // kept in [-PI, PI[
	}

	@Test
	public void seekNearestSkipsItselfAndTheClickedPlace() {
		BoidType0 me = new BoidType0();
		Entity far = new BaseObstacle(50, 0), near = new BaseObstacle(0, 20);
		me.setWorld(new ArrayList(Arrays.asList(me, far, near)));
		// The world list holds the boid itself, which is skipped; near at distance 20 wins over
		// far at 50.
		assertSame(near, me.seekNearest());
		me.setWorld(new ArrayList(Arrays.asList(me)));
		// With only itself in the world, nothing is found.
		assertNull(me.seekNearest());

		Flock f = new Flock(640, 480);
		f.add(far);
		f.add(near);
		assertSame(near, Entity.seekNearest(f, 0, 30));
		// From (0, 20), near sits on the point, so far is returned.
		assertSame(far, Entity.seekNearest(f, 0, 20)); // the entity on the point itself is skipped
	}
}
