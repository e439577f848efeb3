package com.quavatec.html;

import com.quavatec.util.ObjectHashMap;
import com.quavatec.xml.gui.BrowserView;
import com.quavatec.xml.gui.DocumentViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

/**
 * Utility class for handling HTML strings.
 * Everything herein is static.
 */
public final class HtmlUtil
{
	private static String savedText = null;

	/**
	 * Writes a char array to the file specified.
	 * @param filespec Filename to write to, including path name
	 * @param content The char array containing the file content to write.
	 */
	public static void writeFile(String filespec, char[] content)
	{
		FileWriter fw = null;
		try
		{
			fw = new FileWriter(filespec);
			fw.write(content);
		}
		catch(Exception e) { }
		finally
		{
			try { if(fw != null) { fw.close(); } }
			catch(Exception dummy) {}
		}
		return;
	}

	/**
	 * Returns the text from the url specified by a relative url, using a base URL.
	 * @param base Base URL against which the relative URL will be resolved.
	 * @param url Relative URL to resolve against base URL.
	 * @return The text from the resolved URL, or null on error.
	 */
	public static String readRelativeUrl(URL base, String url)
	{
		String text = null;
		try
		{
			URL aurl = new URL(base, url);
			text = readUrl(aurl);
		}
		catch(Exception e) { text = null; }
		return(text);
	}

	/**
	 * Returns the text from the specified URL.
	 * @param aurl The URL to retrieve data from.
	 * @return The text from the specified URL, or null on error.
	 */
	public static String readUrl(URL aurl)
	{
		int numAvailable;
		char buf[] = new char[4096];
		String result = null;
		StringBuffer s = new StringBuffer();

		InputStreamReader reader = null;
		try
		{
			reader  = new InputStreamReader(aurl.openStream());
			while((numAvailable = reader.read(buf, 0, 4096)) != -1)
			{
				s.append(buf, 0, numAvailable);
			}
			result = s.toString();
		}
		catch(Exception e) { result = null; }
		finally
		{
			try { if(reader != null) { reader.close(); } }
			catch(Exception dummy) {}
		}
		return(result);
	}

	/**
	 * Returns the text from the specified URL string.
	 * @param surl String URL representing the URL to retrieve data from.
	 * @return The text from the specified URL, or null on error.
	 */
	public static String readUrlText(String surl)
	{
		int numAvailable;
		URL aurl;
		char buf[] = new char[4096];
		String result = null;
		StringBuffer s = new StringBuffer();

		InputStreamReader reader = null;
		try
		{
			aurl = new URL(surl);
			reader  = new InputStreamReader(aurl.openStream());
			while((numAvailable = reader.read(buf, 0, 4096)) != -1)
			{
				s.append(buf, 0, numAvailable);
			}
			result = s.toString();
		}
		catch(Exception e) { result = null; }
		finally
		{
			try { if(reader != null) { reader.close(); } }
			catch(Exception dummy) {}
		}
		return(result);
	}

	/**
	 * Parses an integer value from a string.
	 * Returns 0 if conversion fails.
	 * @param data String containing an integer.
	 * @return The integer in the string passed, or 0 if there is an error.
	 */
	public static int parseIntSafe(String data)
	{
		int ival = 0;
		try { ival = Integer.parseInt(data); }
		catch(Exception e) { ival = 0; }
		return(ival);
	}

	/**
	 * Parses a float value from a string.
	 * Returns 0 if conversion fails.
	 * @param data String containing a float.
	 * @return The float in the string passed, or 0.00 if there is an error.
	 */
	public static float parseFloatSafe(String data)
	{
		float fval = 0.00f;
		try
		{
			fval = Float.valueOf(data).floatValue();
		}
		catch(Exception e) { fval = 0.00f; }
		return(fval);
	}

	/**
	 * Parses a percentage to an integer.
	 * Returns 0 if conversion fails.
	 * @param data String containing a percentage in the form '1%'.
	 * @return The integer in the string passed, or 0 if there is an error.
	 */
	public static int parsePercentInt(String data)
	{
		int ival = 0, index;

	    index = data.indexOf('%');
		if(index != -1)
		{
			data = data.substring(0,index);
		}
		try { ival = Integer.parseInt(data); }
		catch(Exception e) { ival = 0; }
		return(ival);
	}

	/**
	 * Parses a value in a string in the form 123.45678 to an integer part.
	 * Returns 0 if conversion fails.
	 * @param data String containing a value in the form 123.44
	 * @return The integer left of decimal point as an int.
	 */
	public static int parseWholePart(String data)
	{
		int index, ival = 0;
		String wholenum;

 		index = data.indexOf('.');
		if(index != -1)
		{
			wholenum = data.substring(0, index);
		}
		else
		{
			wholenum = data;
		}
		try
		{
			ival = Integer.parseInt(wholenum);
		}
		catch(Exception e) { ival = 0; }
		return(ival);
	}

	/**
	 * Converts a string in the form +1 or -1 to an integer one level greater or lower.
	 * If the passed value does not start with '+' or '-', conversion is done as for integers.
	 * @param data String containing an integer value in the form '+1' or '-1'
	 * @return The integer converted, or 0 if there is an error.
	 */
	public static int parseSignedOffset(String data)
	{
		char c = 0;
		int result = 0;

		try
		{
			c = data.charAt(0);
			if(c == '+' || c == '-')
			{
				data = data.substring(1);
			}
			result = Integer.parseInt(data);
			if(c == '+' || c == '-')
			{
				result = (c == '+') ? 1000 + result : 1000 - result;
			}
		}
		catch(Exception e) { }
		return(result);
	}

	/**
	 * Holds strings used in converting to roman numerals
	 */
	static final String[] romanUnits = {"i", "x", "c", "m"};
	static final String[] romanFives = {"v", "l", "d", " "};

	/**
	 * Converts an integer to a roman number. The value should be
	 * between 1 and 4400, and is only valid between those numbers.
	 * Values otside the valid range will result in an empty string.
	 * @param number Number to be converted to a Roman number.
	 * @return String containing number converted to roman number.
	 */
	public static String toRoman(int number)
	{
		int i, val;
		String result = "";

		if(number >= 4400)
		{
			return("");
		}
		for(i=0; i < 4; i++)
		{
			val = number % 10;
			switch(val)
			{
				case 1:
					result = romanUnits[i] + result;
					break;
				case 2:
					result = romanUnits[i] + romanUnits[i] + result;
					break;
				case 3:
					result = romanUnits[i] + romanUnits[i] +
						romanUnits[i] + result;
					break;
				case 4:
					result = romanUnits[i] + romanFives[i] + result;
					break;
				case 5:
					result = romanFives[i] + result;
					break;
				case 6:
					result = romanFives[i] + romanUnits[i] + result;
					break;
				case 7:
					result = romanFives[i] + romanUnits[i] +
						romanUnits[i] + result;
					break;
				case 8:
					result = romanFives[i] + romanUnits[i] +
						romanUnits[i] + romanUnits[i] + result;
					break;
				case 9:
					result = romanUnits[i] + romanUnits[i+1] + result;
					break;
			}
			number = number/10;
		}
		return(result);
	}

	/**
	 * Parses a color from a string in the form 000000 to ffffff.
	 * @param data String representing a hex color, as in FF2020.
	 * @return A Color object containing the parsed color, white if the length is wrong,
	 * or null if the value cannot be decoded.
	 */
	public static Color parseHexColor(String data)
	{
		Color result = null;

		if(data.length() != 6)
		{
			data = data.trim();
			if(data.length() == 5)
			{
				data = data.concat("0");
			}
			else if (data.length() != 6)
			{
				return(Color.white);
			}
		}
		data = "0x" + data;
		try
		{
			result = Color.decode(data);
		}
		catch(Exception e) { result = null; }
		return(result);
	}

	/**
	 * Parses a color from a string in the form "black", or in the form #000000 to #ffffff.
	 * The first character of a color in hex form is '#', and this method looks for that
	 * character first.
	 * @param data String representing the color to parse as in '#FF2020' or 'red'.
	 * @return A Color object containing the parsed color, or null on error.
	 */
	public static Color parseColor(String data)
	{
		Color result = null;
		char startchar = 0;

		try
		{
			startchar = data.charAt(0);
			if(startchar == '#')
			{
				result = parseHexColor(data.substring(1));
			}
			else
			{
				result = (Color)colorNames.get(data.toLowerCase());
				if(result == null)
				{
					if(data.length() == 6)
					{
						result = Color.decode("0x" + data);
					}
				}
			}
		}
		catch(Exception e) { result = null; }
		return(result);
	}

	/**
	 * Pre-built table mapping color names to Color objects.
	 */
	static Hashtable colorNames = new Hashtable(24);
	static
	{
		colorNames.put("black", Color.black);
		colorNames.put("silver", new Color(182, 182, 182));
		colorNames.put("gray", Color.gray);
		colorNames.put("white", Color.white);
		colorNames.put("maroon", new Color(128, 0, 0));
		colorNames.put("red", Color.red);
		colorNames.put("purple", new Color(128, 0, 128));
		colorNames.put("fuchsia", new Color(255, 0, 255));
		colorNames.put("green", new Color(0, 128, 0));
		colorNames.put("lime", new Color(0, 255, 0));
		colorNames.put("olive", new Color(128, 128, 0));
		colorNames.put("yellow", Color.yellow);
		colorNames.put("navy", new Color(0, 0, 128));
		colorNames.put("blue", Color.blue);
		colorNames.put("teal", new Color(0, 128, 128));
		colorNames.put("aqua", new Color(0, 255, 255));
		colorNames.put("aliceblue",new Color(240,248,255));
		colorNames.put("antiquewhite",new Color(250,235,215));
		colorNames.put("aquamarine",new Color(127,255,212));
		colorNames.put("azure",new Color(240,255,255));
		colorNames.put("beige",new Color(245,245,220));
		colorNames.put("bisque",new Color(255,228,196));
		colorNames.put("blanchedalmond",new Color(255,235,205));
		colorNames.put("blueviolet",new Color(138,43,226));
		colorNames.put("brown",new Color(165,42,42));
		colorNames.put("burlywood",new Color(222,184,135));
		colorNames.put("cadetblue",new Color(95,158,160));
		colorNames.put("chartreuse",new Color(127,255,0));
		colorNames.put("chocolate",new Color(210,105,30));
		colorNames.put("coral",new Color(255,127,80));
		colorNames.put("cornflowerblue",new Color(100,149,237));
		colorNames.put("cornsilk",new Color(255,248,220));
		colorNames.put("crimson",new Color(220,20,60));
		colorNames.put("cyan",new Color(0,255,255));
		colorNames.put("darkblue",new Color(0,0,139));
		colorNames.put("darkcyan",new Color(0,139,139));
		colorNames.put("darkgoldenrod",new Color(184,134,11));
		colorNames.put("darkgray",new Color(169,169,169));
		colorNames.put("darkgreen",new Color(0,100,0));
		colorNames.put("darkgrey",new Color(169,169,169));
		colorNames.put("darkkhaki",new Color(189,183,107));
		colorNames.put("darkmagenta",new Color(139,0,139));
		colorNames.put("darkolivegreen",new Color(85,107,47));
		colorNames.put("darkorange",new Color(255,140,0));
		colorNames.put("darkorchid",new Color(153,50,204));
		colorNames.put("darkred",new Color(139,0,0));
		colorNames.put("darksalmon",new Color(233,150,122));
		colorNames.put("darkseagreen",new Color(143,188,143));
		colorNames.put("darkslateblue",new Color(72,61,139));
		colorNames.put("darkslategray",new Color(47,79,79));
		colorNames.put("darkslategrey",new Color(47,79,79));
		colorNames.put("darkturquoise",new Color(0,206,209));
		colorNames.put("darkviolet",new Color(148,0,211));
		colorNames.put("deeppink",new Color(255,20,147));
		colorNames.put("deepskyblue",new Color(0,191,255));
		colorNames.put("dimgray",new Color(105,105,105));
		colorNames.put("dodgerblue",new Color(30,144,255));
		colorNames.put("firebrick",new Color(178,34,34));
		colorNames.put("floralwhite",new Color(255,250,240));
		colorNames.put("forestgreen",new Color(34,139,34));
		colorNames.put("gainsboro",new Color(220,220,220));
		colorNames.put("ghostwhite",new Color(248,248,255));
		colorNames.put("gold",new Color(255,215,0));
		colorNames.put("goldenrod",new Color(218,165,32));
		colorNames.put("greenyellow",new Color(173,255,47));
		colorNames.put("honeydew",new Color(240,255,240));
		colorNames.put("hotpink",new Color(255,105,180));
		colorNames.put("indianred",new Color(205,92,92));
		colorNames.put("indigo",new Color(75,0,130));
		colorNames.put("ivory",new Color(255,255,240));
		colorNames.put("khaki",new Color(240,230,140));
		colorNames.put("lavender",new Color(230,230,250));
		colorNames.put("lavenderblush",new Color(255,240,245));
		colorNames.put("lawngreen",new Color(124,252,0));
		colorNames.put("lemonchiffon",new Color(255,250,205));
		colorNames.put("lightblue",new Color(173,216,230));
		colorNames.put("lightcoral",new Color(240,128,128));
		colorNames.put("lightcyan",new Color(224,255,255));
		colorNames.put("lightgoldenrodyellow",new Color(250,250,210));
		colorNames.put("lightgreen",new Color(144,238,144));
		colorNames.put("lightpink",new Color(255,182,193));
		colorNames.put("lightsalmon",new Color(255,160,122));
		colorNames.put("lightseagreen",new Color(32,178,170));
		colorNames.put("lightskyblue",new Color(135,206,250));
		colorNames.put("lightslategray",new Color(119,136,153));
		colorNames.put("lightsteelblue",new Color(176,196,222));
		colorNames.put("lightyellow",new Color(255,255,224));
		colorNames.put("limegreen",new Color(50,205,50));
		colorNames.put("linen",new Color(250,240,230));
		colorNames.put("magenta",new Color(255,0,255));
		colorNames.put("mediumaquamarine",new Color(102,205,170));
		colorNames.put("mediumblue",new Color(0,0,205));
		colorNames.put("mediumorchid",new Color(186,85,211));
		colorNames.put("mediumpurple",new Color(147,112,219));
		colorNames.put("mediumseagreen",new Color(60,179,113));
		colorNames.put("mediumslateblue",new Color(123,104,238));
		colorNames.put("mediumspringgreen",new Color(0,250,154));
		colorNames.put("mediumturquoise",new Color(72,209,204));
		colorNames.put("mediumvioletred",new Color(199,21,133));
		colorNames.put("midnightblue",new Color(25,25,112));
		colorNames.put("mintcream",new Color(245,255,250));
		colorNames.put("mistyrose",new Color(255,228,225));
		colorNames.put("moccasin",new Color(255,228,181));
		colorNames.put("navajowhite",new Color(255,222,173));
		colorNames.put("oldlace",new Color(253,245,230));
		colorNames.put("olivedrab",new Color(107,142,35));
		colorNames.put("orange",new Color(255,165,0));
		colorNames.put("orangered",new Color(255,69,0));
		colorNames.put("orchid",new Color(218,112,214));
		colorNames.put("palegoldenrod",new Color(238,232,170));
		colorNames.put("palegreen",new Color(152,251,152));
		colorNames.put("paleturquoise",new Color(175,238,238));
		colorNames.put("palevioletred",new Color(219,112,147));
		colorNames.put("papayawhip",new Color(255,239,213));
		colorNames.put("peachpuff",new Color(255,218,185));
		colorNames.put("peru",new Color(205,133,63));
		colorNames.put("pink",new Color(255,192,203));
		colorNames.put("plum",new Color(221,160,221));
		colorNames.put("powderblue",new Color(176,224,230));
		colorNames.put("rosybrown",new Color(188,143,143));
		colorNames.put("royalblue",new Color(65,105,225));
		colorNames.put("saddlebrown",new Color(139,69,19));
		colorNames.put("salmon",new Color(250,128,114));
		colorNames.put("sandybrown",new Color(244,164,96));
		colorNames.put("seagreen",new Color(46,139,87));
		colorNames.put("seashell",new Color(255,245,238));
		colorNames.put("sienna",new Color(160,82,45));
		colorNames.put("skyblue",new Color(135,206,235));
		colorNames.put("slateblue",new Color(106,90,205));
		colorNames.put("slategray",new Color(112,128,144));
		colorNames.put("slategrey",new Color(112,128,144));
		colorNames.put("snow",new Color(255,250,250));
		colorNames.put("springgreen",new Color(0,255,127));
		colorNames.put("steelblue",new Color(70,130,180));
		colorNames.put("tan",new Color(210,180,140));
		colorNames.put("thistle",new Color(216,191,216));
		colorNames.put("tomato",new Color(255,99,71));
		colorNames.put("turquoise",new Color(64,224,208));
		colorNames.put("violet",new Color(238,130,238));
		colorNames.put("wheat",new Color(245,222,179));
		colorNames.put("whitesmoke",new Color(245,245,245));
		colorNames.put("yellowgreen",new Color(154,205,50));
	}

	/**
	 * Returns the Color object (if any) for the named color.
	 * @param name String containing the color name to lookup.
	 * @return The color value of the named color (white, red, etc.), or null if not found.
	 */
	public static Color namedColor(String name)
	{
		return((Color)colorNames.get(name));
	}

	/**
	 * Returns the first occurrence of a sequence of chars within a buffer of chars.
	 * @param token Tag content to parse, as if from a tag
	 * @param tokenLen Length of the token passed
	 * @param seq The bytes to look for in the bytes within the token
	 * @param startIndex Index at which to start the search
	 * @return The start index of the bytes searched in the token, or -1 if none found.
	 */
	public static int indexOfChars(char[] token, int tokenLen, char[] seq, int startIndex)
	{
		char lookFor = seq[0];
		int p, k;

		for(p = startIndex; p < tokenLen; p++)
		{
			if(token[p] != lookFor)
			{
				continue;
			}
			for(k = 1; k < seq.length; k++)
			{
				if(((p + k) < tokenLen) && (token[p + k] == seq[k]))
				{
					continue;
				}
				break;
			}
			if(k == seq.length)
			{
				return(p);
			}
		}
		return(-1);
	}

	/**
	 * Returns true if the character passed is a hex digit.
	 * @param c Character to test
	 * @return True if the character passed is a hex digit.
	 */
	static boolean isHexDigit(char c)
	{
		if(Character.isDigit(c))
		{
			return(true);
		}
		if(c >= 'a' && c <= 'f')
		{
			return(true);
		}
		if(c >= 'A' && c <= 'F')
		{
			return(true);
		}
		return(false);
	}

	/**
	 * Converts a char number to a char.
	 * The digits passed can be hex or decimal.
	 * @param ca Array of chars the digits are contained in.
	 * @param start Index within the array to start.
	 * @param len Number of characters to convert.
	 * @return The char specified by the char value contained in the members of the array passed.
	 */
	static char parseCharCode(char[] ca, int start, int len)
	{
		int i;
		int code = 0;
		int end = start + len;

		for(i = start; i < end; i++)
		{
			code *= 10;
			char c = ca[i];
			if(c >= '0' && c <= '9')
			{
				code += c - '0';
			}
			else if(c >= 'A' && c <= 'F')
			{
				code += c - 'A';
			}
			else if(c >= 'a' && c <= 'f')
			{
				code += c - 'a';
			}
		}
		return((char)code);
	}

	/**
	 * Handles character entities in a character buffer.
	 * This method searches for '&' until it reaches the end of the passed
	 * character array range, at which point it will return the number of
	 * characters in the array after manipulating them for entity coded data.
	 * Character entity data that is not valid is copied to the output unchanged.
	 * @param ca Buffer of characters containing data to manipulate and/or copy.
	 * @param start Index to start looking for a start pattern.
	 * @param len Length of chars to manipulate and/or copy.
	 * @return The number of characters from the source that were contained in the destination.
	 */
	public static int decodeEntities(char[] ca, int start, int len)
	{
		char ch = (char)0;
		final int ST_START = 0;
		final int ST_ENTITY = 1;
		final int ST_NUMBER = 2;
		final int ST_ALPHA = 3;

		int i = start;
		int j = 0;
		int p;
		int istate = ST_START;
		int end = start + len;
		char chrCode;

		// skip to the first '&'; the characters before it stay in place
		while(i < end)
		{
			ch = ca[i++];
			if(ch == '&')
			{
				i--;
				break;
			}
		}
		p = i;
		while(i < end)
		{
			ch = ca[i++];
			switch(istate)
			{
				case ST_START:
					if(ch == '&')
					{
						istate = ST_ENTITY;
					}
					else
					{
						ca[p++] = ch;
					}
					break;
				case ST_ENTITY:
					if(ch == '#')
					{
						j = i;
						istate = ST_NUMBER;
					}
					else if(ch >= '0' && ch <= '9')
					{
						j = i - 1;
						istate = ST_NUMBER;
					}
					else if(ch==' ') // keep a lone "& " as it is
					{
						ca[p++] = '&';
						ca[p++] = ' ';
						istate = ST_START;
					}
					else
					{
						j = i - 1;
						istate = ST_ALPHA;
					}
					break;
				case ST_NUMBER:
					if(!Character.isDigit(ch))
					{
						chrCode = parseCharCode(ca, j, i - j - 1);
						if(ch != ';')
						{
							i--;
						}
						chrCode = fixWindows1252Char(chrCode);
						if(!Character.isISOControl(chrCode))
						{
							ca[p++] = chrCode;
						}
						j = 0;
						istate = ST_START;
					}
					break;
				case ST_ALPHA:
					if(ch == '&' || ch == ';' || ch == ' ')
					{
						String name = new String(ca, j, i - j - 1);
						char named = EntityTable.lookupEntity(name);
						if(named == (char)0)
						{
							// It is ok, could not decode. Copy unchanged.
							ca[p++] = '&';
							for(int x = j; x < i; x++)
							{
								ca[p++] = ca[x];
							}
							if(ch == '&')
							{
								p--;
							}
						}
						else
						{
							ca[p++] = named;
						}
						j = 0;
						istate = ch == '&' ? ST_ENTITY : ST_START;
					}
					break;
			}
		}
		// an entity still open at the end of the range
		if(j != 0)
		{
			if(istate == ST_NUMBER)
			{
				ca[p++] = fixWindows1252Char(parseCharCode(ca, j, i - j));
			}
			else
			{
				char named = EntityTable.lookupEntity(new String(ca, j, i - j));
				if(named == (char)0)
				{
					// could not decode; copy the '&' and the name unchanged
					j--;
					int count = i - j;
					System.arraycopy(ca, j, ca, p, count);
					p += count;
				}
				else
				{
					ca[p++] = named;
				}
			}
		}
		else if(istate == ST_ENTITY)
		{
			ca[p++] = '&';
		}
		return(p-start);
	}

	/**
	 * Replaces Windows 1252 punctuation codes with plain ASCII characters.
	 */
	static char fixWindows1252Char(char c)
	{
		if(c == 149)
		{
			c = '.';
		}
		else if(c == 145)
		{
			c = '`';
		}
		else if(c == 146)
		{
			c = '\'';
		}
		else if(c >= 147 && c <= 148)
		{
			c = '"';
		}
		else if(c == 151 || c == 150)
		{
			c = '-';
		}
		return(c);
	}

	/**
	 * Returns the enclosing Frame object for a Component object.
	 * @param c Component to find the enclosing Frame for.
	 * @return The enclosing Frame, if any.
	 */
	public static Frame getEnclosingFrame(Component c)
	{
		while(c != null && !(c instanceof Frame))
		{
			c = c.getParent();
		}
		return((Frame)c);
	}

	/**
	 * Returns the BrowserView container enclosing the container specified, or the container itself.
	 * @param cont Container to start the search from.
	 * @return BrowserView enclosing cont, or null if none.
	 */
	public static BrowserView findEnclosingPanel(Container cont)
	{
		while(cont != null)
		{
			if(cont instanceof BrowserView)
			{
				return((BrowserView)cont);
			}
			cont = cont.getParent();
		}
		return(null);
	}

	/**
	 * Returns the enclosing viewer for this object.
	 * @param cont The container to search out from.
	 * @return The DocumentViewer this control is contained within.
	 */
	public static DocumentViewer findEnclosingViewer(Container cont)
	{
		Container parent;

		parent = cont.getParent();
		while(parent != null)
		{
			if((parent) instanceof DocumentViewer)
			{
				return((DocumentViewer)parent);
			}
			parent = parent.getParent();
		}
		return(null);
	}

	/**
	 * Calculates the hash for an attribute or tag name -- crude but fast and effective.
	 * @param text String containing the name to hash.
	 * @return The hash value of the string.
	 */
	static int hashName(String text)
	{
		int val, ch, i, hash = 0;
		int len = text.length();

		for(i=0; i < len; i++)
		{
			ch = text.charAt(i);
			val = (ch >= 'a' ? ch - 96 : ch - 64);
			hash += (val << i) + (val << 7);
		}
		return(hash & 0x7fffffff);
	}

	/**
	 * Calculates the hash for an attribute or tag name -- crude but fast and effective.
	 * This method takes the n characters at start and returns the hash for that set of
	 * characters.
	 *
	 * @param text The array of characters to hash.
	 * @param start Starting index within text to hash.
	 * @param n Number of characters to hash.
	 * @return The hash value of the characters passed.
	 */
	public static int hashChars(char[] text, int start, int n)
	{
		int val, ch, i, hash = 0;
		int end = start + n;

		for(i = start; i < end; i++)
		{
			ch = text[i];
			val = (ch >= 'a' ? ch - 96 : ch - 64);
			hash += (val << (i - start)) + (val << 7);
		}
		return(hash & 0x7fffffff);
	}

	/**
	 * Pre-built table of HTML tags for speedy lookup.
	 */
	static ObjectHashMap tagNames = new ObjectHashMap(133);
	static
	{
		tagNames.putHashed(hashName("img"), "img");
		tagNames.putHashed(hashName("style"), "style");
		tagNames.putHashed(hashName("title"), "title");
		tagNames.putHashed(hashName("a"), "a");
		tagNames.putHashed(hashName("b"), "b");
		tagNames.putHashed(hashName("i"), "i");
		tagNames.putHashed(hashName("p"), "p");
		tagNames.putHashed(hashName("br"), "br");
		tagNames.putHashed(hashName("center"), "center");
		tagNames.putHashed(hashName("div"), "div");
		tagNames.putHashed(hashName("font"), "font");
		tagNames.putHashed(hashName("input"), "input");
		tagNames.putHashed(hashName("select"), "select");
		tagNames.putHashed(hashName("option"), "option");
		tagNames.putHashed(hashName("tr"), "tr");
		tagNames.putHashed(hashName("td"), "td");
		tagNames.putHashed(hashName("th"), "th");
		tagNames.putHashed(hashName("h1"), "h1");
		tagNames.putHashed(hashName("h2"), "h2");
		tagNames.putHashed(hashName("h3"), "h3");
		tagNames.putHashed(hashName("h4"), "h4");
		tagNames.putHashed(hashName("h5"), "h5");
		tagNames.putHashed(hashName("h6"), "h6");
		tagNames.putHashed(hashName("hr"), "hr");
		tagNames.putHashed(hashName("li"), "li");
		tagNames.putHashed(hashName("dl"), "dl");
		tagNames.putHashed(hashName("dd"), "dd");
		tagNames.putHashed(hashName("dt"), "dt");
		tagNames.putHashed(hashName("big"), "big");
		tagNames.putHashed(hashName("applet"), "applet");
		tagNames.putHashed(hashName("param"), "param");
		tagNames.putHashed(hashName("form"), "form");
		tagNames.putHashed(hashName("button"), "button");
		tagNames.putHashed(hashName("ol"), "ol");
		tagNames.putHashed(hashName("ul"), "ul");
		tagNames.putHashed(hashName("table"), "table");
		tagNames.putHashed(hashName("small"), "small");
		tagNames.putHashed(hashName("strike"), "strike");
		tagNames.putHashed(hashName("html"), "html");
		tagNames.putHashed(hashName("body"), "body");
		tagNames.putHashed(hashName("nobr"), "nobr");
		tagNames.putHashed(hashName("pre"), "pre");
		tagNames.putHashed(hashName("head"), "head");
		tagNames.putHashed(hashName("frameset"), "frameset");
		tagNames.putHashed(hashName("frame"), "frame");
		tagNames.putHashed(hashName("iframe"), "iframe");
		tagNames.putHashed(hashName("noframes"), "noframes");
		tagNames.putHashed(hashName("map"), "map");
		tagNames.putHashed(hashName("area"), "area");
		tagNames.putHashed(hashName("base"), "base");
		tagNames.putHashed(hashName("basefont"), "basefont");
		tagNames.putHashed(hashName("link"), "link");
		tagNames.putHashed(hashName("meta"), "meta");
		tagNames.putHashed(hashName("sub"), "sub");
		tagNames.putHashed(hashName("sup"), "sup");
		tagNames.putHashed(hashName("tt"), "tt");
		tagNames.putHashed(hashName("u"), "u");
		tagNames.putHashed(hashName("cite"), "cite");
		tagNames.putHashed(hashName("code"), "code");
		tagNames.putHashed(hashName("em"), "em");
		tagNames.putHashed(hashName("kbd"), "kbd");
		tagNames.putHashed(hashName("samp"), "samp");
		tagNames.putHashed(hashName("strong"), "strong");
		tagNames.putHashed(hashName("var"), "var");
		tagNames.putHashed(hashName("dir"), "dir");
		tagNames.putHashed(hashName("textarea"), "textarea");
		tagNames.putHashed(hashName("menu"), "menu");
		tagNames.putHashed(hashName("caption"), "caption");
		tagNames.putHashed(hashName("col"), "col");
		tagNames.putHashed(hashName("noscript"), "noscript");
		tagNames.putHashed(hashName("object"), "object");
		tagNames.putHashed(hashName("script"), "script");
		tagNames.putHashed(hashName("address"), "address");
		tagNames.putHashed(hashName("blockquote"), "blockquote");
		tagNames.putHashed(hashName("q"), "q");
		tagNames.putHashed(hashName("span"), "span");
		tagNames.putHashed(hashName("spacer"), "spacer");
		tagNames.putHashed(hashName("br/"), "br");
	}

    /**
     * Indent level for each tag.
     */
    static ObjectHashMap tagLevels = new ObjectHashMap(67);
    static
	{
		tagLevels.putHashed(hashName("p"), new Integer(5));
		tagLevels.putHashed(hashName("center"), new Integer(8));
		tagLevels.putHashed(hashName("div"), new Integer(8));
		tagLevels.putHashed(hashName("select"), new Integer(2));
		tagLevels.putHashed(hashName("option"), new Integer(1));
		tagLevels.putHashed(hashName("tr"), new Integer(14));
		tagLevels.putHashed(hashName("td"), new Integer(10));
		tagLevels.putHashed(hashName("th"), new Integer(10));
		tagLevels.putHashed(hashName("h1"), new Integer(4));
		tagLevels.putHashed(hashName("h2"), new Integer(4));
		tagLevels.putHashed(hashName("h3"), new Integer(4));
		tagLevels.putHashed(hashName("h4"), new Integer(4));
		tagLevels.putHashed(hashName("h5"), new Integer(4));
		tagLevels.putHashed(hashName("h6"), new Integer(4));
		tagLevels.putHashed(hashName("li"), new Integer(6));
		tagLevels.putHashed(hashName("dl"), new Integer(7));
		tagLevels.putHashed(hashName("dd"), new Integer(7));
		tagLevels.putHashed(hashName("dt"), new Integer(8));
		tagLevels.putHashed(hashName("ol"), new Integer(10));
		tagLevels.putHashed(hashName("ul"), new Integer(6));
		tagLevels.putHashed(hashName("body"), new Integer(18));
		tagLevels.putHashed(hashName("nobr"), new Integer(8));
		tagLevels.putHashed(hashName("pre"), new Integer(4));
		tagLevels.putHashed(hashName("frameset"), new Integer(20));
		tagLevels.putHashed(hashName("noframes"), new Integer(20));
		tagLevels.putHashed(hashName("caption"), new Integer(14));
		tagLevels.putHashed(hashName("address"), new Integer(8));
		tagLevels.putHashed(hashName("blockquote"), new Integer(8));
		tagLevels.putHashed(hashName("span"), new Integer(1));
		tagLevels.putHashed(hashName("dir"), new Integer(10));
		tagLevels.putHashed(hashName("menu"), new Integer(10));

		tagLevels.putHashed(hashName("head"), new Integer(-1));
		tagLevels.putHashed(hashName("title"), new Integer(-5));
		tagLevels.putHashed(hashName("script"), new Integer(-5));
		tagLevels.putHashed(hashName("style"), new Integer(-5));
	}

	/**
	 * Returns the HTML tag name if it is found in the token passed.
	 * @param token Buffer containing representation of the HTML tag to check (whole tag, less the start and end '<' '>' chars).
	 * @param start Starting index in single-byte char array to start looking.
	 * @param n Number of bytes to look for in the token, starting at start.
	 * @return The tag name if it is found, else null.
	 */
	public static String lookupTag(char[] token, int start, int n)
	{
		int key;

		key = HtmlUtil.hashChars(token, start, n);
		return((String)tagNames.get(key));
	}

	/**
	 * Returns the HTML attribute name if it is found in the token passed.
	 * @param token Buffer containing representation of the HTML tag to check (whole tag, less the start and end '<' '>' chars).
	 * @param start Starting index in single-byte char array to start looking.
	 * @param n Number of bytes to look for in the token, starting at start.
	 * @return The attribute name if it is found, else null.
	 */
	public static String lookupAttribute(char[] token, int start, int n)
	{
		int key;

		key = HtmlUtil.hashChars(token, start, n);
		return((String)attributeNames.get(key));
	}

	/**
	 * Returns the indent level for this tag name.
	 * @param tagName The tag name to look up the level for.
	 * @return The indent level for the tag passed, or 0 if it has none.
	 */
	public static int tagLevel(String tagName)
	{
		int key = HtmlUtil.hashName(tagName);
		Integer level = (Integer)tagLevels.get(key);
		return(level == null ? 0 : level.intValue());
	}

	/**
	 * Pre-built table of HTML attributes for speedy lookup.
	 */
	static ObjectHashMap attributeNames = new ObjectHashMap(128);
	static
	{
		attributeNames.putHashed(hashName("alink"), "alink");
		attributeNames.putHashed(hashName("background"), "background");
		attributeNames.putHashed(hashName("bgcolor"), "bgcolor");
		attributeNames.putHashed(hashName("leftmargin"), "leftmargin");
		attributeNames.putHashed(hashName("link"), "link");
		attributeNames.putHashed(hashName("onmouseover"), "onmouseover");
		attributeNames.putHashed(hashName("onmouseout"), "onmouseout");
		attributeNames.putHashed(hashName("onblur"), "onblur");
		attributeNames.putHashed(hashName("onfocus"), "onfocus");
		attributeNames.putHashed(hashName("onload"), "onload");
		attributeNames.putHashed(hashName("onunload"), "onunload");
		attributeNames.putHashed(hashName("text"), "text");
		attributeNames.putHashed(hashName("topmargin"), "topmargin");
		attributeNames.putHashed(hashName("vlink"), "vlink");
		attributeNames.putHashed(hashName("border"), "border");
		attributeNames.putHashed(hashName("bordercolor"), "bordercolor");
		attributeNames.putHashed(hashName("cols"), "cols");
		attributeNames.putHashed(hashName("frameborder"), "frameborder");
		attributeNames.putHashed(hashName("framespacing"), "framespacing");
		attributeNames.putHashed(hashName("rows"), "rows");
		attributeNames.putHashed(hashName("marginheight"), "marginheight");
		attributeNames.putHashed(hashName("marginwidth"), "marginwidth");
		attributeNames.putHashed(hashName("noresize"), "noresize");
		attributeNames.putHashed(hashName("style"), "style");
		attributeNames.putHashed(hashName("src"), "src");
		attributeNames.putHashed(hashName("scrolling"), "scrolling");
		attributeNames.putHashed(hashName("href"), "href");
		attributeNames.putHashed(hashName("target"), "target");
		attributeNames.putHashed(hashName("color"), "color");
		attributeNames.putHashed(hashName("face"), "face");
		attributeNames.putHashed(hashName("size"), "size");
		attributeNames.putHashed(hashName("action"), "action");
		attributeNames.putHashed(hashName("class"), "class");
		attributeNames.putHashed(hashName("name"), "name");
		attributeNames.putHashed(hashName("id"), "id");
		attributeNames.putHashed(hashName("type"), "type");
		attributeNames.putHashed(hashName("content"), "content");
		attributeNames.putHashed(hashName("http-equiv"), "http-equiv");
		attributeNames.putHashed(hashName("coords"), "coords");
		attributeNames.putHashed(hashName("shape"), "shape");
		attributeNames.putHashed(hashName("cite"), "cite");
		attributeNames.putHashed(hashName("datetime"), "datetime");
		attributeNames.putHashed(hashName("enctype"), "enctype");
		attributeNames.putHashed(hashName("method"), "method");
		attributeNames.putHashed(hashName("onreset"), "onreset");
		attributeNames.putHashed(hashName("onsubmit"), "onsubmit");
		attributeNames.putHashed(hashName("disabled"), "disabled");
		attributeNames.putHashed(hashName("value"), "value");
		attributeNames.putHashed(hashName("onclick"), "onclick");
		attributeNames.putHashed(hashName("checked"), "checked");
		attributeNames.putHashed(hashName("maxlength"), "maxlength");
		attributeNames.putHashed(hashName("align"), "align");
		attributeNames.putHashed(hashName("multiple"), "multiple");
		attributeNames.putHashed(hashName("selected"), "selected");
		attributeNames.putHashed(hashName("alt"), "alt");
		attributeNames.putHashed(hashName("width"), "width");
		attributeNames.putHashed(hashName("height"), "height");
		attributeNames.putHashed(hashName("hspace"), "hspace");
		attributeNames.putHashed(hashName("vspace"), "vspace");
		attributeNames.putHashed(hashName("usemap"), "usemap");
		attributeNames.putHashed(hashName("ismap"), "ismap");
		attributeNames.putHashed(hashName("compact"), "compact");
		attributeNames.putHashed(hashName("start"), "start");
		attributeNames.putHashed(hashName("cellpadding"), "cellpadding");
		attributeNames.putHashed(hashName("cellspacing"), "cellspacing");
		attributeNames.putHashed(hashName("valign"), "valign");
		attributeNames.putHashed(hashName("nowrap"), "nowrap");
		attributeNames.putHashed(hashName("colspan"), "colspan");
		attributeNames.putHashed(hashName("rowspan"), "rowspan");
		attributeNames.putHashed(hashName("archive"), "archive");
		attributeNames.putHashed(hashName("code"), "code");
		attributeNames.putHashed(hashName("codebase"), "codebase");
		attributeNames.putHashed(hashName("language"), "language");
		attributeNames.putHashed(hashName("clear"), "clear");
		attributeNames.putHashed(hashName("noshade"), "noshade");
		attributeNames.putHashed(hashName("visibility"), "visibility");
		attributeNames.putHashed(hashName("webcore"), "webcore");
		attributeNames.putHashed(hashName("user"), "user");
		attributeNames.putHashed(hashName("rel"), "rel");
		attributeNames.putHashed(hashName("onselect"), "onselect");
		attributeNames.putHashed(hashName("transparency"), "transparency");
		attributeNames.putHashed(hashName("object"), "object");
		attributeNames.putHashed(hashName("hidden"), "hidden");
		attributeNames.putHashed(hashName("classid"), "classid");
		attributeNames.putHashed(hashName("char"), "char");
		attributeNames.putHashed(hashName("span"), "span");
		attributeNames.putHashed(hashName("axis"), "axis");
		attributeNames.putHashed(hashName("onabort"), "onabort");
		attributeNames.putHashed(hashName("onerror"), "onerror");
		attributeNames.putHashed(hashName("label"), "label");
		attributeNames.putHashed(hashName("wrap"), "wrap");
		attributeNames.putHashed(hashName("loop"), "loop");
		attributeNames.putHashed(hashName("onchange"), "onchange");
	}

} // end of class HtmlUtil
