/*
 * Describes a document event whose type marks start of loading (0), completion (1), resize done
 * (2) or a load, render or parse error (11 to 13). It has an optional message, which the
 * two-argument constructor leaves null.
 */
package com.quavatec.xml.gui.event;

import java.util.EventObject;

public class DocEvent extends EventObject {

    public static final int DOCUMENT_DONE = 1;
    public static final int DOCUMENT_LOAD_ERROR = 11;
	public static final int DOCUMENT_RENDER_ERROR = 12;
	public static final int DOCUMENT_PARSE_ERROR = 13;
	public static final int DOCUMENT_START_LOADING = 0;
	public static final int RESIZE_DONE = 2;

	int type;
	String message;

	public DocEvent(Object source, int type) { this(source, type, null); }
	public DocEvent(Object source, int type, String message) {
		super(source);
		this.type = type;
		this.message = message;
	}

	public int getType() { return type; }
	public String getMessage() { return message; }

}
