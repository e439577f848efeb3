/*
 * Holds shared tag and attribute names as public static strings. Each starts as a string literal,
 * and Java interns literals, so while a field keeps its first value it is the same instance as an
 * equal literal elsewhere and passes identity checks such as the == tests used on tag names.
 */
package com.quavatec.html;

public class HtmlNames {
	public static String idAttr = "id";
	public static String widthAttr = "width";
	public static String heightAttr = "height";
	public static String borderAttr = "border";
	public static String hspaceAttr = "hspace";
	public static String vspaceAttr = "vspace";
	public static String alignAttr = "align";
	public static String valignAttr = "valign";
	public static String colorAttr = "color";
	public static String imgTag = "img";
	public static String hrTag = "hr";
	public static String appletTag = "applet";
	public static String srcAttr = "src";
	public static String hrefAttr = "href";
	public static String typeAttr = "type";
	public static String nameAttr = "name";
	public static String valueAttr = "value";
	public static String sizeAttr = "size";
	public static String brTag = "br";
	public static String scrollingAttr = "scrolling";
	public static String frameborderAttr = "frameborder";
	public static String rowsAttr = "rows";
	public static String colsAttr = "cols";
	public static String marginwidthAttr = "marginwidth";
	public static String marginheightAttr = "marginheight";
	public static String fmCtrlAttr = "fmCtrl";
}
