/*
 * Builds a data-only request from the buy channel with either an empty filter set or the preset ad
 * set, ignoring filterAdType. showWrapper accepts only type 2 and calls show() on whichever SDK
 * interstitial the wrapper holds, recording a toastMessage for two of them. Afterwards,
 * onWrapperShown asks the current GameActivity to suppress its resume ad.
 */
package com.welvinor.card.ad;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.params.AdSdkParamsBuilder;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.cs.bd.buychannel.BuyChannelApi;
import com.facebook.ads.InterstitialAd;
import com.mopub.mobileads.MoPubInterstitial;
import com.welvinor.card.solitairefree.GameActivity;
import com.welvinor.card.solitairefree.GameApplication;
import com.unity3d.player.UnityPlayer;

/**
 * Full-screen ad helper. Only type 2 is shown, and Facebook, AdMob and MoPub interstitials each
 * call their own show(). Nothing is hidden here, so hideWrapper returns false.
 */
class InterstitialAdHelper extends BaseAdHelper {

    @Keep
    public InterstitialAdHelper(final Context context, int moduleId, int buyChannelType) {
        super(context, moduleId, buyChannelType);
    }

    @Override
    protected void startLoad(int filterAdType) {
        Integer channel = BuyChannelApi.getBuyChannelBean(context).getBuyChannelId();
        // 构建获取广告参数bean
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(context, moduleId,
                GameApplication.getBuyChannel(),
                channel, moduleTag, this).isRequestData(true);
        if(mAdSet == null){
            AdSet.Builder adSetBuilder = new AdSet.Builder();
            builder.filterAdSourceArray(adSetBuilder.build());
        }else{
            builder.supportAdTypeArray(mAdSet);
        }
        // 调用拉取广告接口
        AdSdkApi.loadAdBean(builder.build());
    }

    @Override
    protected boolean showWrapper(int onlineAdvType, SdkAdSourceAdWrapper wrapper) {
        Object obj = wrapper.getAdObject();
        switch (onlineAdvType) {
            case 2:
                // The three SDK classes are checked in turn. An object of any other class, or any
                // type other than 2, returns false.
                if (obj instanceof InterstitialAd) {
                    Log.d("DWM", "BaseAdHelper.showAd: facebook fullscreen ad");
                    // toastMessage is set only for Facebook and AdMob; the MoPub branch leaves it
                    // unchanged.
                    toastMessage = "showAd: facebook";
                    ((InterstitialAd) obj).show();
                    return true;
                } else if (obj instanceof com.google.android.gms.ads.InterstitialAd) {
                    Log.d("DWM", "BaseAdHelper.showAd: admob fullscreen ad");
                    toastMessage = "showAd: admob";
                    ((com.google.android.gms.ads.InterstitialAd) obj).show();
                    return true;
                }else if(obj instanceof MoPubInterstitial){
                    ((MoPubInterstitial) obj).show();
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * A click causes no action in this helper.
     */
    @Override
    protected void onAdObjectClicked(Object obj) {
    }

    /**
     * UnityPlayer.currentActivity must be a GameActivity here. Any other activity makes the cast
     * throw ClassCastException, and a null one throws NullPointerException on the call.
     */
    @Override
    protected void onWrapperShown(SdkAdSourceAdWrapper wrapper) {
        ((GameActivity) UnityPlayer.currentActivity).suppressResumeAd();
    }

    @Override
    protected boolean hideWrapper(int onlineAdvType, SdkAdSourceAdWrapper wrapper) {
        return false;
    }
}
