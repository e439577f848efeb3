/*
 * Holds the style, width and color of each of the four sides of a box border, and builds or
 * updates them from a CSS rule. fromRule makes a new border and fills only the sides whose width
 * property the rule gives; other sides keep Java's defaults of 0 and null. applyRule lays a rule
 * over an existing border and keeps the current value of any property the rule lacks. Both methods
 * take a width of unit 10 as a plain int and pass any other unit to LengthResolver with the font
 * size. Both read colors through the ColorResolver and handle the sides in the order top, right,
 * bottom, left.
 */
package com.quavatec.style;

import java.awt.Color;

import com.quavatec.util.ColorResolver;

public class Border {

	/**
	 * Style codes per side; fromRule writes 12 for a side that has a width but no style, and a
	 * style of 8 stops that side's color from being read.
	 */
	public int leftStyle, rightStyle, topStyle, bottomStyle;
	public int leftWidth, rightWidth, topWidth, bottomWidth;
	public Color leftColor, rightColor, topColor, bottomColor;
	
	public static Border DEFAULT=new Border();
	
	static {
		// Every side of the shared default gets style 12 and width 1; top and left are gray, while
		// right and bottom are lightGray.
		DEFAULT.leftStyle=DEFAULT.rightStyle=DEFAULT.topStyle=DEFAULT.bottomStyle=12;
		DEFAULT.leftWidth=DEFAULT.rightWidth=DEFAULT.topWidth=DEFAULT.bottomWidth=1;
		DEFAULT.leftColor=DEFAULT.topColor=Color.gray;
		DEFAULT.rightColor=DEFAULT.bottomColor=Color.lightGray;
	}
	
	/**
	 * Creates a copy of this border.
	 */
	public Object clone() {
		// Copies field by field, so the two borders share the same Color objects.
		Border border=new Border();
		border.leftStyle=leftStyle;
		border.rightStyle=rightStyle;
		border.topStyle=topStyle;
		border.bottomStyle=bottomStyle;
		border.leftWidth=leftWidth;
		border.rightWidth=rightWidth;
		border.topWidth=topWidth;
		border.bottomWidth=bottomWidth;
		border.leftColor=leftColor;
		border.rightColor=rightColor;
		border.topColor=topColor;
		border.bottomColor=bottomColor;
		return border;
	}
	
	/**
	 * Checks if the specified CSS rule specifies any border properties.
	 */
	public static boolean hasBorderProperties(CssRule rule) {
		// The same hasProperties(0,1048320) test gates fromRule and applyRule, so all three
		// methods agree on what counts as a border rule.
		return(rule.hasProperties(0,1048320));
	}
	
	/**
	 * Creates a new Border object from the specified CSS rule.
	 * @param rule the CSS rule.
	 * @param colorResolver ColorResolver used to resolve color references.
	 * @param currentColor the color used where the rule gives no border color.
	 * @param _fontSize font size used to resolve lengths.
	 * @return the border, or null if the rule has no border properties.
	 */
	public static Border fromRule(CssRule rule,ColorResolver colorResolver,Color currentColor,int _fontSize) {
		if(rule.hasProperties(0,1048320)) {
			Border border=new Border();
			// A side's style and color are read only when its width is present. For example, a
			// rule with only a top style yields a border whose widths are all 0 and whose styles
			// are all 0.
			CssValue value=rule.getValue(PropertyId.BORDER_TOP_WIDTH);
			if(value!=null) {
				// A unit of 10 uses the value's int as is; any other unit goes through
				// LengthResolver.toPixels with _fontSize.
				if(value.getUnit()==10)
					border.topWidth=value.intValue();
				else
					border.topWidth=LengthResolver.toPixels(value,_fontSize);
				value=rule.getValue(PropertyId.BORDER_TOP_STYLE);
				border.topStyle=(value==null)?12:value.intValue();
				// With style 8 the color lookup is skipped and topColor stays null.
				if(border.topStyle!=8) {
					value=rule.getValue(PropertyId.BORDER_TOP_COLOR);
					// When the rule has no color for this side, the color falls back to
					// currentColor.
					border.topColor=(value==null)?currentColor:(Color)colorResolver.getColor(value.intValue());
				}
			}
			value=rule.getValue(PropertyId.BORDER_RIGHT_WIDTH);
			if(value!=null) {
				if(value.getUnit()==10)
					border.rightWidth=value.intValue();
				else
					border.rightWidth=LengthResolver.toPixels(value,_fontSize);
				value=rule.getValue(PropertyId.BORDER_RIGHT_STYLE);
				border.rightStyle=(value==null)?12:value.intValue();
				if(border.rightStyle!=8) {
					value=rule.getValue(PropertyId.BORDER_RIGHT_COLOR);
					border.rightColor=(value==null)?currentColor:(Color)colorResolver.getColor(value.intValue());
				}
			}
			value=rule.getValue(PropertyId.BORDER_BOTTOM_WIDTH);
			if(value!=null) {
				if(value.getUnit()==10)
					border.bottomWidth=value.intValue();
				else
					border.bottomWidth=LengthResolver.toPixels(value,_fontSize);
				value=rule.getValue(PropertyId.BORDER_BOTTOM_STYLE);
				border.bottomStyle=(value==null)?12:value.intValue();
				if(border.bottomStyle!=8) {
					value=rule.getValue(PropertyId.BORDER_BOTTOM_COLOR);
					border.bottomColor=(value==null)?currentColor:(Color)colorResolver.getColor(value.intValue());
				}
			}
			value=rule.getValue(PropertyId.BORDER_LEFT_WIDTH);
			if(value!=null) {
				if(value.getUnit()==10)
					border.leftWidth=value.intValue();
				else
					border.leftWidth=LengthResolver.toPixels(value,_fontSize);
				value=rule.getValue(PropertyId.BORDER_LEFT_STYLE);
				border.leftStyle=(value==null)?12:value.intValue();
				if(border.leftStyle!=8) {
					value=rule.getValue(PropertyId.BORDER_LEFT_COLOR);
					border.leftColor=(value==null)?currentColor:(Color)colorResolver.getColor(value.intValue());
				}
			}
			return border;
		}
		return null;
	}
	
	/**
	 * Updates this border in place, so it can apply several rules one after another; properties
	 * the rule omits keep their earlier values.
	 */
	public void applyRule(CssRule rule,ColorResolver colorResolver,Color currentColor,int _fontSize) {
		if(rule.hasProperties(0,1048320)) {			
			CssValue value=rule.getValue(PropertyId.BORDER_TOP_WIDTH);
			if(value!=null) {
				if(value.getUnit()==10)
					topWidth=value.intValue();
				else
					topWidth=LengthResolver.toPixels(value,_fontSize);
			}
			// Style and color are read only when the width that results is positive, whether this
			// rule or an earlier one set it. For example, a rule giving only a top color to a
			// border with topWidth 0 leaves topColor unchanged.
			if(topWidth>0) {
				value=rule.getValue(PropertyId.BORDER_TOP_STYLE);
				if(value!=null) topStyle=value.intValue();
				if(topStyle!=8) {
					value=rule.getValue(PropertyId.BORDER_TOP_COLOR);
					// Unlike fromRule, a missing color keeps the existing topColor rather than
					// taking currentColor.
					if(value!=null) topColor=(Color)colorResolver.getColor(value.intValue());
				}
			}
			// The right side repeats the top side's steps: width first, then style and color only
			// when rightWidth is positive.
			value=rule.getValue(PropertyId.BORDER_RIGHT_WIDTH);
			if(value!=null) {
				if(value.getUnit()==10)
					rightWidth=value.intValue();
				else
					rightWidth=LengthResolver.toPixels(value,_fontSize);
			}
			if(rightWidth>0) {
				value=rule.getValue(PropertyId.BORDER_RIGHT_STYLE);
				if(value!=null) rightStyle=value.intValue();
				if(rightStyle!=8) {
					value=rule.getValue(PropertyId.BORDER_RIGHT_COLOR);
					if(value!=null) rightColor=(Color)colorResolver.getColor(value.intValue());
				}
			}
			value=rule.getValue(PropertyId.BORDER_BOTTOM_WIDTH);
			if(value!=null) {
				if(value.getUnit()==10)
					bottomWidth=value.intValue();
				else
					bottomWidth=LengthResolver.toPixels(value,_fontSize);
			}
			if(bottomWidth>0) {
				value=rule.getValue(PropertyId.BORDER_BOTTOM_STYLE);
				if(value!=null) bottomStyle=value.intValue();
				if(bottomStyle!=8) {
					value=rule.getValue(PropertyId.BORDER_BOTTOM_COLOR);
					if(value!=null) bottomColor=(Color)colorResolver.getColor(value.intValue());
				}
			}
			// The left side is handled last in the same way; after it, every side reflects the
			// rule merged over its earlier values.
			value=rule.getValue(PropertyId.BORDER_LEFT_WIDTH);
			if(value!=null) {
				if(value.getUnit()==10)
					leftWidth=value.intValue();
				else
					leftWidth=LengthResolver.toPixels(value,_fontSize);
			}
			if(leftWidth>0) {
				value=rule.getValue(PropertyId.BORDER_LEFT_STYLE);
				if(value!=null) leftStyle=value.intValue();
				if(leftStyle!=8) {
					value=rule.getValue(PropertyId.BORDER_LEFT_COLOR);
					if(value!=null) leftColor=(Color)colorResolver.getColor(value.intValue());
				}
			}
		}
	}
}
