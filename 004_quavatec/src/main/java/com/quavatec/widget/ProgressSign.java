/*
 * An animated busy indicator that cycles through a set of images in a back-and-forth order. A
 * background thread only calls repaint every pace milliseconds; paint draws the current frame and
 * advances the index. A click fires a "stop" action to the listeners and halts the animation. stop
 * resets the frame and clears animThread, and the loop checks that field to know when to end.
 */
package com.quavatec.widget;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class ProgressSign extends Component implements Runnable {
    /**
     * Ownership token: run keeps going only while this still refers to its own thread.
     */
    private Thread animThread;
    /**
     * Delay between frames in milliseconds.
     */
    private int pace = 250;
    private int frameIndex = 0;
    private int lastFrame = 0;
    private Dimension size;
    private boolean forward = true;
    private Image[] images = new Image[4];
    transient ActionListener actionListener;

    public ProgressSign () {
        size = new Dimension (28, 28);
        addMouseListener (new MouseAdapter () {
            public void mouseClicked (MouseEvent event) {
                ActionEvent ae = new ActionEvent (ProgressSign.this, ActionEvent.ACTION_PERFORMED, "stop");
                fireActionEvent (ae);
                stop ();
            }
        });
    }

    /**
     * The preferred size is taken from the first image, so it may be wrong if that image has not
     * finished loading.
     */
    public void setImages (Image[] images) {
        this.images = images;
        lastFrame = this.images.length - 1;
        size.width = images[0].getWidth (this);
        size.height = images[0].getHeight (this);
    }

    public void setPace (int pace) {
        this.pace = pace;
    }

    public void start () {
        // A second start while running is ignored.
        if (animThread != null) return;
        animThread = new Thread (this);
        animThread.start ();
    }

    public boolean isActive () {
        return (animThread != null && !animThread.isInterrupted ());
    }

    public Dimension getPreferredSize () {
        return size;
    }

    public Dimension getMinimumSize () {
        return size;
    }

    public synchronized void stop () {
        if (animThread != null) {
            animThread.interrupt ();
        }
        animThread = null;
        frameIndex = 0;
        forward = true;
        notifyAll ();
        repaint ();
    }

    public void run () {
        Thread me = Thread.currentThread ();
        // Waits until the component has a non-zero width, so no repaints are issued before layout.
        while (getSize ().width == 0 && animThread == me) {
            try {
                Thread.sleep (pace);
            }
            catch (InterruptedException e) {
            }
        }
        while (animThread == me) {
            repaint (0L);
            try {
                Thread.sleep (pace);
            }
            catch (InterruptedException e) {
            }
        }
        synchronized (this) {
            // Clears the field only if a later start has not already replaced it with another
            // thread.
            if (animThread == me) animThread = null;
        }
    }

    public void paint (Graphics graphics) {
        // Each paint draws the current frame and then advances it, so frames step only when a
        // repaint happens.
        graphics.drawImage (images [frameIndex], 0, 0, this);
        if (animThread != null) {
            if (forward) {
                // With four images the order is 0,1,2,3,2,1,0,1,2 and so on, reversing at each end
                // without drawing the end frame twice.
                if (++frameIndex > lastFrame) {
                    frameIndex = Math.max (lastFrame - 1, 0);
                    forward = false;
                }
            }
            else {
                if (--frameIndex < 0) {
                    // Math.min handles a single image, where frame 0 repeats.
                    frameIndex = Math.min (1, lastFrame);
                    forward = true;
                }
            }
        }
    }

    /**
     * Empty, so the background is not cleared between frames.
     */
    public void update (Graphics graphics) {
    }

    public synchronized void addActionListener (ActionListener listener) {
        actionListener = AWTEventMulticaster.add (actionListener, listener);
    }

    public synchronized void removeActionListener (ActionListener listener) {
        actionListener = AWTEventMulticaster.remove (actionListener, listener);
    }

    protected void fireActionEvent (ActionEvent event) {
        if (actionListener != null) {
            actionListener.actionPerformed (event);
        }
    }

    protected void processEvent (AWTEvent e) {
        // Action events posted to this component are routed to its listeners.
        if (e instanceof ActionEvent) {
            fireActionEvent ((ActionEvent) e);
        }
        else super.processEvent (e);
    }
}
