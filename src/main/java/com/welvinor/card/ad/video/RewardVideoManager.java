/*
 * Chooses among rewarded-video providers through a priority list of indices into a fixed provider
 * array, where slot 1 is Unity Ads and slot 4 is AdMob. The providers are built lazily on first
 * use. The "video_choices" preference can replace the priority list, but only when videos are
 * preloaded. Showing uses the first provider in priority order that is configured and ready.
 * Preloading asks every configured provider in the list to load.
 */
package com.welvinor.card.ad.video;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 视频广告管理器
 *
 */
public class RewardVideoManager {
    // 按优先级排列的广告 SDK 编号，对应 providers 数组的下标（1 为 Unity，4 为 AdMob）
    public static final int[] defaultChoices = new int[]{
            5,
            4,
            1,
    };
    /**
     * Built once by initProviders. Empty slots stay null and getProvider skips them.
     */
    private RewardVideoProvider[] providers;
    /**
     * This is replaced only in loadChoices, so hasReadyVideo and showRewardVideo use the defaults
     * until the first preload.
     */
    private int[] choices = defaultChoices;
    private SharedPreferences prefs;
    private Context context;
    private RewardVideoListener listener;
    public RewardVideoManager(Context context,RewardVideoListener videoListener){
        listener = videoListener;
        prefs = context.getApplicationContext().getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
        this.context = context;
    }
    /*
    * 按顺序创建视频广告
    * */
    private void initProviders() {
        if (providers == null) {
            // Array positions are the choice codes. Slots 0, 2, 3 and 5 are null, so the default
            // choice 5 resolves to no provider.
            providers = new RewardVideoProvider[]{
                    null,
                    new UnityRewardVideo( context, listener ),  //UnityAds
                    null,
                    null,
                    new AdmobRewardVideo(context, listener),   //AdMob
                    null,
            };
        }
    }

    private void loadChoices() {
        String arrayString = prefs.getString("video_choices", "");
        choices = parseChoices(arrayString);
        // A missing or empty preference parses to an empty array, which falls back to the
        // defaults. For example "4,1" gives {4,1}, which puts AdMob before Unity Ads.
        if (choices.length == 0) {
            choices = defaultChoices;
        }
    }

    /*
    * 显示视频广告
    * */
    public void showRewardVideo() {
        initProviders();
        RewardVideoProvider ready = findReadyProvider();  //返回已经准备好了的Provider，没有为null
        if (ready != null) {
            ready.showRewardVideo();
        }
    }

    /*
    * 检查是否有可用的视频广告
    * */
    public boolean hasReadyVideo() {
        initProviders();
        for(int c : choices) {
            RewardVideoProvider provider = getProvider(c);

            if (provider != null && provider.isRewardVideoReady()) {
                return true;
            }
        }
        return false;
    }

    /*
    * 加载视频广告
    * */
    public void preloadRewardVideos() {
        initProviders();
        loadChoices();
        for (int choice : choices) {
            RewardVideoProvider provider = getProvider(choice);
            if(provider != null){
                provider.preLoadRewardVideo();
            }
        }
    }

    /*
    * 返回已经准备好了的Provider
    * */
    private RewardVideoProvider findReadyProvider() {
        for (int choice : choices) {
            RewardVideoProvider provider = getProvider(choice);

            if (provider != null && provider.isRewardVideoReady()) {
                return provider;
            }
        }
        return null;
    }

    /*
     * 返回广告SDK对象
     * */
    private RewardVideoProvider getProvider(int index) {
        // Out-of-range codes from the preference are ignored rather than throwing. The providers
        // array must already exist, which every public method ensures through initProviders.
        if (index < 0 || index >= providers.length) {
            return null;
        }

        RewardVideoProvider provider = providers[index];
        // A provider without an SDK id is treated as absent, so it is never preloaded, checked or
        // shown.
        if (provider == null || !provider.isConfigured()) {
            return null;
        }

        return provider;
    }

    /**
     * Splits on commas without trimming. For example, "5,4,1" gives {5,4,1}. An entry such as " 4"
     * or "x" makes Integer.valueOf throw NumberFormatException to the caller.
     */
    public static int[] parseChoices(String text) {
        int n = text.length();
        int[] result;
        if (n > 0) {
            String[] split = text.split(",");
            result = new int[split.length];
            for (int i = 0; i < split.length; i++) {
                result[i] = Integer.valueOf(split[i]);
            }
        } else {
            result = new int[0];
        }
        return result;
    }
}
