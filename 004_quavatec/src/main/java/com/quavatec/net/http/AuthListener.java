package com.quavatec.net.http;

/** Asked for credentials when a server (or the proxy) answers 401 (407). */
public interface AuthListener {
  /** Returns "user:password" Base64-encoded, or null to give up. */
  String getCredential(String host, String realm, String scheme, boolean proxy);
}
