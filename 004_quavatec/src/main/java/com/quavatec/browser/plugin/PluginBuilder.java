package com.quavatec.browser.plugin;

import java.util.Hashtable;

/**
 * Registry of the plugins by file suffix and by MIME type; answers null for content no plugin shows.
 */
public class PluginBuilder {
    /** lower-case suffix or MIME type -> BrowserPlugin class; no plugin is shipped */
    static Hashtable plugins = new Hashtable();

    public static BrowserPlugin getInstanceBySuffix(String suffix) {
        return create(suffix);
    }

    public static BrowserPlugin getInstanceByMimeType(String mime) {
        return create(mime);
    }

    static BrowserPlugin create(String key) {
        Class c = (Class) plugins.get(key.toLowerCase());
        try {
            return (c == null) ? null : (BrowserPlugin) c.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
