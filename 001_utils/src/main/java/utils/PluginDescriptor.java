package utils;

import galbeRa.Boids;
import galbeRa.Entity;

/**
 * Describes an entity of the world: the text of the "informations" dialog of
 * the entity menu.
 */
public class PluginDescriptor {
	private Entity e;

	public PluginDescriptor(Entity e) {
		this.e = e;
	}

	public String getDesc() {
		String s = "Kind: " + e.getKind() + "\n";
		s += "Plugin: " + e + " (type " + e.getType() + ")\n";
		s += "Position: (" + e.getPosX() + ", " + e.getPosY() + "), size "
				+ e.getWidth() + "x" + e.getHeight() + "\n";
		if (e.getType() == Entity.IS_BOID) {
			Boids b = (Boids) e;
			s += "Name: " + b.getName() + (b.isLeader() ? " (leader)" : "") + "\n";
			s += "Speed: " + b.getSpeed() + ", heading: " + b.getHeading() + "\n";
			s += "Behaviours: " + b.getBehaviours() + "\n";
			s += "Kills: " + b.getNbKill() + "\n";
		}
		return s;
	}
}
