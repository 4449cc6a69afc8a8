// Stand-in for MoPub: a full-screen ad; showing it hands it to the given show callback.
package com.mopub.mobileads;

import android.content.Context;

import java.util.function.Consumer;

public class MoPubInterstitial {
    private final Consumer<Object> onShow;

    public MoPubInterstitial(Context context, Consumer<Object> onShow) {
        this.onShow = onShow;
    }

    public boolean show() {
        onShow.accept(this);
        return true;
    }
}
