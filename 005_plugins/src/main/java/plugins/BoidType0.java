package plugins;

import java.awt.Color;
import java.awt.Graphics;

import galbeRa.Boids;

/**
 * BoidType0. With appearance. Circle
 * 
 * 
 */
public class BoidType0 extends Boids {
	
	/** ctor */
	public BoidType0() {
		super();
		setHeight(14);
		setWidth(14);
	}


	/** Static initializer */
	static {
		System.out
				.println("chargement du plugin pour Boids: \"" + "BoidType0" + "\"...");
	}

	/**
	 * Returns the identifier of new boid's plugin
	 * 
	 * @return The identifier of new boid's plugin
	 */
	public String getKind() {
		return "BoidType0";
	}

	/** Know how to draw this boid */
	public void drawEntity(Graphics g) {
		
		// + draw a circle
		if (isLeader())
			g.setColor(Color.red);
		else
			g.setColor(whatIsMyColor());
		
		g.fillOval(x - 5, y - 5, 10, 10);
		g.drawOval(x - 7, y - 7, 14, 14);
		g.drawLine(x,y,x+(int)(20*Math.cos(super.heading)),y+(int)(20*Math.sin(super.heading)));
	
		if (getSelected()) {
			g.setColor(Color.green);
			g.drawOval(x - 9, y - 9, 18, 18);
		}
	}
}
