/*
 * Moves a boid toward a random waypoint, picking a new one once it arrives, and draws the target
 * and path on the flock component each step. The waypoint belongs to this instance, while the
 * static counter numbers waypoint names across all Seeker instances.
 */
package plugins;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

import main.Flock;

import galbeRa.Behaviours;
import galbeRa.Boids;
import galbeRa.Entity;

public class Seeker extends Behaviours {

  private int         wpX;
  private int         wpY;
  private static int  num;
  private String      wpN;

  static
  {
    System.out.println("chargement du plugin de comportement: \"Recherche\"...");
    num=0;
  }

  public Seeker()
  {super(); wpN=null;}

  public String getBehaviour() {return("Seeker");}

  public boolean actsOn(Boids b, Entity e, Flock f)
  {
    if(wpN==null)
    {
      // Keeps the waypoint 10 pixels inside each edge: with width 500, (int)(random*480)+10 gives
      // 10 to 489.
      wpX=(int)(Math.random()*(f.getWidth()-20))+10;
      wpY=(int)(Math.random()*(f.getHeight()-20))+10;
      wpN=new String(b.getName()+"_wp_"+(num++));
    }
    b.changeDir(b.directionVersPoint(wpX,wpY));
    b.move();
    // Arriving within 5 pixels clears wpN, so the next call picks a new waypoint.
    if(b.distanceDepuisUnPoint(wpX,wpY)<=5)
    {
      System.out.println("["+b.getName()+"] est arrivé à ["+wpN+"]");
      b.extraStuff();
      wpN=null;
    }
    else
    {
      // Draws straight onto the component's graphics, a red 20-pixel cross at the waypoint and a
      // blue line from the boid, then disposes it and asks for a repaint.
      Graphics g=((JComponent)f).getGraphics();
      showMyWay(b,g);
      g.dispose();
      ((java.awt.Component)f).repaint();
    }
    // Returns false on every call, whether or not the boid arrived.
    return(false);
  }

  private void showMyWay(Boids b, Graphics g)
  {
    g.setColor(Color.red);
    g.drawLine(wpX-10,wpY-10,wpX+10,wpY+10);
    g.drawLine(wpX+10,wpY-10,wpX-10,wpY+10);
    g.setColor(Color.blue);
    g.drawLine(b.getPosX(),b.getPosY(),wpX,wpY);
  }
}
