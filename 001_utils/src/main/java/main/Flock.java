package main;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.swing.JPanel;

import galbeRa.Boids;
import galbeRa.Entity;

/**
 * Flock is the World
 * 
 */
public class Flock extends JPanel implements Runnable, Serializable {

	/**
	 * The Flock is defined by its dimension and its list of Entity.
	 */

	/**
	 * list Entity
	 */
	private ArrayList world;

	/**
	 * nb max of boids
	 */
	private int nbMaxPets;

	/**
	 * the width of the Flock
	 */
	private int width;

	/**
	 * the height of the Flock
	 */
	private int height;

	/**
	 * minDist
	 */
	public double minDist = 40;

	/**
	 * my Thread
	 */
	private Thread worldThread;

	/**
	 * world list iterator
	 */
	private ListIterator wLI;

	/**
	 * nb of entity in the list
	 */
	private int nbBoids, nbObstacles, nbReset;

	/**
	 * pause mode
	 */
	private volatile boolean pause, startSim;

	/**
	 * constructor of the Flock
	 * 
	 * @param width the width of the Flock
	 * @param height the height of the Flock
	 */
	public Flock(int width, int height) {
		this.width = width;
		this.height = height;
		this.nbMaxPets = 0;
		this.world = new ArrayList();
		setSize(this.width, this.height);
		setBackground(Color.white);
		worldThread = new Thread(this);
		worldThread.start();
		nbReset = 0;
		nbObstacles = 0;
		nbBoids = 0;
		pause = false;
		startSim = false;
	}

	/**
	 * 
	 * @return the number of entities in the flock
	 */
	public int population() {
		return world.size();
	}

	/**
	 * 
	 * @return a list of all entities
	 */
	public ArrayList getPopulation() {
		return this.world;
	}

	/**
	 * @return the width of the Flock
	 */
	public int getWidth() {
		return this.width;
	}

	/**
	 * @return the height of the Flock
	 */
	public int getHeight() {
		return this.height;
	}

	/**
	 * remove an entity from the world
	 * 
	 * @param e the entity to be removed
	 */
	public synchronized void remove(Entity e) {
		int index = world.indexOf(e);
		if (e.getType() == Entity.IS_BOID) {
			((Boids) e).isLeader(false);
			nbBoids--;
		}
		if (e.getType() == Entity.IS_OBSTACLE) {
			nbObstacles--;
		}
		world.remove(index);
	}

	/**
	 * add an entity to the world
	 * 
	 * @param e the entity to be added
	 */
	public synchronized void add(Entity e) {
		if (e.getType() == Entity.IS_BOID)
			nbBoids++;
		if (e.getType() == Entity.IS_OBSTACLE)
			nbObstacles++;
		world.add(e);
	}

	/**
	 * return the entity at index
	 * 
	 * @param index
	 * @return Entity
	 */
	public Entity getEntity(int index) {
		return (Entity) world.get(index);
	}

	/**
	 * test if e is in this flock
	 * 
	 * @param e
	 * @return true or false
	 */
	public boolean contains(Entity e) {
		return world.contains(e);
	}

	/**
	 * empty the Flock
	 * 
	 */
	public synchronized void empty() {
		pause();
		for (int i = world.size() - 1; i >= 0; i--)
			remove((Entity) world.get(i));
		world.clear();
		nbReset++;
		nbObstacles = 0;
		nbBoids = 0;
		pause();
		startSim = false;
	}

	/**
	 * Life cycle of the Flock
	 */
	public void run() {
		int i = 0;
		while (true) {
			if (startSim == true && pause == false) {
				synchronized (this) {
					while (i < world.size()) {
						Entity e = (Entity) world.get(i);
						i++;
						if (e.getType() == Entity.IS_BOID) {
							((Boids) e).doYourStuff(this);
						}
					}
				}
				i = 0;
				try {
					Thread.sleep(5);
				} catch (Exception e) {
					System.err.println("[ERR] Exception caught: " + e.getMessage());
					e.printStackTrace();
				}
			}
			repaint();
		}
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		synchronized (this) {
			for (int i = 0; i < world.size(); i++)
				((Entity) world.get(i)).drawEntity(g);
		}
	}

	/**
	 * 
	 * @return a String type with all the informations about the Flock
	 */
	public String getFlockStats() {
		String s = "Number of \"Entity\": " + population() + "\n";
		s += "Number of \"Boids\": ";
		s += nbBoids + "\n";
		s += "Number of \"Obstacle\": ";
		s += nbObstacles + "\n";
		s += "\nYou reset the simulation " + nbReset + " times.\n\n";
		return s;
	}

	/**
	 * toggle the pause of the simulation, paused Boids stop moving.
	 * 
	 */
	public void pause() {
		pause = !pause;
		if (pause)
			System.out.println("[INFO] Entering suspend mode");
		else
			System.out.println("[INFO] Leaving suspend mode");
	}

	/**
	 * toggle the running state of the simulation
	 */
	public void startSim() {
		startSim = !startSim;
	}

	/**
	 * to String for Flock
	 */
	public String toString() {
		String s = this.getClass().getName() + ", ";
		s += width + "x" + height + ", ";
		s += nbMaxPets;
		return s;
	}

}
