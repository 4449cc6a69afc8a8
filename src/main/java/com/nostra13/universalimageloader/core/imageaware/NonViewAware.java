/*
 * Keeps a URI, target size and scale type for a load with no view; width and height are read from
 * the stored ImageSize on each call, and the id comes from the URI.
 */
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * Image target with no view. Size and scale type are fixed at creation, getWrappedView() is null,
 * and every drawable or bitmap is accepted.
 */
public class NonViewAware implements ImageAware {

    protected final String imageUri;
    protected final ImageSize imageSize;
    protected final ViewScaleType scaleType;

    public NonViewAware(String imageUri, ImageSize imageSize, ViewScaleType scaleType) {
        // The getters dereference size and scale type, so both are checked here; imageUri may be
        // null or empty, which getId handles.
        if (imageSize == null)
            throw new IllegalArgumentException("imageSize must not be null");
        if (scaleType == null)
            throw new IllegalArgumentException("scaleType must not be null");

        this.imageUri = imageUri;
        this.imageSize = imageSize;
        this.scaleType = scaleType;
    }

    @Override
    public int getWidth() {
        return imageSize.getWidth();
    }

    @Override
    public int getHeight() {
        return imageSize.getHeight();
    }

    @Override
    public ViewScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public View getWrappedView() {
        return null;
    }

    @Override
    public boolean isCollected() {
        return false;
    }

    @Override
    public int getId() {
        // Targets with the same non-empty URI get the same id; a null or empty URI falls back to
        // this object's identity hash, so each such target has its own id.
        return TextUtils.isEmpty(imageUri) ? super.hashCode() : imageUri.hashCode();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        // The drawable is not kept anywhere.
        return true;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        return true;
    }
}
