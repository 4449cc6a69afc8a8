// Stand-in for Google Mobile Ads: a native app-install ad.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public class NativeAppInstallAd extends NativeAd {
    private final Image icon;
    private final VideoController videoController;

    public NativeAppInstallAd(String headline, String callToAction, List<Image> images, Image icon,
                              VideoController videoController) {
        super(headline, callToAction, images);
        this.icon = icon;
        this.videoController = videoController;
    }

    public Image getIcon() {
        return icon;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
