/*
 * Draws a 32-by-32 boid as an image rotated to follow its heading, with a green ring when
 * selected. The image is loaded lazily on the first draw and kept in img for later draws.
 */
package plugins;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.net.URL;

import javax.swing.ImageIcon;

import galbeRa.Boids;

public class SebBoid1 extends Boids {

  static
  {
    System.out.println("chargement du plugin pour Boids: \"SebBoid1\"...");
  }

  private ImageIcon img;

  public SebBoid1()
  {
    super();
    img=null;
    setHeight(32);
    setWidth(32);
  }

  public String getKind()
  {return("Insecte");}

  public void drawEntity(java.awt.Graphics g)
  {
    // The image is read from getPath()+"/pict/bebete1.gif" only once; any failure ends the whole
    // program with status -10 instead of drawing nothing.
    if(img==null)
    {
      try
      {
        URL url=new URL(getPath()+"/pict/bebete1.gif");
        img=new ImageIcon(url);
      }
      catch(Exception e)
      {
        System.err.println("[ERR] Exception caught: "+e.getMessage());
        e.printStackTrace();
        System.exit(-10);
      }
    }
    if(img!=null)
    {
      // The extra quarter turn means heading 0 rotates the image by π/2 about the boid's centre
      // (x, y).
      double rotAngle=heading+(Math.PI/2);
      // créer une nouvelle affineTransform
      Graphics2D g2=(Graphics2D)g;
      AffineTransform oldT=new AffineTransform();
      // appliquer une rotation du contexte graphique
      oldT.setToRotation(rotAngle,x,y);
      AffineTransform newT=null;
      try
      {newT=oldT.createInverse();}
      catch(java.awt.geom.NoninvertibleTransformException nite)
      {
        System.out.println("NoninvertibleTransformException !!!");
      }
      // Rotating the whole context lets drawImage use the unrotated top-left corner; applying the
      // inverse afterwards undoes the rotation, so the selection ring below is drawn upright. A
      // rotation is always invertible, so the catch only logs.
      g2.transform(oldT);
      // dessiner la figure
      g2.drawImage(img.getImage(),x-w/2,y-h/2,img.getImageObserver());
      // inverser le contexte graphique
      g2.transform(newT);
    }

    if(getSelected())
    {
      g.setColor(java.awt.Color.green);
      g.drawOval(x-w/2,y-h/2,w,h);
    }
  }
}
