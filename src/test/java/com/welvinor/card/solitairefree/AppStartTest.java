/*
 * Checks what the application does on start and what the background services schedule: SDK set-up
 * gated by can_init_sdk, the seven A/B requests and how they follow the buy channel, the
 * enter-coins reward kept in memory, alarms timed on the looper's clock, and the daily
 * notifications and their tap. restart clears preferences and statics and calls onCreate again to
 * act as a new process; abRequests reads and then clears the AbtestSdk log, so each call sees only
 * the requests since the previous one. forget returns the buy channel and mini_window config after
 * each test.
 */
package com.welvinor.card.solitairefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.base.services.conf.ConfigurationApi;
import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.gdpr.api.GdprApi;
import com.cs.statistic.StatisticsManager;
import com.welvinor.card.GameTestBase;
import com.welvinor.card.outside.AbtestSdk;
import com.welvinor.card.start.GameConsole;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class AppStartTest extends GameTestBase {
    /**
     * Milliseconds in a minute and an hour, used for idle steps.
     */
    private static final long MIN = 60 * 1000, HOUR = 60 * MIN;

    @After
    public void forget() {
        BuyChannelApi.setBuyChannel("unknown_buychannel", -1);
        ConfigurationApi.put("mini_window", (Map<String, String>) null);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
    }

    /**
     * Sets a private field by reflection, with a null target for static fields.
     */
    static void set(Object target, Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** The A/B requests logged since the last call, as "sid channel". */
    private static List<String> abRequests() {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AbtestSdk")) {
            // Each log line is cut down to sid and channel; a line without that pattern is kept
            // whole, which would make the list comparison fail.
            list.add(item.msg.replaceAll(".*sid = (\\d+) channel is (.*)", "$1 $2"));
        }
        // Clearing the log makes the next call return only newer requests.
        ShadowLog.clear();
        return list;
    }

    /**
     * One entry per A/B sid, in the order the app is expected to send them, all with one channel.
     */
    private static List<String> seven(String channel) {
        List<String> list = new ArrayList<>();
        for (int sid : new int[]{376, 178, 385, 436, 437, 594, 646}) {
            list.add(sid + " " + channel);
        }
        return list;
    }

    /** Starts the app again as a new process would, from these preferences. */
    private void restart(boolean canInitSdk) throws Exception {
        // Clearing removes whatever earlier tests stored; ch7 is the remembered channel and
        // canInitSdk the consent flag.
        prefs().edit().clear().putString("buy_channel", "ch7").putBoolean("can_init_sdk", canInitSdk).commit();
        // A fixed first-install time, which onCreate must copy into long_abtest_upgrade_time.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 1234L;
        // Resets the flags a previous start left, so onCreate runs SDK set-up again and the retry
        // count starts over.
        GameApplication.sdkInitialized = false;
        set(null, AbtestSdk.class, "retryCount", 0);
        ShadowLog.clear();
        app.onCreate();
        assertEquals(1234L, prefs().getLong("long_abtest_upgrade_time", 0));
    }

    @Test
    public void firstStartSetsUpAndFollowsTheBuyChannel() throws Exception {
        // Runs what is already queued before restart clears the log, so those requests do not show
        // up in abRequests.
        idle(0);
        restart(true);
        assertTrue(GameApplication.sdkInitialized);
        // With consent, onCreate asks all seven sids at once with the stored channel ch7.
        assertEquals(seven("ch7"), abRequests());
        idle(0); // the listener hears the known channel: "unknown_buychannel" runs as "200", not stored
        assertEquals(seven("200"), abRequests());
        BuyChannelApi.setBuyChannel("fb_ads", 3);
        idle(0);
        assertEquals(seven("fb_ads"), abRequests());
        // A known channel is stored, unlike unknown_buychannel.
        assertEquals("fb_ads", prefs().getString("buy_channel", null));
    }

    @Test
    public void withoutSdkConsentOnlyConsentAndInstallTimeAreSetUp() throws Exception {
        idle(0);
        set(GdprApi.getInstance(), GdprApi.class, "context", null);
        restart(false);
        assertNotNull(GdprApi.getInstance().getContext());
        assertFalse(GameApplication.sdkInitialized);
        assertEquals(List.of(), abRequests());
        // new_user is not written when SDK set-up is skipped.
        assertFalse(prefs().contains("new_user"));
    }

    @Test
    public void rewardCoinsOnEnterAreReadOnceAndAddedTo() throws Exception {
        set(null, GameApplication.class, "rewardCoinsOnEnter", -1);
        prefs().edit().putInt("enter_coins", 5).commit();
        assertEquals(5, GameApplication.getRewardCoinsOnEnter());
        prefs().edit().putInt("enter_coins", 40).commit();
        assertEquals(5, GameApplication.getRewardCoinsOnEnter());
        GameApplication.addRewardCoinsOnEnter(3);
        assertEquals(8, GameApplication.getRewardCoinsOnEnter());
        assertEquals(8, prefs().getInt("enter_coins", 0));
    }

    private static boolean uploaded(String part) {
        synchronized (StatisticsManager.uploads) {
            return StatisticsManager.uploads.stream().anyMatch(u -> u.contains(part));
        }
    }

    private static int floatInits() {
        return ShadowLog.getLogsForTag("FloatWindowAdManager").size();
    }

    @Test
    public void serviceAlarmsFireAfterTheirDelays() throws Exception {
        // Stored A/B ids 7 and 8 are expected in the statistics uploads that come at four hours.
        prefs().edit().putInt("abtest_id", 7).putInt("mini_ab_id", 8).commit();
        GameConsole.startServices(app);
        waitFor(() -> floatInits() > 0); // the start's own init
        idle(0);
        // Put in after the start, so only a later scheduled fetch can write config.json.
        ConfigurationApi.put("mini_window", "{\"math\":[1,2,3]}");
        File config = new File(app.getFilesDir(), "mini_window/config.json");
        int inits = floatInits();
        // Each pair of idles lands one second before and one second after a due time: 30 min for
        // the float-window init, 4 h for the uploads and 8 h for the config fetch.
        idle(30 * MIN - 1000);
        assertEquals(inits, floatInits());
        idle(2000);
        assertEquals(inits + 1, floatInits());
        idle(4 * HOUR - 30 * MIN - 2000);
        assertFalse(uploaded("false, false, 7, false") || uploaded("false, false, 8, false"));
        idle(2000);
        assertTrue(uploaded("false, false, 7, false") && uploaded("false, false, 8, false"));
        idle(4 * HOUR - 2000);
        assertFalse(config.exists());
        idle(2000);
        assertTrue(config.exists());
    }

    /**
     * Milliseconds from now to the next time the clock shows that hour exactly, moved to tomorrow
     * if today's has passed; at 15:00, delayTo(13) is 22 h and delayTo(19) is 4 h.
     */
    private static long delayTo(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() < System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis() - System.currentTimeMillis();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private String title() {
        // Both notifications are read from id 214307, so title shows whichever was posted last.
        Notification n = notifications().getNotification(214307);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void notificationsComeAtOneAndSevenAndATapIsCounted() throws Exception {
        // Which of 13:00 and 19:00 comes first depends on the current time, so the expected titles
        // are ordered by the two delays rather than fixed.
        long noon = delayTo(13), night = delayTo(19), first = Math.min(noon, night), second = Math.max(noon, night);
        String noonTitle = app.getString(R.string.notification_title_1), nightTitle = app.getString(R.string.notification_title_2);
        GameConsole.startServices(app);
        idle(first - 1000);
        assertEquals(null, title());
        idle(2000);
        assertEquals(noon < night ? noonTitle : nightTitle, title());
        idle(second - first - 2000);
        // Between the two times the first title stays.
        assertEquals(noon < night ? noonTitle : nightTitle, title());
        idle(2000);
        assertEquals(noon < night ? nightTitle : noonTitle, title());
        // Launching the activity with the notification's saved content intent must upload the
        // click event.
        Intent tap = shadowOf(notifications().getNotification(214307).contentIntent).getSavedIntent();
        StatisticsManager.uploads.clear();
        Robolectric.buildActivity(GameActivity.class, tap).setup();
        assertTrue(uploaded("solitaire_notice_click"));
    }

    @Test
    public void noNotificationsWithAnotherConsentStatus() throws Exception {
        // user_status 1 in the consent SDK's preferences must keep any notification from appearing
        // over more than a day.
        app.getSharedPreferences("gdpr_sdk", Context.MODE_PRIVATE).edit().putInt("user_status", 1).commit();
        GameConsole.startServices(app);
        idle(25 * HOUR);
        assertEquals(0, notifications().size());
    }
}
