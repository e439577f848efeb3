/*
 * Abstract Image subtype that adds only the Serializable marker and declares no members.
 */
package utils;

import java.awt.Image;
import java.io.Serializable;

public abstract class MyImage extends Image implements Serializable {
}
