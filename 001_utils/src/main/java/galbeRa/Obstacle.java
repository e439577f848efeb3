/*
 * Abstract base for obstacles, which report IS_OBSTACLE so the flock counts them apart from boids.
 */
package galbeRa;

import java.awt.Graphics;

public abstract class Obstacle extends Entity
{
    /**
     * Entity's own type field is private, so this copy is what getType below returns.
     */
    private int type = Entity.IS_OBSTACLE;

    public Obstacle()
    {
        super();
    }

    public Obstacle(int posx, int posy)
    {super(posx, posy, null);}
    
    public int getType()
    {return type;}

    public abstract String getKind();

    public abstract void drawEntity(Graphics g);
}
