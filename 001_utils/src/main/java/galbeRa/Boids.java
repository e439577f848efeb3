package galbeRa;

import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import main.Flock;

/**
 * Each instances of Boids are animates things which can move.
 * 
 */
public abstract class Boids extends Entity
{

    protected double speed;

    protected double heading;

    protected double acceleration;

    protected double viewAngle;

    private String name;

    private int type = IS_BOID, nbKill;

    private Behaviours b;

    private ArrayList listB;

    private int worldW, worldH;

    public int getWorldWidth()
    {return worldW;}

    public int getWorldHeigth()
    {return worldH;}

    /**
     * 
     * @param w
     */
    public void setWorldWidth(int w)
    {worldW = w;}

    /**
     * 
     * @param h
     */
    public void setWorldHeigth(int h)
    {worldH = h;}

    /**
     * Void constructor
     * 
     */
    public Boids()
    {
        super();
        speed = 0;
        heading = 0;
        acceleration = 0;
        viewAngle = 1;
        nbKill = 0;
        listB = new ArrayList();
        worldW = 0;
        worldH = 0;
    }

    /**
     * 
     * @param posx
     * @param posy
     * @param vSpeed
     * @param dir
     * @param accelerate
     * @param vAngle
     * @param name
     * @param behaviours
     * @param width
     * @param height
     */
    public Boids(int posx, int posy, double vSpeed, double dir, double accelerate, double vAngle, String name, ArrayList behaviours, int width, int height)
    {
        super(posx, posy, behaviours);
        this.speed = vSpeed;
        this.heading = dir;
        this.acceleration = accelerate;
        this.viewAngle = vAngle;
        this.name = new String(name);
        nbKill = 0;
        listB = new ArrayList();
        worldW = width;
        worldH = height;
    }

    /**
     * return my type Boids.IS_BOID
     */
    public int getType()
    {return type;}

    /**
     * 
     * @param other
     * @return true if other lies within my view angle
     */
    public boolean canSee(Entity other)
    {
        double angWayRad = Math.IEEEremainder(directionVersPoint(other.getPosX(), other.getPosY()) - heading, 2*Math.PI);
        double limitLow = -viewAngle/2;
        double limitHigh = viewAngle/2;
        if (limitHigh >= angWayRad && angWayRad >= limitLow)
            return true;
        else
            return false;
    }

    /**
     * 
     * @param newHeading
     */
    public void changeDir(double newHeading)
    {heading = newHeading;}

    /**
     * @param h the new heading
     */
    public void setHeading(double h)
    {heading = h;}

    /**
     * @return my heading
     */
    public double getHeading()
    {return heading;}

    /**
     * move me, calculate my new pos
     */
    public void move()
    {
        this.x = this.x + (int) (Math.cos(heading) * (speed <= 0 ? 1 : speed));
        this.y = this.y + (int) (Math.sin(heading) * (speed <= 0 ? 1 : speed));

        this.x = x % worldW;
        this.y = y % worldH;
        if (x < 0)
        {x += worldW;}
        if (y < 0)
        {y += worldH;}
    }

    /**
     * 
     * @param pourc
     */
    public void move(double pourc)
    {
        this.x = this.x + (int) (Math.cos(heading) * (speed <= 0 ? 1 : speed) * (pourc <= 0 ? 1 : pourc));
        this.y = this.y + (int) (Math.sin(heading) * (speed <= 0 ? 1 : speed) * (pourc <= 0 ? 1 : pourc));

        this.x = x % worldW;
        this.y = y % worldH;
        if (x < 0)
        {x += worldW;}
        if (y < 0)
        {y += worldH;}
    }

    /**
     * @return the speed
     */
    public double getSpeed()
    {return speed;}

    /**
     * @param vSpeed
     */
    public void setSpeed(double vSpeed)
    {speed = vSpeed;}

    /**
     * @return the acceleration
     */
    public double getAccel()
    {return acceleration;}

    /**
     * 
     * @param accelerate
     */
    public void setAccel(double accelerate)
    {acceleration = accelerate;}

    public double getViewAngle()
    {return viewAngle;}

    /**
     * 
     * @param vAngle
     */
    public void setViewAngle(double vAngle)
    {viewAngle = vAngle;}

    /**
     * Abstract method
     * @return the kind of this Boids.
     */
    public abstract String getKind();

    public String getName()
    {return name;}

    /**
     * 
     * @param name
     */
    public void setName(String name)
    {this.name = new String(name);}

    public int getNbKill()
    {return nbKill;}

    public void incNbKill()
    {nbKill++;}

    /**
     * 
     * @param b
     */
    public void addBehaviour(Behaviours b)
    {listB.add(b);}

    public ArrayList getBehaviours()
    {return listB;}

    /**
     * apply my behaviours in turn until one of them acts on the nearest entity
     * 
     * @param flock
     */
    public void doYourStuff(Flock flock)
    {
        boolean b = false;
        Entity e = seekNearest();

        for (int i = 0; i < listB.size(); i++)
            if (b == false)
            {b = ((Behaviours) listB.get(i)).actsOn(this, e, flock);}
    }

    /**
     * 
     * @param perspectivePosX
     * @param perspectivePosY
     * @return the angle from me to the given point
     */
    public double directionVersPoint(int perspectivePosX, int perspectivePosY)
    {
        double ang = 0;
        double adj;

        // On calcule la distance entre la position du Boid et le point perspective
        adj = Point2D.distance((double) this.x, (double) this.y, (double) perspectivePosX, (double) perspectivePosY);

        // On calcule l'angle entre le Boid et le point perspective.

        if (adj > 0)
        {
            ang = Math.acos((perspectivePosX - (double) this.x) / adj);
            if (Math.asin(((double) perspectivePosY - (double) this.y) / adj) >= 0)
                return ang;
            else
                return -ang;
        }
        else
            return 0.0;
    }

    /**
     * hook for subclasses, does nothing by default
     */
    public void extraStuff()
    {}

    /**
     * draw the Boids.
     */
    public abstract void drawEntity(Graphics g);

}
