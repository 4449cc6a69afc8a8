package com.welvinor.card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.cs.statistic.StatisticsManager;
import com.unity3d.player.UnityPlayer;
import com.welvinor.card.solitairefree.GameActivity;
import com.welvinor.card.start.GameConsole;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the app as the start program does: the Play Store and the stand-in server given, then GameActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected Application app;
    protected StandInServer server;
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;

    @Before
    public void prepareApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PlayStoreBillingService.reset();
        server = GameConsole.prepare(app);
        UnityPlayer.messages.clear();
        StatisticsManager.uploads.clear();
    }

    protected GameActivity startGame() throws Exception {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        GameConsole.startServices(app);
        idle(0);
        return activity;
    }

    protected void idle(long ms) {
        GameConsole.idle(ms);
    }

    /** Runs the main looper until the condition holds (background threads answer through it), at most 10 s. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts Unity got for that object and method, in order. */
    protected static List<String> unity(String object, String method) {
        List<String> texts = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (m[0].equals(object) && m[1].equals(method)) {
                    texts.add(m[2]);
                }
            }
        }
        return texts;
    }

    /** The "what" values of the HandleMessage results Unity's object got. */
    protected static List<Integer> results(String object) {
        List<Integer> whats = new ArrayList<>();
        for (String text : unity(object, "HandleMessage")) {
            whats.add(Integer.valueOf(text.replaceAll(".*\"what\":(\\d+).*", "$1")));
        }
        return whats;
    }
}
