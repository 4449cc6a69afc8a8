package com.nostra13.universalimageloader.core.assist;

/**
 * An image size: a() is the width and b() the height.
 */
public class a {

    private final int a;
    private final int b;

    public a(int width, int height) {
        this.a = width;
        this.b = height;
    }

    public int a() {
        return a;
    }

    public int b() {
        return b;
    }
}
