/*
 * Cookies are parsed from header strings against the URL that set them, then matched to each
 * request URL by host, domain, path and scheme, and written out and read back by save and load.
 */
package com.quavatec.net.http;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import org.junit.Test;

public class CookieStoreTest {

  /**
   * The URL supplies defaults when parsing and is also given to addCookie, which can refuse the
   * cookie.
   */
  static void set(CookieStore store, String url, String header) throws Exception {
    URL u = new URL(url);
    store.addCookie(Cookie.parse(u, header), u);
  }

  @Test
  public void cookiesMatchByDomainPathAndSecurity() throws Exception {
    CookieStore store = new CookieStore();
    set(store, "http://www.farm.test/a/page.html", "host=1");                       // host only, path /a
    set(store, "http://www.farm.test/", "dom=2; Domain=.farm.test; Path=/");
    set(store, "https://www.farm.test/", "sec=3; Secure");
    set(store, "http://www.farm.test/", "evil=4; Domain=other.test");               // refused
    // /a/b/x lies under /a on the same host, so the host-only cookie and the domain cookie both
    // match.
    assertEquals("host=1; dom=2", store.getCookies(new URL("http://www.farm.test/a/b/x")));
    // Another subdomain gets only the domain cookie, and the Secure one is withheld over http.
    assertEquals("dom=2", store.getCookies(new URL("http://shop.farm.test/ab")));
    assertEquals("dom=2; sec=3", store.getCookies(new URL("https://www.farm.test/")));
    // farmtest.test is not within farm.test, so nothing matches.
    assertEquals("", store.getCookies(new URL("http://farmtest.test/")));
    // A null URL gives an empty string.
    assertEquals("", store.getCookies(null));
  }

  @Test
  public void expiryReplacesDeletesAndOnlyPersistentCookiesAreSaved() throws Exception {
    CookieStore store = new CookieStore();
    URL u = new URL("http://127.0.0.1/");
    set(store, u.toString(), "a=1; Max-Age=3600");
    set(store, u.toString(), "a=2; Expires=Wed, 01 Jan 2098 00:00:00 GMT");          // replaces a=1
    set(store, u.toString(), "b=1; Max-Age=3600");
    set(store, u.toString(), "b=x; Expires=Thu, 01 Jan 1998 00:00:00 GMT");          // deletes b
    set(store, u.toString(), "session=1");
    // a=2 replaced a=1, b was removed by its past expiry, and the session cookie stays.
    assertEquals("a=2; session=1", store.getCookies(u));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // After save, clear and load, only a=2 remains, because the session cookie has no expiry.
    store.save(out);
    store.clear();
    store.load(new ByteArrayInputStream(out.toByteArray()));
    assertEquals("a=2", store.getCookies(u));
  }
}
