/*
 * Target width and height; ImageLoader resizes only when both exceed zero.
 */
package com.yixia.base.image;

public class ImageSize {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
