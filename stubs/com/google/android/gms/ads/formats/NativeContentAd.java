// Stand-in for Google Mobile Ads: a native content ad.
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeContentAd extends NativeAd {
    private final Image logo;

    public NativeContentAd(String headline, String callToAction, List<Image> images, Image logo) {
        super(headline, callToAction, images);
        this.logo = logo;
    }

    public Image getLogo() {
        return logo;
    }
}
