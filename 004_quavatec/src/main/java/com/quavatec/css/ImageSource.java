package com.quavatec.css;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

/**
 * A background image: its source (an absolute URL, plain or as url(...)),
 * the loaded image, its size (-1 until known), repeat and position. A position
 * is a percentage (offsetX/Y, fitting the image into the box), or with
 * x/yIsRelative set a length in pixels x 100.
 */
public class ImageSource {

    String source;
    public Image image;
    public int width = -1, height = -1;
    public int offsetX, offsetY;
    public boolean xIsRelative, yIsRelative;
    int repeat = 33;

    public ImageSource(String source) {
        setSource(source);
    }

    public void setSource(String source) {
        this.source = CssValues.parenthesisContent(source);
    }

    public void loadImage(ImageObserver observer) {
        releaseImage();
        try {
            image = Toolkit.getDefaultToolkit().createImage(new URL(source));
        } catch (Exception e) {
            return;
        }
        width = image.getWidth(observer);
        height = image.getHeight(observer);
        Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, observer);
    }

    /** Reads background-repeat and the background position. */
    public void loadProperties(PropertyMap props) {
        CssValue v = props.getEntry(CssConstants.KEY_BACKGROUND_REPEAT);
        if (v != null)
            repeat = v.getValue();
        if ((v = props.getEntry(CssConstants.KEY_BG_POS_X)) != null) {
            xIsRelative = v.getType() != 1;
            offsetX = xIsRelative ? CssValues.resolveLength(v, 0) * 100 : v.getValue();
        }
        if ((v = props.getEntry(CssConstants.KEY_BG_POS_Y)) != null) {
            yIsRelative = v.getType() != 1;
            offsetY = yIsRelative ? CssValues.resolveLength(v, 0) * 100 : v.getValue();
        }
    }

    public void releaseImage() {
        if (image != null)
            image.flush();
        image = null;
        width = height = -1;
    }

    public boolean isRepeatX() {
        return repeat == 33 || repeat == 34;
    }

    public boolean isRepeatY() {
        return repeat == 33 || repeat == 35;
    }
}
