/*
 * Turns HTML, given as a string, a char array or bytes in a charset, into a flat queue of events:
 * start tags with attributes, end tags, comments, text runs and script events. parseTokens runs a
 * state machine over HtmlTokenizer tokens. Tags go through handleTag to handleStartTag or
 * handleEndTag. Text collects in textBuffer and goes to HtmlTables, which calls createNode back to
 * queue text nodes. Inside script and noscript blocks, tokens go to scanRawText until the matching
 * end tag. A meta content-type naming another charset makes the tokenizer re-decode the input
 * before parsing goes on.
 */
package com.quavatec.html;

import com.quavatec.browser.ContentLoader;
import com.quavatec.browser.Environment;
import com.quavatec.xml.node.AttributeCollector;
import com.quavatec.xml.node.CommentNode;
import com.quavatec.xml.node.TextNode;

import java.net.URL;
import java.util.Stack;

public class HtmlParser implements TextSink {

	static final int STATE_TEXT = 0;
	static final int STATE_TAG_OPEN = 1;
	static final int STATE_TAG_NAME = 2;
	static final int STATE_ATTR_NAME = 3;
	static final int STATE_ATTR_EQUALS = 4;
	static final int STATE_ATTR_DQ_VALUE = 5;
	static final int STATE_TEXT_CONTENT = 6;
	static final int STATE_DECLARATION = 8;
	static final int STATE_ATTR_SQ_VALUE = 9;
	static final int STATE_CHARSET_REPARSE = 10;
	static final int STATE_DOCTYPE = 11;
	static final int STATE_DOCTYPE_HTML = 12;

	/**
	 * Pushed on stateStack when a quoted value opens and popped into state when it closes. Their
	 * values equal STATE_TAG_NAME and STATE_ATTR_EQUALS, so the pop resumes either the tag or a
	 * still-open unquoted value.
	 */
	static final Integer RESUME_IN_TAG = new Integer(2);
	static final Integer RESUME_IN_ATTR = new Integer(4);

	EventQueue events;
	char[] input;
	/**
	 * True outside pre, textarea and quoted values. While true, newlines become spaces and
	 * repeated blanks are dropped from text.
	 */
	boolean collapseWhitespace;
	/**
	 * Nesting count kept by enterPre and exitPre; whitespace collapsing resumes only when it falls
	 * to zero.
	 */
	int preDepth;
	int state;
	HtmlTokenizer reader;
	int position;
	/**
	 * Start offset of the token being handled; handleStartTag and handleEndTag use it to find
	 * where a script body starts and ends.
	 */
	int tokenOffset;
	/**
	 * Holds the current text run, textLength characters long. It grows on demand and is flushed
	 * when a tag begins and at the end of input.
	 */
	char[] textBuffer;
	int textLength;
	int scriptStart;
	int scriptCount;
	/**
	 * Double quotes seen in raw script text. A '<' starts an end-tag check only while this count
	 * is even.
	 */
	int quoteCount;
	/**
	 * While true, every token goes to scanRawText and the append methods ignore text.
	 */
	boolean rawText;
	boolean inNoscript = false;
	String rawEndTag;
	Stack stateStack = new Stack();
	boolean processScripts;
	String scriptLanguage;
	String scriptSrc;
	URL baseUrl;
	ContentLoader browser;
	int inputLength;
	String charset;

	/**
	 * States of the raw text scanner used inside script and noscript blocks.
	 */
	static final int SCAN_TEXT = 0;
	static final int SCAN_RAW_TAG = 1;
	static final int SCAN_END_TAG = 2;

	static final char[] COMMENT_END = { '-', '-', '>' };

	public HtmlParser(URL baseUrl) {
		this(baseUrl, false);
	}

	public HtmlParser(URL baseUrl, boolean processScripts) {
		events = new EventQueue(-1);
		this.baseUrl = baseUrl;
		this.processScripts = processScripts;
		textBuffer = new char[1024];
	}

	public void setBrowser(ContentLoader browser) {
		this.browser = browser;
	}

	public boolean parseString(String content) {
		return parseChars(content.toCharArray(), content.length());
	}

	/**
	 * Parses the first len characters, using the given array as input itself. Quoted values and
	 * entity decoding may rewrite it in place.
	 */
	public boolean parseChars(char[] chars, int len) {
		charset = Environment.getProperty("default_charset");
		input = chars;
		inputLength = len;
		reader = new HtmlTokenizer(input, len);
		return parseTokens(false);
	}

	/**
	 * Decodes through HtmlTokenizer using charset, or the default_charset property when charset is
	 * null. autodetectHack enables the DOCTYPE check that can make parseTokens return false.
	 */
	public boolean parseBytes(
		byte[] bytes,
		String charset,
		int len,
		boolean autodetectHack) {
		this.charset = charset != null ? charset : Environment.getProperty("default_charset");
		reader = new HtmlTokenizer(bytes, len, this.charset);
		input = reader.getChars();
		inputLength = reader.getLength();
		return parseTokens(autodetectHack);
	}

	/**
	 * reusing is passed to nextToken on the next turn. It is set where the same token must be seen
	 * again in a new state, as when '<' closes one tag and also opens the next. Returns true once
	 * input is used up, and false when the DOCTYPE check rejects the document.
	 */
	boolean parseTokens(boolean autodetectHack) {
		boolean reusing = false;
		boolean whitespace = false;
		AttributeCollector attrs = null;
		preDepth = 0;
		collapseWhitespace = true;
		int tagStart = 0;
		char[] prefix = new char[3];
		// Tag names longer than 20 characters are cut by copyTo. tagStart receives the count
		// copyTo returns and serves as the name length.
		char[] tagName = new char[20];
		String attrName = null;
		int valueLength = 0;
		int valueStart = 0;
		HtmlTokenizer.Token token;
		boolean charToken;
		char ch;
		state = STATE_TEXT;
		int scanState = SCAN_TEXT;
		textLength = 0;
		while ((token = reader.nextToken(reusing)) != null) {
			tokenOffset = token.getStart();
			// Raw mode bypasses the state machine. scanState survives between tokens, so an end
			// tag spread over several tokens is still found.
			if (rawText) {
				scanState = scanRawText(token, scanState);
				continue;
			}
			// Type 0 is a single-character token. Other tokens are runs whose text is read from
			// input through getStart and getLength.
			charToken = token.getType() == 0;
			ch = token.getChar();
			reusing = false;

			switch (state) {
				case STATE_TEXT :
					attrs = null;
					if (ch == '<') {
						state = STATE_TAG_OPEN;
						continue;
					}
					textLength = 0;
					if (charToken) {
						appendChar(ch, textLength);
					} else {
						appendToken(token);
					}
					state = STATE_TEXT_CONTENT;
					continue;
				case STATE_TAG_OPEN :
					if (charToken) {
						// '<' followed by a space is not a tag: the '<' is dropped. A newline
						// right after '<' is skipped. Any other character makes '<' and that
						// character literal text.
						if (ch == ' ') {
							state = STATE_TEXT;
							continue;
						}
						if (ch == '\n')
							continue;
						textLength = 0;
						appendCollapsedChar('<');
						appendCollapsedChar(ch);
						state = STATE_TEXT_CONTENT;
					} else {
						int end;
						token.copyTo(prefix, 0, 3);
						if (prefix[0] == '!') {
							// Comment: for "<!-- hi -->" at offset 0, the token starts at 1 and
							// "-->" is found at 8. The body is then 4 characters from 4, " hi ".
							if (prefix[1] == '-' && prefix[2] == '-') {
								int start = token.getStart();
								end =
									HtmlTables.indexOfChars(
										input,
										inputLength,
										COMMENT_END,
										start);
								if (end != -1) {
									start += 3;
									addComment(start, end - start);
									// Moves to the '>' of "-->". Since state falls through to
									// STATE_DECLARATION below, that '>' returns to text. If no
									// "-->" follows, the comment is dropped and input up to the
									// next '>' is skipped.
									reader.setPosition(end + 2);
								}
							} else if (
								autodetectHack
									&& token.index < 100
									&& prefix[1] == 'D'
									&& prefix[2] == 'O') {
								// With autodetectHack, a "!DOCTYPE" word while token.index is
								// below 100 leads to STATE_DOCTYPE, where the next word decides
								// whether parsing goes on.
								char[] tmp = new char[8];
								token.copyTo(tmp, 0, 7);
								if (tmp[3] == 'C'
									&& tmp[4] == 'T'
									&& tmp[5] == 'Y'
									&& tmp[6] == 'P') {
									state = STATE_DOCTYPE;
									continue;
								}
							}
							state = STATE_DECLARATION;
						} else if (
							token.index < 100
								&& prefix[0] == '?'
								&& prefix[1] == 'x'
								&& prefix[2] == 'm') {
							state = STATE_DECLARATION;
						} else {
							// Any other word is a tag name, with a leading '/' for end tags.
							tagStart = token.copyTo(tagName, 0, tagName.length);
							state = STATE_TAG_NAME;
						}
					}
					continue;
				case STATE_TAG_NAME :
					if (charToken) {
						// The tag ends at '>' or at '<', which is reused to open the next tag.
						// Spaces, '/' and other characters are ignored here.
						if (ch == '>') {
							state = STATE_TEXT;
							handleTag(tagName, tagStart, attrs);
						} else if (ch == '<') {
							state = STATE_TEXT;
							reusing = true;
							handleTag(tagName, tagStart, attrs);
						}
					} else {
						// attrs is created lazily, so a tag without attributes reaches
						// handleStartTag with null.
						if (attrs == null)
							attrs = AttributeCollector.newEmpty();
						attrName =
							HtmlTables.lookupAttribute(
								input,
								token.getStart(),
								token.getLength());
						state = STATE_ATTR_NAME;
					}
					continue;
				case STATE_ATTR_NAME :
					if (charToken) {
						if (ch == '>') {
							// A name followed directly by '>' is stored with an empty value.
							setAttribute(attrs, attrName, 0, 0);
							state = STATE_TEXT;
							handleTag(tagName, tagStart, attrs);
						} else if (ch == '=') {
							state = STATE_ATTR_EQUALS;
							// The value begins just after '='. Leading blanks are skipped later by
							// advancing valueStart.
							valueStart = token.getStart() + 1;
							valueLength = 0;
						} else if (ch != ' ' && ch != '\n') {
							state = STATE_TAG_NAME;
						}
					} else {
						// Two names in a row: the first one is stored with an empty value.
						setAttribute(attrs, attrName, 0, 0);
						attrName =
							HtmlTables.lookupAttribute(
								input,
								token.getStart(),
								token.getLength());
					}
					continue;
				case STATE_ATTR_EQUALS :
					if (charToken) {
						whitespace = ((ch == ' ') || (ch == '\n') || (ch == '\t'));
						if (ch == '\"' || ch == '\'') {
							// A quote after unquoted text. For names starting with "on", and for
							// src, the quote and the quoted part join the value, and
							// RESUME_IN_ATTR brings the parser back here. For other names the
							// value ends before the quote.
							if (valueLength > 0) {
								if (attrName != null
									&& (attrName.startsWith("on")
										|| attrName == "src")) {
									enterPre();
									++valueLength;
									stateStack.push(RESUME_IN_ATTR);
									if (ch == '"') {
										reader.setDelimiters("\"\r\n");
										state = STATE_ATTR_DQ_VALUE;
									} else {
										reader.setDelimiters("'\r\n");
										state = STATE_ATTR_SQ_VALUE;
									}
								} else {
									setAttribute(
										attrs,
										attrName,
										valueStart,
										valueLength);
									state = STATE_TAG_NAME;
								}
							} else {
								// Opening quote of a normal value. valueStart moves past the
								// quote, the tokenizer gets the quote as delimiter, and
								// RESUME_IN_TAG makes the closing quote store the attribute.
								enterPre();
								valueStart = token.getStart() + 1;
								stateStack.push(RESUME_IN_TAG);
								if (ch == '"') {
									reader.setDelimiters("\"\r\n");
									state = STATE_ATTR_DQ_VALUE;
								} else {
									reader.setDelimiters("'\r\n");
									state = STATE_ATTR_SQ_VALUE;
								}
							}
						} else {
							// For example, width=100> takes the word "100" (length 3), and '>'
							// stores "100" and handles the tag. A blank would store it and stay in
							// the tag.
							if (whitespace && valueLength == 0)
								++valueStart;
							else if (whitespace || ch == '>') {
								setAttribute(
									attrs,
									attrName,
									valueStart,
									valueLength);
								if (whitespace)
									state = STATE_TAG_NAME;
								else {
									state = STATE_TEXT;
									handleTag(tagName, tagStart, attrs);
								}
							}
						}
					} else
						valueLength += token.getLength();
					break;
				case STATE_ATTR_DQ_VALUE :
					if (charToken) {
						if (ch == '\"') {
							// The pop restores STATE_TAG_NAME or STATE_ATTR_EQUALS, as chosen at
							// the opening quote. In the latter case the closing quote is counted
							// into the still-open value.
							state = (Integer) stateStack.pop();
							if (state == RESUME_IN_ATTR) {
								++valueLength;
							} else if (state == RESUME_IN_TAG)
								setAttribute(
									attrs,
									attrName,
									valueStart,
									valueLength);
							// exitPre balances the enterPre at the opening quote, and null
							// delimiters return the tokenizer to normal splitting.
							exitPre();
							reader.setDelimiters(null);
						} else if (ch == '\n') {
							if (input[valueStart + valueLength] == '\r')
								input[valueStart + valueLength++] = ' ';
							input[valueStart + valueLength] = ' ';
							++valueLength;
						} else {
							if (ch == '\r')
								input[valueStart + valueLength + 1] = ' ';
							++valueLength;
						}
					} else
						valueLength += token.getLength();
					break;
				// '<' ends the text run, so pending text is flushed before the tag is parsed.
				case STATE_TEXT_CONTENT :
					if (ch == '<') {
						if (textLength > 0) {
							flushText(textLength);
							textLength = 0;
						}
						attrs = null;
						state = STATE_TAG_OPEN;
					} else if (charToken)
						appendChar(ch, textLength);
					else
						appendToken(token);
					break;
				// Skips to the next '>'. This covers <!...>, <?xml ...> and unclosed comments.
				case STATE_DECLARATION :
					if (ch == '>')
						state = STATE_TEXT;
					break;
				// Same handling as double-quoted values, for single quotes.
				case STATE_ATTR_SQ_VALUE :
					if (charToken) {
						if (ch == '\'') {
							state = (Integer) stateStack.pop();
							if (state == RESUME_IN_ATTR) {
								++valueLength;
							} else if (state == RESUME_IN_TAG)
								setAttribute(
									attrs,
									attrName,
									valueStart,
									valueLength);
							exitPre();
							reader.setDelimiters(null);
						} else if (ch == '\n') {
							if (input[valueStart + valueLength] == '\r')
								input[valueStart + valueLength++] = ' ';
							input[valueStart + valueLength] = ' ';
							++valueLength;
						} else {
							if (ch == '\r')
								input[valueStart + valueLength + 1] = ' ';
							++valueLength;
						}
					} else
						valueLength += token.getLength();
					break;
				// Reached after handleStartTag found a new charset. The tokenizer switches to it,
				// input and inputLength are reloaded, and reusing makes the current token be read
				// again in text state.
				case STATE_CHARSET_REPARSE :
					reader.setCharset(charset);
					input = reader.getChars();
					inputLength = reader.getLength();
					state = STATE_TEXT;
					reusing = true;
					break;
				// The word after DOCTYPE must be "html" in any case. Anything else returns false
				// at once, without flushing pending text.
				case STATE_DOCTYPE :
					if (!charToken) {
						tagStart = token.copyTo(tagName, 0, tagName.length);
						if (tagStart == 4) {
							if (new String(tagName, 0, 4).equalsIgnoreCase("html"))
								state = STATE_DOCTYPE_HTML;
							else {
								return false;
							}
						} else {
							return false;
						}
					}
					break;
				// The word HTML in capitals skips to the end of the declaration. A five-letter
				// word starting XHTM returns false. Other words are ignored until '>'.
				case STATE_DOCTYPE_HTML :
					if (charToken) {
						if (ch == '>')
							state = STATE_TEXT;
					} else {
						tagStart = token.copyTo(tagName, 0, tagName.length);
						if (tagStart == 4
							&& tagName[0] == 'H'
							&& tagName[1] == 'T'
							&& tagName[2] == 'M'
							&& tagName[3] == 'L')
							state = STATE_DECLARATION;
						else if (tagStart == 5
							&& tagName[0] == 'X'
							&& tagName[1] == 'H'
							&& tagName[2] == 'T'
							&& tagName[3] == 'M') {
							return false;
						}
					}
					break;
			}
		}
		// Text left at the end is flushed; a tag still open at the end produces no event.
		if (textLength > 0)
			flushText(textLength);
		return true;
	}

	/**
	 * Takes effect on the next token, which parseTokens handles in STATE_CHARSET_REPARSE.
	 */
	public void restartWithCharset(String charset) {
		this.charset = charset;
		state = STATE_CHARSET_REPARSE;
	}

	/**
	 * Looks for the end tag named by rawEndTag and returns the next scan state. With "script": '<'
	 * outside double quotes gives SCAN_RAW_TAG, and the word "/script" (length 7 = 6 + 1) gives
	 * SCAN_END_TAG. The next '>' calls handleEndTag, which leaves raw mode.
	 */
	int scanRawText(HtmlTokenizer.Token token, int state) {
		boolean charToken = token.getType() == 0;
		char ch = token.getChar();
		switch (state) {
			case SCAN_TEXT :
				if (charToken) {
					// Quotes are counted so that a '<' inside a string literal such as "a<b" does
					// not start an end-tag check.
					if (ch == '\"')
						++quoteCount;
					else if ((quoteCount & 1) == 0 && ch == '<') {
						state = SCAN_RAW_TAG;
						// Normal delimiters let the tokenizer return the tag name as one word.
						reader.setDelimiters(null);
					}
				}
				break;
			case SCAN_RAW_TAG :
				state = SCAN_TEXT;
				if (!charToken) {
					String text = new String(input, token.getStart(), token.getLength());
					if (token.getLength() - 1 == rawEndTag.length()) {
						if (input[token.getStart()] == '/'
							&& new String(input, token.getStart() + 1, rawEndTag.length())
								.equalsIgnoreCase(rawEndTag)) {
							state = SCAN_END_TAG;
						}
					}
				}
				// Not the awaited end tag, so raw delimiters come back and scanning goes on.
				if (state != SCAN_END_TAG)
					reader.setDelimiters("<\"\\");
				break;
			case SCAN_END_TAG :
				if (charToken) {
					if (ch == '>') {
						quoteCount = 0;
						handleEndTag(HtmlTables.lookupTag(rawEndTag));
						state = SCAN_TEXT;
					}
				}
				break;
		}
		return state;
	}

	/**
	 * Raw mode makes the tokenizer split at '<', double quote and backslash, which scanRawText
	 * relies on.
	 */
	public void setRawText(boolean raw) {
		rawText = raw;
		if (raw)
			reader.setDelimiters("<\"\\");
	}

	void addComment(int start, int length) {
		CommentNode comment =
			NodeFactory.createSegment(input, start, length);
		events.add(new CommentEvent(comment));
	}

	/**
	 * A leading '/' selects the end-tag path. Names that HtmlTables does not know are dropped.
	 */
	void handleTag(char[] tag, int length, AttributeCollector attrs) {
		HtmlTag t;
		if (tag[0] == '/') {
			t = HtmlTables.lookupTagChars(tag, 1, length - 1);
			if (t != null)
				handleEndTag(t);
		} else {
			t = HtmlTables.lookupTagChars(tag, 0, length);
			if (t != null)
				handleStartTag(t, attrs);
		}
	}

	void setAttribute(
		AttributeCollector attrs,
		String attrName,
		int offset,
		int length) {
		String value;
		if (attrName == null)
			return;
		// A value-less attribute gets the empty string. Otherwise entities are decoded in place in
		// input, which can shorten the value.
		if (length == 0)
			value = "";
		else {
			length = HtmlTables.decodeEntitiesInPlace(input, offset, length);
			value = new String(input, offset, length);
		}
		attrs.addAttribute(attrName, value);
	}

	/**
	 * Only the first textLength characters are carried over.
	 */
	private void growBuffer(int len) {
		char[] tmp = new char[len];
		System.arraycopy(textBuffer, 0, tmp, 0, textLength);
		textBuffer = tmp;
	}

	private void appendChar(char ch, int index) {
		if (rawText)
			return;
		// While collapsing, a newline becomes a space and is dropped if a space already ends the
		// buffer.
		if (ch == '\n' && collapseWhitespace) {
			ch = ' ';
			if (textLength > 0 && textBuffer[textLength - 1] == ' ')
				return;
		}
		appendCollapsedChar(ch);
	}

	private void appendCollapsedChar(char ch) {
		if (rawText)
			return;
		// While collapsing, a tab is never appended and a space after a space is dropped. The
		// buffer doubles when full, e.g. 1024 to 2048.
		if (collapseWhitespace && (ch == ' ' || ch == '\t')) {
			if (textLength > 0 && textBuffer[textLength - 1] == ' ' || ch == '\t')
				return;
			ch = ' ';
		}
		if (textLength + 1 > textBuffer.length)
			growBuffer(textBuffer.length << 1);
		textBuffer[textLength++] = ch;
	}

	/**
	 * Newlines become spaces only while collapsing, but runs of spaces inside the token always
	 * shrink to one. A space at the token's start is kept even after a buffered space.
	 */
	private void appendToken(HtmlTokenizer.Token token) {
		if (rawText)
			return;
		if (token.getLength() + textLength > textBuffer.length)
			growBuffer(token.getLength() + textLength);
		int offset = token.getStart();
		int length = offset + token.getLength();
		char ch;
		char prev = 0;
		while (offset < length) {
			ch = input[offset++];
			if (ch == '\n' && collapseWhitespace)
				ch = ' ';
			if (prev == ' ' && ch == ' ')
				continue;
			textBuffer[textLength++] = ch;
			prev = ch;
		}
	}

	void enterPre() {
		++preDepth;
		collapseWhitespace = false;
	}

	void exitPre() {
		--preDepth;
		collapseWhitespace = preDepth <= 0;
	}

	/**
	 * HtmlTables decodes entities and calls createNode back on this parser to queue the text.
	 * Callers reset textLength afterwards.
	 */
	void flushText(int length) {
		HtmlTables.decodeEntities(this, textBuffer, length);
	}

	void handleStartTag(HtmlTag t, AttributeCollector attrs) {
		String tagName = t.getName();
		String value;

		// Names are compared with == against literals, so they match only when getName returns the
		// identical String instance. For "text/html; charset=UTF-8", the charset sits 8 characters
		// past "charset", which yields "utf-8"; this meta tag is then not queued.
		if (tagName == "meta" && attrs != null) {
			value = attrs.getValue("http-equiv");
			if (value != null && value.equalsIgnoreCase("content-type")) {
				value = attrs.getValue("content");
				if (value != null && value.indexOf("charset") != -1) {
					int i = value.indexOf("charset") + 8;
					String cs = value.substring(i).toLowerCase();
					if (!cs.equals(charset)) {
						restartWithCharset(cs);
						return;
					}
				}
			}
		}

		// Script content is never queued as text: raw mode skips it until </script>, while src and
		// language are kept for handleEndTag.
		if (tagName == "script") {
			if (attrs != null) {
				scriptSrc = attrs.getValue("src");
				scriptLanguage = attrs.getValue("language");
				if (scriptLanguage != null)
					scriptLanguage = scriptLanguage.trim().toLowerCase();
			}
			// When the start tag ended with '>', tokenOffset is that '>' and the body begins one
			// character later.
			scriptStart = tokenOffset + 1;
			setRawText(true);
			rawEndTag = "script";
		} else if (tagName == "noscript" && processScripts) {
			setRawText(true);
			rawEndTag = "noscript";
			inNoscript = true;
		} else if (!inNoscript) {
			events.addWithAttrs(t, attrs);
			// pre and textarea keep their whitespace until the matching end tag calls exitPre.
			if (tagName == "textarea"
				|| tagName == "pre")
				enterPre();
		}
	}

	void handleEndTag(HtmlTag t) {
		String tagName = t.getName();
		if (tagName == "script") {
			setRawText(false);
			if (processScripts) {
				String code = null;
				// An external src is resolved against baseUrl, and its code is loaded later by
				// ScriptEvent. A URL that cannot be built is dropped without an event.
				if (scriptSrc != null) {
					try {
						addScript(
							new URL(baseUrl, scriptSrc),
							scriptLanguage,
							code);
					} catch (Exception e) {
					}
					scriptSrc = null;
				} else {
					// tokenOffset is the '>' of the end tag, and "</script" is 8 characters long.
					// For example, "<script>ab</script>" gives scriptStart 8, tokenOffset 18 and
					// len 2. Bodies of two characters or fewer queue nothing.
					int len = tokenOffset - scriptStart - 8;
					if (len > 2) {
						// drop a trailing comment end marker "-->"
						int p = scriptStart + len - 3;
						if (input[p++] == '-'
							&& input[p++] == '-'
							&& input[p++] == '>')
							len -= 3;

						code = new String(input, scriptStart, len);
						addScript(null, scriptLanguage, code);
					}
				}
			}
			scriptLanguage = null;
		} else if (tagName == "noscript" && processScripts) {
			setRawText(false);
			inNoscript = false;
		} else if (!inNoscript && !t.isClosing()) {
			events.add(t);
			if (tagName == "textarea"
				|| tagName == "pre")
				exitPre();
		}
	}

	/**
	 * Only external scripts get an id, counting from 1; it appears in the id/max progress text of
	 * ScriptEvent.run.
	 */
	private void addScript(URL url, String language, String code) {
		if (processScripts) {
			ScriptEvent ev = new ScriptEvent(browser, url, language, code);
			events.add(ev);
			if (url != null) {
				ev.setId(++scriptCount);
			}
		}
	}

	EventQueue getEvents() {
		return events;
	}

	int getScriptCount() {
		return scriptCount;
	}

	/**
	 * Called back from HtmlTables during flushText. With valueString true it makes an empty buffer
	 * node of length characters instead of a node over the text. Either node is queued as a
	 * CdataEvent.
	 */
	public TextNode createNode(
		char[] dest,
		int start,
		int length,
		boolean valueString) {
		TextNode textNode =
			valueString
				? NodeFactory.createBuffer(length)
				: NodeFactory.createTextNode(dest, start, length);
		events.add(new CdataEvent(textNode));
		return textNode;
	}

}
