package com.welvinor.card.ad.video;

/**
 * One reward-video SDK, as RewardVideoManager picks among them.
 */
public abstract class RewardVideoProvider {

    boolean loading;
    int retryCount;

    public abstract boolean isRewardVideoReady();

    public abstract void showRewardVideo();

    public abstract void preLoadRewardVideo();

    abstract boolean isConfigured();
}
