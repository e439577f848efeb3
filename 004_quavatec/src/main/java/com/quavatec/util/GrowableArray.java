package com.quavatec.util;

/**
 * Primitive array which can grow in size.
 */
public class GrowableArray {

    Object[] elements;
    int capacity;
    int size;

    /**
     * Creates a new instance.
     * <p>
     *
     */
    public GrowableArray() {
	this(32);
    }

    /**
     * Creates a new instance with a specific initial capacity.
     * <p>
     *
     * @param capacity Initial capacity of the array.
     */
    public GrowableArray(int capacity) {
	this.capacity = capacity;
	this.elements = new Object[capacity];
    }

    /**
     * Creates an instance holding a copy of the given values.
     */
    public GrowableArray(int capacity, int size, Object[] values) 
	throws CloneNotSupportedException 
    {
	this.capacity = capacity;
	this.size = size;
	this.elements = values.clone();
    }

    /**
     * Clone the array.
     */
    public Object clone() throws CloneNotSupportedException {
	return new GrowableArray(capacity, size, elements);
    }

    /**
     * Add an object to the array. It will grow in size if necessary.
     * <p>
     *
     * @param element The object to add.
     */
    public int add(Object element) {
	if (size >= elements.length) {
	    int newCapacity = elements.length;
	    Object[] newElements = new Object[newCapacity << 1];
	    System.arraycopy(elements, 0, newElements, 0, newCapacity);
	    elements = newElements;
	}
	elements[size] = element;
	return size++;
    }

    /**
     * Returns the position of an object equal to the given one, adding it
     * first if the array holds none.
     */
    public int indexOf(Object element) {
	for (int i = 0; i < size; i++)
	    if (element == null ? elements[i] == null : element.equals(elements[i]))
		return i;
	return add(element);
    }

    /**
     * Get an object from a specified position in the array.
     * <p>
     *
     * @param pos The position from which to get the object.
     */
    public Object get(int pos) {
	return elements[pos];
    }
}
