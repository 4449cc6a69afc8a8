// Stand-in for Google Mobile Ads: what the native ad kinds share, and their image type.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.function.Consumer;

public abstract class NativeAd {
    private final String headline;
    private final String callToAction;
    private final List<Image> images;
    final Consumer<Object> onClick;

    NativeAd(String headline, String callToAction, List<Image> images, Consumer<Object> onClick) {
        this.headline = headline;
        this.callToAction = callToAction;
        this.images = images;
        this.onClick = onClick;
    }

    public String getHeadline() {
        return headline;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * Does nothing in this stub, unlike the SDK, where destroy releases the ad's resources.
     */
    public void destroy() {
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
