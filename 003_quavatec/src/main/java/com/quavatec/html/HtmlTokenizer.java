/*
 * Splits a character buffer into tokens: single delimiter characters and maximal runs of
 * non-delimiter characters. Input comes either as bytes, which are decoded to chars here, or
 * directly as chars. A position cursor moves forward through the buffer with each nextToken call,
 * and setPosition can move it anywhere. Every token is written into one shared Token object, so a
 * caller must read or copy it before asking for the next one. That shared Token's buffer is
 * re-pointed whenever the chars are replaced by load, setChars or setCharset.
 */
package com.quavatec.html;

/**
 * Utility class used to turn a block of text into a
 * stream of tokens. Tokens can be words ('ABC|123')
 * or single delimeter characters (' ', '\t', '&lt;', ...).
 * <p>
 * You can define the delimeter characters with
 * setDelimeters(String). By default the delimeters are
 * space, tab, line feed, carriage return, '&lt;', '&gt;',
 * quotes and '='.
 * </p><p>
 * The Tokenizer considers <b>any</b> non-delimeter
 * character as part of a word. In other words, words can
 * contain characters such as 'e', '3', '(', '*&amp;#', '.'.
 * </p>
 *
 * @see HtmlTokenizer#nextToken(boolean)
 * @see #setDelimeters
 */
public class HtmlTokenizer
{
	/**
	 * Token type of a single delimeter character.
	 */
	public static final int MODE_CHAR = 0;
	/**
	 * Token type of a word.
	 */
	public static final int MODE_BYTE = 1;

	/**
	 * Used by both constructors and restored by setDelimeters(null). The backslash is not among
	 * these delimiters, so the escape handling in nextToken never runs unless a caller adds it.
	 */
	static final String DELIMETERS = " \t\n\r<>'\"=";

	/**
	 * The raw bytes and their count are kept so that setCharset can decode them again. Both stay
	 * null and 0 when the tokenizer is built from chars.
	 */
	byte bytes[];
	char[] chars;
	int position;
	/**
	 * Tokens are only read from positions below end, never up to the array length, so a larger
	 * reused array can be passed in.
	 */
	int end;
	int byteLength;
	String delimeters;
	Token token = new Token();

	/**
	 * Constructs an html tokenizer object for the given array of bytes
	 *
	 * @param bytes
	 * 		Data to parse
	 * @param length
	 * 		Actual number of bytes to parse
	 * @param charSet
	 * 		character set used to decode the bytes
	 */
	public HtmlTokenizer(byte bytes[], int length, String charSet)
	{
		load(bytes, length, charSet);
		delimeters = DELIMETERS;
	}

	/**
	 * Constructs an html tokenizer object for the given array of chars
	 *
	 * @param chars
	 * 		Data to parse
	 * @param length
	 */
	public HtmlTokenizer(char[] chars, int length)
	{
		setChars(chars, length);
		delimeters = DELIMETERS;
	}

	/**
	 * Load the data stream into the tokenizer. The bytes are decoded
	 * with the given charset, or with the platform default if that fails.
	 */
	public void load(byte bytes[], int length, String charSet)
	{
		this.bytes = bytes;
		byteLength = length;

		String s = null;
		try
		{
			// Any failure, such as an unknown charset name, falls back to the platform default
			// charset, so load always leaves decoded chars in place.
			s = new String(bytes, 0, length, charSet);
		}
		catch(Exception e)
		{
			s = new String(bytes, 0, length);
		}
		if(s != null)
		{
			chars = s.toCharArray();
			end = chars.length;
			token.buffer = chars;
		}
	}

	/**
	 * Sets the data stream to be parsed.
	 */
	public void setChars(char[] chars, int length)
	{
		this.chars = chars;
		end = length;
		token.buffer = chars;
	}

	/**
	 * Sets the delimeter characters; null restores the defaults.
	 */
	public void setDelimeters(String delimeters)
	{
		if(delimeters == null)
		{
			this.delimeters = DELIMETERS;
		}
		else
		{
			this.delimeters = delimeters;
		}
	}

	char[] getChars()
	{
		return chars;
	}

	int getLength()
	{
		return end;
	}

	/**
	 * Sets the charSet used to decode the bytes into
	 * characters. If decoding fails, the current characters are kept.
	 *
	 * @param s
	 * 		Name of the charset.
	 */
	protected void setCharset(String s)
	{
		// Maps these two lowercase names to the spellings "Big5" and "SJIS" before decoding; all
		// other names are passed through as given.
		if(s.equals("big5"))
		{
			s = "Big5";
		}
		else if(s.equals("shift_jis"))
		{
			s = "SJIS";
		}

		// Decodes the saved bytes again, but position is not reset. Offsets already consumed
		// therefore refer to the new chars, and a caller may need setPosition afterwards.
		if(bytes != null)
		{
			try
			{
				chars = new String(bytes, 0, byteLength, s).toCharArray();
				token.buffer = chars;
				end = chars.length;
			}
			catch(Exception e)
			{
			}
		}
	}


	/**
	 * Repositions the parser
	 *
	 * @param pos
	 * 		New position
	 */
	protected void setPosition(int pos)
	{
		position = pos;
	}

	/**
	 * Forwards the text position one character if the current character
	 * is equal to the defined character.
	 *
	 * @param consume
	 * 		Target character
	 *
	 * @return true if the cursor was forwarded one position, false otherwise.
	 */
	boolean consumeChar(char consume)
	{
		if((position < end) && (chars[position] == consume))
		{
			position++;
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Parses the next token, or repeats the last token returned.
	 *
	 * @param repeat
	 * 		true to request the last parsed token
	 *
	 * @return the parsed token, or null at the end of the data
	 */
	public Token nextToken(boolean repeat)
	{
		// A repeat returns the shared token without moving the cursor, so its fields still
		// describe the last token returned, or its initial zeros if nextToken has never produced
		// one.
		if(repeat) return token;

		int start = position;
		// This local shadows the field; it stays null until a token is found, which is what ends
		// the loop.
		Token token = null;
		boolean slash = false;

		while((token == null) && (position < end))
		{
			char c;
			// firstChar means no character has yet been kept for this token, because skipped
			// characters also advance start.
			boolean firstChar = (position == start);
			c = chars[position++];

			// Leading control characters are skipped
			if(c < 0x07 && firstChar)
			{
				start++;
				continue;
			}
			else if(delimeters.indexOf(c) != -1)
			{
				if(firstChar)
				{
					// A backslash escapes the following delimeter
					if(slash)
					{
						slash = false;
						continue;
					}
					else if(c == '\\')
					{
						start++;
						slash = true;
						continue;
					}

					// A CR LF pair is consumed together and reported as a single '\n' token. Its
					// length stays 1 even though two chars were read.
					if(c == '\r')
					{
						consumeChar('\n');
						c = '\n';
					}
					token = this.token;
					token.type = MODE_CHAR;
					token.start = start;
					token.length = 1;
					token.ch = c;
				}
				else
				{
					// The delimiter that ended the word is stepped back over, so the next call
					// returns it as its own token.
					position--;
					token = this.token;
					token.type = MODE_BYTE;
					token.start = start;
					token.length = position - start;
				}
				break;
			}
		}

		// A word that runs up to end produces a token here. When nothing is left, or only skipped
		// control characters remain, token stays null, which signals the end of the data.
		if((token == null) && (position > start))
		{
			token = this.token;
			token.type = MODE_BYTE;
			token.start = start;
			token.length = position - start;
		}

		return token;
	}

	/**
	 * Grammar token held by the tokenizer.
	 */
	public static class Token
	{
		int type;
		int start;
		int length;
		char ch;
		char buffer[];

		public Token()
		{

		}

		/**
		 * Returns the token type (MODE_CHAR, MODE_BYTE)
		 */
		public int getType()
		{
			return type;
		}

		/**
		 * Returns the start position of the token within the data stream
		 */
		public int getStart()
		{
			return start;
		}

		/**
		 * Returns the length of the token within the data strema
		 */
		public int getLength()
		{
			return length;
		}

		/**
		 * Returns the character associated with the current token
		 */
		public char getChar()
		{
			return ch;
		}

		/**
		 * Copies the current token contents into the given char buffer
		 *
		 * @param target
		 * 		Target char array where the symbol is to be copied
		 * @param offset
		 * 		Begin position in the target array
		 * @param length
		 * 		Maximum number of chars to copy
		 *
		 * @return Number of chars copied
		 */
		public int copyTo(char[] target, int offset, int length)
		{
			// Copies at most the token's length, reading from the buffer that is current at the
			// time of the call. A longer length argument is clipped, as in a request for 10 chars
			// of a 3-char token returning 3.
			length = Math.min(length, this.length);
			System.arraycopy(buffer, start, target, offset, length);
			return length;
		}
	}
}
