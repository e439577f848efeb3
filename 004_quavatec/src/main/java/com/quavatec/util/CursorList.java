package com.quavatec.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Alternative implemntation of a linked-list for use throughout Clue.
 */
public class CursorList {

    Link head, cursor, tail;
    int count = 0;

    /**
     * Default constructor which behaves exactly as a normal linked list.
     * <p>
     *
     */
     public CursorList() {
         cursor = head = tail = null;
     }

    /**
     * Append an object to the end of the list.
     */
    public void append(Object value) {
        Link l = new Link(value);
        
        if (head == null) {
            head = tail = cursor = l;
        }
        else {
            tail.next = l;
            l.prev = tail;
            tail = l;
        }
        count++;
    }

    /**
     * Append all elements of another list to the end of this list.
     */
    public void appendAll(CursorList list) {
        if (list.head == null)
            return;
        if (tail == null)
            head = cursor = list.head;
        else {
            tail.next = list.head;
            list.head.prev = tail;
        }
        tail = list.tail;
        count += list.count;
    }

    /**
     * Returns the number of elements in the list.
     * <p>
     *
     */
    public int size() {
        return count;
    }

    /**
     * Get an enumeration for the objects in the list.
     * <p>
     *
     */
    public Enumeration elements() {
        Vector v = new Vector(count);
        Link next = head;
        while (next != null) {
            v.addElement(next.value);
            next = next.next;
        }
        return v.elements();
    }

    /**
     * Insert an object in front of the cursor, or in front of the last
     * element if there is no cursor.
     */
    public void insertAfter(Object value) {
        if (tail == null) {
            append(value);
            return;
        }
        Link l = new Link(value);

        cursor = cursor == null ? tail : cursor;

        Link prev = cursor.prev;

        cursor.prev = l;
        l.next = cursor;
        l.prev = prev;
        
        if (prev != null)
            prev.next = l;
        else
            head = l;
        count++;
    }

    /**
     * Replace an object by another one and move the cursor to it.
     */
    public void replace(Object value, Object element) { 

        Link next = head;
        while (next != null) {
            if (element == next.value) {
                next.value = value;
                cursor = next;
                break;
            }
            next = next.next;
        }
    }

    /**
     * Get an object at a specified position given by the index.
     *
     */
    public Object get(int index) {
        Link next = head;
        int i = 0;

        while ((i < index)&&(next != null)) {
            next = next.next;
            i++;
        }
        
        return (i == index)&&(next != null) ? next.value : null;
    }

    /**
     * Get the index of a specified object in the list.
     * <p>
     *
     */
    public int indexOf(Object element) {

        int index = 0;
        Link next = head;
        
        while (next != null) {
            if (element == next.value) {
                cursor = next;
                return index;
            }
            else {
                next = next.next;
                index++;
            }
        }
        
        return -1;
    }

    /**
     * Does the list contain a specified object?
     */
    public boolean contains(Object element) {

        Link next = head;
        
        while (next != null) {
            if (element == next.value) {
                cursor = next;
                return true;
            }
            next = next.next;
        }
        
        return false;

    }

    /**
     * Remove an object from the list.
     * <p>
     *
     * @param element The object to remove.
     * @return true if the object was found and removed.
     */
    public boolean remove(Object element) {
        Link next = head;
        
        while (next != null) {
            if (element == next.value) {
                cursor = next;
                removeCurrent();
                return true;
            }
            next = next.next;
        }
        
        return false;
    }
    
    /**
     * Clear all elements from the list.
     * <p>
     *
     */
    public void clear() {
        
        cursor = head;
        while (cursor != null) {
            cursor.prev = null;
            cursor.value = null;
            Link n = cursor;
            cursor = cursor.next;
            n.next = null;
            n = null;
        }
        cursor = null;
        tail = null;
        head = null;
        count = 0;
    }

    /**
     * Remove the object preceding the cursor.
     * <p>
     *
     */
    public void removePrevious() {
        if ((cursor != null)&&(cursor.prev != null)) {
            cursor = cursor.prev;
            removeCurrent();
        }
    }

    /**
     * Remove the last element of the list.
     */
    public void removeFirst() {
        Link last = tail.prev;

        if (last != null) {

            last.next = null;
            if (cursor == tail)
                cursor = last;
            tail = last;
        }
        else {
            tail = null;
            cursor = null;
            head = null;
        }
        count = Math.max(0, --count);
    }

    /**
     * Remove the object at the cursor.
     * <p>
     *
     */
    public void removeCurrent() {
        
        if (cursor != null) {
            Link current = cursor;
            Link next = cursor.next;
            cursor = next;
            
            if (current == head) {
                if (next != null) {
                    next.prev = null;
                    head = next;
                }
                else
                    head = tail = null;
            }
            else if (current == tail) {
                current.prev.next = null;
                tail = current.prev;
            }
            else {
                current.prev.next = next;
                next.prev = current.prev;
            }
            
            current.value = null;
            current = null;
            count--;
        }
    }

    /**
     * Move the cursor to the first element of the list.
     * <p>
     *
     */
    public void moveToFirst() {
        cursor = head;
    }
    
    /**
     * Move the cursor to the last element of the list.
     * <p>
     *
     */
    public void moveToLast() {
        cursor = tail;
    }

    /**
     * Is the cursor at first element?
     * <p>
     *
     */
    public boolean atFirst() {
        return cursor == head;
    }

    /**
     * Is the cursor at the last element?
     * <p>
     *
     */
    public boolean atLast() {
        return cursor == tail;
    }

    /**
     * Does the cursor have an object?
     * <p>
     *
     */
    public boolean hasCurrent() {
        return cursor != null;
    }

    /**
     * Get the object at the cursor and advance the cursor.
     * <p>
     *
     */
    public Object next() {
        Object value = cursor.value;
        cursor = cursor.next;
        return value;
    }

    /**
     * Move the cursor to the previous element in the list.
     * <p>
     *
     */
    public void movePrevious() {
        if (cursor != head)
            cursor = cursor.prev;
    }

    /**
     * Move the cursor to the next element in the list.
     * <p>
     *
     */
    public void moveNext() {
        if (cursor != tail)
            cursor = cursor.next;
    }

    /**
     * Get the current object.
     * <p>
     *
     */
    public Object current() {
        return cursor == null ? null : cursor.value;
    }

    /**
     * Returns a string representation of the objects in the list 
     * separated by spaces.
     * <p>
     *
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        Link tmp = cursor;

        moveToFirst();
        while (hasCurrent())
            buf.append(next().toString()+" ");
        cursor = tmp;
        return buf.toString();
    }

    class Link {

        Object value;
        Link prev, next;

        public Link(Object value) {
            this.value = value;
        }
    }
}
