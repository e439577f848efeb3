package plugins;

import main.Flock;

import galbeRa.Behaviours;
import galbeRa.Boids;
import galbeRa.Entity;

/**
 * New Hiroshima Behaviour.
 *
 *
 */
public class Hiroshima extends Behaviours {

	/** Ctor */
	public Hiroshima() {
        super();
    }

	/** static ctor */
	static {
		System.out.println("chargement du plugin de comportement: \""+"Hiroshima"+"\"...");
	}

	/**
	 * Returns the identifier of the new behaviour's plugin
	 *
	 * @return The identifier of the new behaviour's plugin
	 */
	public String getBehaviour() { return "Hiroshima"; }

	/**
	 * Empties the flock when the boid collides with its nearest entity, a boid or an obstacle
	 *
	 * @param original This entity
	 * @param who The perceived entity (target of new behaviour)
	 * @param where Flock surrounding where boid is
	 *
	 * @return true if new behaviour must be executed
	 */
	public boolean actsOn(Boids original, Entity who, Flock where) {

		// distance depuis le plus proche coequipier
		Entity leCoequipier = original.seekNearest();
		double distance = 0;
		  
		if (leCoequipier != null)
			distance = original.distanceDepuisUnPoint(leCoequipier.getPosX(), leCoequipier.getPosY());
		if (	leCoequipier != null 
				&& ( leCoequipier.getType() == Entity.IS_BOID || leCoequipier.getType() == Entity.IS_OBSTACLE )
				&&	detecteCollision(original, leCoequipier, where) // collision
				&& 	distance < where.minDist // rasoir
			){
			where.empty(); 
			
			return true;
		}

		return false;
	}

	/** 
 	* Detecte la collision 
	* entre  original  et  leCoequipier 
	*/
	public static boolean detecteCollision(Boids original, Entity leCoequipier, Flock where) {

		int hoffset = where.getWidth();
		int voffset = where.getHeight();
		
		// Position future originale
		int origFutureX = (original.getPosX() + (int)(Math.cos(original.getHeading())*original.getSpeed())) % hoffset;
		int origFutureY = (original.getPosY() + (int)(Math.sin(original.getHeading())*original.getSpeed())) % voffset;

		// Bounding Box
		int xmin = leCoequipier.getPosX() - leCoequipier.getWidth()/2;
		int xmax = leCoequipier.getPosX() + leCoequipier.getWidth()/2;
		int ymin = leCoequipier.getPosY() - leCoequipier.getHeight()/2;
		int ymax = leCoequipier.getPosY() + leCoequipier.getHeight()/2;

		int origniewXMin = origFutureX - original.getWidth()/2;
		int origniewXMax = origFutureX + original.getWidth()/2;
		int origniewYMin = origFutureY - original.getHeight()/2;
		int origniewYMax = origFutureY + original.getHeight()/2;

		// Collision Detection

		// est-ce que (x,y) est dans la boite englobante ?
		if( 
			(  ( origFutureX >= xmin && origFutureX <= xmax ) && (origFutureY >= ymin && origFutureY <= ymax ) )
			// ou est-ce que au moins un coin de la boite est dans la boite de detection ???
			|| 
			(  ( origniewXMin >= xmin && origniewXMin <= xmax) && ( origniewYMin >= ymin && origniewYMin <= ymax) )
			||
			(  (origniewXMax >= xmin && origniewXMax <= xmax) && (origniewYMin >= ymin && origniewYMin <= ymax) ) 
			||
			(  (origniewXMin >= xmin && origniewXMin <= xmax) && (origniewYMax >= ymin && origniewYMax <= ymax)) 
			||	
			(  (origniewXMax >= xmin && origniewXMax <= xmax) && (origniewYMax >= ymin && origniewYMax <= ymax)) 
		) {
						 
			return true;
		}

		return false;
	}
}
