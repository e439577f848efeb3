/*
 * Lists plugin entities, lets the user pick some, and adds fresh copies of them to a Flock.
 * refreshPluginsLists reads the plugin paths from Configurator and loads each path with its own
 * MyClassLoader. It sorts the loaded plugins into three JLists by their type code and remembers
 * the behaviour named "Aleatoire" as a default. The Add button calls createEntities, which builds
 * a new instance of each selected list item once per slider step and passes it to the Flock.
 * PluginSelector listeners connect the lists so that boid or behaviour choices and obstacle
 * choices are made against each other.
 */
package GUI;

import classLoader.MyClassLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import main.Flock;

import galbeRa.Behaviours;
import galbeRa.Boids;
import galbeRa.Entity;
import galbeRa.Obstacle;
import galbeRa.Plugin;

import utils.Configurator;

/**
 * <b>EntityCreator</b> génère une fenetre interne permettant de sélectionner des <em>entités</em>
 *  (Boids ou obstacles) à placer dans le monde ainsi que des comportements pour les <em>entités</em> de type Boids.
 *<br>
 *
 *  Cette classe dérive de <b>javax.swing.JInternalFrame</b>. Elle se compose de boutons permettant d'ajouter
 *  des <em>entités</em> au monde, de rafraichir les listes de plugins ou d'annuler, d'une slider permettant de déterminer
 *  la quantité d'entités à ajouter au monde, d'un champ texte permettant d'entrer le nom de base des <em>entités</em>.
 *  <b>EntityCreator</b> dispose également de 3 listbox permettant de sélectionner les <em>entités</em>.
 * L'utilisation de la EntityCreator est assez simple : l'utilisateur sélectionne dans chaque liste les <em>entités</em>
 *  qu'il souhaite ajouter, puis il clique sur le bouton Add. Le comportement de sélection est le suivant :
 *	<ul>
 *	<li> On peut sélectionner un Boid et plusieurs comportements</li>
 *	<li> Si un boid est sélectionné, alors les évntuels obstacles sélectionnés sont automatiquemnt désélectionnés</li>
 *	<li> Si un comportement est sélectionné, alors les évntuels obstacles sélectionnés sont automatiquemnt désélectionnés</li>
 *	<li> Si un obstacle est sélectionné, alors les évntuels boids sélectionnés sont automatiquemnt désélectionnés</li>
 *	<li> Si un obstacle est sélectionné, alors les évntuels comportements sélectionnés sont automatiquemnt désélectionnés</li>
 *	</ul>
 */ 
public class EntityCreator extends JInternalFrame
{
	/**
	 * Panels de la fenêtre : boutons, listes de plugins, nom et nombre d'entités.
	 */
	JPanel jPanel1=new JPanel(), jPanel2=new JPanel(), jPanel3=new JPanel();

	/**
	 * Bouton Cancel.
	 */
	JButton cancelBtn=new JButton();
	/**
	 *Bouton OK.
	 */
	JButton addBtn=new JButton();
	JLabel jLabel1=new JLabel(), jLabel2=new JLabel();
	/**
	 * Single selection mode is set in the constructor, so at most one obstacle prototype is
	 * chosen.
	 */
	JList obstacles=new JList();
	JLabel jLabel5=new JLabel();
	/**
	 * Left at JList's default multiple selection, so a boid can receive several behaviours at
	 * once.
	 */
	JList behaviours=new JList();
	JList boids=new JList();
	JLabel jLabel3=new JLabel(), jLabel4=new JLabel();
	GridBagLayout gridBagLayout2=new GridBagLayout();
	JLabel jLabel6=new JLabel(), jLabel7=new JLabel();
	JTextField baseName=new JTextField();
	/**
	 * Range 1 to 50 with initial value 5; the constructor later resets the value to 1.
	 */
	JSlider nbEntities=new JSlider(1, 50, 5);
	GridBagLayout gridBagLayout4=new GridBagLayout();
	/**
	 * Holds this frame so the anonymous listeners can call toBack and setSelected on it, since
	 * inside them "this" is the listener.
	 */
	JInternalFrame me;
	/**
	 * Replaced for every plugin path during a refresh, so it holds the loader of the last path
	 * processed.
	 */
	private MyClassLoader cl;
	private Flock f;
	/**
	 * Suffix counter for boid names. It is never reset and is shared by every Add click, so names
	 * stay distinct across batches.
	 */
	private int boidNum;

	/**
	 * Retourne le chargeur de classe utilisé par la EntityCreator pour charger les différents plugins.
	 */
	public MyClassLoader getLoader()
	{
		// Returns the loader built for the last path in the most recent refresh; if no paths were
		// listed, whatever was held before is returned.
		return cl;
	}
	
	/**
	 * Bouton de rafraichissement des listes de plugins.
	 */
	JButton refreshBtn=new JButton();
	/**
	 * Rebuilds all three lists from scratch. Each loaded object is a prototype that only sits in a
	 * list; createEntities adds new instances of its class, never the object itself.
	 */
	private void refreshPluginsLists()
	{
		ArrayList boidwall=new ArrayList();
		ArrayList behavs=new ArrayList();
		ArrayList obstaclewall=new ArrayList();
		// Re-reads plugins.conf on every refresh, so paths edited while the program runs take
		// effect on the next Refresh click.
		String s[]=(new Configurator("file:plugins.conf")).getPluginsPath();

		for (int i=0; i<s.length; i++)
		{
			// A separate loader per path means plugins from different directories load
			// independently. pack is still null here because field initializers run before the
			// constructor body.
			cl=new MyClassLoader(s[i],null,pack);
			ArrayList mine=cl.loadPlugins2();
			for (int j=0; j<mine.size(); j++)
			{
				// The type code chooses the target list. Boids and obstacles also record the path
				// they came from, which createEntities copies onto each new instance.
				switch ( ( (Plugin)mine.get(j)).getType())
				{
				case Entity.IS_BOID: ((Boids)mine.get(j)).setPath(s[i]);
					boidwall.add(mine.get(j));break;
				case Entity.IS_OBSTACLE: ((Obstacle)mine.get(j)).setPath(s[i]);
					obstaclewall.add(mine.get(j)); break;
				// If several paths provide "Aleatoire", the last one loaded becomes the default.
				// If none does, the previous default is kept.
				case Entity.IS_BEHAVIOUR: if ( ( (Behaviours)mine.get(j)).getBehaviour().compareTo("Aleatoire")==0)
							this.defaultBoidsBehaviour=(Behaviours)mine.get(j);
						behavs.add(mine.get(j)); break;
				// Plugins with an unknown type code are reported and left out of every list.
				default: System.err.println("[ERR] not a valid plugin: " + mine.get(j));
				}
			}
		}
		Object tmp[]=boidwall.toArray();
		// Sorted by toString with String.compareTo, which compares character codes. For example,
		// "Zebra" comes before "ant" because uppercase letters sort first.
		Arrays.sort(tmp, new Comparator()
		{ public int compare(Object o1, Object o2){return o1.toString().compareTo(o2.toString());} public boolean equals(Object o){return (this.toString().compareTo(o.toString()))==0;} } );
		// setListData replaces the list contents, so any current selection is lost after a
		// refresh.
		boids.setListData(tmp);

		tmp=behavs.toArray();
		Arrays.sort(tmp, new Comparator()
		{ public int compare(Object o1, Object o2){return o1.toString().compareTo(o2.toString());} public boolean equals(Object o){return (this.toString().compareTo(o.toString()))==0;} } );
		behaviours.setListData(tmp);

		tmp=obstaclewall.toArray();
		Arrays.sort(tmp, new Comparator()
		{ public int compare(Object o1, Object o2){return o1.toString().compareTo(o2.toString());} public boolean equals(Object o){return (this.toString().compareTo(o.toString()))==0;} } );
		obstacles.setListData(tmp);
	}

	/**
	 * Passed as the package argument to every MyClassLoader.
	 */
	private Package pack=null;
	/**
	 * Constructeur de class. <b>EntityCreator</b> fait appel au constructeur de la classe mère <b>JInternalFrame</b>.
	 * Le monde dans lequel les éléments sont ajoutés est donné en paramètre de la méthode. Les paramètres de slider créés.
	 * La méthode rafraichit ensuite les listes de Plugins et appelle un utilitaire pour placer les Plugins comme il se doit et ajouter
	 * les différents listeners nécessaires.
	 * @param f Le monde d'où sont extraites positions et informations.
	 */
	public EntityCreator(Flock f)
	{
		// Cleared before the first refresh, which sets it again if an "Aleatoire" behaviour is
		// found.
		this.defaultBoidsBehaviour=null;
		this.f=f;
		boidNum=0;
		// The slider is configured before the lists are filled and the layout is built.
		nbEntities.setMaximum(50); nbEntities.setMinorTickSpacing(1); nbEntities.setPaintLabels(true);
		nbEntities.setPaintTicks(true); nbEntities.createStandardLabels(1); nbEntities.setForeground(Color.black);
		nbEntities.setBorder(BorderFactory.createLoweredBevelBorder());

		refreshPluginsLists();

		// If the layout setup throws, the trace is printed and construction continues, so the
		// frame may be partly laid out.
		try { this.jbInit(); } catch (Exception e) { e.printStackTrace(); }
		this.setSize(640,480);
		me=this;
		this.setVisible(true);
		addBtn.setIcon(new ImageIcon("icons/yes.gif"));
		// After adding entities, the frame is pushed back and deselected so the simulation regains
		// focus. setSelected can be vetoed, so its exception is caught and printed.
		addBtn.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e) { createEntities(); me.toBack();
		try { me.setSelected(false); }   catch (Exception esp) { System.err.println("[ERR] Exception caught: " + esp.getMessage()); } } });
		cancelBtn.setIcon(new ImageIcon("icons/no.gif"));
		cancelBtn.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e) { me.toBack(); try { me.setSelected(false); } catch (Exception esp) { System.err.println("[ERR] Exception caught: " + esp.getMessage()); } } });

		// Starts the count at one entity per Add click.
		nbEntities.setPaintLabels(true); nbEntities.setValue(1);
		// The tooltip shows the current slider value after each change.
		nbEntities.addChangeListener( new ChangeListener()
		{ public void stateChanged(ChangeEvent e) { ( (JComponent) e.getSource()).setToolTipText(""+ ( (JSlider) e.getSource()).getValue());}});
		refreshBtn.setIcon(new ImageIcon("icons/refresh.gif"));

		// Each list's listener is given the opposing list or lists: a boid or behaviour selection
		// is paired with obstacles, and an obstacle selection with boids and behaviours.
		boids.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		boids.addListSelectionListener(new PluginSelector(obstacles));
		behaviours.addListSelectionListener(new PluginSelector(obstacles));
		obstacles.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		obstacles.addListSelectionListener(new PluginSelector(boids, behaviours));
	}

	/**
	 * Builds the three-panel grid layout. It declares Exception because setIcon can be vetoed.
	 */
	private void jbInit() throws Exception
	{
		this.getContentPane().setBackground(Color.lightGray);
		// The frame cannot be closed by the user; if a close is requested it is only hidden, so
		// the same instance can be shown again.
		this.setDefaultCloseOperation(HIDE_ON_CLOSE);
		this.setIconifiable(true);
		this.setMaximizable(true);
		this.setClosable(false);
		// The frame starts iconified, even though the constructor then makes it visible.
		this.setIcon(true);
		this.setTitle("Entity Creator Wizard");
		this.getContentPane().setLayout(gridBagLayout1);
		jPanel1.setBackground(Color.lightGray);
		jPanel1.setMaximumSize(new Dimension(640, 60));
		jPanel1.setMinimumSize(new Dimension(640, 60));
		jPanel1.setPreferredSize(new Dimension(640, 60));
		jPanel1.setLayout(gridBagLayout3);
		jPanel2.setBackground(Color.lightGray);
		jPanel2.setMaximumSize(new Dimension(640, 290));
		jPanel2.setMinimumSize(new Dimension(640, 290));
		jPanel2.setPreferredSize(new Dimension(640, 290));
		jPanel2.setLayout(gridBagLayout2);
		jPanel3.setBackground(Color.lightGray);
		jPanel3.setMaximumSize(new Dimension(640, 50));
		jPanel3.setMinimumSize(new Dimension(640, 50));
		jPanel3.setPreferredSize(new Dimension(640, 50));
		jPanel3.setLayout(gridBagLayout4);
		cancelBtn.setToolTipText("Cancel, go back to simualtion");
		cancelBtn.setMaximumSize(new Dimension(32, 32));
		cancelBtn.setMinimumSize(new Dimension(32, 32));
		cancelBtn.setPreferredSize(new Dimension(32, 32));
		addBtn.setMaximumSize(new Dimension(32, 32));
		addBtn.setMinimumSize(new Dimension(32, 32));
		addBtn.setPreferredSize(new Dimension(32, 32));
		addBtn.setToolTipText("Add selected entities to world");
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel1.setText("Add entities to world");
		jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel2.setText("Cancel");
		jLabel5.setMaximumSize(new Dimension(210, 15));
		jLabel5.setMinimumSize(new Dimension(210, 15));
		jLabel5.setPreferredSize(new Dimension(210, 15));
		jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel5.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel5.setLabelFor(boids);
		jLabel5.setText("Boids:");
		jLabel3.setMaximumSize(new Dimension(210, 15));
		jLabel3.setMinimumSize(new Dimension(210, 15));
		jLabel3.setPreferredSize(new Dimension(210, 15));
		jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel3.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel3.setLabelFor(obstacles);
		jLabel3.setText("Obstacles");
		jLabel4.setMaximumSize(new Dimension(210, 15));
		jLabel4.setMinimumSize(new Dimension(210, 15));
		jLabel4.setPreferredSize(new Dimension(210, 15));
		jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel4.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel4.setLabelFor(behaviours);
		jLabel4.setText("Behaviours");
		jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel6.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel6.setText("Base name:");
		jLabel7.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel7.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel7.setText("Number Of Entities:");
		baseName.setBorder(BorderFactory.createLoweredBevelBorder());
		// Default base name; new boids are named base_0, base_1 and so on.
		baseName.setText("Toto");
		baseName.setHorizontalAlignment(SwingConstants.CENTER);
		refreshBtn.setMaximumSize(new Dimension(32, 32));
		refreshBtn.setMinimumSize(new Dimension(32, 32));
		refreshBtn.setPreferredSize(new Dimension(32, 32));
		refreshBtn.setToolTipText("Refresh the lists of plugins");
		refreshBtn.addActionListener(new
		java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refresh(e);
			}
		});
		jLabel8.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel8.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel8.setText("Refresh Plugins Lists");

		// Row 0 of jPanel1 holds the captions and row 1 the buttons, one column each for Add,
		// Refresh and Cancel. The insets and padding values set fixed pixel spacing.
		jPanel1.add(jLabel1,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
												   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 74, 0, 0), 0, 0));
		jPanel1.add(addBtn,new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
												  ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 125, 9, 62), 8, 8));
		jPanel1.add(jLabel8, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
													,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 32, 0, 0), 0, 0));
		jPanel1.add(refreshBtn, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
													   ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(8, 89, 9, 55), 8, 8));
		jPanel1.add(jLabel2,new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
												   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 75, 0, 99), 0, 0));
		jPanel1.add(cancelBtn,new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
													 ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 73, 9, 107), 8, 8));
		this.getContentPane().add(jPanel3,new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
																 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(33, 3, 0, 4), -9, 16));
		jPanel3.add(baseName,new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
													,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 62, 3, 0), 136, 9));
		jPanel3.add(jLabel6,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
												   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 100, 0, 38), 14, 1));
		jPanel3.add(jLabel7,new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
												   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 132, 0, 110), 27, 5));
		jPanel3.add(nbEntities,new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
													  ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 100, 3, 27), 83, 0));
		// Content pane rows: lists panel in row 0, name and count panel in row 1, buttons panel in
		// row 2.
		this.getContentPane().add(jPanel2,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
																 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 0, 4), -9, -33));
		jPanel2.add(boids,new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
												 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 15, 0, 0), 185, 196));
		jPanel2.add(obstacles,new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0
													 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 21, 0, 13), 190, 197));
		jPanel2.add(behaviours,new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
													  ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 194, 197));
		jPanel2.add(jLabel4,new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
												   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 25, 0, 0), -25, 27));
		jPanel2.add(jLabel3,new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
												   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 24, 0, 13), -25, 30));
		jPanel2.add(jLabel5,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
												   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 15, 0, 0), -25, 20));
		this.getContentPane().add(jPanel1,new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
																 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 7, 4), -9, 24));

	}

	/**
	 * If a boid is selected, adds slider-value boids of that class. Otherwise adds that many
	 * obstacles of the selected obstacle class. Each entity is built in its own try, so one
	 * failure skips only that entity and the loop continues.
	 */
	private void createEntities()
	{
		Entity e=null;
		Class c=null;
		// JList returns an empty array when nothing is selected, so objs may have length 0 and the
		// boid branch is chosen by the boid list alone.
		Object objs[]=this.behaviours.getSelectedValues();
		if ( (boids.getSelectedValue()!=null) && (objs!=null))
		{
			// Obstacles are ignored in the boid branch, so their selection is cleared.
			this.obstacles.clearSelection();
			System.out.println("vous voulez: " + nbEntities.getValue() + " " + boids.getSelectedValue() + " avec " + objs.length + " comportements.");
			for (int i=0; i<nbEntities.getValue(); i++)
			{
				try
				{
					// A new object of the prototype's runtime class is made with newInstance, so
					// plugin classes need an accessible no-argument constructor.
					e=(Entity)(boids.getSelectedValue().getClass().newInstance());
					// Position x is Math.random()*(width-60)+30, a value in [30, width-30); for
					// example, width 800 gives 30 to 769. Speed falls in [1, 6), acceleration in
					// [0.5, 2), view angle in [0, pi/2) and heading in [0, 2pi).
					e.setWorld(f.getPopulation());
					( (Boids)e).setWorldWidth(f.getWidth());
					( (Boids)e).setWorldHeigth(f.getHeight());

					( (Boids)e).setPath( ( (Boids)boids.getSelectedValue()).getPath());

					( (Boids)e).setPosX( (int) (Math.random() * (f.getWidth() - 60) + 30));   //marges de 30 pixels sur les bordures horiz.
					( (Boids)e).setPosY( (int) (Math.random() * (f.getHeight() - 60) + 30));  //and vert.
					( (Boids)e).setSpeed(Math.random() * 5.0 + 1.0);
					( (Boids)e).setAccel(Math.random() * 1.5 + 0.5);
					( (Boids)e).setViewAngle(Math.random() * (Math.PI / 2));  //pi/2 max
					( (Boids)e).setHeading(Math.random() * 2 * Math.PI); //cap initial

					// Becomes true if any chosen behaviour is "Aleatoire", so the default is not
					// added to the boid a second time. Each boid gets its own new behaviour
					// instances, so no behaviour object is shared.
					boolean isRand=false;
					for (int j=0; j<objs.length; j++)
					{
						isRand|=( ( (Behaviours)objs[j]).getBehaviour().compareTo("Aleatoire")==0);
						c=objs[j].getClass();
						( (Boids)e).addBehaviour((Behaviours) c.newInstance());
					}
					// With no behaviour selected, or none named "Aleatoire", a fresh instance of
					// the default is appended, provided a refresh found one.
					if ( (!isRand) && (this.defaultBoidsBehaviour!=null) )
					{
						((Boids)e).addBehaviour((Behaviours)defaultBoidsBehaviour.getClass().newInstance());
					}

					( (Boids)e).setName(baseName.getText()+"_"+(boidNum++));
					// The name is set and the counter advanced before add, so a failure inside add
					// still uses up a number.
					f.add(e);
				}
				catch (Exception exc)
				{	System.err.println("[ERR] exception caught: " + exc.getMessage());}
			}
			// Selections are cleared after the batch, so the next Add needs a new choice.
			boids.clearSelection(); behaviours.clearSelection();
		}
		else
		{
			// Reached when no boid is selected. If no obstacle is selected either,
			// getSelectedValue returns null and every iteration prints a caught
			// NullPointerException.
			boids.clearSelection(); behaviours.clearSelection();
			System.out.println("vous voulez: " + nbEntities.getValue() + " " + obstacles.getSelectedValue());
			for (int i=0; i<nbEntities.getValue(); i++)
			{
				try
				{
					// Obstacles copy only their source path and a random position using the same
					// 30-pixel margins. They get no world, size or name.
					e=(Entity)(obstacles.getSelectedValue().getClass().newInstance());
					( (Obstacle)e).setPath( ( (Obstacle)obstacles.getSelectedValue()).getPath());
					( (Obstacle)e).setPosX( (int) (Math.random() * (f.getWidth() - 60) + 30));  //marges de 30 pixels sur les bordures horiz.
					( (Obstacle)e).setPosY( (int) (Math.random() * (f.getHeight() - 60) + 30)); //and vert.

					f.add(e);
				}
				catch (Exception exc)
				{	System.err.println("[ERR] exception caught: " + exc.getMessage());}
			}
			obstacles.clearSelection();
		}
	}

	/**
	 * Instance field initializers run before the constructor body, so these fields exist by the
	 * time jbInit uses them.
	 */
	GridBagLayout gridBagLayout1=new GridBagLayout();
	JLabel jLabel8=new JLabel();
	GridBagLayout gridBagLayout3=new GridBagLayout();

	/**
	 * The event is ignored; the Refresh button simply reloads all three lists.
	 */
	void refresh(ActionEvent e)
	{
		this.refreshPluginsLists();
	}

	/**
	 * Set by refreshPluginsLists and read by createEntities; only its class is used, to make a new
	 * instance for each boid.
	 */
	private Behaviours defaultBoidsBehaviour=null;
}
