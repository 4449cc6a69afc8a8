// Stand-in for the maker's ad SDK: a set of ad sources (source id, online ad type).
package com.cs.bd.ad.params;

import java.util.ArrayList;
import java.util.List;

public class AdSet {
    public final List<AdType> adTypes;

    AdSet(List<AdType> adTypes) {
        this.adTypes = adTypes;
    }

    public static class AdType {
        public final int adSource;
        public final int onlineAdvType;

        public AdType(int adSource, int onlineAdvType) {
            this.adSource = adSource;
            this.onlineAdvType = onlineAdvType;
        }
    }

    public static class Builder {
        private final List<AdType> adTypes = new ArrayList<>();

        public Builder add(AdType adType) {
            adTypes.add(adType);
            return this;
        }

        public AdSet build() {
            return new AdSet(adTypes);
        }
    }
}
