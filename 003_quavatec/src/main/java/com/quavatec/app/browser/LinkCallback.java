package com.quavatec.app.browser;

import com.quavatec.browser.Environment;
import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.BDImage;
import com.quavatec.xml.gui.PopupCallback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Shows context menus for elements in a frame's HTML viewer and carries out the chosen item.
 * popupTriggered records the element and its nearest href, then shows the image menu for images or
 * the link menu for other linked elements. actionPerformed later reads those two fields, so it
 * acts on the element of the latest popup. Saving an image downloads it fully into memory before
 * writing the file the user picks.
 */
public class LinkCallback implements PopupCallback, ActionListener {

JPopupMenu linkMenu, imgMenu;
BrowserFrame container;
BDElement src;
String mLink;
JFileChooser fileChooser;

public LinkCallback(BrowserFrame aCtn) {
  container = aCtn;
  linkMenu = new JPopupMenu();
  JMenuItem item = new JMenuItem("Open in 'New' window");
  item.addActionListener(this);
  linkMenu.add(item);

  item = new JMenuItem("Add to bookmarks");
  item.addActionListener(this);
  linkMenu.add(item);

  imgMenu = new JPopupMenu();
  item = new JMenuItem("Open link in 'New' window");
  item.addActionListener(this);
  imgMenu.add(item);
  imgMenu.addSeparator();
  item = new JMenuItem("Save image as...");
  item.addActionListener(this);
  imgMenu.add(item);
}

public void popupTriggered(int mx, int my, BDElement b) {
  src = b;
  mLink = findLink();
  // Images always get a menu, with the open item enabled only when a link was found; other
  // elements get one only if they sit in a link.
  if (b instanceof BDImage) {
    doImagePopup(mx, my);
  } else if (mLink != null)
    doLinkPopup(mx, my);
}

public void actionPerformed(ActionEvent evt) {
  String cmd = evt.getActionCommand();
  if (cmd.startsWith("Save")) {
    saveImage();
    return;
  }
  URL newURL = null;
  try {
    // mLink is resolved against the page's base URL; a bad link throws, newURL stays null and
    // nothing happens.
    newURL = new URL(container.getHTMLViewer().getBaseURL(), mLink);
  } catch (Exception ex) {
    // ignore
  }
  if (newURL == null)
    return;
  // Both open items contain "New"; Add passes the raw href and the absolute URL.
  if (cmd.indexOf("New") != -1) {
    BrowserFrame currentFrame = FeatureController.getDefaultController().makeNewFrame();
    currentFrame.setPage(newURL);
    currentFrame.show();
  } else if (cmd.startsWith("Add")) {
    container.addToBookmark(mLink, newURL.toString());
  }
}

void doImagePopup(int mx, int my) {
  imgMenu.getComponentAtIndex(0).setEnabled(mLink != null);
  imgMenu.show(container.getHTMLViewer(), mx, my);
}

void doLinkPopup(int mx, int my) {
  linkMenu.show(container.getHTMLViewer(), mx, my);
}

/**
 * Walks up from src until an element has an href: an img inside <a href="x.html"> yields "x.html",
 * and no linked ancestor yields null; src must be non-null.
 */
String findLink() {
String mLink = null;
BDElement bel = src;
do {
  mLink = bel.getAttribute("href");
  if (mLink == null)
    bel = bel.getParentElement();
} while (mLink == null && bel != null);
return mLink;
}

void saveImage() {
  URL imgURL = null;
  try {
    imgURL = new URL(container.getHTMLViewer().getBaseURL(), src.getAttribute("src"));
  } catch (Exception ex) { }
  
  if (imgURL == null)
    return;

  if (fileChooser == null) {
    // use user directory
    String dir = Environment.getProperty("user_dir");
    if (dir == null)
      fileChooser = new JFileChooser();
    else
      fileChooser = new JFileChooser(dir);
  }

  // Pre-fills the chooser with the URL's path, query included, e.g. /pics/a.png.
  File f = new File(imgURL.getFile());
  fileChooser.setSelectedFile(f);

  if (fileChooser.showSaveDialog(container) == JFileChooser.APPROVE_OPTION) {
    f = fileChooser.getSelectedFile();
  } else
    return;

  if (f == null)
    return;

  // write image to file
  byte data[] = new byte[4096];
  int dataIdx = 0, bbr;
  InputStream is = null;
  FileOutputStream fos = null;
  try {
    is = imgURL.openConnection().getInputStream();
    while ( (bbr = is.read(data, dataIdx, data.length-dataIdx)) != -1) {
      dataIdx += bbr;
      // Doubles the buffer whenever fewer than 512 bytes are free, copying only the filled part:
      // after 3700 bytes of 4096, 396 remain, so it grows to 8192.
      if (data.length - dataIdx < 512) {
        // upscale array
        byte[] larger = new byte[data.length << 1];
        System.arraycopy(data, 0, larger, 0, dataIdx);
        data = larger;
      }
    }
    is.close();
    // The file is opened only after the whole download, so a read failure creates no output.
    fos = new FileOutputStream(f);
    fos.write(data, 0, dataIdx);
    fos.flush();
    fos.close();
  } catch (Exception ex) {
    JOptionPane.showMessageDialog(container, "Could not save image: " + ex.getMessage(),
        "Save image", JOptionPane.ERROR_MESSAGE);
  } finally {
    try { if (is != null) is.close(); } catch (Exception e) { }
    try { if (fos != null) fos.close(); } catch (Exception e) { }
  }

}
}
