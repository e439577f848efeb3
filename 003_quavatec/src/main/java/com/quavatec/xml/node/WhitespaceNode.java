/*
 * A text node that always reads as a single space, whatever text it holds: its length is 1, edits
 * are ignored and every read returns SPACE.
 */
package com.quavatec.xml.node;

public class WhitespaceNode extends TextNode {
	
	static final String SPACE = " ";
	static final char[] SPACE_CHARS = SPACE.toCharArray();
	
	public boolean isWhitespace() {
	    return true;
	}
	
	public int length() {
		return 1;
	}
	
	public void truncate(int n) {}

	public void skip(int n) {}

	public char[] toCharArray2() {
		return SPACE.toCharArray();
	}
	
	public char charAt(int n) {
		return ' ';
	}
	

	public char[] getChars(int offset) {
		return SPACE_CHARS;
	}

	public String getText() {
		return SPACE;
	}
	
	public String substring(int o, int len) {
		return SPACE;
	}
	
	public void setText(String t) {}

	public String toString() {
		return SPACE;
	}

    /**
     * The copy starts with no text and relies on the overrides to read as a space.
     */
    public Node copy(boolean deep) {
        return new WhitespaceNode();
    }

}
