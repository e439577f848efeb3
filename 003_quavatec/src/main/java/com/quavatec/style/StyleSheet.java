/*
 * Holds the CSS rules for one media type and applies them to document nodes. Selectors are found
 * through a SelectorTable keyed by tag name, id value, class value and "*", and each Selector maps
 * to its CssRule in styleMap; applying or computing a style checks those four keys in that order
 * and merges each matching rule with its selector's specificity. Built-in HTML and chrome rules
 * are parsed once into static tables and copied into an instance that switches to those media
 * types. setMediaType swaps the current table and map for those saved under another type, and the
 * context-aware methods switch temporarily and then switch back.
 */
package com.quavatec.style;

import com.quavatec.LengthResolver.ColorResolver;
import com.quavatec.LengthResolver.SelectorTable;
import com.quavatec.browser.Environment;
import com.quavatec.html.HtmlTables;
import com.quavatec.xml.PrefixMapping;
import com.quavatec.xml.node.Node;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class StyleSheet
{
	/**
	 * Shared tables filled once in the static initializer; instances take copies through copyFrom.
	 */
	static SelectorTable defaultSelectors = new SelectorTable();
	static SelectorTable chromeSelectors = new SelectorTable();
	static Hashtable defaultStyles = new Hashtable();
	static Hashtable chromeStyles = new Hashtable();
	/**
	 * Settings filled while parsing both built-in sheets; each instance works on its own clone.
	 */
	static ColorResolver defaultSettings = new ColorResolver();

	static final String defaultCss = "h1 {font-size: 28pt; font-weight: bold; margin-top: 10pt; margin-bottom: 10pt}"
		+ "h2 {font-size: 22pt; font-weight: bold; margin-top: 10pt; margin-bottom: 10pt}"
		+ "h3 {font-size: 18pt; font-weight: bold; margin-top: 10pt; margin-bottom: 10pt}"
		+ "h4 {font-size: 14pt; font-weight: bold; margin-top: 10pt; margin-bottom: 10pt}"
		+ "h5 {font-size: 12pt; font-weight: bold; margin-top: 10pt; margin-bottom: 10pt}"
		+ "h6 {font-size: 10pt; font-weight: bold; margin-top: 10pt; margin-bottom: 10pt}"
		+ "blockquote {margin: 10pt 2em  1.3em;}pre {font-family: courier; margin-top: 1.3em; margin-bottom: 1.3em}"
		+ "p  {margin-bottom: 1.3em; margin-top: 1.3em}center, caption  {text-align: center}th {text-align:center; font-weight: bold}"
		+ "tr {vertical-align:middle}a {text-decoration: underline}"
		+ "a:focus, input:focus, select:focus, textarea:focus, area:focus, html:focus {background-color:#d0d0ff; border: solid 1px #e0a000}"
		+ "body {color: black; margin-left: 5pt; margin-top: 5pt; margin-right:5pt;}i, em, cite {font-style: italic}"
		+ "ul, ol, dir, menu {margin-top: 1.3em; margin-bottom: 1.3em; margin-left: 3em;}ul, dir, menu {list-style-type:disc}"
		+ "td > ul {margin-top:0pt;}ul ul, ol ul {margin-top:0pt; margin-bottom:0pt; list-style-type:circle;}ul ul ul {list-style-type:square;}"
		+ "dd{margin-left: 3em;}li {margin-left: 1em; list-style-type:disc}dl {margin-top: 1.3em; margin-bottom: 1.3em; clear: all}"
		+ "dd > dl {margin-top: 0pt}ul > li, ol > li, dd > li {margin-left: 0pt;}hr {margin: 5pt 0pt}"
		+ "b, strong {font-weight: bold}code, kbd, samp, var, tt {font-family: courier}strike {text-decoration:line-through}u {text-decoration:underline}sub {vertical-align:sub}"
		+ "sup {vertical-align:super}big {font-size:large}small {font-size:smaller}";
	static final String chromeCss = "tree {font:12px arial; display:block}"
		+ "tabPane  {display:block; padding:2px; border:1px outset #ccc; background-color:#aaa}"
	    + "tabFrame {display:block; visibility:hidden; position:absolute; right:100%; bottom:100%}"
	    + "tabLabel {display:table-cell; color:white; font:12px arial; text-align:center; border:1px inset #888}"
	    + "tabLabel:focus {background-color:#8080c0; font-weight:bold; border:outset #ccc}"
	    + "menu {background-color:#bbb; border:1px outset #ccf}"
	    + "mitem {font:arial 14px; padding-left:5px; padding-right:20px}"
	    + "mitem:hover {background-color:#8080c0; color:white}";

	/**
	 * Runs once when the class loads. If the default_style property names a URL, its text is
	 * appended after the built-in HTML rules, and any failure to read it leaves only the
	 * built-ins. The same parser then switches builder and case sensitivity so chrome rules go
	 * into their own tables with names kept as written.
	 */
	static
	{
		String externalCss = null, styleUrl = Environment.getProperty("default_style");
		if (styleUrl != null)
		{
			/* Attempt to load external style sheet */
			try
			{
				externalCss = HtmlTables.readText(new URL(styleUrl));
			}
			catch (Exception e)
			{}
		}
		String css;
		if (externalCss == null)
			css = defaultCss;
		else
			css = new StringBuffer().append(defaultCss).append(externalCss).toString();
		StyleSheetBuilder builder = new StyleSheetBuilder(defaultSelectors, defaultStyles, defaultSettings);
		CssParser parser = new CssParser(builder, true);
		parser.parse(css);
		parser.setBuilder(new StyleSheetBuilder(chromeSelectors, chromeStyles, defaultSettings));
		parser.setCaseInsensitive(false);
		parser.parse(chromeCss);
	}

	/**
	 * Media types are compared by reference, so only the String instance returned by
	 * PrefixMapping.HTML.getName() gets the HTML defaults and case-insensitive lookups; anything
	 * else starts with an empty table and map.
	 */
	public StyleSheet(String mediaType)
	{
		this.mediaType = mediaType;
		settings = (ColorResolver)defaultSettings.clone();
		if (mediaType == PrefixMapping.HTML.getName())
		{
			/* Initialize with default styles */
			copyFrom(defaultSelectors, defaultStyles);
			caseInsensitive = true;
		}
		else
		{
			selectorIndex = new SelectorTable();
			styleMap = new Hashtable();
		}
	}

	public String getMediaType()
	{
		return mediaType;
	}

	/**
	 * Clones the selector table and puts a new CssRule built from each shared rule into a fresh
	 * map, keyed by the same Selector objects, so this sheet holds its own rule objects.
	 */
	private void copyFrom(SelectorTable selectors, Hashtable styles)
	{
		selectorIndex = (SelectorTable)selectors.clone();
		styleMap = new Hashtable();
		for (Enumeration e = styles.keys(); e.hasMoreElements();)
		{
			Object ruleName = e.nextElement();
			CssRule rule = (CssRule)styles.get(ruleName);
			styleMap.put(ruleName, new CssRule(rule));
		}
	}

	public void setSelectorIndex(SelectorTable selectorIndex)
	{
		this.selectorIndex = selectorIndex;
	}

	public SelectorTable getSelectorIndex()
	{
		return selectorIndex;
	}

	public void setStyleMap(Hashtable styleMap)
	{
		this.styleMap = styleMap;
	}

	public Hashtable getStyleMap()
	{
		return styleMap;
	}
	
	public ColorResolver getSettings()
	{
		return settings;
	}
	
	/**
	 * Saves the current table and map under the current type only if nothing is stored there yet;
	 * the saved entry holds the same objects, so later edits stay visible in it. The target is
	 * then restored or created: HTML and XHTML get copies of the defaults with case-insensitive
	 * keys, chrome gets copies of the chrome rules, and others start empty. A newly created state
	 * is stored only when the sheet next switches away, so HTML to chrome and back saves both and
	 * restores the HTML objects.
	 */
	public void setMediaType(String mediaType)
	{
		if (mediaType == this.mediaType)
			return;
		if (savedStates == null)
			savedStates = new Hashtable(16);
		/* Save the current state */
		SavedState s = (SavedState)savedStates.get(this.mediaType);
		if (s == null)
		{
			s = new SavedState(selectorIndex, styleMap);
			savedStates.put(this.mediaType, s);
		}
		/* Restore the new one */
		caseInsensitive = false;
		s = (SavedState)savedStates.get(mediaType);
		if (s == null)
		{
			if (mediaType == PrefixMapping.HTML.getName() || mediaType == PrefixMapping.XHTML.getName())
			{
				/* Initialize with default styles */
				copyFrom(defaultSelectors, defaultStyles);
				caseInsensitive = true;
			}
			else
				if (mediaType.equals(PrefixMapping.CHROME.getName()))
					copyFrom(chromeSelectors, chromeStyles);
				else
				{
					selectorIndex = new SelectorTable();
					styleMap = new Hashtable();
				}
		}
		else
		{
			// A restored state sets case-insensitivity again, since it was cleared above.
			caseInsensitive = (mediaType == PrefixMapping.HTML.getName() || mediaType == PrefixMapping.XHTML.getName());
			selectorIndex = s.selectorIndex;
			styleMap = s.styles;
		}
		this.mediaType = mediaType;
	}

	/**
	 * Merges every matching rule into the node's style, checking tag-name selectors, then id, then
	 * class, then universal. The whole id or class value is the lookup key, lowercased for
	 * HTML-like media, so class="a b" is looked up as the single key "a b".
	 */
	public void applyStyles(Node node)
	{
		/* Apply element styles */
		Vector list = selectorIndex.getSelectors(node.getTagName());
		int count = (list == null) ? 0 : list.size();
		if (count > 0)
			applyRules(node, list, count);
		/* Apply id styles */
		String id = node.getAttribute("id");
		if (id != null)
		{
			if (caseInsensitive)
				id = id.toLowerCase();
			list = selectorIndex.getSelectors(id);
			count = (list == null) ? 0 : list.size();
			if (count > 0)
				applyMatching(node, list, count);
		}
		/* Apply class styles */
		id = node.getAttribute("class");
		if (id != null)
		{
			if (caseInsensitive)
				id = id.toLowerCase();
			list = selectorIndex.getSelectors(id);
			count = (list == null) ? 0 : list.size();
			if (count > 0)
				applyMatching(node, list, count);
		}
		/* Apply universal styles */
		list = selectorIndex.getSelectors("*");
		count = (list == null) ? 0 : list.size();
		if (count > 0)
			applyRules(node, list, count);
	}

	/**
	 * Used for lists keyed by tag name or "*", where the key already fits the node, so only
	 * matches is called.
	 */
	void applyRules(Node node, Vector ruleList, int length)
	{
		for (int i = 0; i < length;)
		{
			Selector selector = (Selector)ruleList.elementAt(i++);
			if (selector.matches(node))
				node.getStyle().merge((CssRule)styleMap.get(selector), selector.getSpecificity());
		}
	}
	
	/**
	 * Lists keyed by id or class can hold selectors written for other elements, so the last step's
	 * name must be "*" or the identical tag-name String before matches runs.
	 */
	private void applyMatching(Node node, Vector ruleList, int length)
	{
		for (int i = 0; i < length;)
		{
			Selector selector = (Selector)ruleList.elementAt(i++);
			String lastName = selector.getLastName();
			if (lastName == "*" || lastName == node.getTagName())
				if (selector.matches(node))
					node.getStyle().merge((CssRule)styleMap.get(selector), selector.getSpecificity());
		}
	}
	
	/**
	 * Like applyStyles, but the tag-name list skips single-step selectors with no tests, such as a
	 * plain p, and the id, class and universal lists are matched without the last-name filter.
	 */
	public void applyAllRules(Node node)
	{
		/* Apply element styles, skipping plain element selectors */
		Vector list = selectorIndex.getSelectors(node.getTagName());
		int count = (list == null) ? 0 : list.size();
		for (int i = 0; i < count;)
		{
			Selector selector = (Selector)list.elementAt(i++);
			if ((selector.getStepCount() != 1 || selector.steps[0].getAttributeCount() > 0)
					&& selector.matches(node))
				node.getStyle().merge((CssRule)styleMap.get(selector), selector.getSpecificity());
		}
		/* Apply id styles */
		String id = node.getAttribute("id");
		if (id != null)
		{
			if (caseInsensitive)
				id = id.toLowerCase();
			applyRuleList(selectorIndex.getSelectors(id), node);
		}
		/* Apply class styles */
		id = node.getAttribute("class");
		if (id != null)
		{
			if (caseInsensitive)
				id = id.toLowerCase();
			applyRuleList(selectorIndex.getSelectors(id), node);
		}
		/* Apply universal styles */
		applyRuleList(selectorIndex.getSelectors("*"), node);
	}
	
	void applyRuleList(Vector ruleList, Node node)
	{
		int count = (ruleList == null) ? 0 : ruleList.size();
		for (int i = 0; i < count;)
		{
			Selector selector = (Selector)ruleList.elementAt(i++);
			if (selector.matches(node))
				node.getStyle().merge((CssRule)styleMap.get(selector), selector.getSpecificity());
		}
	}
	
	/**
	 * The first matching rule seeds a new CssRule built from the stored one, so merges never go
	 * into the stored rule; later matches merge with their specificity. Returns computed
	 * unchanged, possibly null, when nothing matches.
	 */
	private CssRule collectStyles(Vector ruleList, Node node, CssRule computed, String pseudo)
	{
		int count = ruleList.size();
		for (int i = 0; i < count;)
		{
			Selector selector = (Selector)ruleList.elementAt(i++);
			if (selector.matchesPseudo(node, pseudo))
			{
				if (computed == null)
					computed = new CssRule((CssRule)styleMap.get(selector));
				else
					computed.merge((CssRule)styleMap.get(selector), selector.getSpecificity());
			}
		}
		return computed;
	}
	
	/**
	 * Stops at the first selector that matches with the pseudo.
	 */
	private boolean anyMatch(Vector ruleList, Node node, String pseudo)
	{
		int count = ruleList.size();
		for (int i = 0; i < count;)
		{
			Selector selector = (Selector)ruleList.elementAt(i++);
			if (selector.matchesPseudo(node, pseudo))
				return true;
		}
		return false;
	}

	/**
	 * When the node's context type differs by reference from the current media type, the sheet
	 * switches to it for the check and then switches back.
	 */
	public boolean matchesWithContext(Node node, String pseudo)
	{
		String oldMedia = null;
		String contextType = node.getContextType();
		if (contextType != null && contextType != mediaType)
		{
			/* Switch to the node's context while matching */
			oldMedia = mediaType;
			setMediaType(contextType);
		}
		boolean result = matchesAnyRule(node, pseudo);
		if (oldMedia != null)
			setMediaType(oldMedia);
		return result;
	}

	/**
	 * Same four lookups as computeStyle, but returns true at the first match instead of
	 * collecting.
	 */
	private boolean matchesAnyRule(Node node, String pseudo)
	{
		Vector list = selectorIndex.getSelectors(node.getTagName());
		if (list != null && list.size() > 0)
		{
			if (anyMatch(list, node, pseudo))
				return true;
		}
		/* Check id styles */
		String id = node.getAttribute("id");
		if (id != null)
		{
			if (caseInsensitive)
				id = id.toLowerCase();
			list = selectorIndex.getSelectors(id);
			if (list != null && list.size() > 0)
			{
				if (anyMatch(list, node, pseudo))
					return true;
			}
		}
		/* Check class styles */
		id = node.getAttribute("class");
		if (id != null)
		{
			if (caseInsensitive)
				id = id.toLowerCase();
			list = selectorIndex.getSelectors(id);
			if (list != null && list.size() > 0)
			{
				if (anyMatch(list, node, pseudo))
					return true;
			}
		}
		/* Check universal styles */
		list = selectorIndex.getSelectors("*");
		if (list != null && list.size() > 0)
		{
			if (anyMatch(list, node, pseudo))
				return true;
		}
		return false;
	}

	/**
	 * Pass null for computed to start fresh. Returns null if computed was null and no selector
	 * matched with this pseudo.
	 */
	public CssRule computeStyle(CssRule computed, Node node, String pseudo)
	{
		Vector list = selectorIndex.getSelectors(node.getTagName());
		if (list != null && list.size() > 0)
			computed = collectStyles(list, node, computed, pseudo);
		/* Apply id styles */
		String id = node.getAttribute("id");
		if (id != null)
		{
			if (caseInsensitive)
				id = id.toLowerCase();
			list = selectorIndex.getSelectors(id);
			if (list != null && list.size() > 0)
				computed = collectStyles(list, node, computed, pseudo);
		}
		/* Apply class styles */
		id = node.getAttribute("class");
		if (id != null)
		{
			if (caseInsensitive)
				id = id.toLowerCase();
			list = selectorIndex.getSelectors(id);
			if (list != null && list.size() > 0)
				computed = collectStyles(list, node, computed, pseudo);
		}
		/* Apply universal styles */
		list = selectorIndex.getSelectors("*");
		if (list != null && list.size() > 0)
			computed = collectStyles(list, node, computed, pseudo);
		return computed;
	}
	
	/**
	 * Starts from null, so the result is null when nothing matches.
	 */
	public CssRule getComputedStyle(Node node, String pseudo)
	{
		String oldMedia = null;
		String contextType = node.getContextType();
		if (contextType != null && contextType != mediaType)
		{
			/* Switch to the node's context while computing */
			oldMedia = mediaType;
			setMediaType(contextType);
		}
		CssRule result = computeStyle(null, node, pseudo);
		if (oldMedia != null)
			setMediaType(oldMedia);
		return result;
	}

	/**
	 * Holds the table and map last in use for one media type, stored in savedStates under that
	 * type's name.
	 */
	class SavedState
	{
		SelectorTable selectorIndex;
		Hashtable styles;
		
		SavedState(SelectorTable selectorIndex, Hashtable styles)
		{
			this.selectorIndex = selectorIndex;
			this.styles = styles;
		}
	}

	String mediaType;
	SelectorTable selectorIndex;
	Hashtable styleMap;
	ColorResolver settings;
	/**
	 * True only while the media type is HTML or XHTML, when id and class values are lowercased
	 * before lookup.
	 */
	boolean caseInsensitive;
	/**
	 * Created on the first media-type switch.
	 */
	Hashtable savedStates;
}
