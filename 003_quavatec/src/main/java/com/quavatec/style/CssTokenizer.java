package com.quavatec.style;

/**
 * Separates a CSS document into tokens.
 */
public class CssTokenizer {

	final static String DELIMITERS=":;{},.#()\"'@>+[]!=";
	final static String WHITESPACE=" \n\r\t\f";
	static final Token EOF_TOKEN=new Token(10," ");
	
	/**
	 * The CSS document.
	 */
	String input;
	
	/**
	 * Length of the input string.
	 */
	int length;
	
	/**
	 * Current position in the input string.
	 */
	int pos;
	
	/**
	 * True while inside parentheses; comment markers are not recognized
	 * there.
	 */
	transient boolean inParens;
	
	String delimiters;
	
	/**
	 * Reused by the tokenizer for the tokens it returns.
	 */
	Token _token;
	
	/**
	 * Creates a new tokenizer.
	 * @param input the CSS document.
	 */
	public CssTokenizer(String input) {
		this.input=input;
		length=input.length();
		delimiters=DELIMITERS;
		_token=new Token(0,null);
	}
	
	/**
	 * Sets the list of characters used to split the input into tokens.
	 * @param delimiters the token delimiters.
	 */
	public void setDelimiters(String delimiters) {
		this.delimiters=delimiters;
	}
	
	void skipWhitespace() {
		while(++pos<length&&WHITESPACE.indexOf(input.charAt(pos))!=-1);
	}
	
	void skipComment(boolean eolComment) {
		if(eolComment) {
			while(++pos<length&&input.charAt(pos)!='\n');
		}
		else {
			pos++;
			while(++pos<length) {
				if(input.charAt(pos)=='*'&&pos+1<length&&input.charAt(pos+1)=='/') {
					pos++;
					break;
				}
			}
		}
	}
	
	/**
	 * @return the next CSS token.
	 */
	public Token nextToken(boolean inValue) {
		char ch;
		int delimIndex,start=pos;
		Token returnValue=null;
		while(pos<length) {
			ch=input.charAt(pos);
			if(ch=='/'&&!inParens) {
				char next=pos+1<length?input.charAt(pos+1):0;
				if(next=='*'||next=='/') {
					skipComment(next=='/');
					start=pos+1;
					pos++;
					continue;
				}
			}
			if(WHITESPACE.indexOf(ch)!=-1) {
				if(start!=pos)
					return _token.set(0,input.substring(start,pos));
				skipWhitespace();
				if(!inValue)
					return EOF_TOKEN;
				// inside a value, whitespace is skipped and scanning goes on
				start=pos;
				continue;
			}
			if((delimIndex=delimiters.indexOf(ch))<0) {
				pos++;
				continue;
			}
			if(start!=pos) {
				returnValue=_token.set(0,input.substring(start,pos));
			}
			else {
				switch(delimIndex) {
					case 0:
						returnValue=_token.set(1,":");
						break;
					case 1:
						returnValue=_token.set(2,null);
						break;
					case 2:
						returnValue=_token.set(3,"{");
						break;
					case 3:
						returnValue=_token.set(4,"}");
						break;
					case 4:
						returnValue=_token.set(5,null);
						break;
					case 5:
						returnValue=_token.set(6,".");
						break;
					case 6:
						returnValue=_token.set(7,"#");
						break;
					case 7:
						returnValue=_token.set(8,"(");
						inParens=true;
						break;
					case 8:
						returnValue=_token.set(9,")");
						inParens=false;
						break;
					case 9:
						returnValue=_token.set(12,"\"");
						break;
					case 10:
						returnValue=_token.set(11,"'");
						break;
					case 11:
						returnValue=_token.set(13,null);
						break;
					case 12:
						returnValue=_token.set(14,null);
						break;
					case 13:
						returnValue=_token.set(15,null);
						break;
					case 14:
						returnValue=_token.set(16,null);
						break;
					case 15:
						returnValue=_token.set(17,null);
						break;
					case 16:
						returnValue=_token.set(18,null);
						break;
					case 17:
						returnValue=_token.set(19,"=");
						break;
				}
				pos++;
			}
			return returnValue;
		}
		if(returnValue==null&&start!=pos)
			returnValue=_token.set(0,input.substring(start,pos));
		return returnValue;
	}
	
}
