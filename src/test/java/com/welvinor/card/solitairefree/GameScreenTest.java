/*
 * Exercises GameActivity's splash, the terms-of-service checkbox and the small helpers Unity
 * calls. The splash is removed and Game.LaunchFinish sent only once launchFinish has been called,
 * the 3 s hold has passed and the terms box is checked; the tests step the looper's clock to
 * either side of those points. clearPrefs removes the stored terms choice and enter time before
 * each test so both start unset.
 */
package com.welvinor.card.solitairefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.welvinor.card.GameTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The game screen and splash, the terms checkbox and the Unity helper calls. */
public class GameScreenTest extends GameTestBase {

    /**
     * The Solitaire preferences, where the activity keeps terms_of_service and enter_time.
     */
    private SharedPreferences prefs;

    @Before
    public void clearPrefs() {
        prefs = app.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
        prefs.edit().remove("terms_of_service").remove("enter_time").commit();
    }

    @Test
    public void splashEndsAfterLaunchFinishAndHold() throws Exception {
        startGame();
        ViewGroup container = activity.findViewById(R.id.unity_container);
        // The Unity player view must be the container's first child.
        assertSame(activity.unityPlayer, container.getChildAt(0));
        activity.launchFinish();
        // At 2.9 s after launchFinish the splash is still up; by 3.9 s it is gone.
        idle(2900);
        assertNotNull("the splash holds 3 s after launchFinish", activity.findViewById(R.id.splash_panel));
        assertTrue(unity("Game", "LaunchFinish").isEmpty());
        idle(1000);
        assertNull(activity.findViewById(R.id.splash_panel));
        // Across both launchFinish calls only one LaunchFinish reaches Unity.
        activity.launchFinish();
        idle(1000);
        assertEquals(1, unity("Game", "LaunchFinish").size());
    }

    @Test
    public void destroyDuringTheSplashStopsItsTickerAndEndsTheProcessLater() throws Exception {
        startGame();
        ShadowProcess.clearKilledProcesses();
        controller.pause().stop().destroy();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The progress value staying the same over the next second shows the splash ticker
        // stopped; the process is killed only later, not during destroy.
        float progress = activity.splashProgress;
        idle(1000);
        assertEquals(progress, activity.splashProgress, 0f);
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void uncheckedTermsBlockLaunchUntilChecked() throws Exception {
        startGame();
        CheckBox box = activity.findViewById(R.id.terms_checkbox);
        View advice = activity.findViewById(R.id.terms_of_service_advice);
        assertTrue(box.isChecked());
        assertEquals(View.GONE, advice.getVisibility());
        // Unchecking shows the advice, stores false and keeps the splash even 5 s after
        // launchFinish.
        box.performClick();
        assertEquals(View.VISIBLE, advice.getVisibility());
        assertFalse(prefs.getBoolean("terms_of_service", true));
        activity.launchFinish();
        idle(5000);
        assertNotNull(activity.findViewById(R.id.splash_panel));
        assertTrue(unity("Game", "LaunchFinish").isEmpty());
        // Checking again releases the held launch within 100 ms and stores true.
        box.performClick();
        idle(100);
        assertEquals(View.GONE, advice.getVisibility());
        assertTrue(prefs.getBoolean("terms_of_service", false));
        assertNull(activity.findViewById(R.id.splash_panel));
        assertEquals(1, unity("Game", "LaunchFinish").size());
    }

    @Test
    public void storedRefusalShowsOnNextStart() throws Exception {
        prefs.edit().putBoolean("terms_of_service", false).commit();
        startGame();
        assertFalse(((CheckBox) activity.findViewById(R.id.terms_checkbox)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.terms_of_service_advice).getVisibility());
    }

    @Test
    public void unityHelperCalls() throws Exception {
        startGame();
        assertEquals(app.getFilesDir().getCanonicalPath(), activity.getInternalStorage());
        // bths gives lower-case hex, two digits per byte with leading zeros kept, so byte 0 is 00
        // and 0xff is ff.
        assertEquals("00ff1a7f", activity.bths(new byte[]{0, (byte) 0xff, 0x1a, 0x7f}));
        activity.showNameToast();
        assertEquals(app.getString(R.string.player_name_length_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // The first start finds no earlier enter time and returns -1 while storing the current
        // time; a second activity reads the stored value moved back by a minute.
        assertEquals(-1, activity.getLastEnterTime());
        long stored = prefs.getLong("enter_time", -1);
        assertTrue(stored > 0);
        prefs.edit().putLong("enter_time", stored - 60000).commit();
        GameActivity again = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(stored - 60000, again.getLastEnterTime());
    }
}
