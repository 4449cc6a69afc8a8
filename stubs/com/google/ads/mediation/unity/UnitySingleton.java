// Stand-in for the AdMob Unity mediation adapter: initialises Unity Ads and passes its events to the delegates.
package com.google.ads.mediation.unity;

import android.app.Activity;

import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

public class UnitySingleton {
    private static final List<UnityAdapterDelegate> delegates = new ArrayList<>();
    private static UnityAdapterDelegate showingDelegate;

    public static boolean initializeUnityAds(UnityAdapterDelegate delegate, Activity activity, String gameId) {
        addUnityAdapterDelegate(delegate);
        UnityAds.initialize(activity, gameId, new UnityAds.IUnityAdsListener() {
            public void onUnityAdsStart(String placementId) {
                showingDelegate.onUnityAdsStart(placementId);
            }

            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                showingDelegate.onUnityAdsFinish(placementId, result);
            }
        });
        // Every delegate hears ready at once, without a load; in Unity Ads, readiness arrives
        // later through the listener once a placement loads.
        for (UnityAdapterDelegate d : new ArrayList<>(delegates)) {
            d.onUnityAdsReady(d.getPlacementId());
        }
        return true;
    }

    public static void addUnityAdapterDelegate(UnityAdapterDelegate delegate) {
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public static void setShowingAdapterDelegate(UnityAdapterDelegate delegate) {
        showingDelegate = delegate;
    }
}
