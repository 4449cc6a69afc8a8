/*
 * Tests how remote configuration and A/B answers reach the game: server values forwarded to Unity,
 * the mini-window config downloaded with its image and saved, each A/B sid's answer written to the
 * Solitaire preferences and read back through AbtestSdk getters, and store ids and the request
 * head built by InnerStoreConstants. Each test fills ConfigurationApi, AbtestCenterService or
 * BuyChannelApi, drains the main looper with idle, then reads preferences, getters or the messages
 * recorded for Unity. forget runs after every test to empty those inputs, reset AbtestSdk's
 * statics by reflection, restore the default store ids and stop the local HTTP server, so no test
 * depends on another's leftovers.
 */
package com.welvinor.card.outside;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.base.services.conf.ConfigurationApi;
import com.cpcphone.abtestcenter.AbtestCenterService;
import com.cs.bd.buychannel.BuyChannelApi;
import com.prirolix.config.MiniWindowConfig;
import com.sun.net.httpserver.HttpServer;
import com.welvinor.card.GameTestBase;
import com.welvinor.card.remote_configs.RemoteConfigManager;
import com.welvinor.card.solitairefree.GameApplication;
import com.welvinor.card.solitairefree.R;
import com.welvinor.card.store.InnerStoreConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ConfigTest extends GameTestBase {
    /**
     * Body served for every request by the local server; the downloaded file is compared with it
     * byte for byte.
     */
    private static final byte[] IMAGE = "image bytes".getBytes();
    /**
     * Only the mini-window test creates a server, so forget checks for null before stopping it.
     */
    private HttpServer http;

    /**
     * getDeclaredField finds only fields declared on AbtestSdk itself, and the null target works
     * because the fields are static.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field f = AbtestSdk.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @After
    public void forget() throws Exception {
        // Empties the answer for each of the seven sids the A/B test puts answers for.
        for (int sid : new int[]{376, 178, 385, 436, 437, 594, 646}) {
            AbtestCenterService.put(sid, null);
        }
        for (String key : new String[]{"coins", "other", "mini_window"}) {
            // The cast selects the Map overload of put; a bare null would match both the String
            // and the Map overloads and not compile.
            ConfigurationApi.put(key, (Map<String, String>) null);
        }
        // Returns the channel to unknown_buychannel after the A/B test switched it to fb_ads.
        BuyChannelApi.setBuyChannel("unknown_buychannel", -1);
        for (String cached : new String[]{"miniWindowSwitch", "giftBoxSwitch", "autoCollectSwitch"}) {
            // These writes put back -1, -2 and null in the AbtestSdk statics that
            // eachAbAnswerLandsInItsPreferenceAndGetter leaves changed.
            setStatic(cached, -1);
        }
        setStatic("botBannerDelay", -2);
        setStatic("winnableBackdrops", null);
        // Each list starts with a store id followed by its sub-store ids, as
        // storeIdsAreReplaced... shows with 900,901,902,903; refreshAllIds reloads them so ids
        // installed by other tests are replaced.
        SharedPreferences defaults = app.getSharedPreferences("store_defaults", Context.MODE_PRIVATE);
        defaults.edit().putString("theme_store_id_1", "376,103299,103301,103303").putString("theme_store_id_2", "388,105375")
                .putString("theme_store_id_4", "379,103313,103315,103317").commit();
        InnerStoreConstants.refreshAllIds(defaults, false);
        if (http != null) {
            // stop(0) ends the server without waiting for open exchanges, releasing its port.
            http.stop(0);
        }
    }

    @Test
    public void getConfigurationSendsKeyAndValueOnlyWhenTheServerHasTheKey() {
        ConfigurationApi.put("coins", "50");
        ConfigurationApi.put("other", Map.of("coins", "1"));
        RemoteConfigManager.getConfiguration(app, "coins");
        RemoteConfigManager.getConfiguration(app, "other");
        RemoteConfigManager.getConfiguration(app, "missing");
        // Drains the main looper so callbacks from the three requests run before the check.
        idle(0);
        // Only one message is expected: other holds a map rather than a string and missing holds
        // nothing, so neither produces OnConfigRetrieveSuccess.
        assertEquals(List.of("coins,50"), unity("RemoteConfigHelper", "OnConfigRetrieveSuccess"));
    }

    /**
     * Publishes a mini_window JSON whose notification image lives under base and whose math levels
     * are the given array, then fetches and drains the looper so the download and apply finish;
     * draw_card and date stay the same on every call.
     */
    private void fetchMiniWindow(String base, String math) {
        ConfigurationApi.put("mini_window", "{\"notification\":\"" + base + "/img/pic.png\",\"math\":"
                + math + ",\"draw_card\":[4,5],\"date\":\"2099-06-30\"}");
        MiniWindowConfig.fetchRemoteConfig(app);
        idle(0);
    }

    @Test
    public void miniWindowFetchDownloadsAppliesAndSavesItsConfig() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // A length of 0 makes the server send a chunked body with no Content-Length, so only
            // the /chunked path lacks a declared length; every other path gets the exact length.
            ex.sendResponseHeaders(200, ex.getRequestURI().getPath().equals("/chunked") ? 0 : IMAGE.length);
            ex.getResponseBody().write(IMAGE);
            ex.close();
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        fetchMiniWindow(base, "[1,2,3]");
        // The image is expected under the files directory's mini_window folder, named after the
        // URL's last path segment.
        File image = new File(app.getFilesDir(), "mini_window/pic.png");
        assertArrayEquals(IMAGE, Files.readAllBytes(image.toPath()));
        assertEquals(image.getPath(), MiniWindowConfig.getNotificationPath());
        assertArrayEquals(new int[]{1, 2, 3}, MiniWindowConfig.getMathLevels());
        assertArrayEquals(new int[]{4, 5}, MiniWindowConfig.getDrawCardCounts());
        Calendar expiry = MiniWindowConfig.getExpiryDate();
        // Calendar months are zero-based, so the month is compared with Calendar.JUNE rather than
        // 6.
        assertEquals(List.of(2099, Calendar.JUNE, 30), List.of(expiry.get(Calendar.YEAR), expiry.get(Calendar.MONTH), expiry.get(Calendar.DAY_OF_MONTH)));
        fetchMiniWindow(base, "[7,8,9]"); // the old image goes with its folder and is fetched again
        assertArrayEquals(new int[]{7, 8, 9}, MiniWindowConfig.getMathLevels());
        MiniWindowConfig.initialize(app); // the saved config, as the next start reads it
        assertArrayEquals(new int[]{7, 8, 9}, MiniWindowConfig.getMathLevels());
        File partial = new File(app.getFilesDir(), "partial.png");
        // downloadFile is expected to return false for the response without a declared length and
        // to leave no file behind.
        assertFalse(RemoteConfigManager.downloadFile(base + "/chunked", partial.getPath()));
        assertFalse(partial.exists());
    }

    private static void answer(int sid, String cfgs) {
        // Wraps cfgs in the A/B envelope with status 200 and abtest_id 5 and stores it as that
        // sid's answer.
        AbtestCenterService.put(sid, "{\"status\":200,\"datas\":{\"infos\":{\"abtest_id\":5,\"cfgs\":" + cfgs + "}}}");
    }

    @Test
    public void eachAbAnswerLandsInItsPreferenceAndGetter() throws Exception {
        // The retry counter starts at 0 before any request, and the first idle runs what the app
        // queued at start before any answer is put in.
        setStatic("retryCount", 0);
        idle(0);
        answer(376, "[{\"video_source\":1,\"video_id\":\"u1\"},{\"video_source\":4,\"video_id\":\"a4\"},{\"video_source\":2,\"video_id\":\"f2\"}]");
        answer(178, "[{\"sort1\":\"4\",\"sort2\":\"1\",\"sort4\":\"2\"}]");
        // Sid 385 fails with status 500 here; its real answer is put in later to exercise the
        // retry.
        AbtestCenterService.put(385, "{\"status\":500}");
        answer(436, "[{\"theme_store_id\":1,\"theme_store_virtual_id\":500,\"theme_store_all_id\":501,\"theme_store_hot_id\":502}]");
        answer(437, "[{\"order1\":3,\"order3\":7}]");
        answer(594, "[{\"cfg_id\":77,\"function_switch\":0}]");
        answer(646, "[{\"gift_box_switch\":0,\"auto_collect_switch\":0}]");
        // Changing the channel sends the requests, which pick up the answers put in above.
        BuyChannelApi.setBuyChannel("fb_ads", 3);
        idle(0);
        SharedPreferences sp = app.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
        // Each video id is stored under video_id_prefix plus its video_source, whatever order the
        // entries come in.
        assertEquals("u1 a4 f2", sp.getString("video_id_prefix1", "") + " " + sp.getString("video_id_prefix4", "") + " " + sp.getString("video_id_prefix2", ""));
        // Only sort1 and sort2 are joined into video_choices; the sort4 value 2 does not appear.
        assertEquals("4,1", sp.getString("video_choices", ""));
        // theme_store_id 1 selects the key theme_store_id_1, whose value becomes the virtual, all
        // and hot ids joined; the first, 500, then becomes store 1's id.
        assertEquals("500,501,502", sp.getString("theme_store_id_1", ""));
        assertEquals("500", InnerStoreConstants.getStoreId(1));
        // order1 and order3 fill slots 1 and 3 of five; the other slots stay -1, giving
        // 3,-1,7,-1,-1.
        assertEquals("3,-1,7,-1,-1", AbtestSdk.getWinnableBackdrops(app));
        assertEquals(List.of("", "3,-1,7,-1,-1"), unity("ThemeStore", "RequestRefreshAll"));
        // The defaults passed to getInt differ from the expected values, so each key must really
        // have been written from function_switch, cfg_id, gift_box_switch and auto_collect_switch.
        assertEquals(List.of(0, 77, 0, 0), List.of(sp.getInt("mini_window", 1), sp.getInt("mini_ab_id", 0), sp.getInt("gb_sw", 1), sp.getInt("autocollect_sw", 1)));
        assertEquals(List.of(false, false, false), List.of(AbtestSdk.isMiniWindowEnabled(app), AbtestSdk.getGiftboxSwitch(app),
                AbtestSdk.getAutoCollectInterstitialSwitch(app)));
        answer(385, "[{\"time_split\":30}]"); // the status 500 is asked again 70 s later
        idle(69000);
        // At 69 s after the failure the delay is still -1; once 70 s has passed the retry reads
        // time_split 30.
        assertEquals(-1, AbtestSdk.getBotBannerConfig(app));
        idle(2000);
        assertEquals(30, AbtestSdk.getBotBannerConfig(app));
        assertEquals(30, sp.getInt("bot_banner_delay", -1));
        // An answer with an empty cfgs list must leave the stored mini_window value of 0
        // unchanged.
        answer(594, "[]");
        AbtestSdk.fetchMiniWindowConfig(app, "fb_ads");
        idle(0);
        assertEquals(0, sp.getInt("mini_window", 1));
    }

    @Test
    public void storeIdsAreReplacedAndThePHeadCarriesTheIds() throws Exception {
        SharedPreferences ids = app.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
        // These ids go into Solitaire, not store_defaults, and the restart is expected to load
        // them from there.
        ids.edit().putString("theme_store_id_4", "900,901,902,903").putString("theme_store_id_2", "950").commit();
        app.onCreate(); // a new start after an earlier answer stored them, with no answer now
        assertEquals("900", InnerStoreConstants.getStoreId(4));
        assertEquals(List.of("901", "902", "903"), List.of(InnerStoreConstants.getSubStoreId("900", 0),
                InnerStoreConstants.getSubStoreId("900", 1), InnerStoreConstants.getSubStoreId("900", 2)));
        // Store 900 has three sub-ids, so index 3 is past the end and gives null; store 950 has
        // none at all.
        assertNull(InnerStoreConstants.getSubStoreId("900", 3));
        assertEquals("950", InnerStoreConstants.getStoreId(2));
        assertNull(InnerStoreConstants.getSubStoreId("950", 0));
        startGame();
        // SIM country and Android id are set after startGame and before getPHead; local is still
        // expected as US, not the SIM's cn, while aid follows the new id.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("cn");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
        JSONObject head = new JSONObject(InnerStoreConstants.getPHead());
        assertEquals("US", head.getString("local"));
        assertEquals(GameApplication.advertisingId, head.getString("gadid"));
        assertEquals(app.getString(R.string.cfg_commerce_cid), head.getString("cid"));
        assertEquals("a1d", head.getString("aid"));
    }
}
