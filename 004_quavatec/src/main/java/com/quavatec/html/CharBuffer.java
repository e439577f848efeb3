package com.quavatec.html;

public class CharBuffer {
	char[] buffer;

	public CharBuffer(int size) {
		this.buffer = new char[size];
	}

	public char[] getBuffer() {
		return this.buffer;
	}

	public int length() {
		return this.buffer.length;
	}

	public char[] grow(int extra) {
		char[] larger = new char[this.buffer.length + extra];
		System.arraycopy(this.buffer, 0, larger, 0, this.buffer.length);
		this.buffer = larger;
		return this.buffer;
	}

	// copies count chars from the start of source into the buffer at start
	public void copyFrom(char[] source, int start, int count) {
		System.arraycopy(source, 0, this.buffer, start, count);
	}
}
