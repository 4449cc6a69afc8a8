// Stand-in for the maker's ad SDK entry point: every load is filled at once on the main thread (AdMob native for the server's native modules).
package com.cs.bd.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cs.bd.ad.bean.AdInfoBean;
import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.params.AdSdkParamsBuilder;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.params.ClientParams;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class AdSdkApi {
    private static final String TAG = "AdSdkApi";
    /** Every show and click statistic, one line each ("show|click vmid adObjectClass tab"). */
    public static final List<String> statistics = Collections.synchronizedList(new ArrayList<String>());
    /** The virtual modules the ad server's own module setup serves as native ads: the game menu's. */
    private static final Set<Integer> nativeModules = Set.of(7757);
    private static boolean enableLog;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void initSDK(Context context, String processName, String userId, String googleId,
                               String channel, ClientParams params) {
        if (enableLog) {
            Log.d(TAG, "initSDK " + processName + " user=" + userId + " gaid=" + googleId + " channel=" + channel);
        }
    }

    public static void setGoogleAdvertisingId(Context context, String googleId) {
        Log.d(TAG, "setGoogleAdvertisingId " + googleId);
    }

    public static void setClientParams(Context context, ClientParams params) {
        Log.d(TAG, "setClientParams " + params);
    }

    public static void loadAdBean(final AdSdkParamsBuilder params) {
        Runnable fill = new Runnable() {
            public void run() {
                params.listener.onAdInfoFinish(true, fill(params));
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            fill.run();
        } else {
            new Handler(Looper.getMainLooper()).post(fill);
        }
    }

    private static AdModuleInfoBean fill(AdSdkParamsBuilder p) {
        final AdSdkManager.ILoadAdvertDataListener l = p.listener;
        Consumer<Object> shown = o -> {
            l.onAdShowed(o);
            l.onAdClosed(o);
        };
        boolean banner = p.admobAdConfig != null || p.facebookAdConfig != null;
        // The first source that fits: Facebook native (11) only serves banners.
        int source = 8;
        for (AdSet.AdType type : p.supportAdTypeArray == null ? List.<AdSet.AdType>of() : p.supportAdTypeArray.adTypes) {
            if (banner || type.adSource != 11) {
                source = type.adSource;
                break;
            }
        }
        boolean nativeAd = source == 11 || source == 8 && !banner && nativeModules.contains(p.virtualModuleId);
        Object ad;
        if (source == 11) {
            ad = new NativeAd(p.context, String.valueOf(p.virtualModuleId), l::onAdClicked);
        } else if (nativeAd) {
            ad = new NativeContentAd("Ad " + p.virtualModuleId, "Open", new ArrayList<>(), null, l::onAdClicked);
        } else if (banner) {
            ad = source == 2 ? new com.facebook.ads.AdView(p.context, p.facebookAdConfig.adSize)
                    : source == 39 ? new MoPubView(p.context) : new AdView(p.context, p.admobAdConfig.adSize);
            ((android.view.View) ad).setOnClickListener(l::onAdClicked);
        } else {
            ad = source == 2 ? new com.facebook.ads.InterstitialAd(p.context, shown)
                    : source == 39 ? new MoPubInterstitial(p.context, shown) : new InterstitialAd(p.context, shown);
        }
        int onlineAdvType = nativeAd ? 3 : banner ? 1 : 2;
        if (enableLog) {
            Log.d(TAG, "loadAdBean vmid=" + p.virtualModuleId + " source=" + source + " -> " + ad);
        }
        return new AdModuleInfoBean(2, new BaseModuleDataItemBean(p.virtualModuleId, onlineAdvType),
                new SdkAdSourceAdInfoBean(new ArrayList<>(Collections.singletonList(new SdkAdSourceAdWrapper(ad)))),
                new ArrayList<>(Collections.singletonList(new AdInfoBean())));
    }

    public static void sdkAdShowStatistic(Context context, BaseModuleDataItemBean moduleDataItemBean,
                                          SdkAdSourceAdWrapper wrapper, String tabCategory) {
        statistic("show", moduleDataItemBean, wrapper, tabCategory);
    }

    public static void sdkAdClickStatistic(Context context, BaseModuleDataItemBean moduleDataItemBean,
                                           SdkAdSourceAdWrapper wrapper, String tabCategory) {
        statistic("click", moduleDataItemBean, wrapper, tabCategory);
    }

    private static void statistic(String what, BaseModuleDataItemBean bean, SdkAdSourceAdWrapper wrapper, String tab) {
        String line = what + " " + bean.getVirtualModuleId() + " "
                + wrapper.getAdObject().getClass().getSimpleName() + " " + tab;
        Log.i(TAG, "statistic: " + line);
        statistics.add(line);
    }
}
