package com.quavatec.browser.plugin;

import com.quavatec.xml.gui.DocumentViewer;

import java.awt.Container;

/**
 * A viewer for content the HTML view does not show itself, shown in place of the page.
 */
public interface BrowserPlugin {
    /** True if the plugin downloads its content from a URI itself */
    boolean hasLoader();
    /** Returns a property of the plugin or its content (o_uri, o_title, new_window_capability), or null */
    String getProperty(String key);
    void setHost(DocumentViewer host);
    void setURI(String uri);
    void setContent(String uri, byte[] content, int length, String charset);
    Container getContainer();
    boolean isDisplayable();
    void stop();
    void dispose();
}
