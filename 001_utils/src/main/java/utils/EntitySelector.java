/*
 * Handles mouse clicks on a Flock view. A left click selects the entity nearest the pointer, and a
 * right click opens a popup for that selection showing its name, a description dialog, a
 * leadership toggle and a kill action. The shared field selectedEntity links the two steps, so a
 * right click does something only after a left click has chosen an entity.
 */
package utils;

import GUI.EntityCreator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import main.Flock;

import galbeRa.Boids;
import galbeRa.Entity;

public class EntitySelector implements MouseListener {
	/**
	 * Flock searched on left clicks and shrunk by kill; it is also the parent of the description
	 * dialog.
	 */
	private Flock world;
	/**
	 * Entity chosen by the last left click, or null when the search found nothing or the entity
	 * was killed.
	 */
	private Entity selectedEntity;
	private JPopupMenu entityMenu;
	private JMenuItem stats;
	private JMenuItem leader;
	private JMenuItem kill;
	private JMenuItem nameItem;

	/*** NOT SET ***/
	private JMenuItem behav;
	/************************/
	private EntityCreator c;

	/**
	 * retrieves a reference to the Flock object and sets up the menus
	 * 
	 * @param w
	 *            flock in which the user is selecting the entities
	 */
	public EntitySelector(Flock w, EntityCreator c) {
		this.world = w;
		this.c = c;
		this.selectedEntity = null;

		entityMenu = new JPopupMenu();
		// Disabled item used as a title; showEntityPopup fills in the entity's name or kind.
		nameItem = new JMenuItem("");
		nameItem.setEnabled(false);
		entityMenu.add(nameItem);
		entityMenu.add(new JSeparator());

		stats = new JMenuItem("informations");
		stats.setToolTipText("show entity descriptions");
		stats.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				popupStats(e);
			}
		});
		entityMenu.add(stats);

		leader = new JMenuItem("leadership");
		leader.setToolTipText("set leadership of entity");
		leader.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				entityMenu.setVisible(false);
				// The Boids cast holds because showEntityPopup enables this item only for entities
				// of type IS_BOID.
				if (selectedEntity != null)
					((Boids) selectedEntity)
							.isLeader(!((Boids) selectedEntity).isLeader());
				entityMenu.setVisible(false);
				selectedEntity.setSelected(false);
			}
		});
		entityMenu.add(leader);
		kill = new JMenuItem("kill");
		kill.setToolTipText("kill selected entity");
		kill.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectedEntity.setSelected(false);
				world.remove(selectedEntity);
				// Forgetting the entity makes the next right click print a warning instead of
				// opening a menu for a removed entity.
				selectedEntity = null;
				entityMenu.setVisible(false);
			}
		});
		entityMenu.add(kill);

	}

	/**
	 * implementation of the entity selection (with menu pop-up)
	 * 
	 * @param event
	 *            mouse event passed to the routine by the system
	 */
	public void mouseClicked(MouseEvent event) {
		// Modifiers are matched by exact value, so a click with Shift or Ctrl held matches neither
		// case and goes to default.
		switch (event.getModifiers()) {
		case InputEvent.BUTTON3_MASK:
			// Screen coordinates are used because the menu is placed with setLocation, which takes
			// screen positions.
			if (selectedEntity != null)
				showEntityPopup(selectedEntity, event.getXOnScreen(), event.getYOnScreen());
			else
				System.err.println("[WNG] No entity selected");
			break;

		case InputEvent.BUTTON1_MASK:
			// The previous entity is unmarked before the search, so it does not stay highlighted
			// when the new click finds nothing.
			if (selectedEntity != null)
				selectedEntity.setSelected(false);
			selectedEntity = Entity.seekNearest(world, event.getX(), event
					.getY());
			if (selectedEntity != null) {
				selectedEntity.setSelected(true);
			}
			break;

		default:
			System.err
					.println("[WNG] unknown mouse button clicked\n[---] or no actions are linked to this button");
		}
	}

	/**
	 * The remaining MouseListener callbacks are empty; only completed clicks act.
	 */
	public void mousePressed(MouseEvent event) {

	}

	public void mouseReleased(MouseEvent event) {

	}

	public void mouseEntered(MouseEvent event) {

	}

	public void mouseExited(MouseEvent event) {

	}

	private void showEntityPopup(Entity e, int x, int y) {
		String s = null;
		// Non-boid entities show their kind, and the leadership item is disabled for them.
		if (e.getType() != Entity.IS_BOID) {
			s = new String(e.getKind());
			leader.setEnabled(false);
		} else {
			s = new String(((Boids) e).getName());
			leader.setEnabled(true);
		}
		nameItem.setText(s);
		entityMenu.setLocation(x, y);
		entityMenu.setVisible(true);
	}

	/**
	 * shows, with a dialog box, the description of the selected entity
	 */
	private void popupStats(ActionEvent e) {
		PluginDescriptor pluginPop = new PluginDescriptor(selectedEntity);
		entityMenu.setVisible(false);
		String msg = pluginPop.getDesc();

		JOptionPane.showInternalMessageDialog(world, msg, "Infos. about: "
				+ selectedEntity.getKind(), JOptionPane.INFORMATION_MESSAGE);
		c.toBack();
		selectedEntity.setSelected(false);
	}

}// EntitySelector Class
