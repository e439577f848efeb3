/*
 * Declares a single callback that takes a width and returns an int.
 */
package com.quavatec.html.embed;

public interface FrameSizer {
    int nextTabStop(int width);
}
