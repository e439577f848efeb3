/*
 * Checks that a boid's moves wrap around a 640x480 world, that doYourStuff stops after the first
 * behaviour that acts, and that the boid sees only what lies in front of it.
 */
package galbeRa;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

import plugins.Aleatoire;
import plugins.BaseObstacle;
import plugins.BoidType0;

public class BoidsTest {

	@Test
	public void movesWrapAroundTheWorld() {
		Boids b = new BoidType0();
		b.setWorldWidth(640);
		b.setWorldHeigth(480);
		b.setPosX(635);
		b.setPosY(5);
		b.setSpeed(10);
		// With heading 0 the step gives 635 + 10 = 645, which wraps past 640 to 5.
		b.move();
		assertEquals(5, b.getPosX());
		b.setHeading(-Math.PI / 2);
		// Heading -PI/2 takes y from 5 to -5, which wraps to 475.
		b.move();
		assertEquals(475, b.getPosY());
		b.setHeading(Math.PI);
		// Heading PI with factor 2.0 takes x from 5 back by 20 to -15, which wraps to 625.
		b.move(2.0);
		assertEquals(625, b.getPosX());
	}

	@Test
	public void doYourStuffStopsAtTheFirstBehaviourThatActs() {
		Boids b = new BoidType0();
		b.setWorld(new ArrayList());
		b.setWorldWidth(640);
		b.setWorldHeigth(480);
		b.addBehaviour(new Aleatoire());
		b.addBehaviour(new Aleatoire());
		b.doYourStuff(null);
		// Each Aleatoire would turn by PI/18; a total turn of exactly that size shows the second
		// one never ran.
		assertEquals(Math.PI / 18, Math.abs(b.getHeading()), 1e-9);
	}

	@Test
	public void seesWhatLiesAheadWhateverItsHeading() {
		Boids b = new BoidType0();
		b.setPosX(100);
		b.setPosY(100);
		b.setHeading(Math.PI);
		// Facing PI, toward smaller x, the obstacle at x 50 is in view and the one at x 150 is
		// behind.
		assertTrue(b.canSee(new BaseObstacle(50, 100)));
		assertFalse(b.canSee(new BaseObstacle(150, 100)));
		b.setHeading(3 * Math.PI / 2);
		assertTrue(b.canSee(new BaseObstacle(100, 50)));
	}
}
