/*
 * Top-level document view named "_top" that sends page loads, plugin content, scrolling, value
 * lookups and doc events to a named pane. The pane comes from searchPane, which falls back to this
 * view itself when no pane matches. Hyperlink and message listeners share one listener list stored
 * as class/listener pairs. Hyperlink events pass an optional filter before any listener sees them,
 * and a flag can swallow a single doc event.
 */
package com.quavatec.xml.gui;

import com.quavatec.browser.HyperlinkFilter;
import com.quavatec.browser.plugin.BrowserPlugin;
import com.quavatec.html.event.HyperlinkEvent;
import com.quavatec.html.event.HyperlinkListener;
import com.quavatec.widget.CScrollPane;
import com.quavatec.xml.gui.event.BrowserMessageEvent;
import com.quavatec.xml.gui.event.BrowserMessageListener;
import com.quavatec.xml.gui.event.DocEvent;

import java.awt.Rectangle;
import java.net.URL;

public class BrowserView extends DocumentViewer {
    public BrowserView() {
        super();
        // The name "_top" matches the default pane name that getPageUrl uses when given null.
        setName ("_top");
    }

    public boolean matchesPage(String pane, URL url) {
        return url.equals(searchPane(pane).getPage());
    }

    public String getFrameName(String url) { return null; }

    /**
     * Fires a start-loading event with the text "Loading" or "Loading <url>" unless the target
     * pane is silent, then hands the characters to that pane; only when the pane is this view is
     * the wrapper revalidated so its layout reflects the new content.
     */
    public void loadChars(char content[], int contentLength, URL pageUrl, String pane, String encoding) {
        DocumentViewer p = searchPane(pane);
        if (!p.isDocEventSilent()){
            String text = (pageUrl==null)? "Loading":"Loading "+pageUrl.toString();
            fireDocEvent(new DocEvent(p, DocEvent.DOCUMENT_START_LOADING, text));
        }
        p.setPageContent(content, contentLength, pageUrl, encoding);
        if (p == this) {
            getWrapper().validate();
        }
    }

    /**
     * Same steps as loadChars but for raw bytes, passing both the input encoding and the target
     * encoding to the pane.
     */
    public void loadBytes(byte[] srcBytes, String inputEncoding, int size, URL pageUrl, String pane, String enc) {
        DocumentViewer p = searchPane(pane);
        if(!p.isDocEventSilent()){
            String text = (pageUrl==null)? "Loading":"Loading "+pageUrl.toString();
            fireDocEvent(new DocEvent(p, DocEvent.DOCUMENT_START_LOADING, text));
        }
        p.setPageContent(srcBytes, size, pageUrl, inputEncoding, enc);
        if (p == this) {
            getWrapper().validate();
        }
    }

    public void onStatusChange(String changedName, String changedValue, String formID) {
    }

    boolean isStaticView() { return true; }
    /**
     * Both plugin runners attach to the pane resolved by searchPane, so an unknown pane name
     * attaches to this view.
     */
    void runPlugin(BrowserPlugin plugin, String mediacontent, String pane) {
        DocumentViewer p = searchPane(pane);
        p.attachPlugin(plugin, mediacontent);
    }
    void runPluginWithData(BrowserPlugin plugin, byte[] mediaData, int size, String mediacontent, String encodeing, String pane) {
        DocumentViewer paneDoc = searchPane(pane);
        paneDoc.attachPluginContent(plugin, mediacontent, mediaData, size, encodeing);
    }
    public boolean isFrameAllowed(String pattern){
        return false;
    }

    public Object getValue(String key) {
        if (plugin != null) {
            // the page title is stored under its own key
            if (key.equals("title"))
                key = "o_title";
            String value = plugin.getProperty(key);
            // An empty property string is reported as null, so callers see absent and blank values
            // alike; a non-empty value is returned unchanged.
            return value == null || value.length() != 0 ? value  : null;
        }
        // Without a plugin the lookup goes to the document's property table instead.
        return getXDocument().getProperty((Object) key);
    }
    public URL getPageUrl(String name) {
        if (name == null)
            name = "_top";
        DocumentViewer pane = this.searchPane(name);
        return (pane == null)?null:pane.getPage();
    }

    /**
     * Message events are sourced at the wrapper component, not at this view.
     */
    public void updateStatus(int icon, String status) {
        fireMessageEvent(new BrowserMessageEvent(getWrapper(), icon, status));
    }

    /**
     * A null anchor scrolls to the top-left. An anchor with no bounds leaves the scroll position
     * unchanged, as does a pane with no scroll pane.
     */
    public void scrollToAnchor(String pane, String anchor) {
        DocumentViewer p = searchPane (pane);
        CScrollPane sc = getScrollPane(p);
        if (sc != null) {
            if (anchor == null)
                sc.setScrollPosition(0,0);
            else {
                Rectangle bounds = p.findAnchorBounds(anchor);
                if (bounds != null)
                    sc.setScrollPosition (bounds.x, bounds.y);
            }
        }
    }

    private HyperlinkFilter hyperlinkFilter;

    public void setHyperlinkFilter(HyperlinkFilter filter) {
        hyperlinkFilter = filter;
    }
    public HyperlinkFilter getHyperlinkFilter() {
        return hyperlinkFilter;
    }

    public synchronized void addHyperlinkListener(HyperlinkListener listener) {
        listeners.add(HyperlinkListener.class, listener);
    }
    public synchronized void removeHyperlinkListener(HyperlinkListener listener) {
        listeners.remove(HyperlinkListener.class, listener);
    }

    public synchronized void addMessageListener(BrowserMessageListener listener) {
        listeners.add(BrowserMessageListener.class, listener);
    }
    public synchronized void removeMessageListener(BrowserMessageListener listener) {
        listeners.remove(BrowserMessageListener.class, listener);
    }

    public void fireDocEventAt(String pane, int id, String what){
        DocumentViewer p = searchPane(pane);
        fireDocEvent(new DocEvent(p, id, what));
    }

    private boolean suppressDocEvent;

    /**
     * When the flag is set, exactly one event is dropped and the flag is cleared, so the next
     * event reaches the superclass again.
     */
    public synchronized void fireDocEvent(DocEvent e){
        if(suppressDocEvent) {
            suppressDocEvent = false;
        } else super.fireDocEvent(e);
    }

    public void fireHyperlinkEvent(HyperlinkEvent e){
        // A filter that matches the event stops it before any listener sees it.
        if (hyperlinkFilter != null && hyperlinkFilter.isFiltered(e))
            return;

        // the listener list holds (class, listener) pairs
        Object[] listenerList = listeners.getListenerList();
        // Walks the pairs from the end, so listeners added last are called first; once a listener
        // consumes the event the rest are skipped, though the loop still runs to the start.
        for (int i = listenerList.length-2; i>=0; i-=2) {
            if (!e.isConsumed()) {
                if (listenerList[i]== HyperlinkListener.class)
                    ((HyperlinkListener) listenerList[i+1]).hyperlinkTriggered(e);
            }
        }
    }
    private void fireMessageEvent(BrowserMessageEvent e) {
        Object[] listenerList = listeners.getListenerList();
        for (int i = listenerList.length - 2; i >= 0; i -= 2)
            if (listenerList[i] == BrowserMessageListener.class)
                ((BrowserMessageListener) listenerList[i + 1]).receiveMessage(e);
    }
    /**
     * Falls back to this view when the superclass finds no pane, so callers of this searchPane
     * never get null.
     */
    public DocumentViewer searchPane(String pane) {
        DocumentViewer p = super.searchPane(pane);
        return p == null? this: p;
    }



}
