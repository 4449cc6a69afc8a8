// Stand-in for Google Mobile Ads: gives the one rewarded video ad of the app.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd() {
                private RewardedVideoAdListener listener;
                private boolean loaded;

                public void setRewardedVideoAdListener(RewardedVideoAdListener l) {
                    listener = l;
                }

                // Loading always succeeds at once and calls onRewardedVideoAdLoaded synchronously
                // here, unlike the SDK, which loads over the network and may fail.
                public void loadAd(String adUnitId, AdRequest request) {
                    loaded = true;
                    listener.onRewardedVideoAdLoaded();
                }

                public boolean isLoaded() {
                    return loaded;
                }

                public void show() {
                    if (!loaded) {
                        return;
                    }
                    loaded = false;
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoStarted();
                    listener.onRewarded(new RewardItem() {
                    });
                    listener.onRewardedVideoAdClosed();
                }
            };
        }
        return rewardedVideoAd;
    }
}
