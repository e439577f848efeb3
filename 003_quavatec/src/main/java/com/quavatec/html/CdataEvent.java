/*
 * Queue event named "CDATA" that carries one text node made by the parser.
 */
package com.quavatec.html;

import com.quavatec.xml.dom.TextNode;

public class CdataEvent extends HtmlTag {

	private TextNode cdataNode;

	public CdataEvent(TextNode node) {
		cdataNode = node;
	}

	public String getName() {
		return "CDATA";
	}

	public TextNode getNode() {
		return cdataNode;
	}

}
