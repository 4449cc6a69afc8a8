package com.welvinor.card.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.card4fun.solitaire.free.R;
import com.cs.bd.ad.AdSdkApi;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;
import com.welvinor.card.GameTestBase;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Ad messages from Unity through AdMessageHandler, AdManager, the helpers and the ad SDK. */
public class AdsTest extends GameTestBase {

    @Before
    public void freshAds() {
        // The manager is a process singleton that the last activity's destroy would have dropped.
        AdManager.release();
        AdSdkApi.statistics.clear();
    }

    private void send(int what, int a1, int a2, Object obj) {
        activity.sendMessage(what, a1, a2, obj);
        idle(0);
    }

    private static List<String> shows(int module) {
        List<String> found = new ArrayList<>();
        for (String s : AdSdkApi.statistics) if (s.startsWith("show " + module + " ")) found.add(s);
        return found;
    }

    @Test
    public void loadAndShowReachUnity() throws Exception {
        startGame();
        waitFor(() -> AdManager.sdkInited);
        send(4300, 7954, 0, null);
        assertEquals(List.of(4310), results("AdManager"));
        send(4301, 7954, 0, null);
        assertEquals(List.of(4310, 4311, 4312), results("AdManager"));
        assertEquals(List.of("show 7954 InterstitialAd 2"), shows(7954));
        // 7953 is the app's own interstitial: its load, show and close are not reported to Unity.
        UnityPlayer.messages.clear();
        send(4300, 7953, 0, null);
        send(4301, 7953, 0, null);
        assertEquals(List.of(), results("AdManager"));
        assertEquals(1, shows(7953).size());
        // A load asked for while the SDK is still starting waits for it, however long that takes.
        AdManager.sdkInited = false;
        send(4300, 7955, 0, null);
        idle(16000);
        AdManager.sdkInited = true;
        idle(5000);
        assertEquals(List.of(4310), results("AdManager"));
    }

    @Test
    public void requestedInterstitialShowsOnceLoadedUnlessAdsRemoved() throws Exception {
        app.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).edit().putBoolean("remove_ads", true).commit();
        startGame();
        waitFor(() -> AdManager.sdkInited);
        send(4304, 0, 0, null);
        send(4300, 7953, 0, null);
        assertEquals(List.of(), shows(7953));
        app.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).edit().putBoolean("remove_ads", false).commit();
        send(4300, 7953, 0, null);
        assertEquals(1, shows(7953).size());
        send(4300, 7953, 0, null); // the request was served: a later load shows nothing
        assertEquals(1, shows(7953).size());
    }

    @Test
    public void bannerAndFacebookSources() throws Exception {
        startGame();
        waitFor(() -> AdManager.sdkInited);
        FrameLayout container = activity.findViewById(R.id.banner_container);
        send(4300, 7753, 0, null);
        send(4301, 7753, 0, null);
        assertTrue(container.findViewWithTag("Banner") instanceof AdView);
        assertEquals(4310, (int) results("AdManager").get(0));
        // "adsrc 7753 fb" takes the banner down and loads the module again from Facebook.
        idle(100);
        UnityPlayer.messages.clear();
        send(15, 0, 0, "adsrc 7753 fb");
        assertNull(container.findViewWithTag("Banner"));
        assertEquals(List.of(4312, 4310), results("AdManager"));
        send(4301, 7753, 0, null);
        View banner = container.findViewWithTag("Banner");
        assertTrue(banner.findViewById(R.id.adchoice_container) != null);
        assertEquals(List.of("show 7753 AdView 2", "show 7753 NativeAd 2"), shows(7753));
        idle(100);
        UnityPlayer.messages.clear();
        send(19, 7753, 0, null);
        assertNull(container.findViewWithTag("Banner"));
        assertEquals(List.of(4312), results("AdManager"));
    }
}
