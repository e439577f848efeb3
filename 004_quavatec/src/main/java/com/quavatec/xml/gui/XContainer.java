/*
 * Wraps a BrowserView in a scroll pane and drives navigation on it. setPage, hyperlink clicks and
 * history moves all end in loadUrl, which hands the request to a suffix-matched plugin or to the
 * PageLoader, while content passed to loadBytes or loadChars goes into the view. A 15-entry
 * HistoryModel records visits, and the doc listener installed at construction titles the current
 * entry when a document is done and routes load, parse and render errors to an optional custom
 * handler, then to the built-in error page. The cookie store and auth listener are static and
 * shared by every instance.
 */
package com.quavatec.xml.gui;

import com.quavatec.browser.AbstractCache;
import com.quavatec.browser.AuthDialogListener;
import com.quavatec.browser.Environment;
import com.quavatec.browser.HistoryEntry;
import com.quavatec.browser.HistoryModel;
import com.quavatec.browser.HyperlinkFilter;
import com.quavatec.browser.plugin.BrowserPlugin;
import com.quavatec.browser.plugin.PluginBuilder;
import javax.swing.event.EventListenerList;
import com.quavatec.html.event.HyperlinkEvent;
import com.quavatec.html.event.HyperlinkListener;
import com.quavatec.image.ImageLoader;
import com.quavatec.net.http.CookieStore;
import com.quavatec.net.http.HttpMachine;
import com.quavatec.net.http.HttpURLConnection;
import com.quavatec.widget.CScrollPane;
import com.quavatec.widget.ProgressSign;
import com.quavatec.xml.dom.Document;
import com.quavatec.xml.gui.event.BrowserMessageEvent;
import com.quavatec.xml.gui.event.BrowserMessageListener;
import com.quavatec.xml.gui.event.DocEvent;
import com.quavatec.xml.gui.event.DocListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.BDImage;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.layout.Box2;

import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class XContainer extends JPanel implements BrowserMessageListener {

	/**
	 * Filled once by the static initializer; getCookie, getCookiesFor and getCookieStore all read
	 * this one store.
	 */
	static CookieStore cookieStore;   // shared among all XContainers

	private EventListenerList listenerList = new EventListenerList();
	PageLoader pageLoader;
	/**
	 * Set by the hyperlink listener to the URL of the entry that was current before the click; the
	 * next loadBytes or loadChars stores it as the document's "referrer" property and clears it,
	 * so it applies to one load.
	 */
	URL referrer;
	DocErrorHandler errorHandler;
	/**
	 * Consulted before errorHandler; returning true from it lets the built-in error page run as
	 * well.
	 */
	DocErrorHandler customErrorHandler;
	protected BrowserView htmlView;
	CScrollPane scrollPane;
	HistoryModel history;
	private Insets insets = new Insets(0, 0, 0, 0);
	ProgressSign progressSign;
	String statusMessage;
	String defaultStatus = "";
	JLabel statusLabel;
	
	ImageLoader imageFactory = ImageLoader.getInstance();
    /**
     * Static, so the first container constructed registers it with HttpURLConnection and later
     * containers reuse it.
     */
    static AuthDialogListener authListener;

	static {
		cookieStore = HttpMachine.getCookieStore();
	}

	
	public XContainer() {
		// Scroll policy 0 and a null cache, the same as XContainer(0).
		this(new BrowserView(), null, 0);
	}
	
	public XContainer(int scrollPolicy, ProgressSign progressSign) {
	    this(scrollPolicy);
	    // Assigned after delegation because the delegated constructors leave progressSign unset.
	    this.progressSign = progressSign;
	}
	
	public XContainer(int scrollPolicy) {
	    this(new BrowserView(), null, scrollPolicy);
	}

	public XContainer(AbstractCache cache, int scrollPolicy) {
        this(new BrowserView(), cache, scrollPolicy);
	}

	/**
	 * Builds the view, scroll pane, history and page loader before installing listeners, since
	 * both listeners read history and the page loader when events arrive.
	 */
	protected XContainer(BrowserView view, AbstractCache cache, int scrollPolicy) {
		setDoubleBuffered(false);
		this.htmlView = view;
		htmlView.addMessageListener(this);

		setLayout(new BorderLayout());
		
		scrollPane = new CScrollPane(htmlView);
		scrollPane.setScrollPolicy(scrollPolicy);
		add(scrollPane);

		history = new HistoryModel(15);

		String cacheHint = Environment.getProperty("cache");
		// Only the exact value "no" turns caching off (third PageLoader argument false); a missing
		// or any other value keeps it on.
		if ((cacheHint != null) && cacheHint.equals("no")) {
			pageLoader = new PageLoader(this, cache, false);
		} else {
			pageLoader = new PageLoader(this, cache, true);
		}

		EvalBanner banner = new EvalBanner();
		add(banner, BorderLayout.SOUTH);
		
        // Checked on a static field, so the dialog listener belongs to whichever container was
        // constructed first.
        if (authListener == null) {
	        authListener = new AuthDialogListener(this);
	        HttpURLConnection.setAuthListener(authListener);
        }
        
        installHyperlinkListener(htmlView);

		installDocListener();
	}

	public String getVersion() {
	    return "4.1.0";
	}

	PopupCallback popupCallback;

	/** Installs the callback told of a popup trigger (right click) in the page
	 */
	public void setPopupCallback(PopupCallback callback) {
	    // The mouse adapter is added only while no callback is installed, so replacing one
	    // callback with another reuses the same adapter.
	    if (popupCallback == null) {
	        htmlView.addMouseListener(new MouseAdapter() {
	            // Both press and release are forwarded because AWT reports the popup trigger on
	            // press on some platforms and on release on others.
	            public void mousePressed(MouseEvent e) { firePopup(e); }
	            public void mouseReleased(MouseEvent e) { firePopup(e); }
	        });
	    }
	    popupCallback = callback;
	}

	void firePopup(MouseEvent e) {
	    // Yields null when the event is not a popup trigger or no box lies under the pointer, in
	    // which case nothing is reported.
	    Box2 box = e.isPopupTrigger() ? htmlView.getBoxAt(e.getX(), e.getY()) : null;
	    if (box != null) {
	        Node node = box.getNode();
	        // Converts from view coordinates to this container's, so the callback gets positions
	        // relative to the container rather than the scrolled view.
	        Point p = SwingUtilities.convertPoint(htmlView, e.getPoint(), this);
	        // An "img" tag, matched ignoring case, is wrapped as BDImage; every other node as
	        // BDElement.
	        popupCallback.popupTriggered(p.x, p.y,
	            "img".equalsIgnoreCase(node.getTagName()) ? new BDImage(node) : new BDElement(node));
	    }
	}

	/** Prints the page, null meaning the default printer job and page format;
	 *  reports in the status line when no printer is set up or printing fails
	 */
	public void printDocument(PrinterJob job, PageFormat format) {
	    if (job == null)
	        job = PrinterJob.getPrinterJob();
	    if (job.getPrintService() == null) {
	        updateStatus("No printer is set up");
	        return;
	    }
	    job.setPrintable(new Printable() {
	        public int print(Graphics g, PageFormat pf, int page) {
	            // Shrinks only, never enlarges: an imageable width of 468 over a view 936 wide
	            // gives scale 0.5, so a 648-point page covers 1296 view pixels.
	            double scale = Math.min(1, pf.getImageableWidth() / htmlView.getWidth());
	            double pageHeight = pf.getImageableHeight() / scale;
	            // Pages run until their top offset reaches the view height: a 3000-pixel view with
	            // 1296-pixel pages gives pages 0, 1 and 2, and page 3 starts at 3888 and stops.
	            if (page * pageHeight >= htmlView.getHeight())
	                return NO_SUCH_PAGE;
	            Graphics2D g2 = (Graphics2D) g;
	            // Moves to the printable area, scales, shifts the slice for this page to the top
	            // and clips to it, so each page prints only its own band of the view.
	            g2.translate(pf.getImageableX(), pf.getImageableY());
	            g2.scale(scale, scale);
	            g2.translate(0, -page * pageHeight);
	            g2.clip(new Rectangle2D.Double(0, page * pageHeight, htmlView.getWidth(), pageHeight));
	            htmlView.printAll(g2);
	            return PAGE_EXISTS;
	        }
	    }, (format == null) ? job.defaultPage() : format);
	    try {
	        // Prints only when the user confirms the print dialog.
	        if (job.printDialog())
	            job.print();
	    } catch (PrinterException ex) {
	        updateStatus("Printing failed: " + ex.getMessage());
	    }
	}
	
	public void setName(String name) {
	    // The view takes the container's name; the check covers a call made while htmlView is
	    // still unset.
	    if (htmlView != null) {
	        htmlView.setName(name);
	    }
	    
        super.setName(name);
    }
    
	public boolean isScriptEnabled() {
	    return htmlView.isScriptEnabled();
	}
	
	public void setProgressSign(ProgressSign sign) {
		this.progressSign = sign;
	}

	public void setScrollPolicy(int policy) {
	    scrollPane.setScrollPolicy(policy);
	}
	
	public URL getBaseURL() {
		// Derived from the current history entry, so it is null while the history is empty.
		HistoryEntry entry = history.getCurrentEntry();
		return (entry == null) ? null : entry.getURL();
	}
	
	/** Returns the base URL of a page
	 */
	public URL getBaseURL(String target) {
	    return htmlView.getPageUrl(target);
	}
	
	public void reload() {
		HistoryEntry entry = history.getCurrentEntry();

		if (entry != null) {
			// ignoreCache true makes loadEntry refetch even when the view already shows that URL.
			loadEntry(entry, true);
		}
	}

	public void moveForward() {
		if (!history.isEnd()) {
            // loadEntry never appends to history, so stepping forward or back only moves the
            // history position.
            loadEntry(history.forward(), false);
		} 
	}
	
	public void moveBackward() {
		if (!history.isBegin()) {
            loadEntry(history.backward(), false);
		}
	}
	
	public void stopLoading() {
	    // The interrupted message appears only when a load is in progress; the loader is cleared
	    // either way.
	    if (!pageLoader.isDone()) {
			updateStatus("Download interrupted!");
		}
		
		pageLoader.clear();
	}
    
	/** Scrolls to a specified position
	 */
	public void setScrollPosition(int x, int y) {
		if (scrollPane != null) {
		    scrollPane.setScrollPosition(x, y);
		}
	}

    /** Returns a scroll position
     */
    public Point getScrollPosition() {
        if (scrollPane != null) {
            return new Point(scrollPane.getScrollX(), scrollPane.getScrollY());
        } else
            return new Point(0, 0);
    }
    
	
	/** Loads a document represented by a history entry
	 */
	void loadEntry(HistoryEntry entry, boolean ignoreCache) {
		// Any running download is stopped first so that its results do not land over the entry
		// being loaded.
		stopLoading();

		String target = entry.getTarget();
		// When the target already shows this URL and no refetch is forced, only the fragment is
		// scrolled to, and DOCUMENT_DONE is fired so the doc listener retitles the entry.
		if (!ignoreCache && htmlView.matchesPage(target, entry.getURL())) {  
			//  same page: only scroll to the anchor	
			htmlView.scrollToAnchor(target, entry.getFragment());
			htmlView.fireDocEvent(new DocEvent(htmlView, DocEvent.DOCUMENT_DONE));
		} else {
			// appendHistory false because the entry already sits in the history.
			setPage(entry.getURL(), entry.getMethod(), entry.getPostContent(), target, ignoreCache, false);			
		}
	}

	/** Load a document specified by <code>url</code> and add it to the history
	 */
	public void setPage(URL url) {
		// Method 0 and target "_top", appended to history and loaded through the cache.
		setPage(url, 0, null, "_top", false, true);
	}

    public void setPage(URL url, String target, boolean ignoreCache) {
        setPage(url, 0, null, target, ignoreCache, true);
    }
    
	/** Download a document and parse its content
	 *  @param appendHistory  whether the URL is added to the history
	 */
	public void setPage(URL url, int method, String postContent, String target, boolean ignoreCache, boolean appendHistory) {
		// The entry is added before loading starts, so it is recorded even if the download later
		// fails.
		if (appendHistory) {
			history.addURL(url, null, method, target);				
		}

		String file = url.getFile();
		// The suffix test is case-sensitive, so "a.gif" is shown as an image page but "a.GIF" goes
		// through loadUrl.
		if (file.endsWith(".gif") || file.endsWith(".jpg") || file.endsWith(".bmp") || file.endsWith(".png")) {
			// The URL is escaped so a quote or angle bracket in it cannot end the src attribute
			// early.
			String html = "<body><img src=\"" + escapeHtml(url.toString());
			setPageContent(html + "\"></body>");			
		}else {
			loadUrl(normalizeFileUrl(url), method, postContent, target, ignoreCache);
		} 
	}

	/** Load a page specified by an hyperlink event
	 */
    void loadHyperlink(HyperlinkEvent e, boolean ignoreCache, boolean appendHistory) {
    	int method = e.getMethod();
		// A link without a target opens in "_top"; the link's anchor is kept in the history entry
		// so DOCUMENT_DONE can scroll to it.
		String target = (e.getTarget() == null) ? "_top" : e.getTarget();
    	URL url = e.getURL();

    	if (appendHistory) {
		    history.addURL(url, null, method, target, e.getAnchor());
    	}
        
		if (method == HyperlinkEvent.GET_METHOD) {
		    loadUrl(url, method, null, target, ignoreCache);	
		} else {
			// Non-GET requests take their body from the event's "post" message.
			String query = e.getMessage("post");
		    loadUrl(url, method, query, target, ignoreCache);			
		}
	}
    
    /**
     * Escapes the five HTML-special characters, so a<b&"c becomes a&lt;b&amp;&quot;c; other
     * characters pass through unchanged.
     */
    private static String escapeHtml(String text) {
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private URL normalizeFileUrl(URL url) {
        if (url.getProtocol().equals("file")) {
        	// Backslashes become slashes and index 5 is the character after "file:": "file:C:/x"
        	// turns into "file:/C:/x", while "file:/x" is left as is.
        	String fileName = url.toString().replace('\\', '/');
            if (fileName.charAt(5) != '/') {
                fileName = "file:/" + fileName.substring(5);
            }
    		
        	// If the rebuilt string is not a valid URL the exception is swallowed and the original
        	// URL is returned.
        	try {
    			url = new URL(fileName);
    		} catch (Exception e) {}      	
        }
        
        return url;
    }
    
	/** Load a document specified by its content and the current directory as base URL,
	 *  supposing document mime type = "text/html".
	 */
	public void setPageContent(String content) {
        // The absolute path of "." ends in ".", which is cut off: "/home/u/." gives base
        // "file:/home/u/". Any URL error is swallowed, so nothing loads.
        String dir = new File(".").getAbsolutePath().replace('\\', '/');
		String base = "file:" + dir.substring(0, dir.length() - 1);
		
		try {
		    setPageContent(content, new URL(base), "text/html");
		} catch (Exception e) {}
	}
	
	public void setPageContent(String content, URL url, String mime) {
		String ext = ".html";
		if (mime.equals("text/plain")) ext = ".txt";
		
		// Always loads into "_top".
		setPageContent(content, url, "_top", mime);
	}

	/** Load a document specified by its content.
	 *  @param base     Base URL of document
	 *  @param target   Target frame
	 *  @param mime     Content mime type
	 */
	public void setPageContent(String content, URL base, String target, String mime) {
		// The page enters history only when loadChars reports success.
		if (loadChars(content.toCharArray(), content.length(), base, target, mime))
			history.addURL(base, null, 0, target);				
	}

    /** Returns the text content of a frame
     */
    public String getPageContent(String target) {
        // A non-null string from getFrameName(target) is returned as is; otherwise the loader
        // decodes the frame's text with the page's "charset" property, and a null target means
        // "_top".
        String content = htmlView.getFrameName(target);
        if (content == null) {
            if (target == null)
                target = "_top";
            
            String pageCharset = (String) htmlView.getXDocument().getProperty((Object) "charset");
            content = pageLoader.decodeText(target, pageCharset);
        }
        
        return content;
    }

	/** Hands a script and its event type to the view
	 */
	protected void handleLink(String script, int eventType, String target) {
		// Forwards the script, event type and target to the view's fireDocEventAt.
		htmlView.fireDocEventAt(script, eventType, target);	
	}
	
	/** Load and evaluate a requested page
	 * @param target    frame name, _top for no named frames
	 * @param postData  Data for POST query, or the script if url is null
	 * @param method    Request method; 10 evaluates postData as a script
	 */
	protected void loadUrl(URL url, int method, String postData, String target, boolean ignoreCache) {
		if (url == null) {
			// With no URL only the script method proceeds, and postData must then be non-null.
			if (method == HyperlinkEvent.SCRIPT_METHOD) {
				String proto = "javascript";
			    // Splits at the first colon into scheme and code: "vbscript:go()" gives "vbscript"
			    // and "go()"; text with no colon keeps the scheme "javascript" and all of the
			    // text.
			    int offset = postData.indexOf(':');
				if (offset != -1) {
					proto = postData.substring(0, offset);
				    postData = postData.substring(offset + 1);
				}
					
				htmlView.onStatusChange(proto, postData, target);
			} else {
				updateStatus("Invalid URL!!");
			}
		} else {
			String file = url.getFile();
			// A suffix counts only when the last dot comes after the last slash: "/dir/x.pdf"
			// gives "pdf", but "/a.b/c" has dot 2 before slash 4 and gives none.
			int dot = file.lastIndexOf('.');
			int slash = file.lastIndexOf('/');

            BrowserPlugin plugin = null;
			if (dot > slash) {
				plugin = PluginBuilder.getInstanceBySuffix(file.substring(dot + 1));
			}

			// A plugin that loads for itself runs in the view with the URL; otherwise the
			// PageLoader fetches the page.
			if ((plugin != null) && plugin.hasLoader()) {
				htmlView.runPlugin(plugin, url.toString(), target);
			} else {
			    pageLoader.load(url, method, postData, target, ignoreCache);
            }
		}
	}

	protected void loadBytes(byte[] b, String charset, int length, URL base, String tagTarget, String mime) {
		BrowserPlugin plugin;

		try {
			// With no MIME type given, only a base ending in ".html" or ".htm" is taken as
			// "text/html"; anything else stays null and no plugin is looked up.
			if (mime == null) {
				String file = base.getFile();
				if (file.endsWith(".html") || file.endsWith(".htm"))
					mime = "text/html";
			} else {
				mime = mime.trim();
			}
			
			plugin = null;
			if (mime != null) {
				plugin = PluginBuilder.getInstanceByMimeType(mime);
			}
			
			if (plugin != null) {
			    String pluginWindow = plugin.getProperty("new_window_capability");
			    // Only the exact property value "true" makes the plugin take the view as host and
			    // receive the bytes directly; otherwise the view runs it inside the target frame.
			    if ((pluginWindow != null) && pluginWindow.equals("true")) {
			        plugin.setHost(htmlView);
		            plugin.setContent(base.toString(), b, length, charset);	
			    } else {
			        htmlView.runPluginWithData(plugin, b, length, base.toString(), charset, tagTarget);
			    }
		
			} else {
                htmlView.loadBytes(b, charset, length, base, tagTarget, mime);				
			}
				
			// The referrer goes onto the newly loaded document and is cleared, so it never carries
			// over to a later load.
			Document xdocument = htmlView.getXDocument();
			if (referrer != null) {
				xdocument.setProperty("referrer", referrer);
				referrer = null;
			}
		} catch (Exception e) {
			updateStatus("Error: " + e.getMessage());
		}		
	}
	
	/**
	 * Returns false when the view throws, which setPageContent uses to skip the history entry.
	 */
	protected boolean loadChars(char[] c, int length, URL base, String tagTarget, String mime) {
		try {
	        htmlView.loadChars(c, length, base, tagTarget, mime);				
			
			Document xdocument = htmlView.getXDocument();
			if (referrer != null) {
				xdocument.setProperty("referrer", referrer);
				referrer = null;
			}
		} catch (Exception e) {
			updateStatus("Error: " + e.getMessage());
			return false;
		}
		return true;
	}	
    
    /**
     * With an empty body, a call to update neither clears the background nor paints.
     */
    public void update(Graphics g) {
        // does nothing
    }
    
	public String getCookie() {
	    // Uses the current page URL, which is null while history is empty.
	    return cookieStore.getCookies(getBaseURL());
	}
	
	protected String getCookiesFor(URL url) {
	    return cookieStore.getCookies(url);
	}

	/* Returns the standard cookie storage
	**/
	public CookieStore getCookieStore() {
	    return cookieStore;
	}
	
	/** Returns the title of current page or null
	 */
	public String getTitle() {
        Object object = htmlView.getValue("title");
		
		// Only a String title is returned; a missing value or a value of another type yields null.
		if (object != null && object instanceof String) {
			return (String) object;
		}
		
		return null;
	}
	
	public HistoryModel getHistoryModel() {
		return history;
	}

    public void setHistoryModel(HistoryModel history) {
        // Navigation and the doc listener read this field each time, so they switch to the new
        // model at once.
        this.history = history;
    }
    
	public void setBrowserCache(AbstractCache cache) {
	    // The cache is held by the page loader, so both accessors delegate to it.
	    pageLoader.setCache(cache);
	}
	
	public AbstractCache getBrowserCache() {
        return pageLoader.getCache();
	}
    
    /** Installs a status line
     */
    public void setStatusLabel(JLabel statusLabel) {
        this.statusLabel = statusLabel;
    }
    
    public JLabel getStatusLabel() {
        return statusLabel;
    }
    
	/** Updates the status label
     */
    public void updateStatus(String message) {

		// Hands the text to the view with code 1; this container receives the view's messages
		// through receiveMessage.
		htmlView.updateStatus(1, message);
	}
    
    /** Implements BrowserMessageListener 
     */
    public void receiveMessage(BrowserMessageEvent evt) {
        
        statusMessage = evt.getMessage();
        
        if (statusLabel != null) {
            // A null message restores the default status text on the label.
            statusLabel.setText((statusMessage == null) ? defaultStatus : statusMessage);
        }
    }
    
    
    public String getStatusMessage() {
        return statusMessage;
    }
    
    public String getDefaultStatus() {
        return defaultStatus;
    }
    
    public void setDefaultStatus(String message) {
        defaultStatus = message;
        // A new default is also pushed as the current status right away.
        updateStatus(message);    
    }
    
    /** Set the insets of this container
     */
    public void setInsets(Insets value) {
        insets = value;
    }
    
    public Insets getInsets() {
        // The stored object itself is returned and the border is ignored, so layout uses these
        // insets, zero unless set; changing the returned object changes the container's insets.
        return insets;
    }

    
    public Dimension getMinimumSize() {
        return new Dimension(250, 200);
    }
    
    /**Returns the preferred size of the document panel
     */
    public Dimension getPreferredDocumentSize() {
    	return htmlView.getPreferredSize();
    }

    public ImageLoader getImageFactory() {
        return imageFactory;
    }
    
    public void setHyperlinkFilter(HyperlinkFilter filter) {
        htmlView.setHyperlinkFilter(filter);
    }
    
    public HyperlinkFilter getHyperlinkFilter() {
        return htmlView.getHyperlinkFilter();
    }
	
	// implementation of EventListeners

	public synchronized void addHyperlinkListener(HyperlinkListener l) {
	    // The listener methods all attach to the view, so events come from the view and mouse
	    // coordinates are in view space.
	    htmlView.addHyperlinkListener(l);
	}

	public synchronized void removeHyperlinkListener(HyperlinkListener l) {
		htmlView.removeHyperlinkListener(l);
	}

	public synchronized void addBrowserMessageListener(BrowserMessageListener l) {
		htmlView.addMessageListener(l);
	}

	public synchronized void removeBrowserMessageListener(BrowserMessageListener l) {
		htmlView.removeMessageListener(l);
	}

	public synchronized void addMouseListener(MouseListener listener) {
		htmlView.addMouseListener(listener);
	}

	public synchronized void removeMouseListener(MouseListener listener) {
		htmlView.removeMouseListener(listener);
	}

	public synchronized void addMouseMotionListener(MouseMotionListener listener) {
		htmlView.addMouseMotionListener(listener);
	}

	public synchronized void removeMouseMotionListener(MouseMotionListener listener) {
		htmlView.removeMouseMotionListener(listener);
	}
  
	public synchronized void addDocListener(DocListener listener) {
		htmlView.addDocListener(listener);
	}

	public synchronized void removeDocListener(DocListener listener) {
		htmlView.removeDocListener(listener);
	}
	
    public void setErrorHandler(DocErrorHandler handler) {
    	customErrorHandler = handler;
    }
    
    void installDocListener() {
		errorHandler = new ErrorHandler();

		DocListener docListener = new DocListener() {
		    public void handleDocumentEvent(DocEvent e) {
		        int type = e.getType();
		        
		        switch (type) {
					// error events
					case DocEvent.DOCUMENT_LOAD_ERROR:
					case DocEvent.DOCUMENT_RENDER_ERROR:
					case DocEvent.DOCUMENT_PARSE_ERROR:
					    Object source = e.getSource();
					    if (source instanceof DocumentViewer) {
						    // Only errors whose source is a DocumentViewer are handled; the
						    // built-in page runs when there is no custom handler or when the
						    // custom one returns true.
						    if ((customErrorHandler == null) || customErrorHandler.handleError(((DocumentViewer) source).getName(), e.getMessage())) {
							    errorHandler.handleError(((DocumentViewer) source).getName(), e.getMessage());
						    }
					    }
						break;
					case DocEvent.DOCUMENT_DONE:
					    // When a load finishes, the current entry is titled with the page title,
					    // or with its URL when there is none, and the view scrolls to the entry's
					    // fragment.
					    HistoryEntry entry = history.getCurrentEntry();
					    if (entry != null) {
					        String title = getTitle();
					        if (title != null) 
								entry.setTitle(title);
							else 
							    entry.setTitle(getBaseURL().toString());
							htmlView.scrollToAnchor(entry.getTarget(), entry.getFragment());
						}	
						break;
				}
		    }
		};    
		
		htmlView.addDocListener(docListener);
    }
    
    	
    /** Starts a link
     */
    private void installHyperlinkListener(final BrowserView view) {
    	// Perform a load of this link
		HyperlinkListener linkListener = new HyperlinkListener() {
			public void hyperlinkTriggered(HyperlinkEvent e) {
				try {
					String target = ((e.getTarget() == null) ? "_top" : e.getTarget());

					HistoryEntry curEntry = history.getCurrentEntry();
					// A link with an anchor to the page its target already shows only scrolls; a
					// new entry with the same URL, method and target plus the anchor keeps back
					// and forward working between anchors.
					if ((e.getAnchor() != null) && view.matchesPage(target, e.getURL())) {
						view.scrollToAnchor(target, e.getAnchor());
						history.addURL(curEntry.getURL(), null, curEntry.getMethod(), curEntry.getTarget(), e.getAnchor());
						view.fireDocEvent(new DocEvent(view, DocEvent.DOCUMENT_DONE));
					} else {
						// curEntry is read before loadHyperlink appends the new entry, so the
						// referrer is the page the link was clicked on.
						loadHyperlink(e, false, true);
						referrer = curEntry.getURL();						
					}
				} catch (Exception ex) {
					// Any exception while handling the click goes to the status line, not to the
					// view.
					updateStatus("Error: " + ex.getMessage());
				}
			}
		};

		view.addHyperlinkListener(linkListener);
    }
	
	/** Shows an error page for a failed download
	 */
	class ErrorHandler implements DocErrorHandler {
		
		ErrorHandler() {}
		
		public boolean handleError(String target, String message) {
			// Builds an HTML error page showing the current base URL and the escaped message.
			StringBuffer buf = new StringBuffer("<h3>Error(s) occurred in downloading</h3>");            
			buf.append("&nbsp;<b>URL:</b> "); 
			buf.append(escapeHtml(getBaseURL().toString()));
			buf.append("<table><tr><td valign=top><b>Reason:</b></td><td><pre>");
			
    		int start = 0;
    		int offset;
    		// one line per ": " separated part
    		while ((offset = message.indexOf(": ", start)) != -1) {
    		    buf.append(escapeHtml(message.substring(start, offset))); 
        		buf.append('\n');
        		start = offset + 2;
    		}

    		// The text after the last separator is added only when it is non-empty.
    		if (start < message.length()) {
    		    buf.append(escapeHtml(message.substring(start)));
    		}
    		
    		buf.append("</pre></td></tr></table>");

    		String html = buf.toString();
            // The error page replaces the failed target's content under the current base URL, and
            // setPageContent adds it to history on success.
            setPageContent(html, getBaseURL(), target, "text/html");
    		
    		updateStatus("Error!");
    		
    		// Always returns true.
    		return true;
		}
	}
}
