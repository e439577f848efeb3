package com.quavatec.util;

/**
 * A hashtable containing objects with integer hash-codes as the keys. 
 * Collisions are resolved using chaining.
 */
public class ObjectHashMap {

    ChainNode[] buckets;
    int bucketCount;
    int count;

    /**
     * Create a new instance.
     * <p>
     *
     */
    public ObjectHashMap() {
        this(32);
    }

    /**
     * Create a new instance with a specific number of buckets to use in 
     * the hashtable.
     * <p>
     *
     * @param bucketCount The number of buckets.
     */
    public ObjectHashMap(int bucketCount) {
        this.bucketCount = bucketCount;
        this.buckets = new ChainNode[bucketCount];
    }

    /**
     * Add a value to the hashtable.
     * <p>
     *
     * @param key The key, this has to have a <code>hashCode</code> method.
     * @param value The value to store.
     */
    public void put(Object key, Object value) {
        int hash = key.hashCode();
        if (hash < 0)
            hash = -hash;
        putHashed(hash, value);
    }

    /**
     * Add a value to the hashtable with a specified integer hash-code.
     * <p>
     *
     * @param hash The hash-code.
     * @param value The value to store.
     */
    public void putHashed(int hash, Object value) {
        ChainNode n = new ChainNode(hash, value);
        int bucket = hash % bucketCount;
        if (buckets[bucket] == null)
            buckets[bucket] = n;
        else 
            buckets[bucket].append(n);
        count++;
    }

    /**
     * Get an object associated with a specified hash-code.
     * <p>
     * 
     * @param hash The hash-code of the object to get.
     */
    public Object get(int hash) {
        ChainNode n = buckets[hash % bucketCount];
        if (n != null)
            n = n.find(hash);
        return n == null ? null : n.value;
    }

    /**
     * Remove an object with a specified hash-code.
     * <p>
     *
     * @param hash THe hash-code to remove.
     */
    public void remove(int hash) {
        ChainNode n = buckets[hash % bucketCount];
        ChainNode last = null;
        while (n != null) {
            if (n.key == hash) {
                if (last == null)
                    buckets[hash % bucketCount] = n.next;
                else
                    last.next = n.next;
            }
            else
                last = n;
            n = n.next;
        }
    }

    class ChainNode {

        int key;
        ChainNode next;
        Object value;

        ChainNode(int key, Object value) {
            this.key = key;
            this.value = value;
        }

        void append(ChainNode n) {
            ChainNode m = this;
            while (m.next != null)
                m = m.next;
            m.next = n;
        }

        ChainNode find(int key) {
            ChainNode n = this;
            while ((n != null)&&(n.key != key))
                n = n.next;
            return n;
        }
    }
}
