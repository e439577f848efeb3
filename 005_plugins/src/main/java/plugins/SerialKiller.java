/*
 * Makes a boid chase a visible boid at double speed and remove it from the flock once within 4
 * pixels. The target is kept between calls, so one chase spans many steps.
 */
package plugins;

import main.Flock;

import galbeRa.Behaviours;
import galbeRa.Boids;
import galbeRa.Entity;

public class SerialKiller extends Behaviours {

  static
  {
    System.out.println("chargement du plugin de comportement: \"Tueur en séries\"...");
  }

  private Boids victime;

  public SerialKiller()
  {super(); victime=null;}

  public String getBehaviour() {return("SerialKiller");}

  public boolean actsOn(Boids b, Entity e, Flock f)
  {
    boolean performed=false;
    if(victime!=null && !f.contains(victime)) victime=null; // eaten by another one
    // A new target is taken only when none is held, the flock has more than one member, and the
    // seen entity is a boid.
    if(victime==null && f.population()!=1 && b.canSee(e)
        && e.getType() == Entity.IS_BOID)
    {
      victime=(Boids)e;
    }
    if(victime!=null)
    {
      b.changeDir(b.directionVersPoint(victime.getPosX(),victime.getPosY()));
      b.move(2.0);
      // A catch counts a kill and removes the target; returns true while chasing or catching,
      // false only without a target.
      if(b.distanceDepuisUnPoint(victime.getPosX(),victime.getPosY())<=4)
      {
        System.out.println("["+b.getName()+":] j'ai bouffé ["+
                           victime.getName()+"]");

        b.extraStuff();

        b.incNbKill();
        f.remove(victime);
        victime=null;
        performed=true;
      }
      else performed=true;
    }
    return(performed);
  }
}
