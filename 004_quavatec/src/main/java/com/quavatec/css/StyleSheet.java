package com.quavatec.css;

import com.quavatec.browser.Environment;
import com.quavatec.html.HtmlUtil;
import com.quavatec.util.GrowableArray;
import com.quavatec.util.MultiHashtable;
import com.quavatec.xml.dom.Node;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Models a css stylesheet, though not necessarily one from an external source.
 *  The default browser stylesheet is also implemented as a StyleSheet, and parsed
 *  by a CssParser.
 *
 * @see CssParser
 **/
public class StyleSheet {

	// index styles by selector, including tag name
	static MultiHashtable defaultIndex = new MultiHashtable();

	// class variables for default style sheets
	static Hashtable defaultStyleMap = new Hashtable();
	static GrowableArray defaultProperties = new GrowableArray();

	// hardcoded default css styles
	static final String DEFAULT_STYLE = 
		"h1 {"+
		"font-size: 28pt; font-weight: bold; margin-top: 10pt; margin-bottom: 10pt"+
		"}"+  

		"h2 {"+
		"font-size: 22pt; font-weight: bold; margin-top: 10pt; margin-bottom: 10pt"+
		"}"+   

		"h3 {"+
		"font-size: 18pt; font-weight: bold; margin-top: 10pt; margin-bottom: 10pt"+
		"}"+

		"h4 {"+
		"font-size: 14pt; font-weight: bold; margin-top: 10pt; margin-bottom: 10pt"+
		"}"+

		"h5 {"+
		"font-size: 12pt; font-weight: bold; margin-top: 10pt; margin-bottom: 10pt"+
		"}"+

		"h6 {"+
		"font-size: 10pt; font-weight: bold; margin-top: 10pt; margin-bottom: 10pt"+
		"}"+

		"blockquote {"+
		"margin: 10pt 2em  1.3em;"+
		"}"+

		"pre {"+
		"font-family: courier; margin-top: 1.3em; margin-bottom: 1.3em"+
		"}"+

		"p "+" {"+
		"margin-bottom: 1.3em; margin-top: 1.3em"+
		"}"+

		"center, caption "+" {"+
		"text-align: center"+
		"}"+

		"th {"+
		"text-align:center; font-weight: bold"+
		"}"+

		"tr {"+
		"vertical-align:middle"+
		"}"+

		"a {"+
		"text-decoration: underline"+
		"}"+

		"a:focus {"+
		"background-color:#d0d0ff; border: solid 1px #e0a000"+
		"}"+
		
		"body {"+
		"color: black; margin-left: 5pt; margin-top: 5pt; margin-right:5pt;" +
		"}"+

		"i, em, cite {"+
		"font-style: italic"+
		"}"+

		"ul, ol, dir, menu {"+
		"margin-top: 1.3em; margin-bottom: 1.3em; margin-left: 3em;"+
		"}"+

		"ul, dir, menu {"+
		"list-style-type:disc"+
		"}"+
		
		"td > ul {"+
		"margin-top:0pt;"+
		"}"+

		"ul ul {"+
		"margin-top:0pt; margin-bottom:0pt; list-style-type:circle;"+
		"}"+

		"ul ul ul {" +
		"list-style-type:square;" +
		"}" +

		"dd{"+
		"margin-left: 3em;" +
		"}" +

		"li {"+
		"margin-left: 1em; list-style-type:disc"+
		"}"+

		"dl {"+
		"margin-top: 1.3em; margin-bottom: 1.3em; clear: all"+
		"}"+

		"dd > dl {"+
		"margin-top: 0pt"+
		"}"+

		"ul > li, ol > li, dd > li {"+
		"margin-left: 0pt;"+
		"}"+

		"hr {" +
		"margin: 5pt 0pt; border: 1px inset gray"+
		"}" +

		"b, strong {"+
		"font-weight: bold"+
		"}"+

		"code, kbd, samp, var, tt {"+
		"font-family: courier"+
		"}"+

		"strike {"+
		"text-decoration:line-through"+
		"}"+

		"u {"+
		"text-decoration:underline"+
		"}"+

		"sub {"+
		"vertical-align:sub" +
		"}"+

		"sup {"+
		"vertical-align:super" +
		"}"+

		"big {"+
		"font-size:large" +
		"}"+

		"small {"+
		"font-size:smaller" +
		"}"+

		"html, body, div, p, h1, h2, h3, h4, h5, h6, ul, ol, dl, dt, dd, dir, menu, blockquote, pre, center, address, hr, noframes, form, noscript, fieldset {"+
		"display: block"+
		"}"+

		"li { display: list-item } table { display: table } tr { display: table-row } td, th { display: table-cell }"+
		"tbody { display: table-row-group } thead { display: table-header-group } tfoot { display: table-footer-group }"+
		"caption { display: table-caption } head, title, style, script, meta, link, base { display: none }";


	/**
	 *  Fetch stylesheets and read them in.
	 */
	static {
		String defaultStyle = null;

		// first fetch the defaultstyle url specified in the env
		String defaultStyleUrl = Environment.getProperty( "default_style" );
		if ( defaultStyleUrl != null ) {
			try { 
				defaultStyle = HtmlUtil.readUrl( new URL( defaultStyleUrl ) );                      
			} catch ( Exception ex ) {}
		}

		// use internal style sheet if no url or if we couldn't load it
		if ( defaultStyle == null ) defaultStyle = DEFAULT_STYLE;

		// now parse the style
		CssParser cp = new CssParser( defaultIndex, defaultStyleMap, defaultProperties );
		ImportFetcher imf = new ImportFetcher( cp, true );
		imf.parseText( defaultStyle );
	}


	// member variables
	String name;
	MultiHashtable selectorIndex;   // index selectors by name 
	Hashtable styleMap;    			// index properties by selector
	GrowableArray properties = (GrowableArray)defaultProperties.clone();

	boolean caseInsensitive;

	Hashtable computedStyles;


	public StyleSheet( String name ) throws CloneNotSupportedException {
		this.name = name;

		// create indexes for css properties
		initialize( defaultIndex, defaultStyleMap );
		caseInsensitive = true;
	}

	public String getName() { return name; }

	private void initialize( MultiHashtable index, Hashtable si ) {
		selectorIndex = (MultiHashtable)index.clone();

		// copy the style indexes so we don't share objects w/ defaults
		styleMap = new Hashtable();
		Enumeration<?> selectors = si.keys();
		while ( selectors.hasMoreElements() ) {
			Object sel = selectors.nextElement();
			PropertyMap p = (PropertyMap)si.get( sel );
			styleMap.put( sel, new PropertyMap( p ) );
		}
	}


	public void setSelectorIndex( MultiHashtable selectorIndex ) {
		this.selectorIndex = selectorIndex;
	}

	public MultiHashtable getSelectorIndex() {
		return selectorIndex;
	}

	public void setStyleMap( Hashtable styleMap ) {
		this.styleMap = styleMap;
	}

	public Hashtable getStyleMap() {
		return styleMap;
	}

	public GrowableArray getProperties() {
		return properties;
	}

	public void setName( String name ) {
	}

	public void applyStyles( Node node ) {

		// apply the rules for this tag
		Vector<?> pv;
		int tc = (pv = selectorIndex.getVector( node.getTagName() ))==null ? 0 : pv.size();
		if ( tc > 0 ) applyRuleList( node, pv, tc );

		// get any styles referencing this id
		String id = node.getAttribute( "id" );
		if ( id != null ) {
			if ( caseInsensitive ) id = id.toLowerCase();
			int ic = (pv = selectorIndex.getVector( id ))==null ? 0 : pv.size();
			if ( ic > 0 ) applyIndexed( node, pv, ic );
		}

		// get any styles referencing this classname
		String className = node.getAttribute( "class" );
		if ( className != null ) {
			if ( caseInsensitive ) className = className.toLowerCase();

			int cc = (pv = selectorIndex.getVector( className ))==null ? 0 : pv.size();
			if ( cc > 0 ) applyIndexed( node, pv, cc );
		}

		// apply rules indexed with "*"
		int ac = (pv = selectorIndex.getVector( "*" ))==null ? 0 : pv.size();
		if ( ac > 0 ) applyRuleList( node, pv, ac );
	}

	/**
	 * Apply a vector of rules to a node.
	 *
	 * @param node the node to match
	 * @param rules the vector of rules
	 * @param ruleCount the number of rules in the vector
	 */
	void applyRuleList( Node node, Vector<?> rules, int ruleCount ) {
		for ( int i = 0; i < ruleCount; ) {
			Selector rule = (Selector)rules.elementAt( i++ );
			if ( rule.matches( node ) ) {

				// get the propertyMap and merge with old attributes
				node.ensureUserData().assignFrom( (PropertyMap)styleMap.get( rule ), rule.getSpecificity() );
			}
		}
	}

	private void applyIndexed( Node node, Vector<?> tv, int tsize ) {

		// loop through selectors, match against xml node
		for ( int i = 0; i < tsize; ) {
			Selector rule = (Selector)tv.elementAt( i++ );
			String lastPart = rule.getLastTag();

			// make sure terminal tag matches the element
			if ( ( lastPart == "*" || lastPart == node.getTagName()) && rule.matches( node ) ) {

				// get the propertyMap and merge with old attributes
				node.ensureUserData().assignFrom( (PropertyMap)styleMap.get( rule ), rule.getSpecificity() );
			}
		}
	}


	/**
	 * Apply any rules that match a given node in the xml tree,
	 * skipping tag rules that have a single part and no conditions.
	 *
	 */
	public void applyToElement( Node node ) {
		Vector rules;
		int tc = (rules = selectorIndex.getVector( node.getTagName() ))==null ? 0 : rules.size();

		for ( int i = 0; i < tc; ) {

			// retrieve the selector for this style
			Selector rule = (Selector)rules.elementAt( i++ );
			if ( rule.size() == 1 && rule.parts[ 0 ].conditionCount() == 0 ) continue;

			// make sure terminal tag and attributes match
			if ( rule.matches( node ) ) {

				// get the propertyMap and merge with old attributes
				node.ensureUserData().assignFrom( (PropertyMap)styleMap.get( rule ), rule.getSpecificity() );
			}
		}

		// get any styles referencing this id
		String id = node.getAttribute( "id" );
		if ( id != null ) {
			if ( caseInsensitive ) id = id.toLowerCase();
			applyRules( selectorIndex.getVector( id ), node );
		}

		// get any styles referencing this classname
		String className = node.getAttribute( "class" );
		if ( className != null ) {
			if ( caseInsensitive ) className = className.toLowerCase();
			applyRules( selectorIndex.getVector( className ), node );
		}

		// apply rules indexed with "*"
		applyRules( selectorIndex.getVector( "*" ), node );
	}

	// apply a vector of rules
	void applyRules( Vector rules, Node node ) {
		int tc = rules == null ? 0 : rules.size();

		// loop through selectors, match against xml node
		for ( int i = 0; i < tc; ) {
			Selector rule = (Selector)rules.elementAt( i++ );
			String lastPart = rule.getLastTag();

			// make sure terminal tag matches the element
			if ( ( lastPart == "*" || lastPart == node.getTagName()) && rule.matches( node ) ) {

				// get the propertyMap and merge with old attributes
				node.ensureUserData().assignFrom( (PropertyMap)styleMap.get( rule ), rule.getSpecificity() );
			}
		}
	}

	// collect the styles of the rules that match a node and pseudo class
	private PropertyMap collectMatches( Vector rules, Node node, PropertyMap ret, String pseudo ) {
		int tc = rules.size();

		// loop through selectors, match against xml node
		for ( int i = 0; i < tc; ) {
			Selector rule = (Selector)rules.elementAt( i++ );
			if ( rule.matchesPseudo( node, pseudo ) ) {

				// create a property map if we don't have one
				if ( ret == null ) {
					PropertyMap temp = node.getUserData();
					ret = temp == null ? new PropertyMap() : new PropertyMap( temp );
				}

				// get the propertyMap and merge with old attributes
				ret.assignFrom( (PropertyMap)styleMap.get( rule ), rule.getSpecificity() );
			}
		}
		return ret;
	}

	/**
	 * Check whether any rule in the vector matches the node
	 * with the given pseudo class.
	 */
	private boolean anyMatch( Vector rules, Node node, String pseudo ) {
		int tc = rules.size();

		// loop through selectors, match against xml node
		for ( int i = 0; i < tc; ) {
			Selector rule = (Selector)rules.elementAt( i++ );
			if ( rule.matchesPseudo( node, pseudo ) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check whether any rule of the stylesheet matches the node
	 * with the given pseudo class.
	 */
	public boolean matchesPseudo( Node node, String pseudo ) {
		Vector<?> rules = selectorIndex.getVector( node.getTagName() );
		if ( rules != null && rules.size() > 0 && anyMatch( rules, node, pseudo ) ) return true;

		// get any styles referencing this id
		String id = node.getAttribute( "id" );
		if ( id != null ) {
			if ( caseInsensitive ) id = id.toLowerCase();
			rules = selectorIndex.getVector( id );
			if ( rules != null && rules.size() > 0 && anyMatch( rules, node, pseudo ) ) return true;
		}

		// get any styles referencing this classname
		String className = node.getAttribute( "class" );
		if ( className != null ) {
			if ( caseInsensitive ) className = className.toLowerCase();
			rules = selectorIndex.getVector( className );
			if ( rules != null && rules.size() > 0 && anyMatch( rules, node, pseudo ) ) return true;
		}

		// apply rules indexed with "*"
		rules = selectorIndex.getVector( "*" );
		return rules != null && rules.size() > 0 && anyMatch( rules, node, pseudo );
	}

	/**
	 *  Fetch the PMs for any matching styles.
	 *
	 * @param roll a PM to roll into, or null
	 * @param node the node to match
	 * @param pseudo the pseudo class to match, or null
	 * @return the PM we ended up adding to
	 */
	public PropertyMap computeStyle( PropertyMap roll, Node node, String pseudo ) {

		// get styles associated with the element
		Vector tv = selectorIndex.getVector( node.getTagName() );
		if ( tv != null && tv.size() > 0 ) roll = collectMatches( tv, node, roll, pseudo );

		// get any styles referencing this id
		String id = node.getAttribute( "id" );
		if ( id != null ) {
			if ( caseInsensitive ) id = id.toLowerCase();
			tv = selectorIndex.getVector( id );
			if ( tv != null && tv.size() > 0 ) roll = collectMatches( tv, node, roll, pseudo );
		}

		// get any styles referencing this classname
		String className = node.getAttribute( "class" );
		if ( className != null ) {
			if ( caseInsensitive ) className = className.toLowerCase();
			tv = selectorIndex.getVector( className );
			if ( tv != null && tv.size() > 0 ) roll = collectMatches( tv, node, roll, pseudo );
		}

		// apply rules indexed with "*"
		tv = selectorIndex.getVector( "*" );
		if ( tv != null && tv.size() > 0 ) roll = collectMatches( tv, node, roll, pseudo );

		return roll;
	}


	/**
	 *  Public interface to get the style for a node and pseudo class.
	 *
	 * @param node the node to match
	 * @param pseudo the pseudo class to match, or null
	 */
	public PropertyMap computeStyle( Node node, String pseudo ) {
		return computeStyle( (PropertyMap)null, node, pseudo );
	}


}
