/*
 * Turns CSS text into calls on a ParserHandler: selectors, declarations, name/value pairs and rule
 * ends, with whole sheets wrapped in stylesheet start and end calls. parseUrl, parseText and
 * parseInlineStyle each store the text in the shared source field and then run one of two
 * token-driven state machines. parseStylesheet builds a Selector per selector and a fresh
 * PropertyMap per block, while parseDeclarations fills one PropertyMap with a fixed specificity of
 * 1000. A small int stack lets the class-name state return to whichever state entered it. A
 * handler must be set before parsing, since both loops call it without a null check.
 */
package com.quavatec.css;

import com.quavatec.html.HtmlUtil;
import com.quavatec.style.Token;
import java.net.URL;

public class ImportFetcher
{
	public static final int TOKEN_IDENT=0;
	public static final int TOKEN_COLON=1;
	public static final int TOKEN_SEMICOLON=2;

	String source;
	URL url;
	/**
	 * Added to the unit of a declaration's CssValue when the ident "important" follows it; set
	 * through setImportantWeight.
	 */
	int importantWeight;

	/**
	 * When true, selector parts and id and class values are lower-cased; class names read after a
	 * colon are lower-cased whatever this flag says.
	 */
	boolean lowerCase;

	ParserHandler handler;

	static final int
		STATE_SELECTOR = 0,
		STATE_PROPERTY = 1,
		STATE_VALUE = 2,

		TOKEN_BRACE_OPEN = 3,
		TOKEN_BRACE_CLOSE = 4,
		TOKEN_COMMA = 5,
		TOKEN_STAR = 6,
		TOKEN_HASH = 7,
		TOKEN_DOT = 8,
		TOKEN_BRACKET_OPEN = 9,
		TOKEN_EQUALS = 10,
		TOKEN_PAREN_OPEN = 12,
		TOKEN_PAREN_CLOSE = 13,
		TOKEN_BANG = 14,
		TOKEN_AT = 15;

	/**
	 * Next free slot in stack; push and pop are only used around the class-name state so it can
	 * return to STATE_PROPERTY or STATE_VALUE.
	 */
	int stackTop;
	int stack[] = new int[10];

	public ImportFetcher( ParserHandler handler, boolean lowerCase )
	{
		this.handler = handler;
		this.lowerCase = lowerCase;
		// Same value as setImportantWeight(0).
		importantWeight = 2000;
	}

	public void setLowerCase( boolean b )
	{
		lowerCase = b;
	}

	public void setHandler( ParserHandler handler )
	{
		this.handler = handler;
		// Replays the URL already parsed, so a handler installed after parseUrl still learns the
		// base URL.
		if ( url != null )
			this.handler.onUrl( url );
	}

	public ParserHandler getHandler()
	{
		return handler;
	}

	/**
	 * Mode 0 gives 2000, 1 gives 3000, and any other value, including negatives, gives 1000; for
	 * example mode 1 turns a unit of 5 into 3005.
	 */
	public void setImportantWeight( int mode )
	{
		switch ( mode )
		{
		case 0:
			importantWeight = 2000;
			break;
		case 1:
			importantWeight = 3000;
			break;
		default:
			importantWeight = 1000;
			break;
		}
	}

	public void parseUrl( URL url )
	{
		this.url = url;
		// If reading fails and null comes back, nothing is reported or parsed, but url is still
		// kept, so a later setHandler will announce it.
		source = HtmlUtil.readUrl( url );
		if ( source != null )
		{
			if ( handler != null )
				handler.onUrl( url );
			parseStylesheet( );
		}
	}

	public void parseText( String s )
	{
		source = s;
		parseStylesheet();
	}

	/**
	 * Parses a bare declaration list without selectors or stylesheet start and end events.
	 */
	public void parseInlineStyle( String s )
	{
		source = s;
		parseDeclarations();
	}

	void parseStylesheet()
	{
		handler.onStylesheetStart();

		// Handed to nextToken on every call; states that gather raw value text set it false, and
		// states waiting for the next token set it true.
		boolean whitespace = true;
		Tokenizer t = new Tokenizer( source );

		// The specificity is taken from the selector when its block opens and is passed with every
		// declaration in that block.
		int state = STATE_SELECTOR, specificity = 0;
		Selector selector = new Selector();
		// combinator for the next selector part
		int combinator = 0;
		CssValue value = null;
		Integer property = null;
		String cssProperty = null;
		StringBuffer cssValue = null;

		PropertyMap properties = null;
		StringBuffer attVal=null;
		StringBuffer propBuffer=null;

		Token token;

		while ( ( token = t.nextToken( whitespace ) ) != null )
		{
			int tt = token.getType();

			// parser states share the numbering of the constants above
			switch ( state )
			{
			case STATE_SELECTOR:
				// The first identifier moves to STATE_PROPERTY, where further identifiers join the
				// same selector using the current combinator.
				if ( tt == TOKEN_IDENT )
				{
					if ( lowerCase )
						selector.addPart( token.getText().toLowerCase(), combinator );
					else
						selector.addPart( token.getText(), combinator );
					whitespace = false;
					state = STATE_PROPERTY;
				}
				else if ( tt == TOKEN_STAR )
				{
					selector.addPart( "*", combinator);
					state = TOKEN_BANG;
				}
				else if ( tt == TOKEN_HASH )
				{
					selector.addPart( "*", combinator );
					state = TOKEN_PAREN_CLOSE;
				}
				else if ( tt == 16 )
				{
					selector.addPart( "*", combinator );
					attVal = new StringBuffer();
					state = TOKEN_AT;
				}
				else if ( tt == TOKEN_PAREN_CLOSE )
				{
					state = TOKEN_BRACKET_OPEN;
				}
				else if ( tt == TOKEN_COMMA || tt == TOKEN_BRACE_OPEN )
				{
					// A comma and '{' both flush the selector, but only '{' opens a block; an
					// empty selector, as before a leading comma, is not reported.
					if ( tt != TOKEN_COMMA )
					{
						// end of selector, start property assignment
						specificity = selector.getSpecificity();
						properties = new PropertyMap();

						whitespace = true;
						state = STATE_VALUE;
					}

					if ( selector.size() > 0 )
					{
						handler.onSelector( selector );
						selector = null;
						selector = new Selector();
					}
					combinator = 0;
				}
				break;
			case STATE_PROPERTY:
				if ( tt == TOKEN_IDENT )
				{
					if ( lowerCase )
						selector.addPart( token.getText().toLowerCase(), combinator );
					else
						selector.addPart( token.getText(), combinator );
					whitespace = false;
				}
				else if ( tt == TOKEN_EQUALS || tt == TOKEN_BANG || tt == TOKEN_AT )
				{
					// The next parts get combinator 1, 2 or 3 and keep it until a comma or '{'
					// resets it to 0, so after '=' in "a = b c" both b and c get combinator 1.
					if ( tt == TOKEN_EQUALS )
						combinator = 1;
					else if ( tt == TOKEN_BANG )
						combinator = 2;
					else
						combinator = 3;
					whitespace = true;
				}
				else if ( tt == TOKEN_COMMA || tt == TOKEN_BRACE_OPEN )
				{
					if ( tt == TOKEN_COMMA )
					{
						state = STATE_SELECTOR;
						whitespace = true;
					}
					else
					{
						// end of selector, start property assignment
						specificity = selector.getSpecificity();
						properties = new PropertyMap();

						state = STATE_VALUE;
						whitespace = true;
					}

					handler.onSelector( selector );
					selector = null;
					selector = new Selector();
					combinator = 0;
				}
				else
				{
					if ( tt == TOKEN_COLON )
					{
						// Pushes STATE_PROPERTY so the class-name state can pop back to it once
						// the identifier after the colon has been added.
						push( STATE_PROPERTY );
						state = TOKEN_DOT;
					}
					else if ( tt == TOKEN_STAR )
						state = TOKEN_BANG;
					else if ( tt == TOKEN_HASH )
						state = TOKEN_PAREN_CLOSE;
					else if ( tt == 16 )
					{
						attVal = new StringBuffer();
						state = TOKEN_AT;
					}
					whitespace = true;
				}
				break;
			case STATE_VALUE:
				if ( tt == TOKEN_BRACE_CLOSE )
				{
					if ( property != null )
						handler.onDeclaration( properties, property, propBuffer.toString().trim(), specificity );

					// Hands the finished block's map to the handler; the next block gets a new
					// PropertyMap when its '{' is seen.
					handler.onRuleEnd( properties );

					state = STATE_SELECTOR;
				}
				else if ( tt == TOKEN_IDENT )
				{
					// The name is lower-cased before lookup, so property names match regardless of
					// case.
					property = CssConstants.lookup( token.getText().toLowerCase() );
					state = TOKEN_BRACE_OPEN;
				}
				else if ( tt == TOKEN_PAREN_CLOSE )
				{
					push( STATE_VALUE );
					state = TOKEN_DOT;
				}
				break;
			case TOKEN_BRACE_OPEN:
				// Token type 19 is accepted here as well as a colon, but parseDeclarations accepts
				// only the colon.
				if ( tt == TOKEN_COLON || tt == 19 )
				{
					propBuffer = new StringBuffer();
					whitespace = false;
					state = TOKEN_BRACE_CLOSE;
				}
				break;
			case TOKEN_BRACE_CLOSE:
				// Identifier, hash and star text starts the value at once, while token type 11 and
				// TOKEN_PAREN_OPEN switch to states that gather everything up to their closing
				// token.
				if ( tt == TOKEN_IDENT || tt == TOKEN_HASH || tt == TOKEN_STAR )
				{
					propBuffer.append( token.getText() );
					state = TOKEN_COMMA;
				}
				else if ( tt == 11 )
				{
					// collect text up to the matching delimiter
					whitespace = false;
					state = TOKEN_STAR;
				}
				else if ( tt == TOKEN_PAREN_OPEN )
				{
					// collect text up to the matching delimiter
					whitespace = false;
					state = TOKEN_HASH;
				}
				break;
			// The value keeps growing with each token's text until ';', '}' or token type 18 ends
			// it; a comma is appended as ',' and leads back to the value-start state.
			case TOKEN_COMMA:
				if ( tt == TOKEN_COMMA )
				{
					propBuffer.append( ',' );
					state = TOKEN_BRACE_CLOSE;
				}
				else if ( tt == TOKEN_SEMICOLON )
				{
					handler.onDeclaration( properties, property, propBuffer.toString().trim(), specificity );
					// Clearing property keeps a later '}' in STATE_VALUE from reporting this
					// declaration a second time.
					property = null;

					state = STATE_VALUE;
				}
				else if ( tt == TOKEN_BRACE_CLOSE )
				{
					handler.onDeclaration( properties, property, propBuffer.toString().trim(), specificity );
					handler.onRuleEnd( properties );
					property = null;
					state = STATE_SELECTOR;

				}
				else if ( tt == 18 )
				{
					// The returned CssValue is kept so the TOKEN_PAREN_OPEN state can raise its
					// unit when "important" follows.
					value = handler.onDeclaration( properties, property, propBuffer.toString().trim(), specificity );
					property = null;
					state = TOKEN_PAREN_OPEN;
				}
				else if ( token.getText() != null )
					propBuffer.append( token.getText() );
				break;
			// Gathers all text until token type 11 comes again, then goes on as a normal value.
			case TOKEN_STAR:
				if ( tt == 11 )
				{
					whitespace = true;
					state = TOKEN_COMMA;
				}
				else if ( token.getText() != null )
					propBuffer.append( token.getText() );
				break;
			// Gathers all text until TOKEN_PAREN_OPEN comes again, then goes on as a normal value.
			case TOKEN_HASH:
				if ( tt == TOKEN_PAREN_OPEN )
				{
					whitespace = true;
					state = TOKEN_COMMA;
				}
				else if ( token.getText() != null )
					propBuffer.append( token.getText() );
				break;

			case TOKEN_DOT:
				if ( tt == TOKEN_IDENT )
				{
					// Lower-cased and interned whatever lowerCase says, then pop returns to the
					// state that pushed.
					String className = token.getText().toLowerCase().intern();
					selector.addClass( className );
					whitespace = false;
					state = pop();
				}
				break;
			// Any token other than an identifier drops the pair and goes back to selector parsing.
			case TOKEN_BRACKET_OPEN:
				if ( tt == TOKEN_IDENT )
				{
					cssProperty = token.getText();
					cssValue = new StringBuffer();
					whitespace = false;
					state = TOKEN_EQUALS;
				}
				else
					state = STATE_SELECTOR;
				break;
			case TOKEN_EQUALS:
				// Text is appended before the end test, so any text carried by the ending ';' or
				// '}' token is also in the buffer before it is trimmed.
				if ( token.getText() != null )
					cssValue.append( token.getText() );
				if ( tt == TOKEN_SEMICOLON || tt == TOKEN_BRACE_CLOSE )
				{
					handler.onProperty( cssProperty, cssValue.toString().trim() );
					whitespace = true;
					state = STATE_SELECTOR;
				}
				break;
			case TOKEN_PAREN_OPEN:
				if ( tt == TOKEN_IDENT )
				{
					// With the default weight of 2000, a value whose unit is 0 gets unit 2000.
					if ( token.getText().equals( "important" ) )
						value = value.withUnit( importantWeight + value.getUnit() );
				}
				else if ( tt == TOKEN_SEMICOLON )
					state = STATE_VALUE;
				else if ( tt == TOKEN_BRACE_CLOSE )
				{
					handler.onRuleEnd( properties );
					state = STATE_SELECTOR;
				}
				break;
			case TOKEN_PAREN_CLOSE:
			case TOKEN_BANG:
				if ( tt == TOKEN_IDENT )
				{
					String attValue = token.getText();
					if ( lowerCase )
						attValue = attValue.toLowerCase();
					// The state records which token led here: an id attribute with weight 100, or
					// a class attribute with weight 10, both with restriction 1.
					if ( state == TOKEN_PAREN_CLOSE )
						selector.addAttribute( "id", attValue, 1, 100 );
					else
						selector.addAttribute( "class", attValue, 1, 10 );
					whitespace = false;
					state = STATE_PROPERTY;
				}
				break;
			case TOKEN_AT:
				if ( tt == 17 )
				{
					parseAttributeSelector( selector, attVal.toString() );
					whitespace = false;
					state = STATE_PROPERTY;
				}
				else
					attVal.append( token.getText() );
				break;
			}
		}

		handler.onStylesheetEnd();
	}

	/**
	*
	* Variation on parsing loop for simple declaration blocks (i.e. style attributes)
	*
	*/
	void parseDeclarations()
	{
		boolean whitespace = true;
		Tokenizer t = new Tokenizer( source );

		// Starts in STATE_VALUE because inline styles have no selector, and all declarations go
		// into the single map below.
		int state = STATE_VALUE;
		CssValue value = null;
		Integer property = null;

		PropertyMap properties = new PropertyMap();
		StringBuffer propBuffer=null;

		Token token;

		while ( ( token = t.nextToken( whitespace ) ) != null )
		{
			int tt = token.getType();

			switch ( state )
			{
			case STATE_VALUE:
				if ( tt == TOKEN_IDENT )
				{
					property = CssConstants.lookup( token.getText().toLowerCase() );
					state = TOKEN_BRACE_OPEN;
				}
				break;
			case TOKEN_BRACE_OPEN:
				if ( tt == TOKEN_COLON )
				{
					propBuffer = new StringBuffer();
					whitespace = false;
					state = TOKEN_BRACE_CLOSE;
				}
				break;
			case TOKEN_BRACE_CLOSE:
				if ( tt == TOKEN_IDENT || tt == TOKEN_HASH || tt == TOKEN_STAR )
				{
					propBuffer.append( token.getText() );
					state = TOKEN_COMMA;
				}
				else if ( tt == 11 )
				{
					// collect text up to the matching delimiter
					whitespace = false;
					state = TOKEN_STAR;
				}
				else if ( tt == TOKEN_PAREN_OPEN )
				{
					// collect text up to the matching delimiter
					whitespace = false;
					state = TOKEN_HASH;
				}
				break;
			case TOKEN_COMMA:
				if ( tt == TOKEN_COMMA )
				{
					propBuffer.append( ',' );
					state = TOKEN_BRACE_CLOSE;
				}
				else if ( tt == TOKEN_SEMICOLON )
				{
					// Inline declarations always use 1000 as their specificity.
					handler.onDeclaration( properties, property, propBuffer.toString().trim(), 1000 );
					state = STATE_VALUE;
				}
				else if ( tt == 18 )
				{
					value = handler.onDeclaration( properties, property, propBuffer.toString().trim(), 1000 );
					state = TOKEN_PAREN_OPEN;
				}
				else if ( token.getText() != null )
					propBuffer.append( token.getText() );
				break;
			case TOKEN_STAR:
				if ( tt == 11 )
				{
					whitespace = true;
					state = TOKEN_COMMA;
				}
				else if ( token.getText() != null )
					propBuffer.append( token.getText() );
				break;
			case TOKEN_HASH:
				if ( tt == TOKEN_PAREN_OPEN )
				{
					whitespace = true;
					state = TOKEN_COMMA;
				}
				else if ( token.getText() != null )
					propBuffer.append( token.getText() );
				break;
			case TOKEN_PAREN_OPEN:
				if ( tt == TOKEN_IDENT )
				{
					if ( token.getText().equals( "important" ) )
						value = value.withUnit( importantWeight + value.getUnit() );
				}
				else if ( tt == TOKEN_SEMICOLON )
					state = STATE_VALUE;
				else if ( tt == TOKEN_BRACE_CLOSE )
					state = STATE_SELECTOR;
				break;
			}
		}

		// Reports a last declaration that has no ';': in "color:red", "color" leads to
		// TOKEN_BRACE_OPEN, ':' to TOKEN_BRACE_CLOSE and "red" to TOKEN_COMMA, and the input then
		// ends in that state.
		if ( state == TOKEN_COMMA )
		{
			handler.onDeclaration( properties, property, propBuffer.toString().trim(), 1000 );
		}

		// Called exactly once, even for empty input, so the handler always receives the map.
		handler.onRuleEnd( properties );
	}

	/**
	 * Splits raw attribute-selector text at the first '='; "lang|=en" gives name "lang", value
	 * "en" and restriction 3, "x~=y" gives restriction 2, plain "a=b" gives 1, and "title" gives
	 * value null with restriction 0, all with weight 10.
	 */
	void parseAttributeSelector( Selector s, String att )
	{
		int p = att.indexOf( '=' );
		String name, value=null;
		int restr = 0;

		if ( p != -1 )
		{
			char tt = att.charAt( p-1 );
			if ( tt == '~' )
			{
				restr = 2;
				name = att.substring( 0, p-1 );
			}
			else if ( tt == '|' )
			{
				restr = 3;
				name = att.substring( 0, p-1 );
			}
			else
			{
				restr = 1;
				name = att.substring( 0, p );
			}
			value = att.substring( p+1 );
		}
		else
			name = att;

		s.addAttribute( name, value, restr, 10 );
	}

	/**
	 * Pairs with pop in last-in, first-out order; every push is made just before entering the
	 * class-name state.
	 */
	void push( int state )
	{
		stack[ stackTop++ ] = state;
	}

	int pop()
	{
		return stack[ --stackTop ];
	}

}
