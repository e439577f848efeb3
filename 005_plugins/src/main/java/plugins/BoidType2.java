package plugins;

import java.awt.Color;
import java.awt.Graphics;

import galbeRa.Boids;

/**
 * BoidType2. With appearance.  Square
 * 
 * 
 */
public class BoidType2 extends Boids {
	
	/** ctor */
	public BoidType2() {
		super();
		setHeight(14);
		setWidth(14);
	}


	/** Static initializer */
	static {
		System.out
				.println("chargement du plugin pour Boids: \"" + "BoidType2" + "\"...");
	}

	/**
	 * Returns the identifier of new boid's plugin
	 * 
	 * @return The identifier of new boid's plugin
	 */
	public String getKind() {
		return "BoidType2";
	}

	/** Know how to draw this boid */
	public void drawEntity(Graphics g) {
		
		// + draw a circle
		if (isLeader())
			g.setColor(Color.red);
		else
			g.setColor(whatIsMyColor());
	
		g.fillOval(x - 5, y - 5, 10, 10);
		g.drawRect(x - 7, y - 7, 14, 14);
		g.drawLine(x,y,x+(int)(20*Math.cos(super.heading)),y+(int)(20*Math.sin(super.heading)));
		
		if (getSelected()) {
			g.setColor(Color.green);
			g.drawOval(x - 9, y - 9, 18, 18);
		}
	}
}
