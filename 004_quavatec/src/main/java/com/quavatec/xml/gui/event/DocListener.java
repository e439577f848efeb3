/*
 * Callback interface through which implementers receive DocEvent objects.
 */
package com.quavatec.xml.gui.event;

import java.util.EventListener;

public interface DocListener extends EventListener {
	public void handleDocumentEvent(DocEvent event);
}
