/*
 * Holds a character string as a childless node named CDATA_TYPE, with string-like reads and
 * in-place edits (trimming at either end, replacing) on that text; subclasses reuse the storage
 * and override the reads to change what is reported.
 */
package com.quavatec.xml.node;

/**
 * Wraps a string. The node name is always CDATA, and there are no children.
 */
public class TextNode extends Node {
	
	static final String CDATA_TYPE = "CDATA";
	
	protected String text;
	
	public TextNode() {
		nodeName = CDATA_TYPE;
	}

	/**
	 * Copies count chars starting at offset into a new String, so later changes to the array do
	 * not reach the node.
	 */
	public TextNode(char[] text, int offset, int count) {
		this.text = new String(text, offset, count);
		nodeName = CDATA_TYPE;
	}

	public TextNode(String text) {
		this.text = text;
		nodeName = CDATA_TYPE;
	}
	
	/**
	 * Only drops the parent link; the text is kept.
	 */
	public void clearValue() {
        parent = null;
	}
	
	public boolean isEmpty() {
		return false;
	}

	public void setParent(Node p) {
	    // text nodes ignore this
	}
	
	public int getChildCount() {
		return 0;
	}

	public String getAttribute(String name) {
		return null;
	}

	public String getAttributeNs(String ns, String name) {
		return null;
	}
	
	public int length() {
		return text.length();
	}
	
	/**
	 * Drops the last n characters, so "hello" with n=2 becomes "hel"; when n is at least the
	 * length the text is left as is.
	 */
	public void truncate(int n) {
		int len = text.length();
		if ( len > n ) 
			text = text.substring(0, len-n);
	}
	
	public int getDepth() {
	    return 0;
	}
	
	/**
	 * Drops the first n characters; n of zero or less changes nothing.
	 */
	public void skip(int n) {
		if ( n > 0 ) 
			text = text.substring(n);
	}

	public char[] toCharArray2() {
		return text.toCharArray();
	}
	
	public char charAt(int n) {
		return text.charAt(n);
	}
	
	public char[] getChars(int offset) {
		char[] result = new char[text.length()-offset];
		text.getChars(offset, text.length(), result, 0);
		return result;
	}
	
	public String getText() {
		return text;
	}
	
	public String substring(int o, int len) {
		return text.substring(o, o+len);
	}
	
	public void setText(String t) {
		text = t;
	}
	
	public void removeFirst() {
		text = text.substring(1);
	}
	
	public String toString() {
		return getText();
	}
	
	public boolean isWhitespace() {
	    return false;
	}

    public Node copy(boolean deep) {
        return new TextNode(new String(text));
    }

}
