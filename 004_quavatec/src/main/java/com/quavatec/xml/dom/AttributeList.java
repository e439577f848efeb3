package com.quavatec.xml.dom;

import org.xml.sax.Attributes;

/**
 * Simple Attributes implementation backed by an AttributeMap, which is
 * shared between copies and copied before it is changed.
 */
public class AttributeList implements Attributes {

    /** A cdata attribute type. */
    static final String TYPE_CDATA = "CDATA";
    static final String TYPE_ID = "ID";
    static final String TYPE_IDREF = "IDREF";
    static final String TYPE_IDREFS = "IDREFS";
    static final String TYPE_NMTOKEN = "NMTOKEN";
    static final String TYPE_NMTOKENS = "NMTOKENS";
    static final String TYPE_ENTITY = "ENTITY";
    static final String TYPE_ENTITIES = "ENTITIES";
    static final String TYPE_NOTATION = "NOTATION";
    
    static AttributeList EMPTY = new AttributeList();

    AttributeMap map;

    public AttributeList() {
        map = new AttributeMap();
    }

    public AttributeList(Attributes source) {
        if (!(source instanceof AttributeList)) {
            int length = source.getLength();
            this.map = new AttributeMap(length);
            for (int i = 0; i < length; i++) {
                map.put(source.getQName(i), source.getValue(i));
            }
        }
        else
        {
            // share the map of the source list
            this.map = ((AttributeList) source).getMap();
            map.addRefs(1);
        }
    }
  
     public String[] getPairs() {
        return map.getPairs();
    }
    
    /** Clone */
    public Object clone() {
        return (new AttributeList(this));
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AttributeList) {
            AttributeMap that = ((AttributeList) obj).getMap();
            if ((map == that) || (this.map.equals(that)))
                return true;
        }
        return false;
    }

    /**
     * Releases the reference to the shared map.
     *
     * @throws java.lang.Throwable
     */
    protected void finalize() throws Throwable {
        map.addRefs(-1);
        map = null;
    }

    public static AttributeList newEmpty() {
        return new AttributeList(EMPTY);
    }

    /**
     * @param qName Attr name
     * @return int 0-based index, or -1 if absent
     */
    public int getIndex(String qName) {
        return (map.indexOfKey(qName));
    }

    /**
     * @param uri Namespace's uri
     * @param localName Attr's local name
     * @return int 0-based index, or -1 if absent
     */
    public int getIndex(String uri, String localName) {
        return getIndex(uri + ":" + localName);
    }
    /** @return int */
    public int getLength() {
            return (map.getCount());
    }
    /**
     * 0-based
     * 
     * @param index 0-based
     * @return String the part after the first colon, or null if out of range
     */
    public String getLocalName(int index) {
        if (index < 0 || index >= map.count) {
            return null;
        }
        String qname = map.pairs[index<<1];
        int colon = qname.indexOf(':');
        return (colon == -1) ? qname : qname.substring(colon + 1);
    }
    /**
     * 0-based
     * 
     * @param index 0-based
     * @return String or null if out of range
     */
    public String getQName(int index) {
        if (index < 0 || index >= map.count) {
            return null;
        }
        return (map.pairs[index<<1]);
    }

    public String getType(int index) {
        return TYPE_CDATA;
    }

    public String getType(String qName) {
        return TYPE_CDATA;
    }

    public String getType(String uri, String localName) {
        return TYPE_CDATA;
    }

    public String getURI(int index) {
        if (index < 0 || index >= map.count) {
            return null;
        }
        String qname = map.pairs[index<<1];
        int colon = qname.indexOf(':');
        return (colon == -1) ? "" : qname.substring(0, colon);
    }
    /**
     * 0-based
     * 
     * @param index 0-based
     * @return String or <code>null</code> if out of range
     */
    public String getValue(int index) {
        if (index < 0 || index >= map.count) {
            return null;
        }
        return (map.pairs[((index * 2) + 1)]);
    }
    /**
     * @param qName Attr name
     * @return String or <code>null</code> if absent
     */
     public String getValue(String qName) {
        return map.getValue(qName);
    }
    
    public String getValue(String uri, String localName) {
        return map.getValue(uri + ":" + localName);
    }

    public void addAttribute(String key, String value) {
        if (map.getRefCount() > 1) {
            map = map.copyOnWrite();
        }
        map.put(key, value);
    }

    public void addAll(AttributeList source) {
        if (map.getRefCount() > 1) {
            map = map.copyOnWrite();
        }
        map.putAll(source.map);
    }

    public void removeAttribute(String key) {
        if (map.count == 0) {
            return;
        }
        if (map.getRefCount() > 1) {
            map = map.copyOnWrite();
        }
        map.remove(key);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    AttributeMap getMap() {
        return map;
    }

}
