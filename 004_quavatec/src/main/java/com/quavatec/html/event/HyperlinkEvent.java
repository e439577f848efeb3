package com.quavatec.html.event;

import java.net.URL;
import java.util.EventObject;
import java.util.StringTokenizer;

public class HyperlinkEvent extends EventObject {
  /** Normal GET method of a hyperlink. */
  public final static int GET_METHOD = 0;
  /** POST method of a hyperlink. */
  public final static int POST_METHOD = 1;
  /** Method of a JavaScript hyperlink. */
  public final static int SCRIPT_METHOD = 10;

  public final static String POST = "post";
  public final static String PROGRAM = "program";


  private int method;
  private String target;
  private String anchor;
  private String parameters;
  private String lastKey, lastValue;
  private boolean consumed = false;

  private URL url;

  /** @param url Hyperlink destination URL.
      Hyperlink method is determined to be GET_METHOD. */
  public HyperlinkEvent(Object src,URL url) { 	
    this(src,url,GET_METHOD); 
  }
  
  /** @param url Hyperlink destination URL.
      @param method Hyperlink method. */
  public HyperlinkEvent(Object src,URL url,int method) {
    super(src);
    this.url = url;
    this.method = method;
  }

  /** @param url Hyperlink destination URL.
      @param parameters Parameters of POST method.
      Initializes an event of type POST_METHOD. */
  public HyperlinkEvent(Object src,URL url,String parameters) {
    super(src);
    this.url = url;
    this.method = POST_METHOD;
    this.parameters = parameters;
  }

  /** Marks the event as handled. */
  public void consume() { this.consumed = true;  }
  public boolean isConsumed() { return consumed; }

  /** Provides name-value pairs for hyperlink parameters.
      @param key Parameter name.
      @return Parameter value (or null). */
  public String getMessage(String key) {
    if (key.equals(lastKey)) return lastValue;
    if (parameters != null) {
      StringTokenizer st = new StringTokenizer(parameters, ";");
      while (st.hasMoreTokens()) {
	String token = st.nextToken();
	int eq = token.indexOf('=');
	if (eq != -1 && token.substring(0, eq).equals(key)) {
	  lastKey = key;
	  lastValue = token.substring(eq + 1);
	  return lastValue;
	}
      }
    }  
    return null;
  }

  /** @param name Parameter name.
      @param value Parameter value. */
  public void setMessage(String name, String value) {
    if (parameters == null) 
      parameters = name + "=" + value;
    else
      parameters = parameters + ";" + name + "=" +value;
  }
  
  /** Define target of the hyperlink.
      @param target Target. */
  public void setTarget(String target) { this.target = target; }
  public String getTarget() { return target; }

  /** Set anchor of a link.
      @param anchor Anchor. */
  public void setAnchor(String anchor) { this.anchor = anchor; } 
  public String getAnchor() { return this.anchor; }

  /** Returns the hyperlink method */
  public int getMethod() { return method; }
  
  /** Returns the hyperlink destination URL. */
  public URL getURL() { return url; }
}
