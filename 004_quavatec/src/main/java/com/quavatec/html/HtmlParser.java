/*
 * Builds an element tree from HTML. parseTokens runs a state machine over HtmlTokenizer tokens,
 * copies text runs with whitespace collapsed into the shared CharBuffer, and turns each finished
 * tag into startTag or endTag calls. Open elements are tracked as currentNode plus the
 * openElements stack of its ancestors, and openElement, closeTag and the pop helpers repair loose
 * markup for tables, lists, frames, pre and forms. Input and select fields are registered with the
 * open Form or with one implicit form. setOutput must be called before any parse method, and a
 * meta charset declaration can re-decode the input mid-parse.
 */
package com.quavatec.html;

import com.quavatec.browser.Environment;
import com.quavatec.html.xm.Form;
import com.quavatec.html.xm.FormTag;
import com.quavatec.html.xm.InputField;
import com.quavatec.html.xm.SelectField;
import com.quavatec.xml.dom.AttributeList;
import com.quavatec.xml.dom.Element;
import com.quavatec.xml.dom.XmlElement;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.dom.TextNode;

import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;

public class HtmlParser {
	/**
	 * States of parseTokens, whose switch uses the bare numbers: 0 between nodes, 1 after '<', 2
	 * in a tag after its name, 3 after an attribute name, 4 after '=', 5 and 9 inside double- and
	 * single-quoted values, 6 in a text run, 8 inside a comment or declaration, and 10 to
	 * re-decode after a charset change.
	 */
	static final int STATE_DATA = 0;
	static final int STATE_TAG_OPEN = 1;
	static final int STATE_TAG_NAME = 2;
	static final int STATE_ATTR_NAME = 3;
	static final int STATE_ATTR_EQ = 4;
	static final int STATE_ATTR_DQ = 5;
	static final int STATE_TEXT = 6;
	static final int STATE_DECLARATION = 8;
	static final int STATE_ATTR_SQ = 9;
	static final int STATE_CHARSET = 10;
	static final int STATE_SPARE = 11;
	static final int STATE_LAST = 12;
	/**
	 * Searched for from the start of a comment token to find where an HTML comment ends.
	 */
	static final char[] commentEndMarker = new char[]{'-', '-', '>'};
	/**
	 * Decoded input; only the first inLen chars are read, and addAttribute decodes entities inside
	 * this array.
	 */
	char[] in;
	int inLen;
	String charset;
	boolean charsetKnown;
	/**
	 * Kept in a field so that switchToCharset, called from startTag during a parse, can set state
	 * 10 for the next token.
	 */
	int state;
	String currentName;
	/**
	 * Holds the ancestors of currentNode, nearest on top; currentNode itself is pushed only when a
	 * child opens under it, so a pop yields the parent.
	 */
	Stack openElements = new Stack();
	Element currentNode;
	Form currentForm;
	Element documentRoot;
	int tokenOffset;
	HtmlTokenizer tokenizer;
	/**
	 * States of scanScriptToken: waiting for '<', checking the name after it, and waiting for the
	 * closing '>'.
	 */
	static final int SCRIPT_DATA = 0;
	static final int SCRIPT_END_NAME = 1;
	static final int SCRIPT_END_CLOSE = 2;
	int scriptEnd;
	/**
	 * While set, every token goes to scanScriptToken, and appendChar and appendToken write
	 * nothing.
	 */
	boolean rawMode;
	String rawTagName;
	/**
	 * Whitespace collapses only while preDepth is zero or below; enterPre and exitPre keep the two
	 * in step.
	 */
	boolean collapseSpaces;
	int preDepth;
	boolean xmlMode;
	URL baseUrl;
	Hashtable attributes;
	/**
	 * Tags that take no children; filled in the static block and checked by isVoidTag.
	 */
	static Hashtable voidTags = new Hashtable(32);
	/**
	 * out is always the output CharBuffer's current array and must be read again after every grow,
	 * because grow replaces the array. outLen starts at 1, so index 0 is never written by this
	 * class and out[outLen - 1] can always be read when testing for a preceding space.
	 */
	char[] out;
	int outLen;
	CharBuffer output;
	/**
	 * Created for the first field outside any form and kept across parses, because reset does not
	 * clear it.
	 */
	Form defaultForm;
	boolean seenHead;
	boolean seenBody;
	boolean seenHtml;
	boolean finished = false;
	boolean ignoredFlag = false;
	boolean inFrameset = false;
	/**
	 * One TextNode shared by every text run that is a single space; addText gives it no parent.
	 */
	static TextNode spaceNode;

	public HtmlParser(URL baseUrl) {
		this(baseUrl, false);
	}

	public HtmlParser(URL baseUrl, boolean xmlMode) {
		this.baseUrl = baseUrl;
		this.xmlMode = xmlMode;
	}

	/**
	 * Must come before any parse call, because appendChar and appendToken write straight into out.
	 */
	public void setOutput(CharBuffer output) {
		this.output = output;
		this.out = this.output.getBuffer();
	}

	/**
	 * Passes charsetKnown as false, which in openElement stops a tr start tag from being moved up
	 * to the nearest open table.
	 */
	public boolean parse(String text) {
		char[] chars = text.toCharArray();
		return this.parseCharsWith(chars, text.length(), false);
	}

	/**
	 * Only the first length chars are parsed, with charsetKnown set to true.
	 */
	public boolean parseChars(char[] chars, int length) {
		return this.parseCharsWith(chars, length, true);
	}

	public boolean parseCharsWith(char[] chars, int length, boolean charsetKnown) {
		// The charset is reset to the environment default on every call, so a switch made by an
		// earlier meta tag does not carry over.
		this.charset = Environment.getProperty("default_charset");
		this.in = chars;
		this.inLen = length;
		this.tokenizer = new HtmlTokenizer(this.in, length);
		this.charsetKnown = charsetKnown;
		return this.parseTokens(false);
	}

	/**
	 * The tokenizer decodes the bytes, and the decoded chars and their count are then read back
	 * from it. A null charset falls back to the environment default.
	 */
	public boolean parseBytes(byte[] bytes, String charset, int length, boolean reread) {
		this.charset = charset != null ? charset : Environment.getProperty("default_charset");
		this.tokenizer = new HtmlTokenizer(bytes, length, this.charset);
		this.in = this.tokenizer.getChars();
		this.inLen = this.tokenizer.getLength();
		this.charsetKnown = true;
		return this.parseTokens(reread);
	}

	// main tokenizer state machine; text goes to the output buffer, tags to the element tree
	boolean parseTokens(boolean reread) {
		// When true, the tokenizer hands back the same token again, so a '<' that ended a tag also
		// opens the next one.
		boolean pushBack = false;
		HtmlTokenizer.Token token = null;
		AttributeList attrs = null;
		int textStart = 0;
		int nameLength = 0;
		// The first three chars after '<' are enough to spot a comment start '!--'.
		char[] prefix = new char[3];
		char[] tagName = new char[20];
		String attrName = null;
		int valueLength = 0;
		int valueStart = 0;
		this.state = 0;
		int scriptState = 0;
		this.preDepth = 0;
		this.collapseSpaces = true;
		boolean isDelimiter = false;
		// Output restarts at index 1 on each parse, so text from an earlier parse is overwritten.
		this.outLen = 1;
		this.reset();

		while ((token = this.tokenizer.nextToken(pushBack)) != null) {
			this.tokenOffset = token.getStart();
			// Inside script, tokens only drive the search for the closing tag; none of them reach
			// the output or the tree.
			if (this.rawMode) {
				scriptState = this.scanScriptToken(token, scriptState);
			} else {
				// Type 0 marks a single delimiter char; other tokens are runs of word chars, read
				// through their start and length.
				isDelimiter = token.getType() == 0;
				char ch = token.getChar();
				pushBack = false;
				switch (this.state) {
					// Anything but '<' starts a text run at the current output position.
					case 0:
						attrs = null;
						if (ch == 60) {
							this.state = 1;
						} else {
							textStart = this.outLen;
							if (isDelimiter) {
								this.appendChar(ch);
							} else {
								this.appendToken(token);
							}

							this.state = 6;
						}
						break;
					// After '<', a space drops the '<' and returns to state 0, and a newline is
					// skipped. Any other delimiter writes '<' and that char as text, so 'a <= b'
					// keeps '<='.
					case 1:
						if (isDelimiter) {
							if (ch != 32) {
								if (ch != 10) {
									textStart = this.outLen;
									this.appendChar('<');
									this.appendChar(ch);
									this.state = 6;
								}
							} else {
								this.state = 0;
							}
						} else {
							token.copyTo(prefix, 0, 3);
							if (prefix[0] == 33) {
								// comment body is only kept inside a style element
								if (prefix[1] == 45 && prefix[2] == 45) {
									// For '<!--x-->' the token starts at '!', so skipping three
									// chars gives the start of 'x'. The marker's index is where
									// the text ends, and moving to the marker plus 2 lands on the
									// '>' that ends state 8. Without a marker, state 8 just skips
									// to the next '>'.
									int commentStart = token.getStart();
									int commentEnd = HtmlUtil.indexOfChars(this.in, this.inLen, commentEndMarker, commentStart);
									if (commentEnd != -1) {
										commentStart += 3;
										this.addStyleText(commentStart, commentEnd - commentStart);
										this.tokenizer.setPosition(commentEnd + 2);
									}
								}

								this.state = 8;
							} else {
								// Any other word is the tag name, with a leading '/' for an end
								// tag.
								nameLength = token.copyTo(tagName, 0, tagName.length);
								this.state = 2;
							}
						}
						break;
					// A '>' ends the tag, and a '<' ends it too but is pushed back to open the
					// next tag. Other delimiters are ignored. A word starts an attribute, and the
					// list is created only then, so tags without attributes pass null.
					case 2:
						if (isDelimiter) {
							if (ch == 62) {
								// state is set before processTag, because a meta charset switch
								// inside processTag sets state 10, and that value must not be
								// overwritten.
								this.state = 0;
								this.processTag(tagName, nameLength, attrs);
							} else if (ch == 60) {
								pushBack = true;
								this.state = 0;
								this.processTag(tagName, nameLength, attrs);
							}
						} else {
							if (attrs == null) {
								attrs = AttributeList.newEmpty();
							}

							// addAttribute skips a null name, so a name this lookup does not
							// resolve is dropped together with its value.
							attrName = HtmlUtil.lookupAttribute(this.in, token.getStart(), token.getLength());
							this.state = 3;
						}
						break;
					// After a name, '>' records it with an empty value and ends the tag, '='
					// starts a value, and space and newline wait. Any other delimiter returns to
					// state 2 without recording the name.
					case 3:
						if (isDelimiter) {
							if (ch == 62) {
								this.state = 0;
								this.addAttribute(attrs, attrName, 0, 0);
								this.processTag(tagName, nameLength, attrs);
							} else if (ch == 61) {
								// The value is read later from in, as the span that starts after
								// '='.
								valueStart = token.getStart() + 1;
								valueLength = 0;
								this.state = 4;
							} else if (ch != 32 && ch != 10) {
								this.state = 2;
							}
						} else {
							// A second word means the previous name had no value, as in 'checked
							// disabled'; that name is recorded as empty and the new one becomes
							// pending.
							this.addAttribute(attrs, attrName, 0, 0);
							attrName = HtmlUtil.lookupAttribute(this.in, token.getStart(), token.getLength());
						}
						break;
					// An unquoted value is the span from valueStart whose length counts only word
					// tokens. Other delimiters inside it are not counted, and a following space or
					// '>' records the value.
					case 4:
						if (isDelimiter) {
							boolean isSpace = ch == 32 || ch == 10;
							if (ch != 34 && ch != 39) {
								if (!isSpace || valueLength != 0) {
									if (!isSpace && ch != 62) {
										break;
									}

									this.addAttribute(attrs, attrName, valueStart, valueLength);
									if (isSpace) {
										this.state = 2;
									} else {
										this.state = 0;
										this.processTag(tagName, nameLength, attrs);
									}
									break;
								}

								// Spaces before the value shift its start, so 'width= 5' still
								// yields '5'.
								++valueStart;
							} else {
								// Inside an unquoted value, a single quote is counted as one char,
								// while a double quote ends the attribute without recording it.
								if (valueLength > 0) {
									if (ch == 39) {
										++valueLength;
									} else {
										this.state = 2;
									}
									break;
								}

								// At an opening quote, the tokenizer's delimiters are limited to
								// that quote, so the whole value arrives as word tokens. preDepth
								// is raised until the closing quote calls exitPre.
								this.enterPre();
								valueStart = token.getStart() + 1;
								if (ch == 34) {
									this.tokenizer.setDelimeters("\"");
									this.state = 5;
								} else {
									this.tokenizer.setDelimeters("'");
									this.state = 9;
								}
							}
						} else {
							valueLength += token.getLength();
						}
						break;
					// At the closing quote, a non-empty value is recorded and the default
					// delimiters are restored. An empty quoted value adds nothing, unlike a bare
					// name, which gets an empty string.
					case 5:
						if (isDelimiter && ch == 34) {
							if (valueLength > 0) {
								this.addAttribute(attrs, attrName, valueStart, valueLength);
							}

							this.exitPre();
							this.tokenizer.setDelimeters((String) null);
							this.state = 2;
						} else {
							valueLength += token.getLength();
						}
						break;
					// A '<' turns the chars collected since textStart into a text node before the
					// tag is read.
					case 6:
						if (ch == 60) {
							if (this.outLen - textStart > 0) {
								this.addText(textStart, this.outLen - textStart);
								textStart = this.outLen;
							}

							attrs = null;
							this.state = 1;
						} else if (isDelimiter) {
							this.appendChar(ch);
						} else {
							this.appendToken(token);
						}
						break;
					// Comments and declarations are skipped up to the next '>'.
					case 8:
						if (ch == 62) {
							this.state = 0;
						}
						break;
					case 9:
						if (isDelimiter && ch == 39) {
							if (valueLength > 0) {
								this.addAttribute(attrs, attrName, valueStart, valueLength);
							}

							this.exitPre();
							this.tokenizer.setDelimeters((String) null);
							this.state = 2;
						} else {
							valueLength += token.getLength();
						}
						break;
					case 10:
						// re-decode the input with the charset found in a meta tag
						this.tokenizer.setCharset(this.charset);
						this.in = this.tokenizer.getChars();
						this.inLen = this.tokenizer.getLength();
						// The token that arrived in this state is handed back so it is read again,
						// and state 0 carries on.
						pushBack = true;
						this.state = 0;
				}
			}
		}

		// textStart stays 0 until a text run starts, and every run starts at 1 or later, so 0
		// means no text was seen; otherwise the last run is flushed.
		if (textStart > 0 && this.outLen - textStart > 0) {
			this.addText(textStart, this.outLen - textStart);
		}

		// drop a lone trailing space node
		int childCount = this.currentNode.getChildCount();
		if (childCount > 0) {
			Node lastChild = this.currentNode.getChild(childCount - 1);
			// Text nodes report the tag name CDATA. Only the innermost element still open at the
			// end is checked.
			if (lastChild.getTagName() == "CDATA") {
				String text = ((TextNode) lastChild).getText();
				if (text.length() == 1 && text.charAt(0) == 32) {
					this.currentNode.removeLastChild();
				}
			}
		}

		// finish does nothing here, so parsing always reports true.
		this.finish();
		return true;
	}

	/**
	 * Takes effect at the next token, when state 10 re-decodes the input.
	 */
	public void switchToCharset(String charset) {
		this.charset = charset;
		this.state = 10;
	}

	// looks for the closing tag of a raw-text element such as script
	int scanScriptToken(HtmlTokenizer.Token token, int scriptState) {
		// State 0 waits for '<' and restores the default delimiters, so the next token is a whole
		// word. State 1 accepts only '/' followed by rawTagName with the same length, ignoring
		// case: '</SCRIPT' qualifies, while '</scripts' returns to state 0. State 2 skips anything
		// up to '>', and then endTag leaves raw mode.
		boolean isDelimiter = token.getType() == 0;
		char ch = token.getChar();
		switch (scriptState) {
			case 0:
				if (ch == 60) {
					scriptState = 1;
					this.tokenizer.setDelimeters((String) null);
				}
				break;
			case 1:
				scriptState = 0;
				if (!isDelimiter && token.getLength() - 1 == this.rawTagName.length() && this.in[token.getStart()] == 47) {
					String closingName = new String(this.in, token.getStart() + 1, this.rawTagName.length());
					if (closingName.equalsIgnoreCase(this.rawTagName)) {
						scriptState = 2;
					}
				}
				break;
			case 2:
				if (isDelimiter && ch == 62) {
					this.endTag(this.rawTagName);
					scriptState = 0;
				}
		}

		return scriptState;
	}

	/**
	 * Needs a tokenizer, so it is only called during a parse. Limiting the delimiters to '<' lets
	 * script text pass as large word tokens.
	 */
	public void setRawMode(boolean rawMode) {
		this.rawMode = rawMode;
		if (this.rawMode) {
			this.tokenizer.setDelimeters("<");
		}

	}

	/**
	 * Includes the unused slot at index 0.
	 */
	public int getLength() {
		return this.outLen;
	}

	/**
	 * Every tag test in this class compares with ==, so names match only when lookupTag returns
	 * the same instance as the literal, as interned strings are. Tags for which it gives null are
	 * dropped.
	 */
	void processTag(char[] name, int length, AttributeList attrs) {
		if (name[0] == 47) {
			String tag = HtmlUtil.lookupTag(name, 1, length - 1);
			if (tag != null) {
				this.endTag(tag);
			}
		} else {
			String tag = HtmlUtil.lookupTag(name, 0, length);
			if (tag != null) {
				this.startTag(tag, attrs);
			}
		}

	}

	/**
	 * A zero length stands for a valueless attribute and gives the empty string. Otherwise
	 * entities are decoded inside the input array itself, and the returned, possibly shorter,
	 * length is used.
	 */
	void addAttribute(AttributeList attrs, String name, int start, int length) {
		if (name != null) {
			String value;
			if (length == 0) {
				value = "";
			} else {
				int decodedLength = HtmlUtil.decodeEntities(this.in, start, length);
				value = new String(this.in, start, decodedLength);
			}

			attrs.addAttribute(name, value);
		}

	}

	/**
	 * Grows by the current size, capped at 16384: 1000 chars become 2000, and 40000 become 56384.
	 */
	void growOutput() {
		int extra = Math.min(this.out.length, 16384);
		this.out = this.output.grow(extra);
	}

	/**
	 * Grows by at least the shortfall: a size of 100 with 500 needed gives max(100, 400), so the
	 * new size is 500.
	 */
	private void ensureOutputCapacity(int needed) {
		if (needed > this.out.length) {
			int extra = Math.max(Math.min(this.out.length, 16384), needed - this.out.length);
			this.out = this.output.grow(extra);
		}
	}

	/**
	 * While collapsing, space, tab and newline become one space, which is dropped if the previous
	 * output char is already a space. Slot 0 is never written here, so on fresh output the first
	 * space is kept.
	 */
	void appendChar(char ch) {
		if (!this.rawMode) {
			if (this.outLen + 1 > this.out.length) {
				this.ensureOutputCapacity(this.outLen + 1);
			}

			if (this.collapseSpaces && (ch == 32 || ch == 9 || ch == 10)) {
				if (this.out[this.outLen - 1] != 32) {
					ch = 32;
				} else {
					return;
				}
			}

			this.out[this.outLen++] = ch;
		}
	}

	/**
	 * Room is reserved for the whole token first. Newlines become spaces only while collapsing,
	 * but runs of spaces inside one token are squeezed even in pre mode. previous starts at 0, so
	 * a token's first space is kept even when the output already ends in a space.
	 */
	void appendToken(HtmlTokenizer.Token token) {
		if (!this.rawMode) {
			if (token.getLength() + this.outLen > this.out.length) {
				this.ensureOutputCapacity(token.getLength() + this.outLen);
			}

			int pos = token.getStart();
			int end = pos + token.getLength();
			char previous = 0;

			while (pos < end) {
				char ch = this.in[pos++];
				if (ch == 10) {
					ch = (char) (this.collapseSpaces ? 32 : 10);
				}

				if (previous != 32 || ch != 32) {
					this.out[this.outLen++] = ch;
					previous = ch;
				}
			}
		}
	}

	/**
	 * preDepth counts nested pre and textarea elements plus open quoted attribute values.
	 */
	void enterPre() {
		++this.preDepth;
		this.collapseSpaces = false;
	}

	/**
	 * A stray end tag can push preDepth below zero. Collapsing stays on then, and the next
	 * enterPre still turns it off.
	 */
	void exitPre() {
		--this.preDepth;
		this.collapseSpaces = this.preDepth <= 0;
	}

	/**
	 * reset keeps a root that is already set, so parses after this call add to the given element.
	 */
	public void setRoot(Element root) {
		this.documentRoot = root;
		this.currentName = root.getTagName();
	}

	public Element getRoot() {
		return this.documentRoot;
	}

	/**
	 * Clears the open-element stack and the current form and points currentNode at the root. The
	 * root and defaultForm survive, so repeated parses add to one tree.
	 */
	void reset() {
		this.seenHtml = false;
		this.seenHead = false;
		this.seenBody = false;
		if (this.documentRoot == null) {
			this.documentRoot = new Element("html", (AttributeList) null);
		}

		this.currentNode = this.documentRoot;
		this.currentName = this.currentNode.getTagName();
		this.currentForm = null;
		this.openElements.removeAllElements();
	}

	void finish() {
	}

	/**
	 * A meta content such as 'text/html; charset=UTF-8' yields the text after 'charset' and one
	 * more char, lowercased: 'utf-8'. If that differs from the current charset, the parse switches
	 * and the meta tag itself is not added.
	 */
	void startTag(String tag, AttributeList attrs) {
		if (tag == "meta" && attrs != null) {
			String httpEquiv = attrs.getValue("http-equiv");
			if (httpEquiv != null && httpEquiv.equalsIgnoreCase("content-type")) {
				String content = attrs.getValue("content");
				if (content != null && content.indexOf("charset") != -1) {
					String newCharset = content.substring(content.indexOf("charset") + "charset".length() + 1).toLowerCase();
					if (!newCharset.equals(this.charset)) {
						this.switchToCharset(newCharset);
						return;
					}
				}
			}
		}

		// Script gets no element; raw mode skips its content until the matching end tag.
		if (tag == "script") {
			this.scriptEnd = this.tokenOffset + 1;
			this.setRawMode(true);
			this.rawTagName = "script";
		} else if (tag != "html" && !this.inFrameset && this.shouldOpen(tag, attrs)) {
			this.openElement(tag, attrs);
		}

	}

	void endTag(String tag) {
		// currentName is refreshed first, because some opening paths move currentNode without
		// updating it.
		this.currentName = this.currentNode.getTagName();
		if (tag == "script") {
			this.setRawMode(false);
		} else if (tag != "html" && !this.inFrameset) {
			this.closeTag(tag);
		}

	}

	/**
	 * Comment text is kept as raw input chars, without entity decoding, and only when the current
	 * node is style.
	 */
	void addStyleText(int start, int length) {
		if (this.currentNode.getTagName() == "style") {
			TextNode text = new TextNode(this.in, start, length);
			this.currentNode.appendChild(text);
		}

	}

	void addText(int start, int length) {
		// Text is dropped while the current name is script.
		if (this.currentName != "script") {
			Node text;
			if (length == 1 && this.out[start] == 32) {
				text = spaceNode;
			} else {
				// Entities are decoded in place in the output array, and the node gets the decoded
				// length.
				int decodedLength = HtmlUtil.decodeEntities(this.out, start, length);
				text = new TextNode(this.out, start, decodedLength);
				text.setParent(this.currentNode);
			}

			this.currentNode.appendChild(text);
		}
	}

	/**
	 * Decides whether a start tag opens at all. It may change the tree first, by opening an
	 * implied cell or by adding a hidden input to the current form.
	 */
	boolean shouldOpen(String tag, AttributeList attrs) {
		boolean open = false;
		this.currentName = this.currentNode.getTagName();
		if (tag == "form") {
			open = true;
		} else if (this.currentName == "title") {
			open = tag != "body";
		} else if (this.currentName == "tr") {
			open = true;
			if (tag != "td" && tag != "tr" && tag != "th") {
				// content directly inside a row gets an implied cell
				boolean wrapInCell = true;
				// Inputs without attributes, map and font stay directly in the row. A hidden input
				// is given to the current form and never opened, so outside a form it is dropped.
				if (tag == "input") {
					if (attrs == null) {
						wrapInCell = false;
					} else {
						String type = attrs.getValue("type");
						if (type != null && type.equalsIgnoreCase("hidden")) {
							if (this.currentForm != null) {
								InputField field = new InputField("input", attrs, this.currentForm);
								this.currentForm.addElement(field);
							}

							wrapInCell = false;
							open = false;
						}
					}
				} else if (tag == "map" || tag == "font") {
					wrapInCell = false;
				}

				if (wrapInCell) {
					// The current row is pushed and the new cell becomes current, so the tag opens
					// inside it.
					Element cell = new Element("td", (AttributeList) null);
					cell.setParent(this.currentNode);
					this.currentNode.appendChild(cell);
					this.openElements.push(this.currentNode);
					this.currentNode = cell;
					this.currentName = "td";
				}
			}
		} else if (this.currentName == "map") {
			// Inside map, only area opens.
			open = tag == "area";
		} else if (this.currentName == "pre" && (tag == "p" || tag == "div" || tag == "center")) {
			open = false;
		} else {
			open = true;
		}

		return open;
	}

	void openElement(String tag, AttributeList attrs) {
		// Void elements are appended to the current node and never become current.
		if (this.isVoidTag(tag)) {
			Node node;
			if (tag == "frame") {
				node = new XmlElement("frame", attrs);
			} else if (tag == "input") {
				// An input inside a select closes the select first; popping the stack gives the
				// select's parent.
				if (this.currentName == "select") {
					this.currentNode = (Element) this.openElements.pop();
					this.currentName = this.currentNode.getTagName();
				}

				node = new InputField("input", attrs, this.currentForm);
				// Inputs go to the open form, or else to the implicit default form.
				if (this.currentForm != null) {
					this.currentForm.addElement(node);
				} else {
					this.attachField(node, true);
				}
			} else {
				node = new XmlElement(tag, attrs);
			}

			node.setParent(this.currentNode);
			this.currentNode.appendChild(node);
		} else {
			Element element;
			// head and body are ignored once a body has been seen.
			if (tag == "head") {
				if (this.seenBody) {
					return;
				}
			} else if (tag == "body") {
				if (this.seenBody) {
					return;
				}

				// A body outside html or noframes moves up to the nearest open html, or to the
				// root if none is open.
				if (this.currentName != "html" && this.currentName != "noframes") {
					Element htmlNode = this.popTo("html");
					this.currentNode = htmlNode != null ? htmlNode : this.documentRoot;
				}

				this.seenBody = true;
			} else if (tag == "frameset") {
				// Nested framesets open directly under the current one.
				if (this.currentName == "frameset") {
					element = new Element(tag, attrs);
					element.setParent(this.currentNode);
					this.currentNode.appendChild(element);
					this.openElements.push(this.currentNode);
					this.currentNode = element;
					return;
				}

				// A frameset in head moves up to html first.
				if (this.currentName == "head") {
					Element htmlNode = this.popTo("html");
					this.currentNode = htmlNode != null ? htmlNode : this.documentRoot;
					this.currentName = this.currentNode.getTagName();
				}
			} else if (tag == "form") {
				// form creates its FormTag as a child of the current node but never becomes
				// current; later fields are tied to it through currentForm.
				this.currentForm = this.createForm(this.currentNode, attrs);
				return;
			}

			Element parent;
			// Only when charsetKnown is set, a tr outside a table moves up to the nearest open
			// table; with none open, the tr is dropped.
			if (tag == "tr" && this.charsetKnown) {
				if (this.currentName != "table") {
					parent = this.popTo("table");
					if (parent == null) {
						return;
					}

					this.currentNode = parent;
					this.currentName = "table";
				}
			} else if (tag == "td" || tag == "th") {
				if (this.currentName == "td" || this.currentName == "th") {
					parent = (Element) this.openElements.pop();
				} else if (this.currentName == "tr" || this.currentName == "table") {
					parent = this.currentNode;
				} else {
					parent = this.popTo("tr");
					if (parent == null) {
						parent = this.popTo("table");
					}
				}

				if (parent != null) {
					this.currentNode = parent;
					this.currentName = parent.getTagName();
					if (this.currentName == "table") {
						parent = new Element("tr", (AttributeList) null);
						parent.setParent(this.currentNode);
						this.currentNode.appendChild(parent);
						this.openElements.push(this.currentNode);
						this.currentName = "tr";
					}

					this.currentNode = parent;
				}
			} else if (tag == "pre" || tag == "textarea") {
				this.enterPre();
			}

			// Except for div, font, table and ul, a start tag equal to the current one closes it
			// first, which makes '<li><li>' siblings. Outside tables, and for any tag but nobr, a
			// tag with a higher tagLevel than the current one also climbs via popUntil, unless it
			// is a dt directly inside a dl.
			if (tag != "div" && tag != "font" && tag != "table" && tag != "ul" && (this.currentName == tag || this.currentName != "table" && tag != "nobr" && HtmlUtil.tagLevel(this.currentName) < HtmlUtil.tagLevel(tag))) {
				if (this.currentName != tag) {
					if (tag != "dt" || this.currentName != "dl") {
						this.currentNode = this.popUntil(this.currentNode, tag);
					}
				} else {
					this.currentNode = (Element) this.openElements.pop();
				}
			}

			// select and textarea become SelectFields tied to the current form, which may be null.
			if (tag != "select" && tag != "textarea") {
				element = new Element(tag, attrs);
			} else {
				element = new SelectField(tag, attrs, this.currentForm);
			}

			// The new element becomes current and its parent is pushed, which keeps the stack the
			// list of ancestors.
			element.setParent(this.currentNode);
			this.currentNode.appendChild(element);
			this.openElements.push(this.currentNode);
			this.currentNode = element;
		}

	}

	void closeTag(String tag) {
		// End tags of frame and input are ignored, since those elements never become current.
		if (tag != "frame" && tag != "input") {
			// An unmatched </a> closes up to the nearest open a, but never out of a table cell.
			if (tag == "a" && this.currentName != "a" && this.currentName != "td" && this.currentName != "th") {
				this.currentNode = this.popUntilCell(this.currentNode, "a");
				this.currentName = this.currentNode.getTagName();
			} else {
				// body and html end tags are ignored.
				if (tag != "body" && tag != "html") {
					Element found;
					if (tag == "head") {
						if (this.seenBody) {
							return;
						}
					} else if (tag != "ul" && tag != "dl") {
						if (tag == "pre" || tag == "textarea") {
							this.exitPre();
						} else if (tag == "form") {
							// Forms are never current, so ending one only clears currentForm.
							this.currentForm = null;
							return;
						}

						// A font end tag directly inside a table is ignored.
						if (tag == "font" && this.currentName == "table") {
							return;
						}

						// A table end tag first moves to the nearest open table, which the closing
						// step below then pops.
						if (tag == "table") {
							if (this.currentName != "table") {
								found = this.popTo("table");
								if (found != null) {
									this.currentNode = found;
									this.currentName = this.currentNode.getTagName();
								}
							}
						} else if (tag == "tr") {
							// Row and cell end tags are ignored when the current node is a table,
							// or a row for cells, since their element is already closed.
							if (this.currentName == "table") {
								return;
							}
						} else if ((tag == "td" || tag == "th") && (this.currentName == "table" || this.currentName == "tr")) {
							return;
						}
					} else {
						// ul and dl close through popTo, which removes the list from the stack;
						// popping once more makes the list's parent current. If the list is the
						// current node, one pop is enough.
						if (this.currentName != tag) {
							found = this.popTo(tag);
							if (found != null && found != this.currentNode) {
								this.currentNode = (Element) this.openElements.pop();
							}
						} else {
							this.currentNode = (Element) this.openElements.pop();
						}

						return;
					}

					if (tag == "select" || tag == "textarea") {
						// A select end tag inside an option moves up first. The current node is
						// then registered as a field, and attachField casts it, so it must be a
						// SelectField here.
						if (tag == "select" && this.currentName != "select") {
							this.currentNode = this.popUntil(this.currentNode, "option");
						}

						if (this.currentForm != null) {
							this.currentForm.addElement(this.currentNode);
						} else {
							this.attachField(this.currentNode, false);
						}
					}

					// Finally, the current element is popped if it is this tag, or popUntil climbs
					// when the current element has a lower tagLevel.
					if (this.currentName == tag || HtmlUtil.tagLevel(this.currentName) < HtmlUtil.tagLevel(tag)) {
						if (this.currentName != tag) {
							this.currentNode = this.popUntil(this.currentNode, tag);
						} else {
							this.currentNode = (Element) this.openElements.pop();
						}
					}

				}
			}
		}
	}

	/**
	 * The FormTag is appended to the parent but not pushed.
	 */
	Form createForm(Element parent, AttributeList attrs) {
		FormTag formTag = new FormTag(attrs);
		formTag.setParent(parent);
		parent.appendChild(formTag);
		return this.finishForm(formTag);
	}

	/**
	 * A method starting with 'post', in any case, gives type 1, and anything else gives 0; a
	 * missing action becomes the empty string. Form and FormTag are linked both ways.
	 */
	Form finishForm(FormTag formTag) {
		Form form = null;
		String action = formTag.getAttribute("action");
		String method = formTag.getAttribute("method");
		int methodType = 0;
		if (method != null && method.toLowerCase().startsWith("post")) {
			methodType = 1;
		}

		if (action == null) {
			action = "";
		}

		form = new Form(action, methodType);
		form.setFormTag(formTag);
		formTag.setForm(form);
		return form;
	}

	// fields outside any form element share one implicit form
	void attachField(Node field, boolean isInput) {
		if (this.defaultForm == null) {
			this.defaultForm = new Form("", 0);
		}

		this.defaultForm.addElement(field);
		// isInput picks the cast, so it must match the field's class.
		if (isInput) {
			((InputField) field).setForm(this.defaultForm);
		} else {
			((SelectField) field).setForm(this.defaultForm);
		}

	}

	boolean isVoidTag(String tag) {
		return voidTags.get(tag) != null;
	}

	/**
	 * Scans the stack from the top for the first entry named tag or with an equal or higher
	 * tagLevel. A match by name is removed with everything above it, and its parent is returned. A
	 * higher-level entry is returned and removed itself. With no hit, the stack is untouched and
	 * current comes back.
	 */
	Element popUntil(Element current, String tag) {
		int top = this.openElements.size() - 1;
		String name = null;

		int index;
		for (index = top; index >= 0; --index) {
			name = ((Node) this.openElements.elementAt(index)).getTagName();
			if (name == tag || HtmlUtil.tagLevel(name) >= HtmlUtil.tagLevel(tag)) {
				break;
			}
		}

		if (index >= 0) {
			if (name == tag) {
				this.openElements.pop();
			}

			while (top > index) {
				this.openElements.pop();
				--top;
			}

			current = (Element) this.openElements.pop();
			return current;
		} else {
			return current;
		}
	}

	// like popUntil, but never leaves a table cell
	Element popUntilCell(Element current, String tag) {
		int top = this.openElements.size() - 1;
		String name = null;

		int index;
		for (index = top; index >= 0; --index) {
			name = ((Node) this.openElements.elementAt(index)).getTagName();
			// Reaching a td or th before a match leaves everything as it was. Unlike popUntil,
			// only a strictly higher tagLevel stops the scan.
			if (name == "td" || name == "th") {
				return current;
			}

			if (name == tag || HtmlUtil.tagLevel(name) > HtmlUtil.tagLevel(tag)) {
				break;
			}
		}

		if (index >= 0) {
			if (name == tag) {
				this.openElements.pop();
			}

			while (top > index) {
				this.openElements.pop();
				--top;
			}

			current = (Element) this.openElements.pop();
			return current;
		} else {
			return current;
		}
	}

	/**
	 * Finds the nearest open entry with this name, discards everything above it and pops it as the
	 * result; callers make it current, so it stays off the stack. Returns null, with the stack
	 * untouched, when none is open.
	 */
	Element popTo(String tag) {
		int top = this.openElements.size() - 1;

		int index;
		for (index = top; index >= 0 && ((Node) this.openElements.elementAt(index)).getTagName() != tag; --index) {
			;
		}

		if (index >= 0) {
			while (top > index) {
				this.openElements.pop();
				--top;
			}

			return (Element) this.openElements.pop();
		} else {
			return null;
		}
	}

	static {
		voidTags.put("br", "br");
		voidTags.put("img", "img");
		voidTags.put("hr", "hr");
		voidTags.put("input", "input");
		voidTags.put("frame", "frame");
		voidTags.put("area", "area");
		voidTags.put("basefont", "basefont");
		voidTags.put("param", "param");
		voidTags.put("spacer", "spacer");
		voidTags.put("base", "base");
		voidTags.put("link", "link");
		voidTags.put("meta", "meta");
		// The single-space node shared by addText.
		char[] spaceChars = new char[]{' '};
		spaceNode = new TextNode(spaceChars, 0, 1);
	}
}
