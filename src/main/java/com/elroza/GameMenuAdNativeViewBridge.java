/*
 * Shows one preloaded ad object (a Facebook NativeAd, a MoPubView banner, or an AdMob content or
 * app-install ad) as a view inside the Activity's unity_container, then reports the show to
 * AdManager. onCreateView picks the branch by the object's runtime type, builds and registers the
 * ad view, and stores it in targetView. Static fields shared by every instance remember when each
 * ad kind was first shown, and set reloadOnDestroy once the same kind or Facebook ad id has been
 * up for over a minute. destroyByUnity reads that flag to destroy the held ads and request a fresh
 * load before the base teardown runs.
 */
package com.elroza;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.card4fun.solitaire.free.R;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.mobileads.MoPubView;
import com.welvinor.card.ad.AdManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

@Keep
public class GameMenuAdNativeViewBridge extends BaseNativeViewBridge implements View.OnClickListener {
    /**
     * Id passed to AdManager for both showAd and loadAd.
     */
    private int vmid;
    /**
     * The ad to display; its runtime type alone selects the branch in onCreateView.
     */
    private Object adObject;

    private NativeContentAd admobContentAd;
    /**
     * Time in ms when an AdMob content ad was first shown; -1 means unset and is restored only
     * when destroyByUnity reloads. Being static, it spans all bridges and every content ad, not a
     * single ad.
     */
    private static long admobContentAdShowTime = -1;
    private NativeAppInstallAd admobAppInstallAd;
    /**
     * Same rule as admobContentAdShowTime, for app-install ads.
     */
    private static long admobAppInstallAdShowTime = -1;
    private NativeAd fbNativeAd;
    /**
     * Id and time of the last new Facebook ad; destroyByUnity never resets these, so repeats of
     * one id keep being measured from its first show.
     */
    private static String facebookAdId = "";
    private static long facebookAdShowTime;
    /**
     * Set by whichever bridge ran onCreateView last and by setReloadOnDestroy, read by
     * destroyByUnity; volatile makes a write on one thread visible to a read on another.
     */
    private static volatile boolean reloadOnDestroy;

    public GameMenuAdNativeViewBridge(Activity activity, int vmid, Object adObject) {
        super(activity);
        this.vmid = vmid;
        this.adObject = adObject;

        // Clears any flag left by an earlier bridge; the Facebook branch relies on this, since it
        // leaves the flag untouched for a new ad id.
        reloadOnDestroy = false;

        init();
    }

    @Override
    protected void onCreateView() {
        if (adObject instanceof NativeAd) {
            NativeAd nativeAd = (NativeAd) adObject;
            // Detaches the ad from any view it was registered on earlier, so it can be registered
            // on the fresh layout below.
            nativeAd.unregisterView();
            View view = LayoutInflater.from(activity).inflate(R.layout.facebook_native, null);
            MediaView adIconView = (MediaView) view.findViewById(R.id.main_image);
            adIconView.setNativeAd(nativeAd);
            // The third argument is whether the ad has an icon.
            AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, nativeAd.getAdIcon() != null);
            ((FrameLayout) view.findViewById(R.id.adchoice_container)).addView(adChoicesView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            ((TextView) view.findViewById(R.id.text)).setText(nativeAd.getAdTitle());
            ((Button) view.findViewById(R.id.button)).setText(nativeAd.getAdCallToAction());
            // Only the title, button and main image react to ad clicks; the rest of the layout
            // does not.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(view.findViewById(R.id.text));
            clickableViews.add(view.findViewById(R.id.button));
            clickableViews.add(view.findViewById(R.id.main_image));
            nativeAd.registerViewForInteraction(view, clickableViews);

            ((ViewGroup) activity.findViewById(R.id.unity_container)).addView(view);
            targetView = view;

            // the same ad shown again after a minute gets reloaded when the view goes away
            if (facebookAdId.equals(nativeAd.getId())) {
                // Example: first shown at 0 ms and shown again at 75000 ms gives 75000 > 60000, so
                // reload; at exactly 60000 ms it stays false.
                reloadOnDestroy = System.currentTimeMillis() - facebookAdShowTime > 60000;
            } else {
                // A different id restarts the clock and leaves reloadOnDestroy as the constructor
                // set it.
                facebookAdId = nativeAd.getId();
                facebookAdShowTime = System.currentTimeMillis();
            }

            // Kept so destroyByUnity can destroy it.
            this.fbNativeAd = nativeAd;
        } else if (adObject instanceof MoPubView) {

            final MoPubView mopubView = (MoPubView) adObject;

            ViewGroup unityContainer = (FrameLayout) activity.findViewById(R.id.unity_container);
            FrameLayout.LayoutParams fullParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            // Black full-size backdrop covering the area around the centered banner.
            FrameLayout frameLayout = new FrameLayout(this.activity);
            frameLayout.setBackgroundColor(Color.BLACK);
            unityContainer.addView(frameLayout, fullParams);

            // A View can have only one parent and addView throws IllegalStateException otherwise,
            // so the banner is first detached from whatever held it, such as an earlier bridge's
            // frame.
            ViewGroup parent = (ViewGroup) mopubView.getParent();
            if (parent != null) {
                parent.removeView(mopubView);
            }

            FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            wrapParams.gravity = Gravity.CENTER;
            frameLayout.addView(mopubView, wrapParams);

            targetView = frameLayout;

            // Scales each banner child so its height fills the backdrop, with the same X scale to
            // keep proportions. Example: a backdrop 600 px high and a child measured at 250 px
            // give scale 2.4 on both axes.
            mopubView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (mopubView == view && targetView != null) {
                        int viewHeight = targetView.getHeight();
                        for (int j = 0; j < mopubView.getChildCount(); j++) {
                            View child = mopubView.getChildAt(j);
                            float scaleY = (float) viewHeight / child.getMeasuredHeight();
                            child.setScaleY(scaleY);
                            child.setScaleX(child.getScaleY());
                        }
                    } else if (targetView == null) {
                        // This bridge was destroyed; the banner may be shown again by a new one.
                        view.removeOnLayoutChangeListener(this);
                    }
                }
            });

        } else if (adObject instanceof NativeContentAd) {
            Log.i("NativeView", "instanceof NativeContentAd");
            final NativeContentAd nativeAd = (NativeContentAd) adObject;
            ViewGroup unityContainer = (FrameLayout) activity.findViewById(R.id.unity_container);
            NativeContentAdView nativeAdView = new NativeContentAdView(this.activity);

            // With a root given, inflate attaches the layout to nativeAdView and returns
            // nativeAdView, so view and nativeAdView are the same object.
            ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.admob_content_native, nativeAdView);
            ((TextView) view.findViewById(R.id.text)).setText(nativeAd.getHeadline());
            nativeAdView.setHeadlineView(view.findViewById(R.id.text));

            ImageView mainImage = (ImageView) view.findViewById(R.id.main_image);
            nativeAdView.setImageView(mainImage);

            // Only the first image is shown; with none, main_image keeps its layout default.
            if (!nativeAd.getImages().isEmpty()) {
                mainImage.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
            }

            ImageView logoImage = (ImageView) view.findViewById(R.id.ad_logo);
            if (nativeAd.getLogo() != null) {
                logoImage.setImageDrawable(nativeAd.getLogo().getDrawable());
            }
            nativeAdView.setLogoView(logoImage);

            Button cta = ((Button) view.findViewById(R.id.button));
            cta.setText(nativeAd.getCallToAction());
            nativeAdView.setCallToActionView(cta);

            ((ImageButton) view.findViewById(R.id.btn_close)).setOnClickListener(this);

            // Called after every asset view is set, so the SDK binds the headline, image, logo and
            // call-to-action views.
            nativeAdView.setNativeAd(nativeAd);
            unityContainer.addView(nativeAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            targetView = nativeAdView;

            this.admobContentAd = nativeAd;

            // Resets the flag, then measures from the first content ad shown since the last
            // reload. Example: first at 0 ms and this one at 90000 ms sets it true; if the time is
            // unset, this show starts the clock.
            reloadOnDestroy = false;
            if (admobContentAdShowTime >= 0) {
                if (System.currentTimeMillis() - admobContentAdShowTime > 60000) {
                    reloadOnDestroy = true;
                }
            } else {
                admobContentAdShowTime = System.currentTimeMillis();
            }
        } else if (adObject instanceof NativeAppInstallAd) {
            Log.i("NativeView", "instanceof NativeAppInstallAd");
            final NativeAppInstallAd nativeAd = (NativeAppInstallAd) adObject;
            ViewGroup unityContainer = (FrameLayout) activity.findViewById(R.id.unity_container);
            NativeAppInstallAdView nativeAdView = new NativeAppInstallAdView(this.activity);

            ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.admob_app_install_native, nativeAdView);
            ((TextView) view.findViewById(R.id.text)).setText(nativeAd.getHeadline());
            nativeAdView.setHeadlineView(view.findViewById(R.id.text));

            com.google.android.gms.ads.formats.MediaView mainMedia = (com.google.android.gms.ads.formats.MediaView) view.findViewById(R.id.main_media);
            ImageView mainImage = (ImageView) view.findViewById(R.id.main_image);
            nativeAdView.setMediaView(mainMedia);
            nativeAdView.setImageView(mainImage);

            // Either the video media view or the still image is visible, never both.
            if (nativeAd.getVideoController().hasVideoContent()) {
                mainMedia.setVisibility(View.VISIBLE);
                mainImage.setVisibility(View.GONE);
            } else {
                mainMedia.setVisibility(View.GONE);
                mainImage.setVisibility(View.VISIBLE);
                if (!nativeAd.getImages().isEmpty()) {
                    mainImage.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
                }
            }

            ImageView logoImage = (ImageView) view.findViewById(R.id.ad_logo);
            if (nativeAd.getIcon() != null) {
                logoImage.setImageDrawable(nativeAd.getIcon().getDrawable());
            }
            nativeAdView.setIconView(logoImage);

            Button cta = ((Button) view.findViewById(R.id.button));
            cta.setText(nativeAd.getCallToAction());
            nativeAdView.setCallToActionView(cta);

            ((ImageButton) view.findViewById(R.id.btn_close)).setOnClickListener(this);

            nativeAdView.setNativeAd(nativeAd);
            unityContainer.addView(nativeAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            targetView = nativeAdView;

            this.admobAppInstallAd = nativeAd;

            // Same timing rule as the content branch, using admobAppInstallAdShowTime.
            reloadOnDestroy = false;
            if (admobAppInstallAdShowTime >= 0) {
                if (System.currentTimeMillis() - admobAppInstallAdShowTime > 60000) {
                    reloadOnDestroy = true;
                }
            } else {
                admobAppInstallAdShowTime = System.currentTimeMillis();
            }
        }

        // Runs after any branch, including when adObject matches none of the four types and no
        // view was added.
        AdManager.getInstance(activity).showAd(vmid, vmid);
    }

    /**
     * Overrides the flag that the next destroyByUnity reads, on whichever bridge that is; the next
     * bridge's constructor resets it to false.
     */
    public static void setReloadOnDestroy(boolean reload) {
        reloadOnDestroy = reload;
    }

    @Override
    public void onClick(View view) {
        // Only notifies the Unity object DialogGameMenu(Clone) through OnClickCloseAd; this method
        // removes no view itself.
        UnityPlayer.UnitySendMessage("DialogGameMenu(Clone)", "OnClickCloseAd", "");
    }

    @Override
    public void destroyByUnity() {
        // Without the flag, the ads are neither destroyed nor reloaded here.
        if (reloadOnDestroy) {
            // Cleared so the next AdMob show starts a new one-minute clock.
            admobAppInstallAdShowTime = -1;
            admobContentAdShowTime = -1;

            // runOnUiThread runs the block at once on the UI thread or posts it otherwise, so it
            // may run after super.destroyByUnity returns.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fbNativeAd != null) {
                        fbNativeAd.destroy();
                    }
                    if (admobContentAd != null) {
                        admobContentAd.destroy();
                    }
                    if (admobAppInstallAd != null) {
                        admobAppInstallAd.destroy();
                    }
                    // At most one of the three ad fields is non-null, since each branch sets only
                    // its own and the MoPub branch sets none.
                    AdManager.getInstance(activity).loadAd(vmid, 0);
                }
            });
        }

        super.destroyByUnity();
    }
}
