/*
 * Lays out a frameset as nested split panes. init parses the rows and cols specs into per-axis
 * types and sizes and creates a box for each child frame. It nests their components into one
 * horizontal split per row inside a vertical split across rows, then starts loading the embedded
 * frames. When the size changes, distributeSpace turns the specs into pixel sizes for each axis,
 * which then set the split dividers and each frame's size. handleDocumentEvent counts down load
 * events from child frames, then notifies the enclosing frameset or the page.
 */
package com.quavatec.html.element;

import com.quavatec.color.ColorResolver;
import com.quavatec.html.HtmlTables;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;
import com.quavatec.widget.CScrollPane;
import com.quavatec.widget.SplitPane;
import com.quavatec.xml.gui.GuiHost;
import com.quavatec.xml.gui.PopupCallback;
import com.quavatec.xml.gui.event.DocEvent;
import com.quavatec.xml.gui.event.DocListener;
import com.quavatec.xml.layout.RenderBox;
import com.quavatec.xml.layout.RendererFactory;
import com.quavatec.xml.node.Node;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.net.URL;
import java.util.StringTokenizer;

public class FrameSetElement extends WidgetRender implements DocListener {

	int rowCount;
	int colCount;
	int childCount;
	/*Column distribution*/
	int[] rowTypes;
	/**
	 * The row arrays are indexed by column and filled from cols. Type 0 is pixels, 1 a percentage
	 * and 2 a star weight; rowSizes holds the parsed number and rowPixels the computed width.
	 */
	int[] rowSizes;
	int[] rowPixels;
	/*Row distribution*/
	int[] colTypes;
	/**
	 * The col arrays mirror these for each row, filled from the rows attribute, with colPixels
	 * holding the row heights.
	 */
	int[] colSizes;
	int[] colPixels;
	
	/*Number of frames that are still loading*/
	transient int pendingLoads;
	/**
	 * Whether the frameset allows borders at all; each divider also needs its frame's own
	 * hasBorder to be true.
	 */
	boolean frameBorders;
	/**
	 * Set on a nested frameset by its parent frameset, which then receives the completion notice
	 * instead of the page.
	 */
	DocListener listener;
	RenderBox[] frames;
	/*The frame components, by row and column*/
	Component[][] cells;
	/**
	 * One horizontal split tree per row; their parents are the vertical split panes whose dividers
	 * set the row heights.
	 */
	Component[] rowComponents;

	static final int MIN_FRAME_SIZE = 10;

	public FrameSetElement(RendererFactory factory, Node node, RenderBox parent, ColorResolver colors) {
		super(node, parent, colors);
		// A size must exist before layout because setChildSize compares against it.
		size = new Dimension(10, 10);
		init(factory, colors);
	}

	void init(RendererFactory factory, ColorResolver colors) {
		colCount = rowCount = 1;
		String def = element.getAttribute("rows");
		if (def == null) {
			def = "*";
		}
		// Rows are parsed first because the default cols spec divides the child count by rowCount.
		parseSizes(def, 1);
		def = element.getAttribute("cols");
		if (def == null) {
			if (element.childCount() > rowCount) {
				def = element.getParent().getAttribute("cols");
				if (def == null) {
					// With no cols here or on the parent, the columns share 100 percent evenly, so
					// four children in one row give entries of 25%.
					int cols = element.childCount() / rowCount;
					StringBuffer buf = new StringBuffer();
					def = String.valueOf(100 / cols);
					buf.append(def);
					buf.append('%');
					def = buf.toString();
					for (int i = 1; i < cols; i++) {
						buf.append(',');
						buf.append(def);
					}
					def = buf.toString();
				}
			} else {
				def = "*";
			}
		}
		parseSizes(def, 0);
		int k = element.childCount();
		// Both counts are clamped to the number of children, so extra spec entries never get a
		// column or row.
		colCount = Math.min(colCount, k);
		rowCount = Math.min(rowCount, k);
		// This must be known before createFrames, because buildComponentTree reads it for each
		// divider.
		frameBorders = hasBorder(element);
		createFrames(factory, colors);
		// Loading starts only after every frame box and the component tree exist.
		countLoadingFrames();
		attachWidget();
	}

	protected void layout(ColorResolver colors) {
		PropertySet style = element.getStyle();
		if (style != null) {
			applyStyle(style, colors);
			alignment = style.get(PropertyKeys.TEXT_ALIGN.intValue());
		}
	}

	private void parseSizes(String s, int rowsize) {
		StringTokenizer st = new StringTokenizer(s, ", ");
		int[] types, sizes, pixels;
		int mycount;
		if (rowsize == 0) {
			// Despite the parameter name, 0 means the cols spec, stored in the row arrays, and 1
			// means the rows spec, stored in the col arrays.
			colCount = st.countTokens();
			rowTypes = types = new int[colCount];
			rowSizes = sizes = new int[colCount];
			rowPixels = pixels = new int[colCount];
			mycount = colCount;
		} else {
			rowCount = st.countTokens();
			colTypes = types = new int[rowCount];
			colSizes = sizes = new int[rowCount];
			colPixels = pixels = new int[rowCount];
			mycount = rowCount;
		}
		for (int i = 0; i < mycount; i++) {
			s = st.nextToken();
			// The trailing character is dropped, so "30%" gives 30 and "2*" gives 2, while a bare
			// "*" counts as weight 1. A token with neither character stays type 0, meaning pixels.
			if (s.indexOf('%') >= 0) {
				types[i] = 1;
				s = s.substring(0, s.length() - 1);
			} else if (s.indexOf('*') >= 0) {
				types[i] = 2;
				if (s.length() == 1) {
					s = "1";
				} else {
					s = s.substring(0, s.length() - 1);
				}
			}
			// The value is scaled by the page zoom factor over 100 and kept at least 1; for
			// example, 30 at a zoom of 150 gives 45.
			sizes[i] = Math.max(1, HtmlTables.parseInt(s) * getPage().getREZoomFactor() / 100);
		}
	}

	public int childCount() {
		return childCount;
	}

	public RenderBox getChild(int i) {
		if (i < 0 || i >= childCount) {
			return null;
		}
		// The result may be null: frames is sized to all children but only filled for children
		// whose box is a WidgetRender.
		return frames[i];
	}

	// ---------------- Irrelevant RenderBox interface methods ----------------
	public void setFlags(boolean max, boolean fix) {
	}

	public int getMeasure(int dim) {
		return 0;
	}

	public void setChildSize(int width, int height) {
		boolean wi, hi;
		wi = (size.width != width);
		hi = (size.height != height);
		// Layout reruns only on a real size change: the widget is resized first, then the frames
		// are laid out and the container validated.
		if (wi || hi) {
			size.width = width;
			size.height = height;
			widget.setSize(width, height);
			layoutFrames(width, height);
			widget.validate();
		}
	}

	protected void layoutFrames(int width, int height) {
		distributeSpace(0, width);
		distributeSpace(1, height);
		// A single row has no vertical split to adjust.
		if (rowCount > 1) {
			updateRowScroll();
		}
		applyCellSizes();
	}

	/**
	 * Update the divider positions between the rows.
	 */
	void updateRowScroll() {
		int width;
		// The last row has no divider below it, so it is skipped; each other divider is set to its
		// row's height.
		int colCount2 = rowCount - 1;
		Component r;
		Container c;
		for (int i = 0; i < colCount2; i++) {
			width = colPixels[i];
			if (width > 0) {
				r = rowComponents[i];
				if ((c = r.getParent()) != null && c instanceof SplitPane) {
					((SplitPane) c).setDivider(width);
				}
			}
		}
	}

	/**
	 * Update the pixel pane sizes of the cells.
	 */
	void applyCellSizes() {
		int k, width, height;
		int l;
		RenderBox rb;
		int colCount2 = colCount - 1;
		l = rowCount;
		for (int i = 0; i < l; i++) {
			height = colPixels[i];
			/*Have the height been known?*/
			if (height != 0) {
				for (int j = 0; j <= colCount2; j++) {
					// Every column but the last sets the divider of the split that holds its cell
					// to that column's width.
					if (j < colCount2 && cells[i][j] != null) {
						Container c = cells[i][j].getParent();
						if (c instanceof SplitPane) {
							SplitPane sp = (SplitPane) c;
							if (sp != null) {
								sp.setDivider(rowPixels[j]);
							}
						}
					}
					width = rowPixels[j];
					if (width > 0) {
						// Frames are stored row by row, so in a three-column set, row 1, column 2
						// is frame 5.
						k = i * colCount + j;
						rb = getChild(k);
						if (rb != null) {
							rb.setChildSize(width, height);
						}
					}
				}
			}
		}
	}

	/**
	 * Computes the pixels for one axis (0 for columns, 1 for rows) from the spec. For 500 pixels
	 * and "100,20%,*", the fixed 100 leaves 400, 20% of 400 is 80, and the remaining 320 goes to
	 * the star item. With "100,50%", the 200 left over after assigning 100 and 200 is spread in
	 * proportion, giving 166 and 333.
	 */
	void distributeSpace(int axis, int expanded) {
		int i, totalstar;
		int totalold, pix, base;
		int[] types, defs, pixels;
		int mycount;
		if (axis == 0) {
			types = rowTypes;
			defs = rowSizes;
			pixels = rowPixels;
			mycount = colCount;
		} else {
			types = colTypes;
			defs = colSizes;
			pixels = colPixels;
			mycount = rowCount;
		}
		/*Sum up the percentages and star weights and subtract the fixed sizes*/
		totalstar = expanded;
		totalold = 0;
		pix = 0;
		for (i = 0; i < mycount; i++) {
			switch (types[i]) {
			case 0:
				pixels[i] = defs[i];
				totalstar -= defs[i];
				break;
			case 1:
				totalold += defs[i];
				break;
			case 2:
				pixels[i] = 0;
				pix += defs[i];
				break;
			}
		}
		/*Adjust the percentage if the total is greater than 100*/
		if (totalold > 100) {
			for (i = 0; i < mycount; i++) {
				if (types[i] == 1) {
					// This rewrites rowSizes or colSizes in place, so later calls see the scaled
					// values; for example, 60% and 60% become 50% and 50%.
					defs[i] = defs[i] * 100 / totalold;
				}
			}
		}
		/*Process the percentage items*/
		base = totalstar;
		for (i = 0; i < mycount; i++) {
			if (types[i] == 1) {
				// Percentage items and star shares never drop below 10 pixels.
				pixels[i] = Math.max(defs[i] * base / 100, 10);
				totalstar -= pixels[i];
			}
		}
		if (totalstar > 0) {
			base = totalstar;
			/*Process the star items*/
			for (i = 0; i < mycount; i++) {
				if (types[i] == 2) {
					// This is reached only when space is left; otherwise the star items keep the 0
					// set above.
					pixels[i] = Math.max(defs[i] * base / pix, 10);
					totalstar -= pixels[i];
				}
			}
		}
		if (totalstar > 0) {
			/*Spread the remaining space proportionally*/
			totalold = expanded - totalstar;
			for (i = 0; i < mycount; i++) {
				pixels[i] += totalstar * pixels[i] / totalold;
			}
		}
	}

	// -------------------- Layout box methods START ------------------
	public int getKind() {
		return 17;
	}

	public boolean hasFlag(int flag) {
		return true;
	}

	// -------------------- Layout box methods END ------------------
	void setListener(DocListener dl) {
		listener = dl;
	}

	void createFrames(RendererFactory factory, ColorResolver colors) {
		Component c;
		Node fe;
		RenderBox rb;
		int colnum;
		String s, myname;
		Node e = getElement();
		int l = e.childCount();
		childCount = l;
		frames = new RenderBox[l];
		/*Create the rows*/
		rowComponents = new Component[rowCount];
		cells = new Component[rowCount][colCount];
		colnum = 0;
		GuiHost p = getPage();
		PopupCallback pc = p.getPopupCallback();
		StringBuffer buf;
		// Child frame names are prefixed with this frameset's name, or with the page's name when
		// the frameset has none.
		String frname = getElement().getAttribute("name");
		if (frname == null) {
			frname = p.getName();
		}
		for (int i = 0; i < l; i++) {
			fe = e.getChild(i);
			s = fe.getAttribute("name");
			if (s == null) {
				// An unnamed frame becomes <prefix>.frame<n>, where n counts the frames accepted
				// so far, e.g. main.frame2 for the third; a named frame becomes <prefix>.<name>.
				buf = new StringBuffer();
				myname = String.valueOf(colnum);
				buf.append(frname);
				buf.append(".frame");
				buf.append(myname);
				myname = buf.toString();
			} else {
				buf = new StringBuffer();
				buf.append(frname);
				buf.append('.');
				buf.append(s);
				myname = buf.toString();
			}
			// The qualified name is written back to the node before the box is created.
			fe.setAttribute("name", myname);
			rb = factory.createRootBox(fe, this, colors);
			// Children whose box is missing or not a WidgetRender are skipped and take no cell.
			if (rb == null || !(rb instanceof WidgetRender)) {
				continue;
			}
			// A nested frameset reports its completion to this one.
			if (rb instanceof FrameSetElement) {
				((FrameSetElement) rb).setListener((DocListener) this);
			}
			c = ((WidgetRender) rb).getComponent();
			if (c instanceof CScrollPane) {
				// The scrolled frame view shares the page's popup callback and takes the frame's
				// qualified name.
				GuiHost dsp = (GuiHost) ((CScrollPane) c).getScrolledObject();
				dsp.setPopupCallback(pc);
				dsp.setName(myname);
			}
			frames[colnum] = rb;
			// Accepted frames fill the grid row by row.
			cells[colnum / colCount][colnum % colCount] = c;
			colnum++;
		}
		for (int i = 0; i < rowCount; i++) {
			rowComponents[i] = buildComponentTree(0, cells[i], i * colCount, 1);
		}
		// Rows are stacked with vertical splits, and the resulting tree becomes the widget.
		widget = buildComponentTree(1, rowComponents, 0, colCount);
	}

	/**
	 * Nests the cells from the last one backwards. The last non-null cell is the innermost, and
	 * each earlier cell is paired in a new SplitPane with everything after it, so a, b and c
	 * become split(a, split(b, c)). Null cells are left out.
	 */
	Component buildComponentTree(int axis, Component[] cells, int startidx, int stepping) {
		int type = axis == 0 ? SplitPane.HORIZONTAL : SplitPane.VERTICAL;
		boolean hasborder;
		Component topc = null;
		int cellcount = cells.length - 1;
		for (int j = cellcount; j >= 0; j--) {
			if (cells[j] == null) {
				cellcount--;
				continue;
			}
			if (j == cellcount) {
				topc = cells[j];
			} else {
				Node n = getElement().getChild(startidx + j * stepping);
				hasborder = frameBorders && hasBorder(n);
				topc = new SplitPane(type, hasborder, cells[j], topc);
			}
		}
		return topc;
	}

	/**
	 * Check if the specified frame has a border. The frameborder attribute of
	 * the frame is used, else the border attribute of this frameset. Without
	 * either of them, there is a border; a value of no, 0 or false turns it
	 * off.
	 */
	boolean hasBorder(Node fm) {
		String s = fm.getAttribute("frameborder");
		if (s == null) {
			s = element.getAttribute("border");
		}
		if (s != null) {
			// intern lets the == tests below compare by value.
			s = s.toLowerCase().intern();
			if (s == "no" || s == "0" || s == "false") {
				return false;
			}
		}
		return true;
	}

	void countLoadingFrames() {
		EmbeddedFrameRender frm;
		URL u = (URL) getContentType().get((Object) "base");
		for (int i = 0; i < childCount; i++) {
			RenderBox rb = frames[i];
			if (rb instanceof WidgetRender) {
				if (rb instanceof EmbeddedFrameRender) {
					frm = (EmbeddedFrameRender) rb;
					// Only frames whose loadSource returns true are counted; this frameset is
					// passed along to each of them.
					if (frm.loadSource(u, this)) {
						pendingLoads++;
					}
				}
			}
		}
	}

	public void handleDocumentEvent(DocEvent event) {
		// Events of type 2 are ignored: they neither fire onload nor count down.
		if (event.getType() == 2) {
			return;
		}
		// The notice goes out once the count reaches zero, so with two pending loads the second
		// counted event triggers it. A nested frameset passes the notice to its parent
		// frameset, and the top one calls decWaitObject on the page.
		if (--pendingLoads <= 0) {
			/*Process the onload attribute*/
			if (getPage().isScriptEnabled()) {
				handleEvent("onload", this, false, 0, 0);
			}
			if (listener != null) {
				listener.handleDocumentEvent(event);
			} else {
				getPage().decWaitObject();
			}
		}
	}
}
