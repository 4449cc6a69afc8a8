/*
 * Holds the ids of the four in-game stores (background, theme, card back, card face) and, for each
 * store id, its sub-store ids in the order all, hot, new, seeded with built-in defaults.
 * refreshAllIds replaces them from SharedPreferences entries named "theme_store_id_<type>", each a
 * comma list whose first item is the store id and the rest its sub ids, and can then message the
 * Unity "ThemeStore" object. Reads and updates lock on the TARGET_OBJECT string, so getStoreId and
 * getSubStoreId never run mid-refresh. getPHead separately builds a JSON request header from the
 * current Unity activity.
 */
package com.welvinor.card.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.card4fun.solitaire.free.R;
import com.cs.bd.buychannel.buyChannel.e.f;
import com.mopub.common.util.Json;
import com.welvinor.card.solitairefree.BuildConfig;
import com.welvinor.card.solitairefree.GameApplication;
import com.welvinor.card.util.AppUtil;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@Keep
public class InnerStoreConstants {
    public static final String TARGET_OBJECT = "ThemeStore";
    public static final String REFRESH_ALL_STORES = "RequestRefreshAll";
    public static final String MODULE_ID_BG_DEFAULT = "376";
    public static final String MODULE_ID_THEME_DEFAULT = "388";
    public static final String MODULE_ID_CARD_B_DEFAULT = "378";
    public static final String MODULE_ID_CARD_F_DEFAULT = "379";
    /**
     * Store types 1-4 index storeList directly and name the preference key refreshAllIds reads.
     */
    public static final int STORE_TYPE_BACKGOUND = 1;
    public static final int STORE_TYPE_THEME = 2;
    public static final int STORE_TYPE_CARDBACK = 3;
    public static final int STORE_TYPE_CARDFACE = 4;

    private static final String MODULE_ID_BG_ALL_DEFAULT = "103299";
    private static final String MODULE_ID_BG_HOT_DEFAULT = "103301";
    private static final String MODULE_ID_BG_NEW_DEFAULT = "103303";
    private static final String MODULE_ID_CARD_B_ALL_DEFAULT = "103307";
    private static final String MODULE_ID_CARD_B_HOT_DEFAULT = "103309";
    private static final String MODULE_ID_CARD_B_NEW_DEFAULT = "103311";
    private static final String MODULE_ID_CARD_F_ALL_DEFAULT = "103313";
    private static final String MODULE_ID_CARD_F_HOT_DEFAULT = "103315";
    private static final String MODULE_ID_CARD_F_NEW_DEFAULT = "103317";
    private static final String MODULE_ID_THEME_ALL_DEFAULT = "105375";
    /**
     * Positions within a sub-id array; the default theme store has only the ALL entry, so HOT and
     * NEW return null for it.
     */
    public static final int INDEX_LIST_ALL = 0;
    public static final int INDEX_LIST_HOT = 1;
    public static final int INDEX_LIST_NEW = 2;

    /**
     * Slot 0 is an unused null so store types index the array directly; refreshAllIds starts at 1.
     */
    private static final String[] storeList = new String[]{
            null,
            MODULE_ID_BG_DEFAULT,
            MODULE_ID_THEME_DEFAULT,
            MODULE_ID_CARD_B_DEFAULT,
            MODULE_ID_CARD_F_DEFAULT
    };

    /**
     * Keyed by the store id currently held in storeList; this HashMap is reached only under the
     * TARGET_OBJECT lock.
     */
    private static final Map<String, String[]> subStoreIds = new HashMap<>();
    static {
        subStoreIds.put(MODULE_ID_BG_DEFAULT, new String[]{
                MODULE_ID_BG_ALL_DEFAULT,
                MODULE_ID_BG_HOT_DEFAULT,
                MODULE_ID_BG_NEW_DEFAULT
        });
        subStoreIds.put(MODULE_ID_CARD_B_DEFAULT, new String[]{
                MODULE_ID_CARD_B_ALL_DEFAULT,
                MODULE_ID_CARD_B_HOT_DEFAULT,
                MODULE_ID_CARD_B_NEW_DEFAULT
        });
        subStoreIds.put(MODULE_ID_CARD_F_DEFAULT, new String[]{
                MODULE_ID_CARD_F_ALL_DEFAULT,
                MODULE_ID_CARD_F_HOT_DEFAULT,
                MODULE_ID_CARD_F_NEW_DEFAULT
        });
        subStoreIds.put(MODULE_ID_THEME_DEFAULT, new String[]{
                MODULE_ID_THEME_ALL_DEFAULT
        });
    }

    public static void refreshAllIds(SharedPreferences prefs, boolean sendUnityMsg) {

        synchronized (TARGET_OBJECT) {
            for (int i = 1; i < storeList.length; i++) {
                // A store type with no saved entry keeps its current ids.
                String idstr = prefs.getString("theme_store_id_" + i, null);
                if (idstr != null) {
                    // For example "500,501,502" gives store id "500" and sub ids ["501","502"]; an
                    // entry with one item, e.g. "500", gives an empty sub-id array.
                    String[] ids = idstr.split(",");
                    if (ids.length > 0) {
                        String[] subid = new String[ids.length - 1];
                        for (int j = 1; j < ids.length; j++) {
                            subid[j - 1] = ids[j];
                        }

                        refreshSubStoreIds(i, ids[0], subid);
                    }
                }
            }
        }

        // Sent after the lock is released, so the Unity side reads the updated tables.
        if(sendUnityMsg){
            UnityPlayer.UnitySendMessage(TARGET_OBJECT, REFRESH_ALL_STORES, "");
        }
    }

    /**
     * When the store id changes, the entry under the old id is removed before the new one is
     * added, e.g. type 1 going from "376" to "500" drops "376" and points storeList[1] at "500";
     * an unchanged id only replaces its sub ids.
     */
    private static void refreshSubStoreIds(int type, String name, String[] subids){
        String oldid = storeList[type];
        if(!oldid.equals(name)){
            subStoreIds.remove(oldid);
            subStoreIds.put(name, subids);
            storeList[type] = name;
        }else{
            subStoreIds.put(name, subids);
        }
    }

    @Keep
    public static String getStoreId(int type) {
        synchronized (TARGET_OBJECT) {
            Log.d(TARGET_OBJECT, ">>>Id:" + storeList[type]);
            return storeList[type];
        }
    }

    public static String getSubStoreId(String id, int type) {
        synchronized (TARGET_OBJECT) {
            String[] subids = subStoreIds.get(id);
            // Here type is an INDEX_LIST_* index, not a store type. An unknown id or an index past
            // the list returns null.
            if (subids == null || subids.length <= type) return null;
            return subids[type];

        }
    }

    /**
     * Needs UnityPlayer.currentActivity to be set, since it supplies the android id, the cid
     * string, the telephony service and the locale.
     */
    public static String getPHead() {
        final String CHANNEL = "200";
        Map<String, String> phead = new HashMap<String, String>();
        phead.put("pversion", "1");
        phead.put("aid", AppUtil.getAndroidId(UnityPlayer.currentActivity));
        phead.put("gadid", GameApplication.advertisingId);
        phead.put("cid", UnityPlayer.currentActivity.getString(R.string.cfg_commerce_cid));
        phead.put("cversion", String.valueOf(BuildConfig.VERSION_CODE));
        phead.put("cversionname", BuildConfig.VERSION_NAME);
        phead.put("channel", CHANNEL);

        TelephonyManager manager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        Locale locale = UnityPlayer.currentActivity.getResources().getConfiguration().locale;

        String country = manager.getSimCountryIso();
        // When f.a accepts the SIM country, the locale's country replaces it.
        if (f.a(country)) {
            country = locale.getCountry();
        }
        // A China country code in either case is sent as "US".
        if ("CN".equals(country) || "cn".equals(country)) {
            country = "US";
        }

        String lang = locale.getLanguage();
        // An empty locale language is sent as "US".
        if (lang == null || lang.isEmpty()) {
            lang = "US";
        }

        phead.put("local", country);
        phead.put("lang", lang);
        phead.put("entranceId", "1");
        phead.put("official", "1");
        phead.put("hasmarket", "1");
        // The map is a HashMap, so key order in the JSON is not fixed.
        return Json.mapToJsonString(phead);
    }
}
