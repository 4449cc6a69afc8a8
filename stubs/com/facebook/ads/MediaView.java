// Stand-in for Facebook Audience Network: shows a native ad's picture.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MediaView extends ImageView {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), this);
    }
}
