/*
 * Keeps an ordered list of name/value pairs in two parallel arrays that always grow together,
 * where each value is an Attribute holding a string and an int type. Entries are only ever
 * appended, so duplicate names are kept and findEntry returns the first match. Two lists are equal
 * when they have the same number of entries and every entry of the other list occurs here equally
 * often, by name with an equal Attribute, in any order.
 */
package com.quavatec.style;

public class Attributes2 {
	String[] names;
	Attribute[] values;
	int size = 0;
	
	/**
	 * Shared value for names added without a value: a null string with type 1.
	 */
	public static final Attribute EMPTY_ENTRY = new Attribute(null, 1);
	
	void grow(int n) {
		String[] nn = new String[n];
		System.arraycopy(names, 0, nn, 0, names.length);
		names = nn;
		
		Attribute[] va = new Attribute[n];
		System.arraycopy(values, 0, va, 0, values.length);
		values = va;
	}
	
	public String getName(int index) {
		return names[index];
	}
	
	public Attribute getEntry(int index) {
		return values[index];
	}

	public void add(String name, String value, int modifier) {
		addEntry(name, new Attribute(value, modifier));
	}
	
	public void addName(String name) {
		addEntry(name, EMPTY_ENTRY);
	}
	
	private void addEntry(String name, Attribute entry) {
		// The first add allocates one slot, and a full array then doubles, so capacities run 1, 2,
		// 4, 8 and so on.
		if (names == null) {
			names = new String[1];
			values = new Attribute[1];
		} else if (size >= names.length) {
			// double the size of the array
			grow(size << 1);
		}
		names[size] = name;
		values[size++] = entry;
	}

	public int getSize() {
		return size;
	}
	
	public int hashCode() {
		int hc = 0;
		for (int i = 0; i < size; i++) {
			// XOR of the per-entry hashes makes the result independent of entry order, which
			// matches equals ignoring order.
			hc ^= names[i].hashCode() ^ values[i].hashCode();
		}
		return hc;
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof Attributes2) {
			return sameAs((Attributes2) obj);
		}
		return false;
	}

	boolean sameAs(Attributes2 attrs) {
		return size == attrs.size && matches(attrs);
	}
	
	Attribute findEntry(String name) {
		for (int i = 0; i < size; i++) {
			if (names[i].equals(name)) return values[i];
		}
		return null;
	}
	
	boolean matches(Attributes2 attrs) {
		// Walks the other list using this list's size, which is why sameAs compares the sizes
		// first.
		for (int i = 0; i < size; i++) {
			String name = attrs.names[i];
			Attribute e = attrs.values[i];
			if (count(name, e) != attrs.count(name, e))
				return false;
		}
		return true;
	}
	
	private int count(String name, Attribute e) {
		int n = 0;
		for (int i = 0; i < size; i++) {
			if (names[i].equals(name) && values[i].equals(e)) n++;
		}
		return n;
	}
	
	public static class Attribute {
		public String name;
		public int type;
		
		Attribute(String name, int type) {
			this.name = name;
			this.type = type;
		}
		
		public boolean equals(Object obj) {
			if (obj instanceof Attribute) {
				Attribute attr = (Attribute) obj;
				if (attr.type == type) {
					if (name == null) {
						return attr.name == null;
					} else if (attr.name == null) {
						return false;
					} else {
						return name.equals(attr.name);
					}
				}
			}
			return false;
		}
		
		/**
		 * Type is left out, so attributes that differ only in type share a hash and are told apart
		 * by equals.
		 */
		public int hashCode() {
			return name == null ? 0 : name.hashCode();
		}
	}
}
