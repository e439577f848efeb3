/*
 * Presents a SAX Attributes view over an AttributeStore of name/value pairs that several
 * collectors may share. Copying a collector only bumps the store's reference count. Every writing
 * method first checks that count and, if the store is shared, swaps in a private copy before
 * changing it, so other holders never see the edit. finalize gives the reference back. Every
 * attribute reports type CDATA, and namespaced lookups join uri and local name with a colon.
 */
package com.quavatec.xml.node;

import org.xml.sax.Attributes;

/**
 * Wrapper around an attribute store in order to provide a simple api and copy on
 * write semantics. No syntax checking here.
 */
public class AttributeCollector 
implements Attributes {
	
	static final String TYPE_CDATA = "CDATA";
	static final String TYPE_ID = "ID";
	static final String TYPE_IDREF = "IDREF";
	static final String TYPE_IDREFS = "IDREFS";
	static final String TYPE_NMTOKEN = "NMTOKEN";
	static final String TYPE_NMTOKENS = "NMTOKENS";
	static final String TYPE_ENTITY = "ENTITY";
	static final String TYPE_ENTITIES = "ENTITIES";
	static final String TYPE_NOTATION = "NOTATION";
	
	static AttributeCollector EMPTY = new AttributeCollector();

    AttributeStore store;

	public AttributeCollector() {
		this.store = new AttributeStore();
	}
	
	/**
	 * Sharing another collector's store needs the addRef so the count covers this holder too; any
	 * other Attributes source is copied pair by pair using qualified name and value.
	 */
	public AttributeCollector(Attributes clone) {
		if (clone instanceof AttributeCollector) {
			this.store = ((AttributeCollector)clone).getStore();
			store.addRef(1);
		} else {
			int len = clone.getLength();
			this.store = new AttributeStore(len);
			for (int i=0; i<len; i++) {
				store.put(clone.getQName(i), clone.getValue(i));
			}
		}
	}
	
	public String[] getNames() {
		return store.names();
	}
	
	public Object clone() {
		return new AttributeCollector(this);
	}
	
	public boolean equals(Object o) {
		if (o instanceof AttributeCollector) {
			AttributeStore other = ((AttributeCollector)o).getStore();
			return this.store == other || this.store.equals(other);
		}
		return false;
	}
	
    protected void finalize() 
    throws Throwable {
        store.addRef(-1);
        store = null;
    }

	/**
	 * Each empty collector shares the single EMPTY store until it is first written.
	 */
	public static AttributeCollector newEmpty() {
		return new AttributeCollector(EMPTY);
	}
	
	public int getIndex(String qName) {
        return store.indexOf(qName);
	}

	/**
	 * Looks up the joined key, so uri "a" and local name "b" become "a:b".
	 */
	public int getIndex(String uri, String localName) {
        return getIndex(uri+':'+localName);
	}

	public int getLength() {
		return store.size();
	}

	public String getLocalName(int index) {
        if (index < 0 || index >= store.count) return null;
        // Pairs are stored flat, with the name at 2i and the value at 2i+1; "svg:rect" yields
        // "rect".
        String qName = store.pairs[index<<1];
        int cIndex = qName.indexOf(':');
        return cIndex==-1 ? qName : qName.substring(cIndex + 1);
	}

	public String getQName(int index) {
		if (index < 0 || index >= store.count) return null;
		return store.pairs[index<<1];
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

	/**
	 * Returns the text before the first colon, e.g. "svg" for "svg:rect", or an empty string when
	 * there is no colon.
	 */
	public String getURI(int index) {
        if (index < 0 || index >= store.count) return null;
        String qName = store.pairs[index<<1];
        int cIndex = qName.indexOf(':');
        return (cIndex==-1 ? "" : qName.substring(0, cIndex));
	}

	public String getValue(int index) {
        if (index < 0 || index >= store.count) return null;
		return store.pairs[(index<<1) + 1];
	}

	public String getValue(String qName) {
		return store.valueOf(qName);
	}

	public String getValue(String uri, String localName) {
		return store.valueOf(uri+':'+localName);
	}
	
	public void addAttribute(String qName, String value) {
        if (store.refCount()>1) {
            store = store.copyOnWrite();
        }
        store.put(qName, value);
	}
	
	public void addAll(AttributeCollector other) {
        if (store.refCount() > 1) {
            store = store.copyOnWrite();
        }
        store.putAll(other.store);
    }

    /**
     * Returns early on an empty store, which also avoids copying a shared one for nothing.
     */
    public void removeAttribute(String qName) {
        if (store.count==0) return;
        if (store.refCount() > 1) {
            store = store.copyOnWrite();
        }
        store.remove(qName);
    }

    public int hashCode() {
        return store.hashCode();
    }

    AttributeStore getStore() {
        return store;
    }

}
