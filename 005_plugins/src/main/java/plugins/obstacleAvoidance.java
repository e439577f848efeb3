/*
 * Turns a boid away from a boid or obstacle that its next step would hit when closer than the
 * flock's minDist, steering toward a padded corner of the entity's box and moving it. actsOn
 * returns true only when it steers.
 */
package plugins;

import main.Flock;

import galbeRa.Behaviours;
import galbeRa.Boids;
import galbeRa.Entity;

public class obstacleAvoidance extends Behaviours {

  static
  {
    System.out.println("chargement du plugin de comportement: \"évitement d'Obstacle\"...");
  }



  public obstacleAvoidance()
  {super();}

  public String getBehaviour() {return("obstacleAvoidance");}

  public boolean actsOn(Boids b, Entity e, Flock f)
  {
    double dist;
    // With a null entity the distance is 0, but the test below rejects null anyway.
    dist=((e!=null) ? b.distanceDepuisUnPoint(e.getPosX(),e.getPosY()) : 0);
    if(e!=null && (e.getType() == Entity.IS_BOID || e.getType() == Entity.IS_OBSTACLE)
      && detecteCollision(b,e,f) && dist<f.minDist)
    {
      // corriger la direction de l'entity
      b.changeDir(avoid(b,e));
      b.move();
      return(true);
    }
    return(false);
  }


  public static boolean detecteCollision(Boids b, Entity e,Flock f)
  {
    // Predicts the next position as position plus speed along heading, wrapped by flock size: at
    // (100,100), heading 0, speed 5, the centre becomes (105,100).
    int nx=(b.getPosX()+(int)(Math.cos(b.getHeading())*b.getSpeed()))%f.getWidth(), ny=(b.getPosY()+(int)(Math.sin(b.getHeading())*b.getSpeed()))%f.getHeight();

    int pax=e.getPosX()-e.getWidth()/2, pay=e.getPosY()-e.getHeight()/2;
    int pbx=e.getPosX()+e.getWidth()/2, pby=e.getPosY()+e.getHeight()/2;

    int pnx=nx-b.getWidth()/2, pny=ny-b.getHeight()/2;
    int pxx=nx+b.getWidth()/2, pxy=ny+b.getHeight()/2;

    // Tests the predicted centre and four corners against the entity's box, bounds inclusive; an
    // entity at (110,100) sized 20x20 spans 100 to 120, so centre 105 collides.
    if(nx >= pax && nx <= pbx && ny >= pay && ny <= pby 
      || pnx >= pax && pnx <= pbx && pny >= pay && pny <= pby 
      || pxx >= pax && pxx <= pbx && pny >= pay && pny <= pby 
      || pnx >= pax && pnx <= pbx && pxy >= pay && pxy <= pby 
      || pxx >= pax && pxx <= pbx && pxy >= pay && pxy <= pby)
      return true;

    return false;
  }


  private double avoid(Boids b, Entity e)
  {
      int x=e.getPosX(), y=e.getPosY();
      int ax=x-e.getWidth()/2, ay=y-e.getHeight()/2;
      int bx=x+e.getWidth()/2, by=y+e.getHeight()/2;
      int nx=b.getPosX(), ny=b.getPosY();
      // The corner target is pushed out by the boid's larger side, nh.
      int nh=Math.max(b.getHeight(), b.getWidth());

      double nd = 0;
      // Later tests override earlier ones, so the above/below cases win when both match. Entity at
      // (100,100) sized 20x20 and a 10-pixel boid at (80,95): left and above centre, aiming at
      // (80,80).
      if(nx < ax && ny <= y) nd=b.directionVersPoint(ax-nh,ay-nh);
      if(nx < ax && ny > y) nd=b.directionVersPoint(ax-nh,by+nh);
      if(nx > bx && ny <= y) nd=b.directionVersPoint(bx+nh,ay-nh);
      if(nx > bx && ny > y) nd=b.directionVersPoint(bx+nh,by+nh);

      if(ny < ay && nx <= x) nd=b.directionVersPoint(ax-nh,ay-nh);
      if(ny < ay && nx > x) nd=b.directionVersPoint(bx+nh,ay-nh);
      if(ny > by && nx <= x) nd=b.directionVersPoint(ax-nh,by+nh);
      if(ny > by && nx > x) nd=b.directionVersPoint(bx+nh,by+nh);

    // If the boid is inside the box no test matches and the direction stays 0.
    return nd;
  }

}
