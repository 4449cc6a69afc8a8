/*
 * Adapts the AdMob rewarded-video SDK to the provider contract that the manager uses. Every event
 * goes to the listener with SDK code 4 and the ad unit id. The constructor resolves the unit id
 * and registers this object on the shared ad instance. preLoad requests an ad, and the load
 * callbacks clear the inherited loading flag. A reward earned during playback is reported only
 * when the ad closes. A failed load retries through preLoad up to three times in a row, counted in
 * the inherited retryCount.
 */
package com.welvinor.card.ad.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.ref.WeakReference;

/**
 * Admob 视频广告
 *
 */
public class AdmobRewardVideo extends RewardVideoProvider implements RewardedVideoAdListener {

    private RewardVideoListener listener;
    private RewardedVideoAd rewardedVideoAd;
    private AdRequest adRequest;
    private WeakReference<Context> contextRef;
    private String adUnitId = "";
    /**
     * Set by onRewarded and read in onRewardedVideoAdClosed, so a close is reported only after the
     * SDK granted a reward.
     */
    private boolean rewardPending;

    public AdmobRewardVideo(Context context, RewardVideoListener listener) {
        this.listener = listener;
        contextRef = new WeakReference<>(context);
        initSdk(contextRef.get());
    }

    @Override
    public boolean isRewardVideoReady() {
        // If the package lookup in initSdk failed, the ad stays null and nothing counts as ready.
        if (rewardedVideoAd != null) {
            return rewardedVideoAd.isLoaded();
        }
        return false;
    }

    @Override
    public void showRewardVideo() {
        rewardedVideoAd.show();
    }

    @Override
    public void preLoadRewardVideo() {
        // No request is made when an ad is already loaded or a request is in flight. The loaded
        // and failed callbacks both clear loading, which lets the next request through.
        if (rewardedVideoAd != null && !rewardedVideoAd.isLoaded() && !loading) {
            loading = true;
            rewardedVideoAd.loadAd(adUnitId, adRequest);
        }
    }

    @Override
    boolean isConfigured() {
        // This stays empty until initSdk reads the manifest. A null from the metadata or from the
        // preferences also counts as unconfigured, so the manager skips this provider.
        return adUnitId != null && !adUnitId.isEmpty();
    }

    private void initSdk(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            adUnitId = info.metaData.getString("admob.rewardedvideoid");
            SharedPreferences prefs = context.getSharedPreferences("Solitaire",Context.MODE_PRIVATE);
            // The "video_id_prefix4" preference overrides the manifest id when it is present. A
            // missing key keeps the manifest value.
            adUnitId = prefs.getString("video_id_prefix4",adUnitId);
            Log.d("reward_video","initAdmobSDk: ID = " + adUnitId );
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            adRequest = new AdRequest.Builder().build();
            rewardedVideoAd.setRewardedVideoAdListener(this);

        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup fails, the unit id stays empty and the ad stays null, which leaves
            // the provider unconfigured.
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        loading = false;
        // A successful load ends a run of failures, so later failures get three fresh retries.
        retryCount = 0;
        listener.onAdLoaded(4 ,adUnitId);
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {
        listener.onAdStarted(4 ,adUnitId);
        // Any reward flag left from an earlier playback is cleared, so only a reward granted
        // during this video counts.
        rewardPending = false;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A close without a reward sends no callback, so the listener hears only about rewarded
        // closes.
        if (rewardPending) {
            listener.onAdClosed(true ,4 ,adUnitId);
            rewardPending = false;
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewardPending = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        loading = false;
        // preLoad runs before the counter increments. With retryCount at 0, 1 or 2, the failure
        // retries and is reported. The fourth failure in a row is silent until a successful load
        // resets the count.
        if(retryCount < 3){
            this.preLoadRewardVideo();
            retryCount++;
            if (listener != null) {
                String error = errorCode + "";
                listener.onAdFailed(4 , error);
            }
        }
    }
}
