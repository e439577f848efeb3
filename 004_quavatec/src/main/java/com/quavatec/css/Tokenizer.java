package com.quavatec.css;

import com.quavatec.style.Token;

/**
* A <code>Tokenizer</code> splits CSS strings into a stream of
* tokens.
*/
public class Tokenizer {

    /**
     * Standard delimiters recognized by the tokenizer
     */
    static final String delimiters = ":;{},.#()\"\'@>+[]!=";
    /**
     * Whitespace between tokens
     */
    static final String whitespace = " \n\r\t\f";
	
    /**
     * This object is returned for whitespace unless whitespace
     * is to be skipped (see {@link #nextToken})
     */
    static final Token spaceToken = new Token(10, " ");

    int position, length;
    String input;
    String delimiterChars;
    Token tokenFactory;
    transient boolean inFunction;

    /**
     * Creates a new <code>Tokenizer</code> and associates a <code>String</code>
     * to parse with it.
     * @param s The <code>String</code> to parse
     */
    public Tokenizer(String s) {
        input = s;
        length = s.length();
        delimiterChars = delimiters;
        tokenFactory = new Token(0, null);
    }

    /**
     * Replaces the list of delimiters. The position of a character
     * in the list selects the type of the token it produces.
     * @param delimiterChars New list of delimiters
     */
    public void setDelimiters(String delimiterChars) {
        this.delimiterChars = delimiterChars;
    }

    void skipWhitespace() {
        while (++position < length
                && whitespace.indexOf(input.charAt(position)) != -1) {
        }
    }

    void skipComment(boolean shortComment) {
        if (shortComment) {
            /*
            * short comments run to the end of the line
            */
            while (++position < length) {
                if (input.charAt(position) == '\n') {
                    return;
                }
            }
        } else {
            /*
            * long comments run to the closing star and slash
            */
            for (position++;;) {
                if (++position >= length) {
                    return;
                }
                if (input.charAt(position) == '*' && input.charAt(position + 1) == '/') {
                    position++;
                    return;
                }
            }
        }
    }

    /**
     * Returns the token found at the current position
     * of the scanner. At the end it returns null. The state of the tokenizer
     * is undefined if there is an invalid sequence such as an unterminated
     * comment.
     * <p>
     * Attention: the same Token instance is reused for
     * every string and delimiter token, so its contents change
     * with the next call.
     * @param skipSpace Whether to skip whitespace instead of returning a space token
     */
    public Token nextToken(boolean skipSpace) {
        Token nextToken = null;
        char nextChar;
        char following;
        int ntIndex;
        int tokenStart = position;
        /*
        * Loop the input string...
        */
        while (position < length) {
            nextChar = input.charAt(position);
            /*
            * Comment? (but not inside a function)
            */
            if (nextChar == '/' && !inFunction
                    && ((following = input.charAt(position + 1)) == '*' || following == '/')) {
                skipComment(following == '/');
                tokenStart = position + 1;
            } else if (whitespace.indexOf(nextChar) != -1) {
                /*
                 * Whitespace found...
                 */
                if (tokenStart != position) {
                    /**
                     * A string before the whitespace? Then return that
                     */
                    return tokenFactory.set(0, input.substring(tokenStart, position));
                } else {
                    /**
                     * No string before whitespace, so skip whitespace and
                     * return just a space (unless whitespace is skipped)
                     */
                    skipWhitespace();
                    if (!skipSpace) {
                        return spaceToken;
                    }
                    tokenStart = position;
                    position--;
                    /*
                     * go to end of loop below...
                     */
                }
            } else if ((ntIndex = delimiterChars.indexOf(nextChar)) >= 0) {
                /**
                 * Some delimiter was found...
                 */
                if (tokenStart != position) {
                    /**
                     * If there was a string before the delimiter, return the string
                     */
                    nextToken = tokenFactory.set(0, input.substring(tokenStart, position));
                } else {
                    /**
                     * Else return the delimiter, each one has its own token type
                     */
                    switch (ntIndex) {
                        case 0:
                            nextToken = tokenFactory.set(1, ":");
                            break;
                        case 1:
                            nextToken = tokenFactory.set(2, null);
                            break;
                        case 2:
                            nextToken = tokenFactory.set(3, "{");
                            break;
                        case 3:
                            nextToken = tokenFactory.set(4, "}");
                            break;
                        case 4:
                            nextToken = tokenFactory.set(5, null);
                            break;
                        case 5:
                            nextToken = tokenFactory.set(6, ".");
                            break;
                        case 6:
                            nextToken = tokenFactory.set(7, "#");
                            break;
                        case 7:
                            nextToken = tokenFactory.set(8, "(");
                            inFunction = true;
                            break;
                        case 8:
                            nextToken = tokenFactory.set(9, ")");
                            inFunction = false;
                            break;
                        case 9:
                            nextToken = tokenFactory.set(12, "\"");
                            break;
                        case 10:
                            nextToken = tokenFactory.set(11, "'");
                            break;
                        case 11:
                            nextToken = tokenFactory.set(13, null);
                            break;
                        case 12:
                            nextToken = tokenFactory.set(14, null);
                            break;
                        case 13:
                            nextToken = tokenFactory.set(15, null);
                            break;
                        case 14:
                            nextToken = tokenFactory.set(16, null);
                            break;
                        case 15:
                            nextToken = tokenFactory.set(17, null);
                            break;
                        case 16:
                            nextToken = tokenFactory.set(18, null);
                            break;
                        case 17:
                            nextToken = tokenFactory.set(19, "=");
                            break;
                    }

                    position++;
                }
                return nextToken;
            }
            position++;
        }
        if (nextToken == null && tokenStart != position) {
            /*
             * Return the last string
             */
            nextToken = tokenFactory.set(0, input.substring(tokenStart, position));
        }
        return nextToken;
    }
}
