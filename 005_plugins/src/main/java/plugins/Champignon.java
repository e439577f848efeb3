package plugins;

import java.awt.Color;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.ImageIcon;

import galbeRa.Obstacle;

/**
 * An obstacle.
 * 
 * 
 */
public class Champignon extends Obstacle {

	/** ctor */
	public Champignon() {
		super();
		setHeight(48);
		setWidth(48);
	}

	/** static initializer */
	static {
		System.out.println("chargement du plugin d'Obstacle: \""
				+ "Champignon" + "\"...");
	}

	/**
	 * Returns the identifier of new obstacle's plugin
	 * 
	 * @return The identifier of new obstacle's plugin
	 */
	public String getKind() {
		return "Champignon";
	}

	/** img **/
	private ImageIcon img = null;
	
	/** Know how to draw this obstacle */
	public void drawEntity(Graphics g) {
		
		if(img == null) {
			try {
				URL url = new URL(getPath() + "/pict/mush.gif");
				img = new ImageIcon(url); 
			}
			catch(Exception e) {
				System.err.println("[ERR] Exception caught: "+e.getMessage());
				e.printStackTrace();
			}
		}
		if (img != null)
			g.drawImage(img.getImage(), x-24, y-24, img.getImageObserver());
		
		if (getSelected()) {
			g.setColor(Color.green);
			g.drawOval(x - 26, y - 26, 52, 52);
		}
		
	}
}
