package com.quavatec.html.embed;

/**
 * A box that fills the whole frame of its document: FramedBox gives it the viewer's size.
 */
public interface FrameContentBox {
}
