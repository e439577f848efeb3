/*
 * Records one navigation step: the URL, the target name and, for a submission, the posted content
 * and a method code. A title and a fragment are set after creation. The two-argument constructor
 * leaves postContent null and method 0.
 */
package com.quavatec.browser;

import java.net.URL;

public class HistoryEntry {

  URL url;

  String postContent;

  String target;

  String title;

  String fragment;

  int method;


  public HistoryEntry(URL url, String target) {

    this.url = url;
    this.target = target;

  }


  public HistoryEntry(URL url, String postContent, int method, String target) {

    this.url = url;
    this.postContent = postContent;
    this.method = method;
    this.target = target;

  }


  public URL getURL() {

    return url;

  }


  public String getTarget() {

    return target;

  }


  public int getMethod() {

    return method;

  }


  public String getPostContent() {

    return postContent;

  }


  /**
   * Title and fragment start null and have setters; the other fields are set only by the
   * constructors.
   */
  public void setTitle(String title) {

    this.title = title;

  }


  public String getTitle() {

    return title;

  }


  public String getFragment() {
    
    return fragment;
      
  }


  public void setFragment(String fragment) {
    
    this.fragment = fragment;
    
  }


}
