/*
 * Fetches A/B test configurations for several game features, parses each answer and keeps the
 * results in the "Solitaire" SharedPreferences and in static fields. Each fetch method passes a
 * feature-specific ConfigCallback to requestAbTestConfig, which builds a service from device and
 * upgrade data and calls its a method with that callback. The callback's a(String) parses the
 * response, and only a 200 status reaches onConfigReceived; a status other than 200 or 400
 * re-sends the request later. The getters read the static fields and load them from preferences on
 * first use, so a fetch and a getter share both the field and the stored key.
 */
package com.welvinor.card.outside;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.cpcphone.abtestcenter.AbtestCenterService;
import com.cpcphone.abtestcenter.exception.ParamException;
import com.cs.utils.net.request.THttpRequest;
import com.welvinor.card.solitairefree.GameApplication;
import com.welvinor.card.statistics.StatisticsUploader;
import com.welvinor.card.store.InnerStoreConstants;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Static-only holder; the public constructor is never needed by the shown code because every
 * member is static.
 */
public class AbtestSdk {
    public static final String TAG = "AbtestSdk";
    /**
     * appId and productId are passed unchanged to the service builder for every request.
     */
    public static int appId = 266;
    public static int productId = 357;
    /**
     * Shared by every fetchVideoChoices call for the life of the process and never reset in the
     * shown code.
     */
    private static int retryCount = 0;
    private static String AD_LAYOUT_KEY = "ad_layout";
    private static String SORT_KEY_PREFIX = "sort";
    private static String TIME_SPLIT_KEY = "time_split";
    /**
     * -2 means "not read from preferences yet"; -1 means "no delay configured". The getter treats
     * only -2 as unread, so a -1 from the server stays cached.
     */
    private static volatile int botBannerDelay = -2;
    /**
     * -1 means "not read yet"; isMiniWindowEnabled then loads the stored value, which defaults to
     * 1 (enabled).
     */
    private static volatile int miniWindowSwitch = -1;
    /**
     * Both gift-box switches use -1 as "unknown". They are read and written only while holding
     * switchLock, so the fetch and the getters see a consistent pair.
     */
    private static int autoCollectSwitch = -1;
    private static int giftBoxSwitch = -1;
    private static String VIDEO_SOURCE_KEY = "video_source";
    private static String VIDEO_ID_KEY = "video_id";
    private static String THEME_STORE_ID_KEY = "theme_store_id";
    private static String THEME_STORE_VIRTUAL_ID_KEY = "theme_store_virtual_id";
    private static String THEME_STORE_ALL_ID_KEY = "theme_store_all_id";
    private static String THEME_STORE_HOT_ID_KEY = "theme_store_hot_id";
    private static String THEME_STORE_NEW_ID_KEY = "theme_store_new_id";
    /**
     * null means preferences have not been read yet. An empty string means nothing is configured,
     * and the getter turns that into null.
     */
    private static volatile String winnableBackdrops;
    private static final Object switchLock = new Object();
    private static final Object lock = new Object();

    public AbtestSdk() {
    }

    /**
     * Stores one video ID per video source. For example, {"video_source":"2","video_id":"abc"}
     * writes "abc" under the key "video_id_prefix2". An empty answer writes nothing and keeps the
     * IDs stored earlier.
     */
    public static void fetchVideoIdConfig(final Context context, String channel) {
        requestAbTestConfig(context, 376, channel, new ConfigCallback() {
            @Override
            protected void onConfigReceived(JSONArray cfgs, int filterId, int abtestId) throws JSONException {
                Log.i("reward_video", "cfgs = " + cfgs);
                SharedPreferences sp = context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                if(cfgs.length() <= 0) {
                    Log.d("reward_video", "getVideoIdConfig: 未能取到视频ID配置");
                } else {
                    // Statistics are uploaded only when at least one config entry came back.
                    StatisticsUploader.getInstance(context).upload19Statistics(GameApplication.isNewUser(), abtestId);
                    for(int i = 0; i < cfgs.length(); ++i) {
                        JSONObject cfg = (JSONObject)cfgs.opt(i);
                        // Entries that are not objects, or that lack video_source, are skipped. A
                        // missing video_id is stored as the empty string that optString returns.
                        if(cfg != null && cfg.has(AbtestSdk.VIDEO_SOURCE_KEY)) {
                            String videoSource = cfg.optString(AbtestSdk.VIDEO_SOURCE_KEY);
                            String videoId = cfg.optString(AbtestSdk.VIDEO_ID_KEY);
                            editor.putString("video_id_prefix" + videoSource, videoId);
                            Log.d("reward_video", "onGetABConfig: GameDataDef.SP_KEY_VIDEO_ID_PREFIX + videoSource = video_id_prefix" + videoSource);
                            Log.d("reward_video", "getVideoIdConfig: 取得视频ID配置， VIDEO_SOURCE = " + videoSource + "， VIDEO_ID = " + videoId);
                        }
                    }

                    // One commit for all sources, so the editor writes all of them together after
                    // the loop.
                    editor.commit();
                }
            }
        });
    }

    /**
     * At most three requests are sent in a process, for retryCount values 0, 1 and 2. Calls with
     * an empty channel return before the counter is raised, so they do not use up an attempt.
     */
    public static void fetchVideoChoices(final Context context, String channel) {
        if(retryCount <= 2) {
            if (!TextUtils.isEmpty(channel)) {
                ++retryCount;
                requestAbTestConfig(context, 178, channel, new ConfigCallback() {
                    @Override
                    protected void onConfigReceived(JSONArray cfgs, int filterId, int abtestId) throws JSONException {
                        Log.i("reward_video", "cfgs = " + cfgs);
                        SharedPreferences sp = context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        if(cfgs.length() <= 0) {
                            // An empty answer clears the stored choices to "" but leaves the
                            // stored abtest_id as it was.
                            editor.putString("video_choices", "");
                            editor.commit();
                        } else {
                            StatisticsUploader.getInstance(context).upload19Statistics(GameApplication.isNewUser(), abtestId);
                            // Only the first config entry is read; any later entries are ignored.
                            JSONObject obj = (JSONObject)cfgs.opt(0);
                            StringBuffer sb = new StringBuffer();
                            int i = 0;

                            // Collects "sort1", "sort2", ... until the first missing key
                            // Keys must run sort1, sort2, ... without a gap; the loop stops at the
                            // first missing index. For example,
                            // {"sort1":"x","sort2":"y","sort4":"z"} gives "x,y".
                            while(obj.has(AbtestSdk.SORT_KEY_PREFIX + String.valueOf(i + 1))) {
                                if(sb.length() > 0) {
                                    sb.append(',');
                                }

                                ++i;
                                sb.append(obj.optString(AbtestSdk.SORT_KEY_PREFIX + String.valueOf(i)));
                            }

                            // The abtest_id is stored together with the choices, so the two keys
                            // always describe the same answer.
                            editor.putString("video_choices", sb.toString());
                            editor.putInt("abtest_id", abtestId);
                            editor.commit();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads time_split from the first entry. A missing entry or a missing key gives -1. The value
     * updates the static cache at once, and it is written to preferences only if it differs from
     * the stored value.
     */
    public static void fetchBotBannerConfig(final Context context, String channel) {
        requestAbTestConfig(context, 385, channel, new ConfigCallback() {
            @Override
            protected void onConfigReceived(JSONArray cfgs, int filterId, int abtestId) throws JSONException {
                Log.i(AbtestSdk.TAG, "filterid = " + filterId + " abtestid = " + abtestId + "botbanner cfgs = " + cfgs);
                int value = 0;
                if(cfgs.length() <= 0) {
                    value = -1;
                } else {
                    JSONObject cfg = (JSONObject)cfgs.opt(0);
                    // getInt throws JSONException if time_split is not a number. That exception
                    // reaches the catch in ConfigCallback.a(String), so the cache and preferences
                    // stay unchanged.
                    if(cfg.has(AbtestSdk.TIME_SPLIT_KEY)) {
                        value = cfg.getInt(AbtestSdk.TIME_SPLIT_KEY);
                    } else {
                        value = -1;
                    }
                }

                // Set before the preference write, so a later getBotBannerConfig returns the new
                // value without reading the preferences again.
                AbtestSdk.botBannerDelay = value;
                SharedPreferences sp = context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
                if(value != sp.getInt("bot_banner_delay", -1)) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("bot_banner_delay", value);
                    editor.apply();
                }
            }
        });
    }

    /**
     * Returns the cached delay, loading it from preferences only while the field still holds -2. A
     * stored or received -1 is returned as -1.
     */
    @Keep
    public static int getBotBannerConfig(Context context) {
        if(botBannerDelay == -2) {
            SharedPreferences sp = context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
            botBannerDelay = sp.getInt("bot_banner_delay", -1);
        }

        return botBannerDelay;
    }

    /**
     * Builds one comma-separated ID list per theme_store_id from the virtual and all IDs, plus the
     * hot and new IDs when they are present. For example,
     * {"theme_store_id":2,"theme_store_virtual_id":10,"theme_store_all_id":11,"theme_store_new_id":13}
     * is stored as "10,11,13" under "theme_store_id_2".
     */
    public static void fetchThemeStoreConfig(final Context context, String channel) {
        requestAbTestConfig(context, 436, channel, new ConfigCallback() {
            @Override
            protected void onConfigReceived(JSONArray cfgs, int filterId, int abtestId) throws JSONException {
                Log.i(AbtestSdk.TAG, "cfgs = " + cfgs);
                SharedPreferences sp = context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // An empty answer clears only the keys for store IDs 1 through 4; keys for any
                // other ID are left in place.
                if(cfgs.length() <= 0) {
                    editor.remove("theme_store_id_1");
                    editor.remove("theme_store_id_2");
                    editor.remove("theme_store_id_3");
                    editor.remove("theme_store_id_4");
                    editor.commit();
                } else {
                    StatisticsUploader.getInstance(context).upload19Statistics(GameApplication.isNewUser(), abtestId);
                    boolean isStoreIdsChanged = false;

                    // Each entry writes its own key. A duplicate theme_store_id in the same answer
                    // overwrites the earlier one in the editor, so the last entry wins.
                    for(int i = 0; i < cfgs.length(); ++i) {
                        JSONObject obj = (JSONObject)cfgs.opt(i);
                        if(obj != null && obj.has(AbtestSdk.THEME_STORE_ID_KEY)) {
                            int themeStoreId = obj.getInt(AbtestSdk.THEME_STORE_ID_KEY);
                            StringBuffer sb = new StringBuffer();
                            // The virtual and all IDs are required: getInt throws if either is
                            // missing. The exception leaves the loop before the commit, so none of
                            // this answer's changes are saved.
                            sb.append(obj.getInt(AbtestSdk.THEME_STORE_VIRTUAL_ID_KEY));
                            sb.append("," + obj.getInt(AbtestSdk.THEME_STORE_ALL_ID_KEY));
                            // Optional IDs are left out rather than filled with a placeholder, so
                            // the list holds two, three or four numbers.
                            if(obj.has(AbtestSdk.THEME_STORE_HOT_ID_KEY)) {
                                sb.append("," + obj.getInt(AbtestSdk.THEME_STORE_HOT_ID_KEY));
                            }

                            if(obj.has(AbtestSdk.THEME_STORE_NEW_ID_KEY)) {
                                sb.append("," + obj.getInt(AbtestSdk.THEME_STORE_NEW_ID_KEY));
                            }

                            String storeIdKey = "theme_store_id_" + themeStoreId;
                            String oldStoreIdsStr = sp.getString(storeIdKey, "");
                            String newStoreIdsStr = sb.toString();
                            // Compared as strings with the stored list, so only a change in
                            // content or order counts as a change.
                            if(!oldStoreIdsStr.equals(newStoreIdsStr)) {
                                editor.putString(storeIdKey, newStoreIdsStr);
                                isStoreIdsChanged = true;
                            }
                        }
                    }

                    if(isStoreIdsChanged) {
                        editor.commit();
                        // Runs only after the commit, so the refresh reads the new lists from the
                        // same preferences.
                        InnerStoreConstants.refreshAllIds(sp, true);
                    }

                }
            }
        });
    }

    /**
     * Turns the first entry's order1 to order5 values into exactly five comma-separated numbers,
     * using -1 for any missing key. For example, {"order1":3,"order3":7} gives "3,-1,7,-1,-1".
     */
    public static void fetchWinnableBackgrounds(final Context context, String channel) {
        requestAbTestConfig(context, 437, channel, new ConfigCallback() {
            @Override
            protected void onConfigReceived(JSONArray cfgs, int filterId, int abtestId) throws JSONException {
                Log.i(AbtestSdk.TAG, "filterid = " + filterId + " abtestid = " + abtestId + "backgrounds cfgs = " + cfgs);
                SharedPreferences sp = context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                if(cfgs.length() <= 0) {
                    editor.remove("winnable_backgrounds");
                    editor.commit();
                } else {
                    JSONObject obj = (JSONObject)cfgs.opt(0);
                    StringBuffer sb = new StringBuffer();

                    // The separator is added before every slot after the first, so the string has
                    // no leading or trailing comma.
                    for(int i = 1; i <= 5; ++i) {
                        String key = "order" + i;
                        int value = -1;
                        if(obj.has(key)) {
                            value = obj.getInt(key);
                        }

                        if(i > 1) {
                            sb.append(',');
                        }

                        sb.append(value);
                    }

                    String oldStr = sp.getString("winnable_backgrounds", "");
                    String newStr = sb.toString();
                    // Unity is notified only when the string differs from the stored one. The
                    // getter's cache takes the new string before Unity asks for it.
                    if(!oldStr.equals(newStr)) {
                        editor.putString("winnable_backgrounds", sb.toString());
                        editor.commit();
                        winnableBackdrops = newStr;
                        UnityPlayer.UnitySendMessage("ThemeStore", "RequestRefreshAll", newStr);
                    }

                }
            }
        });
    }

    /**
     * Reads function_switch from the first entry and stores it with the entry's cfg_id. This
     * callback overrides a(THttpRequest, int) with an empty body, the same as the base class.
     */
    public static void fetchMiniWindowConfig(final Context context, String channel) {
        requestAbTestConfig(context, 594, channel, new ConfigCallback() {
            @Override
            public void a(THttpRequest request, int statusCode) {
            }

            @Override
            protected void onConfigReceived(JSONArray cfgs, int filterId, int abtestId) throws JSONException {
                Log.i(AbtestSdk.TAG, "filterid = " + filterId + " abtestid = " + abtestId + "mini_window cfgs = " + cfgs);
                SharedPreferences sp = context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // An empty answer keeps the stored switch.
                if(cfgs.length() <= 0) {
                    return;
                }
                // Only the first entry is read. cfg_id is required here, because getInt throws
                // before the switch or the statistics are handled.
                JSONObject obj = (JSONObject)cfgs.opt(0);
                int cfgId = obj.getInt("cfg_id");
                if(obj.has("function_switch")) {
                    miniWindowSwitch = obj.getInt("function_switch");
                    // Compared with the stored value, which defaults to 1. The static field is
                    // updated even when nothing is written, so the getter sees the server value at
                    // once.
                    if(miniWindowSwitch != sp.getInt("mini_window", 1)) {
                        editor.putInt("mini_window", miniWindowSwitch);
                        editor.putInt("mini_ab_id", cfgId);
                        editor.commit();
                    }
                }

                // Uploaded with cfgId rather than abtestId, and sent whether or not
                // function_switch was present.
                StatisticsUploader.getInstance(context).upload19Statistics(GameApplication.isNewUser(), cfgId);
            }
        });
    }

    /**
     * Reads gift_box_switch and auto_collect_switch from the first entry. A missing key or an
     * empty answer gives -1, which removes the stored key. Later getters then reload from
     * preferences and find the default of 1.
     */
    public static void fetchGiftBoxConfig(final Context context, String channel) {
        requestAbTestConfig(context, 646, channel, new ConfigCallback() {
            @Override
            protected void onConfigReceived(JSONArray cfgs, int filterId, int abtestId) throws JSONException {
                Log.i(AbtestSdk.TAG, "GiftBox&Autocollect cfgs = " + cfgs);
                // Holds the same lock as the two getters, so a getter cannot load a stale stored
                // value between the field update and the editor change.
                synchronized(AbtestSdk.switchLock) {
                    int autocollectSwitch;

                    SharedPreferences sp = context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    int giftboxSwitch;
                    if (cfgs.length() > 0) {
                        JSONObject obj = cfgs.optJSONObject(0);
                        if (obj.has("gift_box_switch")) {
                            giftboxSwitch = obj.getInt("gift_box_switch");
                        } else {
                            giftboxSwitch = -1;
                        }

                        if (obj.has("auto_collect_switch")) {
                            autocollectSwitch = obj.getInt("auto_collect_switch");
                        } else {
                            autocollectSwitch = -1;
                        }
                    } else {
                        autocollectSwitch = -1;
                        giftboxSwitch = -1;
                    }

                    // -1 always resets the field and removes the key. Any other value is written
                    // only when it differs from the cached field, not from the stored value. A
                    // field still at -1 therefore always counts as changed.
                    if (autocollectSwitch == -1) {
                        AbtestSdk.autoCollectSwitch = autocollectSwitch;
                        editor.remove("autocollect_sw");
                    } else if (AbtestSdk.autoCollectSwitch != autocollectSwitch) {
                        AbtestSdk.autoCollectSwitch = autocollectSwitch;
                        editor.putInt("autocollect_sw", autocollectSwitch);
                    }

                    if (giftboxSwitch == -1) {
                        AbtestSdk.giftBoxSwitch = giftboxSwitch;
                        editor.remove("gb_sw");
                    } else if (AbtestSdk.giftBoxSwitch != giftboxSwitch) {
                        AbtestSdk.giftBoxSwitch = giftboxSwitch;
                        editor.putInt("gb_sw", giftboxSwitch);
                    }

                    // apply updates the in-memory preferences before returning, so a getter that
                    // reloads after this sees the new state even while the disk write is pending.
                    editor.apply();
                }
            }
        });
    }

    /**
     * Returns the comma-separated order list stored by fetchWinnableBackgrounds, or null when none
     * is stored.
     */
    @Keep
    public static String getWinnableBackdrops(Context context) {
        // null means prefs have not been read yet. Once loaded, the value stays cached for the
        // life of the process, and a changed A/B answer replaces it.
        if(winnableBackdrops == null) {
            SharedPreferences sp = context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
            winnableBackdrops = sp.getString("winnable_backgrounds", "");
        }

        // An empty string, whether stored that way or missing, is returned as null so callers need
        // only one check for "no config".
        return winnableBackdrops.isEmpty()?null:winnableBackdrops;
    }

    /**
     * Not synchronized. The field is volatile, so two threads may both load it, but they read the
     * same stored value. Returns true only for a switch value of exactly 1.
     */
    public static boolean isMiniWindowEnabled(Context context) {
        if(miniWindowSwitch == -1) {
            SharedPreferences sp = context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
            miniWindowSwitch = sp.getInt("mini_window", 1);
        }

        return miniWindowSwitch == 1;
    }

    /**
     * Returns true when the auto-collect switch is 1. An unknown field (-1) is reloaded from
     * "autocollect_sw", which defaults to 1, so the switch is on unless the server turned it off.
     */
    @Keep
    public static boolean getAutoCollectInterstitialSwitch(Context context) {
        synchronized(switchLock) {
            if(autoCollectSwitch == -1) {
                SharedPreferences sp = context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
                autoCollectSwitch = sp.getInt("autocollect_sw", 1);
            }

            return autoCollectSwitch == 1;
        }
    }

    /**
     * Works the same way as the auto-collect getter, but with the "gb_sw" key and the gift-box
     * field.
     */
    @Keep
    public static boolean getGiftboxSwitch(Context context) {
        synchronized(switchLock) {
            if(giftBoxSwitch == -1) {
                SharedPreferences sp = context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
                giftBoxSwitch = sp.getInt("gb_sw", 1);
            }

            return giftBoxSwitch == 1;
        }
    }

    /**
     * Builds request data and a service for the single sid, links the callback to the service,
     * then sends. The callback's later handling of the response needs that link.
     */
    public static void requestAbTestConfig(Context context, int sid, String channel, ConfigCallback callback) {
        Log.d(TAG, "getAbTestConfig is called : sid = " + sid + " channel is " + channel);
        // Called on every request, so each request updates the stored upgrade-day count as a side
        // effect.
        AbtestSdk.RequestInfo requestInfo = createRequestInfo(context);
        AbtestCenterService service = buildService(context, new int[]{sid}, channel, requestInfo);
        // Must happen before service.a, because a(String) and scheduleRetry use this service
        // reference.
        callback.setService(service);

        try {
            service.a(callback);
        } catch (ParamException e) {
            // A ParamException is passed to the callback, whose default onRequestError does
            // nothing; no retry is scheduled for it.
            callback.onRequestError(e);
            e.printStackTrace();
        }

    }

    /**
     * Passes the sid array, appId, productId, the constant 36, "US", the channel, the MAIN_PACKAGE
     * entrance and the three RequestInfo values to the builder. The last call takes the
     * application context.
     */
    private static AbtestCenterService buildService(Context context, int[] sid, String channel, AbtestSdk.RequestInfo reqInfo) {
        return (new AbtestCenterService.Builder()).a(sid).a(appId)
                .b(productId).c(36).a("US").b(channel).a(AbtestCenterService.Builder.Entrance.MAIN_PACKAGE)
                .e(reqInfo.getUpgradeDays()).c(reqInfo.getAndroidId())
                .f(reqInfo.getUpgradeType()).a(context.getApplicationContext());
    }

    /**
     * Works out the upgrade-day count and type for the request. If more than one day (86400000 ms)
     * has passed since the stored time, the count is the number of whole days and the type is 1.
     * For example, a gap of 302400000 ms gives 3. Otherwise the stored count is kept and the type
     * is 2 for a new user, 1 if not.
     */
    private static AbtestSdk.RequestInfo createRequestInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Defaults to 0 when no time is stored, which makes the gap the full current time. The
        // first request therefore takes the more-than-one-day branch.
        long lastUpdateTime = sp.getLong("long_abtest_upgrade_time", 0L);
        int upgradeDays = sp.getInt("int_abtest_upgrade_time", 0);
        int upgradeType = GameApplication.isNewUser()?2:1;
        long delta = now - lastUpdateTime;
        if(delta > 86400000L) {
            upgradeDays = (int)Math.floor((float)delta / 8.64E7F);
            upgradeType = 1;
        }

        // Zero or negative counts, such as the default 0 when the gap is under a day, are raised
        // to 1, so the request never sends less than 1.
        if(upgradeDays <= 0) {
            upgradeDays = 1;
        }

        // The count is stored under "int_abtest_upgrade_time" and is read back as the starting
        // value by the next request.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("int_abtest_upgrade_time", upgradeDays);
        editor.commit();
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        return new AbtestSdk.RequestInfo(androidId, upgradeDays, upgradeType);
    }

    /**
     * Base for every fetch callback. It parses the service's response string and passes the cfgs
     * array, filter_id and abtest_id to onConfigReceived, which subclasses implement. The other
     * callback methods and the error hooks are empty unless overridden.
     */
    public abstract static class ConfigCallback implements AbtestCenterService.a {
        /**
         * Set by requestAbTestConfig before sending; a(String) needs it to call the service and to
         * schedule retries. It stays null if the callback is used without that method.
         */
        private AbtestCenterService service;

        public ConfigCallback() {
        }

        /**
         * Receives the cfgs array exactly as parsed, which may be empty. Any JSONException it
         * throws is caught in a(String) and passed to onParseError.
         */
        protected abstract void onConfigReceived(JSONArray cfgs, int filterId, int abtestId) throws JSONException;

        protected void onRequestError(ParamException e) {
        }

        protected void onParseError(JSONException e) {
        }

        @Override
        public void a(THttpRequest request, int statusCode) {
        }

        @Override
        public void a(THttpRequest request, String result, int statusCode) {
        }

        /**
         * Calls service.a() before parsing, then ignores an empty result.
         */
        @Override
        public void a(String result) {
            if(this.service != null) {
                this.service.a();
            }

            if(TextUtils.isEmpty(result)) {
                return;
            }

            JSONTokener tokener = new JSONTokener(result);

            try {
                // The result must be a JSON object with an int "status". For 200 it must also hold
                // "datas.infos", where "cfgs" is an array.
                JSONObject response = (JSONObject)tokener.nextValue();
                int status = (Integer)response.opt("status");
                switch(status) {
                    case 200:
                        JSONObject datas = (JSONObject)response.opt("datas");
                        JSONObject infos = (JSONObject)datas.opt("infos");
                        JSONArray cfgs = (JSONArray)infos.opt("cfgs");
                        Integer filterId = (Integer)infos.opt("filter_id");
                        Integer abtestId = (Integer)infos.opt("abtest_id");
                        // A missing filter_id or abtest_id is passed as 0.
                        this.onConfigReceived(cfgs, filterId == null?0:filterId, abtestId == null?0:abtestId);
                        break;
                    // 400 ends handling without a retry or a callback.
                    case 400:
                        return;
                    default:
                        // Any other status: try the request again later
                        if(this.service != null) {
                            this.scheduleRetry(this.service);
                        }

                        return;
                }
            } catch (JSONException e) {
                this.onParseError(e);
                e.printStackTrace();
            }

        }

        private void setService(AbtestCenterService service) {
            this.service = service;
        }

        /**
         * Re-sends the same request through the same service with this same callback, so a later
         * answer goes through a(String) again. The task is posted to the main thread with 70000 as
         * the delay.
         */
        private void scheduleRetry(final AbtestCenterService service) {
            final AbtestCenterService.a callback = this;
            GameApplication.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        service.a(callback);
                    } catch (ParamException e) {
                        e.printStackTrace();
                    }

                }
            }, 70000L);
        }
    }

    /**
     * Plain holder for the three values createRequestInfo works out, which are read once by
     * buildService.
     */
    private static class RequestInfo {
        String androidId;
        int upgradeDays;
        int upgradeType;

        public RequestInfo(String androidId, int upgradeDays, int upgradeType) {
            this.androidId = androidId;
            this.upgradeDays = upgradeDays;
            this.upgradeType = upgradeType;
        }

        public String getAndroidId() {
            return this.androidId;
        }

        public int getUpgradeDays() {
            return this.upgradeDays;
        }

        public int getUpgradeType() {
            return this.upgradeType;
        }
    }
}
