/*
 * Wraps a parsed HTML tree of nested ul and li elements and edits, searches and serializes it. A
 * ul is a folder named by its name attribute; an li is a link with an href attribute and a text
 * child holding its title. Paths of the form "[root,folder,...]name" are walked one folder at a
 * time through findFolder, and then a new ul or li is appended or the found node is detached.
 * findItem searches the whole tree depth first by title, and BookmarkEnumeration and BookmarkItem
 * give views over the children of one node.
 */
package com.quavatec.browser;

import com.quavatec.xml.dom.AttributeList;
import com.quavatec.xml.dom.Element;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.dom.TextNode;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;

public final class Bookmark {

  Element root;


  /**
   * The given element is the parser's root; its first child, the top ul, becomes the stored root,
   * so the parsed tree must have at least one child.
   */
  Bookmark(Element root) {

    this.root = (Element)root.getChild(0);

  }


  public void save(OutputStream os) throws IOException {

    String buf = root.toString();

    // Uses the platform default charset and flushes but does not close the stream, so the caller
    // closes it.
    OutputStreamWriter writer = new OutputStreamWriter(os);

    writer.write(buf);
    writer.flush();

  }


  // path has the form "[root,folder,...]name"; the first token is skipped
  public void addFolder(String path) {

    int i = path.lastIndexOf(']');
    // The text between '[' and the last ']' is split on commas, and the first token, which names
    // the root itself, is consumed unread. For "[root,Java]Tools" the loop visits Java, and a
    // folder named Tools is added under it.
    StringTokenizer st = new StringTokenizer(path.substring(1, i), ",");
    String s = st.nextToken();

    Element ul1 = root,
            ul2;

    while (st.hasMoreTokens() && ul1 != null) {

      s = st.nextToken().trim();

      ul2 = findFolder(ul1, s);

      // Descent stops, leaving ul1 null, when a path element is missing or names an li link, and
      // then nothing is added.
      ul1 = (ul2 == null || ul2.getTagName() == "li") ? null : ul2;

    }

    if (ul1 != null) {

      AttributeList al = new AttributeList();

      al.addAttribute("name", path.substring(i + 1).trim());

      ul2 = new Element("ul", al);
      ul2.setParent(ul1);

      ul1.appendChild(ul2);

    }

  }


  public void addItem(String path, String href) {

    Element ul = root,
            li;

    int i = path.lastIndexOf(']');
    StringTokenizer st = new StringTokenizer(path.substring(1, i), ",");

    // For "[]name" there are no tokens, so the item goes straight under the root.
    if (st.countTokens() > 0) {

      String s = st.nextToken();

      while (st.hasMoreTokens() && ul != null) {

        s = st.nextToken().trim();

        li = findFolder(ul, s);

        ul = (li == null || li.getTagName() == "li") ? null : li;

      }

    }

    if (ul != null) {

      AttributeList al = new AttributeList();

      al.addAttribute("href", href);

      li = new Element("li", al);
      li.setParent(ul);

      // The title after ']' becomes the li's only child, which findFolder, findItem and getTitle
      // later read as child 0.
      char[] a = path.substring(i + 1).trim().toCharArray();

      li.appendChild(new TextNode(a, 0, a.length));

      ul.appendChild(li);

    }

  }


  public void removeItem(String path) {

    Element ul = root,
            parent = ul;

    int i = path.lastIndexOf(']');
    StringTokenizer st = new StringTokenizer(path.substring(1, i), ",");
    String s = null;

    if (st.countTokens() > 0) {

      s = st.nextToken();

      // Here the last bracketed token is the target itself and the text after ']' is not used: for
      // "[root,Java,Java Home]" the walk finds Java under the root, then Java Home under Java,
      // leaving parent on Java.
      while (st.hasMoreTokens() && ul != null) {

        s = st.nextToken().trim();

        parent = ul;

        ul = findFolder(ul, s);

      }

    }

    if (ul != null) {

      // The -1 check covers a target that is not a direct child of parent.
      i = parent.indexOfChild(ul);
      if (i != -1)
        parent.removeChild(i);

    }

  }


  /**
   * Looks only at direct children, matching a ul by its name attribute or an li by the text of its
   * first child, which must be a TextNode; the first match wins.
   */
  Element findFolder(Element parent, String name) {

    int childCount = parent.getChildCount();
    Node item;

    for (int i = 0; i < childCount; i++) {

      item = parent.getChild(i);

      String s = null;

      if (item.getTagName() == "ul") {
        s = item.getAttribute("name");
      } else if (item.getTagName() == "li") {
        s = ((TextNode)item.getChild(0)).getText();
      }

      if (s != null && s.equals(name)) {
        return (Element)item;
      }

    }

    return null;

  }


  public BookmarkItem getItem(String path) {

    // getItem passes its argument unchanged as the title to match, so it expects a link title
    // rather than a bracketed path.
    Node item = findItem((Node)root, path);

    return (item == null) ? null : new BookmarkItem(item);

  }


  /**
   * Depth-first search through ul subtrees for the first li whose title equals name; only li nodes
   * match, so folders are never returned.
   */
  Node findItem(Node parent, String name) {

    int childCount = parent.getChildCount();
    Node item;

    for (int i = 0; i < childCount; i++) {

      item = parent.getChild(i);

      String tagName = item.getTagName();

      if (tagName == "li") {

        String s = ((TextNode)item.getChild(0)).getText();

        if (s != null && s.equals(name)) {
          return item;
        }

      } else if (tagName == "ul") {

        Node item0 = findItem(item, name);
        
        if (item0 != null)
          return item0;

      }

    }

    return null;

  }


  public Enumeration getItems() {

    return new BookmarkEnumeration(root);

  }


  public class BookmarkEnumeration implements Enumeration {

    Node node;
    int index;


    BookmarkEnumeration(Node node) {

      this.node = node;
      // A node without children starts at index 1, past its size of 0, so hasMoreElements returns
      // false at once.
      index = node.getChildCount() > 0 ? 0 : 1;

    }

    
    public boolean hasMoreElements() {

      Node item;
      int size = node.getChildCount();

      // Skips CDATA text children and leaves index on the next element child.
      while (index < size) {
        item = node.getChild(index);
        if (item.getTagName() != "CDATA")
          break;
        index++;
      }

      return index < size;

    }


    public Object nextElement() {
      return nextBookmark();
    }


    /**
     * Does not skip text nodes itself, so callers call hasMoreElements first; past the end it
     * returns null.
     */
    public BookmarkItem nextBookmark() {

      return (index < node.getChildCount()) ? new BookmarkItem(node.getChild(index++)) : null;

    }

  }


  public class BookmarkItem {

    Node node;


    BookmarkItem(Node node) {

      this.node = node;

    }


    /**
     * Folders carry their title in the name attribute; links fall back to the first child's text
     * when that child is CDATA, and otherwise get null.
     */
    public String getTitle() {

      String s = node.getAttribute("name");

      if (s == null) {

        Node child = node.getChild(0);

        if (child.getTagName() == "CDATA")
          s = ((TextNode)child).getText();

      }

      return s;

    }


    public String getURLString() {
      return node.getAttribute("href");
    }


    public String getIconSource() {
      return node.getAttribute("icon");
    }


    public boolean isFolder() {
      return node.getTagName() != "li";
    }


    public int getCount() {
      return node.getChildCount();
    }


    public BookmarkEnumeration getItems() {
      return new BookmarkEnumeration(node);
    }

  }

}
