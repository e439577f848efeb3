/*
 * A null-layout viewport holding one scene component, which is panned by moving it to negative
 * coordinates. Layout keeps the scene at least as large as the viewport, and painting draws the
 * scene directly, shifted by its location.
 */
package com.quavatec.widget;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

public class PanView extends Container {
    Component scene;

    public PanView () {
        this (null);
    }

    public PanView (Component scene) {
        setLayout (null);
        addScene (scene);
    }

    /**
     * Replaces any previous scene, so the container holds at most one child.
     */
    public void addScene (Component scene) {
        if (this.scene != null) {
            remove (this.scene);
        }
        this.scene = scene;
        if (scene != null)
            add (scene);
    }

    public Component getScene () {
        return scene;
    }

    /**
     * Panning to (x, y) moves the scene to (-x, -y), so that point appears at the viewport's
     * top-left corner.
     */
    public void setPanPosition (int x, int y) {
        if (scene != null)
            scene.setLocation (-x, -y);
    }

    public void doLayout () {
        if (scene != null) {
            Dimension size = getSize ();
            Dimension psize = scene.getPreferredSize ();
            // Scene example: viewport 300x200 with a 500x150 preferred size gives 500x200.
            size.width = Math.max (size.width, psize.width);
            size.height = Math.max (size.height, psize.height);
            scene.setSize (size);
        }
    }

    public void update (Graphics g) {
        //Do nothing to avoid repainting of container.
    }

    public void paint (Graphics g) {
        if (scene != null && scene.isVisible ()) {
            Point p = scene.getLocation ();
            Graphics sg = g;
            sg.translate (p.x, p.y);
            scene.paint (sg);
        }
    }
}
