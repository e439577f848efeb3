/*
 * A window that sends a typed query to one of four fixed search engines and shows the result page
 * in its own page container. While the checkbox is ticked, it passes links clicked in the results
 * to the main browser window instead. Pressing Enter in the field runs a listener that encodes the
 * text and builds the selected engine's query URL. The ResultFilter installed on the results
 * container intercepts the links. Closing the window unticks the search item in the main window's
 * menu bar.
 */
package com.quavatec.app.browser;

import com.quavatec.browser.HyperlinkFilter;
import com.quavatec.html.event.HyperlinkEvent;
import com.quavatec.xml.gui.XContainer;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class SearchFrame extends JFrame {
    private JLabel searchLabel1, searchLabel2;
    private JTextField searchField;
    private JComboBox engineChoice;
    /**
     * Ticked by default, so result links go to the main browser until the user clears it.
     */
    private JCheckBox displayThere = new JCheckBox(
            "Display links in main browser", true);
    private XContainer searchResults;
    private BrowserFrame linkDisplay;
    /**
     * Created in the constructor before setupSearchField runs, because that method registers it on
     * the text field.
     */
    private ActionListener fieldListener; 
    private ResultFilter linkFilter = new ResultFilter();
    private SearchFrameListener myFrameListener = new SearchFrameListener(this);
    
    public SearchFrame(BrowserFrame reference) {
        super();
        
        linkDisplay = reference;
        fieldListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A text field's action command is its text, URL-encoded here so spaces and
                // symbols survive in the query string.
                String searchString = URLEncoder.encode(e.getActionCommand());
                
                // The selected engine name picks a fixed query URL that ends in the encoded text;
                // each item added in setupSearchField matches one branch.
                try {
                    // This could be changed to a bunch of hashmaps
                    if (((String)engineChoice.getSelectedItem()).
                            equals("EBay")) {
                        URL url = new URL(
                                "http://search.ebay.com/search/search.dll" +
                                "?MfcISAPICommand=GetResult&ht=1" +
                                "&SortProperty=MetaEndSort&query=" + 
                                searchString);
                        
                        searchResults.setPage(url);
                    }
                    else if (((String)engineChoice.getSelectedItem()).
                            equals("Google")) {
                        URL url = new URL(
                                "http://www.google.com/search" +
                                "?q=" + searchString);
                        
                        searchResults.setPage(url);
                    }
                    else if (((String)engineChoice.getSelectedItem()).
                            equals("Lycos")) {
                        URL url = new URL(
                                "http://www.lycos.com/srch/" +
                                "?lpv=1&loc=searchhp&query=" + searchString);
                        
                        searchResults.setPage(url);
                    }
                    else if (((String)engineChoice.getSelectedItem()).
                            equals("Yahoo")) {
                        URL url = new URL(
                                "http://search.yahoo.com/bin/search" + 
                                "?p=" + searchString);
                        
                        searchResults.setPage(url);
                    }
                }
                catch (Exception except) {
                    // the search page could not be loaded
                    JOptionPane.showMessageDialog(SearchFrame.this,
                            "The search page could not be loaded:\n" +
                            except.getMessage(), "Search",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        
        // The layout is set before the setup methods add components with grid constraints.
        getContentPane().setLayout(new GridBagLayout());
        setupSearchField();
        setupResultPanel();
        
        try {
            // If this path is not a valid URL, the frame keeps its default icon.
            String iconURL = BrowserFrame.sImgPath + "logo.jpg";
            Image iconImage = getToolkit().getImage(new URL(iconURL));
            setIconImage(iconImage);
        }
        catch (Exception e) {
            // SearchFrame constructor was unable to setup icon image
        }
        

        setTitle("Search");
        setSize(600, 400);
        setLocation(400, 0);
        
        addWindowListener(myFrameListener);
    }
    
    private void setupSearchField() {
        searchLabel1 = new JLabel("Search for:");
        searchLabel1.setForeground(Color.black);

        
        searchField = new JTextField();
        searchField.addActionListener(fieldListener);
        
        searchLabel2 = new JLabel(" with");
        searchLabel2.setForeground(Color.black);
        
        engineChoice = new JComboBox();
        engineChoice.addItem("EBay");
        engineChoice.addItem("Google");
        engineChoice.addItem("Lycos");
        engineChoice.addItem("Yahoo");
        // Index 1 makes the second engine in the list the initial choice.
        engineChoice.setSelectedIndex(1);

        // Row 0 holds four cells, left to right; one constraints object is reused because the
        // layout copies the constraints on each add, so later changes do not affect components
        // already added.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.insets = new Insets(2,5,0,3);
        getContentPane().add(searchLabel1,gbc);
        gbc.insets = new Insets(2,0,0,3);
        // Only the text field gets horizontal weight, so it takes all the extra width as the
        // window widens.
        gbc.weightx = 1.0;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        getContentPane().add(searchField,gbc);
        gbc.insets = new Insets(2,0,0,4);
        gbc.weightx = 0.0;
        gbc.fill=GridBagConstraints.NONE;
        getContentPane().add(searchLabel2,gbc);
        // Negative internal padding makes the combo box 5 pixels shorter than its preferred
        // height.
        gbc.ipady=-5;
        getContentPane().add(engineChoice,gbc);

        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.insets = new Insets(2,5,0,0);
        gbc2.gridx = 0;
        gbc2.gridy = 2;
        // Spanning all four columns, the checkbox sits in row 2 below the results, aligned left.
        gbc2.gridwidth = 4;
        gbc2.anchor=GridBagConstraints.WEST;
        getContentPane().add(displayThere,gbc2);
    }
    
    private void setupResultPanel() {
        searchResults = new XContainer();
        searchResults.setHyperlinkFilter(linkFilter);
        GridBagConstraints gbc = new GridBagConstraints();
        // Row 1 spans the four columns and has both weights set, so the results take all the extra
        // space in both directions.
        gbc.gridy = 1;
        gbc.gridx = 0;
        gbc.gridwidth = 4;
        gbc.insets = new Insets(2,2,2,2);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill=GridBagConstraints.BOTH;
        getContentPane().add(searchResults,gbc);
    }
    
    /**
     * Each link clicked in the results passes through isFiltered. While the checkbox is ticked,
     * the link's URL is loaded in the main window's viewer and true is returned; otherwise it
     * returns false.
     */
    public class ResultFilter implements HyperlinkFilter {
        public boolean isFiltered(HyperlinkEvent e) {
            // when checked, links open in the main browser instead
            if (!displayThere.isSelected()) return false;
            try {
                linkDisplay.viewer.setPage(e.getURL());
            }
            catch (Exception err) {
                // the link could not be displayed; ignored
            }   
            
            // Returns true even when the load failed, so while the box is ticked every link is
            // marked as filtered.
            return true;
        }    
    }
    
    /**
     * Being static, it gets the frame through its constructor, and uses that frame's main window
     * reference to clear the search menu item.
     */
    public static class SearchFrameListener extends WindowAdapter {
            private final SearchFrame searchFrame;

            public SearchFrameListener(SearchFrame sf) {
                searchFrame = sf;
            }
            
            public void windowClosing(WindowEvent e) {
                searchFrame.linkDisplay.myMenuBar.getSearchItem().setState(false);
            }
        }
}
