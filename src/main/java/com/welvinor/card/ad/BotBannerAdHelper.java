/*
 * Requests bottom-banner ads for one ad module from the ad SDK and passes the results to
 * MessageDispatcher, overriding BaseAdHelper's load, show, hide and click hooks. startLoad sets
 * AdMob smart-banner and Facebook 50-dp banner sizes, chooses which ad types may be requested, and
 * adds an AppMonet id from the manifest when one is present. currentBanner holds the last banner
 * view posted for type 1. startLoad withdraws that banner before a reload with a preset ad set,
 * and hideWrapper clears the field. A click on any known ad type withdraws that ad and then posts
 * message 4300.
 */
package com.welvinor.card.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.card4fun.solitaire.free.R;
import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.params.AdSdkParamsBuilder;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.sdk.AdmobAdConfig;
import com.cs.bd.ad.sdk.FacebookAdConfig;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.cs.bd.buychannel.BuyChannelApi;
import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.AdSize;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubView;
import com.welvinor.card.solitairefree.GameApplication;
import com.welvinor.card.util.MessageDispatcher;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom banner helper. Ad type 3 shows a Facebook native ad in its own layout, and type 1 shows
 * an AdMob, Facebook or MoPub banner view. Shown views go to MessageDispatcher as message 10, with
 * nativeIndex or bannerIndex telling the two kinds apart; hidden ones go out as message 19.
 */
class BotBannerAdHelper extends BaseAdHelper {
    /**
     * Public and not final, so the values sent with message 10 can be changed from outside this
     * class.
     */
    public static int bannerIndex = 0;
    public static int nativeIndex = 1;

    @Keep
    BotBannerAdHelper(Context context, int moduleId, int buyChannelType) {
        super(context, moduleId, buyChannelType);
    }

    @Override
    protected void startLoad(int filterAdType) {
        // The buy-channel id from BuyChannelApi goes into the request alongside GameApplication's
        // buy channel.
        Integer channel = BuyChannelApi.getBuyChannelBean(context).getBuyChannelId();
        // 构建获取广告参数bean
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(context, moduleId,
                GameApplication.getBuyChannel(),
                channel,
                moduleTag,
                this)
                .admobAdConfig(new AdmobAdConfig(AdSize.SMART_BANNER))
                .facebookAdConfig(new FacebookAdConfig(com.facebook.ads.AdSize.BANNER_HEIGHT_50));

        // Without a preset ad set, a filterAdType of 0 passes an empty set as the filter array.
        // Any other value limits the request to that single type, with -1 as its second argument.
        if (mAdSet == null) {
            AdSet.Builder adSetBuilder = new AdSet.Builder();
            if (filterAdType == 0) {
                builder.filterAdSourceArray(adSetBuilder.build());
            } else {
                adSetBuilder.add(new AdSet.AdType(filterAdType, -1));
                builder.supportAdTypeArray(adSetBuilder.build());
            }
        } else {
            //指定只支持指定广告源一起请求
            builder.supportAdTypeArray(mAdSet);
            // Before loading with the preset set, the banner now shown is withdrawn with message
            // 19. Nothing is posted when no banner is shown or no dispatcher exists.
            final MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
            if (dispatcher != null && currentBanner!=null) {
                dispatcher.postMessage(19, moduleId, 0, currentBanner);
            }
        }
        try {
            //get Appmonet application id from manifest
            PackageManager pm = context.getPackageManager();
            // The AppMonet id is read from the application's manifest meta-data and set on the
            // request only when it is non-empty. A NameNotFoundException is printed and the load
            // still goes ahead.
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String applicationId = ai.metaData.getString("appmonet.appid");
            if (applicationId != null && applicationId.length() > 0) {
                builder.appMonetApplicationId(applicationId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 调用拉取广告接口
        AdSdkApi.loadAdBean(builder.build());
    }

    /**
     * Set only by the type 1 branches of showWrapper and cleared by every hideWrapper branch that
     * returns true, so startLoad knows which banner to withdraw.
     */
    private Object currentBanner = null;

    @Override
    protected boolean showWrapper(int onlineAdvType, SdkAdSourceAdWrapper wrapper) {
        Object obj = wrapper.getAdObject();
        // Any other type, or an object of an unexpected class, falls through to return false.
        switch (onlineAdvType) {
            case 3:
                if (obj instanceof NativeAd) {
                    NativeAd ad = (NativeAd) obj;
                    // Views registered earlier for this ad are released before the ad is
                    // registered on the newly inflated layout.
                    ad.unregisterView();
                    ViewGroup viewRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.facebook_native_banner, null);
                    // The third argument is true only when the ad has an icon.
                    AdChoicesView adChoicesView = new AdChoicesView(context, ad, ad.getAdIcon() != null);
                    FrameLayout adContainer = (FrameLayout) viewRoot.findViewById(R.id.adchoice_container);

                    adContainer.addView(adChoicesView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    TextView title = (TextView) viewRoot.findViewById(com.cs.bd.ad.R.id.title);
                    TextView subtitle = (TextView) viewRoot.findViewById(R.id.subtitle);
                    title.setText(ad.getAdTitle());
                    subtitle.setText(ad.getAdSubtitle());

                    ImageView adLogo = (ImageView) viewRoot.findViewById(R.id.ad_logo);
                    NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adLogo);
                    Button btnAd = (Button) viewRoot.findViewById(R.id.btn_ok);
                    btnAd.setText(ad.getAdCallToAction());

                    // The root is in the list too, so the whole banner is registered for
                    // interaction along with its parts.
                    List<View> layers = new ArrayList<>();
                    layers.add(adLogo);
                    layers.add(btnAd);
                    layers.add(title);
                    layers.add(subtitle);
                    layers.add(viewRoot);
                    ad.registerViewForInteraction(viewRoot, layers);

                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    // Height keeps a 154:1080 ratio to the screen width. A 1080 px screen gives
                    // 154 px, and a 720 px screen gives 102 after the cast truncates 102.67.
                    viewRoot.setLayoutParams(new ViewGroup.LayoutParams(displayMetrics.widthPixels, (int)(displayMetrics.widthPixels/1080.f*154.f)));
                    ((ImageButton)viewRoot.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closing only notifies the Unity AdManager object through
                            // BannerCloseByUser; this listener does not remove the view.
                            UnityPlayer.UnitySendMessage("AdManager", "BannerCloseByUser", "");
                        }
                    });
                    {
                        MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
                        if (dispatcher != null) {
                            dispatcher.postMessage(10, moduleId, nativeIndex, viewRoot);
                        }
                    }
                    // 数据上报
                    AdSdkApi.sdkAdShowStatistic(context, mInfoBean.getModuleDataItemBean(), wrapper, moduleTag);
                    return true;
                }
                break;
            case 1:
                // 数据上报
                AdSdkApi.sdkAdShowStatistic(context, mInfoBean.getModuleDataItemBean(), wrapper,
                        moduleTag);
                if (obj instanceof AdView) {
                    Log.d("DWM", "BaseAdHelper.showAd: banner ad");
                    // Each banner class is stretched to the full container width at its own height
                    // before being posted. The three branches differ only in the class cast.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    ((AdView) obj).setLayoutParams(params);
                    // Remembered so that a later startLoad with a preset ad set can withdraw this
                    // banner.
                    currentBanner = obj;
                    {
                        MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
                        if (dispatcher != null) {
                            dispatcher.postMessage(10, moduleId, bannerIndex, obj);
                        }
                    }
                    return true;
                }
                else if (obj instanceof com.facebook.ads.AdView) {
                    Log.d("DWM", "BaseAdHelper.showAd: banner ad");
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    ((com.facebook.ads.AdView) obj).setLayoutParams(params);
                    currentBanner = obj;
                    {
                        MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
                        if (dispatcher != null) {
                            dispatcher.postMessage(10, moduleId, bannerIndex, obj);
                        }
                    }
                    return true;
                }
                else if (obj instanceof MoPubView) {
                    Log.d("DWM", "BaseAdHelper.showAd: banner ad");
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    ((MoPubView) obj).setLayoutParams(params);
                    currentBanner = obj;
                    {
                        MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
                        if (dispatcher != null) {
                            dispatcher.postMessage(10, moduleId, bannerIndex, obj);
                        }
                    }
                    return true;
                }
                break;
            default:
        }
        return false;
    }

    /**
     * Nothing extra happens after a show, because all posting is done in showWrapper.
     */
    @Override
    protected void onWrapperShown(SdkAdSourceAdWrapper wrapper) {

    }

    /**
     * Mirrors showWrapper for the same two types. A native ad is destroyed and message 19 is
     * posted, and banner views are posted with message 19. Unknown types return false.
     */
    @Override
    protected boolean hideWrapper(int onlineAdvType, SdkAdSourceAdWrapper wrapper) {
        Object obj = wrapper.getAdObject();
        switch (onlineAdvType) {
            case 3:
                if (obj instanceof NativeAd) {
                    ((NativeAd)obj).destroy();
                    currentBanner = null;
                    MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
                    if (dispatcher != null) {
                        dispatcher.postMessage(19, moduleId, 0, currentBanner);
                    }
                    return true;
                }
                break;
            case 1:
                if (obj instanceof AdView) {
                    Log.d("DWM", "BaseAdHelper.hideAd: admob banner ad");
                    MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
                    if (dispatcher != null) {
                        dispatcher.postMessage(19, moduleId, 0, obj);
                    }
                    currentBanner = null;
                    return true;
                }
                else if (obj instanceof com.facebook.ads.AdView) {
                    Log.d("DWM", "BaseAdHelper.hideAd: admob banner ad");
                    MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
                    if (dispatcher != null) {
                        dispatcher.postMessage(19, moduleId, 0, obj);
                    }
                    currentBanner = null;
                    return true;
                }
                else if (obj instanceof MoPubView) {
                    Log.d("DWM", "BaseAdHelper.hideAd: admob banner ad");
                    MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
                    if (dispatcher != null) {
                        dispatcher.postMessage(19, moduleId, 0, obj);
                    }
                    currentBanner = null;
                    return true;
                }
                break;
            default:
        }
        return false;
    }

    /**
     * For the four ad classes this helper shows, a click posts message 19 with the clicked object
     * and then message 4300 with no object. Any other object returns before either message, and
     * nothing is sent when there is no dispatcher.
     */
    @Override
    protected void onAdObjectClicked(Object obj) {
        final MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
        if (dispatcher != null) {
            if (obj instanceof AdView) {
                dispatcher.postMessage(19, moduleId, 0, obj);
            }
            else if (obj instanceof com.facebook.ads.AdView) {
                dispatcher.postMessage(19, moduleId, 0, obj);
            }
            else if (obj instanceof MoPubView) {
                dispatcher.postMessage(19, moduleId, 0, obj);
            }
            else if (obj instanceof NativeAd) {
                dispatcher.postMessage(19, moduleId, 0, obj);
            }
            else {
                return;
            }
            // Reached only after one of the four branches has posted message 19.
            dispatcher.postMessage(4300, moduleId, 0, null);
        }
    }
}
