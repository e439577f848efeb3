/*
 * Builds the main application window: a toolbar of icon buttons above a desktop pane that holds
 * the simulation view and the entity-creation window, and wires each button to an action on them.
 * The constructor lays out the frame through jbInit, then creates the Flock world and the
 * EntityCreator bound to it, adds both to the desktop, attaches the button listeners, and finally
 * sizes and shows the frame. The help browser and the file chooser are created on first use and
 * then reused. Save and restore share one chooser, so the directory last browsed carries over
 * between them. Exceptions are only reported to standard error through displayError, and execution
 * continues.
 */
package GUI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import main.Flock;

import utils.EntitySelector;
import utils.MyFileFilter;
import utils.PluginReaderWriter;

/**
 * This class is the Starter class. It contains a main window and
 * starts all other windows.
 * <br>
 * The principal window has its own jdeskpane where are drawn all mdi childs.
 *<br>
 *The Main3 class also handles the "save simulation" and "restore simulation"
 *features.
 */
public class Main3 extends JFrame {
  BorderLayout borderLayout1 = new BorderLayout();
  JToolBar toolBar = new JToolBar();
  TitledBorder titledBorder1;
  JButton quitBtn = new JButton();
  JButton resetBtn = new JButton();
  JButton addBtn = new JButton();
  JButton aboutBtn = new JButton();
  JButton helpBtn = new JButton();
  JButton mapBtn = new JButton();
  JButton statBtn = new JButton();
  JButton pauseBtn = new JButton();
  JButton saveBtn = new JButton();
  JButton restoreBtn = new JButton();
  JButton startBtn = new JButton();

  private Flock   world   = null;
  private EntityCreator creator = null;
  private TWFHelpBrowser helpB   = null;
  private JFileChooser fc      = null;
  /**
   * Anonymous listeners need this reference to the frame, because inside them `this` is the
   * listener object, not the window.
   */
  private JFrame Me = this; // used for filechooser dialog

  JDesktopPane appDesk = new JDesktopPane();

  /**
   * If true various debug information are displayed. should be FALSE for production
   */
  public static final boolean DEBUG = false;

  //Construct the frame
  public Main3() {
    // If jbInit throws, the error is printed and construction goes on, so the world and creator
    // are still built in a possibly partly laid out frame.
    try {
      jbInit();
    }
    catch (Exception ex) {
      displayError(getClass(),"Main3()"+" - jbInit()" , ex);
    }

    world = new Flock(640,480);
    creator = new EntityCreator(world);
    creator.setResizable(true);
    world.addMouseListener(new EntitySelector(world, creator));
    appDesk.addMouseListener(new DeskListener(getContentPane()));
    appDesk.add(world);
    appDesk.add(creator);

    addBtn.setIcon(new ImageIcon("icons/new.gif"));

    addBtn.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        // setIcon(false) restores the creator if it was iconified, then setSelected gives it
        // focus; either call can be vetoed, and that exception is only logged.
        creator.toFront();
        try {
          creator.setIcon(false);
          creator.setSelected(true);
        }
        catch (Exception ex) {
          // getClass() here returns the anonymous listener class, so the logged name is that inner
          // class rather than Main3.
          displayError(getClass(),"actionPerformed()"+" - add" , ex);
        }
      }
    });

    resetBtn.setIcon(new ImageIcon("icons/reset.gif"));

    resetBtn.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        System.out.println("Entering \"Genocid\" mode...");
        // Clears the world at once, with no confirmation.
        world.empty();
        System.out.println("done.");
      }
    });

    statBtn.setIcon(new ImageIcon("icons/stats.gif"));

    statBtn.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        showStatsWindow();
      }
    });

    aboutBtn.setIcon(new ImageIcon("icons/about.gif"));

    aboutBtn.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        showAboutWindow();
      }
    });

    helpBtn.setIcon(new ImageIcon("icons/help.gif"));

    helpBtn.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        // The browser is built on the first click only; later clicks reuse it.
        if(helpB == null) {

          System.out.println("[INFO] loading help...");

          helpB = new TWFHelpBrowser(Me);
        }

        try {

          // The creator is deselected before the help dialog is shown.
          if(creator != null) creator.setSelected(false);
        }
        catch (Exception ex) {
          displayError(getClass(),"actionPerformed()"+" - help" , ex);
        }

        helpB.show();
      }
    });

    quitBtn.setIcon(new ImageIcon("icons/quit.gif"));

    pauseBtn.setIcon(new ImageIcon("icons/pause.gif"));

    pauseBtn.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        world.pause();
      }
    });

    saveBtn.setIcon(new ImageIcon("icons/save.gif"));

    saveBtn.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        saveSimulation();
      }
    });

    restoreBtn.setIcon(new ImageIcon("icons/open.gif"));

    restoreBtn.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        restoreSimulation();
      }
    });

    startBtn.setIcon(new ImageIcon("icons/start.gif"));
    startBtn.setToolTipText("Start simulation");

    startBtn.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        world.startSim();
      }
    });

    // The frame is made visible only after every component and listener is in place.
    this.setSize(700, 600);
    this.setVisible(true);
  }
  //Main method

  public static void main(String[] args) {

    try {

      // The look and feel is loaded by class name; if that class is absent, the failure is only
      // logged and Swing's default look and feel stays in use.
      UIManager.setLookAndFeel("it.unitn.ing.swing.plaf.macos.MacOSLookAndFeel");
    }
    catch (Exception exc) {

      displayError(Main3.class,"main()" , exc);
    }

    // The constructor shows the window itself, so no reference to the frame is kept.
    new Main3();
  }
  //Component initialization

  private void jbInit() throws Exception {
    this.titledBorder1 = new TitledBorder("");
    // Closing the window ends the JVM, just like the quit button.
    this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    this.setTitle("The Wondrous Farm");
    this.getContentPane().setLayout(borderLayout1);
    toolBar.setBorder(titledBorder1);
    quitBtn.setToolTipText("Armaggedon ;-)");

    // Unlike the other buttons, the quit listener is registered here rather than in the
    // constructor.
    quitBtn.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        quitBtn_action(e);
      }
    });
    resetBtn.setToolTipText("Reset World");
    addBtn.setToolTipText("Add entities to world");
    aboutBtn.setToolTipText("General Info");
    statBtn.setToolTipText("Display current Flock statistics");
    helpBtn.setToolTipText("Help about \"the Wondrous Farm\"");
    mapBtn.setToolTipText("Create a random map (with trees, houses, ...");
    pauseBtn.setToolTipText("Pause current simulation");
    saveBtn.setToolTipText("Save current simulation");
    restoreBtn.setToolTipText("Restore a saved simulation");
    this.getContentPane().add(toolBar, BorderLayout.NORTH);
    toolBar.add(quitBtn, null);
    toolBar.add(restoreBtn, null);
    toolBar.add(saveBtn, null);
    toolBar.add(new JToolBar.Separator(), null);
    toolBar.add(addBtn, null);
    toolBar.add(resetBtn, null);
    toolBar.add(startBtn, null);
    toolBar.add(pauseBtn, null);
    toolBar.add(statBtn, null);
    toolBar.add(new JToolBar.Separator(), null);
    toolBar.add(helpBtn, null);
    toolBar.add(aboutBtn, null);
    this.getContentPane().add(appDesk, BorderLayout.CENTER);
  }

  private void quitBtn_action(ActionEvent e) {
    System.out.println("ARMAGGEDON!!!...");
    System.exit(0);
  }

  private void showAboutWindow() {

    ImageIcon about = new ImageIcon("icons/theWondrousFarm_AboutImg.jpg");
    // With a null message, the internal dialog shows only the image, drawn inside the desktop
    // pane, and this call blocks until it is closed.
    JOptionPane.showInternalMessageDialog(appDesk ,
                                          null,
                                          "About...",
                                          JOptionPane.INFORMATION_MESSAGE,
                                          about);
    // After the dialog closes, the creator is pushed behind the other internal frames.
    creator.toBack();
  }

  private void showStatsWindow() {
    // The statistics text is taken from the world at the moment of the click; it does not update
    // while the dialog is open.
    String infos = world.getFlockStats();
    JOptionPane.showInternalMessageDialog(appDesk,
                                          infos,
                                          "Statistics",
                                          JOptionPane.INFORMATION_MESSAGE
                                         );
    creator.toBack();
  }

  /**
   * Asks for a filename with a JFileChooser and writes the current
   * simulation to it.
   */
  private void saveSimulation() {

    // The chooser starts in the working directory and is filtered by MyFileFilter.
    if(fc == null) {
      fc = new JFileChooser(".");
      fc.setFileFilter(new MyFileFilter());
      fc.setMultiSelectionEnabled(false);
    }

    // showDialog uses "Save" as the text of the approve button.
    int returnVal = fc.showDialog(Me, "Save");

    // Cancel or error leaves the world untouched; the only difference from restoreSimulation is
    // the mode character 'w' passed with the same world.
    if (returnVal == JFileChooser.APPROVE_OPTION) {

      (new PluginReaderWriter(fc.getSelectedFile(),
                              'w',
                              world)
      ).DO();
    }

    if(creator != null) creator.toBack();
  }

  /**
   * Asks for a filename with a JFileChooser and reads a saved
   * simulation from it.
   */
  private void restoreSimulation() {

    if(fc == null) {
      fc = new JFileChooser(".");
      fc.setFileFilter(new MyFileFilter());
      fc.setMultiSelectionEnabled(false);
    }

    // Restore uses the standard open dialog on the shared chooser, then runs PluginReaderWriter
    // with mode 'r'.
    int returnVal = fc.showOpenDialog(Me);

    if (returnVal == JFileChooser.APPROVE_OPTION) {

      (new PluginReaderWriter(fc.getSelectedFile(),
                              'r',
                              world)
      ).DO();
    }

    if(creator != null) creator.toBack();
  }

  /**
   *
   * @param cls the class
   * @param where - the method where
   * @param e the Exception
   */
  static public void displayError(Class cls, String where, Exception e) {
    // Prints the class name, method label, exception class and message, with no stack trace; a
    // null message prints as "null".
    System.err.println("[ERR] Exception caught in \"" + cls.getName()
                       + "." + where + "\": " + e.getClass().getName() + " - " + e.getMessage());
  }
}
