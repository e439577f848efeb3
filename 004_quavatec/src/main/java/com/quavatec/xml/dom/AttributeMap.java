package com.quavatec.xml.dom;

/**
 * Internal storage of attribute name/value pairs in a flat array.
 * An instance may be shared between several AttributeList objects; the
 * reference count tells when a copy has to be made before a change.
 */
class AttributeMap {

    /** Interned keys at even indexes, values at the following odd indexes. */
    String[] pairs;
    
    /** Number of pairs in use. */
    int count  = 0;

    /** Number of AttributeList objects sharing this map. */
    int refCount = 1;

    AttributeMap() {
        this(4);
    }

    AttributeMap(int size) {
        pairs = new String[size<<1];
    }

    AttributeMap(AttributeMap attrs) {
        this.pairs = attrs.getPairs().clone();
        this.count = attrs.count;
    }

    void ensureCapacity(int newCapacity) {
        String[] copy = new String[newCapacity<<1];
        System.arraycopy(pairs, 0, copy, 0, pairs.length);
        pairs = copy;
    }

    /**
     * @return the underlying pairs array
     */
    String[] getPairs() {
        return pairs;
    }

    /** 
     * @param key the attribute name
     * @return the value, or null if the key is absent
     */
    String getValue(String key) {
        String entry = key.intern();
        String[] array = pairs;
        int newCount = count<<1;
        for (int i = 0 ; i < newCount; i += 2) {
            if (entry == array[i])
                return array[i+1];
        }
        return null;
    }

    @Override
    public int hashCode() {
        // combines the values only, so the order of the pairs does not matter
        int result = 0;
        String[] array = pairs;
        int newCount = count<<1;
        for (int i = 1; i < newCount; i += 2) {
            result ^= array[i].hashCode();
        }
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AttributeMap)
            return (matches((AttributeMap) obj));
        return false;
    }
    
    int getCount() {
        return count;
    }
    /**
     * @param key the attribute name
     * @return the 0-based index of the pair, or -1 if absent
     */
    int indexOfKey(String key) {
        String entry = key.intern();
        int newCount = count<<1;
        for (int i = 0 ; i < newCount; i += 2) {
            if (pairs[i] == entry) return i>>1;
        }
        return -1;
    }
    /**
     * @param map the map to compare with
     * @return true if both maps hold the same pairs
     */
    boolean matches(AttributeMap map) {
        return (this.count == map.count) && (containsAllPairs(map));
    }

    boolean containsAllPairs(AttributeMap map) {
        int newCount = map.count<<1;
        int i = 0;
        while (i < newCount) {
            String key = map.pairs[i++];
            String value = map.pairs[i++];
            String current = getValue(key);
            if ((current == null) || !value.equals(current))
                return (false);
        }
        return (true);
    }

    public Object clone() {
        return (new AttributeMap(this));
    }

    /**
     * Associates the specified value with the specified key.
     *
     * @param key key with which to associate value
     * @param val value to be associated with key
     */
    void put(String key, String val) {
        String[] array = pairs;
        int newCount = count<<1;
        String entry = key.intern();
        for (int i = 0 ; i < newCount; i += 2) {
            if (array[i] == entry) {
                array[i+1] = val;
                return;
            }
        }
        if (newCount >= array.length)
            ensureCapacity(Math.max(array.length<<1, 1));
        pairs[newCount++] = entry;
        pairs[newCount] = val;
        count++;
    }

    /**
     * Copies all of the pairs from the specified source map to this map.
     * These replace any values that this map had for the same keys.
     *
     * @param source the pairs to be stored in this map
     */
    void putAll(AttributeMap source) {
        int newCount = source.getCount()<<1;
        int i = 0;
        while (i < newCount) {
            String key = source.pairs[i++];
            String val = source.pairs[i++];
            put(key, val);
        }
    }
    /**
     * Removes the pair with the given key; the last pair takes its place.
     *
     * @param key the attribute name
     */
    void remove(String key) {
        String entry = key.intern();
        String[] array = pairs;
        int i = 0;
        while(i < count) {
            if (entry == array[i<<1]) {
                int lastOffset = (count - 1) << 1;
                int offset = i<<1;
                array[offset] = array[lastOffset];
                array[offset+1] = array[lastOffset + 1];
                array[lastOffset + 1] = null;
                array[lastOffset] = null;
                count--;
                return; 
            }
            i++;
        }
    }

    int getRefCount() {
        return refCount;
    }

    void addRefs(int refs) {
        refCount += refs;
    }

    AttributeMap copyOnWrite() {
        refCount--;
        return (new AttributeMap(this));
    }

}
