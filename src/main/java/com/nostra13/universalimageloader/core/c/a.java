package com.nostra13.universalimageloader.core.c;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * An image target: width a(), height b(), scale type c(), view d(), collected e(), id f(), and the
 * two setters that return whether the image was taken.
 */
public interface a {

    int a();

    int b();

    ViewScaleType c();

    View d();

    boolean e();

    int f();

    boolean a(Drawable drawable);

    boolean a(Bitmap bitmap);
}
