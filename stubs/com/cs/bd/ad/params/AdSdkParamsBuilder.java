// Stand-in for the maker's ad SDK: the parameters of one ad load.
package com.cs.bd.ad.params;

import android.content.Context;

import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.sdk.AdmobAdConfig;
import com.cs.bd.ad.sdk.FacebookAdConfig;

public class AdSdkParamsBuilder {
    public final Context context;
    public final int virtualModuleId;
    public final AdSdkManager.ILoadAdvertDataListener listener;
    public final AdmobAdConfig admobAdConfig;
    public final FacebookAdConfig facebookAdConfig;
    public final AdSet supportAdTypeArray;

    AdSdkParamsBuilder(Builder b) {
        context = b.context;
        virtualModuleId = b.virtualModuleId;
        listener = b.listener;
        admobAdConfig = b.admobAdConfig;
        facebookAdConfig = b.facebookAdConfig;
        supportAdTypeArray = b.supportAdTypeArray;
    }

    public static class Builder {
        private final Context context;
        private final int virtualModuleId;
        private final AdSdkManager.ILoadAdvertDataListener listener;
        private AdmobAdConfig admobAdConfig;
        private FacebookAdConfig facebookAdConfig;
        private AdSet supportAdTypeArray;

        public Builder(Context context, int virtualModuleId, String buyChannel, Integer channelId,
                       String tabCategory, AdSdkManager.ILoadAdvertDataListener listener) {
            this.context = context;
            this.virtualModuleId = virtualModuleId;
            this.listener = listener;
        }

        public Builder admobAdConfig(AdmobAdConfig config) {
            admobAdConfig = config;
            return this;
        }

        public Builder facebookAdConfig(FacebookAdConfig config) {
            facebookAdConfig = config;
            return this;
        }

        public Builder supportAdTypeArray(AdSet adSet) {
            supportAdTypeArray = adSet;
            return this;
        }

        public Builder filterAdSourceArray(AdSet adSet) {
            return this;
        }

        public Builder appMonetApplicationId(String id) {
            return this;
        }

        public Builder isRequestData(boolean requestData) {
            return this;
        }

        public AdSdkParamsBuilder build() {
            return new AdSdkParamsBuilder(this);
        }
    }
}
