/*
 * Holds the lookup data an HTML reader relies on, plus small helpers around it. A static
 * initializer fills three tables when the class loads: color names to AWT colors, tag names to
 * HtmlTag descriptors, and attribute names to their canonical strings. Tags and attributes are
 * keyed only by the integer from hashName, and the char-array lookups rehash with hashChars, so
 * text scanned from a buffer finds the same entries without building a String. Two entity decoders
 * rewrite a char buffer in place with a four-state machine: one streams text and runs of nbsp to a
 * TextSink, the other returns the new length. The remaining helpers read text from URLs, parse
 * numbers and colors with zero or null on failure, build lower-case roman numerals and walk AWT
 * parent chains.
 */
package com.quavatec.html;

import com.quavatec.util.IntTable;
import com.quavatec.xml.EntityDecoder;
import com.quavatec.xml.gui.CmxComponent;
import com.quavatec.xml.gui.GuiComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

/**
 * Various static tables, maps, and utilities.
 */
public final class HtmlTables
	{
	/**
	 * Stores HtmlTag elements indexed by tag name hashcode.
	 */
	static IntTable tagTable = new IntTable(133);

	static IntTable scratchTable = new IntTable(67);
	
	/**
	 * Stores attribute names indexed by hashcode.
	 */
	static IntTable attributeTable = new IntTable(128);
	
	private static String lastName = null;
	
	/**
	 * Shared by both decoders, which treat a (char)0 result from decode as an unknown name and
	 * copy that reference through as written.
	 */
	static EntityDecoder entityTable = EntityDecoder.forMimeType("text/html");
    
    /**
     * Indexed by decimal place: 0 is ones, 1 tens, 2 hundreds, 3 thousands. toNumeralCode also
     * reads numeralUnits[place + 1] for a digit 9, so a 9 in the tens place gives "xc".
     */
    static final String[] numeralUnits = { "i", "x", "c", "m" }; 
    /**
     * Holds the five-of-this-place letters under the same index as numeralUnits; the thousands
     * slot is a single space.
     */
    static final String[] numeralFives = { "v", "l", "d", " " };

	/**
	 * States used while decoding entities.
	 */
	static final int FINDING_AMPERSAND = 0;
	/**
	 * Entered right after a '&'. A '#' or a digit starts a numeric reference, a space writes "& "
	 * back as text, and any other char starts a name.
	 */
	static final int DECODING_REF = 1;
	/**
	 * Collects a run of decimal digits. The first non-digit ends it and is read again as text,
	 * unless that char is ';'.
	 */
	static final int DECODING_CODE = 2;
	/**
	 * Collects an entity name until '&', ';' or a space ends it.
	 */
	static final int DECODING_NAME = 3;
    
	/**
	 * Maps a color name to its java.awt.Color value.
	 */
	static Hashtable namedColors;


	/**
	 * Depends on tagTable and attributeTable already existing, which holds only because their
	 * initialisers appear above this block in textual order; moving them below it would cause a
	 * NullPointerException at class load.
	 */
	static
		{
		// Keys are lower-case only. parseColor lower-cases its argument before the lookup, but
		// getNamedColor passes the name through as given, so "Red" finds nothing there. The
		// Hashtable grows past its initial capacity as the entries below are added.
		namedColors = new Hashtable(24);
		// The sixteen basic names come first. Black, gray, white, red, yellow and blue reuse the
		// AWT constants rather than new Color instances.
		namedColors.put("black", Color.black);
		namedColors.put("silver", new Color(0xB6, 0xB6, 0xB6));
		namedColors.put("gray", Color.gray);
		namedColors.put("white", Color.white);
		namedColors.put("maroon", new Color(0x80, 0, 0));
		namedColors.put("red", Color.red);
		namedColors.put("purple", new Color(0x80, 0, 0x80));
		namedColors.put("fuchsia", new Color(0xff, 0, 0xff));
		namedColors.put("green", new Color(0, 0x80, 0));
		namedColors.put("lime", new Color(0, 0xff, 0));
		namedColors.put("olive", new Color(0x80, 0x80, 0));
		namedColors.put("yellow", Color.yellow);
		namedColors.put("navy", new Color(0, 0, 0x80));
		namedColors.put("blue", Color.blue);
		namedColors.put("teal", new Color(0, 0x80, 0x80));
		namedColors.put("aqua", new Color(0, 0xff, 0xff));
		
		// Extended names. darkgray/darkgrey, darkslategray/darkslategrey and slategray/slategrey
		// each map to equal colors, while gray, dimgray and lightslategray exist only in the gray
		// spelling.
		namedColors.put("aliceblue", new Color(0xF0, 0xF8, 0xFF));
		namedColors.put("antiquewhite", new Color(0xFA, 0xEB, 0xD7));
		namedColors.put("aquamarine", new Color(0x7F, 0xFF, 0xD4));
		namedColors.put("azure", new Color(0xF0, 0xFF, 0xFF));
		namedColors.put("beige", new Color(0xF5, 0xF5, 0xDC));
		namedColors.put("bisque", new Color(0xFF, 0xE4, 0xC4));
		namedColors.put("blanchedalmond", new Color(0xFF, 0xEB, 0xCD));
		namedColors.put("blueviolet", new Color(0x8A, 0x2B, 0xE2));
		namedColors.put("brown", new Color(0xA5, 0x2A, 0x2A));
		namedColors.put("burlywood", new Color(0xDE, 0xB8, 0x87));
		namedColors.put("cadetblue", new Color(0x5F, 0x9E, 0xA0));
		namedColors.put("chartreuse", new Color(0x7F, 0xFF, 0x00));
		namedColors.put("chocolate", new Color(0xD2, 0x69, 0x1E));
		namedColors.put("coral", new Color(0xFF, 0x7F, 0x50));
		namedColors.put("cornflowerblue", new Color(0x64, 0x95, 0xED));
		namedColors.put("cornsilk", new Color(0xFF, 0xF8, 0xDC));
		namedColors.put("crimson", new Color(0xDC, 0x14, 0x3C));
		namedColors.put("cyan", new Color(0x00, 0xFF, 0xFF));
		namedColors.put("darkblue", new Color(0x00, 0x00, 0x8B));
		namedColors.put("darkcyan", new Color(0x00, 0x8B, 0x8B));
		namedColors.put("darkgoldenrod", new Color(0xB8, 0x86, 0x0B));
		namedColors.put("darkgray", new Color(0xA9, 0xA9, 0xA9));
		namedColors.put("darkgreen", new Color(0x00, 0x64, 0x00));
		namedColors.put("darkgrey", new Color(0xA9, 0xA9, 0xA9));
		namedColors.put("darkkhaki", new Color(0xBD, 0xB7, 0x6B));
		namedColors.put("darkmagenta", new Color(0x8B, 0x00, 0x8B));
		namedColors.put("darkolivegreen", new Color(0x55, 0x6B, 0x2F));
		namedColors.put("darkorange", new Color(0xFF, 0x8C, 0x00));
		namedColors.put("darkorchid", new Color(0x99, 0x32, 0xCC));
		namedColors.put("darkred", new Color(0x8B, 0x00, 0x00));
		namedColors.put("darksalmon", new Color(0xE9, 0x96, 0x7A));
		namedColors.put("darkseagreen", new Color(0x8F, 0xBC, 0x8F));
		namedColors.put("darkslateblue", new Color(0x48, 0x3D, 0x8B));
		namedColors.put("darkslategray", new Color(0x2F, 0x4F, 0x4F));
		namedColors.put("darkslategrey", new Color(0x2F, 0x4F, 0x4F));
		namedColors.put("darkturquoise", new Color(0x00, 0xCE, 0xD1));
		namedColors.put("darkviolet", new Color(0x94, 0x00, 0xD3));
		namedColors.put("deeppink", new Color(0xFF, 0x14, 0x93));
		namedColors.put("deepskyblue", new Color(0x00, 0xBF, 0xFF));
		namedColors.put("dimgray", new Color(0x69, 0x69, 0x69));
		namedColors.put("dodgerblue", new Color(0x1E, 0x90, 0xFF));
		namedColors.put("firebrick", new Color(0xB2, 0x22, 0x22));
		namedColors.put("floralwhite", new Color(0xFF, 0xFA, 0xF0));
		namedColors.put("forestgreen", new Color(0x22, 0x8B, 0x22));
		namedColors.put("gainsboro", new Color(0xDC, 0xDC, 0xDC));
		namedColors.put("ghostwhite", new Color(0xF8, 0xF8, 0xFF));
		namedColors.put("gold", new Color(0xFF, 0xD7, 0x00));
		namedColors.put("goldenrod", new Color(0xDA, 0xA5, 0x20));
		namedColors.put("greenyellow", new Color(0xAD, 0xFF, 0x2F));
		namedColors.put("honeydew", new Color(0xF0, 0xFF, 0xF0));
		namedColors.put("hotpink", new Color(0xFF, 0x69, 0xB4));
		namedColors.put("indianred", new Color(0xCD, 0x5C, 0x5C));
		namedColors.put("indigo", new Color(0x4B, 0x00, 0x82));
		namedColors.put("ivory", new Color(0xFF, 0xFF, 0xF0));
		namedColors.put("khaki", new Color(0xF0, 0xE6, 0x8C));
		namedColors.put("lavender", new Color(0xE6, 0xE6, 0xFA));
		namedColors.put("lavenderblush", new Color(0xFF, 0xF0, 0xF5));
		namedColors.put("lawngreen", new Color(0x7C, 0xFC, 0x00));
		namedColors.put("lemonchiffon", new Color(0xFF, 0xFA, 0xCD));
		namedColors.put("lightblue", new Color(0xAD, 0xD8, 0xE6));
		namedColors.put("lightcoral", new Color(0xF0, 0x80, 0x80));
		namedColors.put("lightcyan", new Color(0xE0, 0xFF, 0xFF));
		namedColors.put("lightgoldenrodyellow", new Color(0xFA, 0xFA, 0xD2));
		namedColors.put("lightgreen", new Color(0x90, 0xEE, 0x90));
		namedColors.put("lightpink", new Color(0xFF, 0xB6, 0xC1));
		namedColors.put("lightsalmon", new Color(0xFF, 0xA0, 0x7A));
		namedColors.put("lightseagreen", new Color(0x20, 0xB2, 0xAA));
		namedColors.put("lightskyblue", new Color(0x87, 0xCE, 0xFA));
		namedColors.put("lightslategray", new Color(0x77, 0x88, 0x99));
		namedColors.put("lightsteelblue", new Color(0xB0, 0xC4, 0xDE));
		namedColors.put("lightyellow", new Color(0xFF, 0xFF, 0xE0));
		namedColors.put("limegreen", new Color(0x32, 0xCD, 0x32));
		namedColors.put("linen", new Color(0xFA, 0xF0, 0xE6));
		namedColors.put("magenta", new Color(0xFF, 0x00, 0xFF));
		namedColors.put("mediumaquamarine", new Color(0x66, 0xCD, 0xAA));
		namedColors.put("mediumblue", new Color(0x00, 0x00, 0xCD));
		namedColors.put("mediumorchid", new Color(0xBA, 0x55, 0xD3));
		namedColors.put("mediumpurple", new Color(0x93, 0x70, 0xDB));
		namedColors.put("mediumseagreen", new Color(0x3C, 0xB3, 0x71));
		namedColors.put("mediumslateblue", new Color(0x7B, 0x68, 0xEE));
		namedColors.put("mediumspringgreen", new Color(0x00, 0xFA, 0x9A));
		namedColors.put("mediumturquoise", new Color(0x48, 0xD1, 0xCC));
		namedColors.put("mediumvioletred", new Color(0xC7, 0x15, 0x85));
		namedColors.put("midnightblue", new Color(0x19, 0x19, 0x70));
		namedColors.put("mintcream", new Color(0xF5, 0xFF, 0xFA));
		namedColors.put("mistyrose", new Color(0xFF, 0xE4, 0xE1));
		namedColors.put("moccasin", new Color(0xFF, 0xE4, 0xB5));
		namedColors.put("navajowhite", new Color(0xFF, 0xDE, 0xAD));
		namedColors.put("oldlace", new Color(0xFD, 0xF5, 0xE6));
		namedColors.put("olivedrab", new Color(0x6B, 0x8E, 0x23));
		namedColors.put("orange", new Color(0xFF, 0xA5, 0x00));
		namedColors.put("orangered", new Color(0xFF, 0x45, 0x00));
		namedColors.put("orchid", new Color(0xDA, 0x70, 0xD6));
		namedColors.put("palegoldenrod", new Color(0xEE, 0xE8, 0xAA));
		namedColors.put("palegreen", new Color(0x98, 0xFB, 0x98));
		namedColors.put("paleturquoise", new Color(0xAF, 0xEE, 0xEE));
		namedColors.put("palevioletred", new Color(0xDB, 0x70, 0x93));
		namedColors.put("papayawhip", new Color(0xFF, 0xEF, 0xD5));
		namedColors.put("peachpuff", new Color(0xFF, 0xDA, 0xB9));
		namedColors.put("peru", new Color(0xCD, 0x85, 0x3F));
		namedColors.put("pink", new Color(0xFF, 0xC0, 0xCB));
		namedColors.put("plum", new Color(0xDD, 0xA0, 0xDD));
		namedColors.put("powderblue", new Color(0xB0, 0xE0, 0xE6));
		namedColors.put("rosybrown", new Color(0xBC, 0x8F, 0x8F));
		namedColors.put("royalblue", new Color(0x41, 0x69, 0xE1));
		namedColors.put("saddlebrown", new Color(0x8B, 0x45, 0x13));
		namedColors.put("salmon", new Color(0xFA, 0x80, 0x72));
		namedColors.put("sandybrown", new Color(0xF4, 0xA4, 0x60));
		namedColors.put("seagreen", new Color(0x2E, 0x8B, 0x57));
		namedColors.put("seashell", new Color(0xFF, 0xF5, 0xEE));
		namedColors.put("sienna", new Color(0xA0, 0x52, 0x2D));
		namedColors.put("skyblue", new Color(0x87, 0xCE, 0xEB));
		namedColors.put("slateblue", new Color(0x6A, 0x5A, 0xCD));
		namedColors.put("slategray", new Color(0x70, 0x80, 0x90));
		namedColors.put("slategrey", new Color(0x70, 0x80, 0x90));
		namedColors.put("snow", new Color(0xFF, 0xFA, 0xFA));
		namedColors.put("springgreen", new Color(0x00, 0xFF, 0x7F));
		namedColors.put("steelblue", new Color(0x46, 0x82, 0xB4));
		namedColors.put("tan", new Color(0xD2, 0xB4, 0x8C));
		namedColors.put("thistle", new Color(0xD8, 0xBF, 0xD8));
		namedColors.put("tomato", new Color(0xFF, 0x63, 0x47));
		namedColors.put("turquoise", new Color(0x40, 0xE0, 0xD0));
		namedColors.put("violet", new Color(0xEE, 0x82, 0xEE));
		namedColors.put("wheat", new Color(0xF5, 0xDE, 0xB3));
		namedColors.put("whitesmoke", new Color(0xF5, 0xF5, 0xF5));
		namedColors.put("yellowgreen", new Color(0x9A, 0xCD, 0x32));


		// Each HtmlTag is stored under hashName of its own name. The integer and the two flags
		// pass to HtmlTag unchanged, and tags of one group share values: h1 to h6 all get 4, and
		// tr, caption, tbody, thead and tfoot all get 14.
		tagTable.put(hashName("img"), new HtmlTag("img", 0, false, true));
		tagTable.put(hashName("style"), new HtmlTag("style", -5, false, false));
		tagTable.put(hashName("title"), new HtmlTag("title", -5, false, false));
		
		tagTable.put(hashName("a"), new HtmlTag("a", 0, true, false));
		tagTable.put(hashName("b"), new HtmlTag("b", 0, true, false));
		tagTable.put(hashName("i"), new HtmlTag("i", 0, true, false));
		tagTable.put(hashName("p"), new HtmlTag("p", 5, false, false));
		tagTable.put(hashName("br"), new HtmlTag("br", 0, false, true));
		tagTable.put(hashName("center"), new HtmlTag("center", 8, false, false));
		
		// The descriptor is configured before insertion, and the table keeps this same object, so
		// later lookups see the non-nestable setting. div, font, ul and table are the four entries
		// marked this way.
		HtmlTag divTag = new HtmlTag("div", 8, false, false);
		divTag.setNestable(false);
		tagTable.put(hashName("div"), divTag);
		
		HtmlTag fontTag = new HtmlTag("font", 0, true, false);
		fontTag.setNestable(false);
		tagTable.put(hashName("font"), fontTag);
		
		tagTable.put(hashName("input"), new HtmlTag("input", 0, false, true));
		tagTable.put(hashName("select"), new HtmlTag("select", 2, false, false));
		tagTable.put(hashName("option"), new HtmlTag("option", 1, false,  false));
		tagTable.put(hashName("tr"), new HtmlTag("tr", 14, false, false));
		tagTable.put(hashName("td"), new HtmlTag("td", 12, false, false));
		tagTable.put(hashName("th"), new HtmlTag("th", 12, false, false));
		tagTable.put(hashName("h1"), new HtmlTag("h1", 4, false, false));
		tagTable.put(hashName("h2"), new HtmlTag("h2", 4, false, false));
		tagTable.put(hashName("h3"), new HtmlTag("h3", 4, false, false));
		tagTable.put(hashName("h4"), new HtmlTag("h4", 4, false, false));
		tagTable.put(hashName("h5"), new HtmlTag("h5", 4, false, false));
		tagTable.put(hashName("h6"), new HtmlTag("h6", 4, false, false));
		tagTable.put(hashName("hr"), new HtmlTag("hr", 0, false, true));
		tagTable.put(hashName("li"), new HtmlTag("li", 6, false, false));
		tagTable.put(hashName("dl"), new HtmlTag("dl", 7, false, false));
		tagTable.put(hashName("dd"), new HtmlTag("dd", 7, false, false));
		tagTable.put(hashName("dt"), new HtmlTag("dt", 8, false, false));
		tagTable.put(hashName("big"), new HtmlTag("big", 0, true, false));
		tagTable.put(hashName("applet"), new HtmlTag("applet", 0, false, false));
		tagTable.put(hashName("param"), new HtmlTag("param", 0, false, true));
		tagTable.put(hashName("form"), new HtmlTag("form", 0, false, false));
		tagTable.put(hashName("button"), new HtmlTag("button", 0, false, false));
		tagTable.put(hashName("ol"), new HtmlTag("ol", 10, false, false));

		HtmlTag ulTag = new HtmlTag("ul", 6, false, false);
		ulTag.setNestable(false);
		tagTable.put(hashName("ul"), ulTag);
		
		HtmlTag tableTag = new HtmlTag("table", 18, false, false);
		tableTag.setNestable(false);
		tagTable.put(hashName("table"), tableTag);

		tagTable.put(hashName("small"), new HtmlTag("small", 0, true, false));
		tagTable.put(hashName("strike"), new HtmlTag("strike", 0, true, false));
		tagTable.put(hashName("html"), new HtmlTag("html", 20, false, false));
		tagTable.put(hashName("body"), new HtmlTag("body", 18, false, false));
		tagTable.put(hashName("nobr"), new HtmlTag("nobr", 8, true, false));
		tagTable.put(hashName("pre"), new HtmlTag("pre", 4, false, false));
		tagTable.put(hashName("head"), new HtmlTag("head", -1, false, false));
		tagTable.put(hashName("frameset"), new HtmlTag("frameset", 20, false, false));
		tagTable.put(hashName("frame"), new HtmlTag("frame", 0, false, true));
		tagTable.put(hashName("noframes"), new HtmlTag("noframes", 20, false, false));
		tagTable.put(hashName("map"), new HtmlTag("map", 0, false, false));
		tagTable.put(hashName("area"), new HtmlTag("area", 0, false, true));
		tagTable.put(hashName("base"), new HtmlTag("base", 0, false, true));
		tagTable.put(hashName("basefont"), new HtmlTag("basefont", 0, false, true));
		tagTable.put(hashName("link"), new HtmlTag("link", 0, false, true));
		tagTable.put(hashName("meta"), new HtmlTag("meta", 0, false, true));
		tagTable.put(hashName("sub"), new HtmlTag("sub", 0, false, false));
		tagTable.put(hashName("sup"), new HtmlTag("sup", 0, false, false));
		tagTable.put(hashName("tt"), new HtmlTag("tt", 0, true, false));
		tagTable.put(hashName("u"), new HtmlTag("u", 0, true, false));
		tagTable.put(hashName("cite"), new HtmlTag("cite", 0, true, false));
		tagTable.put(hashName("code"), new HtmlTag("code", 0, true, false));
		tagTable.put(hashName("em"), new HtmlTag("em", 0, true, false));
		tagTable.put(hashName("kbd"), new HtmlTag("kbd", 0, true, false));
		tagTable.put(hashName("samp"), new HtmlTag("samp", 0, true, false));
		tagTable.put(hashName("strong"), new HtmlTag("strong", 0, true, false));
		tagTable.put(hashName("dir"), new HtmlTag("dir", 10, false, false));
		tagTable.put(hashName("textarea"), new HtmlTag("textarea", 0, false, false));
		tagTable.put(hashName("menu"), new HtmlTag("menu", 10, false, false));
		tagTable.put(hashName("caption"), new HtmlTag("caption", 14, false, false));
		tagTable.put(hashName("tbody"), new HtmlTag("tbody", 14, false, false));
		tagTable.put(hashName("thead"), new HtmlTag("thead", 14, false, false));
		tagTable.put(hashName("tfoot"), new HtmlTag("tfoot", 14, false, false));
		tagTable.put(hashName("embed"), new HtmlTag("embed", 0, false, false));
		tagTable.put(hashName("noscript"), new HtmlTag("noscript", 0, false, false));
		tagTable.put(hashName("object"), new HtmlTag("object", 0, false, false));
		tagTable.put(hashName("script"), new HtmlTag("script", -5, false, false));
		tagTable.put(hashName("address"), new HtmlTag("address", 8, false, false));
		tagTable.put(hashName("blockquote"), new HtmlTag("blockquote", 8, false, false));
		tagTable.put(hashName("iframe"), new HtmlTag("iframe", 0, false, false));
		tagTable.put(hashName("span"), new HtmlTag("span", 0, true, false));
		tagTable.put(hashName("spacer"), new HtmlTag("spacer", 0, false, true));
		
		// Self-closed form of br.
		tagTable.put(hashName("br/"), new HtmlTag("br", 0, false, true));

		// Any char run whose hash equals a listed name's hash gets that listed string back,
		// because only the hash is compared.
		attributeTable.put(hashName("alink"), "alink");
		attributeTable.put(hashName("background"), "background");
		attributeTable.put(hashName("bgcolor"), "bgcolor");
		attributeTable.put(hashName("leftmargin"), "leftmargin");
		attributeTable.put(hashName("link"), "link");
		attributeTable.put(hashName("onmouseover"), "onmouseover");
		attributeTable.put(hashName("onmouseout"), "onmouseout");
		attributeTable.put(hashName("onmouseup"), "onmouseup");
		attributeTable.put(hashName("onmousedown"), "onmousedown");
		attributeTable.put(hashName("onblur"), "onblur");
		attributeTable.put(hashName("onfocus"), "onfocus");
		attributeTable.put(hashName("onload"), "onload");
		attributeTable.put(hashName("onunload"), "onunload");
		attributeTable.put(hashName("text"), "text");
		attributeTable.put(hashName("topmargin"), "topmargin");
		attributeTable.put(hashName("vlink"), "vlink");
		attributeTable.put(hashName("border"), "border");
		attributeTable.put(hashName("bordercolor"), "bordercolor");
		attributeTable.put(hashName("cols"), "cols");
		attributeTable.put(hashName("frameborder"), "frameborder");
		attributeTable.put(hashName("framespacing"), "framespacing");
		attributeTable.put(hashName("rows"), "rows");
		attributeTable.put(hashName("marginheight"), "marginheight");
		attributeTable.put(hashName("marginwidth"), "marginwidth");
		attributeTable.put(hashName("noresize"), "noresize");
		attributeTable.put(hashName("style"), "style");
		attributeTable.put(hashName("src"), "src");
		attributeTable.put(hashName("scrolling"), "scrolling");
		attributeTable.put(hashName("href"), "href");
		attributeTable.put(hashName("target"), "target");
		attributeTable.put(hashName("color"), "color");
		attributeTable.put(hashName("face"), "face");
		attributeTable.put(hashName("size"), "size");
		attributeTable.put(hashName("action"), "action");
		attributeTable.put(hashName("class"), "class");
		attributeTable.put(hashName("name"), "name");
		attributeTable.put(hashName("id"), "id");
		attributeTable.put(hashName("type"), "type");
		attributeTable.put(hashName("content"), "content");
		attributeTable.put(hashName("http-equiv"), "http-equiv");
		attributeTable.put(hashName("coords"), "coords");
		attributeTable.put(hashName("shape"), "shape");
		attributeTable.put(hashName("cite"), "cite");
		attributeTable.put(hashName("datetime"), "datetime");
		attributeTable.put(hashName("enctype"), "enctype");
		attributeTable.put(hashName("method"), "method");
		attributeTable.put(hashName("onreset"), "onreset");
		attributeTable.put(hashName("onsubmit"), "onsubmit");
		attributeTable.put(hashName("disabled"), "disabled");
		attributeTable.put(hashName("value"), "value");
		attributeTable.put(hashName("onclick"), "onclick");
		attributeTable.put(hashName("checked"), "checked");
		attributeTable.put(hashName("maxlength"), "maxlength");
		attributeTable.put(hashName("align"), "align");
		attributeTable.put(hashName("multiple"), "multiple");
		attributeTable.put(hashName("selected"), "selected");
		attributeTable.put(hashName("alt"), "alt");
		attributeTable.put(hashName("width"), "width");
		attributeTable.put(hashName("height"), "height");
		attributeTable.put(hashName("hspace"), "hspace");
		attributeTable.put(hashName("vspace"), "vspace");
		attributeTable.put(hashName("usemap"), "usemap");
		attributeTable.put(hashName("ismap"), "ismap");
		attributeTable.put(hashName("compact"), "compact");
		attributeTable.put(hashName("start"), "start");
		attributeTable.put(hashName("cellpadding"), "cellpadding");
		attributeTable.put(hashName("cellspacing"), "cellspacing");
		attributeTable.put(hashName("valign"), "valign");
		attributeTable.put(hashName("nowrap"), "nowrap");
		attributeTable.put(hashName("colspan"), "colspan");
		attributeTable.put(hashName("rowspan"), "rowspan");
		attributeTable.put(hashName("archive"), "archive");
		attributeTable.put(hashName("code"), "code");
		attributeTable.put(hashName("codebase"), "codebase");
		attributeTable.put(hashName("language"), "language");
		attributeTable.put(hashName("clear"), "clear");
		attributeTable.put(hashName("noshade"), "noshade");
		attributeTable.put(hashName("visibility"), "visibility");
		attributeTable.put(hashName("webcore"), "webcore");
		attributeTable.put(hashName("user"), "user");
		attributeTable.put(hashName("rel"), "rel");
		attributeTable.put(hashName("onselect"), "onselect");
		attributeTable.put(hashName("transparency"), "transparency");
		attributeTable.put(hashName("object"), "object");
		attributeTable.put(hashName("hidden"), "hidden");
		attributeTable.put(hashName("classid"), "classid");
		attributeTable.put(hashName("char"), "char");
		attributeTable.put(hashName("span"), "span");
		attributeTable.put(hashName("axis"), "axis");
		attributeTable.put(hashName("onabort"), "onabort");
		attributeTable.put(hashName("onerror"), "onerror");
		attributeTable.put(hashName("label"), "label");
		attributeTable.put(hashName("wrap"), "wrap");
		attributeTable.put(hashName("loop"), "loop");
		attributeTable.put(hashName("onchange"), "onchange");
		}

	public HtmlTables() {}

	/**
	 * Writes the whole array to the named file, replacing any existing content, with the platform
	 * default encoding. Any failure to open, write or close is swallowed, so the caller cannot
	 * tell whether the file was written.
	 */
	public static void writeFile(String locName, char[] c)
		{
		try
			{
			// Created outside the inner try, so close runs only on a writer that exists, and it
			// still runs when write throws.
			FileWriter writer = new FileWriter(locName);
			try
				{ writer.write(c); }
			finally
				{ writer.close(); }
			}
		catch (Exception e) { }
		}
	
	/**
	 * Resolves relative against base with the standard java.net.URL rules, then reads the result
	 * through readText. A combination that cannot form a URL returns null, the same as a failed
	 * read.
	 */
	public static String fetchRelative(URL base, String relative)
		{
		URL url = null;
		String resultText = null;
		
		try
			{
			url = new URL(base, relative);
			resultText = readText(url);
			}
		catch (Exception e) { }
		
		return resultText;
		}
	
	/**
	 * Read and return the contents of the document at the
	 * specified url.
	 */
	public static String readText(URL url)
		{
		// Returns null on any failure, including one part-way through the stream, because
		// resultText is set only after the whole stream has been read.
		String resultText = null;
		InputStreamReader reader = null;
		
		try
			{
			// No charset is given, so bytes are decoded with the platform default charset.
			reader = new InputStreamReader(url.openStream());
			char[] chars = new char[4096];
			int n  = 0;
			
			StringBuffer buffer = new StringBuffer();
			// Reads in chunks of 4096 chars and appends only the n chars each read actually
			// returned; -1 marks the end of the stream.
			while ((n = reader.read(chars, 0, 4096)) != -1)
				buffer.append(chars, 0, n);
			
			resultText = buffer.toString();
			}
		catch (Exception e) { }
		finally
			{
			// Errors from close are ignored, so they cannot replace the text already read.
			try
				{
				if (reader != null)
					reader.close();
				}
			
			catch (Exception e) { }
			}
		
		return resultText;
		}

	/**
	 * Uses the same read loop as readText but takes an absolute location string. A malformed
	 * location throws inside the try, so the method returns null.
	 */
	public static String fetchText(String location)
		{
		String resultText = null;
		InputStreamReader reader = null;
		
		try
			{
			URL url = new URL(location);
			reader = new InputStreamReader(url.openStream());
			char[] chars = new char[4096];
			int n  = 0;
			
			StringBuffer buffer = new StringBuffer();
			while ((n = reader.read(chars, 0, 4096)) != -1)
				buffer.append(chars, 0, n);
			
			resultText = buffer.toString();
			}
		catch (Exception e) { }
		finally
			{
			try
				{
				if (reader != null)
					reader.close();
				}
			
			catch (Exception e) { }
			}
		
		return resultText;
		}

	/**
	 * A convenience method to parse an integer and to return 0
	 * if any error occurs.
	 */
	public static int parseInt(String s)
		{
		// Integer.parseInt does not trim, so " 5" gives 0. It throws NumberFormatException on
		// null, so null gives 0 as well.
		int result = 0;
		
		try
			{ result = Integer.parseInt(s); }
		catch (Exception e) { }
		
		return result;
		}
	
	public static float parseFloat(String s)
		{
		// Float.valueOf trims surrounding whitespace and accepts forms such as "1.5" or "1e3".
		// Anything else, including null, leaves the result at 0.
		float result = 0;
		
		try
			{ result = Float.valueOf(s).floatValue(); }
		catch (Exception e) { }
		
		return result;
		}

	/**
	 * Parses an integer that may contain a percentage sign,
	 * such as: "50%".  A percentage is returned negated.
	 */
	public static int parsePercentInt(String s)
		{
		int index = s.indexOf('%');
		if (index != -1)
			s = s.substring(0, index);
		
		int result = 0;
		
		try
			{ result = Integer.parseInt(s); }
		catch (Exception e) { }

		return result;
		}
	
	/**
	 * Parses the integer portion before a period, such as: 12.345.
	 * Without a period, the last character is dropped.
	 */
	public static int parseIntPrefix(String s)
		{
		// With no period, the last char is taken as a suffix: "50%" gives 50, "12.9" gives 12 and
		// "7" gives 0, since "" cannot be parsed. The substring calls run outside the try, so s
		// must be non-null and non-empty.
		int index = s.indexOf('.');
		String whole = null;
		if (index != -1)
			whole = s.substring(0, index);
		else
			whole = s.substring(0, s.length() - 1);
		
		int result = 0;
		
		try
			{ result = Integer.parseInt(whole); }
		catch (Exception e) { }
		
		return result;
		}
	
	/**
	 * A leading sign makes the number an offset from 1000: "+2" gives 1002, "-3" gives 997, and an
	 * unsigned "5" stays 5. An empty string, null, or a non-number after the sign all give 0
	 * through the catch.
	 */
	public static int parseSignedOffset(String s)
		{
		int result = 0;
		
		try
			{ 
			char sign = s.charAt(0);
			if (sign == '+' || sign == '-')
				s = s.substring(1);
			
			result = Integer.parseInt(s);
			
			if (sign == '+' || sign == '-')
				{ result = (sign == '+') ? 1000 + result : 1000 - result; }
			}
		catch (Exception e) { }
		
		return result;
		}
	
	/**
	 * Builds the numeral one decimal place at a time, from ones upward, putting each place's
	 * letters in front of result. For 1994: ones 4 gives "iv", tens 9 "xc", hundreds 9 "cm" and
	 * thousands 1 "m", so the result is "mcmxciv". A zero digit adds nothing, so 0 returns an
	 * empty string, and a negative x matches no case and returns one too.
	 */
	public static String toNumeralCode(int x)
		{
		// Anything larger than 4400 will cause problems.
		if (x >= 4400)
			return "";
		
		String result = "";

		// Four passes cover ones through thousands; the x /= 10 after each pass shifts the next
		// place into x % 10.
		for (int place = 0; place < 4; place++)
			{
			switch (x % 10)
				{
				// A 9 pairs this place's unit with the next place's unit, as in "ix" for the ones
				// place.
				case 9:
					result = numeralUnits[place] + numeralUnits[place + 1] + result;
					break;
					
				// Digits 6 to 8 start with this place's five-letter and add one to three units;
				// for example, 8 in the tens place gives "lxxx".
				case 8:
					result = numeralFives[place] + numeralUnits[place] +
						numeralUnits[place] + numeralUnits[place] + result;
					break;
					
				case 7:
					result = numeralFives[place] + numeralUnits[place] + numeralUnits[place] + result;
					break;
					
				case 6:
					result = numeralFives[place] + numeralUnits[place] + result;
					break;
					
				case 5:
					result = numeralFives[place] + result;
					break;
					
				// A 4 puts the unit in front of the five-letter, as in "xl" for the tens place.
				case 4:
					result = numeralUnits[place] + numeralFives[place] + result;
					break;
					
				case 3:
					result = numeralUnits[place] + numeralUnits[place] + numeralUnits[place] + result;
					break;

				case 2:
					result = numeralUnits[place] + numeralUnits[place] + result;
					break;

				case 1:
					result = numeralUnits[place] + result;
					break;
				}
			
			x /= 10;
			}
		
		return result;
		}
	
	/**
	 * Parses a 6 hex-digit color value and returns the corresponding awt color.  If the color string
	 * has the wrong length, then Color.white is returned; if it cannot be decoded, null is returned.
	 */
	public static Color parseHexColor(String color)
		{
		// A 6-character string is used unchanged. Otherwise it is trimmed, and a 5-character
		// result gets a trailing "0", so " abc12 " becomes "abc120". The length checks run outside
		// the try, so color must be non-null.
		Color result = null;
		
		if (color.length() != 6)
			{
			color = color.trim();
			if (color.length() == 5)
				color = color.concat("0");
			else if (color.length() != 6)
				return Color.white;
			}
		
		// Color.decode reads "0x" and the six digits as one hex integer, giving red, green and
		// blue in that order; for example, "ff8000" gives 255, 128, 0.
		String spec = "0x" + color;
		
		try
			{ result = Color.decode(spec); }
		catch (Exception e) { }
		
		return result;
		}
	
	/**
	 * A leading '#' goes to parseHexColor, so "#abc" yields white because of its length. Otherwise
	 * named colors are tried before hex, so a six-letter name such as "orange" never reaches
	 * Color.decode, while "FF0000" does. Null or empty input throws inside the try, so the method
	 * returns null.
	 */
	public static Color parseColor(String color)
		{
		Color result = null;

		try
			{
			if (color.charAt(0) == '#')
				result = parseHexColor(color.substring(1));
			else
				{
				result = (Color) namedColors.get(color.toLowerCase());
				
				if (result == null && color.length() == 6)
					result = Color.decode("0x" + color);
				}
			}
		catch (Exception e) { }

		return result;
		}

	/**
	 * Returns the Color value of the named color, such as: black.
	 */
	public static Color getNamedColor(String name)
		{ return (Color) namedColors.get(name); }

	/**
	 * A plain scan: at each position holding the pattern's first char, it compares forward. It
	 * returns the first n at which every pattern char matches inside text[0, textLen). For text
	 * "abcabd", pattern "abd" and start 0, the result is 3. A match that would run past textLen
	 * stops with cmpLen below charLen and is rejected. chars must be non-empty because chars[0] is
	 * read up front.
	 */
	public static int indexOfChars(char[] text, int textLen, char[] chars, int start)
		{
		int result = -1;
		
		int charLen = chars.length;
		char first = chars[0];
		int n = 0;
		int cmpLen = 0;
		
		for (n = start; n < textLen; n++)
			{
			if (text[n] == first)
				{
				for (cmpLen = 1; cmpLen < charLen && n + cmpLen < textLen; cmpLen++)
					{
					if (text[n + cmpLen] != chars[cmpLen])
						break;
					}
				
				if (cmpLen == charLen)
					return n;
				}
			}
		
		return result;
		}
	
	/**
	 * Accepts digits through Character.isDigit, and a to f in either case.
	 */
	static boolean isHexDigit(char c)
		{ return Character.isDigit(c) || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'); }
	
	static char parseHexChars(char[] chars, int index, int len)
		{
		int n = index;
		int end = index + len;
		char result = 0;
		char c;
		
		while (n < end)
			{
			c = chars[n++];
			result *= 10;
			
			if (c >= '0' && c <= '9')
				result += c - '0';
			else if (c >= 'A' && c <= 'F')
				result += c - 'A';
			else if (c >= 'a' && c <= 'f')
				result += c - 'a';
			}
		
		return result;
		}
	
	/**
	 * Decodes by compacting chars in place: outIndex never passes the read index n, so output
	 * never overwrites unread input. Non-breaking spaces are not written into the array. Each run
	 * of them becomes one emit call with a count and the flag true, and the text between runs goes
	 * out as separate segments that start at lastIndex. Sink calls follow document order, and the
	 * first len chars are overwritten.
	 */
	public static void decodeEntities(TextSink sink, char[] chars, int len)
		{
		int state = FINDING_AMPERSAND;
		int startIndex = 0;
		int n = 0, outIndex = 0;
		int lastIndex = 0;
		char c;
		int nbspCount = 0;
		int segLen = 0;
		
		// Moves straight to the first '&'. Text before it needs no change, so output starts there.
		// With no '&' at all, n and outIndex both end at len, and the final flush emits the text
		// unchanged.
		while (n < len)
			{ if (chars[n++] == '&') { n--; break; } }
		
		outIndex = n;
		while (n < len)
			{
			c = chars[n++];
			
			switch (state)
				{
				case DECODING_NAME:
					{
					// The terminator is chars[n - 1], which is why the name length is n -
					// startIndex - 1.
					if (c != '&' && c != ';' && c != ' ')
						continue;
					
					String name = new String(chars, startIndex, n - startIndex - 1);
					// String literals are interned, so after intern the == test against "nbsp"
					// compares content.
					name = name.intern();
					if (name == "nbsp")
						{
						// Flush the current data.
						segLen = outIndex - lastIndex;
						if (segLen > 0)
							sink.emit(chars, lastIndex, segLen, false);
						
						nbspCount++;
						// Moving outIndex up to the read position starts a new segment there.
						// Everything before lastIndex has already been sent, so the gap left in
						// the array is never emitted. For "a&nbsp;b": "a" is emitted, after ';'
						// both indices become 7, and 'b' is preceded by emit(null, 0, 1, true).
						lastIndex = outIndex = (c == ';') ? n : n - 1;
						startIndex = 0;
						state = FINDING_AMPERSAND;
						break;
						}

					// Every other name goes to the shared decoder.
					char equiv = entityTable.decode(name);
					if (equiv == (char) 0)
						{
						// Unknown entity: keep it as written.
						chars[outIndex++] = '&';
						// Copies the name and its terminator, from startIndex through n - 1, after
						// the '&' written above. When the terminator is '&' it opens the next
						// reference, so outIndex-- removes that copy again.
						for (int k = startIndex; k < n; k++)
							chars[outIndex++] = chars[k];
						
						if (c == '&')
							outIndex--;
						}
					else
						chars[outIndex++] = equiv;

					startIndex = 0;
					// A '&' terminator has already begun the next reference, so the machine
					// resumes at DECODING_REF instead of searching for one.
					state = (c == '&') ? DECODING_REF : FINDING_AMPERSAND;
					}
					break;
					
				case DECODING_CODE:
					{
					if (!Character.isDigit(c))
						{
						// The digit run is chars[startIndex] through chars[n - 2]. A terminator
						// other than ';' is unread by n--, so FINDING_AMPERSAND copies it, or
						// opens a new reference if it is '&'.
						char decoded = parseHexChars(chars, startIndex, n - startIndex - 1);
						if (c != ';')
							n--;
						
						decoded = fixWindowsChar(decoded);
						
						// Decoded control characters are dropped rather than written, including
						// the 0 that an empty digit run yields.
						if (!Character.isISOControl(decoded))
							chars[outIndex++] = decoded;
						
						startIndex = 0;
						state = FINDING_AMPERSAND;
						}
					}
					break;
					
				case DECODING_REF:
					{
					if (c == '#')
						{
						// The '#' is skipped so the digits start just after it. A bare digit right
						// after '&' also starts a numeric reference, so "&65;" decodes like
						// "&#65;".
						startIndex = n;
						state = DECODING_CODE;
						}
					else if (c >= '0' && c <= '9')
						{
						startIndex = n - 1;
						state = DECODING_CODE;
						}
					else if (c == ' ')
						{
						// A '&' followed by a space is plain text and is written back unchanged.
						chars[outIndex++] = '&';
						chars[outIndex++] = ' ';
						state = FINDING_AMPERSAND;
						}
					else
						{
						startIndex = n - 1;
						state = DECODING_NAME;
						}
					}
					break;
					
				case FINDING_AMPERSAND:
					{ 
					if (c == '&')
						state = DECODING_REF;
					else
						{
						// The pending nbsp run is emitted before the first ordinary char that
						// follows it, so the run stays ahead of that text.
						if (nbspCount > 0)
							{
							sink.emit(null, 0, nbspCount, true);
							nbspCount = 0;
							}
						
						chars[outIndex++] = c;
						}
					}
					break;
				}
			}
		
		// We have reached the end.  Fix up  the trailing entity.
		if (startIndex != 0)
			{
			// The '&' always comes before startIndex, so startIndex is never 0 while a reference
			// is open, and 0 safely means none is open. A trailing digit run has no terminator, so
			// all remaining chars are decoded.
			if (state == DECODING_CODE)
				{
				char decoded = parseHexChars(chars, startIndex, n - startIndex);
				chars[outIndex++] = fixWindowsChar(decoded);
				}
			else
				{
				String name = new String(chars, startIndex, n - startIndex);
				char equiv = entityTable.decode(name);
				if (equiv == (char) 0)
					{
					// An unknown trailing name is copied back with its '&': startIndex-- steps
					// back onto it. System.arraycopy handles the overlap because source and target
					// are the same array.
					startIndex--;
					int count = n - startIndex;
					System.arraycopy(chars, startIndex, chars, outIndex, count);
					outIndex += count;
					}
				else
					chars[outIndex++] = equiv;
				}
			}
		
		// A lone '&' at the very end was consumed but never written; this puts it back.
		if (state == DECODING_REF)
			chars[outIndex++] = '&';

		// Send any nbsp's to the sink.
		if (nbspCount > 0)
			sink.emit(null, 0, nbspCount, true);
		// With no nbsp pending this always emits, including a zero-length segment for empty input;
		// after a trailing nbsp run, only text past lastIndex is sent.
		if (nbspCount == 0 || outIndex > lastIndex)
			{
			// Flush any chars since we last flushed (i.e., chars
			// that occured after the last nbsp).
			sink.emit(chars, lastIndex, outIndex - lastIndex, false);
			}
		}
	
	/**
	 * Decodes html entities in the range [start, start + len) in the specified char array.
	 * This method decodes entities in place inside the given array, instead of emitting them
	 * to a TextSink.
	 * @return The new length of the decoded text in the input array.
	 */
	public static int decodeEntitiesInPlace(char[] chars, int start, int len)
		{
		// Runs the same state machine as decodeEntities on chars[start, start + len), but nbsp is
		// decoded by entityTable like any other name. For start 0, len 7 and "a&#65;b", the array
		// begins "aAb" and the method returns 3. Chars after the returned length, up to start +
		// len, are leftover input.
		int state = FINDING_AMPERSAND;
		int startIndex = 0;
		int n = 0, outIndex = 0;
		char c;
		
		n = start;
		int end = n + len;
		while (n < end)
			{ if (chars[n++] == '&') { n--; break; } }
		
		outIndex = n;
		while (n < end)
			{
			c = chars[n++];
			
			switch (state)
				{
				case DECODING_NAME:
					{
					if (c != '&' && c != ';' && c != ' ')
						continue;
					
					String name = new String(chars, startIndex, n - startIndex - 1);
					char equiv = entityTable.decode(name);
					if (equiv == (char) 0)
						{
						// Unknown entity: keep it as written.
						chars[outIndex++] = '&';
						for (int k = startIndex; k < n; k++)
							chars[outIndex++] = chars[k];
						
						if (c == '&')
							outIndex--;
						}
					else
						chars[outIndex++] = equiv;
					
					startIndex = 0;
					state = (c == '&') ? DECODING_REF : FINDING_AMPERSAND;
					}
					break;
					
				case DECODING_CODE:
					{
					if (!Character.isDigit(c))
						{
						char decoded = parseHexChars(chars, startIndex, n - startIndex - 1);
						if (c != ';')
							n--;
						
						decoded = fixWindowsChar(decoded);
						
						if (!Character.isISOControl(decoded))
							chars[outIndex++] = decoded;
						
						startIndex = 0;
						state = FINDING_AMPERSAND;
						}
					}
					break;
					
				case DECODING_REF:
					{
					if (c == '#')
						{
						startIndex = n;
						state = DECODING_CODE;
						}
					else if (c >= '0' && c <= '9')
						{
						startIndex = n - 1;
						state = DECODING_CODE;
						}
					else if (c == ' ')
						{
						chars[outIndex++] = '&';
						chars[outIndex++] = ' ';
						state = FINDING_AMPERSAND;
						}
					else
						{
						startIndex = n - 1;
						state = DECODING_NAME;
						}
					}
					break;
					
				case FINDING_AMPERSAND:
					{ 
					if (c == '&')
						state = DECODING_REF;
					else
						{
						chars[outIndex++] = c;
						}
					}
					break;
				}
			}
		
		// We have reached the end.  Fix up  the trailing entity.
		if (startIndex != 0)
			{
			// As in decodeEntities, startIndex is above 0 while a reference is open, because its
			// '&' comes first.
			if (state == DECODING_CODE)
				{
				char decoded = parseHexChars(chars, startIndex, n - startIndex);
				chars[outIndex++] = fixWindowsChar(decoded);
				}
			else
				{
				String name = new String(chars, startIndex, n - startIndex);
				char equiv = entityTable.decode(name);
				if (equiv == (char) 0)
					{
					startIndex--;
					int count = n - startIndex;
					System.arraycopy(chars, startIndex, chars, outIndex, count);
					outIndex += count;
					}
				else
					chars[outIndex++] = equiv;
				}
			}
		
		if (state == DECODING_REF)
			chars[outIndex++] = '&';

		// The length counts from start, not from 0 of the array.
		return outIndex - start;
		}
	
	/**
	 * Maps Windows punctuation characters (0x91-0x97) to
	 * plain ASCII equivalents.
	 */
	static char fixWindowsChar(char c)
		{
		// Only decoded numeric references pass through here. "&#147;" becomes a plain double quote
		// because 147 is 0x93, and values outside 0x91 to 0x97 come back unchanged.
		if (c == (char) 0x95)
			c = '.';
		else if (c == (char) 0x91)
			c = '`';
		else if (c == (char) 0x92)
			c = '\'';
		else if (c >= (char) 0x93 && c <= (char) 0x94)
			c = '\"';
		else if (c == (char) 0x97 || c == (char) 0x96)
			c = '-';
		
		return c;
		}
	
	/**
	 * Finds the first Frame ancestor of the specified component, or null
	 * if no such component can be found.
	 */
	public static Frame getFrame(Component comp)
		{
		// Starts with comp itself, so a Frame passed in is returned as is; null input returns
		// null.
		Component parent = comp;
		while (parent != null && !(parent instanceof Frame))
			parent = parent.getParent();
		
		return (Frame) parent;
		}
	
	/**
	 * Finds and returns the nearest GuiComponent ancestor.
	 */
	public static GuiComponent findGuiAncestor(Container comp)
		{
		GuiComponent node = null;
		
		// Checks comp itself first, so a GuiComponent argument is its own result; null input
		// returns null.
		for (Component cmp = comp; cmp != null; cmp = cmp.getParent())
			{
			if (cmp instanceof GuiComponent)
				{
				node = (GuiComponent) cmp;
				break;
				}
			}
		
		return node;
		}

	/**
	 * Finds and returns the nearest CmxComponent ancestor.
	 */
	public static CmxComponent findCmxAncestor(Container comp)
		{
		CmxComponent node = null;

		// Unlike findGuiAncestor, the search starts at the parent, so comp is never its own
		// result, and comp must be non-null.
		for (Component cmp = comp.getParent(); cmp != null; cmp = cmp.getParent())
			{
			if (cmp instanceof CmxComponent)
				{
				node = (CmxComponent) cmp;
				break;
				}
			}
			
		return node;
		}
	
	/**
	 * Computes a hashcode value for a tag or attribute name.  The result equals
	 * hashChars over the same characters.
	 */
	static int hashName(String word)
		{
		int hashCode = 0;
		int len = word.length();
		int x;
		
		for (int n = 0; n < len; n++)
			{
			// Letters map to 1 to 26 in either case. Chars below 'a' that are not upper-case
			// letters, such as '/', '-' or digits, give negative codes, which is why "br/" gets
			// its own key.
			if (word.charAt(n) >= 'a')
				x = word.charAt(n) - ('a' - 0x01);
			else
				x = word.charAt(n) - ('A' - 0x01);
			
			// Each code x adds (x << n) + (x << 7). For "br": b (x=2) adds 2 + 256 and r (x=18)
			// adds 36 + 2304, a total of 2598. The mask then clears the sign bit, so keys are
			// never negative.
			hashCode += (x << n) + (x << 7);
			}
		
		return (hashCode & 0x7FFFFFFF);
		}
	
	public static int hashChars(char[] chars, int start, int len)
		{
		int hashCode = 0;
		int end = start + len;
		int x;
		
		for (int n = start; n < end; n++)
			{
			if (chars[n] >= 'a')
				x = chars[n] - ('a' - 0x01);
			else
				x = chars[n] - ('A' - 0x01);
			
			// Shifting by n - start rather than n makes the result independent of where the name
			// sits in the buffer, which lets char-array lookups find entries stored by hashName.
			hashCode += (x << (n - start)) + (x << 7);
			}
		
		return (hashCode & 0x7FFFFFFF);
		}
	
	public static HtmlTag lookupTagChars(char[] chars, int off, int len)
		{
		// Only the hash is compared, and letter case is ignored, so the chars "TD" find the td
		// entry.
		int hash = hashChars(chars, off, len);
		return (HtmlTag) tagTable.get(hash);
		}
	
	public static HtmlTag lookupTag(String name)
		{
		// Goes through hashName, so "TABLE" and "table" reach the same entry.
		int hash = hashName(name);
		return (HtmlTag) tagTable.get(hash);
		}

	public static String lookupAttribute(char[] chars, int off, int len)
		{
		// Returns the stored literal, so callers get the lower-case spelling even when the source
		// used upper case.
		int hash = hashChars(chars, off, len);
		return (String) attributeTable.get(hash);
		}
	
	public static int getTagKind(String name)
		{
		int hash = hashName(name);
		// The lookup result is dereferenced directly, so name must be one of the registered tags.
		return ((HtmlTag) tagTable.get(hash)).getKind();
		}
	}
