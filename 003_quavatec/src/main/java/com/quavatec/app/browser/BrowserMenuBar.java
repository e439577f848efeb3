/*
 * Builds a menu bar with File, Options and Bookmarks menus at indexes 0, 1 and 2. The bookmark
 * menu is filled from the environment's bookmark set and can be rebuilt later. A rebuild removes,
 * refills and re-adds it last, so it keeps index 2, and the stored bookmark listener is attached
 * to the new items. Listeners are attached by walking each menu recursively; the Search Frame
 * check box is handled on its own.
 */
package com.quavatec.app.browser;

import com.quavatec.browser.Bookmark;
import com.quavatec.browser.Environment;

import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class BrowserMenuBar extends JMenuBar {

    public BrowserMenuBar() {
        super();

        JMenu file = new JMenu("File");
        int i = 0;
        // mItem indexes 0 to 5 are the File items in this order and index 6 is HTTP Proxy;
        // getMenuItem relies on these positions.
        mItem[i] = new JMenuItem("New"); file.add(mItem[i++]);
        mItem[i] = new JMenuItem("Open"); file.add(mItem[i++]);
        mItem[i] = new JMenuItem("Save as"); file.add(mItem[i++]);
        mItem[i] = new JMenuItem("Print"); file.add(mItem[i++]);
        mItem[i] = new JMenuItem("Close"); file.add(mItem[i++]);
        mItem[i] = new JMenuItem("Quit"); file.add(mItem[i++]);

        JMenu option = new JMenu("Options");
        option.add(searchFrame);
        mItem[i] = new JMenuItem("HTTP Proxy"); option.add(mItem[i++]);

        // The bar is still empty when this runs, so the rebuild branches in buildBookmarkMenu are
        // skipped and the menu is added below.
        buildBookmarkMenu();

        add(file);
        add(option);
        add(bmark);
    }

    void buildBookmarkMenu() {
        if (bmark == null)
          bmark = new JMenu("Bookmarks");
        else
          bmark.removeAll();
        // A count of zero means the constructor is still running and bmark is not yet on the bar.
        int i = getMenuCount();
        if (i > 0)
          remove(bmark);

        bmark.add(new JMenuItem("Add to bookmarks..."));
        bmark.add(new JMenuItem("Organize bookmarks..."));
        bmark.addSeparator();
        // Create bookmark menu items
        Bookmark b = Environment.getBookmark();
        if (b != null)
          createBookmark(bmark, b.getItems());

        if (getMenuCount() > 0) {
          // menu bar already built: re-add the rebuilt bookmark menu
          add(bmark);
          // The rebuilt items have no listeners yet, so the stored listener is attached again.
          setBookmarkListener(bookmarkListener);
        }
    }

    /**
     * Open, Save as and Print cannot be reached here, and unknown names give null.
     */
    public JMenuItem getMenuItem(String menu) {
        if (menu.equalsIgnoreCase("Close"))
          return mItem[4];
        else if (menu.equalsIgnoreCase("New"))
          return mItem[0];
        else if (menu.equalsIgnoreCase("Quit"))
          return mItem[5];
        else if (menu.equalsIgnoreCase("HTTP Proxy"))
          return mItem[6];
        else
          return null;
    }

    public JCheckBoxMenuItem getSearchItem() {
        return searchFrame;
    }

    public void setListener(FeatureController.MenuListener listener) {
        // File Menu and Option Menu
        for (int i = 0; i < 2; i++)
            addMenuListener(getMenu(i), listener);
        // Search Frame
        searchFrame.addActionListener(listener);
    }

    void setBookmarkListener(ActionListener listener) {
        // Only the first listener is kept for later rebuilds, but the one passed in is the one
        // attached now.
        if (bookmarkListener == null)
          bookmarkListener = listener;
        // BookMark Menu
        addMenuListener(getMenu(2), listener);
    }
   
    void addMenuListener(JMenu m, ActionListener listener) {
        JMenuItem mItem;
        int s = m.getItemCount();
        for (int i = 0; i < s; i++) {
          mItem = m.getItem(i);
          // Submenus are walked recursively. getItem gives null for separators, and check boxes
          // are skipped, which is why the Search Frame item gets its listener separately.
          if (mItem instanceof JMenu && mItem != m)
              addMenuListener((JMenu) mItem, listener);
          else /* add listener */
          if (mItem != null && !(mItem instanceof JCheckBoxMenuItem))
              mItem.addActionListener(listener);
        }
    }   

    void createBookmark(JMenu node, Enumeration enumeration) {
        for (;;) {
            if (!enumeration.hasMoreElements())
                break; // Real End
            Bookmark.BookmarkItem item
                = (Bookmark.BookmarkItem) enumeration.nextElement();
    
            // Do a simple iconization
            ImageIcon icon = null;
            String iconURL = item.getIconSource();
            if (iconURL != null) {
                try {
                  icon = new ImageIcon(new URL(iconURL));
                } catch (Exception e) { }
            }
            if (icon == null) // still fail
                icon = item.isFolder() ? sFolderIcon : sPageIcon;
        
            String title = item.getTitle();
            if (title == null) title = "No Title";
            // The submenu is filled before it is added to its parent.
            if (item.isFolder()) { // folder
                JMenu newNode = new JMenu(title);
                newNode.setIcon(icon);
                createBookmark(newNode, item.getItems());
                node.add(newNode);
            } else { // leaf
                JMenuItem leaf = new JMenuItem(title, icon);
                node.add(leaf);
            }
        }
    }


/** Place holders for menu actions */
    ActionListener bookmarkListener;

/** Bookmark images for menu items*/
    static ImageIcon sFolderIcon;
    static ImageIcon sPageIcon;
    static {
      // If either URL fails, the icons stay null and bookmark entries are built with a null icon.
      try {
        sFolderIcon = new ImageIcon(
          new URL(FeatureController.sImgPath + "folder.gif"));
        sPageIcon = new ImageIcon(
          new URL(FeatureController.sImgPath + "html.gif"));
      } catch (Exception e) { /* ignore for now */ }
    }


    JMenu bmark;
    JMenuItem[] mItem = new JMenuItem[7];
    JCheckBoxMenuItem searchFrame
        = new JCheckBoxMenuItem("Search Frame", false);
}
