package plugins;

import main.Flock;

import galbeRa.Behaviours;
import galbeRa.Boids;
import galbeRa.Entity;

/**
 * Movement at random
 *
 *
 */
public class Aleatoire extends Behaviours {

	/** Ctor */
	public Aleatoire() {
        super();
    }

	/** static ctor */
	static {
		System.out.println("chargement du plugin de comportement: \""+"Aleatoire"+"\"...");
	}

	/**
	 * Returns the identifier of new behaviour's plugin
	 *
	 * @return The identifier of new behaviour's plugin
	 */
	public String getBehaviour() { return "Aleatoire"; }

	/**
	 * Turns the boid slightly left or right at random, then moves it
	 *
	 * @param original This entity
	 * @param who The perceived entity (target of new behaviour)
	 * @param where Flock surrounding where boid is
	 *
	 * @return true if new behaviour must be executed
	 */
	public boolean actsOn(Boids original, Entity who, Flock where) {

		if (Math.random()<0.5) original.changeDir(original.getHeading()+Math.PI/18);
		else 				   original.changeDir(original.getHeading()-Math.PI/18);
		original.move();

		return true;
	}
}
