package com.quavatec.app.browser;

import javax.swing.tree.DefaultMutableTreeNode;

class FolderNode extends DefaultMutableTreeNode {
	BookmarkDialog parent=null;
	FolderNode(BookmarkDialog parent, Object obj){
		super(obj);
		this.parent=parent;
	}
	
	// A folder counts as a leaf only when the model asks for allowsChildren
	public boolean isLeaf(){
		return parent.model.asksAllowsChildren();		
	}
}
