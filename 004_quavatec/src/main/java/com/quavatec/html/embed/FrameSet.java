/*
 * Lays out an HTML frameset as a grid of child frames joined by nested split panes. The rows and
 * cols attributes are parsed into a type and a size for each track, and the factory creates one
 * child box for each child node until the grid is full. Each row is then built into a horizontal
 * split tree, and the rows are stacked in a vertical one. On setSize, computeSizes turns the track
 * specs into pixels, and those pixels move the split dividers and size each child. Load events
 * from children are counted down, and once none are pending the event goes to the parent frameset
 * or the panel.
 */
package com.quavatec.html.embed;

import com.quavatec.css.CssConstants;
import com.quavatec.css.PropertyMap;
import com.quavatec.html.HtmlUtil;
import com.quavatec.util.GrowableArray;
import com.quavatec.widget.CScrollPane;
import com.quavatec.widget.SplitPane;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.gui.DocumentViewer;
import com.quavatec.xml.gui.event.DocEvent;
import com.quavatec.xml.gui.event.DocListener;
import com.quavatec.xml.layout.Box2;
import com.quavatec.xml.layout.LayoutFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Frameset divides the browser window into a number of frames. Each frame has a URL (can be considered as Node),
 * and can nest another frameset (create recursive layout).
 */
public class FrameSet extends FrameBase implements DocListener, FrameContentBox {
    int rowCount;
    int colCount;
    int frameCount;
    int[] colTypes;
    int[] colSizes;
    int[] colPixels; // set on Layout
    int[] rowTypes;
    int[] rowSizes;
    int[] rowPixels;  // set on Layout
    /**
     * Incremented in countPendingLoads and decremented in handleDocumentEvent.
     */
    transient int pendingLoads; // once it reaches zero, the document event is passed on
    boolean borders;
    Box2[] frames; // top level frames
    Component[][] gridComponents; // level 1 nested, table holding components that are visible in the grid
    Component[] rowComponents; // level 0 nested splitpanes
    /**
     * Set by an enclosing FrameSet, so a nested frameset reports to its parent instead of firing
     * on the panel.
     */
    DocListener docListener; // notified when all subframes have loaded

    final static int MIN_SIZE = 10;

    public FrameSet(LayoutFactory fac, Node node, Box2 parent, GrowableArray effProp) {
        super(node, parent, effProp);
        // Start at 10 by 10, so a first setSize call with exactly 10 by 10 changes nothing and
        // lays out nothing.
        size = new Dimension(10, 10); // minimum size
        initLayout(fac, effProp);
    }

    void initLayout(LayoutFactory fac, GrowableArray effProp) {
        // Rows must be parsed before createChildren, because the grid and row arrays are sized
        // from rowCount and colCount.
        colCount = 1; rowCount = 1;
        String sizes = node.getAttribute("rows");
        if (sizes == null) {
            sizes = "*";
        }
        parseSizes(sizes, 1);
        sizes = node.getAttribute("cols");
        if (sizes == null) {
            sizes = "*";
        }
        parseSizes(sizes, 0);
        borders = isBorderVisible(node);
        createChildren(fac, effProp);
        countPendingLoads();
        addToContainer();
    }

    protected void applyStyles(GrowableArray effProp) {
        PropertyMap map = node.getUserData();
        if (map != null) {
            applyRule(map, effProp);
            align = map.getEntry(CssConstants.KEY_TEXT_ALIGN.intValue());
        }
    }

    // size types: 0 = pixels, 1 = percent, 2 = relative (*)
    private void parseSizes(String sizes, int dir) {
        boolean cols = dir == 0;
        int[] types, sizeArr;
        int count;
        // Tokens are split on commas and spaces. For example "100, 20%, 2*" gives types 0, 1, 2
        // and sizes 100, 20, 2.
        StringTokenizer st = new StringTokenizer(sizes, ", ");
        if (cols) {
            colCount = st.countTokens();
            colTypes = types = new int[colCount];
            colSizes = sizeArr = new int[colCount];
            colPixels = new int[colCount];
            count = colCount;
        }
        else {
            rowCount = st.countTokens();
            rowTypes = types = new int[rowCount];
            rowSizes = sizeArr = new int[rowCount];
            rowPixels = new int[rowCount];
            count = rowCount;
        }
        for (int i = 0; i < count; i++) {
            String sz = st.nextToken();
            if (sz.indexOf('%') >= 0) {
                types[i] = 1;
                // Drops the last character, so the percent sign is expected to be the token's
                // final character.
                sz = sz.substring(0, sz.length() - 1);
            }
            else if (sz.indexOf('*') >= 0) {
                types[i] = 2;
                if (sz.length() == 1) {
                    // A bare "*" means weight 1, and "3*" means weight 3.
                    sz = "1";
                }
                else {
                    sz = sz.substring(0, sz.length() - 1);
                }
            }
            sizeArr[i] = HtmlUtil.parseIntSafe(sz);
        }
    }

    public int getChildCount() {
        return frameCount;
    }

    public Box2 getChild(int i) {
        if (i >= 0 && i < frameCount)
            return frames[i];
        return null;
    }

    public void setAttached(boolean bAdd, boolean bRecurs) {
        // nothing to do
    }

    public int getWidth(int axis) {
        return 0; // not supported
    }

    public void setSize(int w, int h) {
        boolean diffW = size.width != w;
        boolean diffH = size.height != h;
        if (diffW || diffH) {
            size.width = w;  size.height = h;
            // Children are laid out before the root widget is resized, using the new width and
            // height.
            layoutChildren(w, h);
            widget.setSize(w, h);
            // redistribute size to children
        }
    }

    protected void layoutChildren(int width, int height) {
        computeSizes(0, width);
        computeSizes(1, height);
        if (rowCount > 1) {
            updateRowDividers();
        }
        applyChildSizes();
    }

    void updateRowDividers() {
        int lastRow = rowCount - 1;
        for (int i = 0; i < lastRow; i++) {
            // Each row component's parent is the vertical split pane that follows it, so its
            // divider is placed at that row's pixel height. The last row has no divider of its
            // own.
            if (rowPixels[i] > 0 && rowComponents[i] != null) {
                Container cont = rowComponents[i].getParent();
                if (cont != null && cont instanceof SplitPane) {
                    ((SplitPane) cont).setDividerPosition(rowPixels[i]);
                }
            }
        }
    }

    void applyChildSizes() {
        int lastCol = colCount - 1;
        for (int i = 0; i < rowCount; i++) {
            // Rows that were given no pixels are skipped entirely, dividers included.
            if (rowPixels[i] == 0) {
                continue;
            }
            for (int j = 0; j <= lastCol; j++) {
                if (j < lastCol && gridComponents[i][j] != null) {
                    SplitPane sp = null;
                    Container cont = gridComponents[i][j].getParent();
                    if (cont instanceof SplitPane) {
                        sp = (SplitPane) cont;
                        if (sp != null) {
                            sp.setDividerPosition(colPixels[j]);
                        }
                    }
                }
                if (colPixels[j] > 0) { // skip hidden leaves (size=0)
                    // Frames are stored row-major, so the frame at row i and column j has index j
                    // + i * colCount.
                    Box2 fb = getChild(j + i*colCount);
                    if (fb != null) {
                        fb.setSize(colPixels[j], rowPixels[i]);
                    }
                }
            }
        }
    }

    /**
     * Fills colPixels or rowPixels from the parsed specs in three passes. Pixel tracks take their
     * size first, percent tracks share what remains, and star tracks split what is left after that
     * by weight. Percent and star tracks get at least MIN_SIZE. For example, with a total of 500
     * and cols "100,20%,*", the first track gets 100, leaving 400. The second gets 20 percent of
     * 400, which is 80. The third gets the remaining 320.
     */
    void computeSizes(int dir, int total) {
        int[] srcTypes, srcSizes, dstPixels;
        int rowCount;
        if (dir == 0) { // columns
            srcTypes = colTypes;  srcSizes = colSizes;
            dstPixels = colPixels;
            rowCount = this.colCount;
        }
        else {
            srcTypes = rowTypes;  srcSizes = rowSizes;
            dstPixels = rowPixels;
            rowCount = this.rowCount;
        }
        int spaceLeft;
        spaceLeft = total;
        int totalPercent = 0;
        int totalStars = 0;

        for (int i = 0; i < rowCount; i++) {
            switch (srcTypes[i]) {
                case 0:
                    dstPixels[i] = srcSizes[i];
                    spaceLeft -= srcSizes[i];
                    break;
                case 1:
                    totalPercent += srcSizes[i];
                    break;
                case 2:
                    dstPixels[i] = 0;
                    totalStars += srcSizes[i];
            }
        }
        if (totalPercent > 100) {
            for (int i = 0; i < rowCount; i++) {
                if (srcTypes[i] == 1) {
                    // Percentages over 100 are scaled down in place in the stored sizes. For
                    // example 60% and 60% add up to 120, and each becomes 60 * 100 / 120 = 50, so
                    // later layouts see 50.
                    srcSizes[i] = srcSizes[i] * 100 / totalPercent;
                }
            }
            totalPercent = 100; // redistribute to 100% total
        }
        // we first allocate % box sizes, and then the rest to * sizes.
        int percentBase = spaceLeft;
        for (int i = 0; i < rowCount; i++) {
            if (srcTypes[i] == 1) {
                dstPixels[i] = Math.max(srcSizes[i] * percentBase / 100, MIN_SIZE);
                spaceLeft -= dstPixels[i];
            }
        }
        if (spaceLeft > 0 && totalStars > 0) {
            int starTotal = spaceLeft;
            for (int i = 0; i < rowCount; i++) {
                if (srcTypes[i] == 2) {
                    dstPixels[i] = Math.max(srcSizes[i] * starTotal / totalStars, MIN_SIZE);
                    spaceLeft -= dstPixels[i];
                }
            }
        }
        // if we still have space left, allocate it proportionally
        int actTotal = total - spaceLeft;  // space already allocated
        if (spaceLeft > 0 && actTotal > 0) {
            for (int i = 0; i < rowCount; i++) {
                // Surplus is shared in proportion to the current sizes. For example, two 100-pixel
                // tracks in 500 give spaceLeft 300 and actTotal 200, so each grows by 150 to 250.
                dstPixels[i] += dstPixels[i] * spaceLeft / actTotal;
            }
        }
    }

    public int getKind() {
        return 17;
    }

    public boolean hasFixedSize(int axis) {
        return true;
    }

    void setDocListener(DocListener listener) {
        docListener = listener;
    }

    /**
     * Child nodes are placed into the grid in order. Only children that the factory turns into a
     * FrameBase take a grid slot, so ix can fall behind i.
     */
    void createChildren(LayoutFactory fac, GrowableArray effProp) {
        Node node = getNode();
        int count = node.getChildCount();
        frameCount = count;
        frames = new Box2[count];
        rowComponents = new Component[rowCount];
        gridComponents = new Component[rowCount][colCount];
        int ix = 0;
        Component cont = getPanel();
        // child frame names are prefixed with this document's name
        String docName = getNode().getAttribute("name");
        if (docName == null) {
            docName = cont.getName();
        }
        int gridCapacity = rowCount * colCount;
        for (int i = 0; i < count; i++) {
            if (ix >= gridCapacity) {
                break; // frames beyond the declared rows and cols are not shown
            }
            Node frmNode = node.getChild(i);
            String frmName = frmNode.getAttribute("name");
            if (frmName == null) {
                // Names are qualified with the parent's name, so an unnamed second frame in "main"
                // becomes "main.frame1". The name is written back to the node before the factory
                // sees it.
                frmName = docName + ".frame" + String.valueOf(ix);
            }
            else {
                frmName = docName + "." + frmName;
            }
            frmNode.setAttribute("name", frmName);
            Box2 fb = fac.createNode(frmNode, this, effProp);
            if (fb != null && (fb instanceof FrameBase)) {
                if (fb instanceof FrameSet) {
                    ((FrameSet) fb).setDocListener((DocListener) this);
                }
                Component c = ((FrameBase) fb).getComponent();
                if (c instanceof CScrollPane) {
                    ((DocumentViewer) ((CScrollPane) c).getScrolledObject()).setName(frmName);
                }
                frames[ix] = fb;
                gridComponents[ix / colCount][ix % colCount] = c;
                ++ix;
            }
        }
        // left to right, top to bottom
        for (int i = 0; i < rowCount; i++) {
            // Each row becomes a horizontal split of its columns. The outer tree then splits the
            // rows vertically, so a 2 by 2 grid becomes a vertical split of two horizontal splits.
            rowComponents[i] = buildSplitTree(0, gridComponents[i], i * colCount, 1);
        }
        widget = buildSplitTree(1, rowComponents, 0, colCount);
    }

    // builds nested split-panes
    Component buildSplitTree(int dir, Component[] cont, int parentGridOff, int frameIncrement) {
        int lastIx = cont.length - 1;  // trailing empty slots are skipped
        Component result = null;
        int splitType = dir == 0 ? SplitPane.HORIZONTAL_SPLIT : SplitPane.VERTICAL_SPLIT;
        for (int i = lastIx; i >= 0; i--) {
            if (cont[i] == null) {
                --lastIx;
                continue;
            }
            if (i == lastIx) {
                result = cont[i];
            }
            else {
                Node node = getNode().getChild(parentGridOff + i * frameIncrement);
                boolean border = borders && isBorderVisible(node);
                result = new SplitPane(splitType, border, cont[i], result);
            }
        }
        return result;
    }

    boolean isBorderVisible(Node node) {
        String brdStr = node.getAttribute("frameborder"); // in child
        if (brdStr == null) {
            brdStr = this.node.getAttribute("border");
        }
        if (brdStr != null) {
            // Interning makes the == comparisons below match by content, so "No", "0" and "FALSE"
            // all hide the border. A missing value or any other value shows it.
            brdStr = brdStr.toLowerCase().intern();
            if (brdStr == "no" || brdStr == "0" || brdStr == "false") {
                return false;
            }
        }
        return true;
    }

    // counts the loads to wait for before the document event is passed on
    void countPendingLoads() {
        // Only FrameBase children are counted. Each IFrame child also resolves its src against the
        // document's base URL here.
        URL urlDoc = (URL) getDocument().getProperty((Object) "base");
        for (int i = 0; i < frameCount; i++) {
            Box2 child = frames[i];
            if (child instanceof FrameBase) {
                if (child instanceof IFrame) {
                    if (((IFrame) child).resolveSource(urlDoc)) {
                        pendingLoads++;
                    }
                }
                ++pendingLoads;
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    // DocListener
    public void handleDocumentEvent(DocEvent e) {
        --pendingLoads;
        // Only the event that brings the count down to zero or below is passed on. Earlier events
        // are absorbed.
        if (pendingLoads <= 0) {
            if (docListener != null) {
                docListener.handleDocumentEvent(e);
            }
            else {
                getPanel().fireDocEvent(e);
            }
        }
    }
}
