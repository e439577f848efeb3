/*
 * Builds a modal dialog in which the user names a page, picks a folder in a tree of the current
 * bookmarks, and can add or delete folders. The tree is rebuilt from the environment's bookmark
 * set each time the dialog is shown. Edits are only recorded as path strings, and the bookmark set
 * itself is never changed here. After show returns, the caller reads getFullPath, getNewFolders
 * and getRemovedItems and applies them.
 */
package com.quavatec.app.browser;

import com.quavatec.browser.Bookmark;
import com.quavatec.browser.Environment;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class BookmarkDialog extends Dialog
    implements ActionListener
{

    JTree tree;
    DefaultTreeModel model;
    DefaultMutableTreeNode bookmark;
    TreeNode root;
    String title;
    /**
     * Result of the last OK or CANCEL: null after CANCEL, empty when OK was pressed with no name,
     * otherwise the selection path's text followed by the name.
     */
    String mempath;
    StringBuffer buffer;
    /**
     * Holds the folders created via New Folder, each as selection-path text plus folder name;
     * rmVector holds deleted items the same way. Both keep growing across showings until the
     * caller clears them.
     */
    Vector vector;
    Vector rmVector;
    JTextField nametext;
    JPanel createpanel;
    JLabel create;
    JScrollPane scroll;
    JPanel south;
    JButton ok;
    JButton cancel;
    JButton newb;
    Insets insets;
    JButton delete;
    static ImageIcon sFolderIcon;
    static ImageIcon sPageIcon;

    public BookmarkDialog(Frame f)
    {
        // The dialog is modal, so show() blocks until hide() is called from the OK or CANCEL
        // action.
        super(f, "Adding Bookmark", true);
        buffer = new StringBuffer();
        vector = new Vector();
	rmVector = new Vector();
        add(createNorthPanel(), "North");
        add(createCreatePanel(), "West");
        add(createTreeScroll(), "Center");
	// createTreeScroll has already set scroll, so this adds the same scroll pane that show() later
	// refills.
	add(scroll, "Center");
        add(createSouthPanel(), "South");
    }

    public void setPageTitle(String name)
    {
        nametext.setText(name);
    }

    public void show()
    {
        if(scroll==null) scroll = new JScrollPane();
        // A fresh tree replaces the old view each time, so folders added or nodes deleted in an
        // earlier showing no longer appear unless the caller saved them.
        scroll.getViewport().setView(createTree());
        super.show();
    }



    public JPanel createNorthPanel()
    {
	
        JPanel p = new JPanel();
        JLabel namelabel = new JLabel("Name ");
        nametext = new JTextField(16);
        p.add(namelabel, "East");
        p.add(nametext, "West");
	
       
        return p;
    }

    public JPanel createCreatePanel()
    {

        createpanel = new JPanel();
        create = new JLabel("Create In ");
        createpanel.add(create, "North");
        return createpanel;
    }

    public JScrollPane createTreeScroll()
    {
        scroll = new JScrollPane(createTree());
        
	return scroll;
    }

    public JTree createTree()
    {
        // This root label comes first in every TreePath string, so selecting folder A gives text
        // like "[BookMark, A]".
        bookmark = new DefaultMutableTreeNode("BookMark");
	root = (TreeNode)bookmark;
        model = new DefaultTreeModel(root);
        tree = new JTree(model);
        tree.setEditable(true);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        Bookmark.BookmarkEnumeration items = (Bookmark.BookmarkEnumeration)Environment.getBookmark().getItems();
        createBookMark(bookmark, items);
        return tree;
    }

    public JPanel createSouthPanel()
    {
        south = new JPanel();
        south.setLayout(new GridLayout(1, 4));
        ok = new JButton("OK");
        cancel = new JButton("CANCEL");
        newb = new JButton("New Folder");
        delete = new JButton("Delete");
        ok.addActionListener(this);
        cancel.addActionListener(this);
        newb.addActionListener(this);
	delete.addActionListener(this);
        ok.setPreferredSize(new Dimension(50, 25));
        cancel.setPreferredSize(new Dimension(75, 25));
        newb.setPreferredSize(new Dimension(87, 25));
	delete.setPreferredSize(new Dimension(87, 25));
        ok.setFont(new Font("Arial", 0, 9));
        cancel.setFont(new Font("Arial", 0, 9));
        newb.setFont(new Font("Arial", 0, 9));
	delete.setFont(new Font("Arial", 0, 9));
        setButtonBorder(new LineBorder(new Color(0, 0, 0)));
        south.add(ok);
        south.add(cancel);
        south.add(newb);
	south.add(delete);
        return south;
    }

    public void setButtonBorder(Border border)
    {
        ok.setBorder(border);
        cancel.setBorder(border);
        newb.setBorder(border);
	delete.setBorder(border);
    }

    public void actionPerformed(ActionEvent e)
    {
        // The node is read before the command is dispatched; it is null when nothing is selected,
        // and New Folder and Delete both do nothing in that case.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
        if(e.getActionCommand().equals("OK"))
        {
            // With folder A selected and the name "News", mempath becomes "[BookMark, A]News";
            // with no selection it becomes "[]News".
            if(nametext.getText().length() > 0)
            {
                if(tree.getSelectionPath() != null)
                {
                    mempath = tree.getSelectionPath() + nametext.getText();
                } else
                {
                    mempath = "[]" + nametext.getText();
                }
            } else
            {
                mempath = "";
            }
            hide();
        }
        if(e.getActionCommand().equals("CANCEL"))
        {
            mempath = null;
            hide();
        }
        if(e.getActionCommand().equals("New Folder"))
        {
            if(node == null)
                return;
            DefaultMutableTreeNode parent = new DefaultMutableTreeNode(node.getParent());
            String str = JOptionPane.showInputDialog("Please Enter your folder's name");
            // showInputDialog returns null when the user cancels, so no node is made.
            if(str == null)
                return;
	    FolderNode n=new FolderNode(this, str);
            if(parent != null)
            {
		    parent.getIndex(node);
		    // The new folder becomes the last child of the selected node, and its path text is
		    // recorded from the current selection.
		    model.insertNodeInto(n, node, node.getChildCount());
		    addFolder(n);
            }
        }
	if(e.getActionCommand().equals("Delete"))
	    {
		// The root has no parent and cannot be removed from the model, so it is ignored.
		if(node==null || node.getParent()==null)
		    return;
		
			// The item is recorded first, while the selection path still leads to the node that is
			// about to be removed.
			addRemovedItem(node);
			model.removeNodeFromParent(node);
		
	    }
	
	
    }

    public String getFullPath()
    {
        return mempath;
    }
    public Vector getRemovedItems()
    {
	return rmVector;
    }
    public void addRemovedItem(DefaultMutableTreeNode node)
    {
	// The string is the selection path text followed by the node text.
	rmVector.addElement(tree.getSelectionPath()+ node.toString());
    }
    public Vector getNewFolders()
    {
        return vector;
    }

    void addFolder(DefaultMutableTreeNode folder)
    {
	vector.addElement(tree.getSelectionPath()+ folder.toString());
    }

    public void createBookMark(DefaultMutableTreeNode node, Bookmark.BookmarkEnumeration enumeration)
    {
        // Walks the enumeration depth-first, adding one child node per item and recursing into
        // each folder's own items.
        do
        {
            if(!enumeration.hasMoreElements())
                break;
            Bookmark.BookmarkItem item = enumeration.nextBookmark();
            
            ImageIcon icon = null;
            String iconURL = item.getIconSource();
            // Any failure to build the icon from the item's URL is swallowed, and the static
            // folder or page icon is used instead; that icon may itself be null.
            if(iconURL != null)
                try
            {
                icon = new ImageIcon(new URL(iconURL));
            }
            catch(Exception e) {}
            if(icon == null)
                icon = item.isFolder() ? sFolderIcon : sPageIcon;
            // A renderer is made for each item, but only the leaf branch installs one on the tree,
            // so the renderer in effect is the one made for the last leaf visited.
            DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
            String title = item.getTitle();
            if(title == null)
                title = "No Title";
            if(item.isFolder())
            {
                DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(title);
                renderer.setOpenIcon(icon);
		node.add(newNode);
                createBookMark(newNode, item.getItems());
            } else
            {
                DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(title);
                renderer.setLeafIcon(icon);
                tree.setCellRenderer(renderer);
		node.add(leaf);
            }
        } while(true);
    }

    public void setTitle(String t)
    {
        title = t;
    }

    static 
    {
        // File names are appended directly, so image_dir must end with a separator; if either URL
        // fails, the icons stay null.
        String codebase = "file:" + Environment.getProperty("image_dir");
        try
        {
            sFolderIcon = new ImageIcon(new URL(codebase + "Folder.gif"));
            sPageIcon = new ImageIcon(new URL(codebase + "Html.gif"));
        }
        catch(Exception e) { 	
	}
    }
    
}
