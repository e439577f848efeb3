/*
 * Implements a tree widget whose branches are nested two-cell tables. buildTree turns a DOM of
 * tnode elements into that markup, and the instance methods select, reorder, cut and paste
 * branches in it. Each branch table holds a connector cell, whose image and background show
 * whether the branch is its parent's last child, and a content cell holding an icon, a span with
 * the node's data, and one table per sub-branch. Every structural change recomputes connector
 * images with updateNodeImages and asks the GUI host to refresh the changed fragment. removeNode
 * must come before dropNode, since the cut branch waits in draggedNode.
 */
package com.quavatec.pet.widgets;

import com.quavatec.html.document.HtmlContext;
import com.quavatec.pet.PETController;
import com.quavatec.pet.Resources;
import com.quavatec.pet.event.ElementEventListener;
import com.quavatec.style.PropertySet;
import com.quavatec.style.StyleBuilder;
import com.quavatec.style.StyleReader;
import com.quavatec.style.StyleSheet;
import com.quavatec.xml.PrefixMapping;
import com.quavatec.xml.gui.GuiHost;
import com.quavatec.xml.node.AttributeCollector;
import com.quavatec.xml.node.Element;
import com.quavatec.xml.node.ElementNode;
import com.quavatec.xml.node.Node;

import java.util.Vector;

/**
 * Tree structure.
 * <p>
 * &lt;tree selected="group-style-of-selection"/>
 * <p>
 * This widget uses the pet controller mechanism to register selection
 * listeners ({@link com.quavatec.pet.event.ElementEventListener}).
 * <p>
 * The static {@link #buildTree(Node,String,boolean,boolean) buildTree()}
 * method can be invoked to represent tree leaves with any generic DOM node
 * structure.
 * <p>
 * Permits operations such as moving nodes up and down among children of a
 * branch:
 * <p>
 * <table><tr><td>
 * ( N<sub>1</sub><sup>x</sup> <sub></sub>B<sub></sub>
 * N<sub>2</sub><sup>x</sup>  <sub></sub>B<sub></sub>
 * <b>n<sub>0</sub><sup>x.y</sup></b> N<sub>3</sub><sup>x</sup> ... )<sup></sup></td>
 * <td>&nbsp;&nbsp;<sup><b>moveUp</b></sup><atab:nbsp(2)/>&hArr;<atab:nbsp(2)/><sup><b>moveDown</b></sup>&nbsp;&nbsp;</td>
 * <td>(N<sub>1</sub><sup>x</sup> <sub></sub>B<sub></sub>
 * <b>n<sub>0</sub><sup>x.y</sup></b> N<sub>2</sub><sup>x</sup>
 * <sub></sub>B<sub></sub> N<sub>3</sub><sup>x</sup> ... )</td></tr></table>
 * <p>
 * Or remove nodes and re-insert them elsewhere in the tree structure
 * <table><tr><td>
 * ( ... ( N<sub></sub><sup>x.y.0</sup> B &crarr;)<sub></sub><sup>x.y</sup><sub></sub>T ) <b>B</b> ( N<sub></sub><sup>x.y.0</sup><sub></sub>T )</td>
 * <td>&nbsp;&nbsp;<b>-remove-&raquo;</b><atab:nbsp(2)/>&nbsp;&nbsp;
 * <atab:nbsp(2)/><b>-drop-&raquo;</b>&nbsp;&nbsp;</td>
 * <td>( ... ( N<sub></sub><sup>x.y.0</sup> B
 * &crarr;)<sub></sub><sup>x.y.0</sup> T )  <sub></sub><sup>x.y.0</sup><sub></sub>T<sub></sub></td></tr></table>
 */
public class Tree extends Element {

    /** default attributes for branch leaf table. */
    static AttributeCollector tableAttributes =
        new AttributeCollector();

    static {
        // These defaults are passed to the AttributeCollector constructor for every branch table
        // that buildTree creates.
        tableAttributes.addAttribute("cellpadding", "0");
        tableAttributes.addAttribute("cellspacing", "0");
    }

    /** default attributes for leaf cell. */
    static AttributeCollector nodeAttributes =
        new AttributeCollector();

    static {
        // Defaults for the connector cell. For branches that are not last, buildTree adds a
        // 'background' attribute with the connector image on top of them.
        nodeAttributes.addAttribute("valign", "top");
        nodeAttributes.addAttribute("rowspan",  "256");
        nodeAttributes.addAttribute("style", "background-position: left 18px");
    }

    /** selected tree node. */
    Node selectedNode;

    /** style of selected node before its selection. */
    PropertySet savedStyle;
    /** style applied to the selected node. */
    PropertySet defaultStyle;

    /** client registered selection listeners. */
    ElementEventListener[] selections;

    /** selection listeners count. */
    int selectionCount;

    /** node taken out by removeNode(), waiting to be dropped. */
    Node draggedNode;

    /**
     * Creates a new <code>Tree</code>.
     *
     * @param  attributes  The collected attributes.
     * @param  parent      The parent node.
     */
    public Tree(AttributeCollector attributes, Element parent) {
        super("tree", attributes);
        setParent(parent);
        String style = attributes.getValue("selected");
        // Without a 'selected' attribute, the selection is shown with a fixed dark background and
        // white text.
        if (style == null) {
            style = "background-color:#338; color:white";
        }
        StyleSheet sheet = getContext().getStyleSheet();
        // The CSS text is parsed by a StyleReader feeding a StyleBuilder whose target is
        // defaultStyle, so defaultStyle ends up holding the parsed declarations.
        StyleBuilder builder = new StyleBuilder(sheet, null);
        StyleReader reader = new StyleReader(builder, false);
        defaultStyle = new PropertySet();
        builder.setTarget(defaultStyle);
        reader.parse(style);
        // Selection listeners are looked up once, at construction.
        loadSelection();
    }

    /** The tree text content is always the default value. */
    public String getTextContent() {
        return PrefixMapping.DEFAULT_VALUE.getValue();
    }

    /**
     * Sets the selected node, giving it the selection style and restoring
     * the style of the previously selected node.
     * <p>
     * Use the {@link #getPath() getPath()} method to get the path
     * of the element with respect to its root.
     */
    public void setSelectedNode(Node selectedNode) {
        // The previous node first gets back its saved style, so only one node shows the selection
        // style at a time.
        if (this.selectedNode != null) {
            this.selectedNode.setStyle(savedStyle);
        }

        this.selectedNode = selectedNode;

        if (this.selectedNode != null) {
            savedStyle = this.selectedNode.getStyle();
            PropertySet style;
            // A node without a style gets defaultStyle itself. Otherwise a new PropertySet is
            // constructed from its style, and defaultStyle is set on it.
            if (savedStyle == null) {
                style = defaultStyle;
            } else {
                style = new PropertySet(savedStyle);
                style.set(defaultStyle, 3000);
            }
            this.selectedNode.setStyle(style);
        }
    }

    /**
     * Returns the selected tree node.
     */
    public Node getSelectedNode() {
        return selectedNode;
    }

    /**
     * Returns an array of element names composing the path of the current
     * selected element to its root(s).
     */
    public String[] getPath() {
        // Returns null when nothing is selected.
        if (selectedNode != null) {
            Vector path = new Vector(4, 4);
            collectPath(path, selectedNode);
            if (path.size() > 0) {
                String[] result = new String[path.size()];
                path.copyInto(result);
                return result;
            }
        }
        return null;
    }

    /**
     * Moves the selected node to the position corresponding to the n&#8211;1
     * children.
     * <p>
     * This operation is only done if the table of the selected node stands
     * after index 2 among its parent's children.
     *
     * @return  <b>true</b> if the operation succeeded.
     */
    public boolean moveUp() {
        if (selectedNode != null) {
            Node tbl = selectedNode;
            // Climbs from the selected node to its enclosing branch table, stopping at the tree
            // itself when there is none.
            while (tbl.getNodeName() != "table" && tbl != this) {
                tbl = tbl.getParent();
            }

            if (tbl != this) {
                Element parent = tbl.getParent();
                int index = parent.indexOf(tbl);
                // In a content cell built by buildTree, index 0 is the icon and index 1 the span,
                // so sub-branch tables start at 2. A table at index 3 or more therefore has a
                // table before it to swap with.
                if (index > 2) {
                    Node prev = parent.getChild(index-1);
                    parent.setChild(tbl, index-1);
                    parent.setChild(prev, index);

                    // When the moved table was last, the two tables exchange last and not-last
                    // connector images. For example, with four children and the table at index 3,
                    // it moves to 2 and the previous table becomes last.
                    if (index+1 == parent.getChildCount()) {
                        updateNodeImages(tbl, false);
                        updateNodeImages(prev, true);
                    }
                    // Refreshes only the branch whose child order changed.
                    getContext().getGuiHost().refreshFragment(parent);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Moves the selected node to the position corresponding to the n+1
     * children.
     * <p>
     * This operation is only done if the table of the selected node has a
     * following sibling.
     *
     * @return  <b>true</b> if the operation succeeded.
     */
    public boolean moveDown() {
        if (selectedNode != null) {
            Node tbl = selectedNode;
            while (tbl.getNodeName() != "table" && tbl != this) {
                tbl = tbl.getParent();
            }

            if (tbl != this) {
                Element parent = tbl.getParent();
                int index = parent.indexOf(tbl);
                // There must be a following sibling to swap with.
                if (index + 1 < parent.getChildCount()) {
                    Node next = parent.getChild(index+1);
                    parent.setChild(tbl, index+1);
                    parent.setChild(next, index);

                    // index+2 equal to the child count means the following sibling was last. After
                    // the swap the moved table takes the last-child images and the sibling the
                    // others; for example, with five children the table at 3 moves to 4.
                    if (index+2 == parent.getChildCount()) {
                        updateNodeImages(tbl, true);
                        updateNodeImages(next, false);
                    }
                    getContext().getGuiHost().refreshFragment(parent);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Performs a logical 'cut' on the current node: it gets temporarily
     * removed from its parent's branch, and <code>dropNode()</code> has to
     * be called for it to be inserted somewhere else.
     * <p>
     * This operation is only legal when there is a current select element.
     *
     * @return  <b>true</b> if the operation succeeded.
     */
    public boolean removeNode() {
        if (selectedNode != null) {
            Node tbl = selectedNode;
            while (tbl.getNodeName() != "table" && tbl != this) {
                tbl = tbl.getParent();
            }

            if (tbl != this) {
                Element parent = tbl.getParent();
                int index = parent.indexOf(tbl);
                // indexOf gives -1 when the table is not among its parent's children, and then
                // nothing is removed.
                if (index != -1) {
                    parent.removeChild(index);
                    // Detached until dropNode attaches it again.
                    tbl.setParent(null);

                    draggedNode = tbl;

                    // A null text content is replaced with the empty value before the branch is
                    // held.
                    if (draggedNode.getTextContent() == null) {
                        draggedNode.setTextContent(PrefixMapping.EMPTY_VALUE.getValue());
                    }

                    // The selection is cleared because the selected node now lies in the detached
                    // branch; setSelectedNode restores its saved style first.
                    setSelectedNode(null);

                    // Whichever child is now last gets the last-child connector images, since the
                    // removed branch may have been the last one.
                    if (hasTableChild(parent)) {
                        updateNodeImages(parent.getChild(parent.getChildCount()-1), true);
                    }
                    getContext().getGuiHost().refreshFragment(parent);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Drops the last removed node into the selected node's children, as its
     * rightmost sub-branch.
     * <p>
     * If there is no selection, the node is dropped into the root. Dropping
     * into a leaf fails.
     *
     * @return  <b>true</b> if the operation succeeded.
     */
    public boolean dropNode() {
        Element target;
        if (draggedNode != null) {
            if (selectedNode != null) {
                Node tbl = selectedNode;
                // Climbs from the selection to the enclosing cell, which for a node's span is the
                // content cell that holds its sub-branches.
                while (tbl.getNodeName() != "td" && tbl != this) {
                    tbl = tbl.getParent();
                }
                target = tbl == this ? this : (Element) tbl;
            } else {// is root
                target = this;
            }

            boolean update = false;

            if (target != this) {
                // isLeaf reads the isleaf attribute from the cell's second child, its span.
                if (isLeaf(target)) {   // leaves take no children
                    return false;
                }

                // A target with no sub-branches yet is turning from an end node into a branch, so
                // its own table's images must be recomputed after the drop.
                if (!hasTableChild(target)) {
                    update = true;
                }
            }

            // The current last sub-branch stops being last and gets the not-last images before the
            // new branch is appended after it.
            if (hasTableChild(target)) {
                updateNodeImages(target.getChild(target.getChildCount()-1), false);
            }

            target.appendChild(draggedNode);
            if (update) {
                Element parent = target.getParent();
                // The target's own table is updated, with the last-child flag taken from that
                // table's position within its own parent.
                Element outer = parent.getParent();
                updateNodeImages(parent, outer.indexOf(parent)+1 == outer.getChildCount());
            }

            // The dropped branch is now the rightmost child, so it always gets the last-child
            // images.
            updateNodeImages(draggedNode, true);
            draggedNode.setParent(target);
            // Cleared so that each cut branch can be dropped only once; a second call returns
            // false.
            draggedNode = null;
            GuiHost gui = getContext().getGuiHost();
            // When the target's own table changed, the refresh covers that table rather than only
            // the cell.
            if (update) {
                gui.refreshFragment(target.getParent());
            } else {
                gui.refreshFragment(target);
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a tree.
     * <p>
     * This static method can be used to build a tree representation from any
     * kind of structural DOM, the only requirement being that each subtree
     * starts with a child <code>tnode</code> element, while all other data
     * elements are included inside <code>span</code> nodes as non-tree
     * children of the parent branch, and leaves do not have any branch child.
     * <p>
     * Each call to this method only builds a sub-branch at rank n+1; the
     * <code>LorT</code> flag must be used to indicate whether the branch
     * is its parent's last child:
     * <pre>
     * buildTree(children.item(i), images, i+1 == len, true);
     * </pre>
    */
    public static Node buildTree(Node subtree,
            String defaultImage,
            boolean LorT,
            boolean allowMove) {
        // The branch table gets two cells, appended in order: the connector cell first, then the
        // content cell.
        Element tblNode = new Element("table", 
            new AttributeCollector(tableAttributes));

        AttributeCollector col = new AttributeCollector(nodeAttributes);
        // Only a branch that is not its parent's last child gets the connector image as cell
        // background.
        if (!LorT) {
            col.addAttribute("background", Resources.IMAGE_PATH + "Tconn.gif");
        }

        Element leafNode = new Element("td", col);
        Element nodeDiv = new Element("td", null);
        leafNode.setTextContent(PrefixMapping.EMPTY_VALUE.getValue());
        nodeDiv.setTextContent(PrefixMapping.EMPTY_VALUE.getValue());
        //refer to border color
        if (subtree.getAttribute("bgcolor") != null)
            nodeDiv.setAttribute("bgcolor", subtree.getAttribute("bgcolor"));

        new HtmlContext(1).attach(leafNode);
         
        AttributeCollector cols = new AttributeCollector();
        // Connector image. Its 'src', and the click handler when moves are allowed, are added to
        // cols only after the children are known.
        Node img = new ElementNode("img", cols);
        leafNode.appendChild(img);
        img.setParent(leafNode);
        
        tblNode.appendChild(leafNode);
        leafNode.setParent(tblNode);

        AttributeCollector iconCols = new AttributeCollector();
        String src = subtree.getAttribute("icon");
        // A node's own 'icon' attribute takes precedence over the default image.
        if (src == null) src = defaultImage;
        iconCols.addAttribute("src", src);
        Node imgIcon = new ElementNode("img", iconCols);
        nodeDiv.appendChild(imgIcon);
        imgIcon.setParent(nodeDiv);

        // The span carries the source node's attributes plus the click handler that selects the
        // node.
        Element span = new Element("span", subtree.getAttributes());
        span.setAttribute("onclick", "casper:tnode.selected");

        nodeDiv.appendChild(span);
        span.setParent(nodeDiv);

        tblNode.appendChild(nodeDiv);
        nodeDiv.setParent(tblNode);

        boolean hasChildren = false;
        String isLeaf = subtree.getAttribute("isleaf");
        // Only an isleaf value of 'true', in any letter case, makes the node a leaf; then every
        // child, tnode or not, goes into the span.
        boolean isBranch = isLeaf != null && isLeaf.equalsIgnoreCase("true")
            ? false
            : true;

        int len = subtree.getChildCount();

        int i = 0;
        while (i < len) {
            Node child = subtree.getChild(i++);
            String name = child.getNodeName();
            // Only tnode children of a branch become sub-branch tables. i has already been
            // incremented, so i == len marks the child that is last among all of subtree's
            // children, whatever its name.
            if (isBranch && name == "tnode") {
                Node cld = buildTree(child, defaultImage, i == len, allowMove);
                hasChildren = true;
                nodeDiv.appendChild(cld);
                cld.setParent(nodeDiv);
            } else {
                // Every other child is moved under the span as the node's data.
                span.appendChild(child);
                child.setParent(span);
            }
        }

        // The connector shows an open-branch image when sub-branches were built and a plain
        // connector otherwise, each in a last and a not-last variant.
        if (hasChildren) {
            if (allowMove)
                cols.addAttribute("onclick", "casper:tnode.switchNode");
            if (LorT) {
                cols.addAttribute("src", Resources.IMAGE_PATH + "tnopnl.gif");
            } else {
                cols.addAttribute("src", Resources.IMAGE_PATH + "tnopn.gif");
            }
        } else {
            if (LorT) {
                cols.addAttribute("src", Resources.IMAGE_PATH + "Tl.gif");
            } else {
                cols.addAttribute("src", Resources.IMAGE_PATH + "Ttcon.gif");
            }
        }

        return tblNode;
    }

    /**
     * Returns the number of listeners of the specified type registered for
     * this collection.
     *
     * @param  listenerType  The listener type to query for.
     *
     * @return               The number of listeners for the given type.
     */
    public int getSelectionCount(String listenerType) {
        // Only the type 'selection' is counted; any other type gives zero.
        return listenerType.equals("selection") ? selectionCount : 0;
    }

    /**
     * Returns an array of all listeners of the given type for this collection.
     *
     * @return      The registered listener for the given type.
     */
    public ElementEventListener[] getSelections() {
        // Null until a listener is added, and may hold null slots beyond selectionCount.
        return selections;
    }

    /**
     * Loads the selection listener registered for this element's id.
     */
    private void loadSelection() {
        String id = getAttribute("id");
        if (id != null) {
            PETController controller =
                getContext().getController("selection", id);
            if (controller != null) {
                try {
                    addSelection((ElementEventListener) controller);
                } catch (Exception listenerError) {
                }
            }
        }
    }

    /**
     * Registers an <code>ElementEventListener</code> in the list.
     */
    private void addSelection(ElementEventListener listener) {
        // Allocated with one slot for the first listener and doubled when full; for example, a
        // second listener copies one entry into a two-slot array.
        if (selections == null) {
            selections = new ElementEventListener[1];
        } else if (selections.length <= selectionCount) {
            ElementEventListener[] selectionList =
                new ElementEventListener[selectionCount << 1];
            System.arraycopy(selections, 0, selectionList, 0, selectionCount);
            selections = selectionList;
        }
        selections[selectionCount++] = listener;
    }

    /**
     * Updates the images of a node when its position towards the parent
     * branch changes.
     */
    private void updateNodeImages(Node node, boolean lastFlag) {
        // node is a branch table. Child 0 is its connector cell, holding the connector image at
        // index 0, and child 1 its content cell, whose second child, the span, carries the isleaf
        // attribute.
        Node td = node.getChild(0);
        Node table = node.getChild(1);
        Node img = td.getChild(0);
        String isLeafValue = table.getChild(1).getAttribute("isleaf");

        // Leaves always use the plain end or tee connector. Branches use the open-branch images
        // only when they actually hold sub-branch tables.
        if (isLeafValue != null && isLeafValue.equals("true")) {
            if (lastFlag) {
                td.removeAttribute("background");
                // A last child loses the connector background, and its cell style is cleared as
                // well.
                td.setStyle(null);
                img.setAttribute("src", Resources.IMAGE_PATH + "Tl.gif");
            } else {
                td.setAttribute("background", Resources.IMAGE_PATH + "Tconn.gif");
                img.setAttribute("src", Resources.IMAGE_PATH + "Ttcon.gif");
            }
        } else {
            if (lastFlag) {
                td.removeAttribute("background");
                td.setStyle(null);
                if (hasTableChild(table)) {
                    img.setAttribute("src", Resources.IMAGE_PATH + "tnopnl.gif");
                } else {
                    img.setAttribute("src", Resources.IMAGE_PATH + "Tl.gif");
                }
            } else {
                td.setAttribute("background", Resources.IMAGE_PATH + "Tconn.gif");
                if (hasTableChild(table)) {
                    img.setAttribute("src", Resources.IMAGE_PATH + "tnopn.gif");
                } else {
                    img.setAttribute("src", Resources.IMAGE_PATH + "Ttcon.gif");
                }
            }
        }
    }

    /**
     * Checks whether a <code>table</code> child exists.
     */
    private boolean hasTableChild(Node node) {
        int len = node.getChildCount();
        for (int i = 0; i < len; i++) {
            if (node.getChild(i).getNodeName() == "table") {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the ordered list of tree elements leading to a given node.
     */
    private void collectPath(Vector path, Node node) {
        // Climbs to the nearest enclosing span, which holds the parent node's data, or to the tree
        // itself.
        Node span = node.getParent();
        while (span != this && span.getNodeName() != "span") {
            span = span.getParent();
        }

        if (span != this) {
            // Recursing before adding puts the path in outermost-first order: the enclosing nodes'
            // entries come before the node's own.
            collectPath(path, span);
        }
        // Adds whatever getElement() returns for each node on the way.
        path.addElement(node.getElement());
    }

    /**
     * Checks whether an element node clearly shows in its child structure that
     * it is a tree leaf.
     */
    private boolean isLeaf(Node tableNode) {
        // Reads the isleaf attribute from the second child, the span of a content cell. With no
        // second child, the node counts as not a leaf.
        Node table = tableNode.getChild(1);
        if (table != null) {
            String isLeafValue = table.getAttribute("isleaf");
            return isLeafValue != null && isLeafValue.equals("true");
        }
        return false;
    }
}
