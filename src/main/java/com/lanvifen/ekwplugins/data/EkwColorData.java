/*
 * Colour components read from the page's JSON; red, green and blue stay 0 when absent, while alpha
 * starts at 255 through its field initializer.
 */
package com.lanvifen.ekwplugins.data;

/**
 * H5 传入的导航栏颜色，如 {"red":255,"green":255,"blue":255,"alpha":255}，各分量 0-255
 */
public class EkwColorData {

    private int red;
    private int green;
    private int blue;
    /**
     * 未给出时不透明
     */
    private int alpha = 255;

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public int getAlpha() {
        return alpha;
    }
}
