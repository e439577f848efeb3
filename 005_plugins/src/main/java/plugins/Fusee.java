package plugins;

import java.awt.Color;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.ImageIcon;

import galbeRa.Boids;
import galbeRa.Entity;

import utils.SoundPlayer;

/**
 * Fusee boids. With appearance. Fusee
 * 
 * 
 */
public class Fusee extends Boids {

	/** ctor */
	public Fusee() {
		super();
		setHeight(32);
		setWidth(32);
	}

	/** static initializer */
	static {
		System.out
				.println("chargement du plugin pour Boids: \"" + "Fusee" + "\"...");
	}

	/**
	 * Returns the identifier of new boid's plugin
	 * 
	 * @return The identifier of new boid's plugin
	 */
	public String getKind() {
		return "Fusee";
	}

	/** img **/
	private ImageIcon img = null;

	/** snd **/
	private SoundPlayer snd = null;

	/** Know how to draw this boid */
	public void drawEntity(Graphics g) {
		
		if(img == null) {
			try {
				URL url = new URL(getPath() + "/pict/Fusee.gif");
				img = new ImageIcon(url); 
			}
			catch(Exception e) {
				System.err.println("[ERR] Exception caught: "+e.getMessage());
				e.printStackTrace();
				System.exit(-10);
			}
		}
		if (img != null)
			g.drawImage(img.getImage(), x-16, y-16, img.getImageObserver());
		
		if (getSelected()) {
			g.setColor(Color.green);
			g.drawOval(x - 18, y - 18, 36, 36);
		}
	}

	private Entity p = null;

}
