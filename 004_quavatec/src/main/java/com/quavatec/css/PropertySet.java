/*
 * Holds property values by integer key, using a bitmask for presence tests and parallel arrays for
 * the entries. A reference count lets holders share one set, and detach hands a caller its own
 * copy. put stores each value's importance in its unit.
 */
package com.quavatec.css;

class PropertySet
{
	int refCount;
	int[] bits; // one presence bit per property key
	int size;
	int[] keys;
	CssValue[] values;

	PropertySet(int[] bits, int[] k, CssValue[] v, int size)
	{
		this.bits = bits.clone();
		this.keys = k.clone();
		this.values = v.clone();
		this.size = size;
		refCount = 1;
	}

	PropertySet()
	{
		bits = new int[3];
		keys = new int[2];
		values = new CssValue[2];
		refCount = 1;
	}

	/**
	 * Returns a copy with count 1 and drops this set's count, so the copy can change without
	 * affecting other holders.
	 */
	PropertySet detach()
	{
		PropertySet result = new PropertySet(bits, keys, values, size);
		--refCount;
		return result;
	}

	PropertySet retain()
	{
		++refCount;
		return this;
	}

	void release()
	{
		--refCount;
	}

	boolean isSet(int index, int mask)
	{
		return (bits[index] & mask) != 0;
	}

	CssValue get(Integer k)
	{
		final int key = k.intValue();
		// Key 37, for example, tests word (37 & 224) >> 5 = 1 with mask 1 << 5 = 32 before
		// searching.
		if ((bits[(key & 224) >> 5] & (1 << (key & 31))) != 0) return find(key);
		return null;
	}

	CssValue get(int key)
	{
		if ((bits[(key & 224) >> 5] & (1 << (key & 31))) != 0) return find(key);
		return null;
	}

	CssValue get(String name)
	{
		final Integer key = CssConstants.lookup(name);
		return key == null ? null : get(key.intValue());
	}

	void merge(PropertySet set, int importance)
	{
		for (int i = 0; i < set.size; ++i) {
			put(set.keys[i], set.values[i], importance);
		}
	}

	void put(int key, CssValue v, int importance)
	{
		final int i = (key & 0xe0) >> 5, mask = 1 << (key & 31);
		if ((bits[i] & mask) != 0) {
			int index = indexOf(key);
			find(key);
			// Equal or higher importance replaces the stored value; lower importance leaves it.
			if (importance >= values[index].getUnit())
				values[index] = v.withUnit(importance);
		}
		else {
			append(key, v.withUnit(importance));
			bits[i] |= mask;
		}
	}

	void remove(int key)
	{
		final int i = (key & 0xe0) >> 5, mask = 1 << (key & 31);
		if ((bits[i] & mask) != 0) {
			int index = indexOf(key);
			--size;
			// The last entry moves into the freed slot, so entry order is not kept.
			if (index < size) {
				keys[index] = keys[size];
				values[index] = values[size];
			}
			bits[i] &= ~mask;
		}
	}

	private void append(int index, CssValue v)
	{
		// Both arrays double together so keys and values stay aligned by index.
		if (size >= keys.length) {
			int[] a = new int[size << 1];
			System.arraycopy(keys, 0, a, 0, size);
			keys = a;
			CssValue[] b = new CssValue[size << 1];
			System.arraycopy(values, 0, b, 0, size);
			values = b;
		}
		keys[size] = index;
		values[size++] = v;
	}

	private CssValue find(int index)
	{
		for (int i = 0; i < size; i++)
			if (keys[i] == index) return values[i];
		return null;
	}

	private int indexOf(int key)
	{
		for (int i = 0; i < size; i++)
			if (keys[i] == key) return i;
		return -1;
	}
}
