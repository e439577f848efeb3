/*
 * A single static queue feeds one daemon thread started when the class is initialised. Producers
 * append while holding the queue's monitor. The sweeper thread waits while the queue is empty and
 * takes entries in FIFO order, yielding before each detach.
 */
package com.quavatec.xml.layout;

import com.quavatec.xml.dom.Document;
import java.util.Vector;

/**
 * Detaches queued boxes on a low-priority background thread.
 */
public final class Sweeper {
  static Vector pending = new Vector();
  static Thread sweeperThread;

  static {
    sweeperThread = new Thread("Sweeper") {
      public void run() {
        sweep();
      }
    };
    sweeperThread.setPriority(Thread.MIN_PRIORITY);
    sweeperThread.setDaemon(true);
    sweeperThread.start();
    Thread.yield();
  }

  public static void enqueueBox(Box2 box) {
    synchronized (pending) {
      pending.addElement(box);
      // Only the change from empty to non-empty needs a notify, since the sweeper waits only on an
      // empty queue.
      if (pending.size() == 1)
        pending.notify();
    }
  }

  public static void enqueueNode(Document doc) {
    synchronized (pending) {
      pending.addElement(doc);
      if (pending.size() == 1)
        pending.notify();
    }
  }

  public static void sweep() {
    for (;;) {
      Object obj = null;
      synchronized (pending) {
        while (pending.size() == 0)
          try {
            pending.wait();
          } catch (Exception e) {}
        obj = pending.elementAt(0);
        pending.removeElementAt(0);
      }
      if (obj != null) {
        Thread.currentThread();
        Thread.yield();
        if (obj instanceof Box2)
          ((Box2) obj).detach();
      }
    }
  }
}
