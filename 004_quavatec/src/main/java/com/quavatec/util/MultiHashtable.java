package com.quavatec.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A MultiHashtable differs to an ordinary Hashtable in that it allows 
 * multiple values to be associated with the same key. This makes it possible
 * to have duplicate keys.
 */
public class MultiHashtable extends Hashtable {

    public MultiHashtable() {
        super();
    }

    public MultiHashtable(int capacity) {
        super(capacity);
    }

    /**
     * Get a Vector of objects under a specified key.
     * <p>
     *
     * @param key Key value.
     */
    public Vector getVector(Object key) {
        return (Vector)get(key);
    }

    public Object put(Object key, Object value) {

        Vector v = getVector(key);

        if (v == null) {
            v = new Vector(4, 8);
            v.addElement(value);
            super.put(key, v);
        }
        else {
            int index = v.indexOf(value);
            if (index == -1)
                v.addElement(value);
            else
                value = v.elementAt(index);
        }

        return value;
    }

    /**
     * Incorporate an existing MultiHashtable to make a new super-set table.
     * <p>
     *
     * @param source
     */
    public void mergeFrom(MultiHashtable source) {
        
        Enumeration e = source.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            Vector vs = source.getVector(key);
            Vector v = getVector(key);

            if (v != null) {
                for (int i=0, n=vs.size(); i<n;) 
                    v.addElement(vs.elementAt(i++));
            } 
            else
                super.put(key, (Vector)vs.clone());
        }
    }

    /**
     * Return the number of elements within the table.
     * <p>
     *
     */
    public int count() {
        return size();
    }

    /**
     * Store a Vector directly under a key.
     */
    void putVector(Object key, Vector vector) {
        super.put(key, vector);
    }

    public Object clone() {
        
        MultiHashtable h = new MultiHashtable();

        Enumeration e = keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            h.putVector(key, (Vector)getVector(key).clone());
        }

        return h;
    }
}
