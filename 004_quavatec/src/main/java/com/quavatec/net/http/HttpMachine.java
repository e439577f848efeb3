/*
 * Drives HTTP/1.1 exchanges over one socket for a queue of HttpURLConnection objects, one request
 * at a time on a worker thread. enqueue adds a connection and starts the worker if none is alive.
 * run then cycles through idle, send, read-headers, read-body and authorize states: it writes a
 * request built from the connection's method, properties and buffered body, and streams the
 * response body into the connection's pipe. Redirects and a single authentication retry loop back
 * to sending on the same machine. The cookie store and the credential cache keyed by host and path
 * are static, so every machine in the process shares them.
 */
package com.quavatec.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class HttpMachine implements Runnable {
  
  /**
   * States of the loop in run: a request moves from STATE_SEND_REQUEST through STATE_READ_RESPONSE
   * and STATE_READ_BODY back to STATE_IDLE, and STATE_AUTHORIZE is inserted after a handled
   * challenge.
   */
  static final int STATE_IDLE = 0;
  static final int STATE_SEND_REQUEST = 1;
  static final int STATE_READ_RESPONSE = 2;
  static final int STATE_READ_BODY = 3;
  static final int STATE_AUTHORIZE = 4;

  /**
   * Used when the connection sets no user-agent property. It starts with CRLF because buildRequest
   * puts the line break that ends the previous header in front of every header after Host.
   */
  static final String userAgent = "\r\nUser-Agent: Mozilla/4.0 (compatible; Clue 4.1; "
                                  + System.getProperty("os.name") + ")";

  /**
   * Static, so cookies set by a response read through any machine are offered to later requests of
   * every machine.
   */
  static CookieStore cookieStore = new CookieStore();
  
  /**
   * Holds AuthEntry objects keyed by host plus directory; authorize fills it and buildRequest
   * consults it for every request of any machine.
   */
  static Vector authCache = new Vector();
  
  /**
   * True once connect has opened the streams; disconnect clears it only when no connection is
   * queued.
   */
  protected boolean connected = false;

  /** 
   * A proxy will be used if both "http.proxy.host" and "http.proxy.port" 
   * are set.
   **/
  protected boolean useProxy;
  protected String proxyHost;
  protected int proxyPort;
  
  // Credential payload to be send to the proxy server.
  // It is not null if user agent already done pre-authorization.
  String proxyCredential;
  
  /**
   * Current STATE_ value of the loop in run.
   */
  int state;
    
  /**
   * FIFO of connections waiting for the worker: the first pendingCount slots hold them in arrival
   * order, and enqueue doubles the array when it is full.
   */
  int pendingCount;
  HttpURLConnection [] pendingConnections = new HttpURLConnection [4];
  
  /**
   * URL reached by a redirect; null means the connection's own URL is used. Cleared by reset.
   */
  URL currentUrl;
  /**
   * Code of the most recent status line read by this machine. reset leaves it in place, so
   * buildRequest and buildRequestLine see the code of the previous response.
   */
  int responseCode;
  /**
   * Body bytes of the request in progress, read once from the connection and resent unchanged on a
   * retry; null when there is none.
   */
  byte [] requestBody;
  /**
   * Scratch space shared by readResponseHeaders, readChunkSize and copyBytes. readResponseHeaders
   * may replace it with a larger array, which the other two then use.
   */
  byte [] buffer = new byte [2048];
  /**
   * Header names in lower case, each mapped to the untrimmed text after its colon; a repeated name
   * keeps its last value.
   */
  Hashtable responseHeaders;
  Thread worker;
  
  InputStream requestBodyIn;
  /**
   * The connection's pipe while a body is being copied; null otherwise.
   */
  PipedOutputStream responseBodyOut;
    
  // HTTP authroization stuff.
  String authScheme;
  String authRealm;
  AuthEntry authEntry;
  /**
   * Set after the first challenge of a request is handled, so a second 401 or 407 is treated as
   * the final response.
   */
  boolean authAttempted;
  
  protected Socket socket;
  protected InputStream input;
  protected OutputStream output;

  /**
   * Reads the proxy settings once; a port that is not an integer turns the proxy off. A credential
   * already in http.proxy.credential is sent as soon as the proxy answers 407, without asking the
   * listener.
   */
  public HttpMachine() {
    proxyHost = System.getProperty("http.proxy.host");
    String proxyPortStr = System.getProperty("http.proxy.port");
    proxyCredential = System.getProperty("http.proxy.credential");
    if (proxyHost != null && proxyPortStr != null) {
      useProxy = true;
      try {
        proxyPort = Integer.parseInt(proxyPortStr.trim());
      }
      catch (Exception e) {
        useProxy = false;
      }
    }
  }
  
  /**
   * Closes the streams of any previous socket before opening a new one; closing a socket's stream
   * also closes that socket. With a proxy the URL is never read, which is why run can call
   * connect(null).
   */
  public void connect(URL url) throws IOException {
    if (connected) {
      input.close();
      output.close();
      input = null;
      output = null;
    }
    openSocket(url);
    input = socket.getInputStream();
    output = socket.getOutputStream();
    connected = true;
  }

  public void openSocket(URL url) throws IOException {
    if (useProxy) {
      socket = new Socket(proxyHost, proxyPort);
    }
    else {
      // A URL without a port reports -1, and 80 is the HTTP default.
      int port = (url.getPort() == -1) ? 80 : url.getPort();
      // The boolean argument asks for a stream (TCP) socket.
      socket = new Socket(url.getHost(), port, true);
    }
  }

  public boolean useProxy() {
    return useProxy;
  }

  public String getProxyHost() {
    return proxyHost;
  }

  public int getProxyPort() {
    return proxyPort;
  }

  public void setSocket(Socket socket) {
    this.socket = socket;
  }

  /**
   * Closes the socket only when nothing is queued, so a connection waiting for this machine keeps
   * its socket; connected is checked again under the queue lock. The body streams are closed
   * whenever connected was true on entry, which gives the caller's pipe end of stream.
   */
  public void disconnect() {
    if (connected) {
      synchronized(pendingConnections) { 
        if (connected && pendingCount == 0) {
          try {
            input.close();
            output.close();
            output = null;
            input = null;
            socket.close();
          }
          catch (Exception e) { }
          connected = false;
        }
        pendingConnections.notify();
      }//synchronized
      try {
        if (requestBodyIn != null) {
          requestBodyIn.close();
        }
        if (responseBodyOut != null) {
          responseBodyOut.close();
        }
      }
      catch (Exception e) { }
      requestBodyIn = null;
      responseBodyOut = null;
    }
  }

  public static CookieStore getCookieStore() {
    return cookieStore;
  }

  /**
   * Resolves a possibly relative location against url, so 'b.html' seen from '/dir/a.html' becomes
   * '/dir/b.html', then opens a fresh socket. Any failure, including a malformed location, comes
   * back as an IOException carrying the cause's text.
   */
  void redirect(URL url, String redirectUrl) throws IOException {
    try {
      currentUrl = new URL(url, redirectUrl.trim());
      connect(currentUrl);
    }
    catch (Exception e) {
      throw new IOException(e.toString());
    }
  }

  /**
   * Appends under the queue lock and doubles the capacity when full, so the fifth request turns 4
   * slots into 8. It starts a worker when none is alive, and yield gives the new thread a chance
   * to run.
   */
  protected void enqueue(HttpURLConnection connection) {
    synchronized (pendingConnections) {
      if (pendingCount >= pendingConnections.length) { // let's double queue size
        HttpURLConnection [] queue = 
                new HttpURLConnection [pendingCount << 1];
        System.arraycopy(pendingConnections, 0, queue, 0, 
                         pendingConnections.length);
        pendingConnections = queue;
      }
      pendingConnections[pendingCount++] = connection;
      pendingConnections.notify();
      if (worker == null || !worker.isAlive()) {
        worker = new Thread(this);
        worker.start();
        Thread.yield();
      }
    }
  }

  /**
   * Removes the head and shifts the rest down one slot, so [a, b, c] returns a and leaves [b, c].
   * An empty queue returns null, which ends the loop in run.
   */
  HttpURLConnection dequeue() {
    HttpURLConnection connection = null;
    synchronized (pendingConnections) {
      if (pendingCount > 0) {
        connection = pendingConnections[0];
        if (--pendingCount > 0) {
          System.arraycopy(pendingConnections, 1, pendingConnections, 0, 
                           pendingCount);
        }
      }
      pendingConnections.notify();
    }
    return connection;
  }

  /**
   * Each header after the request line is preceded by CRLF, and a final CRLF CRLF closes the
   * block. Any exception is printed and null is returned.
   */
  byte [] buildRequest(HttpURLConnection connection) {
    URL url = currentUrl == null ? connection.getURL() : currentUrl;
    try {
      StringBuffer request = new StringBuffer(buildRequestLine(connection));
      request.append("Host: ");
      request.append(url.getHost());
      // Port 80 and an absent port (-1) are left out of Host, so port 8080 gives 'Host: h:8080'.
      if (url.getPort() != -1 && url.getPort() != 80) {
        request.append(":" + url.getPort());
      }
      // Accept
      request.append("\r\nAccept: text/*, image/gif, image/jpg, image/*, application/*, */*");
      // User-Agent
      String userAgent = connection.getRequestProperty("user-agent");
      if (userAgent != null) {
        request.append("\r\nUser-Agent: ");
        request.append(userAgent);
      }
      else {
        request.append(HttpMachine.userAgent);
      }
      // Proxy-Authorization
      if (responseCode == HttpURLConnection.HTTP_PROXY_AUTH && proxyCredential != null) {
        request.append("\r\nProxy-Authorization: ");
        request.append(authScheme);
        request.append(" ");
        request.append(proxyCredential);
      }
      // Cookie
      String cookies = cookieStore.getCookies(url);
      if (cookies.length() != 0) {
        request.append("\r\nCookie: ");
        request.append(cookies);
      }
      String referer = connection.getRequestProperty("referer");
      if (referer != null) {
        request.append("\r\nReferer: ");
        request.append(referer);
      }
      // Authorization
      AuthEntry authEntry = 
              findAuthEntry(url.getHost() + stripFileName(url.getFile()));
      if (authEntry != null) {
        request.append("\r\nAuthorization: ");
        request.append(authEntry.scheme);
        request.append(" ");
        request.append(authEntry.credential);
      }
      // POST
      if (connection.getRequestMethod().equals("POST")) {
        // setRequestProperty stores keys in lower case, which is why a plain get works here.
        Hashtable headers = connection.getRequestPropertyTable();
        if (headers != null) {
          String contentType = (String)headers.get("content-type");
          if (contentType != null) {
            request.append("\r\nContent-Type: ");
            request.append(contentType);
          }
        }
        // The body is read only once per request; a retry after a challenge or a 307 reuses the
        // cached bytes.
        if (requestBody == null) {
          requestBodyIn = connection.getRequestBodyIn();
          int read, offset = 0, len = 0, size = 1024;
          byte [] buffer = new byte [size];
          while ((read = requestBodyIn.read(buffer, offset, size - offset)) != -1) {
            offset += read;
            len += read;
            // The buffer doubles whenever fewer than 128 bytes are free: from 1024, reading 900
            // bytes leaves 124 free and grows it to 2048.
            if ((size - offset) < 128) {  // double buffer size
              size <<= 1;
              byte [] newBuffer = new byte [size];
              System.arraycopy(buffer, 0, newBuffer, 0, offset);
              buffer = newBuffer;
            }
          }
          requestBody = new byte [len];
          System.arraycopy(buffer, 0, requestBody, 0, len);
        }
        request.append("\r\nContent-Length: ");
        request.append(requestBody.length);
      }
      request.append("\r\n\r\n");
      // Converted with the platform's default charset.
      return request.toString().getBytes();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  String buildRequestLine(HttpURLConnection connection) {
    String requestLine = null;
    String method = connection.getRequestMethod();
    URL url = currentUrl == null ? connection.getURL() : currentUrl;
    String file = url.getFile();
    if (file == null || file.length() == 0) {
      file = "/";
    }
    // Change to GET method if we are dealing with redirection and 303 response.
    if (responseCode == HttpURLConnection.HTTP_SEE_OTHER && method.equals("POST")) {
      method = "GET";
      try {
        connection.setRequestMethod(method);
      }
      catch (Exception e) { /* ignore. */ }
    }
    String proxyUrl = null;
    if (useProxy) {
      proxyUrl = method + " http://" + url.getHost();
      int port = url.getPort();
      if (port != -1 && port != 80) {
        proxyUrl += ":" + port;
      }
      proxyUrl += file;
      requestLine = proxyUrl + " HTTP/1.1\r\n";
    }
    else {
      requestLine = method + " " + file + " HTTP/1.1\r\n";
    }
    return requestLine;
  }

  /**
   * Writes the headers and then any body without flushing; nothing is written when output is null.
   */
  void sendRequest(HttpURLConnection connection) throws IOException {
    byte [] request = buildRequest(connection);
    if (output != null) {
      output.write(request);
      if (requestBody != null) {
        output.write(requestBody);
      }
    }
  }

  void flushRequestBody(HttpURLConnection connection) throws IOException {
    if (output != null && requestBody != null) {
      output.write(requestBody);
      output.flush();
    }
  }

  /**
   * Reads byte by byte until the blank line after the headers, splitting lines at LF and dropping
   * a preceding CR. Blank lines before the status line are skipped, which absorbs the CRLF left
   * after the last chunk of an earlier chunked body. The first non-blank line is the status line.
   * Later lines with a name before a colon become headers, except Set-Cookie, which goes to the
   * cookie store.
   */
  void readResponseHeaders(HttpURLConnection connection) 
            throws IOException, SocketException {
    responseHeaders = new Hashtable(32);
    int readByte, prevByte = 0, i = 0;
    boolean status = true;
    int length = buffer.length;
    while ((readByte = input.read()) != -1) {
      // Doubles the buffer when a header line fills it, keeping the bytes read so far.
      if (i == length) { // grow the buffer for long header lines
        byte [] newBuffer = new byte [length <<= 1];
        System.arraycopy(buffer, 0, newBuffer, 0, i);
        buffer = newBuffer;
      }
      buffer[i++] = (byte)readByte;
      // Check if we encounter "\r\n" which mark the end of the line.
      if (readByte == '\n') {
        // i includes the terminator, so any line of at most two bytes, such as a bare CRLF, counts
        // as blank.
        if (i <= 2) { // consecutive 'empty lines' mark end of the headers
          if (status) continue;
          else break;
        }
        String header = prevByte == '\r' ? new String(buffer, 0, i - 2)
                                         : new String(buffer, 0, i - 1);
        if (status) {
          parseStatusLine(header);
          // Published at once, so getResponseCode works while the headers are still being read.
          connection.setResponseCode(responseCode);
          status = false;
        }
        else {
          int colon = header.indexOf(':');
          if (colon > 0) {
            String name  = header.substring(0, colon).trim().toLowerCase();
            if (name.equals("set-cookie")) {
              try {
                // A cookie that fails to parse is dropped without aborting the response.
                Cookie cookie = Cookie.parse(currentUrl == null ? 
                                              connection.getURL() : currentUrl,
                                             header.substring(colon + 1));
                if (cookie != null) {
                  cookieStore.addCookie(cookie, connection.getURL());
                }
              }
              catch (Exception e) { /* Ignore */ }
            }
            else {
              responseHeaders.put(name, header.substring(colon + 1));
            }
          }
        }
        i = 0;
      }
      prevByte = readByte;
    }
    // End of stream before any status line, with no partial line pending, means the server
    // answered nothing. An end of stream later keeps the headers read so far.
    if (status && i == 0) { // the server closed the connection without an answer
      throw new IOException("Unexpected end of file from server");
    }
  }

  /** Reads the response body, plain or chunked, optionally copying it to the connection's stream. */
  void readBody(HttpURLConnection connection, boolean copyToOutputStream) 
                                                               throws IOException {
  	// An absent or non-numeric length stays -1, which makes copyBytes read until end of stream.
  	int contentLength = -1;
  	String responseLength = (String)responseHeaders.get("content-length");
  	if (responseLength != null) {
  	  try {
  	    contentLength = Integer.parseInt(responseLength.trim());
  	  }
  	  catch (Exception e) { /* Ignore */ }
  	}
  	boolean transferEncodingChunked = false;
  	String transferEncoding = (String)responseHeaders.get("transfer-encoding");
  	if (transferEncoding != null) {
  	  transferEncodingChunked = transferEncoding.trim().equalsIgnoreCase("chunked");
  	}
    if (responseCode == 204 || responseCode == 304) { // these carry no body
      contentLength = 0;
      transferEncodingChunked = false;
    }
    
    // Get response body output stream.
    responseBodyOut = copyToOutputStream ? connection.getRequestBodyOut()
                                         : null;
    
    // Copy response body bytes.
  	while (!transferEncodingChunked || (contentLength = readChunkSize()) > 0) {
      copyBytes(contentLength);
      if (transferEncodingChunked) {
        try {
  	      input.read();// read \r
  	      input.read();// read \n
        }
        catch (IOException e) { // Assume we got an exception because
          break;                // no more data available.
        }
      }
      if (!transferEncodingChunked) {
        break;
      }
    }
  	
  	// Closing the pipe gives the caller's reader end of stream.
  	if (responseBodyOut != null) {
  	  responseBodyOut.flush();
      responseBodyOut.close();
      responseBodyOut = null;
  	}
  }

  /**
   * Clears per-request state before the next request; responseCode and responseHeaders stay until
   * the next response overwrites them.
   */
  void reset() {
    authAttempted = false;
    requestBody = null;
    currentUrl = null;
    // authentication stuff.
    authEntry = null;
    authScheme = null;
    authRealm = null;
  }

  /**
   * Copies through buffer in blocks: a length of 5000 with a 2048-byte buffer reads 2048, 2048 and
   * then 904 bytes. A negative length reads until end of stream. An empty block ends the copy, so
   * a length of 0 reads nothing and an early end of stream stops it short. With no pipe the bytes
   * are read and dropped.
   */
  void copyBytes(int contentLength) throws IOException {
    boolean useContentLength = contentLength >= 0;
    int bufferLength = buffer.length;
    int expected = useContentLength ? Math.min(bufferLength, contentLength)
                                    : bufferLength;
    int len = 0, offset, readByte = 0;
    while (true) {
      offset = 0;
      while (offset < expected && (readByte = input.read()) != -1) {
        buffer[offset++] = (byte)readByte;
      }
      if (responseBodyOut != null && offset > 0) {
        responseBodyOut.write(buffer, 0, offset);
      }
      else { // We have no place to copy bytes.
        if (offset == 0) {
          break;
        }
      }
      len += offset;
      
      if (!useContentLength) continue;
      if (len < contentLength) {
        expected = Math.min(bufferLength, contentLength - len);
      }
      else break;
    }
  }

  /**
   * Reads one CRLF-terminated line of at most buffer.length bytes and parses it as hex, so '1a'
   * gives 26. Text after a space is cut off. If parsing fails and the last character is not a
   * decimal digit, that character is dropped and parsing retried, so '1f;' gives 31. Returns -1
   * when no line ends or nothing parses.
   */
  synchronized int readChunkSize() throws IOException {
  	int chunkSize = -1, prevByte = 0, readByte, i = 0;
  	while (i < buffer.length && (readByte = input.read()) != -1) {
  	  buffer[i++] = (byte)readByte;
  	  if (readByte == '\n' && prevByte == '\r') {
  	  	String chunkSizeStr = new String(buffer, 0, i - 2).trim();
        // Strip all data but the chunk size
        int extPos = chunkSizeStr.indexOf(' ');
        if (extPos != -1) {
          chunkSizeStr = chunkSizeStr.substring(0, extPos);
        }
  	    try {
  	      chunkSize = Integer.parseInt(chunkSizeStr, 16);
  	    }
  	    catch (Exception e) {
          if (!Character.isDigit(chunkSizeStr.charAt(chunkSizeStr.length() - 1))) {
            chunkSizeStr = chunkSizeStr.substring(0, chunkSizeStr.length() - 1);
            try {
              chunkSize = Integer.parseInt(chunkSizeStr, 16);
            }
            catch (Exception ex) { /* Ignore */ }
          }
        }
  	    break;
  	  }
  	  prevByte = readByte;
  	}
    return chunkSize;
  }

  /**
   * Takes the text between the first and second spaces, so 'HTTP/1.1 404 Not Found' gives 404. A
   * missing reason phrase is allowed, and anything non-numeric becomes 500.
   */
  void parseStatusLine(String line) {
    line = line.trim();
    int start = line.indexOf(' ') + 1;
    int end = line.indexOf(' ', start);
    if (end == -1) {
      end = line.length();
    }
    String responseCodeStr = line.substring(start, end);
    try {
      responseCode = Integer.parseInt(responseCodeStr);
    }
    catch (Exception e) {
      responseCode = 500;
    }
  }
  
  /** Return true if we process the redirect. */
  boolean handleRedirect(HttpURLConnection connection) throws IOException {
    // Follows codes 300 through 307 only when the connection allows redirects and a Location
    // header is present; any other response is handled as final.
    if (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE &&
        responseCode <= 307 && connection.getInstanceFollowRedirects()) {
      String redirectUrl = (String)responseHeaders.get("location");
      if (redirectUrl != null) {
        redirect(connection.getURL(), redirectUrl);
        // redirectUrl can be a relative URL so we need to substitute 
        // the current URL.
        connection.setUrl(currentUrl);
        // Change method to GET, except for 307 which keeps the method.
        if (responseCode != 307) {
          connection.setRequestMethod("GET");
          // The body is dropped with the switch to GET, so sendRequest will not write it again.
          requestBody = null;
        }
        return true;
      }
    }
    return false;
  }

  /** Return true if we handled the challenge. */
  boolean handleAuthChallenge(HttpURLConnection connection) {
    // Handles only the first 401 or 407 of a request, and only when the matching authenticate
    // header is present; the challenge fills authScheme and authRealm for authorize.
    if (!authAttempted && 
        (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED ||
         responseCode == HttpURLConnection.HTTP_PROXY_AUTH)) {
      if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
        String challenge = (String)responseHeaders.get("www-authenticate");
        if (challenge != null) {
          parseChallenge(currentUrl == null ? connection.getURL() : currentUrl, 
                          challenge);
          return true;
        }
      }
      else { // HTTP_PROXY_AUTH
        String challenge = (String)responseHeaders.get("proxy-authenticate");
        if (challenge != null) {
          parseChallenge(currentUrl == null ? connection.getURL() : currentUrl, 
                          challenge);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * True when nothing is queued and the loop is in STATE_IDLE.
   */
  public boolean isIdle() {
    boolean idle = false;
    synchronized(pendingConnections) { 
      idle = (pendingCount <= 0 && state == STATE_IDLE);
      pendingConnections.notify();
    }
    return idle;
  }

  // parses 'www-authenticate'/'proxy-authenticate' challenges...
  // This is a very simple and non-compliant parser: it takes the scheme and
  // the first following token that does not end with '=' as the realm.
  void parseChallenge(URL url, String challenge) {
    if (challenge == null) {
      return;
    }
    // Spaces and double quotes both split tokens, so 'Basic realm="Files"' gives scheme Basic and
    // realm Files. A realm containing spaces keeps only its first word, and a challenge without a
    // realm leaves authRealm unchanged.
    StringTokenizer tokenizer = new StringTokenizer(challenge, " \"");
    int i = 0;
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      if (i == 0) {
        authScheme = token;
      }
      else if (i == 1) {
        if (token.charAt(token.length() - 1) != '=') {
          authRealm = token;
          break;
        }
        // The increment below undoes this, so i stays 1 and the next token is tested as the realm.
        i--;        
      }
      i++;
    }
  }

  /**
   * Cached credential for one host-and-directory prefix; authorize compares its realm against a
   * new challenge.
   */
  class AuthEntry {
    String pathPrefix;
    String scheme;
    String realm;
    String credential;
    long timestamp;
  }

  /**
   * A last segment whose dot lies within five characters of the end is treated as a file name and
   * cut off. '/docs/a.html' gives '/docs' and '/a.gif' gives '/', while '/docs/' and '/v1.2/list'
   * come back unchanged.
   */
  String stripFileName(String file) {
    int dot = file.lastIndexOf('.');
    if (dot >= 0 && (file.length() - dot) <= 5) {
      int slash = file.lastIndexOf('/');
      file = slash > 0 ? file.substring(0, slash) : "/";
    }
    return file;
  }
  
  /**
   * Finds the cached entry whose path prefix the specified path starts with.
   * If no such entry exists it returns null.
   **/
  AuthEntry findAuthEntry(String pathPrefix) {
    AuthEntry entry = null;
    Enumeration entries = authCache.elements();
    while (entries.hasMoreElements()) {
      entry = (AuthEntry)entries.nextElement();
      // A plain string prefix test in insertion order: the first matching entry wins, and 'h/docs'
      // also matches 'h/docs2'.
      if (pathPrefix.startsWith(entry.pathPrefix)) {
        break;
      }
      else {
        entry = null;
      }
    }
    return entry;
  }

  /**
   * Returns whether a credential is available for the retry. For a proxy 407 it asks the listener
   * only while no proxy credential is known, and stores the trimmed answer in
   * http.proxy.credential, where later machines pick it up in their constructor. Otherwise it
   * reuses the cached entry for this host and directory, or asks the listener and caches a new
   * entry. A cached entry for a different realm gives false.
   */
  boolean authorize(HttpURLConnection connection) {
    if (authRealm == null) {
      return false;
    }
    if (useProxy && responseCode == HttpURLConnection.HTTP_PROXY_AUTH) {
      if (proxyCredential == null) {
        proxyCredential = connection.getCredential(proxyHost, authRealm, 
                                                   authScheme, true);
        if (proxyCredential != null) {
          proxyCredential = proxyCredential.trim();
          // Set 'http.proxy.credential' property. This will work like a 
          // persistent credential. 
          System.getProperties().put("http.proxy.credential", proxyCredential);
        }
      }
      return (proxyCredential != null);
    }
    else {
      URL url = currentUrl == null ? connection.getURL() : currentUrl;
      authEntry = findAuthEntry(url.getHost() + stripFileName(url.getFile()));
      if (authEntry == null) {
        String credential = connection.getCredential(url.getHost(), authRealm, 
                                                     authScheme, false);
        if (credential != null) {
          authEntry = new AuthEntry();
          authEntry.pathPrefix = url.getHost() + stripFileName(url.getFile());
          authEntry.credential = credential;
          authEntry.scheme = authScheme;
          authEntry.realm = authRealm;
          authEntry.timestamp = System.currentTimeMillis();
          authCache.addElement(authEntry);
        }        
      }
      else if (!authEntry.realm.equals(authRealm)) {
        authEntry = null;
      }
      return authEntry != null;
    }
  }

  /**
   * Both close checks trim and ignore case, so ' Close' counts.
   */
  boolean isConnectionClose() {
    String close = (String)responseHeaders.get("connection");
    return (close != null && close.trim().equalsIgnoreCase("close"));
  }

  boolean isProxyConnectionClose() {
    String close = (String)responseHeaders.get("proxy-connection");
    return (close != null && close.trim().equalsIgnoreCase("close"));
  }

  /**
   * Runs the state loop until the queue is empty, or until the server closes the socket while
   * nothing is queued. An exception fails the request in hand, clears per-request state and
   * disconnects before the next request is taken.
   */
  public void run() {
    // Main loop:
    state = STATE_IDLE;
    HttpURLConnection connection = null;
    boolean loop = true;
    while (loop) {
      try {
        switch (state) {
          // Idle, check for new requests.
          case STATE_IDLE:
            // Cleared for each new request, so buildRequest reads the next connection's body.
            requestBody = null;
            connection = dequeue();
            if (connection != null) {
              state = STATE_SEND_REQUEST;
            }
            else {
              loop = false;
              break;
            }
          break;
          case STATE_SEND_REQUEST:
            sendRequest(connection);
            state = STATE_READ_RESPONSE;
          break;
          case STATE_READ_RESPONSE:
            readResponseHeaders(connection);
            if (handleRedirect(connection)) {
              state = STATE_SEND_REQUEST;
            }
            else if (responseCode == 100) {
              // The state stays STATE_READ_RESPONSE, so the next pass reads the final status and
              // headers.
              output.flush(); // the body already went out with the request
            }
            else {
              state = STATE_READ_BODY;
            }
          break;
          case STATE_READ_BODY:
            // A challenge response's body is still read but discarded, so the socket is positioned
            // at the next response for the retry.
            boolean authChallenge = handleAuthChallenge(connection);
            if (!authChallenge) { // the final response: its headers are the connection's
              connection.setResponseHeaders(responseHeaders);
            }
            readBody(connection, !authChallenge);
            if (authChallenge) {
              state = STATE_AUTHORIZE;
            }
            else {
              reset();
              state = STATE_IDLE;
              // Ending the loop here leaves it to the final block in run to close the socket and
              // to start a worker if a request arrived meanwhile.
              if (isConnectionClose()) {
                if (pendingCount == 0) {
                  loop = false;
                  break;
                }
                connect(pendingConnections[0].getURL()); // the server closed this socket: the next request takes a new one
              }
            }
          break;
          case STATE_AUTHORIZE:
            // The result is not checked: without a credential the request is simply resent, and
            // authAttempted makes the next 401 or 407 final.
            authorize(connection);
            authAttempted = true;
            // A proxy or server that closed the connection along with its challenge gets a new
            // socket before the retry.
            if (useProxy && responseCode == HttpURLConnection.HTTP_PROXY_AUTH &&
                isProxyConnectionClose()) {
              // Create a new connection to the proxy.
              connect(null);
            }
            else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED &&
                isConnectionClose()) {
              connect(connection.getURL());              
            }
            state = STATE_SEND_REQUEST;
          break;
        }//switch
      }
      catch (Exception e) { 
        if (state != STATE_IDLE) // the request in hand failed
          connection.fail(e instanceof IOException ? (IOException)e : new IOException(e.toString()));
        // reset clears per-request state; disconnect closes the socket unless other connections
        // are still queued.
        reset();
        disconnect(); // Close TCP connection.
        state = STATE_IDLE;
      }
    }
    // Runs under the queue lock because enqueue sees this worker still alive and starts none, so a
    // request queued during shutdown gets its worker here.
    synchronized (pendingConnections) {
      disconnect();
      worker = null;
      if (pendingCount > 0) { // requests queued while this worker was stopping
        worker = new Thread(this);
        worker.start();
      }
    }
  }  
}
