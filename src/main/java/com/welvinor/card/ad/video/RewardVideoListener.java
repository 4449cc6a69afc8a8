package com.welvinor.card.ad.video;

import android.support.annotation.Nullable;

/**
 * What a reward-video provider reports; sdkType is the provider's slot number.
 */
public interface RewardVideoListener {

    void onAdLoaded(int sdkType, @Nullable String placementId);

    void onAdStarted(int sdkType, @Nullable String placementId);

    void onAdClosed(boolean isReward, int sdkType, @Nullable String placementId);

    void onAdFailed(int sdkType, String error);
}
