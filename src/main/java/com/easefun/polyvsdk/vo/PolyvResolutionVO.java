package com.easefun.polyvsdk.vo;

/**
 * A video's width and height in pixels.
 */
public class PolyvResolutionVO {
    private final int width;
    private final int height;

    public PolyvResolutionVO(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
