package main;

import static org.junit.Assert.*;

import galbeRa.Boids;

import org.junit.Test;

import plugins.BaseObstacle;
import plugins.BoidType0;
import plugins.BoidType1;

public class FlockTest {

	@Test
	public void countsAfterAddRemoveAndReset() {
		Flock f = new Flock(640, 480);
		Boids b = new BoidType0();
		f.add(b);
		f.add(new BoidType1());
		f.add(new BaseObstacle());
		assertEquals(3, f.population());
		assertTrue(f.getFlockStats().contains("\"Boids\": 2\nNumber of \"Obstacle\": 1"));

		b.isLeader(true);
		f.remove(b);
		assertFalse(f.contains(b));
		assertFalse(b.isLeader());
		assertTrue(f.getFlockStats().startsWith("Number of \"Entity\": 2\nNumber of \"Boids\": 1"));

		f.empty();
		assertEquals(0, f.population());
		assertEquals("Number of \"Entity\": 0\nNumber of \"Boids\": 0\nNumber of \"Obstacle\": 0\n"
				+ "\nYou reset the simulation 1 times.\n\n", f.getFlockStats());
	}
}
