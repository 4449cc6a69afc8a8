/*
 * Tests the server-backed messages Unity sends: the update check, opening the store page, consent
 * and SDK start, and gift-code redemption, reading answers from the messages recorded for Unity.
 * Update requests run on their own threads, so check joins them before draining the looper a
 * second time to deliver the answers they post.
 */
package com.welvinor.card.solitairefree.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.cs.statistic.StatisticsManager;
import com.fungameplay.gamesdk.c_2;
import com.welvinor.card.GameTestBase;
import com.welvinor.card.solitairefree.GameApplication;
import com.welvinor.card.util.HttpRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.StandInServer;

/** Update check, consent and gift codes, as Unity drives them. */
public class ServerCallsTest extends GameTestBase {

    /** Sends an update check and runs the looper once its request thread has answered. */
    private void check(int manual) throws Exception {
        activity.sendMessage(4400, 0, manual);
        idle(0);
        // Request threads are found by the class name of HttpRequest's anonymous Thread subclass
        // and each is joined for up to 10 s, so its posted answer is queued before the second
        // idle.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().equals("com.welvinor.card.util.HttpRequest$1")) {
                t.join(10000);
            }
        }
        idle(0);
    }

    private static JSONObject game(int i) throws Exception {
        // The i-th Game HandleMessage payload, parsed as JSON.
        return new JSONObject(unity("Game", "HandleMessage").get(i));
    }

    private static List<String> gdpr() {
        return unity("GDPRController", "HandleGDPRMessage");
    }

    private static String consent(int what, int code) {
        // The exact JSON expected for a consent answer, with arg2 0 and an empty extra.
        return "{\"what\":" + what + ",\"arg1\":" + code + ",\"arg2\":0,\"extra\":\"\"}";
    }

    @Test
    public void updateCheckPromptsOnceADayAndManualCheckAlwaysAnswers() throws Exception {
        startGame();
        // Nothing put in yet: the server knows no version, and a manual check answers the app's own.
        check(1);
        assertEquals(1, results("Game").size());
        JSONObject answer = game(0);
        // arg2 1 marks the manual answer; extra holds the app's own version 36, 1.4.
        assertEquals(1, answer.getInt("arg2"));
        JSONObject version = new JSONObject(answer.getString("extra"));
        assertEquals(36, version.getInt("version_number"));
        assertEquals("1.4", version.getString("version_name"));

        // With 37 known, an automatic check prompts with the current version 36 in arg1 and the
        // newest in extra; a second automatic check the same day adds no message.
        StandInServer.putNewestVersion(37, "1.5");
        check(0);
        assertEquals(List.of(4402, 4402), results("Game"));
        JSONObject prompt = game(1);
        assertEquals(36, prompt.getInt("arg1"));
        assertEquals(0, prompt.getInt("arg2"));
        assertEquals(37, new JSONObject(prompt.getString("extra")).getInt("version_number"));
        check(0);
        assertEquals(2, results("Game").size());
        // buildUrl takes name and value pairs and leaves out a pair whose value is empty, so a is
        // dropped and only b=1 remains.
        assertEquals("http://h/p?b=1", HttpRequest.buildUrl("http://h/p", new String[]{"a", "", "b", "1"}));
    }

    @Test
    public void updateOpensStore() throws Exception {
        startGame();
        activity.sendMessage(4403, 0, 0, "market://details?id=com.card4fun.solitaire.free");
        idle(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.card4fun.solitaire.free", intent.getDataString());
        // The view intent is limited to one package, and the update is recorded as a statistic.
        assertEquals("com.android.vending", intent.getPackage());
        assertTrue(StatisticsManager.uploads.toString().contains("solitaire_update_gp"));
    }

    @Test
    public void consentAgreeThenInitSdksAndKeptChoice() throws Exception {
        startGame();
        activity.sendMessage(4405, 0, 0);
        // arg1 0 and 3 produce no consent message; 1 then stores can_init_sdk false and answers
        // 4499 with 1.
        activity.sendMessage(4405, 3, 0);
        idle(0);
        assertTrue(gdpr().isEmpty());

        activity.sendMessage(4405, 1, 0);
        idle(0);
        assertFalse(app.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).getBoolean("can_init_sdk", true));
        assertEquals(List.of(consent(4499, 1)), gdpr());

        // Clearing the flag first shows that 4404 itself starts the SDKs and sets can_init_sdk
        // true.
        GameApplication.sdkInitialized = false;
        activity.sendMessage(4404, 0, 0);
        idle(0);
        assertTrue(GameApplication.sdkInitialized);
        assertTrue(app.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).getBoolean("can_init_sdk", false));

        activity.sendMessage(4407, 0, 0);
        // 4407 reports the current choice, 1 before and 0 after 4405 with arg1 2, which itself
        // answers 4499 with 0.
        activity.sendMessage(4405, 2, 0);
        activity.sendMessage(4407, 0, 0);
        idle(0);
        assertEquals(List.of(consent(4499, 1), consent(4407, 1), consent(4499, 0), consent(4407, 0)), gdpr());
    }

    @Test
    public void giftCodeRedeemsOneAtATime() throws Exception {
        // The value A_50 comes back split into extra A and arg2 50 in a 4298 answer with arg1 1.
        c_2.put("GIFT50", "A_50");
        startGame();
        activity.sendMessage(4104, 0, 0, "GIFT50");
        // Sent while GIFT50 is still pending, this code gets no answer of its own; UNKNOWN, sent
        // after the idle, gets the wrong-code answer.
        activity.sendMessage(4104, 0, 0, "WHILE-PENDING");
        idle(0);
        activity.sendMessage(4104, 0, 0, "UNKNOWN");
        idle(0);
        assertEquals(List.of("{\"what\":4298,\"arg1\":1,\"arg2\":50,\"extra\":\"A\"}",
                "{\"what\":4298,\"arg1\":0,\"arg2\":0,\"extra\":\"Code is wrong, please try again.\"}"),
                unity("DialogRedeemCode(Clone)", "HandleRedeemCodeResult"));

        // onCodeClick redeems this code, and its success shows only in the GameSDK log with B_10.
        c_2.put("CC_171128690517I6AF", "B_10");
        activity.onCodeClick(null);
        idle(0);
        assertTrue(ShadowLog.getLogsForTag("GameSDK").get(0).msg.startsWith("onSuccess -> msg = B_10"));
    }
}
