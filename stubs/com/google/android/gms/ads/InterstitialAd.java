// Stand-in for Google Mobile Ads: a full-screen ad; showing it hands it to the given show callback.
package com.google.android.gms.ads;

import android.content.Context;

import java.util.function.Consumer;

public class InterstitialAd {
    private final Consumer<Object> onShow;

    public InterstitialAd(Context context, Consumer<Object> onShow) {
        this.onShow = onShow;
    }

    public void show() {
        onShow.accept(this);
    }
}
