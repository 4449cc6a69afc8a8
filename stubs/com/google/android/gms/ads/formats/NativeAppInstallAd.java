// Stand-in for Google Mobile Ads: a native app-install ad.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;
import java.util.function.Consumer;

public class NativeAppInstallAd extends NativeAd {
    private final Image icon;
    private final VideoController videoController;

    /**
     * Built directly here; in the SDK this class is abstract.
     */
    public NativeAppInstallAd(String headline, String callToAction, List<Image> images, Image icon,
                              VideoController videoController, Consumer<Object> onClick) {
        super(headline, callToAction, images, onClick);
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
