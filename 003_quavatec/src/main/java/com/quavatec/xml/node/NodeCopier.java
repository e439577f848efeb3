/*
 * Declares copy and duplicate operations over nodes, plus a reset.
 */
package com.quavatec.xml.node;

/**
 * Copies nodes.
 */
public interface NodeCopier {
	
	public void reset();

	public Node copy(boolean byRef, boolean absolute);
	
	public Node copy(boolean deep);
	
	public Node duplicate(boolean deep);
	
}
