package plugins;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;

import main.Flock;

import galbeRa.Behaviours;
import galbeRa.Boids;
import galbeRa.Entity;

/**
 * New Psychopath Behaviour.
 *
 *
 */
public class Psychopath extends Behaviours {

	/** ctor */
	public Psychopath() {
        super();
    }

	/** static ctor */
	static {
		System.out.println("chargement du plugin de comportement: \""+"psychopathe"+"\"...");
	}

	/**
	 * Returns the identifier of new behaviour's plugin
	 *
	 * @return The identifier of new behaviour's plugin
	 */
	public String getBehaviour() { return "Psychopath"; }

	/**
	 * Turns towards a visible entity and, if it is a boid, shoots it and removes it from the flock
	 *
	 * @param original This entity
	 * @param who The perceived entity (target of new behaviour)
	 * @param where Flock surrounding where boid is
	 *
	 * @return true if new behaviour must be executed 
	 */
	public boolean actsOn(Boids original, Entity who, Flock where) {

		if (where.population() != 1)
		  if (original.canSee(who)) {
			original.changeDir(who.directionDepuisUnPoint(original.getPosX(), original.getPosY(),original.getHeading()));
		  
			if(who.getType() == Entity.IS_BOID) {
				System.out.println("["+original.getName()+":] j'ai butt\u00e9 ["+((Boids)who).getName()+"]");
				original.extraStuff();
			    shoot(original,(Boids)who,((JComponent)where).getGraphics());
			    ((Component)where).repaint();
				original.incNbKill();
					original.move();
					where.remove(who);
					return true;
			  }
		  }
		return false;
	}

	private void shoot(Boids original, Boids target, Graphics lupe) {
			lupe.setColor(Color.red);
			lupe.drawLine(original.getPosX()-1,original.getPosY()-1,target.getPosX(),target.getPosY());
			lupe.drawLine(original.getPosX(),original.getPosY(),target.getPosX(),target.getPosY());
			lupe.drawLine(original.getPosX()+1,original.getPosY()+1,target.getPosX(),target.getPosY());
			lupe.dispose();
	}

}
