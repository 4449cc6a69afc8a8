/*
 * Exposes rewarded-video calls to the Unity game code. Ad events go back as "AdManager"
 * HandleMessage results with codes 4313 to 4316. Every call into the manager is posted to the main
 * thread. The readiness query blocks the calling thread on a shared lock until the main thread
 * writes its answer. The bridge is also the manager's listener, so provider callbacks arrive here
 * and each rewarded close starts the next preload.
 */
package com.welvinor.card.ad.video;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welvinor.card.solitairefree.GameActivity;
import com.welvinor.card.solitairefree.GameApplication;
import com.welvinor.card.util.ResultCallback;
import com.unity3d.player.UnityPlayer;

/**
 * 提供给Unity的接口
 *
 */
public class RewardedVideoUnityBridge implements RewardVideoListener{
    private ResultCallback messageHandler;
    private final RewardVideoManager manager;

    final Object lock = new Object();
    /**
     * Answer slot for isRewardedVideoReady: 0 means not yet answered, 1 means ready and -1 means
     * not ready. It is volatile so the waiting thread sees the main thread's write.
     */
    private volatile int result;

    public RewardedVideoUnityBridge(Activity activity,ResultCallback messageHandler) {
        this.messageHandler = messageHandler;
        manager = new RewardVideoManager(activity,this);
    }

    /*
    * 供unity调用
    * */
    @Keep
    public boolean isRewardedVideoReady(){
        Log.i("RewardedVideo","isRewardVideoReady 1");
        // The reset comes before posting so an earlier answer is never returned. The wait loop
        // runs until the posted task changes the value.
        result = 0;
        GameApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The write happens under the lock and is followed by notify, which pairs with the
                // wait below so the waiting thread wakes only once result is set.
                synchronized (lock)
                {
                    result = manager.hasReadyVideo() ? 1 : -1;
                    lock.notify();
                }
            }
        });
        try {
            synchronized (lock)
            {
                // result is rechecked before each wait. This covers the task finishing before this
                // thread takes the lock, and any spurious wakeup.
                for (;;) {
                    if (result != 0) {
                        Log.i("RewardedVideo","isRewardVideoReady 2");
                        return result == 1;
                    }
                    lock.wait();
                }
            }
        } catch (InterruptedException ex) {
            // An interrupted wait answers false.
            Log.i("RewardedVideo","isRewardVideoReady 3");
            ex.printStackTrace();
        }
        return false;
    }

    @Keep
    public void preloadRewardedVideo(){
        GameApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                manager.preloadRewardVideos();
            }
        });
    }

    @Keep
    public void showRewardedVideo(){
        GameApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                manager.showRewardVideo();
            }
        });
    }

    @Override
    public void onAdLoaded(int sdkType, @Nullable String placementId) {
        // The ints are the SDK code and 0. The placement id is null for Unity Ads events.
        messageHandler.onResult("AdManager", "HandleMessage", 4313, sdkType, 0, placementId);
    }

    @Override
    public void onAdStarted(int sdkType, @Nullable String placementId) {
        ((GameActivity)UnityPlayer.currentActivity).suppressResumeAd();
        messageHandler.onResult("AdManager", "HandleMessage", 4314, sdkType, 0, placementId);
    }

    @Override
    public void onAdClosed(boolean isReward, int sdkType, @Nullable String placementId) {
        // The reward flag travels as 1 or 0 in the second int. Preloading right after the close
        // queues the next video.
        messageHandler.onResult("AdManager", "HandleMessage", 4315, sdkType, isReward ? 1 : 0, placementId);
        manager.preloadRewardVideos();
    }

    @Override
    public void onAdFailed(int sdkType, String error) {
        // The same message is sent whatever SDK or error caused it: both ints are 0 and the id is
        // empty.
        messageHandler.onResult("AdManager","HandleMessage",4316,0,0,"");
    }
}
