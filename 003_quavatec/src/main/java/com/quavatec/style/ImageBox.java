/*
 * Holds an image source together with float alignment, vertical alignment and requested width and
 * height taken from a PropertySet, and loads the image through the AWT toolkit. setSource records
 * whether the source changed; loadImage acts only on such a change and then clears the flag, so
 * repeated layout passes don't request the image again. release frees the image data.
 */
package com.quavatec.style;

import com.quavatec.xml.layout.StyledBox;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageBox {
	private String source;
	private boolean sourceChanged;
			
	public Image image;

	public int alignment = 33;
	public int verticalAlignment = 37;
	public int widthValue;
	public int heightValue;
	public boolean widthIsPercent;
	public boolean heightIsPercent;
	public int width = -1;
	public int height = -1;

	public ImageBox(String name) {
		setSource(name);
	}
	
	public void setSource(String name) {
		String prev = source;
		if (name.startsWith("url")) {
			source = CssParser.extractArgument(name);
		} else {
			source = name;
		}
		// Compared by reference, so an equal but distinct string still counts as a change.
		sourceChanged = source != prev;	
	}
	
	/** returns the source uri */	
	public String getSource() {
		return source;
	}
	
	public boolean isLeftFloat() {
		// Alignment 33, the default, counts as both a left and a right float.
		return alignment == 33 || alignment == 34;
	}
	
	public boolean isRightFloat() {
		return alignment == 33 || alignment == 35;
	}
	
	public void applyStyle(PropertySet vs) {
		// Without a source, style properties are not applied.
		if (source == null) return;
			
		Length val;
		if ((val = vs.get(PropertyKeys.FLOAT)) != null) {
			alignment = val.getValue();
		}
		if ((val = vs.get(PropertyKeys.VERTICAL_ALIGN)) != null) {
			verticalAlignment = val.getValue();
		}
		if ((val = vs.get(PropertyKeys.WIDTH)) != null) {
			// Only unit 1 counts as not a percentage; any other unit sets the percent flag.
			widthIsPercent = val.getUnit() != 1;
			widthValue = val.getValue();
		}
		if ((val = vs.get(PropertyKeys.HEIGHT)) != null) {
			heightIsPercent = val.getUnit() != 1;
			heightValue = val.getValue();
		}
	}
	
	/** Loads the image when the source has changed, resolving the source
	 *  against the document base, and takes over its known dimensions.
	 */	
	public void loadImage(StyledBox box) {		
		Toolkit toolkit;
		if (sourceChanged) {		
			// A relative source is resolved against the document's base URL when one is set; a
			// malformed URL leaves url null and no new image is requested.
			URL documentBase = (URL) box.getDocument().getProperty("base");
			URL url = null;
			try {
				if (documentBase != null) {
					url = new URL(documentBase, source);
				} else {
					url = new URL(source);
				}				
			} catch (MalformedURLException e) {
				release();
				width = -1;
				height = -1;
			}
			
			if (url != null) {
				toolkit = Toolkit.getDefaultToolkit();
				image = toolkit.getImage(url);			
			}
			if (image != null) {	
				// getWidth and getHeight return -1 while the size is not yet known, with box
				// passed as the image observer, so width and height keep their earlier values
				// until then.
				int w = image.getWidth(box);	
				if (w != -1) width = w;
			}
			if (image != null) {	
				int h = image.getHeight(box);	
				if (h != -1) height = h;
			}
			sourceChanged = false;
		}	
	}
	
	/** image is no longer needed */
	public void release() {
		if (image != null) {
			image.flush();
			image = null;
		}
	}
}
