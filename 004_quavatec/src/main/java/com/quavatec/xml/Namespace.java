/*
 * Defines prefix/URI pairs as value objects, with fixed instances and two static Hashtable
 * lookups, one keyed by prefix and one by MIME type, each returning the URI or null. Two instances
 * are equal only when both prefix and URI match.
 */
package com.quavatec.xml;

import java.util.Hashtable;

public class Namespace {
	
	public static final Namespace XLINK = new Namespace("xlink", "http://www.w3.org/2000/xlink/namespace/");
	public static final Namespace XML = new Namespace("xml", "http://www.w3.org/1999/xml");
	public static final Namespace XHTML = new Namespace("xhtml", "http://www.w3.org/2000/xhtml");
	public static final Namespace HTML = new Namespace("html", "http://www.w3.org/1999/html");
    public static final Namespace PET = new Namespace("pet", "http://www.vendor.example/pet");
	
	/**
	 * Only xlink, html and pet are registered by prefix, so getUriForPrefix returns null for "xml"
	 * and "xhtml".
	 */
	static Hashtable prefixes = new Hashtable(16);
    static Hashtable mimeTypes = new Hashtable(16);
    	
    static {
        prefixes.put("xlink", XLINK);
        prefixes.put("html", HTML);
        prefixes.put("pet", PET);
        
        mimeTypes.put("text/xml", XML);
        mimeTypes.put("text/html", HTML);
        mimeTypes.put("text/xhtml", XHTML);
    }

	public String prefix;
	public String uri;
	
	
	public Namespace(String prefix, String uri) {
		this.prefix = prefix;
		this.uri = uri;
	}

	public static Hashtable getPrefixes() {
	    return prefixes;
	}
	
	/**
	 * Hashtable rejects a null key, so a null prefix throws instead of returning null.
	 */
	public static String getUriForPrefix(String prefix) {
	    Namespace ns = (Namespace) prefixes.get(prefix);
	    return (ns == null) ? null : ns.getUri();
	}

    public static String getUriForMimeType(String mimeType) {
        Namespace ns = (Namespace) mimeTypes.get(mimeType);
        return (ns == null) ? null : ns.getUri();
    }

    public String getUri() {
		return uri;
	}
	
	/**
	 * Mixes both fields because equals compares both; a null prefix or uri makes hashCode and
	 * equals throw NullPointerException.
	 */
	public int hashCode() {
		return prefix.hashCode() ^ uri.hashCode();
	}
	
	public boolean equals(Object o) {
		if (o instanceof Namespace) {
			Namespace ns = (Namespace) o;
			return (prefix.equals(ns.prefix) && uri.equals(ns.uri));			
		} else
		return false;
	}
}
