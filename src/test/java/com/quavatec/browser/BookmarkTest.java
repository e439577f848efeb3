/*
 * Sends the user's bookmark file through Environment and back: it parses a nested ul/li file,
 * edits it through bracketed path strings as the dialog does, saves it, reloads it and checks the
 * result. The reload must find items by title inside folders, and folder F must be the only
 * top-level entry left.
 */
package com.quavatec.browser;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.Test;

/** The user's bookmark file: read, changed as the bookmark dialog asks, written and read again. */
public class BookmarkTest {

  @Test
  public void bookmarkFileIsReadChangedWrittenAndReadAgain() throws Exception {
    File file = File.createTempFile("bookmark", "");
    // The file holds item A at the top level and folder F with item B, so finding B by title shows
    // that getItem searches inside folders.
    Files.writeString(file.toPath(), "<ul><li href=a.html>A</li>\n<ul name=F>\n<li href=b.html>B</li>\n</ul>\n</ul>");
    Environment.loadBookmark(file);
    Bookmark b = Environment.getBookmark();
    assertEquals("b.html", b.getItem("B").getURLString());
    // A path lists the names from the BookMark root in brackets and then gives the new name, so G
    // goes into F and C then goes into G.
    b.addFolder("[BookMark, F]G");
    b.addItem("[BookMark, F, G]C", "c.html");
    b.removeItem("[BookMark, A]A"); // the dialog names the removed node in the path
    try (FileOutputStream os = new FileOutputStream(file)) { b.save(os); }
    Environment.loadBookmark(file);
    b = Environment.getBookmark();
    assertNull(b.getItem("A"));
    assertEquals("c.html", b.getItem("C").getURLString());
    // With A removed, the top level must hold exactly one entry, folder F.
    Enumeration items = b.getItems();
    assertTrue(items.hasMoreElements());
    Bookmark.BookmarkItem f = (Bookmark.BookmarkItem) items.nextElement();
    assertTrue(f.isFolder());
    assertEquals("F", f.getTitle());
    assertFalse(items.hasMoreElements());
  }
}
