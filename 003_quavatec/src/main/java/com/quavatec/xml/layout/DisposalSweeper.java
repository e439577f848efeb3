/*
 * Disposes render boxes and nodes on one background thread of minimum priority, started when the
 * class loads. Callers enqueue objects, and the thread takes them in FIFO order and calls detach
 * or release away from the caller's thread.
 */
package com.quavatec.xml.layout;

import com.quavatec.xml.node.DisposableNode;
import java.util.Vector;

public final class DisposalSweeper
{
   /**
    * The shared FIFO; both enqueueing and taking lock on this same object.
    */
   static Vector queue = new Vector();
   static Thread sweeperThread = new Thread("Sweeper")
   {
      public void run()
      {
         sweepLoop();
      }
   };

   static
   {
      sweeperThread.setPriority(Thread.MIN_PRIORITY);
      sweeperThread.setDaemon(true);
      sweeperThread.start();
      Thread.yield();
   }

   public static void enqueue(RenderBox rb)
   {
      synchronized (queue)
      {
         queue.addElement(rb);
         // The sweeper waits only on an empty queue, so only the empty-to-one step needs a notify.
         if (queue.size() == 1) queue.notify();
      }
   }

   public static void enqueue(DisposableNode node)
   {
      synchronized (queue)
      {
         queue.addElement(node);
         if (queue.size() == 1) queue.notify();
      }
   }

   public static void sweepLoop()
   {
      while ( true )
      {
         Object obj = null;
         synchronized (queue)
         {
            for ( ;; )
            {
               // The size is checked again after waking, because a wakeup can come with nothing
               // queued and interrupts are swallowed.
               if (queue.size() == 0) try { queue.wait(); } catch (Exception x) {}
               if (queue.size() > 0)
               {
                  obj = queue.elementAt(0);
                  queue.removeElementAt(0);
                  break;
               }
            }
         }
         if (obj != null)
         {
            System.gc();
            if (obj instanceof RenderBox)
               ((RenderBox)obj).detach();
            else if (obj instanceof DisposableNode)
               ((DisposableNode)obj).release();
         }
      }
   }
}
