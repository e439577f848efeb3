package com.quavatec.html.embed;

public interface FrameSizer {
    int getSizeFor(int width);
}
