package plugins;

import java.awt.Color;
import java.awt.Graphics;

import galbeRa.Obstacle;

/**
 * An obstacle.
 * 
 * 
 */
public class BaseObstacle extends Obstacle {

	/** ctor */
	public BaseObstacle() {
		super();
		setHeight(30);
		setWidth(30);
	}

	/**
	 * Ctor
	 * 
	 * @param xx
	 * @param yy
	 */
	public BaseObstacle(int xx, int yy) {
		super(xx, yy);
	}

	/** static initializer */
	static {
		System.out.println("chargement du plugin d'Obstacle: \""
				+ "BaseObstacle" + "\"...");
	}

	/**
	 * Returns the identifier of new obstacle's plugin
	 * 
	 * @return The identifier of new obstacle's plugin
	 */
	public String getKind() {
		return "BaseObstacle";
	}

	/** Know how to draw this obstacle */
	public void drawEntity(Graphics g) {
		g.setColor(this.myColor);
		g.fill3DRect(x - 15, y - 15, 30, 30, true);
		if (getSelected()) {
			g.setColor(Color.green);
			g.drawOval(x - 17, y - 17, 34, 34);
		}
	}
}
