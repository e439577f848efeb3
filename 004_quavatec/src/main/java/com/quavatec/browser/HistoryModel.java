package com.quavatec.browser;

import com.quavatec.util.CursorList;

import java.net.URL;
import java.util.Enumeration;

public class HistoryModel {

    CursorList history=new CursorList();
    int maxSize;
    public HistoryModel(int _maxSize) {maxSize=_maxSize;}

    /**
     * This function will add a new URL to the end of the history. If the current position is not the
     * end of the history, the entries after it are dropped first.
     * <p>
     * If the size of the history equals  the maximum, delete the first element.
     * <p>
     * Finally, add the new URL to the list, and set its current position to be the end.
     * 
     * @param	_url	the URL to be added to the history
     * @param	_cgi			cgi string
     * @param	_method		HTTP method
     * @param	_targetFrame	the target frame to load the page
     */

    public synchronized void addURL(URL _url, String _cgi, int _method, String _targetFrame) {
        addURL(_url, _cgi, _method, _targetFrame, null);
    }

    public synchronized void addURL(URL _url, String _cgi, int _method, String _targetFrame, String anchor) {

        if (_url==null) return;

        // if current position is not at end, drop the entries after it
        if (!history.atLast())
            trimHistory();

        // if history is already full, delete first element
        if (history.size()>=maxSize) {
            Object elem = history.get(0);
            history.remove(elem);
        }

        // add new URL to end of history
        HistoryEntry entry=new HistoryEntry(_url, _cgi, _method, _targetFrame);
        if(anchor!=null) entry.setFragment(anchor);
        history.append(entry);

        // set current position to end of list
        history.moveToLast();

        // mark this url as visited in the environment
        Environment.addVisitedLink(_url.toString());
    }

    public synchronized void clear() {
        history = new CursorList();
    }         

    /**
     * Moves the pointer to the next element in the list and returns the element.
     * 
     * @return	the next HistoryEntry
     */             
    public synchronized HistoryEntry forward() {
        if (history.atLast()) return null;
        history.next();
        return (HistoryEntry)history.current();
    }

    /**
     * Moving the pointer to the prev. element in the list and returns the element.
     * 
     * @return	the prev. HistoryEntry
     */             
    public synchronized HistoryEntry backward() {
        if (history.atFirst()) return null;
        history.movePrevious();
        return (HistoryEntry)history.current();
    }    
        
    public synchronized HistoryEntry getEntryAt(int pos) {
        return (HistoryEntry)history.get(pos);
    }

    /**
     * Returns the current element (object) in the list.
     * 
     * @return	the current HistoryEntry
     */             
    public synchronized HistoryEntry getCurrentEntry() {
        return (HistoryEntry)history.current();
    }     	

    /**
     * Returns the most recent entry whose URL contains the given string.
     * 
     * @return	the matching HistoryEntry, or null
     */             
    public synchronized HistoryEntry match(String url) {
        for(int i=history.size()-1; i>=0; i--) {
            HistoryEntry e = (HistoryEntry)history.get(i);
            if(e.getURL().toString().indexOf(url)!=-1)  return e;
        }
        return null;
    }         

    public synchronized boolean isBegin() {
        return history.atFirst();
    }
        	
    public synchronized boolean isEnd() {
        return history.atLast();
    }

    public synchronized Enumeration getHistory() {
        return history.elements();
    }

    public synchronized int size() { 
        return history.size(); 
    }		

    public synchronized HistoryEntry[] toEntryArray() {
        int size=size();
        HistoryEntry[] entry=new HistoryEntry[size];
        for(int i=0; i<size; i++) entry[i]=(HistoryEntry)history.get(i);
        return entry;
    }         

    public synchronized int getCurrentPosition() { 
        return history.indexOf(history.current());
    }		

    /**
     * Removes the elements that follow the current position.
     */
    private void trimHistory() {
        history.moveNext();
        while(history.hasCurrent()) history.removeCurrent();
    }
}
