/*
 * Doubly linked list with a single cursor. The search methods indexOf, moveTo, replace and remove
 * leave the cursor on the match, so insertAfterCursor, removeCurrent, removePrevious and next act
 * at that point. Matching is always by reference, never by equals. count is kept beside the links
 * and changed by each insert and remove.
 */
package com.quavatec.html;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A doubly linked list implementation 
 * that provides a cursor to enhance search performance
 */

public class ObjectList {

	/**
	 * Node of the list.
	 * A Node holds the object and refs to the next and previous nodes.
	 */
	class Node {
		Node next;
		Node prev;
		Object value;

		public Node(Object c) {
			value = c;
		}
	}

	Node head;
	Node cursor;
	Node tail;
	int count = 0;

	/**
	 * Add an element at the end of list.
	 * @param obj element to add to the list.
	 **/
	public void append(Object obj) {
		// first, create a new Node
		Node n = new Node(obj);

		// The cursor is set only for the first element; later appends leave it where it is.
		if (head == null) {
			tail = n;
			cursor = n;
			head = n;
		} else {
			// link the new node after the tail
			tail.next = n;
			n.prev = tail;
			tail = n;
		}

		count++;
	}

	/**
	 * Appends an entire list to this list.
	 * O(1) time to run who cares how big the list is.
	 */
	public void appendAll(ObjectList list) {
		// Links the other list's nodes in directly, so both lists then share them. Both lists must
		// be non-empty, and the cursor does not move.
		tail.next = list.head;
		list.head.prev = tail;
		tail = list.tail;
		count += list.count;
	}

	public int size() {
		return count;
	}

	/**
	 * Snapshot into a Vector, so later list changes do not affect the enumeration.
	 */
	public Enumeration elements() {
		Vector v = new Vector(count);
		Node tmp = head;
		while (tmp != null) {
			v.addElement(tmp.value);
			tmp = tmp.next;
		}
		return v.elements();
	}

	/**
	 * Inserts obj before the cursor node, or before the tail
	 * if there is no cursor.
	 */
	public void insertAfterCursor(Object obj) {
		Node n = new Node(obj);
		Node tmp;

		// The new node goes before the cursor: [A, B] with the cursor on B becomes [A, N, B], and
		// the cursor stays on B. A null cursor is first set to tail, so the list must not be
		// empty.
		cursor = (cursor != null) ? cursor : tail;

		tmp = cursor.prev;

		cursor.prev = n;

		n.next = cursor;
		n.prev = tmp;

		if (tmp != null) {
			tmp.next = n;
		} else {
			this.head = n;
		}

		count++;
	}

	/**
	 * Replace the given object with this object.
	 * O(n) performance ;(
	 */
	public void replace(Object new_obj, Object old_obj) {
		Node tmp = head;
		while (tmp != null) {
			if (old_obj == tmp.value) {
				tmp.value = new_obj;
				cursor = tmp;
				break;
			}
			tmp = tmp.next;
		}
	}

	/**
	 * return the object at the given index...
	 **/
	public Object get(int n) {
		Node tmp = head;
		int count = 0;

		// Walks n links from head; a negative or too large n yields null.
		while (count < n && tmp != null) {
			tmp = tmp.next;
			++count;
		};

		return count == n && tmp != null ? tmp.value : null;
	}

	/**
	 * return the first associated index with the given object...
	 **/
	public int indexOf(Object c) {
		int count = 0;
		Node tmp = head;

		while (tmp != null) {

			if (c == tmp.value) {
				cursor = tmp;
				return count;
			}
			tmp = tmp.next;
			++count;
		}
		return -1;
	}

	/**
	 * Move the cursor to the given location in the list, if it is there!
	 * @param	c	- object to move cursor to
	 * @return	boolean true if it found and moved cursor to object, false if not found.
	 **/
	public boolean moveTo(Object c) {
		Node tmp = head;

		while (tmp != null) {
			if (c == tmp.value) {
				cursor = tmp;
				return true;
			}
			tmp = tmp.next;
		}

		return false;
	}
	/**
	 * Removes the given object from the list, if it is there!
	 * @param	c	- object to remove
	 * @return	boolean true if it found and removed the object, false if not found.
	 **/
	public boolean remove(Object c) {
		Node tmp = head;

		while (tmp != null) {
			if (c == tmp.value) {
				cursor = tmp;
				// Afterwards the cursor is on the node that followed the removed one.
				removeCurrent();
				return true;
			}
			tmp = tmp.next;
		}
		return false;

	}

	/**
	 * Removes the object before the cursor...
	 **/
	public void removePrevious() {
		if (cursor != null && cursor.prev != null) {

			// The cursor ends where it was, because removeCurrent moves it to the following node.
			cursor = cursor.prev;
			removeCurrent();
		}
	}

	/**
	 * Remove the tail object from the list.
	 */
	public void removeTail() {
		// The list must not be empty. A cursor on the tail moves back with it, and count never
		// goes below zero.
		Node k = tail.prev;

		if (k != null) {
			k.next = null;
			cursor = (cursor == tail) ? k : cursor;
			tail = k;
		} else {
			tail = null;
			cursor = null;
			head = null;
		}
		count = Math.max(0, --count);
	}

	public void removeCurrent() {
		if (cursor != null) {
			// Unlinks the cursor node, clears its value and moves the cursor to the next node,
			// which is null after removing the tail.
			Node tmp = cursor;
			Node kept = cursor.next;
			cursor = kept;

			if (tmp == head) {
				//means that this is the first one...

				if (kept != null) {
					kept.prev = null;
					head = kept;
				} else {
					//this is the only
					head = tail = null;
				}

			} else if (tmp == tail) {
				//this must be the last node then
				(tmp.prev).next = null;
				tail = tmp.prev;

			} else {
				//this is in the middle...
				(tmp.prev).next = kept;
				kept.prev = tmp.prev;
			}
			tmp.value = null;
			count--;
		}
	}

	public void rewind() {
		cursor = head;
	}

	/**
	 * Sets the cursor to the tail node;
	 **/
	public void cursorToTail() {
		cursor = tail;
	}

	public boolean atHead() {
		return cursor == head;
	}

	public boolean atTail() {
		return cursor == tail;
	}

	public boolean hasCurrent() {
		// determines if current cursor happens to be at a non null
		// position...
		return cursor != null;
	}

	/**
	 * Returns the value in the list, and moves the cursor
	 * to the next position.
	 **/
	public Object next() {
		// Needs a cursor (see hasCurrent). Past the tail the cursor becomes null, which ends loops
		// like the one in toString.
		Object o = cursor.value;
		cursor = cursor.next;
		return o;
	}

	/**
	 * Moves the cursor to the previous position in the list.
	 **/
	public void movePrevious() {
		// movePrevious and moveNext stop at the ends instead of leaving the list.
		if (cursor != head)
			cursor = cursor.prev;
	}

	/**
	 * Moves the cursor position to the next position in the list.
	 **/
	public void moveNext() {
		if (cursor != tail)
			cursor = cursor.next;
	}

	public Object getCurrent() {
		return (cursor == null) ? null : cursor.value;
	}

	public String toString() {
		StringBuffer s = new StringBuffer();
		Node n = cursor;

		// Walks from head with next, then puts the cursor back.
		this.rewind();
		while (hasCurrent()) {
			s.append(next().toString() + " ");
		}
		cursor = n;
		return s.toString();
	}

	/**
	 * Clears the list, unlinking all nodes.
	 */
	public void clear() {
		Object o;
		cursor = head;
		// Each node's link back and its value are cleared as the walk passes it.
		while (cursor != null) {
			cursor.prev = null;
			cursor.value = null;
			cursor = cursor.next;
			if (cursor != null) {
				cursor.prev.next = null;
				o = cursor.prev.value;
				o = null;
			}
		}
		cursor = null;
		head = tail = null;
		count = 0;
	}

}
