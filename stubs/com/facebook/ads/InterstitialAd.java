// Stand-in for Facebook Audience Network: a full-screen ad; showing it hands it to the given show callback.
package com.facebook.ads;

import android.content.Context;

import java.util.function.Consumer;

public class InterstitialAd {
    private final Consumer<Object> onShow;

    public InterstitialAd(Context context, Consumer<Object> onShow) {
        this.onShow = onShow;
    }

    public boolean show() {
        onShow.accept(this);
        return true;
    }
}
