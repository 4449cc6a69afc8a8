// Stand-in for the AdMob Unity mediation adapter: a listener for one Unity Ads placement.
package com.google.ads.mediation.unity;

import com.unity3d.ads.UnityAds;

public interface UnityAdapterDelegate {
    void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState,
                                         UnityAds.PlacementState newState);

    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);

    void onUnityAdsClick(String placementId);

    String getPlacementId();
}
