/*
 * Base for render boxes that carry style. The constructor stores the element and parent, then
 * initFromElement runs the applyAttributes hook followed by applyStyle on the element's property
 * set. applyStyle fills the position or float mode, colors, font, border, background image,
 * margin, padding, declared size and z-index fields. Layout code reads them through getters that
 * return 0 or a default when unset, and paintBackground and paintBorder draw with them. As an
 * image observer it records the background image's size as it arrives and repaints.
 * ViewRoot.attachChild takes marginStyle and foreground away from the top box.
 */
package com.quavatec.xml.layout;

import com.quavatec.image.ImageClient;
import com.quavatec.style.Border;
import com.quavatec.style.BoxSides;
import com.quavatec.style.FontSpec;
import com.quavatec.style.ImageBox;
import com.quavatec.style.Length;
import com.quavatec.style.Offsets;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;
import com.quavatec.style.TextDecoration;
import com.quavatec.values.ColorResolver;
import com.quavatec.xml.node.Node;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

public abstract class StyledBox extends RenderBox implements ImageClient {

	// view box properties & cached look
	protected Color foreground;		// color value or null for transparent background
	/**
	 * Filled lazily from the parent in getColor when no COLOR property is given.
	 */
	protected Color textColor;
	protected ImageBox backgroundImage;
	/**
	 * Built only when the position value is not 18; when null, getLayer returns 18 and the offset
	 * getters return 0 or their defaults.
	 */
	protected Offsets sizing;
	protected Border border;
	/**
	 * Kept across applyStyle calls: later rules are merged in, then resolved against the current
	 * font size.
	 */
	protected BoxSides marginStyle, paddingStyle;
	/**
	 * Replaced on every applyStyle, including with null when the property is missing.
	 */
	protected Length declaredWidth, declaredHeight;
	/**
	 * floatMode is 1, -1 or 0 (no float), and is set only when no sizing mode applies.
	 */
	int zIndex, floatMode;

	public StyledBox() {
	}

	public StyledBox(Node el, RenderBox parent, ColorResolver colorResolver) {
		super();
		this.element = el;
		this.parent = parent;
		initFromElement(colorResolver);
	}

	protected void detach() {
		backgroundImage = null;
		parent = null;
		element = null;
	}

	/**
	 * Attributes are applied before the property set, so style values overwrite fields that both
	 * set. The transparency attribute only changes an existing background color. A value of 50
	 * percent gives alpha 255*50/100 = 127, and values above 100 make the Color constructor throw.
	 */
	protected void initFromElement(ColorResolver colorResolver)
	{
		applyAttributes(colorResolver);
		PropertySet style = element.getPropertySet();
		if (style != null) {
			applyStyle(style, colorResolver);
		}
// alpha transparency value
		if (foreground != null && element.getAttribute("transparency") != null) {
			String val = element.getAttribute("transparency");
			Length size = Length.parsePercent(val, val.length());
			if (size != null) {
				foreground = new Color(foreground.getRed(),
							   foreground.getGreen(),
							   foreground.getBlue(),
							   255*size.getValue()/100);
			}
		}
	}

	protected void applyAttributes(ColorResolver colorResolver) {
		// no-op
	}

	/**
	 * Each call recomputes the color, float and size fields from this property set, but an
	 * existing sizing object is kept when the position value is 18.
	 */
	public void applyStyle(PropertySet style, ColorResolver colorResolver) {
		Length len = style.get(PropertyKeys.POSITION);
		int mode = len == null ? 18 : len.getValue();
		floatMode = 0;
		if (mode != 18) {
			sizing = new Offsets(mode, style);
		} else {
			len = style.get(PropertyKeys.FLOAT);
			if (len != null) {
				// A FLOAT value of 23 gives 1; any other float value gives -1.
				floatMode = len.getValue() == 23 ? 1 : -1;
			}
		}
// refresh background color
		len = style.get(PropertyKeys.BACKGROUND_COLOR);
		if (len != null) {
			int color = len.getValue();
			// Value 62 with unit 0 clears the background; a missing property clears it as well.
			if (color == 62 && len.getUnit() == 0) {
				foreground = null;       // transparent background
			} else {
				foreground = (Color)colorResolver.getValue(color);
			}
		} else {
			foreground = null;
		}
		len = style.get(PropertyKeys.COLOR);
		// Without COLOR, getColor keeps a previously set textColor or takes the parent's.
		textColor = len==null ? this.getColor() : (Color)colorResolver.getValue(len.getValue());
		// A box without its own font inherits the parent's FontSpec object. Only a newly derived
		// font gets the page zoom, so an inherited one is never modified.
		if (this.style==null) {
			this.style = parent.getStyle();
		}
		FontSpec _style = FontSpec.deriveFont(this.style,style, colorResolver);
		if (_style != this.style) {
			_style.sizePercent = this.getPage().getZoomFactor();
			this.style = _style;
		}
		if (Border.hasBorderProperties(style)) {
			// The border is created on the first rule with border properties and updated in place
			// afterwards; its widths depend on the font size just computed.
			if (this.border == null) {
				this.border = Border.fromRule(style, colorResolver, textColor, this.style.getSize());
			} else {
				border.applyRule(style,colorResolver, textColor, this.style.getSize());
			}
		}
		len = style.get(PropertyKeys.BACKGROUND_IMAGE);
		// Only unit 22 starts a load. An existing ImageBox is reused with the new source, and this
		// box is passed as the client for load callbacks.
		if (len != null && len.getUnit() == 22) {
			if (backgroundImage == null) {
				backgroundImage = new ImageBox((String)colorResolver.getValue(len.getValue()));
			} else {
				backgroundImage.setSource((String)colorResolver.getValue(len.getValue()));
			}
			backgroundImage.loadImage(this);
		}
		if (backgroundImage != null) {
			backgroundImage.applyStyle(style);
		}
		// get margin data?
		BoxSides amargin = new BoxSides();
		amargin.top = style.valueAt(PropertyKeys.MARGIN_TOP.intValue());
		amargin.right = style.valueAt(PropertyKeys.MARGIN_RIGHT.intValue());
		amargin.bottom = style.valueAt(PropertyKeys.MARGIN_BOTTOM.intValue());
		amargin.left = style.valueAt(PropertyKeys.MARGIN_LEFT.intValue());
		if (amargin.hasAny()) {
			if (marginStyle == null) {
				marginStyle = amargin;
			} else {
				marginStyle.merge(amargin);
			}
			marginStyle.resolve(this.style.getSize());
		}
		amargin = BoxSides.parsePaddings(style);
		if (amargin != null) {
			if (paddingStyle == null) {
				paddingStyle = amargin;
			} else {
				paddingStyle.merge(amargin);
			}
			paddingStyle.resolve(this.style.getSize());
		}
		// Read on each call, so a later rule without WIDTH or HEIGHT clears an earlier declared
		// size.
		declaredWidth = style.get(PropertyKeys.WIDTH);
		declaredHeight = style.get(PropertyKeys.HEIGHT);
		len = style.get(PropertyKeys.Z_INDEX);
		zIndex = len!=null ? len.getValue() : 0;
	}

	/**
	 * Leaves declaredWidth, declaredHeight and zIndex untouched.
	 */
	protected void clearStyle() {
		this.style = null;
		this.textColor = null;
		this.foreground = null;
		this.backgroundImage = null;
		this.sizing = null;
		this.border = null;
		this.paddingStyle = null;
		this.marginStyle = null;
		this.floatMode = 0;
	}

	public Length getDeclaredWidth() {
		return this.declaredWidth;
	}

	public Length getDeclaredHeight() {
		return this.declaredHeight;
	}

	protected int getFloatMode() {
		return floatMode;
	}

	protected int getPaddingLeft() {
		return paddingStyle==null ? 0 : paddingStyle.computedLeft;
	}

	protected int getMarginTop() {
		return marginStyle==null ? 0 : marginStyle.computedTop;
	}

	protected int getMarginBottom() {
		return marginStyle==null ? 0 : marginStyle.computedBottom;
	}

	protected int getMarginRight() {
		return marginStyle==null ? 0 : marginStyle.computedRight;
	}

	protected int getPaddingTop() {
		return paddingStyle==null ? 0 : paddingStyle.computedTop;
	}

	protected int getPaddingBottom() {
		return paddingStyle==null ? 0 : paddingStyle.computedBottom;
	}

	protected int getPaddingRight() {
		return paddingStyle==null ? 0 : paddingStyle.computedRight;
	}

	protected int getMarginLeft() {
		return marginStyle==null ? 0 : marginStyle.computedLeft;
	}

	public int getLayer() {
		return sizing == null ? 18 : sizing.getLayer();
	}

	public int getPriority() {
		return zIndex;
	}

	public void setIndex(int i) {
		zIndex = i;
	}

	// percentage width (0) or height (other) if declared in percent, else 0
	protected int getFlagBits(int i) {
		if (i==0) {
			return (declaredWidth != null && declaredWidth.getUnit() == 1) ?
					declaredWidth.getValue() : 0;
		} else {
			return (declaredHeight != null && declaredHeight.getUnit() == 1) ?
					declaredHeight.getValue() : 0;
		}
	}

	Border getImage() {
		return this.border;
	}

	protected Color getBackground() {
		return foreground;
	}

	/**
	 * Caches the parent's color on first use, so later parent changes are not seen here.
	 */
	public Color getColor() {
		if (this.textColor == null) {
			this.textColor = parent.getColor();
		}
		return this.textColor;
	}

	/**
	 * Recurses up to the first ancestor that is not a StyledBox and always ends with
	 * TextDecoration.DEFAULT, because no override exists here.
	 */
	TextDecoration getInheritedDecoration() {
		if (parent instanceof StyledBox) {
			return ((StyledBox)parent).getInheritedDecoration();
		} else {
			return TextDecoration.DEFAULT;
		}
	}

	/**
	 * These sizing accessors resolve lengths against the box's font size and return 0 or the given
	 * default when no sizing was set.
	 */
	protected int getWidthAt(int index) {
		return sizing==null ? 0 : sizing.getTop(index, this.style.getSize());
	}

	protected int getPadding(int index, int defaultVal) {
		return sizing==null ? defaultVal : sizing.getTopOrDefault(index,defaultVal, this.style.getSize());
	}

	protected int getHeightAt(int index) {
		return sizing==null ? 0 : sizing.getLeft(index, this.style.getSize());
	}

	protected int getExtent(int index, int defaultVal) {
		return sizing==null ? defaultVal : sizing.getLeftOrDefault(index, defaultVal, this.style.getSize());
	}

	protected int getSizeD(int index) {
		return sizing==null ? 0 : sizing.getBottom(index, this.style.getSize());
	}

	protected int getSizeC(int index) {
		return sizing==null ? 0 : sizing.getRight(index, this.style.getSize());
	}

	/**
	 * Requires a non-null border. Each side is drawn as 1-pixel lines stepping inward. Top and
	 * bottom lines shrink by one pixel at each end per step, forming mitred corners, while left
	 * and right lines span the full height. Sides are painted left, right, bottom, then top, so
	 * the top overdraws the corners. Style values not listed draw nothing for that side.
	 */
	protected void paintBorder(Graphics g, int x, int y, int width, int height) {
		int x2 = x, y2 = y, xm = x + width - 1, ym = y + height - 1;
		int lb = border.leftWidth, rb = border.rightWidth, tb = border.topWidth, bb = border.bottomWidth;
		Color borderColor;
		// styles 14 and 15 paint the outer and inner half of a side in different shades
		if (lb>0 && (borderColor = border.leftColor) != null) {
			// j is half the width rounded down; a width of 5 paints 2 outer lines in the first
			// shade and 3 inner lines in the second.
			int i = 0, j = lb>>1;
			switch(border.leftStyle) {
			case 12:
			case 17:
				g.setColor(borderColor);
				while(i<lb) {
					g.drawLine(x2+i,y2,x2+i,ym); i++;
				}
				break;
			case 14:
				g.setColor(borderColor.darker().darker());
				while(i<j) {
					g.drawLine(x2+i,y2,x2+i,ym); i++;
				}
				g.setColor(borderColor);
				while(i<lb) {
					g.drawLine(x2+i,y2,x2+i,ym); i++;
				}
				break;
			case 15:
				g.setColor(borderColor);
				while(i<j) {
					g.drawLine(x2+i,y2,x2+i,ym); i++;
				}
				g.setColor(borderColor.darker().darker());
				while(i<lb) {
					g.drawLine(x2+i,y2,x2+i,ym); i++;
				}
				break;
			case 16:
				g.setColor(borderColor.darker().darker());
				while(i<lb) {
					g.drawLine(x2+i,y2,x2+i,ym); i++;
				}
			}
		}
		if (rb>0 && (borderColor = border.rightColor) != null) {
			int i = 0, j = rb>>1;
			// On the right and bottom sides the plain and darkened cases for 16 and 17 are swapped
			// relative to left and top.
			switch(border.rightStyle) {
			case 12:
			case 16:
				g.setColor(borderColor);
				while(i<rb) {
					g.drawLine(xm-i,y2,xm-i,ym); i++;
				}
				break;
			case 14:
				g.setColor(borderColor);
				while(i<j) {
					g.drawLine(xm-i,y2,xm-i,ym); i++;
				}
				g.setColor(borderColor.darker().darker());
				while(i<rb) {
					g.drawLine(xm-i,y2,xm-i,ym); i++;
				}
				break;
			case 15:
				g.setColor(borderColor.darker().darker());
				while(i<j) {
					g.drawLine(xm-i,y2,xm-i,ym); i++;
				}
				g.setColor(borderColor);
				while(i<rb) {
					g.drawLine(xm-i,y2,xm-i,ym); i++;
				}
				break;
			case 17:
				g.setColor(borderColor.darker().darker());
				while(i<rb) {
				   g.drawLine(xm-i,y2,xm-i,ym); i++;
				}
			}
		}
		if (bb>0 && (borderColor = border.bottomColor) != null) {
			int i = 0, j = bb>>1;
			switch(border.bottomStyle) {
			case 12:
			case 16:
				g.setColor(borderColor);
				while(i<bb) {
					g.drawLine(x2+i,ym-i,xm-i,ym-i); i++;
				}
				break;
			case 14:
				g.setColor(borderColor);
				while(i<j) {
					g.drawLine(x2+i,ym-i,xm-i,ym-i); i++;
				}
				g.setColor(borderColor.darker().darker());
				while(i<bb) {
					g.drawLine(x2+i,ym-i,xm-i,ym-i); i++;
				}
				break;
			case 15:
				g.setColor(borderColor.darker().darker());
				while(i<j) {
					g.drawLine(x2+i,ym-i,xm-i,ym-i); i++;
				}
				g.setColor(borderColor);
				while(i<bb) {
					g.drawLine(x2+i,ym-i,xm-i,ym-i); i++;
				}
				break;
			case 17:
				g.setColor(borderColor.darker().darker());
				while(i<bb) {
					g.drawLine(x2+i,ym-i,xm-i,ym-i); i++;
				}
			}
		}
		if (tb>0 && (borderColor = border.topColor) != null) {
			int i = 0, j = tb>>1;
			switch(border.topStyle) {
			case 12:
			case 17:
				g.setColor(borderColor);
				while(i<tb) {
					g.drawLine(x2+i,y2+i,xm-i,y2+i); i++;
				}
				break;
			case 14:
				g.setColor(borderColor.darker().darker());
				while(i<j) {
					g.drawLine(x2+i,y2+i,xm-i,y2+i); i++;
				}
				g.setColor(borderColor);
				while(i<tb) {
					g.drawLine(x2+i,y2+i,xm-i,y2+i); i++;
				}
				break;
			case 15:
				g.setColor(borderColor);
				while(i<j) {
					g.drawLine(x2+i,y2+i,xm-i,y2+i); i++;
				}
				g.setColor(borderColor.darker().darker());
				while(i<tb) {
					g.drawLine(x2+i,y2+i,xm-i,y2+i); i++;
				}
				break;
			case 16:
				g.setColor(borderColor.darker().darker());
				while(i<tb) {
					g.drawLine(x2+i,y2+i,xm-i,y2+i); i++;
				}
			}
		}
	}

	/**
	 * The color fill covers the whole box; the image is then tiled inside a clipped copy of the
	 * Graphics.
	 */
	protected void paintBackground(Graphics g, int x, int y, int width, int height) {
// paint background and image
		if (foreground != null) {
			g.setColor(foreground);
			g.fillRect(x, y, width,height);
		}
		if (backgroundImage != null && backgroundImage.image != null
				&& backgroundImage.width > 0 && backgroundImage.height > 0) {
			int w = backgroundImage.width, h = backgroundImage.height, x2=0, y2=0;
			if (backgroundImage.widthIsPercent) {
				x2 = backgroundImage.widthValue/100;
			} else {
				// Example: a box 200 wide, an image 50 wide and value 50 place the tile area at
				// (200-50)*50/100 = 75.
				x2 = (width-w)*backgroundImage.widthValue/100;
			}
			if (backgroundImage.heightIsPercent) {
				y2 = backgroundImage.heightValue/100;
			} else {
				y2 = (height-h)*backgroundImage.heightValue/100;
			}
			// When isLeftFloat or isRightFloat is true, the area spans the rest of the box on that
			// axis; otherwise it is a single image wide or high. Either way it is clipped to the
			// box.
			width = Math.min(backgroundImage.isLeftFloat() ? width : w, width-x2);
			height = Math.min(backgroundImage.isRightFloat() ? height : h, height-y2);
			g = g.create(x2+x,y2+y,width,height);
			if (g == null) {
				return;
			}
			// Tiles start at the clip's origin and step by the image size, and the last tile is
			// cut off by the clip.
			int x3=0,y3=0;
			while(y3<height) {
				while(x3<width) {
					g.drawImage(backgroundImage.image, x3, y3, null);
					x3 += w;
				}
				x3=0; y3 += h;
			}
			// Only the created copy is disposed; the caller's Graphics is left as it was.
			g.dispose();
		}
	}

	public void imageLoaded(Image m) {
	}

	public void imageFailed() {
	}

	/**
	 * Per the ImageObserver contract, returning true asks for more updates until ALLBITS arrives.
	 */
	public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height) {
		if (backgroundImage == null || backgroundImage.image == null) {
			return false;
		}
		if ((flags & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0) {
			// Dropping the image makes paintBackground skip it from now on.
			backgroundImage.release();
			backgroundImage = null;
			return false;
		}
		// A size is taken only while the stored value is still negative (unknown); once known, it
		// is never overwritten.
		if ((flags & ImageObserver.HEIGHT) != 0 && backgroundImage.height < 0) {
			backgroundImage.height = height;
		}
		if ((flags & ImageObserver.WIDTH) != 0 && backgroundImage.width < 0) {
			backgroundImage.width = width;
		}
		if ((flags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0) {
			repaintBounds();
		}
		return (flags & ImageObserver.ALLBITS)==0;
	}

}
