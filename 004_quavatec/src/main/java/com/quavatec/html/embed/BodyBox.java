package com.quavatec.html.embed;

import com.quavatec.css.CssConstants;
import com.quavatec.css.CssValue;
import com.quavatec.css.CssValues;
import com.quavatec.css.PropertyMap;
import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.layout.Box;
import com.quavatec.xml.layout.Box2;
import com.quavatec.xml.layout.LayoutFactory;

import java.awt.Color;

/**
 * The block of the body element. Its bgcolor and text attributes become its background and text
 * colours, and it keeps the link and vlink colours for the links inside
 * (BodyBackground).
 */
public class BodyBox
extends Box
{
	static final Color DEFAULT_VISITED_COLOR = new Color(0, 0, 128);
	Color linkColor;
	Color visitedColor;

	public BodyBox(LayoutFactory f, Node node, Box2 parent, GrowableArray styles) {
		super(f, node, parent, styles);
		}

	@Override
	protected void parseAttributes(GrowableArray styles) {
		PropertyMap map = node.ensureUserData();
		setColor(map, CssConstants.KEY_BACKGROUND_COLOR.intValue(), node.getAttribute("bgcolor"), styles);
		setColor(map, CssConstants.KEY_COLOR.intValue(), node.getAttribute("text"), styles);
		String value = node.getAttribute("link");
		if (value != null && value.length() > 0)
			linkColor = CssValues.parseColor(value);
		value = node.getAttribute("vlink");
		if (value != null)
			visitedColor = CssValues.parseColor(value);
		}

	public static void setColor(PropertyMap map, int key, String value, GrowableArray styles) {
		Color c = value == null ? null : CssValues.parseColor(value);
		if (c != null)
			map.setEntry(key, new CssValue(styles.add(c), 21, 2), 2);
		}

	/** The background, which also colours the page when the root element has none. */
	public Color getBackgroundColor() {
		return backgroundColor;
		}

	public Color getLinkColor() {
		if (linkColor == null)
			linkColor = Color.blue;
		return linkColor;
		}

	public Color getVisitedColor() {
		if (visitedColor == null)
			visitedColor = DEFAULT_VISITED_COLOR;
		return visitedColor;
		}
	}
