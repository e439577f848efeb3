/*
 * Stand-in for an outside look and feel that no package registry serves
 * (tried by GUI.Main3.main and the desk menu of GUI.DeskListener).
 * A plain Metal look and feel under the name the program asks for.
 */
package it.unitn.ing.swing.plaf.macos;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class MacOSLookAndFeel extends MetalLookAndFeel {
    public String getName() { return "MacOS"; }
    public String getID() { return "MacOS"; }
    public String getDescription() { return "Stand-in MacOS look and feel (Metal)"; }
}
