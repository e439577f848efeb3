/*
 * Shows a right-click popup menu that switches the Swing look and feel of a given container. The
 * constructor builds every menu item and its listener, then assembles the menu. mouseClicked only
 * positions and shows the menu. Each item's listener installs its look and feel, redraws the
 * container's whole component tree, then hides the menu.
 */
package GUI;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Classe permettant d'afficher un menu lorsque l'on clique sur le bureau. Ce
 * menu permet d'accéder à des préférences du bureau (non encore implémentées)
 * et de sélectionner quel look and feel est appliqué aux fenêtres
 * ( Metal - MacOS - Win32 - Unix/Motif )
 */
public class DeskListener implements MouseListener 
{
    /**
     * Assigned at the end of the constructor, after the listeners that hide it are created; those
     * listeners read the field only when they fire, and by then it is set.
     */
    private JPopupMenu menu;
    /**
     * Root of the component tree that SwingUtilities.updateComponentTreeUI re-skins after each
     * change, so components already on screen pick up the new look.
     */
    private Container ct;
    
    private JMenuItem sysLF;
    private JMenuItem metalLF, macLF, motifLF, winLF;
    
    private JMenuItem size;
    
    public DeskListener(Container contenu) 
    {
        ct = contenu;
        
        // Both items are disabled, so they show as greyed headings that cannot be clicked.
        JMenuItem deskPrefs = new JMenuItem("Desk Preferences");
        JMenuItem lookAndFeelTitle = new JMenuItem("Look And Feel");
        deskPrefs.setEnabled(false);
        lookAndFeelTitle.setEnabled(false);
        
        JPopupMenu.Separator sepa = new JPopupMenu.Separator();
        
        sysLF = new JMenuItem("System Default");
        // If setLookAndFeel fails, the error is printed and the tree is still refreshed with
        // whatever look and feel is current, so the menu always closes.
        sysLF.addActionListener(new ActionListener() 
        {
        public void actionPerformed(ActionEvent evt) 
        {                
            try 
            {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            catch (Exception e) 
            {
                System.err.println("[ERR] exception caught: " + e.getMessage());
                e.printStackTrace();
            }
            SwingUtilities.updateComponentTreeUI(ct);
            
            menu.setVisible(false);
        }
    }
       );
        
        metalLF = new JMenuItem("Metal");
        metalLF.addActionListener(new ActionListener() 
        {
        public void actionPerformed(ActionEvent evt) 
        {
            try 
            {
                // The cross-platform look and feel is the JDK's default one, so this item needs no
                // class name.
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            }
            catch (Exception e) 
            {
                System.err.println("[ERR] exception caught: " + e.getMessage());
                e.printStackTrace();
            }
            SwingUtilities.updateComponentTreeUI(ct);
            
            menu.setVisible(false);
        }
    }
       );
        
        macLF = new JMenuItem("MacOS");
        macLF.addActionListener(new ActionListener() 
        {
        public void actionPerformed(ActionEvent evt) 
        {
            try 
            {
                // Loaded by fully qualified class name; if that class is not on the classpath, the
                // exception is caught and printed and the current look stays.
                UIManager.setLookAndFeel("it.unitn.ing.swing.plaf.macos.MacOSLookAndFeel");
            }
            catch (Exception e) 
            {
                System.err.println("[ERR] exception caught: " + e.getMessage());
                e.printStackTrace();
            }
            SwingUtilities.updateComponentTreeUI(ct);
            
            menu.setVisible(false);
        }
    }
       );

        motifLF = new JMenuItem("Motif");
        motifLF.addActionListener(new ActionListener() 
        {
        public void actionPerformed(ActionEvent evt) 
        {
            try 
            {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
            }
            catch (Exception e) 
            {
                System.err.println("[ERR] exception caught: " + e.getMessage());
                e.printStackTrace();
            }
            SwingUtilities.updateComponentTreeUI(ct);

            menu.setVisible(false);
        }
    }
       );
	
        winLF = new JMenuItem("Win32");
        winLF.addActionListener(new ActionListener() 
        {
        public void actionPerformed(ActionEvent evt) 
        {
            try 
            {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            } 
            catch (Exception e) 
            {
                System.err.println("[ERR] exception caught: " + e.getMessage());
                e.printStackTrace();
            }
            SwingUtilities.updateComponentTreeUI(ct);
            
            menu.setVisible(false);
        }
    }
       );
		
        // Item order here is display order: heading, separator, second heading, then the five
        // choices.
        menu = new JPopupMenu();
        
        menu.add(deskPrefs);
        menu.add(sepa);
        menu.add(lookAndFeelTitle);
	
        menu.add(sysLF);
        menu.add(metalLF);
        menu.add(macLF);
        menu.add(motifLF);
        menu.add(winLF);
    }
    
    /**
     * Méthode appelée lors d'un clic sur le bureau afin d'afficher un menu.
     * Si le clic est un clic droit sans autre modificateur (MouseEvent.getModifiers() = 4) alors le menu apparaît.
     * @param m Evenement de la souris permettant d'afficher le menu
     */
    public void mouseClicked(MouseEvent m) 
    {
        // The value 4 equals InputEvent.BUTTON3_MASK, the right button. Adding a key modifier or
        // using another button changes the value, so the menu does not appear.
        if (m.getModifiers() == 4) 
	{
            // Screen coordinates are used so the menu opens at the pointer no matter which
            // component received the click.
            menu.setLocation(m.getXOnScreen(), m.getYOnScreen());
            menu.setVisible(true);
        }
    }
		
    /**
     * The remaining MouseListener methods are required by the interface and intentionally do
     * nothing.
     */
    public void mousePressed(MouseEvent m) 
    {
    }
		
    public void mouseReleased(MouseEvent m) 
    {
    }
		
    public void mouseEntered(MouseEvent m) 
    {
    }
		
    public void mouseExited(MouseEvent m) 
    {
    }
}
