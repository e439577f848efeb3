/*
 * Lays out and paints a replaced image box. applyStyle turns the style width and height
 * (beforeValue, afterValue) into zoomed pixel sizes and sums padding, border and margin into
 * extraWidth and extraHeight. It then starts loading the src URL through the page's content
 * loader. As the image arrives, setImage and imageUpdate fill in missing dimensions and tell the
 * ViewRoot to re-layout; the layout hands the box size back through setChildSize, which paint
 * uses. Until pixels exist, a placeholder rectangle is drawn.
 */
package com.quavatec.xml.layout;

import com.quavatec.browser.ContentLoader;
import com.quavatec.media.ImageFetcher;
import com.quavatec.render.ColorResolver;
import com.quavatec.style.BoxSides;
import com.quavatec.style.FontSpec;
import com.quavatec.style.Length;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;
import com.quavatec.xml.gui.GuiHost;
import com.quavatec.xml.node.AttributeCollector;
import com.quavatec.xml.node.Node;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;

/**
 * Renders images, scaled, or with optional margins using the image height
 * or width. If no image is loaded, a thin grey box with the optional, 
 * bracketed alt text inside is used to mark the replaced element. 
 * If a resize operation is required, the view root receives a 
 * resize notification.
 */
public class ImageElement extends StyledBox {
	
	public static final int DEFAULT_WIDTH = 12;
	public static final int DEFAULT_HEIGHT = 12;
	static Font font = FontSpec.loadFont("serif", 0, 12);
	static final Length AUTO_MARGIN = Length.of(300,8,2);
	
	Image image;
	int imageHeight, imageWidth;
	int availWidth, availHeight;
	int extraHeight, extraWidth;
	Rectangle bounds = new Rectangle();
	String altText;
	float scale; // vertical metric, halved by some vertical-align values
	BackgroundPainter painter;
	
	public ImageElement(RenderBox parent, URL source) {
		this.parent = parent;
		// -1 marks a dimension not yet known; getMeasure and paintContent then fall back to the
		// 12-pixel defaults.
		imageWidth = imageHeight = -1;
		if (source != null) {
			loadImage(source);
		} 
	}

	public ImageElement(Node n, 
	        RenderBox parent, 
	        ColorResolver cr) {
		super(n, parent, cr);
	}
	
	public static boolean isSupportedFormat(String type) {
		// Interning makes the == tests below compare contents; only lower-case names match.
		type = type.intern(); 
		return type=="gif" || type=="jpg" ||
			   type=="png" || type=="bmp";
	}
	
	protected void detach() {
		if (image != null) {
			image.getWidth(null);
			image.getHeight(null);
			image.flush();
			image = null;
		}
		super.detach();
	}

	protected void applyStyle(ColorResolver cr) {
	    // Sizes are reset first so a restyle recomputes them from the new style or from the image.
	    imageWidth = imageHeight = -1;
	    super.applyStyle(cr);
	    scale = 1;
	    
	    PropertySet element = this.element.getStyle();
		if (element != 	null) {
			
			/**
			 * vertical align may shrink the image
			 */
			Length scale = element.get(PropertyKeys.VERTICAL_ALIGN.intValue());
			if (scale != null) {
				// A VERTICAL_ALIGN value of 44 halves the vertical metric that getMetric returns;
				// any other value leaves it at 1.
				if (scale.getValue() == 44) 
					this.scale = .5f;
			}
			
		}
		
		// Falls back to the parent's style so em is always available for resolving lengths.
		if (style==null) style = parent.getStyle();
		int em = style.getBaseSize();
        if (beforeValue!=null) { // width
            // The resolved length is scaled by the zoom percent, so 200 px at zoom 150 gives 300.
            imageWidth = beforeValue.resolve(em) * getPage().getREZoomFactor() / 100;
        }
        if (afterValue!=null) { // height
            imageHeight = afterValue.resolve(em) * getPage().getREZoomFactor() / 100;
        }
        
        
	    // A stretched image gets a 3-pixel horizontal margin when none was styled.
	    if (getStretch() != 0) {

	        if (marginStyle == null) {
	            marginStyle = new BoxSides();
	            marginStyle.computedRight = 3;
	            marginStyle.computedLeft = 3;
	        }

	    }
		
		// extraWidth and extraHeight hold the decoration around the picture, which getMeasure adds
		// and setChildSize subtracts; vertical margins count only when stretched, matching paint.
		extraWidth = extraHeight = 0;
		if (paddingStyle != null) {
			extraWidth = paddingStyle.computedLeft + paddingStyle.computedRight;
			extraHeight = paddingStyle.computedTop + paddingStyle.computedBottom;
		}
		if (border != null) {
			extraWidth += border.top + border.computedBottom;
			extraHeight += border.bottom + border.right;
		}
		if (marginStyle != null) {
			extraWidth += marginStyle.computedLeft + marginStyle.computedRight;
			if (getStretch() != 0) {
			    extraHeight += marginStyle.computedTop + marginStyle.computedBottom;
			}
		}
	
		// Loading comes last so the sizes above are in place before the image callbacks use them.
		loadSource();
	}
	
    protected void applyAttributes(ColorResolver cr) {
        AttributeCollector atts = getElement().getAttributes();
        if (atts==null) return;
        PropertySet style = element.getOrCreateStyle();
        String s;

        // HTML img presentation attributes are mapped onto style properties: left or right align
        // becomes a float with AUTO_MARGIN on both sides, and any other value is tried as a
        // vertical-align.
        if ( (s=atts.getValue("align")) != null) { // img align
			s = s.toLowerCase().intern();
			if (s == "left" || s == "right") {
				if (s=="left")
					style.set(PropertyKeys.FLOAT.intValue(), Length.LEFT, 2);
				else
					style.set(PropertyKeys.FLOAT.intValue(), Length.RIGHT, 2);
				style.set(PropertyKeys.MARGIN_LEFT.intValue(), AUTO_MARGIN, 2);
				style.set(PropertyKeys.MARGIN_RIGHT.intValue(), AUTO_MARGIN, 2);
			} else {
				Length al = Length.parseVerticalAlign(s);
				if (al != null)
					style.set(PropertyKeys.VERTICAL_ALIGN.intValue(), al, 2);
			}
			
		}
		// hspace sets both side margins and vspace both vertical ones; unparsable values are
		// ignored.
		if ( (s=atts.getValue("hspace")) != null ) {
			Length v = Length.parse(s, s.length());
			if (v != null) {
				style.set(PropertyKeys.MARGIN_LEFT.intValue(), v, 
					2);
				style.set(PropertyKeys.MARGIN_RIGHT.intValue(), v, 
					2);
			}
		}
		if ( (s=atts.getValue("vspace")) != null ) {
			Length v = Length.parse(s, s.length());
			if (v != null) {
				style.set(PropertyKeys.MARGIN_TOP.intValue(), v, 
					2);
				style.set(PropertyKeys.MARGIN_BOTTOM.intValue(), v, 
					2);
			}
		}
		if ( (s=atts.getValue("height")) != null ) {
			Length v = Length.parse(s, s.length());
			// Unlike the margins, a null parse result is still handed to setDimension.
			style.setDimension(PropertyKeys.HEIGHT, v, 2);
		}
		if ( (s=atts.getValue("width")) != null ) {
			Length v = Length.parse(s, s.length());
			style.setDimension(PropertyKeys.WIDTH, v, 2);
		}

        if ( (s=atts.getValue("alt")) != null ) {
			// Brackets are added here, so the placeholder shows e.g. "[logo]".
			altText = "["+s+"]";
		}

    }

	/**
	 * Fills in whichever dimensions the style did not give and asks the ViewRoot to re-layout the
	 * affected axes.
	 */
	public synchronized void setImage(Image img) {
	  	if (img != null) {
		    boolean firstLoad = (image==null);
			image = img;
			// Both sizes are fixed, so the layout is unchanged and only a repaint is needed.
			if (beforeValue != null && afterValue != null) {
			    // width and height given by the style
				image.getWidth(this);
				repaintBounds();
			} else if (beforeValue == afterValue) {
				// no width or height given, use the image's own size
				imageWidth = image.getWidth(this);
				// Reached only when both style values are null, so the image's own size is used.
				imageHeight = image.getHeight(null);
				GuiHost page = getPage();
				// The natural size is scaled by the zoom percent, so 80 px at 125 gives 100; -1
				// for a still unknown size is kept.
				if (page.getREZoomFactor() != 100) {
					int z = page.getREZoomFactor();
					imageWidth = imageWidth>=0 ? imageWidth*z/100 : -1;
					imageHeight = imageHeight>=0 ? imageHeight*z/100 : -1;
				}
				notifyResize(true, true);
			} else if (beforeValue == null) {
				// height given, derive width from the aspect ratio
				int imageHeight = image.getHeight(this);
				if (imageHeight > 0 && image.getWidth(null) > 0)
					this.imageWidth = image.getWidth(null) * this.imageHeight / imageHeight;
				notifyResize(true, false);
			} else {
				// width given, derive height from the aspect ratio
				int imageWidth = image.getWidth(this);
				if (imageWidth > 0 && image.getHeight(null) > 0)
					this.imageHeight = image.getHeight(null) * this.imageWidth / imageWidth;
				notifyResize(false, true);
			}
            // The page's wait count drops once per image, on the first non-null delivery only.
            if (firstLoad) getPage().decWaitImage();
        }
    }
	
	public void releaseWaitImage() {
		getPage().decWaitImage();
	}
	
	public void loadSource() {
		URL url = resolveUrl();
		if (url!=null) {
			loadImage(url);
			repaintBounds();
		}
	}
	
	URL resolveUrl() {
		String src = element.getAttribute("src");
		if (src==null) return null;
		// A bad src, or a relative one with no base, leaves url null, so nothing is loaded.
		URL base = (URL)getContentType().get((Object) "base");
		URL url = null;
		try {
			url = new URL(base, src);
		} catch (Exception accepted) {}
		return url;
	}
	
	protected void loadImage(URL source) {
		if (source != null) {
			GuiHost viewer = getPage();
			ContentLoader loader = (ContentLoader)viewer.getContentLoader();
			// Without a content loader the image is never fetched and the placeholder stays.
			if (loader != null) {
				ImageFetcher.fetch(loader, source, this);
			}
		}
	}
	
    private boolean hasImageSize() {
	    return (image.getHeight(null) > 0 && image.getWidth(null) > 0);
	}
	
    /**
     * Known sizes get the decoration added; unknown sizes report the bare 12-pixel default without
     * decoration.
     */
    public int getMeasure(int axis) {
        // axis 0 is the width, any other the height
        return axis==0 ? 
                imageWidth>=0 ? imageWidth + extraWidth : DEFAULT_WIDTH :
                imageHeight>=0 ? imageHeight + extraHeight : DEFAULT_HEIGHT;
    }
    
	public void setChildSize(int width, int height) {
		// Reacts only to a changed size; an axis whose style length has unit 1 takes the given
		// size minus decoration, so width 120 with extraWidth 20 leaves 100.
		if (width != availWidth || height != availHeight) {
			if (hasFlag(0))
				imageWidth = width-extraWidth;
			if (hasFlag(1)) 
				imageHeight = height-extraHeight;
			availWidth = width;
			availHeight = height;
		}
	}
	
	protected boolean hasFlag(int direction) {
		if (direction == 0)
			return beforeValue!=null && beforeValue.getUnit()==1; // width
		return afterValue!=null && afterValue.getUnit()==1; // height
	}
	
	// bubble up to top of tree, eventually find ViewRoot
	void notifyResize(boolean opt_width, boolean opt_height) {
		// Climbs parent links to the top box, which must be a ViewRoot or the cast fails.
		RenderBox root = parent;
		if (root != null) {
			while (root.parent != null) {
				root = root.parent; 
			}
			((ViewRoot)root).childResized(this, opt_width, opt_height);
		}
	}
	
	public RenderBox selectChild(int y) {
    	return y>=getMeasure(0) ? this : null;
    }

	protected float getMetric(int axis) {
		return axis == 0 ? 
			super.getMetric(0) : scale;
	}
	
	public void setPainter(BackgroundPainter painter) {
		this.painter = painter;
	}

	public void paint(Graphics g, Rectangle area) {
        // Peels margin, border and padding off the laid-out box in that order, so x, y, w and h
        // end as the content area for the background painter.
        int x = offsetX;
        int y = offsetY;
        int w = availWidth;
        int h = availHeight;
        if (marginStyle != null) {
            x += marginStyle.computedLeft;
            w = w - (marginStyle.computedLeft + marginStyle.computedRight);
            if (getStretch() != 0) {
                y += marginStyle.computedTop;
                h = h - (marginStyle.computedTop + marginStyle.computedBottom);
            }
        }
        if (border != null) {
            paintBorder(g, x, y, w, h);
            x += border.top;
            y += border.bottom;
            w = w - (border.top + border.computedBottom);
            h = h - (border.bottom + border.right);
        }
        if (paddingStyle!=null) {
            x += paddingStyle.computedLeft;
            y += paddingStyle.computedTop;
            w = w - (paddingStyle.computedLeft + paddingStyle.computedRight);
            h = h - (paddingStyle.computedTop + paddingStyle.computedBottom);
        }

		Graphics child = null;
        // The background goes under the image and painter.paintImage on top, both in a clipped
        // child graphics at the content origin.
        if (painter != null) {
        	child = g.create(x, y, w, h);
			painter.paintBackground(child, 0, 0);
		}
		paintContent(g, area, x, y);
        if (child != null) {
			painter.paintImage(child, 0, 0);
			child.dispose();
		}
	}
		
	protected void paintContent(Graphics g, Rectangle area, int x, int y) {
		int useWidth = imageWidth>=0 ? imageWidth : DEFAULT_WIDTH;
		int useHeight = imageHeight>=0 ? imageHeight : DEFAULT_HEIGHT;
		bounds.x = x;
		bounds.y = y;
		bounds.width = useWidth;
		bounds.height = useHeight;
		if (bounds.intersects(area)) {
			if (image == null) {
				// The placeholder box is drawn only when both sides exceed 10 pixels, so the 12x12
				// default shows as a grey square.
				if (useHeight>10 && useWidth>10) {
					Graphics child = g.create(x,y,useWidth,useHeight);
					child.setFont(font);
					child.setColor(Color.gray);
					child.drawRect(0, 0, useWidth-1, useHeight-1);
					if (altText != null) {
					    child.drawString(altText, 8, 12);
					} 
					child.dispose();
				}
			} else 
				g.drawImage(image, x, y, useWidth, useHeight, this);
		}
	}
	
	/**
	 * Repaints the picture area shifted past the left and top margins; border and padding are not
	 * added.
	 */
	public void repaintBounds() {
		Component viewer = getPage();
		if (viewer != null) {
			int x = offsetX;
			int y = offsetY;
			if (marginStyle != null) {
				x += marginStyle.computedLeft;
				y += marginStyle.computedTop;
			}
			viewer.repaint(x, y, imageWidth, imageHeight);
		}
	}
	
	public Rectangle getBounds() {
		return new Rectangle(offsetX, offsetY, imageWidth, imageHeight);
	}
	
    public RenderBox hitChild(int x, int y) {
        return x<=imageWidth && y<=imageHeight ? this :  null;
    }
    
	public boolean imageUpdate(final Image img, int flags, 
	        int x, int y, int w, int h) {
	    // Adopts the notified image if none was set yet, so later updates can still use it.
	    if (image==null) image = img;
		// On a load failure the image is dropped and the area repainted as a placeholder;
		// returning false stops further updates.
		if ((flags & (ERROR|ABORT)) != 0) {
			image = null;
			repaintBounds();
			return false;
		}
		boolean resize = false;
		// For a missing height with a styled width, the aspect ratio is kept, so h=50,
		// imageWidth=200 and naturalWidth=100 give 100; otherwise h is zoomed.
		if (imageHeight<0 && (flags & HEIGHT)!=0) {
			if (beforeValue != null) {
				int naturalWidth = image.getWidth(null);
				imageHeight = h * imageWidth / naturalWidth;
			} else 
				imageHeight = h * getPage().getREZoomFactor() / 100;
			resize = true;
		}
		if (imageWidth<0 && (flags & WIDTH)!=0) {
			if (afterValue!=null) {
				int naturalHeight = image.getHeight(null);
				imageWidth = w * imageHeight / naturalHeight;
			} else 
				 imageWidth = w * getPage().getREZoomFactor() / 100;
			resize = true;
		}
		// A size change triggers a re-layout and keeps updates coming; a complete load runs the
		// onload script through the page and ends updates; partial frames just repaint.
		if (resize) {
			notifyResize(true, true);
			return true;
		} else if ( (flags & ALLBITS) != 0) {
		    // run the onload script
		    Node n = getElement();
			if (n != null && n.getAttribute("onload") != null) {
                String onload = n.getAttribute("onload");
                GuiHost page = getPage();
                if (page!=null) {
                    page.runScriptEvent("javascript", onload, n);
                }
			}
			repaintBounds();
			return false;
		} else if ( (flags & (FRAMEBITS | SOMEBITS)) != 0 ) {
			repaintBounds();
		}
		return true;
	}
}
