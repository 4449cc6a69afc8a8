/*
 * Checks which video source a reward video is shown from, given the video_choices preference. It
 * uses the first listed choice that is ready, or source 4 when the list is empty. Events are read
 * back from Unity's AdManager messages.
 */
package com.welvinor.card.ad.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.welvinor.card.GameTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

public class RewardVideoTest extends GameTestBase {

    /** The reward-video results Unity's AdManager got, as "what sdkType reward". */
    private static List<String> videoEvents() throws Exception {
        List<String> events = new ArrayList<>();
        for (String text : unity("AdManager", "HandleMessage")) {
            JSONObject o = new JSONObject(text);
            // Only results 4313 to 4316, both ends included, count as video events, each kept with
            // its arg1 and arg2.
            if (o.getInt("what") >= 4313 && o.getInt("what") <= 4316) {
                events.add(o.getInt("what") + " " + o.getInt("arg1") + " " + o.getInt("arg2"));
            }
        }
        return events;
    }

    /** Preloads with those video_choices, checks readiness as Unity does (off the main thread), then shows. */
    private List<String> preloadAndShow(String choices) throws Exception {
        startGame();
        // Set after start but before the preload, so the preload reads these choices.
        app.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).edit().putString("video_choices", choices).commit();
        RewardedVideoUnityBridge bridge = activity.getRewardedVideoUnityBridge();
        bridge.preloadRewardedVideo();
        idle(0);
        FutureTask<Boolean> ready = new FutureTask<>(bridge::isRewardedVideoReady);
        // The readiness check runs on its own thread, as Unity calls it, while waitFor keeps the
        // main looper running for its answers.
        new Thread(ready).start();
        waitFor(ready::isDone);
        assertTrue(ready.get());
        UnityPlayer.messages.clear();
        bridge.showRewardedVideo();
        idle(0);
        return videoEvents();
    }

    @Test
    public void showsFromFirstReadyChoice() throws Exception {
        List<String> events = preloadAndShow("1,4");
        // subList throws IndexOutOfBoundsException when fewer than two events came.
        assertEquals(List.of("4314 1 0", "4315 1 1"), events.subList(0, 2));
        assertTrue(events.contains("4313 1 0"));
    }

    @Test
    public void defaultChoicesTakeAdmob() throws Exception {
        List<String> events = preloadAndShow("");
        assertEquals(List.of("4314 4 0", "4315 4 1"), events.subList(0, 2));
        assertTrue(events.contains("4313 4 0"));
    }
}
