// Stand-in for the maker's ad SDK: AdMob banner settings of a request.
package com.cs.bd.ad.sdk;

import com.google.android.gms.ads.AdSize;

public class AdmobAdConfig {
    public final AdSize adSize;

    public AdmobAdConfig(AdSize adSize) {
        this.adSize = adSize;
    }
}
