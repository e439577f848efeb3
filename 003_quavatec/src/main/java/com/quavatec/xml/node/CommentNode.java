/*
 * A TextNode named "comment"; a copy is rebuilt from the text's characters.
 */
package com.quavatec.xml.node;

public class CommentNode extends TextNode {
	
	public CommentNode(char[] text, int offset, int count) {
		super(text, offset, count);
		nodeName = "comment";
	}

    public Node copy(boolean deep) {
        return new CommentNode(text.toCharArray(), 0, text.length());
    }

}
