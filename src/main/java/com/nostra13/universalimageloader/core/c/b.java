package com.nostra13.universalimageloader.core.c;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * Image target with no view. Size and scale type are fixed at creation, d() is null, and every
 * drawable or bitmap is accepted.
 */
public class b implements a {

    protected final String a;
    protected final com.nostra13.universalimageloader.core.assist.a b;
    protected final ViewScaleType c;

    /**
     * imageUri may be null or empty, but the size and scale type must not be.
     */
    public b(String imageUri, com.nostra13.universalimageloader.core.assist.a imageSize, ViewScaleType scaleType) {
        if (imageSize == null)
            throw new IllegalArgumentException("imageSize must not be null");
        if (scaleType == null)
            throw new IllegalArgumentException("scaleType must not be null");

        this.a = imageUri;
        this.b = imageSize;
        this.c = scaleType;
    }

    @Override
    public int a() {
        return b.a();
    }

    @Override
    public int b() {
        return b.b();
    }

    @Override
    public ViewScaleType c() {
        return c;
    }

    @Override
    public View d() {
        return null;
    }

    @Override
    public boolean e() {
        return false;
    }

    @Override
    public int f() {
        // Targets with the same URI share an id. With no URI, each instance gets its own identity
        // hash instead.
        return TextUtils.isEmpty(a) ? super.hashCode() : a.hashCode();
    }

    @Override
    public boolean a(Drawable drawable) {
        return true;
    }

    @Override
    public boolean a(Bitmap bitmap) {
        return true;
    }
}
