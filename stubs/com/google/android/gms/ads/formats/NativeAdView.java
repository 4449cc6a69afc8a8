// Stand-in for Google Mobile Ads: a view holding a native ad and its asset views; its call-to-action view takes the ad's clicks.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    View headlineView;
    View imageView;
    View callToActionView;
    NativeAd nativeAd;

    NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        if (callToActionView != null) {
            callToActionView.setOnClickListener(v -> ad.onClick.accept(ad));
        }
    }
}
