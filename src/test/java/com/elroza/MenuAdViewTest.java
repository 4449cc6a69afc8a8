/*
 * Checks the menu's native ad bridge against module 7757. It adds a NativeContentAdView as the top
 * child of the Unity container, and its close button reports to Unity. destroyByUnity removes the
 * view and reloads the module only when the ad was clicked.
 */
package com.elroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.card4fun.solitaire.free.R;
import com.cs.bd.ad.AdSdkApi;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.welvinor.card.GameTestBase;
import com.welvinor.card.ad.AdManager;

import org.junit.Test;

public class MenuAdViewTest extends GameTestBase {

    /** Loads module 7757 as the game does, by asking for its ad object until it has one. */
    private Object menuAd() throws Exception {
        // A one-slot array lets the lambda keep the ad it found.
        Object[] ad = new Object[1];
        waitFor(() -> {
            // Each round advances the game clock by a second; waitFor gives up after 10 s of real
            // time, and the method then returns null.
            idle(1000);
            return (ad[0] = activity.getAdObject(7757)) != null;
        });
        return ad[0];
    }

    @Test
    public void menuViewShowsClosesAndReloadsAfterClick() throws Exception {
        AdManager.release();
        startGame();
        // Cleared after start, so the assertions see only this test's ad events.
        AdSdkApi.statistics.clear();
        ViewGroup container = activity.findViewById(R.id.unity_container);

        Object ad = menuAd();
        GameMenuAdNativeViewBridge bridge = new GameMenuAdNativeViewBridge(activity, 7757, ad);
        idle(0);
        assertTrue(bridge.targetView instanceof NativeContentAdView);
        assertSame(container, bridge.targetView.getParent());
        // The last index means the view is drawn above every other child.
        assertEquals(container.getChildCount() - 1, container.indexOfChild(bridge.targetView));
        assertTrue(AdSdkApi.statistics.contains("show 7757 NativeContentAd 2"));

        bridge.targetView.findViewById(R.id.btn_close).performClick();
        // The close button sends exactly one OnClickCloseAd to the menu dialog's Unity object.
        assertEquals(1, unity("DialogGameMenu(Clone)", "OnClickCloseAd").size());

        // destroyed without a click: the view goes, the module keeps its ad
        ViewGroup view = (ViewGroup) bridge.targetView;
        bridge.destroyByUnity();
        idle(0);
        assertNull(view.getParent());
        assertSame(ad, activity.getAdObject(7757));

        // destroyed after a click on the ad: the view goes and the module loads a new ad
        bridge = new GameMenuAdNativeViewBridge(activity, 7757, ad);
        // Kept before destroyByUnity so the detached view can still be checked afterwards.
        view = (ViewGroup) bridge.targetView;
        view.findViewById(R.id.button).performClick();
        assertTrue(AdSdkApi.statistics.contains("click 7757 NativeContentAd 2"));
        bridge.destroyByUnity();
        idle(0);
        assertNull(view.getParent());
        assertNotSame(ad, activity.getAdObject(7757));
    }
}
