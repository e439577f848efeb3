package plugins;

import java.awt.Color;
import java.awt.Graphics;

import galbeRa.Boids;

/**
 * BoidType1. With appearance. Point
 * 
 * 
 */
public class BoidType1 extends Boids {
	
	/** ctor */
	public BoidType1() {
		super();
		setHeight(10);
		setWidth(10);
	}

	/** Static initializer */
	static {
		System.out
				.println("chargement du plugin pour Boids: \"" + "BoidType1" + "\"...");
	}

	/**
	 * Returns the identifier of new boid's plugin
	 * 
	 * @return The identifier of new boid's plugin
	 */
	public String getKind() {
		return "BoidType1";
	}

	/** Know how to draw this boid */
	public void drawEntity(Graphics g) {
		
		// + draw a circle
		if (isLeader())
			g.setColor(Color.red);
		else
			g.setColor(whatIsMyColor());
		
		g.fillOval(x - 5, y - 5, 10, 10);
		g.drawLine(x,y,x+(int)(20*Math.cos(super.heading)),y+(int)(20*Math.sin(super.heading)));
		
		if (getSelected()) {
			g.setColor(Color.green);
			g.drawOval(x - 7, y - 7, 14, 14);
		}
	}
}
