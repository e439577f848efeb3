/*
 * Drives the farm application end to end through its own window. A one-time setup prepares the
 * fixture and runs Main3.main. It then finds the shown Main3 frame, the Flock world on its desktop
 * and the first internal frame as the entity creator, and keeps all three in static fields that
 * every test shares. Each test empties the world, then presses toolbar buttons, dispatches mouse
 * events or calls entity methods directly, and checks the world, the dialogs, the look and feel or
 * painted pixels. Helpers place boids by hand, wait for dialogs and file choosers opened from the
 * event thread, and read private fields by reflection.
 */
package GUI;

import static org.junit.Assert.*;

import galbeRa.Boids;
import galbeRa.Entity;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.ImageIcon;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.quavatec.widget.HTMLDialog;
import com.quavatec.xml.gui.BrowserView;
import com.quavatec.xml.gui.DocumentViewer;
import com.quavatec.xml.gui.XContainer;
import com.quavatec.xml.layout.Box2;

import main.Flock;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import plugins.*;

/** The Farm's jobs (F1-F14) from Main3's start, through its window. */
public class Main3Test {
	/**
	 * The application frame, picked out of all AWT frames after main returns; if none is a Main3,
	 * it stays null and the desktop lookup in start() throws.
	 */
	static Main3 m;
	/**
	 * The simulation panel, found among the desktop's children; it is emptied before each test and
	 * filled by the wizard or by boid().
	 */
	static Flock world;
	/**
	 * The wizard, taken as the desktop's first internal frame at startup; its plug-in lists are
	 * read by the refresh and drawing tests, and its loader URL by boid().
	 */
	static EntityCreator creator;

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards; it holds the simulation file
	 * that is saved and restored.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs once for the whole class, so every test works on the same window, and state one test
	 * leaves, such as the look and feel, is what the next test sees.
	 */
	@BeforeClass
	public static void start() throws Exception {
		FarmFixture.prepare();
		Main3.main(new String[0]);
		// If several Main3 frames exist, the last one in getFrames order is kept.
		for (Frame f : Frame.getFrames())
			if (f instanceof Main3) m = (Main3) f;
		for (Component c : m.appDesk.getComponents())
			if (c instanceof Flock) world = (Flock) c;
		// Later message dialogs are internal frames too (see dialog()), so index 0 is only certain
		// to be the wizard at startup.
		creator = (EntityCreator) m.appDesk.getAllFrames()[0];
	}

	@Before
	public void emptyWorld() {
		// With an empty world, the entity indices used below start at 0 in the order the entities
		// are added.
		world.empty();
	}

	@Test
	public void f1StartShowsTheWindowWithToolBarWorldAndWizard() {
		assertTrue(m.isShowing());
		assertEquals("The Wondrous Farm", m.getTitle());
		assertEquals(12, m.toolBar.getComponentCount()); // ten buttons, two separators
		assertEquals(640, world.getWidth());
		assertEquals(480, world.getHeight());
		assertEquals("Entity Creator Wizard", creator.getTitle());
		assertEquals("it.unitn.ing.swing.plaf.macos.MacOSLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
	}

	@Test
	public void f2AddEntitiesWithTheWizard() {
		// Pressing Add must leave the wizard de-iconified, not just selected.
		m.addBtn.doClick();
		assertFalse(creator.isIcon());
		// Three Fusee boids with prefix f and Seeker, then two Champignon obstacles; the loop
		// below expects indices 0 to 2 to be the boids and 3 to 4 the obstacles.
		FarmFixture.add(creator, "Fusee", 3, "f", "Seeker");
		FarmFixture.add(creator, "Champignon", 2, "c");
		assertEquals(5, world.population());
		// Name numbers keep running across tests, so the first one is read back: substring(2)
		// drops "f_", e.g. "f_17" gives 17, and the next two names must then be f_18 and f_19.
		int n = Integer.parseInt(((Boids) world.getEntity(0)).getName().substring(2));
		for (int i = 0; i < 5; i++) {
			Entity e = world.getEntity(i);
			// Every position must lie at least 30 pixels inside the 640x480 world: x in [30, 610)
			// and y in [30, 450).
			assertTrue(e.getPosX() >= 30 && e.getPosX() < 610 && e.getPosY() >= 30 && e.getPosY() < 450);
			if (i < 3) {
				assertEquals("f_" + (n + i), ((Boids) e).getName());
				// The chosen behaviour comes first, with Aleatoire appended after it.
				assertEquals("[Seeker, Aleatoire]", ((Boids) e).getBehaviours().toString());
			} else
				assertEquals("Champignon", e.getKind());
		}
	}

	@Test
	public void f3RefreshRereadsThePluginLists() {
		// Emptying the list first proves that Refresh refills it; the counts are the plug-ins
		// found: 7 boid kinds, 9 behaviours and 2 obstacles.
		creator.boids.setListData(new Object[0]);
		creator.refreshBtn.doClick();
		assertEquals(7, creator.boids.getModel().getSize());
		assertEquals(9, creator.behaviours.getModel().getSize());
		assertEquals(2, creator.obstacles.getModel().getSize());
	}

	@Test
	public void f4StartAndPause() throws Exception {
		FarmFixture.add(creator, "BoidType0", 3, "s");
		String before = places();
		m.startBtn.doClick();
		// The sleep gives the running simulation time to move the boids; the position strings from
		// places() show whether anything moved.
		Thread.sleep(300);
		assertNotEquals(before, places());
		m.pauseBtn.doClick();
		// The 100 ms wait after pausing lets a step already under way finish before the still
		// snapshot is taken.
		Thread.sleep(100);
		before = places();
		Thread.sleep(300);
		assertEquals(before, places());
		// A second press of the same button resumes the simulation.
		m.pauseBtn.doClick();
		Thread.sleep(300);
		assertNotEquals(before, places());
	}

	@Test
	public void f5EveryPluginDrawsItself() throws Exception {
		// One entity of each listed boid kind and obstacle kind, so a newly added plug-in is
		// checked without changing this test.
		for (String kind : FarmFixture.names(creator.boids))
			FarmFixture.add(creator, kind, 1, "d", "Aleatoire");
		for (String kind : FarmFixture.names(creator.obstacles))
			FarmFixture.add(creator, kind, 1, "d");
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> world.paint(img.getGraphics())); // on the event thread, as Swing paints
		for (int i = 0; i < world.population(); i++) {
			Entity e = world.getEntity(i);
			boolean drawn = false;
			// Drawn means at least one pixel in the 9x9 square centred on the entity is not pure
			// white after masking off the top byte; the 30-pixel margin checked in the wizard test
			// keeps this square inside the image.
			for (int x = e.getPosX() - 4; x <= e.getPosX() + 4; x++)
				for (int y = e.getPosY() - 4; y <= e.getPosY() + 4; y++)
					drawn |= (img.getRGB(x, y) & 0xffffff) != 0xffffff;
			// The kind is the failure message, so a failing assert names the plug-in that drew
			// nothing.
			assertTrue(e.getKind(), drawn);
		}
	}

	@Test
	public void f5EveryBehaviourActsInTheWorld() throws Exception {
		// a has Repulsive, and b, 20 pixels further along x, has no behaviour of its own; only a
		// takes a step, yet both must end with heading pi.
		Boids a = boid(new BoidType0(), 100, 100, new Repulsive()), b = boid(new BoidType1(), 120, 100);
		a.doYourStuff(world); // turns away from a close boid it sees, and so does the boid met
		assertEquals(Math.PI, a.getHeading(), 1e-9);
		assertEquals(Math.PI, b.getHeading(), 1e-9);

		world.empty();
		a = boid(new BoidType0(), 100, 100, new SerialKiller());
		a.setSpeed(1);
		b = boid(new BoidType1(), 103, 100);
		a.doYourStuff(world); // eats the boid it sees once it reaches it
		assertFalse(world.contains(b));
		// The kill counter goes up by exactly one, for the eaten boid.
		assertEquals(1, a.getNbKill());

		world.empty();
		a = boid(new BoidType0(), 100, 100, new Psychopath());
		// b is 200 pixels away, far beyond one step at speed 5, so its removal can only come from
		// the shot.
		b = boid(new BoidType1(), 300, 100);
		a.doYourStuff(world); // shoots any boid it sees
		assertFalse(world.contains(b));

		world.empty();
		// The obstacle is added second, so it is index 1, and it sits 30 pixels ahead on the same
		// row; one step must turn the heading below -1.
		a = boid(new BoidType0(), 80, 100, new obstacleAvoidance());
		a.setSpeed(15);
		world.add(new BaseObstacle());
		world.getEntity(1).setPosX(110);
		world.getEntity(1).setPosY(100);
		a.doYourStuff(world); // turns aside before the obstacle
		assertTrue(a.getHeading() < -1);

		world.empty();
		// All three followers start at (100,300); b is added last and made leader 200 pixels
		// further along the same row.
		Boids[] fs = { boid(new SebBoid0(), 100, 300, new LeaderFollowing()), boid(new SebBoid1(), 100, 300, new Seeker()),
				boid(new BoidType2(), 100, 300, new PathFollowing()) };
		b = boid(new BoidType1(), 300, 300);
		b.isLeader(true); // the last one of the world
		for (Boids f : fs) {
			f.doYourStuff(world); // heads for the leader, a waypoint, a path
			// After one step each follower must be about its speed (5, from boid()) away from the
			// start, within 1.5.
			assertEquals(f.getSpeed(), f.distanceDepuisUnPoint(100, 300), 1.5);
		}
		// The leader lies straight along +x from the first follower, so that follower must face it
		// with heading 0.
		assertEquals(0, fs[0].getHeading(), 1e-9);

		world.empty();
		a = boid(new Homer(), 100, 100, new Hiroshima());
		a.extraStuff(); // Homer's sound, played through utils.SoundPlayer
		// The Champignon is placed 5 pixels from Homer, close enough to collide in one step.
		world.add(new Champignon());
		world.getEntity(1).setPosX(105);
		world.getEntity(1).setPosY(100);
		a.doYourStuff(world); // empties the world on a collision
		assertEquals(0, world.population());
	}

	@Test
	public void f6ResetEmptiesTheWorld() {
		FarmFixture.add(creator, "BoidType2", 2, "r");
		// (?s) lets .* cross line breaks in the multi-line stats, and $1 keeps only the digits,
		// e.g. "...reset the simulation 3 times..." gives "3", so "4 times" is expected after the
		// press.
		String n = world.getFlockStats().replaceAll("(?s).*reset the simulation (\\d+).*", "$1");
		m.resetBtn.doClick();
		assertEquals(0, world.population());
		assertTrue(world.getFlockStats().contains("reset the simulation " + (Integer.parseInt(n) + 1) + " times"));
	}

	@Test
	public void f7StatisticsShowsTheFlockStats() throws Exception {
		FarmFixture.add(creator, "BaseObstacle", 2, "o");
		// The stats dialog is an internal option pane, and its message must be exactly the current
		// stats string.
		JOptionPane p = dialog(m.statBtn);
		assertEquals(world.getFlockStats(), p.getMessage());
		// dialog() returns the first visible pane on the desktop, so a pane left open would be
		// found again by later tests.
		close(p);
	}

	@Test
	public void f8AboutShowsTheAboutPicture() throws Exception {
		JOptionPane p = dialog(m.aboutBtn);
		assertEquals("icons/theWondrousFarm_AboutImg.jpg", ((ImageIcon) p.getIcon()).getDescription());
		// A width above zero shows the picture was actually loaded, not just named.
		assertTrue(p.getIcon().getIconWidth() > 0);
		close(p);
	}

	@Test
	public void f9HelpShowsTheQuickstartPage() throws Exception {
		// The help window is searched among all windows after the click; the last showing
		// HTMLDialog is kept.
		m.helpBtn.doClick();
		HTMLDialog d = null;
		for (Window w : Window.getWindows())
			if (w instanceof HTMLDialog && w.isShowing()) d = (HTMLDialog) w;
		assertEquals("Help browser", d.getTitle());
		BrowserView v = view(d);
		// Polls up to 100 times with 50 ms waits, about 5 s, until rendering is done and the first
		// link has a laid-out box of non-zero width, because the checks below read that geometry.
		for (int i = 0; i < 100 && (v.getRenderStatus() != DocumentViewer.RENDER_DONE
				|| v.getBoxesByTag("a").isEmpty() || box(v, "a", 0).width == 0); i++)
			Thread.sleep(50);
		assertEquals(4, v.getBoxesByTag("h2").size()); // quickstart/index.html's headings
		assertEquals(11, v.getBoxesByTag("b").size()); // and bold words

		// box() sorts boxes in reading order, so index 1 of "p" is the page's second paragraph.
		Rectangle h1 = box(v, "h1", 0), p = box(v, "p", 1), li0 = box(v, "li", 0), li1 = box(v, "li", 1);
		Rectangle td0 = box(v, "td", 0), td1 = box(v, "td", 1), td2 = box(v, "td", 2), a = box(v, "a", 0);
		assertTrue(h1.height > li0.height && box(v, "p", 0).y >= h1.y + h1.height); // larger heading above the text
		assertTrue(p.height >= 3 * li0.height && p.x + p.width <= v.getWidth());      // paragraph wrapped to the width
		assertTrue(li1.y >= li0.y + li0.height && li0.x > p.x);                       // items stacked and indented
		assertTrue(td1.y == td0.y && td1.x >= td0.x + td0.width && td2.y >= td0.y + td0.height); // rows and columns

		BufferedImage img = new BufferedImage(v.getWidth(), v.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setClip(0, 0, img.getWidth(), img.getHeight()); // as AWT paints
		SwingUtilities.invokeAndWait(() -> v.paint(g));
		int linkPixels = 0;
		// Counts link pixels whose blue byte exceeds the red byte by more than 80: e.g.
		// rgb(0,0,238) counts, while black or grey text does not.
		for (int x = a.x; x < a.x + a.width; x++)
			for (int y = a.y; y < a.y + a.height; y++)
				if ((img.getRGB(x, y) & 0xff) > ((img.getRGB(x, y) >> 16) & 0xff) + 80) linkPixels++;
		assertTrue("link painted in its colour", linkPixels > 20);

		XContainer xc = v.getWrapper();
		// Scrolling the wrapper must move only the content; the scroll pane itself keeps y 0
		// inside its parent.
		xc.setScrollPosition(0, 40);
		assertEquals(40, xc.getScrollPosition().y);
		assertEquals(0, DocumentViewer.getScrollPane(v).getBounds(new Rectangle()).y); // where Swing paints the pane

		v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				a.x + a.width / 2, a.y + a.height / 2, 1, false, MouseEvent.BUTTON1)); // "Close this help"
		// The link's action must mark the dialog property and dispose the window, so it is no
		// longer displayable.
		assertEquals("done", d.getProperty("help"));
		assertFalse(d.isDisplayable());
	}

	@Test
	public void f10f11SaveAndRestoreTheWorld() throws Exception {
		FarmFixture.add(creator, "Homer", 2, "h", "PathFollowing");
		FarmFixture.add(creator, "BaseObstacle", 1, "o");
		String before = places();
		((Boids) world.getEntity(0)).extraStuff(); // Homer has played his sound
		// Kept in the per-test folder, so nothing is left on disk after the test.
		File sim = new File(tmp.getRoot(), "w.sim");
		// Save, reset, then restore: equal position strings mean the same count, order and places
		// survive the round trip.
		choose(m.saveBtn, sim);
		m.resetBtn.doClick();
		choose(m.restoreBtn, sim);
		assertEquals(before, places());
		// Index 1 is the second Homer; its behaviours must come back in their order.
		assertEquals("[PathFollowing, Aleatoire]", ((Boids) world.getEntity(1)).getBehaviours().toString());
		// Restored entities are of classes from the system class loader, not from a plug-in
		// loader.
		assertSame(ClassLoader.getSystemClassLoader(), world.getEntity(0).getClass().getClassLoader());
		assertSame(world.getPopulation(), ((Boids) world.getEntity(0)).getWorld()); // the restored boids see the world
	}

	@Test
	public void f12ClickTheWorldSelectsAndOpensTheEntityMenu() throws Exception {
		FarmFixture.add(creator, "SebBoid0", 2, "m");
		Boids e = (Boids) world.getEntity(1);
		// A left click 2 pixels right of the entity's position must select it.
		click(world, e.getPosX() + 2, e.getPosY(), InputEvent.BUTTON1_MASK);
		assertTrue(e.getSelected());
		// The world's first mouse listener keeps the popup in a private field, read here by
		// reflection.
		JPopupMenu menu = (JPopupMenu) field(world.getMouseListeners()[0], "entityMenu");
		// The right click at (5,5), away from the entity, still opens the menu for the selected
		// one: item 0 shows its name, 2 opens its details, 3 makes it leader and 4 kills it.
		click(world, 5, 5, InputEvent.BUTTON3_MASK);
		assertTrue(menu.isVisible());
		assertEquals(e.getName(), ((JMenuItem) menu.getComponent(0)).getText());
		JOptionPane p = dialog((JMenuItem) menu.getComponent(2));
		assertTrue(p.getMessage().toString().contains("Name: " + e.getName()));
		close(p);
		((JMenuItem) menu.getComponent(3)).doClick();
		assertTrue(e.isLeader());
		((JMenuItem) menu.getComponent(4)).doClick();
		assertFalse(world.contains(e));
		assertFalse(e.isLeader()); // a killed leader leads no more
		click(world, 5, 5, InputEvent.BUTTON3_MASK);
		assertFalse(menu.isVisible()); // no menu for the killed entity
	}

	@Test
	public void f13TheDeskMenuSetsTheLookAndFeel() throws Exception {
		// x 660 is beyond the world's 640-pixel width, where the desktop's own listener gets the
		// click.
		click(m.appDesk, 660, 10, InputEvent.BUTTON3_MASK);
		JPopupMenu menu = (JPopupMenu) field(m.appDesk.getMouseListeners()[0], "menu");
		assertTrue(menu.isVisible());
		String[] expected = { "javax.swing.plaf.metal.MetalLookAndFeel", "com.sun.java.swing.plaf.motif.MotifLookAndFeel",
				"com.sun.java.swing.plaf.motif.MotifLookAndFeel", "it.unitn.ing.swing.plaf.macos.MacOSLookAndFeel" };
		String[] items = { "Metal", "Motif", "Win32", "MacOS" }; // Win32 needs Windows: refused, the look stays
		for (int i = 0; i < items.length; i++) {
			// Items are matched by their text; each click runs on the event thread and finishes
			// before the look is checked.
			for (Component c : menu.getComponents())
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(items[i]))
					SwingUtilities.invokeAndWait(((JMenuItem) c)::doClick);
			assertEquals(expected[i], UIManager.getLookAndFeel().getClass().getName());
		}
	}

	@Test
	public void f14QuitEndsTheProgram() {
		SecurityManager old = System.getSecurityManager();
		// The replacement manager allows every permission but turns exit into an exception
		// carrying the status, so Quit's exit ends neither the JVM nor the test run; the previous
		// manager is restored in finally.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {}
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			m.quitBtn.doClick();
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
	}

	// ----- helpers -----

	static Boids boid(Boids b, int x, int y, galbeRa.Behaviours... bs) {
		// Sets up a boid by hand: speed 5, view angle 1, its kind as name and the 640x480 world
		// size.
		b.setPosX(x);
		b.setPosY(y);
		b.setSpeed(5);
		b.setViewAngle(1);
		b.setName(b.getKind());
		b.setPath(creator.getLoader().getURL().toString()); // where the plug-ins and their pictures are
		// The boid shares the world's population list, which is how it sees the other entities
		// during doYourStuff.
		b.setWorld(world.getPopulation());
		b.setWorldWidth(640);
		b.setWorldHeigth(480);
		for (galbeRa.Behaviours be : bs) b.addBehaviour(be);
		// Added last, so its index equals the population before the call.
		world.add(b);
		return b;
	}

	static BrowserView view(Container c) {
		// Depth-first search that returns the first BrowserView found, or null when there is none;
		// a matching branch is searched twice, once to test it and once to return the result.
		for (Component k : c.getComponents())
			if (k instanceof BrowserView) return (BrowserView) k;
			else if (k instanceof Container && view((Container) k) != null) return view((Container) k);
		return null;
	}

	/** The i-th box of the tag in reading order (a list item has two boxes of one size: marker pair and content) */
	static Rectangle box(BrowserView v, String tag, int i) {
		// Boxes with equal rectangles are kept once, since a list item's marker and content boxes
		// share one rectangle; sorting by y, then x, gives reading order, and get(i) throws when
		// there are fewer than i+1 distinct boxes.
		java.util.Vector<Rectangle> r = new java.util.Vector<Rectangle>();
		for (Object b : v.getBoxesByTag(tag))
			if (!r.contains(((Box2) b).getRect())) r.add(((Box2) b).getRect());
		r.sort((m, n) -> m.y != n.y ? m.y - n.y : m.x - n.x);
		return r.get(i);
	}

	static String places() {
		// E.g. "100,100 120,100 " for two entities; two strings are equal only when the count, the
		// order and every position match.
		String s = "";
		for (int i = 0; i < world.population(); i++)
			s += world.getEntity(i).getPosX() + "," + world.getEntity(i).getPosY() + " ";
		return s;
	}

	static Object field(Object o, String name) throws Exception {
		// Only fields declared on the object's own class are found; one declared in a superclass
		// makes getDeclaredField throw NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void click(Component c, int x, int y, int button) throws Exception {
		// Sends a single MOUSE_CLICKED with the given modifier mask, without press or release
		// events, and waits for the listeners to finish on the event thread.
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, button, x, y, 1, false)));
	}

	/** presses the button, whose action opens a modal internal message dialog, and returns its pane */
	static JOptionPane dialog(AbstractButton b) throws Exception {
		// invokeLater, because the modal dialog opened by the button holds its doClick until
		// closed; the test thread polls for the pane instead.
		SwingUtilities.invokeLater(b::doClick);
		// Up to 100 scans with a 50 ms sleep after each, about 5 s, before failing.
		for (int t = 0; t < 100; t++, Thread.sleep(50))
			for (JInternalFrame f : m.appDesk.getAllFrames())
				if (f.isVisible() && f.getContentPane().getComponentCount() > 0 && f.getContentPane().getComponent(0) instanceof JOptionPane)
					return (JOptionPane) f.getContentPane().getComponent(0);
		throw new AssertionError("no dialog");
	}

	static void close(JOptionPane p) throws Exception {
		// Setting the value on the event thread closes the dialog as if OK were pressed, which
		// lets the earlier doClick return.
		SwingUtilities.invokeAndWait(() -> p.setValue(JOptionPane.OK_OPTION));
	}

	/** presses the button, whose action opens a file chooser, and chooses the file */
	static void choose(JButton b, File f) throws Exception {
		// The button is pressed later on the event thread, since the chooser's modal dialog blocks
		// the caller until a file is approved.
		SwingUtilities.invokeLater(b::doClick);
		for (int t = 0; t < 100; t++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
					JFileChooser fc = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
					// Selecting and approving both run on the event thread, so the chooser closes
					// with this file as its choice.
					SwingUtilities.invokeAndWait(() -> { fc.setSelectedFile(f); fc.approveSelection(); });
					SwingUtilities.invokeAndWait(() -> {}); // the action has run
					return;
				}
		throw new AssertionError("no file chooser");
	}
}
