/*
 * Keeps one ad SDK setup for the app and a per-module table of BaseAdHelper objects that do the
 * loading and showing. initSdk and setGoogleAdId are static and synchronized, and the sdkInited
 * flag they set is the one helpers poll before they start a load, so helpers created early wait
 * for it. The instance methods look a helper up by module id, build it through BaseAdHelper.create
 * on first use, and hand the call to it. handleAdSources replaces the source list of helpers that
 * already exist and reloads them.
 */
package com.welvinor.card.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.params.ClientParams;
import com.cs.statistic.StatisticsManager;
import com.welvinor.card.solitairefree.GameApplication;

public class AdManager {
    /** 为测试方便 true=显示广告可见的Toast. */
    public static boolean showDebugToast;

    /**
     * Checked first by each instance ad method; when false they return at once, with null or false
     * where a value is expected.
     */
    private boolean enabled = true;
    private Context context;
    private static AdManager instance;
    /**
     * One helper per module id, created lazily with buy-channel type 2; release drops the instance
     * and this table with it.
     */
    private SparseArray<BaseAdHelper> helpers = new SparseArray<BaseAdHelper>();
    /**
     * Volatile because BaseAdHelper's retry task reads it without taking the lock that is held
     * while it is set.
     */
    static volatile boolean sdkInited = false;
    /**
     * A valid id passed to setGoogleAdId before initSdk runs is kept here, and initSdk then uses
     * it instead of asking GameApplication.
     */
    private static volatile String googleAdId;

    public static synchronized void initSdk(Context context) {
        // Runs once; later calls return without touching the SDK.
        if (sdkInited) {
            return;
        } else {
            AdSdkApi.setEnableLog(false);

            if (googleAdId == null) {
                googleAdId = GameApplication.getAdvertisingId(context);
            }

            // The upgrade time defaults to 0 when the key was never stored.
            SharedPreferences pref = context.getSharedPreferences(
                    "Solitaire", Context.MODE_PRIVATE);
            long upgradeTime = pref.getLong(
                    "long_abtest_upgrade_time", 0);

            ClientParams params = new ClientParams(
                    GameApplication.getBuyChannel(), upgradeTime,
                    GameApplication.isNewUser());
            AdSdkApi.initSDK(context, context.getPackageName(),
                    StatisticsManager.getUserId(context.getApplicationContext()),
                    googleAdId, "200", params);

            Log.d("DWM", "AdManager.initSdk: done, googleAdId=" + googleAdId);

            // Set only after AdSdkApi.initSDK returns, so helpers never start loading before that
            // call has been made, and a throwing call leaves the next initSdk free to try again.
            sdkInited = true;
        }
    }

    /**
     * The next getInstance builds a new manager with an empty helper table and whatever context it
     * is given.
     */
    public static void release() {
        instance = null;
    }

    public static synchronized void setGoogleAdId(Context context, String googleAdId) {
        // Invalid, empty or unchanged ids are ignored, so repeated reports of the same id cause no
        // SDK call.
        if (!GameApplication.isValidAdvertisingId(googleAdId) || TextUtils.isEmpty(googleAdId)
                || googleAdId.equals(AdManager.googleAdId)) {
            return;
        }
        Log.d("DWM", "AdManager.setGoogleAdId: googleAdId=" + AdManager.googleAdId + " -> " + googleAdId
                + " sdkInit=" + sdkInited);
        AdManager.googleAdId = googleAdId;
        // Before init the id is only stored, and initSdk passes it on later.
        if (sdkInited) {
            AdSdkApi.setGoogleAdvertisingId(context, AdManager.googleAdId);
        }
    }

    /**
     * Unlike initSdk, the buy channel comes from the caller; useFrom must be non-null because its
     * toString is taken.
     */
    public static void updateClientParams(Context context, String buyChannel, Integer useFrom) {
        SharedPreferences pref = context.getSharedPreferences(
                "Solitaire", Context.MODE_PRIVATE);
        long upgradeTime = pref.getLong(
                "long_abtest_upgrade_time", 0);
        ClientParams params = new ClientParams(
                buyChannel, upgradeTime, GameApplication.isNewUser());
        params.setUseFrom(useFrom.toString());
        AdSdkApi.setClientParams(context, params);
    }

    private AdManager(Context context) {
        this.context = context;
    }

    /**
     * Not synchronized, and keeps the first context passed in; later contexts are ignored until
     * release clears the instance.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    public void loadAd(int moduleId, int nextModuleId) {
        if (!enabled) {
            return;
        }

        BaseAdHelper helper = helpers.get(moduleId);
        if (helper == null) {
            // create throws for a module id that has no registered helper class.
            helper = BaseAdHelper.create(context, moduleId, 2);
            helpers.put(moduleId, helper);
        }
        helper.loadAdBean(nextModuleId);
    }

    public void showAd(int moduleId, int nextModuleId) {
        if (!enabled) {
            return;
        }

        BaseAdHelper helper = helpers.get(moduleId);
        // On the first request for a module nothing is shown: the helper is only created and told
        // to load, and a later showAd call shows it.
        if (helper == null) {
            helper = BaseAdHelper.create(context, moduleId, 2);
            helpers.put(moduleId, helper);
            helper.load();
        } else {
            helper.showAd(nextModuleId);
        }
    }

    public Object getAdObject(int moduleId){
        if(!enabled){
            return null;
        }

        BaseAdHelper helper = helpers.get(moduleId);
        // Same lazy path as showAd, so the first call for a module starts a load and returns null.
        if(helper == null){
            helper = BaseAdHelper.create(context, moduleId, 2);
            helpers.put(moduleId,helper);
            helper.load();
        }
        else {
            return helper.getAdObject();
        }
        return null;
    }

    /**
     * Hands off to the helper's hideAd. A module that has no helper yet is ignored.
     */
    public void closeAd(int moduleId) {
        if (!enabled) {
            return;
        }

        BaseAdHelper helper = helpers.get(moduleId);
        if (helper != null) {
            helper.hideAd();
        }
    }
    public boolean isAdReady(int moduleId) {
        if (!enabled) {
            return false;
        }

        BaseAdHelper helper = helpers.get(moduleId);
        // True once the helper holds ad info, even before any image has arrived; a module never
        // loaded reports false without a helper being created.
        return helper != null && helper.hasAdBean();
    }

    public void handleAdSources(String[] cmds) {
        // cmds: [command, moduleId, sources, moduleId, sources, ...]
        for (int i = 1; i + 1 < cmds.length; i += 2) {
            // A non-numeric id throws NumberFormatException out of the loop, leaving the pairs
            // before it already applied.
            int moduleId = Integer.valueOf(cmds[i]);
            BaseAdHelper helper = helpers.get(moduleId);
            // Modules with no helper yet are skipped, so their sources are not kept for later.
            if (helper != null) {
                String[] sources = cmds[i + 1].split(",");
                AdSet.Builder builder = new AdSet.Builder();
                for (String srcName : sources) {
                    // Unknown names add nothing; if none match, an empty set is built and still
                    // applied.
                    switch (srcName) {
                        case "fb":
                            // "fb" adds two types, so "fb,admob" yields three entries in the order
                            // 11, 2, 8.
                            builder.add(new AdSet.AdType(11, -1));
                            builder.add(new AdSet.AdType(2, -1));
                            break;
                        case "admob":
                            builder.add(new AdSet.AdType(8, -1));
                            break;
                        case "mopub":
                            builder.add(new AdSet.AdType(39, -1));
                            break;
                    }
                }

                helper.setAdSet(builder.build());
                // Reloading makes the new set take effect; it resets the helper's state and drops
                // any info it already held.
                helper.load();
            }
        }
    }
}
