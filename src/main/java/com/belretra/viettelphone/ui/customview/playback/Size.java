/*
 * Holds an immutable pixel width and height; ScaleManager reads the view and video dimensions from
 * two of these.
 */
package com.belretra.viettelphone.ui.customview.playback;

/**
 * A width and a height in pixels.
 */
public class Size {
    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
