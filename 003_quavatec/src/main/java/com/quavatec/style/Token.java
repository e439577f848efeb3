/*
 * Carries one lexical token as an int type code plus its text; the constants are distinct codes 0
 * to 19 for the kinds of markup a tokenizer can emit.
 */
package com.quavatec.style;

public class Token {
	// token types
	public static final int NONE = 0;		
	public static final int TEXT = 1;
	public static final int TAG_OPEN = 2;
	public static final int TAG_CLOSE = 3;
	public static final int ATTRIBUTE = 4;
	public static final int COMMENT = 5;
	public static final int ENTITY = 6;
	public static final int DOCTYPE = 7;
	public static final int CDATA = 8;
	public static final int WHITESPACE = 9;
	public static final int SCRIPT = 10;
	public static final int STYLE = 11;
	public static final int IMAGE = 12;
	public static final int TABLE = 13;
	public static final int LIST = 14;
	public static final int LINK = 15;
	public static final int META = 16;
	public static final int FORM = 17;
	public static final int FRAME = 18;
	public static final int END = 19;
	
	protected int type;
	protected String text;
	
	public Token(int ttype, String text) {
		this.type = ttype;
		this.text = text;
	}
	
	/**
	 * Overwrites both fields and returns this, so a single instance can be reused for successive
	 * tokens and the call chained.
	 */
	public Token set(int t, String str) {
		this.text = str;
		this.type = t;
		return this;
	}
	
	public int getType() {
		return type;
	}	
	
	public String getText() {
		return text;
	}
}
