/*
 * Drives the ranking feature through the messages Unity would send to the activity and checks the
 * answers recorded for RankController, plus the feedback request the test server receives. In
 * signsInRenamesAndRanks each step builds on the one before: 4600 is answered by a 4603 user
 * record, 4602 by another 4603, and after a 4606 score upload a 4604 query is answered by 4605
 * with the list. await counts earlier results of the same kind so every wait ends only on a new
 * one.
 */
package com.welvinor.card.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.welvinor.card.GameTestBase;
import com.welvinor.card.rating.FeedBackRequest;
import com.welvinor.card.util.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class RankTest extends GameTestBase {

    /** Waits for the next RankController result with that what (after the given count of them) and returns it. */
    private JSONObject await(int what, int seen) throws Exception {
        // seen counts the results with that what already present, so the wait ends only on a newer
        // one; the loop then keeps the last matching message in the list.
        waitFor(() -> results("RankController").stream().filter(w -> w == what).count() > seen);
        JSONObject last = null;
        for (String text : unity("RankController", "HandleMessage")) {
            JSONObject o = new JSONObject(text);
            last = o.getInt("what") == what ? o : last;
        }
        return last;
    }

    @Test
    public void signsInRenamesAndRanks() throws Exception {
        startGame();
        activity.sendMessage(4600, 0, 0);
        JSONObject user = await(4603, 0);
        assertEquals(0, user.getInt("arg1"));
        // A fresh sign-in gets a generated name, Player plus four digits, and 0 in arg1.
        assertTrue(user.getString("extra").matches("Player\\d{4}"));
        assertTrue(RankUtils.isLoggedIn());

        // arg1 3 and the string are sent; the next 4603 answer carries both back.
        activity.sendMessage(4602, 3, 0, "Alice");
        user = await(4603, 1);
        assertEquals(3, user.getInt("arg1"));
        assertEquals("Alice", user.getString("extra"));

        activity.sendMessage(4606, 1234, 1, "weekly");
        // The upload has no result message, so the test waits for its body in the RankTAG log
        // before querying.
        waitFor(() -> ShadowLog.getLogsForTag("RankTAG").stream().anyMatch(l -> l.msg.contains("{\"score\":1234}")));
        activity.sendMessage(4604, 1, 0, "weekly");
        JSONObject rank = await(4605, 0);
        assertEquals(1, rank.getInt("arg2"));
        JSONArray list = new JSONObject(rank.getString("extra")).getJSONArray("list");
        assertEquals(1234, list.getJSONObject(0).getInt("score"));
        assertEquals("Alice", list.getJSONObject(0).getString("name"));
        // The avatar is sent as the number 3 but read back from the list as the string 3.
        assertEquals("3", list.getJSONObject(0).getString("avatar"));
    }

    @Test
    public void refusedRequestSends4699() throws Exception {
        startGame();
        // An access token the server does not accept makes the 4606 upload fail; the 4699 answer
        // carries 4607 in arg1.
        app.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).edit().putString("login_access_token", "unknown").commit();
        activity.sendMessage(4606, 10, 1, "weekly");
        assertEquals(4607, await(4699, 0).getInt("arg1"));
    }

    @Test
    public void feedbackReachesServer() throws Exception {
        startGame();
        // Counting earlier feedback first lets the test pick out just the entry this call adds.
        int before = server.feedback().size();
        FeedBackRequest.sendFeedBack(activity, "Cards are too small");
        waitFor(() -> server.feedback().size() > before);
        Map<String, String> sent = server.feedback().get(before);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        assertFalse(sent.get("pid").isEmpty());
        assertEquals(info.versionName, sent.get("versionname"));
        assertEquals(String.valueOf(info.versionCode), sent.get("versioncode"));
        assertEquals("1", sent.get("type"));
        assertEquals("Cards are too small", sent.get("detail"));

        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("YOUR_DES_KEY".getBytes(StandardCharsets.UTF_8))));
        // The outer layer is URL-safe Base64 and the inner one standard Base64; the result is then
        // decrypted with DES in ECB mode with PKCS5 padding and must equal the device info string.
        byte[] sealed = Base64.getDecoder().decode(Base64.getUrlDecoder().decode(sent.get("devinfo")));
        assertEquals(DeviceUtils.getDeviceInfo(activity), new String(des.doFinal(sealed), StandardCharsets.UTF_8));
    }
}
