/*
 * Builds an inline frame. Attributes are turned into style entries and a source URL. Then a
 * silent, named DocumentViewer showing that URL is wrapped in a scroll pane, which becomes the
 * box's widget and is added to the container.
 */
package com.quavatec.html.embed;

import com.quavatec.css.CssConstants;
import com.quavatec.css.CssValue;
import com.quavatec.css.PropertyMap;
import com.quavatec.util.GrowableArray;
import com.quavatec.widget.CScrollPane;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.gui.DocumentViewer;
import com.quavatec.xml.layout.Box2;

import java.net.URL;

public class IFrameBox
extends FrameBase
{
	private int				scrolling;
	private URL 			src; 
	/**
	 * Shared by all instances, so unnamed frames get distinct names _iframe0, _iframe1 and so on.
	 */
	static int				iframeCount;

	public IFrameBox	(Node node, Box2 parent, GrowableArray styles) {
		super(node, parent, styles);
		createFrame(styles);
		}

	/**
	 * Reads src and scrolling as onStylesApplied left them; if it has not run, the viewer gets a
	 * null default URL and scroll policy 0.
	 */
	void createFrame(GrowableArray styles) {

		String temp = node.getAttribute("name");
		if ( temp==null ) 
			temp = "_iframe" + (iframeCount++);

		DocumentViewer dv = new DocumentViewer();
		dv.setDocEventSilent(true);
		dv.setName(temp);
		dv.setDefaultURL(src);
		CScrollPane scroller = new CScrollPane(dv);
		scroller.setScrollPolicy(scrolling);
		widget = scroller;
		addToContainer();
		}

	@Override
	protected void applyStyles(GrowableArray rules)	{
		// Attribute-derived entries are written first, then the element's property map is applied
		// to the rules.
		onStylesApplied(rules); 
		PropertyMap map = node.getUserData();
		if ( map != null ) 
			applyRule(map, rules);
		}

	/**
	 * The width and height attributes are parsed as CSS values and stored in the node's property
	 * map, which is created if absent; values that fail to parse are dropped.
	 */
	protected void onStylesApplied(GrowableArray rules) {
		
		PropertyMap map = node.ensureUserData(); 
		String temp = node.getAttribute("width");
		if ( temp != null ){
			CssValue val = CssValue.parseValue(temp, temp.length());
			if ( val != null ) 
				map.setEntry(CssConstants.KEY_WIDTH, val, 2);
			}
		temp = node.getAttribute("height");
		if ( temp != null ) {
			CssValue val =  CssValue.parseValue(temp, temp.length());
			if ( val != null )
				map.setEntry(CssConstants.KEY_HEIGHT, val, 2);
			}
		temp = node.getAttribute("scrolling");
		if ( temp != null ) {			
			temp = temp.toLowerCase();
			// Only "no", in any case, selects policy 2; any other value selects 0.
			scrolling = (temp.equals("no") 
				? 2
				: 0);
			}

		temp = node.getAttribute("src");	
		if ( temp != null ) {
			try {
				URL base = (URL) getDocument().getProperty((Object)"base");
				// A relative source resolves against the document base; a malformed one leaves src
				// unchanged.
				src = new URL(base, temp);
				}
			catch ( Exception ex ) {}	// bad URLS 
			}
		}

	/**
	 * 16 sets the 0x10 bit that BoxSelector.split treats as a box kept whole.
	 */
	public int getKind()					{ return 16; }

	}
