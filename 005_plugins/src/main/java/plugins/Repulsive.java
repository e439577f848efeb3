package plugins;

import main.Flock;

import galbeRa.Behaviours;
import galbeRa.Boids;
import galbeRa.Entity;

/**
 * Repulsive Behaviour.
 *
 *
 */
public class Repulsive extends Behaviours {

	/** ctor */
	public Repulsive() {
        super();
    }

	/** static ctor */
	static {
		System.out.println("chargement du plugin de comportement: \""+"r\u00e9pulsivit\u00e9"+"\"...");
	}

	/**
	 * Returns the identifier of new behaviour's plugin
	 *
	 * @return The identifier of new behaviour's plugin
	 */
	public String getBehaviour() { return "Repulsive"; }

	public String getKind() { return null; }

	/**
	 * The original boid turns away from a close, visible entity.
	 *
	 * @param original This entity
	 * @param who The perceived entity
	 * @param where Flock surrounding where boid is
	 *
	 * @return true if new behaviour has been selected
	 */
	public boolean actsOn(Boids original, Entity who, Flock where) {
		if (who == null)
		  return false;

		if (original.distanceDepuisUnPoint(who.getPosX(), who.getPosY()) <=where.minDist)
		  if (original.canSee(who)) {
			original.changeDir(original.getHeading() + Math.PI);
			// a boid being met turns around and moves away too
			if(who.getType() == Entity.IS_BOID) ((Boids) who).changeDir(((Boids)who).getHeading() + Math.PI);
			original.move(original.getAccel());
			if(who.getType() == Entity.IS_BOID) ((Boids) who).move(((Boids)who).getAccel());
			return true;
		  }

		return false;
	}
}
