/*
 * Serializable contract through which entities and behaviours report their type, kind and
 * behaviour name.
 */
package galbeRa;

import java.io.Serializable;

public interface Plugin extends Serializable
{
    public int getType();
    
    public String getKind();
    
    public String getBehaviour();
    
    public String toString();
    
}
