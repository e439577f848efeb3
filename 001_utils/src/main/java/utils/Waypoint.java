/*
 * A named entity, 20 by 20 pixels, drawn as a red X whose arms reach 10 pixels from its position.
 * It reports type 90, has no kind or behaviour, and toString prefixes its name with Waypoint_.
 */
package utils;

import java.awt.Color;
import java.awt.Graphics;

import galbeRa.Entity;

public class Waypoint extends Entity {
	private String name;

	public Waypoint(int x, int y, String name) {
		super(x, y, null);

		this.name = new String(name);
		this.setHeight(0x14);
		this.setWidth(0x14);
	}

	public int getType() {
		return 90;
	}

	public String getKind() {
		return null;
	}

	public String getBehaviour() {
		return null;
	}

	public void drawEntity(Graphics g) {
		g.setColor(Color.red);
		g.drawLine(this.getPosX() - 10, this.getPosY() - 10,
				this.getPosX() + 10, this.getPosY() + 10);
		g.drawLine(this.getPosX() + 10, this.getPosY() - 10,
				this.getPosX() - 10, this.getPosY() + 10);
	}

	public String toString() {
		return new String("Waypoint_" + this.name);
	}
}
