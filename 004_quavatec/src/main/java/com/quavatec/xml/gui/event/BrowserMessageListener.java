/*
 * Callback interface through which implementers receive BrowserMessageEvent objects.
 */
package com.quavatec.xml.gui.event;

import java.util.EventListener;

public interface BrowserMessageListener extends EventListener {
	public void receiveMessage(BrowserMessageEvent event);
}
