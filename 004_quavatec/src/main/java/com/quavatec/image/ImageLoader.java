/*
 * Loads images in the background: requestImage puts each distinct URL on a queue once and collects
 * every observer asking for it, and daemon LoaderThreads take URLs from the front of that queue,
 * get the bytes from the cache or the network, decode them with Toolkit and MediaTracker, and pass
 * the image to each observer. The queue and observersByUrl are shared by callers and threads and
 * are only touched while holding the queue's monitor. Observers are cast to ImageBox; an observer
 * of another type throws, and that exception is swallowed with the fetch.
 */
package com.quavatec.image;

import com.quavatec.browser.AbstractCache;
import com.quavatec.browser.CacheData;
import com.quavatec.browser.Environment;
import com.quavatec.net.ConnectionFactory;
import com.quavatec.net.http.HttpURLConnection;
import com.quavatec.xml.layout.ImageBox;

import java.awt.Container;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Multi-threaded asynchronous image loader for Clue.  
 */
public class ImageLoader {

    /**
     * Each ImageLoader starts this many threads, so every call to newInstance adds two more daemon
     * threads.
     */
    static final int threadCount = 2;
    static final ImageLoader instance = new ImageLoader();

    /**
     * A URL is in the queue exactly when it is a key of observersByUrl: requestImage, run and
     * clear all change both maps under the same lock.
     */
    Vector queue = new Vector();
    Hashtable observersByUrl = new Hashtable();
    LoaderThread[] threads;
    /**
     * With no cache, each request is fetched from the network and nothing is stored.
     */
    AbstractCache cache;

    ImageLoader() {

        threads = new LoaderThread[threadCount];
        for (int i=0; i<threadCount; i++) {
            LoaderThread t = new LoaderThread(this, "ImageLoader-"+i);
            t.setDaemon(true);
            threads[i] = t;
            t.start();
            Thread.yield();
        }
    }

    public static ImageLoader newInstance() {
        return new ImageLoader();
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Set the cache to use.
     * <p>
     *
     */
    public void setCache(AbstractCache cache) { 
        this.cache = cache;
    }

    /**
     * Drops only requests not yet taken; a thread already fetching a URL still delivers it to its
     * observers.
     */
    public void clear() {
        synchronized (queue) {
            queue.removeAllElements();
            observersByUrl.clear();
        }
    }

    public void requestImage(URL url, ImageObserver o) {
         
        if ((url == null)||(o == null))
            return;

        // A repeated URL (matched by URL.equals) gets no second queue entry; its observer array is
        // copied one longer instead. For example, three requests for the same URL before a thread
        // takes it give one fetch and one setImage call per observer, so three calls.
        synchronized (queue) {
            Object observers = observersByUrl.get(url);
            if (observers != null) {
                ImageObserver[] t = (ImageObserver[])observers;
                int n = t.length;
                ImageObserver[] o2 = new ImageObserver[n+1];
                System.arraycopy(t, 0, o2, 0, n);
                o2[n] = o;
                observersByUrl.remove(url);
                observersByUrl.put(url, o2);
            }
            else {
                queue.addElement(url);
                ImageObserver[] obs = new ImageObserver[1];
                obs[0] = o;
                observersByUrl.put(url, obs);
            }
            // if this is also the only unfulfilled object,
            // notify other threads it is available
            if (queue.size() == 1)
                queue.notifyAll();
        }                    
    }

    static class LoaderThread extends Thread {
    
        Container container;
        MediaTracker tracker;
        /**
         * Scratch buffer reused across fetches by this thread; it only grows, and fetchBytes
         * leaves the valid bytes at its start.
         */
        byte[] buffer;

	    private final ImageLoader loader;

        LoaderThread(final ImageLoader loader, String name) {
            super(name);
	        this.loader = loader;
            container = new Container();
            tracker = new MediaTracker(container);
        }
        public void run() {

            URL url;
            ImageObserver[] observers;
            Image img;
            
            while (true) {

                url = null;
                observers = null;

                // The while loop waits again if woken with the queue still empty, since another
                // thread may have taken the only URL first.
                synchronized (loader.queue) {
                    
                    // no url's pending? wait.
                    while (loader.queue.size() == 0) {
                        try {
                            // release lock and wait for notification
                            loader.queue.wait();
                        }
                        catch (Exception e) {
                        }
                    }

                    url = (URL)loader.queue.elementAt(0);
                    loader.queue.removeElementAt(0);
                    observers = (ImageObserver[])loader.observersByUrl.get(url);
                    loader.observersByUrl.remove(url);
                }

                if (url != null) {
                    int size = 0;
                    try {
                        size = fetchBytes(url);
                        // A fetch of zero bytes, or any exception, drops the request and its
                        // observers are never called.
                        if ((size > 0)&&(observers != null)) {
                            // Copies exactly the valid bytes into a new array, so the image does
                            // not share the buffer that the next fetch overwrites.
                            byte[] block = new byte[size];
                            System.arraycopy(buffer, 0, block, 0, size);
                            Toolkit tk = Toolkit.getDefaultToolkit();
                            img = tk.createImage(block, 0, size);
                            // Waiting on the tracker means observers get an image that has
                            // finished loading, not one still decoding.
                            tracker.addImage(img, 0);
                            try { tracker.waitForAll(); } catch (Exception e) { }
                            tracker.removeImage(img, 0);
                            for (int i=observers.length-1; i>=0;) 
                                ((ImageBox)observers[i--]).setImage(img);
                        }
                    }
                    catch (Exception e) {
                    }
                }
            }
        }
        /**
         * Returns how many bytes at the start of buffer belong to the URL; a cache hit copies the
         * cached bytes and skips the network.
         */
        int fetchBytes(URL url) throws IOException {

            URLConnection connection = null;
            CacheData data = null;
            int size = 0;
            int contentLength = 0;
            int total = 0;
            int read = 0;
            InputStream in;
            boolean knownSize = false;

            if (loader.cache != null) {
                data = loader.cache.get(url.toString());
                if (data != null) {
                    size = data.getSize();
                    if ((buffer == null)||(size > buffer.length))
                        buffer = new byte[size];
                    System.arraycopy(data.getByteArray(), 0, buffer, 0, size);
                    return size;
                }
            }

            if (Environment.isClueHttpForced()) {
                if (url.getProtocol().equals("https"))
                    connection = url.openConnection();
                else
                    connection = ConnectionFactory.create(url);
            }
            else 
                connection = url.openConnection();

            in = connection.getInputStream();
            try {
            contentLength = connection.getContentLength();
            knownSize = contentLength > 0;
            
            if (buffer == null)
                buffer = new byte[1024];
            
            // Growth example: starting from 1024 with a content length of 3000, once fewer than 64
            // bytes are free the buffer doubles to 2048, then to 3000 instead of 4096, and reading
            // stops when total reaches 3000. With no known length it keeps doubling until end of
            // stream.
            total = 0;
            size = buffer.length;
            
            // the buffer grows with the data actually received; the
            // announced content length only tells when to stop reading
            while ((read = in.read(buffer, total, size-total)) != -1) {
                total += read;
                if (knownSize && (total >= contentLength))
                    break;
                if (size - total < 64) {
                    int newSize = buffer.length<<1;
                    if (knownSize && (newSize > contentLength))
                        newSize = contentLength;
                    if (newSize > size) {
                        byte[] tmp = new byte[newSize];
                        System.arraycopy(buffer, 0, tmp, 0, total);
                        buffer = tmp;
                        size = buffer.length;
                    }
                }
            }
            } finally {
                in.close();
            }

            if (connection instanceof HttpURLConnection) 
                ((HttpURLConnection)connection).disconnect();

            // Stores the bytes only if the cache lookup finds nothing; a failed store is ignored
            // and the fetched size is still returned.
            if (loader.cache != null) {
                if (loader.cache.get(url.toString(), true) == null) {
                    try {
                        loader.cache.set(url.toString(), 
                        new CacheData(buffer, total, 0), Long.MAX_VALUE);
                    }
                    catch (Exception e) {
                    }
                }
            }
            
            return total;
        }
    }
}
