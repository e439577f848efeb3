package plugins;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JComponent;

import main.Flock;

import galbeRa.Behaviours;
import galbeRa.Boids;
import galbeRa.Entity;

/**
 * New PathFollowing Behaviour.
 *
 *
 */
public class PathFollowing extends Behaviours {

	/** the way */
	private Point[] way = null;

	/** the way number */
	private int num = 0;

	/** ctor */
	public PathFollowing() {
        super();
    }

	/** static ctor */
	static {
		System.out.println("chargement du plugin de comportement: \""+"Suivi de chemin"+"\"...");
	}

	/**
	 * Returns the identifier of the new behaviour's plugin
	 *
	 * @return The identifier of the new behaviour's plugin
	 */
	public String getBehaviour() { return "PathFollowing"; }

	/**
	 * Moves the boid along a randomly generated list of waypoints
	 *
	 * @param original This entity
	 * @param who The perceived entity (target of new behaviour)
	 * @param where Flock surrounding where boid is
	 *
	 * @return always false
	 */
	public boolean actsOn(Boids original, Entity who, Flock where) {

		if(way == null) {
			int number_of_points = ((int)(Math.random()*9)) + 1;
			way = new Point[number_of_points];
			for (int i = 0; i < number_of_points; i++) {
					way[i] = new Point( (int)(Math.random()*(where.getWidth()-20)) + 10, (int)(Math.random()*(where.getHeight()-20)) + 10);
			}	
			num = 0;		
		}

		if (num < way.length) {
			original.changeDir(original.directionVersPoint((int) way[num].getX(), (int) way[num].getY()));
			original.move();
			if (original.distanceDepuisUnPoint( (int) way[num].getX(), (int) way[num].getY()) <= 5.0) {
				if (num != way.length - 1)
					System.out.println("["+original.getName()+"] arrived at waypoint #"+num+".");
				else
					System.out.println("["+original.getName()+"] ends its way.");
				original.extraStuff();
				num++;
			}
			else {
				Graphics lupe = ((JComponent)where).getGraphics();
				try {
					showNextWaypoint(original, lupe);
				} finally {
					if (lupe != null)
						lupe.dispose();
				}
				((Component)where).repaint();
			}
		}

		return false;
	}

	private void showNextWaypoint(Boids original, Graphics lupe) {
		showMyWay(lupe);
		lupe.setColor(Color.red);
		lupe.drawLine((int) way[num].getX()-10, (int) way[num].getY()-10, (int) way[num].getX()+10, (int) way[num].getY()+10);
		lupe.drawLine((int) way[num].getX()+10, (int) way[num].getY()-10, (int) way[num].getX()-10, (int) way[num].getY()+10);
		lupe.setColor(Color.red);
		lupe.drawLine(original.getPosX(), original.getPosY(), (int) way[num].getX(), (int) way[num].getY());
	}

	private void showMyWay(Graphics g) {
			for (int i = num; i < way.length-1; i++) {
				int x1 = (int) way[i].getX(), y1 = (int) way[i].getY(), x2 = (int) way[i + 1].getX(), y2 = (int) way[i + 1].getY();
				g.setColor(Color.blue);
				g.drawLine(x1 - 10, y1 - 10, x1 + 10, y1 + 10);
				g.drawLine(x1 + 10, y1 - 10, x1 - 10, y1 + 10);
				g.drawLine(x2 - 10, y2 - 10, x2 + 10, y2 + 10);
				g.drawLine(x2 + 10, y2 - 10, x2 - 10, y2 + 10);
				g.drawLine(x1, y1, x2, y2);
			}
	}

}
