/*
 * Stand-in for the ZBar binding (scan/zbar, a JNI binding of the ZBar C library, which cannot run
 * here): a Y800 (8-bit luminance) image with its crop rectangle.
 */
package com.ci123.shop.mamidian.merchant.scan.zbar;

public class Image {
    final int width;
    final int height;
    byte[] data;
    int cropX;
    int cropY;
    int cropWidth;
    int cropHeight;

    public Image(int width, int height, String format) {
        if (!"Y800".equals(format)) {
            throw new IllegalArgumentException("only Y800 is supported: " + format);
        }
        this.width = width;
        this.height = height;
        this.cropWidth = width;
        this.cropHeight = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setCrop(int x, int y, int width, int height) {
        this.cropX = x;
        this.cropY = y;
        this.cropWidth = width;
        this.cropHeight = height;
    }
}
