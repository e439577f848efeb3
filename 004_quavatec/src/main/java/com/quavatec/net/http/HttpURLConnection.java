/*
 * Exposes an HttpMachine through the java.net.HttpURLConnection interface, and the constructor
 * creates the machine and opens its socket at once. The request method, properties and any body
 * written to getOutputStream must be set before getInputStream. That call enqueues this connection
 * and returns a pipe that the machine's worker fills with the response body. The worker publishes
 * the status code and headers through package-level setters, and the header getters spin until
 * those headers arrive. On failure, fail hands the exception to the reader, and a static
 * AuthListener supplies credentials to every connection.
 */
package com.quavatec.net.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Hashtable;

public class HttpURLConnection extends java.net.HttpURLConnection {

  public static final int GET     = 0;
  public static final int POST    = 1;
  public static final int HEAD    = 2;
  public static final int DELETE   = 3;
  public static final int PUT     = 4;
  public static final int TRACE   = 5;
  public static final int OPTIONS = 6;
  public static final int CONNECT = 7;

  protected HttpMachine machine;
  protected String hostKey;
  protected String method;
  
  /**
   * Stays -1 until the machine parses a status line.
   */
  int responseCode = -1;

  /**
   * Written by the worker thread and polled by the caller, hence volatile; null until the final
   * response's headers arrive.
   */
  volatile Hashtable responseHeaders;
  Hashtable requestProperties;
  
  static AuthListener authListener;

  /**
   * Pipe end the worker writes the response body into; set by getInputStream.
   */
  PipedOutputStream requestBodyOut;
  /**
   * Buffer returned by getOutputStream; the machine reads it for a POST.
   */
  ByteArrayOutputStream requestBody;
  IOException failure; // set by the machine when the request fails
  
  /**
   * Opens the socket here, so a host that cannot be reached fails the constructor.
   */
  public HttpURLConnection(URL url) throws IOException {
    super(url);
    method = "GET";
    hostKey = url.getHost() + ":" + url.getPort();
    connect();
  }

  public void connect() throws IOException {
    if (machine == null) {
      machine = new HttpMachine();
      machine.connect(url);
    }
  }

  public void disconnect() {
    if (machine != null) {
      machine.disconnect();
      machine = null;
      method = "GET";
    }
  }

  /**
   * Does not wait: it throws until the worker has read a status line.
   */
  public int getResponseCode() throws IOException {
    if (responseCode >= 0) {
      return responseCode;
    }
    else {
      throw new IOException("Response code not available.");
    }
  }

  public void setRequestMethod(String method) throws ProtocolException {
    // Interning makes the == comparisons with literals valid, and a lower-case 'post' is accepted
    // as POST.
    String methodUpper = method.toUpperCase().intern();
    if (methodUpper == "GET"     || methodUpper == "POST"   
        || methodUpper == "DELETE"  || methodUpper == "PUT"
        || methodUpper == "TRACE"   || methodUpper == "OPTIONS"
        || methodUpper == "HEAD"    || methodUpper == "CONNECT") {
      this.method = methodUpper;
    }
    else {
      throw new ProtocolException(methodUpper + " is not a HTTP request method");
    }
  }

  /**
   * Names are looked up in lower case; values keep the space that followed the colon.
   */
  public String getHeaderField(String name) {
    Hashtable headers = responseHeaders;
    return headers == null ? null : (String)headers.get(name.toLowerCase());
  }

  public String getRequestMethod() {
    return method;
  }

  /**
   * Waits for the response headers. Returns -1 if the response code is 300
   * or above or no content-length header was received.
   **/
  public int getContentLength() {
    int contentLength = -1;
    // Returns -1 without waiting when getInputStream has not been called, since the pipe is then
    // null; a non-numeric length is printed and gives -1.
    try {
      while (responseHeaders == null && requestBodyOut != null) { // wait for the headers once requested
        Thread.yield();
      }
      if (responseHeaders != null && getResponseCode() < HTTP_MULT_CHOICE) {
        String length = (String)responseHeaders.get("content-length");
        if (length != null) {
          contentLength = Integer.parseInt(length.trim());
        }
      }   
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return contentLength;
  }

  public String getContentType() {
    String contentType = null;
    while (responseHeaders == null && requestBodyOut != null) { // wait for the headers once requested
      Thread.yield();
    }
    if (responseHeaders != null) {
      contentType = (String)responseHeaders.get("content-type");    
    }
    // Without a header, the type is guessed from an extension of at most four characters: 'a.gif'
    // gives image/gif, 'a.txt' gives text/plain, and a file without such an extension gives
    // text/html.
    if (contentType == null) {
      String file = url.getFile();
      int dot = file.lastIndexOf('.');
      if (dot != -1 && (file.length() - dot) <= 5) {
        String ext = file.substring(dot + 1).trim().toLowerCase().intern();
        if (ext == "gif") contentType = "image/gif";
        else if (ext == "jpg") contentType = "image/jpg";
        else if (ext == "bmp") contentType = "image/bmp";
        else if (ext == "html" || ext == "htm" ||
                 ext == "shtml") contentType = "text/html";
        else contentType = "text/plain";
      }
      else contentType = "text/html";
    }
    return contentType;
  }

  public InputStream getInputStream() throws IOException {
    if (machine == null) {
      connect();
    }
    // At end of stream the override rethrows the worker's failure, so a failed request does not
    // look like a complete body.
    PipedInputStream in = new PipedInputStream() {
      public synchronized int read() throws IOException {
        int b = super.read();
        if (b == -1 && failure != null) throw failure;
        return b;
      }
    };
    // Each call makes a new pipe and queues this connection again, so the request is sent once per
    // call. The pipe's default buffer holds 1024 bytes, and the worker blocks on it until the
    // caller reads.
    requestBodyOut = new PipedOutputStream(in);
    machine.enqueue(this);
    return in;
  }

  public OutputStream getOutputStream() throws IOException {
    // Each call replaces the body buffer, dropping any bytes written through an earlier stream.
    if (machine == null) {
      throw new IOException("No connection to the peer.");      
    }
    return requestBody = new ByteArrayOutputStream(); // sent with the request
  }

  public String getRequestProperty(String key) {
    return requestProperties == null || key == null ? null
                                                    : (String)requestProperties.get(key.trim().toLowerCase());
  }

  public void setRequestProperty(String key, String value) {
    if (requestProperties == null) {
      requestProperties = new Hashtable();
    }
    // Keys are trimmed and lower-cased so lookups ignore case; a repeated key keeps its last
    // value.
    key = key.trim().toLowerCase();
    requestProperties.put(key, value);
  }

  /**
   * Always does nothing.
   **/
  public void setUseCaches(boolean useCaches) { }

  public static AuthListener getAuthListener() {
    return authListener;
  }

  public static void setAuthListener(AuthListener listener) {
    authListener = listener;
  }

  public void setDoOutput(boolean doOutput) {
    // true switches to POST; false leaves the method unchanged.
    if (doOutput) {
      try {
        setRequestMethod("POST");
      }
      catch (Exception e) { /* Can not happen. */ }
    }
  }
  
  public boolean usingProxy() {
    return (machine == null) ? false : machine.useProxy();
  }
  
  protected HttpMachine getMachine() {
    return machine;
  }

  protected void setMachine(HttpMachine machine) {
    this.machine = machine;  
  }

  void setUrl(URL url) {
    this.url = url;
  }

  void setResponseCode(int responseCode) {
    this.responseCode = responseCode;
  }

  void setResponseHeaders(Hashtable responseHeaders) {
    this.responseHeaders = responseHeaders;
  }

  Hashtable getRequestPropertyTable() {
    return requestProperties;
  }

  /** Hands the machine's error to the caller: the header waits end and the stream throws it. */
  void fail(IOException e) {
    // Set before the pipe closes, so the reader finds it on reaching end of stream.
    failure = e;
    if (responseHeaders == null) responseHeaders = new Hashtable();
    try {
      requestBodyOut.close();
    }
    catch (IOException x) { }
  }

  PipedOutputStream getRequestBodyOut() {
    return requestBodyOut;
  }

  InputStream getRequestBodyIn() {
    // A fresh stream over a copy of the bytes written so far.
    return new ByteArrayInputStream(requestBody.toByteArray());
  }

  String getCredential(String host, String realm, String scheme, boolean proxy) {
    // Without a listener there is no credential, and authorize reports none.
    if (authListener != null) {
      return authListener.getCredential(host, realm, scheme, proxy);
    }
    return null;
  }
}
