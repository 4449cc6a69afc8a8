/*
 * Routes numbered ad messages between the game side and AdManager, and manages the bottom banner
 * inside the activity's banner container. Codes 7, 8 and 9 match those BaseAdHelper passes to
 * MessageDispatcher.report when ad info arrives, an ad is shown and an ad is closed; codes 15,
 * 4300, 4301, 4302 and 4304 are requests that reconfigure, load, show or close a module. Results
 * go back through callback.onResult with codes 4310 to 4312, and module 7953 is treated apart: its
 * show can be deferred until its info arrives, and its info, shown and closed events produce no
 * result.
 */
package com.welvinor.card.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.card4fun.solitaire.free.R;
import com.welvinor.card.solitairefree.UnityPlayerActivity;
import com.welvinor.card.util.ActivityHandler;

public class AdMessageHandler extends ActivityHandler {

    /**
     * Set when an interstitial show is requested before module 7953 has ad info, checked when
     * that info arrives, and cleared by the show it asked for.
     */
    private boolean pendingInterstitial = false;
    AdManager adManager;

    @Override
    protected void init() {
        adManager = AdManager.getInstance(hostActivity);
    }

    @Override
    protected void release() {
        // Drops the AdManager singleton and its helpers, so the next getInstance starts with an
        // empty helper table.
        AdManager.release();
    }

    @Override
    public boolean handleMessage(final Activity activity, Message msg) {
        switch (msg.what) {
            case 15:
                // The text is split on single spaces, so ids and comma-joined source lists must
                // contain none; only "adsrc" is acted on and other commands are consumed without
                // effect.
                String[] cmds = ((String) msg.obj).split(" ");
                if (cmds[0].equals("adsrc")) {
                    AdManager.getInstance(activity).handleAdSources(cmds);
                }
                break;

            case 19:
                // remove the bottom banner
                FrameLayout container =
                        (FrameLayout) hostActivity.findViewById(R.id.banner_container);
                // The tag "Banner" is set in case 10, so only a banner added there is found and
                // removed.
                View oldAdView = container.findViewWithTag("Banner");
                if (oldAdView != null) {
                    container.removeView(oldAdView);
                }
                // Reported with 4312, the same result code as a closed ad in case 9.
                callback.onResult("AdManager", "HandleMessage", 4312, msg.arg1, msg.arg2, "");
                break;

            case 4304:
                // show the interstitial now, or as soon as it has been loaded
                if (adManager.isAdReady(7953)) {
                    adManager.showAd(7953, 0);
                } else {
                    pendingInterstitial = true;
                }
                break;

            case 7:
                // With remove_ads stored as true the deferred show is skipped and the flag stays
                // set, so the next info arrival checks again.
                if (7953 == msg.arg1) {
                    // the interstitial has been loaded, show it if it was requested
                    if (!hostActivity.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).getBoolean("remove_ads", false)
                            && pendingInterstitial) {
                        // Passing 7953 as its own next module makes onAdClosed report 7953 back as
                        // arg2, though case 9 returns early for this module.
                        adManager.showAd(7953, 7953);
                        pendingInterstitial = false;
                    }
                    break;
                }
                // For other modules arg2 is the 0 set by onAdInfoFinish.
                callback.onResult("AdManager", "HandleMessage", 4310, msg.arg1, msg.arg2, "");
                break;

            case 8:
                // For 7953 the shown event only releases the splash hold, with no reload and no
                // result.
                if (7953 == msg.arg1) {
                    ((UnityPlayerActivity)activity).setSplashHeld(false);
                    break;
                }
                // arg2 is the next module from onAdShowed, 0 when it equals the shown module;
                // showing 7757 with next 7753 loads 7753 here.
                if (msg.arg2 > 0) {
                    adManager.loadAd(msg.arg2, 0);
                }
                callback.onResult("AdManager", "HandleMessage", 4311, msg.arg1, msg.arg2, "");
                break;

            case 9:
                if (7953 == msg.arg1) {
                    break;
                }
                // From onAdClosed arg2 is nonzero only when the closed module was its own next
                // module, so 7757 shown with next 7757 reloads itself here.
                if (msg.arg2 > 0) {
                    adManager.loadAd(msg.arg2, 0);
                }
                callback.onResult("AdManager", "HandleMessage", 4312, msg.arg1, msg.arg2, "");
                break;

            case 10:
                FrameLayout frameLayout = (FrameLayout) hostActivity.findViewById(R.id.banner_container);
                final int moduleId = msg.arg1;
                final int kindIndex = msg.arg2;
                // The view arrives in msg.obj, with the module id and kind index in arg1 and arg2.
                final View adView = (View) msg.obj;
                // remove old bottom banner before show new one
                View oldBannerView = frameLayout.findViewWithTag("Banner");
                if (oldBannerView != null) {
                    frameLayout.removeView(oldBannerView);
                }
                // add new bottom banner
                if (adView.getParent() == null) {
                    // Only a view without a parent is added and tagged; the height listener below
                    // is registered either way.
                    frameLayout.addView(adView);
                    adView.setTag("Banner");
                }
                // report ad view height
                adView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Sent on every layout change, so the game gets the height again whenever
                        // the banner resizes; the kind index travels as text.
                        callback.onResult("AdManager", "HandleMessage", 4311,
                                moduleId, adView.getHeight(), String.valueOf(kindIndex));
                    }
                });
                break;

            case 4300:
                adManager.loadAd(msg.arg1, msg.arg2);
                break;

            case 4301:
                adManager.showAd(msg.arg1, msg.arg2);
                break;

            case 4302:
                adManager.closeAd(msg.arg1);
                break;

            default:
                // Unhandled codes return false; each handled one ends at the true below.
                return false;
        }
        return true;
    }
}
