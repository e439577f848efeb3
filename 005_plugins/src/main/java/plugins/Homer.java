package plugins;

import java.awt.Color;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.ImageIcon;

import galbeRa.Boids;
import galbeRa.Entity;

import utils.SoundPlayer;

/**
 * OBLIGATOIRE Homer Simpson boids. With appearance. Homer
 * 
 * 
 */
public class Homer extends Boids {

	/** ctor */
	public Homer() {
		super();
		setHeight(36);
		setWidth(25);
	}

	/** static initializer */
	static {
		System.out.println("chargement du plugin pour Boids: \"" + "Homer"
				+ "\"...");
	}

	/**
	 * Returns the identifier of new boid's plugin
	 * 
	 * @return The identifier of new boid's plugin
	 */
	public String getKind() {
		return "Homer";
	}

	/** snd */	
	private transient SoundPlayer snd = null;

	private Entity p = null;
	
	/** 
	 * Gestion du/des sons
	 */
	public void extraStuff(){

		if (snd == null) 
			try {
				snd = new SoundPlayer(new URL( getPath()+"/sounds/Homer.wav") );
			}catch (Exception ex){
				System.err.println("[ERR] Exception caught: "+ex.getMessage());
				ex.printStackTrace();
			}

		if (snd != null)
			snd.play();
	}

	/** img **/
	private ImageIcon img = null;

	/** Know how to draw this boid */
	public void drawEntity(Graphics g) {

		if (img == null)
			try {
				URL url = new URL(getPath() + "/pict/Homer.jpg");
				img = new ImageIcon(url);
			} catch (Exception e) {
				System.err.println("[ERR] Exception caught: "+e.getMessage());
				e.printStackTrace();
				System.exit(-10);
			}

		if (img != null) {
			g.drawImage(img.getImage(), x - 12, y - 18, img.getImageObserver());
		}

		if (getSelected()) {
			g.setColor(Color.green);
			g.drawOval(x - 20, y - 20, 40, 40);
		}

	}

}
