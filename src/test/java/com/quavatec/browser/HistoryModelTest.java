/*
 * Drives a HistoryModel with a limit of three through back, forward and new pages, and reads its
 * entries as one string of URL paths.
 */
package com.quavatec.browser;

import static org.junit.Assert.*;

import java.net.URL;

import org.junit.Test;

/** Back and Forward move in the history; a new page drops the pages ahead and the oldest past the limit. */
public class HistoryModelTest {

  /**
   * Joins the path of each entry in order, so "/a/b/d" means three entries, oldest first.
   */
  static String urls(HistoryModel h) {
    StringBuilder s = new StringBuilder();
    for (HistoryEntry e : h.toEntryArray()) s.append(e.getURL().getFile());
    return s.toString();
  }

  @Test
  public void historyMovesAndDrops() throws Exception {
    HistoryModel h = new HistoryModel(3);
    for (String p : new String[] { "/a", "/b", "/c" }) h.addURL(new URL("http://127.0.0.1" + p), null, 0, "_top");
    assertTrue(h.isEnd());
    assertEquals("/b", h.backward().getURL().getFile());
    assertEquals("/a", h.backward().getURL().getFile());
    assertTrue(h.isBegin());
    assertNull(h.backward());
    assertEquals("/b", h.forward().getURL().getFile());
    // The current page is /b, so adding /d drops /c ahead of it and makes /d current at index 2.
    h.addURL(new URL("http://127.0.0.1/d"), null, 0, "_top");
    assertEquals("/a/b/d", urls(h));
    assertEquals(2, h.getCurrentPosition());
    // A fourth entry would pass the limit of three, so the oldest entry, /a, is dropped.
    h.addURL(new URL("http://127.0.0.1/e"), null, 0, "_top");
    assertEquals("/b/d/e", urls(h));
    assertTrue(h.isEnd());
  }
}
