/*
 * Abstract base for behaviour plugins, typed IS_BEHAVIOUR, each deciding in actsOn whether it
 * handles a boid's encounter.
 */
package galbeRa;

import main.Flock;

public abstract class Behaviours implements Plugin
{
    private int type = Entity.IS_BEHAVIOUR;
    
    
    public abstract String getBehaviour();
    
    public int getType()
    {return type;}
    
    public String getKind()
    {return null;}

    /**
     * Returning true makes the boid skip its later behaviours this step; other may be null when
     * nothing else is in the world.
     */
    public abstract boolean actsOn(Boids me, Entity other, Flock flock);
    
    public String toString()
    {
        String name = this.getClass().getName();
        // Drops text through the first dot only, so a.b.C becomes b.C.
        return name.substring(name.indexOf(".")+1, name.length());
    }
    
    
}
