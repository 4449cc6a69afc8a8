// Stand-in for Unity Ads: every placement is ready once initialised; a show starts and finishes COMPLETED.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    public enum PlacementState {}

    public enum FinishState { COMPLETED }

    public enum UnityAdsError {}

    public interface IUnityAdsListener {
        void onUnityAdsStart(String placementId);

        void onUnityAdsFinish(String placementId, FinishState result);
    }

    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener l) {
        listener = l;
    }

    public static boolean isInitialized() {
        return listener != null;
    }

    /**
     * Any placement is ready once initialised here; Unity Ads waits until that placement's ad has
     * loaded.
     */
    public static boolean isReady(String placementId) {
        return isInitialized();
    }

    public static void show(Activity activity, String placementId) {
        if (listener != null) {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
    }
}
