/*
 * Robolectric tests that drive GameActivity with numbered messages and lifecycle steps, then check
 * what came out: properties in app.config, results recorded per handler, calls to Unity and the
 * strings gathered in StatisticsManager.uploads. Every test calls startGame() and idles the main
 * looper after each step, so posted work has run before any assertion. Instead of waiting in real
 * time, the helpers reach private state by reflection. moveBack ages a stored timestamp, and
 * sessionTracker pulls the SessionTracker out of the activity's handler registry so its clocks can
 * be aged.
 */
package com.welvinor.card.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cs.statistic.StatisticsManager;
import com.welvinor.card.GameTestBase;
import com.welvinor.card.solitairefree.GameActivity;
import com.welvinor.card.solitairefree.GameApplication;
import com.welvinor.card.solitairefree.R;
import com.welvinor.card.solitairefree.handlers.SessionTracker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Routing, session and back-to-game, version bookkeeping, exit/links and statistics. */
public class RoutingTest extends GameTestBase {

    /**
     * Reads the file again into a new Properties on each call, so each assertion sees app.config
     * as written at that moment; it throws if the app has not created the file yet.
     */
    private Properties appConfig() throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(app.getFileStreamPath("app.config"))) {
            p.load(in);
        }
        return p;
    }

    /** Moves a time the code keeps in a field back by ms, as if it had been taken that much earlier. */
    private static void moveBack(Object target, String name, long ms) throws Exception {
        // getDeclaredField looks only at the runtime class, so the field must be declared there
        // and not inherited, or NoSuchFieldException is thrown.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setLong(target, f.getLong(target) - ms);
    }

    private SessionTracker sessionTracker() throws Exception {
        // Walks activity.handlerRegistry, then its handlers list, and returns the first
        // SessionTracker found; an AssertionError says it was never registered.
        Field registry = GameActivity.class.getDeclaredField("handlerRegistry");
        Field handlers = HandlerRegistry.class.getDeclaredField("handlers");
        registry.setAccessible(true);
        handlers.setAccessible(true);
        for (Object h : (List<?>) handlers.get(registry.get(activity))) {
            if (h instanceof SessionTracker) return (SessionTracker) h;
        }
        throw new AssertionError("SessionTracker not registered");
    }

    private static List<String> uploads(String part) {
        List<String> found = new ArrayList<>();
        // Copies the matches while holding the list's monitor, so the returned list is a snapshot
        // that later uploads do not change.
        synchronized (StatisticsManager.uploads) {
            for (String u : StatisticsManager.uploads) if (u.contains(part)) found.add(u);
        }
        return found;
    }

    @Test
    public void messagesReachTheirHandlers() throws Exception {
        startGame();
        // 4699, the inclusive end of RankController's 4600-4699, reaches it and its answer reaches Unity.
        activity.sendMessage(4699, 7, 0);
        idle(0);
        assertEquals(List.of("{\"what\":4699,\"arg1\":7,\"arg2\":0,\"extra\":\"\"}"), unity("RankController", "HandleMessage"));
        // Message 1 reaches UpdateChecker (store id 1) and BillingHandler (store id 0), though UpdateChecker returns true first.
        assertEquals("true", appConfig().getProperty("new_user"));
        waitFor(() -> results("IapManager").contains(4005));
        assertTrue(results("IapManager").contains(4005));
        // 13 reaches SessionTracker behind ExitAndRedeemHandler, which returns true for it.
        assertEquals(2, uploads("||solitaire_enter||").size());
    }

    @Test
    public void sessionQuitAfterTenMinutes() throws Exception {
        startGame();
        SessionTracker tracker = sessionTracker();
        // A pause followed at once by a resume has almost no paused time, so no quit may be
        // reported yet.
        controller.pause();
        controller.resume();
        idle(0);
        assertTrue(uploads("solitaire_quit").isEmpty());
        // Aging sessionStart by 125 s makes the tracker count 125 s of play, the 125 in the
        // expected upload.
        moveBack(tracker, "sessionStart", 125_000);
        controller.pause();
        idle(0);
        // 601 s of pause, just over ten minutes, makes the next resume report the session as quit.
        moveBack(tracker, "lastPause", 601_000);
        controller.resume();
        idle(0);
        assertEquals(List.of("uploadStaticDataForOptions(103, 1496, 1496||125||solitaire_quit||1||||0||||||)"),
                uploads("solitaire_quit"));
        // 30 s of play, then 100 s paused, then the game is closed: 30 s are reported.
        moveBack(tracker, "sessionStart", 30_000);
        controller.pause();
        idle(0);
        // Both clocks move back 100 s. Start is now 130 s ago and the pause began 100 s ago, so
        // the paused time is left out and the close reports 30.
        moveBack(tracker, "sessionStart", 100_000);
        moveBack(tracker, "lastPause", 100_000);
        controller.stop().destroy();
        // Index 1, because index 0 is the earlier 125 s quit.
        assertEquals("uploadStaticDataForOptions(103, 1496, 1496||30||solitaire_quit||1||||0||||||)", uploads("solitaire_quit").get(1));
    }

    @Test
    public void backToGameOnLaterDayAsksForTheInterstitial() throws Exception {
        startGame();
        controller.pause().stop();
        // An 11 s absence on the first day must not ask for the interstitial (4319).
        moveBack(activity, "lastStopTime", 11_000);
        controller.restart().resume();
        idle(0);
        assertFalse(results("AdManager").contains(4319));
        // First opened two days ago: a short return does not ask, one after more than ten seconds does.
        long firstOpen = app.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).getLong("first_open_time_millis", 0);
        // commit() writes synchronously, so the resume below reads a first open 172,800,000 ms
        // (two days) earlier.
        app.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).edit().putLong("first_open_time_millis", firstOpen - 2 * 86_400_000L).commit();
        controller.pause().stop();
        // No aging here: the return is short, so no ask even on a later day.
        controller.restart().resume();
        idle(0);
        assertFalse(results("AdManager").contains(4319));
        controller.pause().stop();
        moveBack(activity, "lastStopTime", 11_000);
        controller.restart().resume();
        idle(0);
        assertEquals(List.of(4319), results("AdManager"));
        // One back-game code per return, in upload order.
        assertEquals(List.of(4, 2, 3, 1), backGameResults());
    }

    private static List<Integer> backGameResults() {
        List<Integer> r = new ArrayList<>();
        for (String u : uploads("||solitaire_back_game||1||||")) {
            // Keeps the digits after solitaire_back_game||1||||. For example ...||1||||4||||||)
            // gives 4; if the digits are missing the string is left whole and Integer.valueOf
            // throws.
            r.add(Integer.valueOf(u.replaceAll(".*solitaire_back_game\\|\\|1\\|\\|\\|\\|(\\d+).*", "$1")));
        }
        return r;
    }

    @Test
    public void versionBookkeeping() throws Exception {
        // Taken before startGame so that create_time can be bounded from both sides.
        long before = System.currentTimeMillis();
        startGame();
        Properties fresh = appConfig();
        assertEquals("36", fresh.getProperty("version"));
        assertEquals("36", fresh.getProperty("last_version"));
        long created = Long.parseLong(fresh.getProperty("create_time"));
        assertTrue(created >= before && created <= System.currentTimeMillis());
        // An automatic check that finds a newer version prompts and keeps the alert time.
        activity.sendMessage(4401, 0, 0, "{\"version_number\":40}");
        idle(0);
        assertEquals(List.of(4402), results("Game"));
        assertNotEquals("0", appConfig().getProperty("update_alert_time"));
        // The app is updated to version code 37 and opened again.
        controller.pause().stop().destroy();
        // Changes the version code of the shadow package in place, so the next startGame sees the
        // app as version 37.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 37;
        startGame();
        Properties upgraded = appConfig();
        assertEquals("37", upgraded.getProperty("version"));
        // After an upgrade, last_version keeps the old code, the alert time is reset to 0 and
        // create_time stays from the first install.
        assertEquals("36", upgraded.getProperty("last_version"));
        assertEquals("0", upgraded.getProperty("update_alert_time"));
        assertEquals(String.valueOf(created), upgraded.getProperty("create_time"));
    }

    @Test
    public void exitDialogToastLinkAndStorePage() throws Exception {
        startGame();
        activity.sendMessage(4103, 0, 0, "Saved");
        idle(0);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        activity.sendMessage(4105, 0, 0, "https://example.org/rules");
        idle(0);
        assertEquals(Uri.parse("https://example.org/rules"), shadowOf(activity).getNextStartedActivity().getData());

        String id = app.getPackageName();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id));
        // With checkActivities(true), Robolectric throws for an intent that nothing resolves. The
        // app's store link therefore only works for intents given a ResolveInfo here.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, info("com.android.vending"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, info("com.android.browser"));
        shadowOf(app).checkActivities(true);
        activity.sendMessage(4106, 0, 0);
        idle(0);
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // Once the market intent no longer resolves, 4106 must fall back to the web page of the
        // store.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(market, "com.android.vending");
        activity.sendMessage(4106, 0, 0);
        idle(0);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // 4100 lies in BillingHandler's range too; it returns false, so ExitAndRedeemHandler shows the dialog.
        activity.sendMessage(4100, 0, 0);
        idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.exit_dialog_button_do), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button carries exit_dialog_button_do; clicking it dismisses the dialog and
        // finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    /**
     * A minimal ResolveInfo whose package and activity name are enough for the shadow package
     * manager to count the intent as resolvable.
     */
    private static ResolveInfo info(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }

    @Test
    public void statisticsRecordsReachTheSdk() throws Exception {
        startGame();
        waitFor(GameApplication::hasAdvertisingId);
        idle(5000);
        activity.sendMessage(4019, 0, 0);
        idle(0);
        assertEquals(List.of("uploadStaticData(101, 1495, 1495||||solitaire_back_game||1||||4||||||)"), uploads("solitaire_back_game"));
        assertEquals(List.of("uploadStaticDataForOptions(103, 1496, 1496||||solitaire_enter||1||||||||||)"), uploads("1496||||solitaire_enter"));
        String adId = GameApplication.advertisingId;
        assertTrue(uploads("upLoadBasicInfoStaticData(200, false, false, -1, ").stream().anyMatch(u -> u.endsWith(
                ", " + adId + "||" + app.getResources().getConfiguration().locale.getLanguage() + "||" + app.getPackageName() + ")")));
        List<String> records = uploads("upLoadStaticData(59||");
        assertEquals(3, records.size());
        // Strips "upLoadStaticData(" and the closing parenthesis, then splits on "||" with limit
        // -1, so trailing empty fields are kept and the count is 18.
        String[] f = records.get(0).substring("upLoadStaticData(".length(), records.get(0).length() - 1).split("\\|\\|", -1);
        assertEquals(18, f.length);
        // Only the fields checked against known values are compared; the others vary from run to
        // run or are left empty.
        assertEquals(List.of("59", "1497", "com.vip_1month", "f000", "1", "200", "36", "0", adId),
                List.of(f[0], f[3], f[4], f[5], f[6], f[8], f[9], f[14], f[15]));

        // sdkInitialized is static and shared by later tests, so the finally block always restores
        // it.
        GameApplication.sdkInitialized = false;
        try {
            // Cleared so that only what happens while the SDK is off is counted; the expected
            // result is nothing, even across a full lifecycle.
            StatisticsManager.uploads.clear();
            activity.sendMessage(4019, 0, 0);
            controller.pause().stop().restart().resume();
            idle(0);
            assertEquals(List.of(), StatisticsManager.uploads);
        } finally {
            GameApplication.sdkInitialized = true;
        }
    }
}
