/*
 * Fetches page bytes from an AbstractCache or over a URL connection and hands them to an
 * XContainer, in two modes. Frame loads go through load, which picks or creates a PageEntry per
 * target name and starts one thread per entry. That thread runs fetch and then passes the bytes to
 * the container's loadBytes. Queued loads go through enqueueStatic and readQueued on one shared
 * static instance, whose daemon worker takes entries from a Vector, fills them with fetch and
 * notifies a reader waiting on that entry. The entries array, entryCount and the cache fields are
 * state shared by these paths.
 */
package com.quavatec.xml.gui;

import com.quavatec.browser.AbstractCache;
import com.quavatec.browser.CacheData;
import com.quavatec.browser.TieredCache;
import com.quavatec.net.ConnectionFactory;
import com.quavatec.net.http.HttpURLConnection;
import com.quavatec.html.event.HyperlinkEvent;
import com.quavatec.xml.gui.event.DocEvent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class PageLoader implements Runnable {

	XContainer container;
	/**
	 * Target slots: index 0 holds the "_top" entry, and only the first entryCount slots are in
	 * use.
	 */
	PageEntry[] entries;
	int entryCount;
	AbstractCache cache;
	boolean cacheEnabled;
	/**
	 * Pending PageEntry objects for the worker loop in run; enqueue adds to it and notifies under
	 * the Vector's own lock.
	 */
	Vector queue = new Vector();
    static final int DEFAULT_CACHE_SIZE = 2097152;

	static PageLoader instance;
	static String userAgent = "Mozilla/4.0 (Clue WBC 4.1; ";
	static {
		userAgent += System.getProperty("os.name") + ")";
		// Shared instance with no container and a cache of 512 << 10 = 524288 bytes. Its daemon
		// worker thread serves enqueueStatic without keeping the JVM alive.
		instance = new PageLoader(null, true, 512 << 10);
		Thread worker = new Thread(instance);
		worker.setDaemon(true);
		worker.start();		
		Thread.yield();
	}

	public PageLoader(XContainer container, boolean cacheEnabled) {
		this(container, cacheEnabled, DEFAULT_CACHE_SIZE);
	}

	/**
	 * The "_top" entry gets a 32768-byte buffer, while other entries get 8192 bytes. If the
	 * TieredCache constructor throws, cache stays null and cacheEnabled stays false.
	 */
	public PageLoader(XContainer container, boolean cacheEnabled, int cacheSize) {
		this.container = container;		
		entryCount = 1;
		entries = new PageEntry[15];
		entries[0] = new PageEntry("_top", 32768);
		if (cacheEnabled) {
			try { 
				cache = new TieredCache(cacheSize);
				this.cacheEnabled = true;
			}
			catch (Exception e) { }
		}
	}

	public PageLoader(XContainer container, AbstractCache cache, boolean cacheEnable) {
		this.container = container;
		entryCount = 1;
		entries = new PageEntry[15];
		entries[0] = new PageEntry("_top", 32768);
		this.cache = cache;
		this.cacheEnabled = (this.cache != null && cacheEnable);
	}
	
	public AbstractCache getCache() {
		return cache;
	}

	public void setCache(AbstractCache cache) {
		boolean enabled = cacheEnabled;
		this.cache = cache;
		// Caching stays on only if it was on before and the new cache is non-null.
		this.cacheEnabled = enabled & cache != null;
	}

	public boolean getCacheEnabled() {
		return cacheEnabled;
	}
	
	public void setCacheEnabled(boolean cacheEnable) {
		cacheEnabled = cacheEnable;
		// Creates a default-size cache lazily the first time caching is switched on without one.
		if (cacheEnable && cache == null) {
			try {
				cache = new TieredCache(DEFAULT_CACHE_SIZE);
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Stops each entry's thread; the extra entries are dropped, but entry 0 is kept for reuse.
	 */
	public void clear() {
		synchronized(entries) {
			for (int i = 1; i < entryCount; i++) {
				entries[i].stop();
				entries[i] = null;
			}
			entries[0].stop();
			entryCount = 1;
		}
	}
	
	String decodeText(String target, String encoding) {
		String result = null;
		// There is no break, so if several entries match, the last one wins. A decoding error
		// keeps the earlier result, and no match returns null.
		for (int i = 0; i < entryCount; i++) {
			if (entries[i].matchesTarget(target)) {
				byte[] data = entries[i].getData();
				int length  = entries[i].getLength();
				try {
					if (encoding == null)
						result = new String(data, 0, length);
					else
						result = new String(data, 0, length, encoding);
				}
				catch (Exception e) { }
			}
		}
		return result;
	}

	synchronized PageEntry getEntry(String target) {		
		for (int i = 0; i < entryCount; i++) {
			if (entries[i].matchesTarget(target)) {
				// A matching entry's running load is stopped so that the caller can restart it.
				entries[i].stop();
				return entries[i];
			}
		}
		PageEntry entry = new PageEntry(target);
		// A full array doubles, for example from 15 slots to 30, keeping the first entryCount
		// entries.
		if (entryCount == entries.length) {
			PageEntry[] grown = new PageEntry[entries.length * 2];
			System.arraycopy(entries, 0, grown, 0, entryCount);
			entries = grown;
		}
		entries[entryCount++] = entry;
		return entry;
	}

	synchronized boolean isDone() {
		boolean isDone = true;
		for (int i = 0; i < entryCount; i++) 
			isDone &= !entries[i].isLoading();
		return isDone;
	}

	public PageEntry load(URL url, int postMethod, String postData, String targetName, boolean reload) {
		PageEntry entry;
		// A self target clears images and all frames and reuses entry 0. Any other target forces
		// reload, so fetch skips the cache read.
		if (isTargetSelf(targetName)) {
			container.getImageFactory().clear();
			clear();
			entry = entries[0];
		}
		else {
			entry = getEntry(targetName);
			reload = true;
		}
		entry.start(url, postMethod, postData, targetName, reload);
		return entry;
	}

	PageEntry enqueue(URL url) {
		PageEntry entry = new PageEntry(null);
		entry.url = url;
		synchronized(queue) {
			queue.addElement(entry);
			queue.notify();
		}
		return entry;
	}

	String readText(PageEntry entry) {
		int length = -1;
		String result = null;
		synchronized(entry) {
			// Waits only while length is still 0. The worker sets length and calls notify while
			// holding this same lock.
			if (entry.getLength() == 0) {
				try { entry.wait(); }
				catch (Exception e) { }	
			}
			length = entry.getLength();
		}
		// A failed fetch leaves length at -1, so the result is null.
		if (length > 0) {
			try {
				String charset = entry.getCharset();
				if (charset == null)
					result = new String(entry.getData(), 0, length);
				else
					result = new String(entry.getData(), 0, length, charset);			
			}
			catch (Exception e) {
				result = null;	
			}
		}
		return result;
	}

	public void run() {
		if (queue == null)  
			queue = new Vector();
		while (true) {
			PageEntry entry = null;
			// Takes the oldest entry under the queue lock and releases that lock before fetching,
			// so enqueue is not held up by the network.
			synchronized(queue) {
				if (queue.size() > 0) {
					entry = (PageEntry) queue.elementAt(0);
					queue.removeElementAt(0);
				}
			}
			if (entry != null) { 
				// Holding the entry lock while fetching stops readText from reading a half-filled
				// buffer. The notify wakes a reader blocked in readText.
				synchronized(entry) {
					try {						
						entry.length = fetch(entry.url, HyperlinkEvent.GET_METHOD, null, entry);
					}
					catch (Exception e) {
						entry.length = -1;
					}					
					entry.notify();
				}
			}
			else {
				synchronized(queue) {
					try {								
						// Rechecks the size under the lock, so a notify from enqueue that comes
						// between the two blocks is not lost.
						if (queue.size() == 0)
							queue.wait();
					}
					catch (Exception e) {} 
				}
			}
		}
	}
	
	protected XContainer getContainer() {
		return container;
	}

	/**
	 * One load slot: a target name, a reusable byte buffer, the request settings and the thread
	 * that fills them.
	 */
	class PageEntry implements Runnable {
		String target, contentType, postData, charset, frameName;
		byte[] data;
		int length, method;
		URL url;		
		Thread thread;
		boolean reload, loading;

		PageEntry(String target) {
			this(target, 8192);
		}

		PageEntry(String target, int bufsize) {
			this.target = target;
			data = new byte[bufsize];
		}

		public void start(URL url, int postMethod, String postData, String frameName, boolean reload) {
			this.url = url;
			this.method = postMethod;
			this.postData = postData;
			this.charset = null;
			this.frameName = frameName;
			this.reload = reload;
			// Set before the thread starts, so isDone counts the entry as busy from this call on.
			loading = true;
			thread = new Thread(this);
			thread.start();
		}

		public boolean isLoading() {
			return loading;
		}

		public void run() {
			try {	
				String h = url.toString();								

				length = fetch(url, method, postData, this);

				// Stores only GET results, and only if the cache lacks this URL.
				if ((cacheEnabled && method == HyperlinkEvent.GET_METHOD) && cache.get(h, true) == null) 
					cache.set(h, new CacheData(data, length, 0), Long.MAX_VALUE);

				String charset = getCharset();
				getContainer().loadBytes(data, charset, length, url, frameName, contentType);		
				// Request-specific fields are cleared after a successful hand-off.
				postData = null;
				frameName = null;
			}
			catch (Exception e) {
				// Errors go to the container as DOCUMENT_LOAD_ERROR. Without a container, the
				// entry is marked failed with length -1.
				if (getContainer() != null)
					getContainer().handleLink(target, DocEvent.DOCUMENT_LOAD_ERROR, e.toString());
				else
					length = -1;
			}
			// Reached both on success and after a caught error.
			loading = false;
		}
		
		void stop() {
			if (thread != null) { 
				thread.stop();
				thread = null;
			}
		}

		String getCharset() {		
			// Parsed once. For "text/html; charset=UTF-8", rest is "charset=UTF-8", substring(8)
			// yields "UTF-8" and contentType becomes "text/html".
			if (charset == null && contentType != null) {				
				int semiPos = contentType.indexOf(';');
				if (semiPos != -1) {
					String rest = contentType.substring(semiPos + 1).trim();
					if (rest.toLowerCase().startsWith("charset"))
						charset = rest.substring(8).trim();
					contentType = contentType.substring(0, semiPos).trim();
				}
			}
			return charset;
		}

		boolean matchesTarget(String _target) {
			return target.equals(_target);
		}

		byte[] getData() { return data; }
		void setData(byte[] _data) { this.data = _data; }
		int getLength() { return length; }
	}

	public int fetch(URL url, int postMethod, String postData, PageEntry entry) throws IOException {
			
			String h = url.toString();

			// On a cache hit, copies the cached bytes into the entry buffer, replacing the buffer
			// when it is too small, and returns the size without opening a connection.
			if (cacheEnabled && postMethod == HyperlinkEvent.GET_METHOD && !entry.reload) {
				CacheData cd;
				if ((cd = cache.get(h)) != null) {
					byte[] data = entry.getData();
					int length = cd.getSize();
					if (length > data.length) {
						entry.setData(data = resizeBuffer(cd.getByteArray(), length, true));
					}						
					else {
						System.arraycopy(cd.getByteArray(), 0, data, 0, length);
					}
					return length;
				}
			}

			InputStream in = null;
			URLConnection con = null;
			String hostName = url.getHost();

			if (container != null) container.updateStatus("Contacting " + hostName);
					
			// https goes through the standard URL handler; other protocols go through
			// ConnectionFactory.
			if (url.getProtocol().equals("https"))
				con = url.openConnection();
			else {
				con = ConnectionFactory.openConnection(url);
			}

			// Any positive method value sends a form-encoded body.
			if (postMethod > 0) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			}			

			if (container != null && container.referrer != null) {
				con.setRequestProperty("Referer", container.referrer.toString());
			}
			if (postMethod > 0 && postData != null) {
				DataOutputStream out = new DataOutputStream(con.getOutputStream());
				out.writeBytes(postData);
				out.flush();
				out.close();
			}

			try {
			in = con.getInputStream();

			if (container != null) { 				
				container.updateStatus("Connected to " + hostName);
			}

			entry.contentType = con.getContentType();
			int length = con.getContentLength();
			// A length of -1 or 0 switches to growing the buffer as data arrives. A known length
			// preallocates room for the whole body.
			boolean kbKnown = length > 0;
			byte[] data = entry.getData();			
			if (length > data.length) {				
				entry.setData(data = resizeBuffer(data, length, false));					
			}
			
			int pos = 0, actualLength = data.length, bytesRead;
			String statusMessage = null;
			
			while ((bytesRead = in.read(data, pos, actualLength-pos)) != -1) {				 
				pos += bytesRead;
				statusMessage = "read " + pos + " bytes...";
				if (kbKnown) {
					// For example, pos 512 of length 2048 gives 25%. Reading stops once pos
					// reaches the declared length.
					statusMessage += (pos * 100 / length) + "%";
					if (pos >= length) 
						break;
				}
				else {					
					// length unknown: grow the buffer before it runs full
					if (actualLength - pos < 1024) {						
							// Grows by the current size, capped at 16384 bytes. For example, an
							// 8192-byte buffer with 692 bytes left becomes 16384 bytes.
							int inc = Math.min(16384, actualLength);						
							actualLength += inc;
							data = resizeBuffer(data, actualLength, true);
							entry.setData(data);
							actualLength = data.length;
					}
				}					
				if (container != null) container.updateStatus(statusMessage);
			}
					
			if (container != null) container.updateStatus("Page loaded.");
			
			if (con instanceof HttpURLConnection) 
				((HttpURLConnection) con).disconnect();
			
			// Records the connection's URL, which PageEntry.run passes to loadBytes.
			entry.url = con.getURL();

			// Returns the number of bytes read, which may be smaller than the buffer.
			return pos;
			}
			catch (IOException e) {
				// Disconnects on error too, then rethrows so that the caller reports the failure.
				if (con instanceof HttpURLConnection)
					((HttpURLConnection) con).disconnect();
				throw e;
			}
			finally {
				if (in != null) try { in.close(); } catch (IOException e) { }
			}
	}

	/**
	 * Returns true if a target name is considered to be
	 * this container.
	 * 
	 * @param targetName a <code>String</code> value
	 * @return a <code>boolean</code> value
	 */
	boolean isTargetSelf(String targetName) {
		// Null, "_top" or the container's own name address this container. Any other non-null name
		// needs container to be non-null.
		return (targetName == null || targetName.equals("_top") || targetName.equals(container.getName()));
	}

	/**
	 * With copy set, all of data is copied, so length must be at least data.length. Without copy,
	 * a fresh empty buffer is returned.
	 */
	byte[] resizeBuffer(byte[] data, int length, boolean copy) {
		byte[] result = new byte[length];
		if (copy) System.arraycopy(data, 0, result, 0, data.length);
		return result;
	}

	/**
	 * The returned object is the handle to pass to readQueued, which blocks until the shared
	 * worker has fetched it.
	 */
	public static Object enqueueStatic(URL url) {
		return instance.enqueue(url); 
	}

	public static String readQueued(Object queueRef) {
		PageEntry entry = (PageEntry) queueRef;		
		return instance.readText(entry);
	}
}
