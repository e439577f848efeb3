package galbeRa;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import main.Flock;

/**
 * Base class of every thing living in the Flock.
 * 
 */
public abstract class Entity implements Plugin
{

    /**
     * posx and posy coordinates of my location in the Flock, w and h my size.
     */
    protected int x, y, w, h;

    /**
     * The Flock where I'm living.
     */
    protected ArrayList myWorld;

    /**
     * The Color of the Entity
     */
    protected Color myColor;

    /**
     * different kind of entity
     */
    private int type = Entity.IS_MOTHER;

    private boolean isLeader, isSelected;

    private String path;

    public static final int IS_MOTHER = 100;

    public static final int IS_BOID = 101;

    public static final int IS_OBSTACLE = 102;

    public static final int IS_BEHAVIOUR = 103;

    /**
     * void constructor
     * 
     */
    public Entity()
    {
        this.x = 0;
        this.y = 0;
        this.myWorld = null;
        myColor = new Color((float) Math.random(), (float) Math.random(), (float) Math.random());
        isLeader = false;
        isSelected = false;
    }

    /**
     * new Entity
     * 
     * @param posx pos in x
     * @param posy pos in y
     * @param myWorld the flock
     */
    public Entity(int posx, int posy, ArrayList myWorld)
    {
        this.x = posx;
        this.y = posy;
        this.myWorld = myWorld;
        myColor = new Color((float) Math.random(), (float) Math.random(), (float) Math.random());
        isLeader = false;
        isSelected = false;
    }

    /**
     * @return the type of the Entity
     */
    public int getType()
    {return type;}

    /**
     * 
     * @return the position in X
     */
    public int getPosX()
    {return this.x;}

    /**
     * 
     * @param posx the position in X
     */
    public void setPosX(int posx)
    {this.x = posx;}

    /**
     * 
     * @return the position in Y
     */
    public int getPosY()
    {return this.y;}

    /**
     * 
     * @param posy the position in Y
     */
    public void setPosY(int posy)
    {this.y = posy;}

    /**
     * 
     * @param h the height of the Entity
     */
    public void setHeight(int h)
    {this.h = h;}

    public int getHeight()
    {return h;}

    /**
     * 
     * @param w the width of the Entity
     */
    public void setWidth(int w)
    {this.w = w;}

    public int getWidth()
    {return w;}

    /**
     * unused in a basic Entity
     * @return null (no behaviour).
     */
    public String getBehaviour()
    {return null;}

    /**
     * 
     * @return the color of the Entity
     */
    public Color whatIsMyColor()
    {return this.myColor;}

    /**
     * 
     * @param c the new color
     */
    public void setMyColor(Color c)
    {this.myColor = c;}

    /**
     * 
     * @return the Flock of the entity
     */
    public ArrayList getWorld()
    {return this.myWorld;}

    /**
     * 
     * @param la Flock
     */
    public void setWorld(ArrayList la)
    {myWorld = la;}

    /**
     * 
     * @return true if the Entity is the leader of the Flock
     */
    public boolean isLeader()
    {return isLeader;}

    /**
     * set or unset the Entity to be a Leader
     * 
     * @param leader
     */
    public void isLeader(boolean leader)
    {isLeader = leader;}

    /**
     * 
     * @return true if the Entity is selected
     */
    public boolean getSelected()
    {return isSelected;}

    /**
     * set or unset the Entity to be selected
     * 
     * @param selected
     */
    public void setSelected(boolean selected)
    {isSelected = selected;}

    public void setPath(String s)
    {path = new String(s);}

    public String getPath()
    {return path;}

    /**
     * Abstract method
     * @return the kind of the Entity.
     */
    public abstract String getKind();

    public String toString()
    {
        String name = this.getClass().getName();
        return name.substring(name.indexOf(".")+1,name.length());
    }
    /**
     * draw the Entity.
     */
    public abstract void drawEntity(Graphics g);

    /**
     * @param perspectivePosX x of the point of view
     * @param perspectivePosY y of the point of view
     * @return the heading towards this Entity
     */
    public double computeTargetHeading(int perspectivePosX, int perspectivePosY)
    {
        double ang = 0;
        if (this.x != perspectivePosX)
            ang = Math.atan2((double) (this.y - perspectivePosY), (double) (this.x - perspectivePosX));
        else
            if (this.y < perspectivePosY)
                ang = -Math.PI / 2;
            else
                ang = Math.PI / 2;

        if (ang >= 0)
            return (2 * Math.PI - ang);
        else
            return (-ang);
    }

    /**
     * 
     * @param perspectivePosX
     * @param perspectivePosY
     * @param heading
     * @return the angle to this Entity relative to heading, in [-PI, PI[
     */
    public double directionDepuisUnPoint(int perspectivePosX, int perspectivePosY, double heading)
    {
        double ang = 0;
        if (this.x != perspectivePosX)
            ang = Math.atan((double) (this.y - perspectivePosY) / (this.x - perspectivePosX));
        else
            if (this.y < perspectivePosY)
                ang = -Math.PI / 2;
            else
                ang = Math.PI / 2;

        if (this.x < perspectivePosX)
            if (this.y < perspectivePosY)
                ang -= Math.PI;
            else
                ang += Math.PI;

        ang -= heading;
        if (ang >= Math.PI)
            ang = ang - (Math.PI * 2);
        else
            if (ang < -Math.PI)
                ang = ang + (Math.PI * 2);
        return ang;
    }

    /**
     * 
     * @param perspectivePosX
     * @param perspectivePosY
     * @return the distance from the given point to this Entity
     */
    public double distanceDepuisUnPoint(int perspectivePosX, int perspectivePosY)
    {return Math.sqrt(Math.pow((double) (perspectivePosX - this.x), 2) + Math.pow((double) (perspectivePosY - this.y), 2));}

    /**
     * 
     * @return the ArrayList list of my Flock component which is the nearest from me, null for no Entity
     */
    public Entity seekNearest()
    {
        double minDistance = 100000;
        Entity nearest = null;
        double tmp;

        if (myWorld.size() <= 0)
            return null;
        for (int i = 0; i < myWorld.size(); i++)
        {
            Entity e = (Entity) myWorld.get(i);
            if (!this.equals(e))
            {
                if ((tmp = e.distanceDepuisUnPoint(this.x, this.y)) < minDistance)
                {
                    nearest = e;
                    minDistance = tmp;
                }
            }
        }
        return nearest;
    }

    /**
     * 
     * @param flock
     * @param myPosX
     * @param myPosY
     * @return the Entity of the flock nearest to the given point, excluding one located on it
     */
    public static Entity seekNearest(Flock flock, int myPosX, int myPosY)
    {
        double minDistance = 100000;
        Entity nearest = null;
        double tmp;

        if (flock.population() <= 0)
            return null;
        for (int i = 0; i < flock.population(); i++)
        {
            Entity e = flock.getEntity(i);
            if (e.x != myPosX || e.y != myPosY)
            {
                if ((tmp = e.distanceDepuisUnPoint(myPosX, myPosY)) < minDistance)
                {
                    nearest = e;
                    minDistance = tmp;
                }
            }
        }
        return nearest;
    }

}
