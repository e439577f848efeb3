package com.quavatec.html;

import com.quavatec.xml.dom.TextNode;

/**
 * Interface that is implemented by parser 
 * implementations. The {@link com.quavatec.html.HtmlTables HtmlTables} class
 * uses this to pass text segments from a parser's 
 * data stream back to that parser.
 *
 */
public interface TextSink {

	/**
	 * Creates a Text node, or an empty buffer node
	 * of the given length.
	 * 
	 * @param text_buffer the buffer the text
	 *                    is located in
	 * @param text_offset offset from where the text begins
	 *                    in the buffer
	 * @param text_length length of the text in the buffer
	 * @param dynamic     whether to create a buffer node
	 *                    instead of a node holding the text
	 * @return the created text node
	 */
	public TextNode createNode(
		char[] text_buffer,
		int text_offset,
		int text_length,
		boolean dynamic);

}
