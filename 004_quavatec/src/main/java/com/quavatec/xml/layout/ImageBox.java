/*
 * Lays out and paints one image within the box tree. onStylesApplied copies the align, hspace,
 * vspace, width, height and alt attributes into the element's style map. applyStyles then resolves
 * explicit sizes, sums padding, border and margin into horizontalSpace and verticalSpace, and
 * starts loading. PNG and BMP files are decoded at once through takeImage, and other formats are
 * handed to ImageLoader, with setImage and the imageUpdate observer callback taking in later
 * results. A width or height of -1 means unknown; once a real size arrives the box asks the
 * LayoutRoot for a relayout.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.BoxSides;
import com.quavatec.css.CssConstants;
import com.quavatec.css.CssValue;
import com.quavatec.css.FontSpec;
import com.quavatec.css.PropertyMap;
import com.quavatec.image.ImageLoader;
import com.quavatec.b.ib.BmpDecoder;
import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.AttributeList;
import com.quavatec.xml.dom.Node;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.net.URL;
import javax.imageio.ImageIO;

public class ImageBox
  extends ViewBox {

  public static final int DEFAULT_WIDTH = 12;
  public static final int DEFAULT_HEIGHT = 12;
  static Image placeholderImage;
  static Font labelFont = FontSpec.getFont ("serif", 0, 12);
  static final CssValue spacerValue = CssValue.create (300, 8, 2);

  static {
    int darkColor = 0xff202020;
    int lightColor = 0xffc0c0c0;
    int grayColor = 0xffa0a0a0;

    int[] rgbPixels = new int[10 * 10];
    for (int p =0;p<10; p++) {
      rgbPixels[90 + p] = darkColor;
      rgbPixels[p] = darkColor;
    }
    rgbPixels[90-3] = darkColor;
    rgbPixels[90-8] = darkColor;

    rgbPixels[17] = darkColor;
    rgbPixels[12] = darkColor;


    rgbPixels[86] = grayColor;
    rgbPixels[85] = grayColor;
    rgbPixels[84] = grayColor;
    rgbPixels[83] = grayColor;

    rgbPixels[26] = darkColor;
    rgbPixels[27] = darkColor;
    rgbPixels[23] = darkColor;
    rgbPixels[22] = darkColor;

    rgbPixels[76] = darkColor;
    rgbPixels[77] = darkColor;
    rgbPixels[73] = darkColor;
    rgbPixels[72] = darkColor;

    rgbPixels[25] = lightColor;
    rgbPixels[24] = lightColor;
    rgbPixels[75] = lightColor;
    rgbPixels[74] = lightColor;

    rgbPixels[66] = darkColor;
    rgbPixels[66-3] = darkColor;

    rgbPixels[36] = darkColor;
    rgbPixels[36-3] = darkColor;

    rgbPixels[35] = grayColor;
    rgbPixels[34] = grayColor;

    rgbPixels[55] = darkColor;
    rgbPixels[55-1] = darkColor;
    rgbPixels[45] = darkColor;
    rgbPixels[45-1] = darkColor;

    for (int p = 0; p < 5; p++) {
      switch (p) {
      case 0:
        for (int k =0; k<10; k++) {
          rgbPixels[0 + k] = darkColor;
          rgbPixels[90 + k] = darkColor;
        }
        break;
      default:
        break;
      }
    }
    
    placeholderImage = Toolkit.getDefaultToolkit().createImage (new MemoryImageSource (10, 10, rgbPixels, 0, 10));
  }

  /**
   * imageWidth and imageHeight hold the content size and are -1 while unknown; boxWidth and
   * boxHeight hold the last size given to setSize, spacing included.
   */
  Image image;
  int imageHeight,
    imageWidth;
  int boxWidth;
  int boxHeight;
  int horizontalSpace;
  int verticalSpace;
  String altText;
  float scale;
  boolean widthSet;
  boolean heightSet;

  public ImageBox (Box2 parent, URL imageUrl) {
    this.parent = parent;
    imageWidth = imageHeight = -1;

    if (imageUrl != null) {
      loadFromUrl (imageUrl);
    }
  }

  public ImageBox (Node node, Box2 parent, GrowableArray styleSheets) {
    super (node, parent, styleSheets);
  }

  protected void detach () {
    image = null;
    super.detach();
  }

  /*
   * applies style constraints and sums up the space taken
   * by padding, borders and margins.
   */
  protected void applyStyles (GrowableArray styleSheets) {
    // Reset to unknown before the superclass runs, so sizes from an earlier style pass do not
    // survive; explicit width and height are read again below.
    imageHeight = imageWidth = -1;
    super.applyStyles (styleSheets);
    scale = 1.0F;

    PropertyMap map = node.getUserData();
    if (map != null) {
      CssValue verticalAlign = map.getEntry (CssConstants.KEY_VERTICAL_ALIGN.intValue());
      if (verticalAlign != null) {
        if (verticalAlign.getValue() == 44) {
          scale = 0.5F;
        }
      }
    }

    if (cachedStyle == null) {
      cachedStyle = parent.getStyle();
    }
    int baseSize = cachedStyle.getSize();

    if (widthValue != null) {
      imageWidth = widthValue.toPixels (baseSize);
    }

    if (heightValue != null) {
      imageHeight = heightValue.toPixels (baseSize);
    }

    /*
     * default horizontal margin of 3 pixels, if flags are set
     * and no margin was given
     */
    if (getFloatSide() != 0 &&
        marginBox == null) {
      marginBox = new BoxSides();
      marginBox.rightPixels = 3;
      marginBox.leftPixels = 3;
    }

    // Example: padding 2 on every side, borders 1 wide and a 3-pixel left and right margin on a
    // non-floating image give horizontalSpace = 4 + 2 + 6 = 12 and verticalSpace = 4 + 2 = 6;
    // vertical margins count only for floated images, matching paint.
    verticalSpace = 0;
    horizontalSpace = 0;
    if (paddingBox != null) {
      horizontalSpace += paddingBox.leftPixels + paddingBox.rightPixels;
      verticalSpace += paddingBox.topPixels + paddingBox.bottomPixels;
    }
    if (borderStyle != null) {
      horizontalSpace += borderStyle.leftWidth + borderStyle.rightWidth;
      verticalSpace += borderStyle.topWidth + borderStyle.bottomWidth;
    }
    if (marginBox != null) {
      horizontalSpace += marginBox.leftPixels + marginBox.rightPixels;
      if (getFloatSide() != 0) {
        verticalSpace += marginBox.topPixels + marginBox.bottomPixels;
      }
    }

    // Loading runs after sizes are resolved, so takeImage keeps any explicit width or height and
    // only derives the missing one.
    loadImage();
  }

  /*
   * maps presentational img attributes onto style properties
   */
  protected void onStylesApplied (GrowableArray styleSheets) {
    AttributeList attributes = getNode().getAttributes();
    if (attributes == null) return;
    PropertyMap style = node.ensureUserData();

    // img.align=left|right floats the image, other values set vertical-align
    String align = attributes.getValue ("align");
    if (align != null) {
      // Lowercased and interned so the == tests below match the literals; e.g. align="Right"
      // floats the image right.
      align = align.toLowerCase().intern();
      if (align == "left" || align == "right") {
        if (align == "left") {
          style.setEntry (CssConstants.KEY_FLOAT.intValue(), CssValue.left, 2);
        }
        else {
          style.setEntry (CssConstants.KEY_FLOAT.intValue(), CssValue.right, 2);
        }
        style.setEntry (CssConstants.KEY_MARGIN_LEFT.intValue(), spacerValue, 2);
        style.setEntry (CssConstants.KEY_MARGIN_RIGHT.intValue(), spacerValue, 2);
      }
      else {
        // Any other value is tried as a vertical-align keyword, and one that cannot be parsed is
        // ignored.
        CssValue vAlign = CssValue.parseVerticalAlign (align);
        if (vAlign != null) {
          style.setEntry (CssConstants.KEY_VERTICAL_ALIGN.intValue(), vAlign, 2);
        }
      }
    }
                                              
    // img.hspace=a
    String  hMarginValue = attributes.getValue ("hspace");
    // hspace is handled after align, so its margins replace the spacer margins that align=left or
    // right set.
    if (hMarginValue != null) {
      CssValue hMargin = CssValue.parseValue (hMarginValue, hMarginValue.length());
      if (hMargin != null) {
        style.setEntry (CssConstants.KEY_MARGIN_LEFT.intValue(), hMargin, 2);
        style.setEntry (CssConstants.KEY_MARGIN_RIGHT.intValue(), hMargin, 2);
      }
    }

    // img.vspace=a
    String vMarginValue = attributes.getValue ("vspace");
    if (vMarginValue != null) {
      CssValue vMargin = CssValue.parseValue (vMarginValue, vMarginValue.length());
      if (vMargin != null) {
        style.setEntry (CssConstants.KEY_MARGIN_TOP.intValue(), vMargin, 2);
        style.setEntry (CssConstants.KEY_MARGIN_BOTTOM.intValue(), vMargin, 2);
      }
    }

    // img.height=a
    String heightValue = attributes.getValue ("height");
    if (heightValue != null) {
      CssValue value = CssValue.parseValue (heightValue, heightValue.length());
      style.setEntryIfNotNull (CssConstants.KEY_HEIGHT, value, 2);
    }

    // img.width=a
    String widthValue = attributes.getValue ("width");
    if (widthValue != null) {
      CssValue value = CssValue.parseValue (widthValue, widthValue.length());
      style.setEntryIfNotNull (CssConstants.KEY_WIDTH, value, 2);
    }

    // img.alt=text
    String alt = attributes.getValue ("alt");
    if (alt != null) {
      // e.g. alt="logo" becomes "[logo]", which paintContent draws inside the empty frame.
      altText = "[" + alt + "]";
    }
  }

  /**
   * so that loaded images can be set.
   * 1) if the size of 'image' is not yet set, set it and relayout
   * 2) otherwise invoke repaint for that rectangle
   */
  synchronized public void setImage (Image img) {
    // Null images are ignored. With an unknown size, the image's current size is taken and a
    // relayout is requested; getWidth(this) registers this box as observer, so a size still
    // reported as -1 can arrive later through imageUpdate. With a known size, only a repaint
    // follows.
    if (img != null) {
      image = img;
      if (imageWidth < 0) {
        imageWidth = image.getWidth (this);
        imageHeight = image.getHeight (null);
        requestRelayout (true, true);
      }
      else {
        image.getWidth (this);
        repaintBounds();
      }
    }
  }

  /**
   * loads image, converting relative href to fully
   * qualified URL
   */
  public void loadImage () {
    URL url = resolveSrcUrl();
    if (url != null) {
      loadFromUrl (url);
      repaintBounds();
    }
  }

  URL resolveSrcUrl () {
    // src is resolved against the document's base property; a missing src or a URL that cannot be
    // built yields null, and loadImage then loads nothing.
    String value = node.getAttribute ("src");
    if (value == null) return null;
    URL base = (URL) getDocument().getProperty ((Object) "base");
    URL targetUrl = null;
    try {
      targetUrl = new URL (base, value);
    }
    catch (Exception in) {
    }

    return targetUrl;
  }

  /**
   * loads image from the given URL.
   * png and bmp images are decoded directly, other
   * formats are requested from the image loader.
   */
  protected void loadFromUrl (URL url) {
    if (url != null) {
      String filename = url.getFile();
      // The suffix test is case-sensitive, so a .PNG or .BMP file goes to the asynchronous loader.
      if (filename.endsWith (".png")) {
        try {
          // ImageIO.read returns null when no reader fits; the exception this causes in takeImage
          // is caught here and leaves no image, so the empty frame is drawn.
          takeImage (ImageIO.read (url));
        }
        catch (Exception in) {
          image = null;
        }
      }
      else if (filename.endsWith (".bmp")) {
        try {
          BmpDecoder decoder = new BmpDecoder (url);
          takeImage (decoder.decode());
        }
        catch (Exception in) {
          image = null;
        }
      }
      else {
        // This box is passed to the loader; until a size is known the box measures 12 by 12 unless
        // width or height were given.
        ImageLoader.getInstance().requestImage (url, this);
      }
    }
  }

  /* takes a decoded image and its size, unless a size was given */
  private void takeImage (Image img) {
    image = img;
    int w = img.getWidth (null);
    int h = img.getHeight (null);
    // Explicit sizes are kept and a missing one is derived from the aspect ratio: width 100 given,
    // height unknown and a 200 by 50 image give imageHeight = 100 * 50 / 200 = 25. A zero
    // dimension in the image falls back to the natural size.
    if (imageWidth < 0 && imageHeight < 0) {
      imageWidth = w;
      imageHeight = h;
    }
    else if (imageWidth < 0) {
      imageWidth = h > 0 ? imageHeight * w / h : w;
    }
    else if (imageHeight < 0) {
      imageHeight = w > 0 ? imageWidth * h / w : h;
    }
  }

  private boolean isImageLoaded () {
    // Loaded means both dimensions are known and positive; until then paintContent shows the
    // placeholder.
    return image != null &&
      image.getHeight (null) > 0 &&
      image.getWidth (null) > 0;
  }

  public int getWidth (int dimension) {
    // Dimension 0 is horizontal and any other value vertical; an unknown size gives the 12-pixel
    // default without spacing.
    if (dimension == 0) {
      return imageWidth >= 0 ? imageWidth + horizontalSpace :
        DEFAULT_WIDTH;
    }
    else {
      return imageHeight >= 0 ? imageHeight + verticalSpace :
        DEFAULT_HEIGHT;
    }
  }

  public void setSize (int width, int height) {
    // Only a changed size does work; when exactly one of widthSet and heightSet is true, one
    // dimension is invalidated before the new size is stored for paint.
    if (width != boxWidth || height != boxHeight) {
      int innerWidth = width - horizontalSpace;
      int innerHeight = height - verticalSpace;
      if (widthSet ^ heightSet) {
        if (widthSet) {
          int scaledWidth = imageWidth * innerHeight / imageHeight;
          invalidate (true, false);
        }
        else {
          int scaledHeight = imageHeight * innerWidth / imageWidth;
          invalidate (false, true);
        }
      }
      this.boxWidth = width;
      this.boxHeight = height;
    }
  }

  /*
   * walks up to the layout root and asks it
   * to invalidate the size of this box
   */
  void requestRelayout (boolean width, boolean height) {
    // parent must be non-null and the topmost ancestor must be the LayoutRoot, otherwise the cast
    // throws ClassCastException.
    Box2 next = parent;
    while (next.parent != null) {
      next = next.parent;
    }
    ((LayoutRoot) next).invalidateChild (this, width, height);
  }

  public Box2 split (int extentX) {
    // An image is never broken across lines: the whole box, spacing included, either fits in
    // extentX or split returns null.
    if (extentX >= getWidth (0)) return this;
    return null;
  }

  protected float getFloat (int dimension) {
    return dimension == 0 ? super.getFloat (dimension) : scale;
  }

  public void paint (Graphics g) {
    // Margin, border and padding are peeled off in that order, so borders are drawn at the border
    // edge and content starts at the inner corner; vertical margins are skipped for non-floating
    // images, as in applyStyles.
    int drawX = originX;
    int drawY = originY;
    int drawWidth = boxWidth;
    int drawHeight = boxHeight;

    if (marginBox != null) {
      drawX += marginBox.leftPixels;
      drawWidth -= marginBox.leftPixels + marginBox.rightPixels;
      if (getFloatSide() != 0) {
        drawY += marginBox.topPixels;
        drawHeight -= marginBox.topPixels + marginBox.bottomPixels;
      }        
    }

    if (borderStyle != null) {
      paintBorders (g, drawX, drawY, drawWidth, drawHeight);
      drawX += borderStyle.leftWidth;
      drawWidth -= borderStyle.leftWidth + borderStyle.rightWidth;
      drawY += borderStyle.topWidth;
      drawHeight -= borderStyle.topWidth + borderStyle.bottomWidth;
    }

    if (paddingBox != null) {
      drawX += paddingBox.leftPixels;
      drawWidth -= paddingBox.leftPixels + paddingBox.rightPixels;
      drawY += paddingBox.topPixels;
      drawHeight -= paddingBox.topPixels + paddingBox.bottomPixels;
    }
    paintContent (g, drawX, drawY);
  }

  protected void paintContent (Graphics g, int x, int y) {
    // Unknown sizes use the 12-pixel defaults here too, and nothing is drawn when the area misses
    // the clip.
    int imageWidth = this.imageWidth >= 0 ?
      this.imageWidth :
      DEFAULT_WIDTH;
    int imageHeight = this.imageHeight >= 0 ?
      this.imageHeight :
      DEFAULT_HEIGHT;
    Rectangle clip = g.getClipBounds();
    Rectangle intersection = new Rectangle (x, y, imageWidth, imageHeight);
    if (clip != null && !intersection.intersects (clip)) {
      return;
    }
    if (image == null) {
      // No image at all, after a failed or not yet started load: a gray frame with the alt text,
      // skipped for areas of 10 pixels or less in either dimension.
      if (imageHeight <= 10 || imageWidth <= 10) {
        return;
      }
      Graphics clipped = g.create (x, y, imageWidth, imageHeight);
      clipped.setFont (labelFont);
      clipped.setColor (Color.gray);
      clipped.drawRect (0, 0, imageWidth - 1, imageHeight - 1);
      if (altText != null) {
        clipped.drawString (altText, 8, 12);
      }
      clipped.dispose();
    }
    else if (!isImageLoaded()) {
      if (imageHeight <= 10 || imageWidth <= 10) {
        return;
      }
      // An image whose size is not yet positive: a light gray frame with the placeholder at (2,2)
      // and the alt text at x 15, past the 10-pixel icon.
      Graphics g2 = g.create (x, y, imageWidth, imageHeight);
      g2.setColor (Color.lightGray);
      g2.setFont (labelFont);
      g2.drawRect (0, 0, imageWidth - 1, imageHeight - 1);
      g2.drawImage (placeholderImage, 2, 2, null);
      if (altText != null) {
        g2.setColor (Color.gray);
        g2.drawString (altText, 15, 12);
      }
      g2.dispose();
    }
    else {
      // Scaled to the laid-out size, with this box as observer, so arriving pixels reach
      // imageUpdate.
      g.drawImage (image, x, y, imageWidth, imageHeight, this);
    }
  }

  protected void repaintBounds () {
    Component panel = getPanel();
    if (panel != null) {
      panel.repaint (originX, originY,
                     imageWidth >= 0 ? imageWidth : DEFAULT_WIDTH,
                     imageHeight >= 0 ? imageHeight : DEFAULT_HEIGHT);
    }
  }

  public Rectangle getRect () {
    return new Rectangle (originX, originY, imageWidth, imageHeight);
  }

  public Box2 hitTest (int x, int y) {
    if (x > imageWidth ||
        y > imageHeight) return null;
    return this;
  }

  /**
   * called while asynchronous image reading.
   * takes over the image size once it is known and requests a
   * relayout; otherwise repaints when new pixels arrive.
   */
  public boolean imageUpdate (Image img,
                              int infoflags,
                              int x, int y, int w, int h) {
    if (image == null) image = img;

    // On abort or error the image is dropped so the empty frame is drawn, and returning false
    // stops further notifications.
    if ((infoflags & (ABORT | ERROR)) != 0) {
      image = null;
      repaintBounds();
      return false;
    }

    // Sizes are taken only while still unknown; e.g. flags WIDTH|HEIGHT with w 64 and h 32 set a
    // 64 by 32 size, request a relayout and keep listening.
    boolean resize = false;
    if (imageHeight < 0 &&
        (infoflags & HEIGHT) != 0) {
      resize = true;
      imageHeight = h;
    }
    if (imageWidth < 0 &&
        (infoflags & WIDTH) != 0) {
      resize = true;
      imageWidth = w;
    }

    if (resize) {
      requestRelayout (true, true);
      return true;
    }

    if ((infoflags & (SOMEBITS |
                      FRAMEBITS |
                      ALLBITS)) != 0) {
      repaintBounds();
    }
    // Returns false once ALLBITS arrives, ending notifications; partial bits or frames only
    // trigger a repaint.
    return (infoflags & ALLBITS) == 0;
  }
}
