/*
 * Draws a 14-by-14 boid as a filled circle centred on (x, y), red when it leads and otherwise its
 * own colour, with a black outline, a blue heading line and a green ring when selected.
 */
package plugins;

import galbeRa.Boids;

public class SebBoid0 extends Boids {

  static
  {
    System.out.println("chargement du plugin pour Boids: \"SebBoid0\"...");
  }

  public SebBoid0()
  {
    super();
    setHeight(14);
    setWidth(14);
  }

  public String getKind()
  {return("SebBoid0");}

  public void drawEntity(java.awt.Graphics g)
  {
    if(isLeader()) g.setColor(java.awt.Color.red);
    else
      g.setColor(whatIsMyColor());
    g.fillOval(x-w/2,y-h/2,w,h);
    g.setColor(java.awt.Color.black);
    g.drawOval(x-w/2,y-h/2,w,h);
    g.setColor(java.awt.Color.blue);
    int hlength = 15;
    // The heading line ends 15 pixels from the centre along heading in radians, so heading 0 ends
    // at (x+15, y).
    g.drawLine(x,y,(int)(x+hlength*Math.cos(heading)),
      (int)(y+hlength*Math.sin(heading)));
    g.setColor(java.awt.Color.black);
    if(getSelected())
    {
      g.setColor(java.awt.Color.green);
      g.drawOval(x-w/2,y-h/2,w,h);
    }
  }
}
