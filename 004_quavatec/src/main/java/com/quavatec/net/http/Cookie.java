package com.quavatec.net.http;

import java.net.HttpCookie;
import java.net.URL;

/** A cookie a server has set, with the host it came from and when it expires (-1: end of session). */
public class Cookie {

  String host;
  String domain;   // null: sent back to the host only
  String path;
  String name;
  String value;
  boolean secure;
  long expires = -1;

  /** Parses a Set-Cookie header value received from origin (IllegalArgumentException if it names no cookie). */
  public static Cookie parse(URL origin, String header) {
    HttpCookie h = HttpCookie.parse("Set-Cookie:" + header.trim()).get(0);
    Cookie c = new Cookie();
    c.host = origin.getHost();
    c.domain = h.getDomain();
    c.path = h.getPath();
    if (c.path == null) { // default: the directory of the request path
      int slash = origin.getPath().lastIndexOf('/');
      c.path = slash > 0 ? origin.getPath().substring(0, slash) : "/";
    }
    c.name = h.getName();
    c.value = h.getValue();
    c.secure = h.getSecure();
    if (h.getMaxAge() >= 0) {
      c.expires = System.currentTimeMillis() + h.getMaxAge() * 1000;
    }
    return c;
  }

  boolean domainMatches(String host) {
    if (domain == null) {
      return host.equalsIgnoreCase(this.host);
    }
    String d = (domain.startsWith(".") ? domain.substring(1) : domain).toLowerCase();
    host = host.toLowerCase();
    return host.equals(d) || host.endsWith("." + d);
  }

  boolean pathMatches(String requestPath) {
    if (requestPath.length() == 0) requestPath = "/";
    return requestPath.equals(path) || requestPath.startsWith(path) &&
           (path.endsWith("/") || requestPath.charAt(path.length()) == '/');
  }

  boolean isExpired(long now) {
    return expires != -1 && expires <= now;
  }

  /** True if the cookie is to be sent with a request for url. */
  boolean matches(URL url, long now) {
    return !isExpired(now) && domainMatches(url.getHost()) && pathMatches(url.getPath()) &&
           (!secure || url.getProtocol().equals("https"));
  }

  boolean replaces(Cookie c) {
    return name.equals(c.name) && path.equals(c.path) && String.valueOf(domain).equals(String.valueOf(c.domain)) &&
           (domain != null || host.equalsIgnoreCase(c.host));
  }
}
