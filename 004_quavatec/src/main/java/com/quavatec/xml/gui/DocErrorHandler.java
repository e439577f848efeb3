package com.quavatec.xml.gui;

public interface DocErrorHandler {
	
	// return true if the default error handler should run as well
	boolean handleError(String target, String message);
}
