// Stand-in for Google Mobile Ads: a native content ad.
package com.google.android.gms.ads.formats;

import java.util.List;
import java.util.function.Consumer;

public class NativeContentAd extends NativeAd {
    private final Image logo;

    /**
     * Built directly here; the SDK's class is abstract.
     */
    public NativeContentAd(String headline, String callToAction, List<Image> images, Image logo, Consumer<Object> onClick) {
        super(headline, callToAction, images, onClick);
        this.logo = logo;
    }

    public Image getLogo() {
        return logo;
    }
}
