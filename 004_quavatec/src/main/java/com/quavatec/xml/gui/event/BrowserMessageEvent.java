/*
 * Carries a typed message from a source object. The type is one of the three constants, and the
 * text is null when the two-argument constructor is used.
 */
package com.quavatec.xml.gui.event;

import java.util.EventObject;

public class BrowserMessageEvent extends EventObject {

	public static final int SYSTEM_MSG = 1;
	public static final int USER_MSG = 2;
	public static final int PLUGIN_MSG = 3;

	int type;
	String message;

	public BrowserMessageEvent(Object source, int type) { this(source, type, null); }
	public BrowserMessageEvent(Object source, int type, String message) {
		super(source);
		this.type = type;
		this.message = message;
	}

	public int getType() { return type; }
	public String getMessage() { return message; }

}
