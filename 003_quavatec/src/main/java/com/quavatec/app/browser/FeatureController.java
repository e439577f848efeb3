/*
 * Creates and tracks browser windows and routes their user actions. A default controller is built
 * during class initialization and derives the shared image directory from a bundled image.
 * makeNewFrame wires each new BrowserFrame with listeners for buttons and hyperlinks, menus,
 * bookmarks and window closing, then counts it. Closing goes through removeFrame, which disposes
 * the frame and ends the process when the count reaches zero. Each inner listener keeps its own
 * frame, so actions touch only that window; the proxy dialog and settings are shared by all
 * windows.
 */
package com.quavatec.app.browser;

import com.quavatec.browser.Bookmark;
import com.quavatec.browser.Environment;
import com.quavatec.browser.HyperlinkFilter;
import com.quavatec.browser.AuthDialogListener;
import com.quavatec.html.event.HyperlinkEvent;
import com.quavatec.html.event.HyperlinkListener;
import com.quavatec.widget.HTMLDialog;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 Default feature controller, controls the activity of the browser
 application.
 */

public class FeatureController {

/**
 * Shared count of live frames: incremented in makeNewFrame, decremented in removeFrame; reaching
 * zero or below exits the process.
 */
static int frameCounter = 0;

static FeatureController sDftCtrl = new FeatureController();

/**
 * Directory URL ending in a separator, set by the constructor while the sDftCtrl initializer runs;
 * giving this field an initializer would run after sDftCtrl and overwrite the value.
 */
static String sImgPath;

/**
 * Static, so one dialog serves every frame; its form keeps the host and port read when it was
 * first built.
 */
static HTMLDialog proxyDlg;

/**
 Constructor
 */
FeatureController() {
  super();

  // get image path
  if (sImgPath == null) {
    // Resolves a known image through the class loader and strips its file name, e.g.
    // ".../browser/img/PSign0.jpg" becomes ".../browser/img/", to which ControlPanel appends file
    // names.
    String fullPath = getClass().getClassLoader().getResource(
      "com/quavatec/app/browser/img/PSign0.jpg").toString();
    sImgPath = fullPath.substring(0, fullPath.length()-"PSign0.jpg".length());
  }

}

public static FeatureController getDefaultController() {
  return sDftCtrl;
}

/**
 * The search frame is closed before dispose, and logOff runs before System.exit, which never
 * returns.
 */
public void removeFrame(BrowserFrame aFrame) {
  // close search frame if it is active
  if (aFrame.myMenuBar.getSearchItem().getState())
    aFrame.deactivateSearchFrame();
  aFrame.dispose();
  // decrement frame counter
  frameCounter--;
  // close application if no open frame
  if (frameCounter <= 0) {
    Environment.logOff(null);
    System.exit(0);
  }
}

public BrowserFrame makeNewFrame() {
  // One BrowserListener serves as both button listener and hyperlink filter; this method never
  // shows the frame, so callers call show().
  BrowserFrame aFrame = new BrowserFrame();
  BrowserListener li = new BrowserListener(aFrame);
  aFrame.setListeners(li);
  aFrame.setHyperlinkFilter(li);
  aFrame.addWindowListener(new FrameAdapter(this, aFrame));
  // set up menu listener and bookmark listener
  aFrame.myMenuBar.setListener(new MenuListener(aFrame));
  aFrame.myMenuBar.setBookmarkListener(new BookmarkListener(aFrame));
  // increment frame counter
  frameCounter++;
  return aFrame;
}

public BrowserFrame makeNewFrame(URL aURL) {
  BrowserFrame aFrame = makeNewFrame();
  // A failed load is swallowed: the frame is still counted and returned, blank.
  try{
    aFrame.viewer.setPage(aURL);
  } catch (Exception ex) {
    // error opening URL opens up new blank frame
  }
  return aFrame;
}

public class BrowserListener
  implements ActionListener, HyperlinkFilter, HyperlinkListener {

  BrowserFrame currentFrame;

  public BrowserListener(BrowserFrame aFrame) {
    currentFrame = aFrame;
  }

  // HyperlinkListeners interface
  public void hyperlinkTriggered(HyperlinkEvent hle){
    currentFrame.control.getProgressSign().start();
    // Starts the progress sign as a link fires, then yields; yield is static, so the thread
    // reference only names the class.
    Thread.currentThread().yield();
  }

// HyperlinkFilter interface
  public boolean isFiltered(HyperlinkEvent e) {
    String targetFrame = e.getTarget();
    // Only the case-insensitive _blank target is handled: the link opens in a new, shown frame and
    // true is returned; a null or any other target returns false.
    if (targetFrame != null && targetFrame.equalsIgnoreCase("_blank")) {
      BrowserFrame newFrame = makeNewFrame( e.getURL() );
      newFrame.show();
      return true;
    }
    return false;
  }

  // ActionListener interface, for control buttons
  public void actionPerformed(ActionEvent evt) {
    String act = evt.getActionCommand();
    if (act.equalsIgnoreCase("New")) {
    // creating a new frame
      BrowserFrame newFrame = makeNewFrame( currentFrame.viewer.getBaseURL() );
      newFrame.show();
    } else if (act.equals("Back")) {
      // move back in the history
      currentFrame.viewer.moveBackward();
    } else if (act.equals("BackMore")) {
      // The source is the PopupButton that fired, so its own menu lists the history: true for
      // BackMore, false for ForMore.
      PopupButton pb = (PopupButton)evt.getSource();
      pb.showHistory(currentFrame.viewer, true);
    } else if (act.equals("Forward")) {
      currentFrame.viewer.moveForward();
    } else if (act.equals("ForMore")) {
      PopupButton pb = (PopupButton)evt.getSource();
      pb.showHistory(currentFrame.viewer, false);
    } else if (act.equals("Stop")) {
      currentFrame.stopLoading();
    } else if (act.equals("Reload")) {
      currentFrame.viewer.reload();
    } else {
      String surl = evt.getActionCommand();
      try {
        if (!surl.startsWith("http")) {
          // no 'http'
          if (surl.indexOf('.') == (-1)) {
            // bare name, expand to a www host
            surl = "http://www." + surl + ".com";
          } else {
            int pos = surl.indexOf(':');
            if ( pos == -1 || pos > 6)
              surl = "http://" + surl;
          }
        }
        currentFrame.setPage(new URL(surl));
      } catch (IOException ex) {
        // MalformedURLException is an IOException, so a bad address is reported in this dialog
        // instead of escaping.
        JOptionPane.showMessageDialog(currentFrame,
            "Unable to open " + surl + ": " + ex.getMessage(),
            "Open error",
            JOptionPane.ERROR_MESSAGE);
      }
    }
  }
}

/**
 * Per-frame handler for menu items; its file chooser is created on the first Open or Save as and
 * then shared by both.
 */
class MenuListener implements ActionListener {

  BrowserFrame currentFrame;

  JFileChooser fileChooser;

  public MenuListener(BrowserFrame aFrame) {
    currentFrame = aFrame;
  }

  public void actionPerformed(ActionEvent evt) {
    String act = evt.getActionCommand();
    if (act.equalsIgnoreCase("New")) {
      // creating a new frame
      BrowserFrame newFrame = makeNewFrame( currentFrame.viewer.getBaseURL() );
      newFrame.show();
    } else if (act.equalsIgnoreCase("Open")) {
      // open disk file
      openFile();
    } else if (act.equalsIgnoreCase("Close")) {
      // close current frame
      removeFrame(currentFrame);
    } else if (act.equalsIgnoreCase("Save as")) {
      // save current document content to disk
      saveAs();
    } else if (act.equals("Print")) {
      // print current page
      try {
        currentFrame.viewer.printDocument(null,null);
      } catch (Exception ex) {
        // ignore printing problem
      }
    } else if (act.equalsIgnoreCase("Quit")) {
      Environment.logOff(null);
      System.exit(0);
    } else if (act.equalsIgnoreCase("HTTP Proxy")) {
      setProxyServer();
    } else if (act.equalsIgnoreCase("Search Frame")) {
      // The check item has already toggled when the event arrives, so its new state decides on or
      // off.
      if ( ((JCheckBoxMenuItem)evt.getSource()).getState() ) {
        // turn on search frame
        currentFrame.activateSearchFrame();
      } else {
        // turn off search frame
        currentFrame.deactivateSearchFrame();
      }
    }
  }

  void openFile() {
    if (fileChooser == null) {
      createFileFilter();
    }
    int choice = fileChooser.showOpenDialog(currentFrame);
    if (choice == JFileChooser.APPROVE_OPTION) {
      File selectedFile = fileChooser.getSelectedFile();
      try {
        URL url = selectedFile.toURI().toURL();
        currentFrame.setPage(url);
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(currentFrame,
            "Unable to open " + selectedFile + ": " + ex.getMessage(),
            "Open error",
            JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  void saveAs() {
    if (fileChooser == null)
      createFileFilter();
    int choice = fileChooser.showSaveDialog(currentFrame);
    if (choice == JFileChooser.APPROVE_OPTION) {
      File selectedFile = fileChooser.getSelectedFile();
      // A null file or an empty name is rejected with an error dialog instead of a write.
      if (selectedFile != null && !selectedFile.getName().equals("")) {
        String content = currentFrame.getHTMLViewer().getPageContent(null);
        FileOutputStream fos = null;
        try {
          fos = new FileOutputStream(selectedFile);
          // The writer uses the platform default charset; it is flushed but not closed, and
          // closing fos in finally releases the file.
          OutputStreamWriter osw = new OutputStreamWriter(fos);
          osw.write(content, 0, content.length());
          osw.flush();
        } catch (IOException ioex) {
          JOptionPane.showMessageDialog(currentFrame,
              "Unable to save " + selectedFile + ": " + ioex.getMessage(),
              "Save error",
              JOptionPane.ERROR_MESSAGE);
        } finally {
          try {
            if (fos != null)
              fos.close();
          } catch ( IOException ex1) { }
        }
      } else {
        // display error message
        JOptionPane.showMessageDialog(currentFrame,
            "file not found",
            "file not found",
            JOptionPane.ERROR_MESSAGE);

      }
    }
  }

  void createFileFilter() {
    fileChooser = new JFileChooser();
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // create filter array here
    FileFilter[] filter = new FileFilter[] {
      new ExtensionFilter(FeatureController.this, "HTML file(*.html)", new String[] { ".html" }),
      new ExtensionFilter(FeatureController.this, "Text file(*.txt)", new String[] { ".txt" })
    };
    for (int i = 0; i < filter.length; i++) {
      fileChooser.addChoosableFileFilter(filter[i]);
    }
  }

  void setProxyServer() {
    if (proxyDlg == null) {
      String useProxy = Environment.getProperty("useProxy");
      String proxyHost = Environment.getProperty("http.proxy.host");
      if (proxyHost == null) proxyHost = "";
      String proxyPort = Environment.getProperty("http.proxy.port");
      if (proxyPort == null) proxyPort = "";
      // The form is read back by field name: use (checkbox), host, port, uname, pword, and the
      // submit named act; Cancel is submitted under the other name, ack.
      StringBuffer sb = new StringBuffer("<body bgcolor=#c0c0ff><form action=xx>");
      sb.append("<center><font size=+2>HTTP Proxy Settings</font><hr>");
      sb.append("<p align=left><input type=checkbox ");
      if (useProxy != null && useProxy.equals("true"))
        sb.append("checked ");
      sb.append("name=use value=use>Use HTTP proxy:</p>");
      sb.append("<table bgcolor=#ffffc0><tr><td width=35%>Proxy Host:</td>");
      sb.append("<td><input name=host value=").append(proxyHost).append("></td></tr>");
      sb.append("<tr><td>Proxy Port:</td><td><input name=port value=").append(proxyPort);
      sb.append("></td></tr></table>");
      sb.append("</center><p align=left>Authentication info (if applicable):</p>");
      sb.append("<center><table bgcolor=#ffffc0><tr><td>");
      sb.append("User name:</td><td><input name=uname></td></tr>");
      sb.append("<tr><td>Password:</td><td><input type=password name=pword></td></tr></table>");
      sb.append("<hr><input type=submit name=act value=Ok>&nbsp;&nbsp;");
      sb.append("<input type=submit name=ack value=Cancel></form></center></body>");
      proxyDlg = new HTMLDialog(
          currentFrame,
          sb.toString(),
          "Proxy Settings",
          true
      );
    }

    Rectangle dlgBound = new Rectangle();
    Dimension oSize = currentFrame.getSize();
    Point containerPt = currentFrame.getLocationOnScreen();
    dlgBound.width = 300;
    dlgBound.height = 300; // the whole form, Ok button included
    // Centres a 300x300 dialog on the frame: for an 800x600 frame at (100,50), x = 100 + 250 = 350
    // and y = 50 + 150 = 200; a frame narrower than 300 gives a negative offset.
    dlgBound.x = containerPt.x + ((oSize.width-dlgBound.width) >> 1);
    dlgBound.y = containerPt.y + ((oSize.height-dlgBound.height) >> 1);

    proxyDlg.setBounds(dlgBound);
    proxyDlg.show();

    // The system Properties table, edited directly for the credential and when clearing settings.
    Hashtable currentPtys = System.getProperties();

    // get choice of action
    String actionChoice = proxyDlg.getProperty("act");
    // Anything but the Ok submit, null included, returns with every setting unchanged.
    if (actionChoice == null || !actionChoice.equals("Ok"))
      return;

    if (proxyDlg.getProperty("use") != null) {
      Environment.setUserProperty("useProxy", "true");
      Environment.setHTTPProxy(
          proxyDlg.getProperty("host"), proxyDlg.getProperty("port")
      );

      // setup authentication related properties
      String uName = proxyDlg.getProperty("uname");
      String pWord = proxyDlg.getProperty("pword");
      // Credentials are stored only when both name and password are non-empty, as Base64 of
      // "name:password" in http.proxy.credential; otherwise an earlier credential stays.
      if (uName != null && pWord != null) {
        if (uName.length() > 0 && pWord.length() > 0) {
        currentPtys.put("http.proxy.credential",
          AuthDialogListener.encodeBase64((uName+":"+pWord).getBytes())
        );
        }
      }
    } else {
      // remove http proxy settings
      Environment.setUserProperty("useProxy", "false");
      // With use unchecked, host, port and credential are removed straight from the system
      // properties.
      currentPtys.remove("http.proxy.host");
      currentPtys.remove("http.proxy.port");
      currentPtys.remove("http.proxy.credential");
    }
  }
}

class BookmarkListener implements ActionListener {

BrowserFrame currentFrame;

BookmarkListener(BrowserFrame BF) {
  currentFrame = BF;
}

public void actionPerformed(ActionEvent evt) {
  String act = evt.getActionCommand();
  Bookmark bm = Environment.getBookmark();
  if (act.equals("Add to bookmarks...")) {
    // The fixed items differ only in arguments: null for Add, empty strings for any command
    // starting with Organize; BrowserFrame.addToBookmark decides what each means.
    currentFrame.addToBookmark(null, null);
  } else if (act.startsWith("Organize")) {
    currentFrame.addToBookmark("", "");
  } else {
    // open URL to current frame
    Bookmark.BookmarkItem item = bm.getItem(evt.getActionCommand());
    if (item != null) {
      try {
        currentFrame.viewer.setPage(new URL(item.getURLString()));
      } catch (Exception ex) {
        // do nothing for now
      }
    }
  }
}
} // end of bookmark listener

static class FrameAdapter extends WindowAdapter {

BrowserFrame currentFrame;

FeatureController controller;

public FrameAdapter(FeatureController fc, BrowserFrame bf) {
  controller = fc;
  currentFrame = bf;
}

public void windowClosing(WindowEvent e) {
  // remove frame
  controller.removeFrame(currentFrame);
}
}

static class ExtensionFilter extends FileFilter {

String desc;

String[] extensions;

FeatureController controller;

public ExtensionFilter(FeatureController fc, String aDesc, String[] exts) {
  controller = fc;
  desc = aDesc;
  extensions = exts.clone();
}

public boolean accept(File f) {
  // Directories are always accepted so the user can browse into them.
  if (f.isDirectory()) {
    return true;
  }
  String fName = f.getName();
  int len = fName.length();
  for (int i = 0; i < extensions.length; i++) {
    String ext = extensions[i];
    // Matching is case-sensitive: "index.html" with ".html" gives len 10, 10 - 5 = 5, charAt(5) is
    // '.', so it is accepted, while "INDEX.HTML" is not.
    if (!fName.endsWith(ext))
      continue;
    if (fName.charAt(len - ext.length()) == '.')
      return true;
  }
  return false;
}

public String getDescription() {
  return desc;
}
} // end of extension filter



}
