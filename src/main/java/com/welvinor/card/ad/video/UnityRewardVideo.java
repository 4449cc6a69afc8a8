/*
 * Adapts Unity Ads, through the mediation adapter's singleton, to the provider contract. Events go
 * to the listener with SDK code 1 and a null placement id. The constructor reads the game id and
 * the placement id. It then initializes Unity Ads, or only registers the delegate when the SDK is
 * already initialized. One delegate object receives the SDK events. Ready becomes loaded, start
 * becomes started, a completed finish for this placement becomes a rewarded close, and errors
 * become failures. Readiness is asked of Unity Ads directly for the stored placement.
 */
package com.welvinor.card.ad.video;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.ads.mediation.unity.UnityAdapterDelegate;
import com.google.ads.mediation.unity.UnitySingleton;
import com.unity3d.ads.UnityAds;

import java.lang.ref.WeakReference;

/**
 * Unity 视频广告
 *
 */
public class UnityRewardVideo extends RewardVideoProvider {

    private RewardVideoListener listener;
    /**
     * The context is cast to Activity, so any other Context makes the constructor throw
     * ClassCastException. The bridge supplies an Activity through the manager.
     */
    private WeakReference<Activity> ctxRef;
    private String gameId = "";
    private String placementId = "";

    public UnityRewardVideo(Context context, RewardVideoListener listener) {
        this.listener = listener;
        ctxRef = new WeakReference<>((Activity) context);
        initUnity( ctxRef.get());
    }

    @Override
    public boolean isRewardVideoReady() {
        // This check is not gated on isConfigured. The manager's getProvider filters out
        // unconfigured providers first.
        return UnityAds.isReady(placementId);
    }

    @Override
    public void showRewardVideo() {
        Activity activity = ctxRef.get();

        UnitySingleton.setShowingAdapterDelegate(adapterDelegate);
        UnityAds.show(activity, placementId);
    }

    @Override
    public void preLoadRewardVideo() {
        // No load call is made here. A placement that is already ready is reported at once through
        // the delegate; otherwise the delegate is registered so it can be told later.
        if (isRewardVideoReady() ) {
            adapterDelegate.onUnityAdsReady(placementId);
        } else {
            UnitySingleton.addUnityAdapterDelegate(adapterDelegate);
        }
    }

    @Override
    boolean isConfigured() {
        // Bundle.getInt yields 0 for a missing key, which becomes "0", so "0" also counts as
        // unconfigured.
        return gameId != null && !gameId.isEmpty() && !gameId.equals("0");
    }

    private void initUnity(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            gameId = String.valueOf(info.metaData.getInt("unity.gameid"));
            placementId = info.metaData.getString("unity.rewardedvideo.placementid");
            SharedPreferences prefs = activity.getSharedPreferences("Solitaire",Context.MODE_PRIVATE);
            // The "video_id_prefix1" preference, when set, overrides the manifest game id as a
            // string.
            gameId = prefs.getString("video_id_prefix1",gameId);
            Log.d("reward_video","initUnity: ID = " + gameId );
            // Unity Ads is touched only when a usable game id exists. If the SDK is already
            // initialized, only the delegate is added.
            if (isConfigured()) {
                if (UnityAds.isInitialized()) {
                    UnitySingleton.addUnityAdapterDelegate(adapterDelegate);
                } else {
                    UnitySingleton.initializeUnityAds(adapterDelegate, activity ,gameId);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup leaves the game id empty, so isConfigured is false and the manager
            // ignores this provider.
            e.printStackTrace();
        }
    }

    private UnityAdapterDelegate adapterDelegate = new UnityAdapterDelegate() {
        @Override
        public void onUnityAdsPlacementStateChanged(String placement, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

        }

        @Override
        public void onUnityAdsReady(String placement) {
            // Any ready placement is reported, not only this provider's, and the placement id is
            // always sent as null.
            if(listener != null){
                listener.onAdLoaded(1,null);
            }
        }

        @Override
        public void onUnityAdsStart(String placement) {
            if( listener != null){
                listener.onAdStarted(1,null);
            }
        }

        @Override
        public void onUnityAdsFinish(String placement, UnityAds.FinishState finishState) {
            // Only a completed finish for this provider's placement counts as rewarded. Skipped or
            // errored finishes send no close. Every finish still calls preLoadRewardVideo to
            // report or await the next ad.
            if (finishState == UnityAds.FinishState.COMPLETED && placement.equals(this.getPlacementId()) && listener != null) {
                listener.onAdClosed(true,1,null);
            }
            preLoadRewardVideo();
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            if (listener != null) {
                // Only the message text is passed on. The UnityAdsError value is dropped.
                listener.onAdFailed(1,message);
            }
        }

        @Override
        public void onUnityAdsClick(String placement) {
        }

        @Override
        public String getPlacementId() {
            return placementId;
        }

    };
}
