/*
 * Append-only array of parser events, read back in order. readIndex is the cursor that next
 * advances; peek, peekBack and findLastByName look around it without moving it.
 */
package com.quavatec.html;

import com.quavatec.xml.node.AttributeCollector;

public class EventQueue {

	private HtmlTag[] events;
	private int size;
	private int readIndex;

	public EventQueue(int initialSize) {
		// A non-positive size, such as the parser's -1, gives 512 slots.
		events = new HtmlTag[initialSize > 0 ? initialSize : 512];
	}

	public void add(HtmlTag t) {
		// Capacity doubles until it exceeds 2048, then grows by 1024: 512, 1024, 2048, 4096, 5120.
		if (size >= events.length) {
			int newLen = events.length;
			HtmlTag[] tmp =
				new HtmlTag[newLen > 2048 ? newLen + 1024 : newLen << 1];
			System.arraycopy(events, 0, tmp, 0, newLen);
			events = tmp;
		}
		events[size++] = t;
	}

	public void addWithAttrs(HtmlTag t, AttributeCollector attrs) {
		t = new TagWithAttributes(t, attrs);
		add(t);
	}

	public boolean hasNext() {
		return readIndex < size;
	}

	public HtmlTag next() {
		return readIndex < size ? events[readIndex++] : null;
	}

	public HtmlTag peek() {
		return readIndex < size ? events[readIndex] : null;
	}

	public HtmlTag peekBack(int offset) {
		offset = readIndex - offset;
		return offset >= 0 ? events[offset] : null;
	}

	public HtmlTag peekAt(int n) {
		return n < size ? events[n] : null;
	}

	/**
	 * Searches backward from the last event returned by next, comparing names by reference.
	 */
	public HtmlTag findLastByName(String name) {
		for (int offset = readIndex - 1; offset >= 0; --offset) {
			if (events[offset].getName() == name)
				return events[offset];
		}
		return null;
	}

}
