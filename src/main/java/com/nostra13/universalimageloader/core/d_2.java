package com.nostra13.universalimageloader.core;

/**
 * Holds the image loader's log tag, read by the logger b.c.
 */
public class d_2 {

    public static final String a_4 = "ImageLoader";
}
