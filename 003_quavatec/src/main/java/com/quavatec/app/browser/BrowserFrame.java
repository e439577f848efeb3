/*
 * Builds the main browser window: a menu bar above a one-column grid of control panel, URL field,
 * document viewer and status panel. The viewer's document events drive the progress sign, URL
 * field, window title and Back/Forward buttons, and the viewer writes to the status panel's label.
 * Listeners and the hyperlink filter are supplied from outside through setListeners and
 * setHyperlinkFilter. Bookmarking runs a reused modal BookmarkDialog. The frame then applies the
 * dialog's recorded folder additions, removals and new item to the environment's bookmark set and
 * rebuilds the bookmark menu.
 */
package com.quavatec.app.browser;

import com.quavatec.browser.Bookmark;
import com.quavatec.browser.Environment;
import com.quavatec.browser.HyperlinkFilter;
import com.quavatec.xml.gui.XContainer;
import com.quavatec.xml.gui.event.DocEvent;
import com.quavatec.xml.gui.event.DocListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * This is a demo frame for a browser.
 */
public class BrowserFrame extends JFrame {

    static final Dimension DEFAULTSIZE = new Dimension(500, 500);
    static final String PRETITLE = new String("Clue v4.2: ");
    /**
     * Copied from FeatureController when this class is initialised; the window icon URL is this
     * prefix plus logo.jpg.
     */
    protected static String sImgPath = FeatureController.sImgPath;

    BrowserMenuBar myMenuBar;
    ControlPanel control;
    URLPanel url;
    XContainer viewer;
    BookmarkDialog bmDlg;

    StatusPanel status;
    SearchFrame searchViewer;

    public BrowserFrame() {
        super();
        setSize(DEFAULTSIZE);
        // A bad image path only prints a stack trace, and the frame is still built without an
        // icon.
        try {
            String imgPath =new StringBuffer().append(sImgPath).append("logo.jpg").toString();

            setIconImage(Toolkit.getDefaultToolkit().getImage(new URL(imgPath)));

          } catch (Exception e) {
            e.printStackTrace();
          }

        setTitle(PRETITLE);
        getContentPane().setLayout(new GridBagLayout());

        // Order matters: setupStatusLabel uses both the viewer and the status panel, so it must
        // run after setupViewer and setupStatusPanel.
        setupMenuBar();
        setupControlPanel();
        setupURLPanel();
        setupViewer();
        setupStatusPanel();
        setupStatusLabel();
    }


    public XContainer getHTMLViewer() {
        return viewer;
    }

    public void setPage (URL url) {
        viewer.setPage(url);
    }

 
    public void stopLoading () {
        control.getProgressSign().stop();
        viewer.stopLoading();
    }

    private void setupMenuBar() {
        myMenuBar = new BrowserMenuBar();
        setJMenuBar(myMenuBar);
    }

    private void setupControlPanel() {
        control = new ControlPanel();

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        getContentPane().add(control, c);
    }

    private void setupURLPanel() {
        url = new URLPanel();

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        getContentPane().add(url, c);
    }

    private void setupViewer() {
        viewer = new XContainer();

        viewer.setPopupCallback(new LinkCallback(this));

        // Hook to the DocEvent so you can do things neat
        viewer.addDocListener
            (new DocListener() {
                public void handleDocumentEvent(DocEvent e) {
                int hint = e.getType();
                // Type 0 marks the start of a load; every other type stops the progress sign.
                if (hint == 0){
                  // Start the spinning images when page is loading.
                      control.getProgressSign().start();
                }
                else
                {
                    // The content is loaded completely or nothing.
                    control.getProgressSign().stop();

                    // Only type 1 with a known base URL updates the URL field, title, buttons and
                    // status; the title falls back to the URL text when the page has none.
                    if (hint == 1 &&
                    viewer.getBaseURL(null) != null){
                        String spec = viewer.getBaseURL(null).toString();
                        String title = viewer.getTitle();
                        if (title == null) title = spec;

                   // Put the url in the URL area.
                        url.getURLField().setText(spec);

                   // Set frame title.
                       BrowserFrame.this.setTitle(
                       new StringBuffer().append(PRETITLE).append(title).toString());

                       //Enable and disable buttons
                       configureButtons();
                       viewer.updateStatus("Done");
                    }
                }
                }
            });


        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        // Only the viewer row has vertical weight, so it takes all extra height when the frame
        // grows.
        c.fill = GridBagConstraints.BOTH; 

        getContentPane().add(viewer, c);
    }

    private void setupStatusPanel() {
        status = new StatusPanel();

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        getContentPane().add(status, c);
    }

    /**
     * Registers the listener with the control panel, the viewer
     * (hyperlink events) and the URL panel.
     */
    public void setListeners(FeatureController.BrowserListener listener) {
        control.setListeners(listener);
        viewer.addHyperlinkListener(listener);
        url.setListeners(listener);
    }

    /** 
     * Sets the hyperlink filter used by the viewer.
     */
    void setHyperlinkFilter(HyperlinkFilter filter) {
        viewer.setHyperlinkFilter(filter);
    }

    /** 
     * Lets the viewer update the status panel's label.
     */
    private void setupStatusLabel() {
        viewer.setStatusLabel(status.getStatusLabel());
    }

    public void activateSearchFrame() {
        if (searchViewer == null)
            searchViewer = new SearchFrame(this);
        searchViewer.show();
    }

    public void deactivateSearchFrame() {
        // Assumes activateSearchFrame has already run; searchViewer stays null until then.
        searchViewer.dispose();
    }

    /*
     * configure the behavior of control buttons.
     */
    public void configureButtons() {
        // Always enable Reload button
        control.setEnabled("Reload", true);

        // Back is disabled at the start of the history and Forward at its end; both are enabled in
        // between.
        if (viewer.getHistoryModel().isBegin())
            control.setEnabled("Back", false);
        else
            control.setEnabled("Back", true);
        if (viewer.getHistoryModel().isEnd())
            control.setEnabled("Forward", false);
        else
            control.setEnabled("Forward", true);
    }

    /**
     * s is the bookmark title and s1 its URL. Each defaults to the viewer's current title or base
     * URL, and without a base URL nothing happens.
     */
    void addToBookmark(String s, String s1)
    {
        if(s == null)
            s = viewer.getTitle();
        if(s1 == null)
        {
            if(viewer.getBaseURL() == null)
                return;
            s1 = viewer.getBaseURL().toString();
        }
	Bookmark book = Environment.getBookmark();
        if(bmDlg == null)
            bmDlg = new com.quavatec.app.browser.BookmarkDialog(this);
        bmDlg.setPageTitle(s);
        bmDlg.setSize(240, 300);
        Rectangle rect = bmDlg.getBounds();
        Dimension dimension = getSize();
        Point point = getLocationOnScreen();
        // Centres the dialog over the frame. '-' binds tighter than '>>', so with a 500x500 frame
        // and the 240x300 dialog the offsets are (500-240)>>1 = 130 and (500-300)>>1 = 100.
        rect.x = point.x + (dimension.width - rect.width >> 1);
        rect.y = point.y + (dimension.height - rect.height >> 1);
        bmDlg.setLocation(rect.x, rect.y);
	
        // This call blocks until the modal dialog is hidden, so the results read below reflect the
        // user's choice.
        bmDlg.show();
	
	String s2 = bmDlg.getFullPath();
	Vector newFolderVector = bmDlg.getNewFolders();
	Vector removedVector=bmDlg.getRemovedItems();
        // null means CANCEL, so recorded folder changes are dropped. An empty path still applies
        // folder additions and removals but adds no item.
        if(s2 != null)
        {

	    for(int i=0;i<newFolderVector.size();i++)
		{
		  book.addFolder((String)newFolderVector.elementAt(i));
		}

	    for(int i=0;i<removedVector.size();i++)
	       {
		  book.removeItem((String)	removedVector.elementAt(i));
	       }	    
	    if(s2.length() > 0)
                book.addItem(s2, s1);
            // Rebuilt so the menu shows the updated bookmarks.
            myMenuBar.buildBookmarkMenu();
        }
	// These are the dialog's own vectors, so clearing them resets the reused dialog for the next
	// call.
	newFolderVector.removeAllElements();
	removedVector.removeAllElements();
    }
}
