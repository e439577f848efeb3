/*
 * Draws a push button showing either an image or a text label inside a bordered box, and fires an
 * action event when the mouse is released after a press. Each constructor sets the content first
 * and ends with initDefaults, which installs the margin, a grey background, the raised border and
 * the mouse listener. Images are loaded synchronously through a MediaTracker, and setEnabled swaps
 * between the enabled and disabled image. While the button is pressed, paintBorder temporarily
 * uses a different border spec, and computePreferredSize sums content, margin, padding and border
 * into the inherited size cache.
 */
package com.quavatec.widget;

import com.quavatec.css.BorderSpec;
import com.quavatec.css.BoxSides;
import com.quavatec.css.CssValue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

public class CButton extends Widget {

	static BorderSpec defaultStyle = new BorderSpec();
	static BoxSides defaultBorder;
	static {
		// Borders are 2 pixels on every side, light on top and left and dark on right and bottom,
		// which gives the raised look that paintBorder replaces while pressed.
		defaultStyle.leftWidth = defaultStyle.rightWidth = defaultStyle.topWidth = defaultStyle.bottomWidth = 2;
		defaultStyle.bottomStyle = defaultStyle.topStyle = defaultStyle.rightStyle = defaultStyle.leftStyle = 12;
		defaultStyle.topColor = defaultStyle.leftColor = new Color(224, 224, 224);
		defaultStyle.rightColor = defaultStyle.bottomColor = Color.darkGray;

		defaultBorder = new BoxSides();
		CssValue t = CssValue.create(500, 4, 1);
		// Only the left and right sides get this value; top and bottom stay unset. Only the label
		// constructor installs it as padding.
		defaultBorder.right = defaultBorder.left = t;

	}

	String label;
	Image currentImage;
	Image enabledImage;
	Image disabledImage;
	boolean pressed = false;
	int clickX;
	int clickY;

	/**
	 * creates a new button with a text label
	 */
	public CButton(String label) {
		this.label = label;
		setOpaque(true);
		padding = defaultBorder;
		initDefaults();
	}

	/**
	 * creates a new button with a single image
	 */
	public CButton(Image image) {
		this(image, image);
	}

	/**
	 * creates a new button with different images
	 */
	public CButton(Image enabled, Image disabled) {
		loadImages(enabled, disabled);
		initDefaults();
	}

	/**
	 * creates a new button with a single image
	 */
	public CButton(URL url) {
		// Failures while fetching the image are swallowed, which leaves the button without images.
		try {
			Image image = Toolkit.getDefaultToolkit().getImage(url);
			loadImages(image, image);
		} catch (Exception e) {
		}

		initDefaults();
	}

	/**
	 * creates a new button with different images
	 */
	public CButton(URL enabled, URL disabled) {
		try {
			Image enabledImage = Toolkit.getDefaultToolkit().getImage(enabled);
			Image disabledImage = Toolkit.getDefaultToolkit().getImage(disabled);
			loadImages(enabledImage, disabledImage);
		} catch (Exception e) {
		}

		initDefaults();
	}

	private void initDefaults() {
		margin = defaultMargins;

		background = Color.lightGray;
		border = defaultStyle;

		addListeners();
	}

	private void loadImages(Image enabled, Image disabled) {
		try {
			// waitForAll blocks the calling thread until both images finish loading; if it throws,
			// the image fields stay unset.
			MediaTracker mt = new MediaTracker(this);
			mt.addImage(enabled, 0);
			mt.addImage(disabled, 1);
			mt.waitForAll();
			enabledImage = enabled;
			disabledImage = disabled;
			currentImage = isEnabled() ? enabledImage : disabledImage;
		} catch (Exception e) {
		}
	}

	public void setLabel(String label) {
		this.label = label;
		repaint();
	}

	public String getActionCommand() {
		String command = super.getActionCommand();
		return (command == null) ? label : command;
	}

	protected void computePreferredSize() {
		Font f = getFont();
		FontMetrics metrics = getFontMetrics(f);
		int textAscent = metrics.getHeight();

		Dimension size;
		// An image, when present, wins over the label; with neither, the content is 10 by 10.
		if (currentImage != null) {
			size = new Dimension(currentImage.getWidth(this), currentImage.getHeight(this));
		} else if (label != null) {
			size = new Dimension(metrics.stringWidth(label), textAscent);
		} else {
			// no content specified
			size = new Dimension(10, 10);
		}

		if (margin != null) {
			margin.resolve(textAscent);

			size.width += margin.leftPixels + margin.rightPixels;
			size.height += margin.topPixels + margin.bottomPixels;
		}

		if (padding != null) {
			padding.resolve(textAscent);

			size.width += padding.leftPixels + padding.rightPixels;
			size.height += padding.topPixels + padding.bottomPixels;
		}

		// For example, a label 40 pixels wide with a 16-pixel font height and the default border,
		// ignoring margin and padding, gives 44 by 20.
		if (border != null) {
			size.width += border.leftWidth + border.rightWidth;
			size.height += border.topWidth + border.bottomWidth;
		}

		preferredSizeCache = size;
	}

	/**
	 * returns true if the button has an image that it wants to display
	 */
	public boolean hasImage() {
		return currentImage != null;
	}

	/**
	 * sets the image
	 */
	public void setImage(Image image) {
		currentImage = image;
		repaint();
	}

	public void setIcon(Image image) {
		setImage(image);
	}

	public void setEnabled(boolean b) {
		// This replaces any image set through setImage. A label-only button has null for both
		// images, so its currentImage becomes null.
		if (b)
			currentImage = enabledImage;
		else
			currentImage = disabledImage;
		repaint();
		super.setEnabled(b);
	}

	public int getClickX() {
		return clickX;
	}

	public int getClickY() {
		return clickY;
	}

	protected void paintBorder(Graphics g, int x, int y, int w, int h) {
		BorderSpec bd = null;
		// While pressed, the border is swapped for the inherited defaults spec only for the super
		// call and then restored, so the stored border is unchanged afterwards.
		if (pressed) {
			// reverse for illusion of pressed button
			bd = border;
			border = defaults;
		}

		super.paintBorder(g, x, y, w, h);

		if (pressed) {
			border = bd;
		}
	}

	/**
	 * draws the label horizontally centred in the given rectangle
	 */
	private void drawLabel(Graphics g, int x, int h, int w, int v) {
		// The parameter h receives the content top y from paintContent. Example: with w 100 and a
		// text width of 40, the label starts 30 pixels in, and its baseline sits one ascent below
		// the top.
		g.setFont(getFont());
		FontMetrics met = g.getFontMetrics();

		int _x = x + ((w - met.stringWidth(label)) >> 1);
		g.drawString(label, _x, h + met.getAscent());
	}

	/**
	 * paints the image or, without one, the text
	 */
	protected void paintContent(Graphics g, int x, int y, int w, int h) {
		// The image is scaled to fill the content rectangle.
		if (currentImage != null)
			g.drawImage(currentImage, x, y, w, h, null);
		else if (label != null) {
			g.setColor(getForeground());
			drawLabel(g, x, y, w, h);
		}
	}

	private void addListeners() {
		addMouseListener(new MouseAdapter() {

			// Presses on a disabled button are ignored; the press point is kept for getClickX and
			// getClickY.
			public void mousePressed(MouseEvent e) {
				if (isEnabled()) {
					pressed = true;
					clickX = e.getX();
					clickY = e.getY();
					repaint(0);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (isEnabled()) {
					pressed = false;
					repaint(0);
					// The command falls back to the label when no explicit action command was set.
					ActionEvent event = new ActionEvent(CButton.this, ActionEvent.ACTION_PERFORMED, getActionCommand());
					fireActionEvent(event);
				}
			}

		});
	}

}
