/*
 * Base for per-module ad helpers: a static table maps module ids to subclasses that are built by
 * reflection, and each instance drives one module through states for idle, waiting for the SDK,
 * loading, info loaded, shown, closed and failed. Loading goes through a reused task that waits
 * for AdManager.sdkInited and then calls the subclass's startLoad. SDK listener callbacks store
 * the returned module info and report progress through MessageDispatcher codes 7, 8 and 9, and a
 * failure schedules another load after 5000 ms. Showing, hiding, show statistics and click
 * statistics walk the info's wrapper list and hand matching wrappers to subclass hooks.
 */
package com.welvinor.card.ad;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.AdSdkLogUtils;
import com.cs.bd.ad.bean.AdInfoBean;
import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.welvinor.card.uac.UACTracker;
import com.welvinor.card.util.MessageDispatcher;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract base class for helper clazz that loads and shows ads.
 */
public abstract class BaseAdHelper implements AdSdkManager.ILoadAdvertDataListener {
    /*package*/ static SparseArray<Class<? extends BaseAdHelper>> moduleClasses
            = new SparseArray<Class<? extends BaseAdHelper>>();

    static {
        // Four interstitial ids share one class; AdManager still gives each id its own helper
        // instance.
        moduleClasses.put(7753,
                BotBannerAdHelper.class);
        moduleClasses.put(7955,
                InterstitialAdHelper.class);
        moduleClasses.put(7956,
                InterstitialAdHelper.class);
        moduleClasses.put(7954,
                InterstitialAdHelper.class);
        moduleClasses.put(7953,
                InterstitialAdHelper.class);
        moduleClasses.put(7757,
                GameMenuAdHelper.class);
    }

    /*package*/ static BaseAdHelper create(Context context, int moduleId,
                                           int buyChannelType) {
        // Every subclass needs a constructor taking (Context, int, int); getDeclaredConstructor
        // also finds a non-public one.
        Class<? extends BaseAdHelper> clazz = moduleClasses.get(moduleId);
        if (clazz == null) {
            // An unregistered id throws, while a reflection failure below prints the stack trace
            // and returns null.
            throw new RuntimeException("BaseAdHelper class NOT found for module "
                    + moduleId);
        } else {
            try {
                Constructor<? extends BaseAdHelper> constructor =
                        clazz.getDeclaredConstructor(Context.class, int.class, int.class);
                BaseAdHelper helper = constructor.newInstance(context,
                        moduleId, buyChannelType);
                return helper;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // Thrown when the subclass constructor itself throws; its cause is only printed.
                e.printStackTrace();
            }
        }
        return null;
    }

    protected Context context;
    /**
     * The buy-channel type as text, so 2 becomes "2", passed to the show and click statistics
     * calls.
     */
    protected String moduleTag;
    protected int moduleId;
    /**
     * The next-module argument handed to startLoad, including on retries after a failure.
     */
    protected int pendingModuleId;
    /**
     * Set by showAd and read by onAdShowed and onAdClosed to choose the arg2 they report.
     */
    protected int nextModuleId;
    /**
     * True once onAdImageFinish gets a non-null bean; cleared on each new load.
     */
    protected boolean adLoaded;
    /**
     * Null until onAdInfoFinish, cleared on failure and possibly by onAdClosed; hasAdBean and
     * every show, hide and click path read it.
     */
    AdModuleInfoBean mInfoBean;
    protected int mState; // 0=idle <0=waiting for sdk init 1=loading 2=info-loaded 3=shown 4=closed -3=failed
    protected AdSet mAdSet = null;
    String toastMessage;
    protected Runnable loadRetryTask;

    BaseAdHelper(Context context, int moduleId, int buyChannelType) {
        this.context = context;
        this.moduleId = moduleId;
        this.moduleTag = String.valueOf(buyChannelType);
    }

    /*package*/ void load() {
        // A plain load with no next module.
        loadAdBean(0);
    }

    /*package*/ void loadAdBean(int nextModuleId) {
        Log.d("DWM", "BaseAdHelper.loadAdBean: " +
                " moduleId=" + this.moduleId);
        pendingModuleId = nextModuleId;
        // The task is built once and reused. Its guard lets it load only from the idle or waiting
        // states, so it returns while loading, loaded, shown, closed or failed. While the SDK is
        // not initialised, it sets mState to -1 (waiting, never the failed -3) and re-posts itself
        // every 5000 ms. Without a MessageDispatcher no retry is scheduled, and the helper stays
        // waiting.
        if (loadRetryTask == null) {
            loadRetryTask = new Runnable() {
                public void run() {
                    if (mState > 0 || mState == -3) {
                        return;
                    }
                    if (!AdManager.sdkInited) {
                        mState = -1;
                        MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
                        if (dispatcher != null) {
                            dispatcher.postDelayed(this, 5000);
                        }
                        return;
                    }
                    mState = 1;
                    startLoad(pendingModuleId);
                }
            };
        }
        // Resetting to idle lets the guard pass even after a finished, shown or failed load, so
        // state 2 becomes 0 and then 1 once startLoad is called.
        mState = 0;
        // Old info is dropped at once, so isAdReady reports false until new info arrives.
        mInfoBean = null;
        adLoaded = false;
        loadRetryTask.run();
    }

    protected abstract void startLoad(int nextModuleId);

    /*package*/ void setAdSet(AdSet adSet) {
        this.mAdSet = adSet;
    }

    /*package*/ boolean hasAdBean() {
        return mInfoBean != null;
    }

    /*package*/ Object getAdObject() {
        if (mInfoBean == null) {
            return null;
        }
        // Only type 2 yields an object; any other type gives null.
        int adType = mInfoBean.getAdType();
        if (adType != 2){
            return null;
        }
        BaseModuleDataItemBean dataItemBean = mInfoBean.getModuleDataItemBean();
        if (dataItemBean == null) {
            return null;
        }
        SdkAdSourceAdInfoBean srcInfoBean = mInfoBean.getSdkAdSourceAdInfoBean();
        if (srcInfoBean == null) {
            return null;
        }
        List<SdkAdSourceAdWrapper> wrappers = srcInfoBean.getAdViewList();
        if (wrappers == null) {
            return null;
        }
        // The loop returns on its first pass, so only the first wrapper's object is returned, and
        // an empty list gives null.
        for (SdkAdSourceAdWrapper wrapper : wrappers) {
            Log.i("vmid:" + this.moduleId," type of adobject = " + wrapper.getAdObject().getClass().getCanonicalName());
            return wrapper.getAdObject();
        }
        return null;
    }

    /*package*/ void showAd(int nextModuleId) {
        Log.d("DWM", "BaseAdHelper.showAd: " +
                " moduleId=" + moduleId + " nextModuleId=" + nextModuleId);
        // Cleared so a toast text from an earlier show is not shown again by onAdShowed.
        toastMessage = null;
        this.nextModuleId = nextModuleId;
        if (mInfoBean == null) {
            Log.d("DWM", "ShowAd : mInfoBean == null");
            return;
        }
        final int adType = mInfoBean.getAdType();
        // Any other ad type throws here, while getAdObject and hideAd return without error.
        if (adType != 2) {
            throw new UnsupportedOperationException("BaseAdHelper.showOnlineApiOrOfflineAds is not yet implemented.");
        }
        final BaseModuleDataItemBean dataItemBean = mInfoBean.getModuleDataItemBean();
        if (dataItemBean == null) {
            Log.d("DWM", "ShowAd : dataItemBean == null");
            return;
        }
        final SdkAdSourceAdInfoBean srcInfoBean = mInfoBean.getSdkAdSourceAdInfoBean();
        if (srcInfoBean == null) {
            Log.d("DWM", "ShowAd : srcInfoBean == null");
            return;
        }
        final List<SdkAdSourceAdWrapper> adWrappers = srcInfoBean.getAdViewList();
        if (adWrappers == null) {
            Log.d("DWM", "ShowAd : adWrappers == null");
            return;
        }
        final int onlineAdvType = dataItemBean.getOnlineAdvType();

        // Wrappers are offered in list order and the first one the subclass accepts ends the loop;
        // if none accepts, nothing is shown.
        for (SdkAdSourceAdWrapper wrapper : adWrappers) {
            if (showWrapper(onlineAdvType, wrapper)) {
                break;
            }
        }
    }

    protected abstract boolean showWrapper(
            int onlineAdvType, SdkAdSourceAdWrapper wrapper);

    public void hideAd(){
        if(mInfoBean == null){
            return;
        }

        // Other ad types are ignored here.
        final int adType = mInfoBean.getAdType();
        if(adType == 2){
            final BaseModuleDataItemBean dataItemBean = mInfoBean.getModuleDataItemBean();
            if (dataItemBean == null) {
                return;
            }
            final SdkAdSourceAdInfoBean srcInfoBean = mInfoBean.getSdkAdSourceAdInfoBean();
            if (srcInfoBean == null) {
                return;
            }
            final List<SdkAdSourceAdWrapper> adWrappers = srcInfoBean.getAdViewList();
            if (adWrappers == null) {
                return;
            }
            final int onlineAdvType = dataItemBean.getOnlineAdvType();
            for (SdkAdSourceAdWrapper wrapper : adWrappers) {
                if (hideWrapper(onlineAdvType, wrapper)) {
                    return;
                }
            }
        }
    }

    protected abstract boolean hideWrapper(int onlineAdvType, SdkAdSourceAdWrapper wrapper);

    // ILoadAdvertDataListener implementation
    @Override
    public void onAdInfoFinish(boolean success, AdModuleInfoBean moduleInfoBean) {
        // Stored even when success is false or the bean is null, and the state becomes 2 in both
        // cases, so hasAdBean follows the bean alone.
        mInfoBean = moduleInfoBean;
        mState = 2;
        Log.d("DWM", "BaseAdHelper.onAdInfoFinish: moduleId="+moduleId+" AdModuleInfoBean="+mInfoBean);

        // These two values are only logged, and stay -1 when the bean or its data item is missing.
        int virtualModuleId = -1;
        int adType = -1;
        if (moduleInfoBean != null) {
            BaseModuleDataItemBean dataItemBean = moduleInfoBean.getModuleDataItemBean();
            if (dataItemBean != null) {
                virtualModuleId = dataItemBean.getVirtualModuleId();
                adType = dataItemBean.getOnlineAdvType();
            }
        }
        Log.d("DWM", "AdManager.loadAd.onAdInfoFinish: virtualModuleId="+virtualModuleId + " adType=" + adType);
        MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
        if (dispatcher != null) {
            // arg2 is always 0 here; AdMessageHandler handles module 7953 apart on this code.
            dispatcher.report(7, moduleId, 0);
        }
    }

    @Override
    public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
        adLoaded = adModuleInfoBean != null;
    }

    @Override
    public void onAdFail(int errorCode) {
        // The value -3 also stops loadRetryTask from loading. The delayed retry loads only while
        // the state is still failed, so a new load requested meanwhile is not doubled; it skips the
        // SDK check. Each failure schedules another retry, so a failing module retries every 5000 ms.
        mState = -3;
        // Clearing the info makes isAdReady false while the retry waits.
        mInfoBean = null;
        MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
        if (dispatcher != null) {
            dispatcher.postDelayed(new Runnable() {
                public void run() {
                    if (mState == -3) {
                        mState = 1;
                        startLoad(pendingModuleId);
                    }
                }
            }, 5000);
        }
        Log.d("DWM", "BaseAdHelper.onAdFail: moduleId=" + moduleId
                + " error=" + AdSdkLogUtils.getFailStatusDescription(errorCode));
    }

    @Override
    public void onAdShowed(Object adViewObj) {
        Log.d("DWM", "BaseAdHelper.onAdShowed: moduleId=" + this.moduleId + " adViewObj=" + adViewObj);
        mState = 3;
        MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
        if (dispatcher != null) {
            // With moduleId 7757 and nextModuleId 7753 arg2 is 7753; with nextModuleId 7757 it is
            // 0, so showing never asks to reload the same module.
            dispatcher.report(8, moduleId,
                    moduleId == nextModuleId ? 0 : nextModuleId);
        }
        // The do-while(false) lets break jump to the toast: missing info or source info returns
        // before it, a missing wrapper list breaks to it.
        do {
            if (mInfoBean == null) {
                return;
            }
            final SdkAdSourceAdInfoBean srcInfoBean = mInfoBean.getSdkAdSourceAdInfoBean();
            if (srcInfoBean == null) {
                return;
            }
            final List<SdkAdSourceAdWrapper> adWrappers = srcInfoBean.getAdViewList();
            if (adWrappers == null) {
                break;
            }
            for (SdkAdSourceAdWrapper wrapper : adWrappers) {
                // Matched by identity, so statistics and onWrapperShown run only for the exact
                // object the SDK reports.
                if (wrapper.getAdObject() == adViewObj) {
                    // statistics
                    AdSdkApi.sdkAdShowStatistic(context,
                            mInfoBean.getModuleDataItemBean(), wrapper, moduleTag);
                    onWrapperShown(wrapper);
                    break;
                }
            }
        } while (false);
        // 显示广告可见的Toast
        if (AdManager.showDebugToast && toastMessage != null) {
            // Shown only when the debug flag is on and toastMessage was set after showAd cleared
            // it.
            Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /** 子类重载此函数以处理“广告展示”（如管理广告展示次数等）. */
    protected abstract void onWrapperShown(SdkAdSourceAdWrapper wrapper);


    @Override
    public void onAdClicked(Object adViewObj) {
        Log.d("DWM", "BaseAdHelper.onAdClicked: moduleId= " + this.moduleId + " adViewObj=" + adViewObj);
        if (mInfoBean == null) {
            return;
        }
        final SdkAdSourceAdInfoBean srcInfoBean = mInfoBean.getSdkAdSourceAdInfoBean();
        if (srcInfoBean == null) {
            return;
        }
        final List<SdkAdSourceAdWrapper> adWrappers = srcInfoBean.getAdViewList();
        // The click event below is tracked once the bean and source info exist, even when no
        // wrapper matches the clicked object.
        if (adWrappers != null) {
            for (SdkAdSourceAdWrapper wrapper : adWrappers) {
                if (wrapper.getAdObject() == adViewObj) {
                    // this is sdk source click statistic
                    AdSdkApi.sdkAdClickStatistic(context, mInfoBean.getModuleDataItemBean(), wrapper, moduleTag);
                    break;
                }
            }
        }
        // 所有广告点击上报
        UACTracker.trackEvent(context, "solitaire_ad_click");

        // The subclass hook gets the raw object whether or not a wrapper matched.
        onAdObjectClicked(adViewObj);
    }

    /** 子类重载此函数以处理“广告被点击”事件（如管理广告展示次数等）. */
    protected abstract void onAdObjectClicked(Object adObject);

    @Override
    public void onAdClosed(Object adViewObj) {
        Log.d("DWM", "BaseAdHelper.onAdClosed: moduleId=" + moduleId);
        // State 4 is positive, so the retry task refuses to load until loadAdBean resets it.
        mState = 4;
        MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
        if (dispatcher != null) {
            // The opposite of onAdShowed: a module closed with itself as next module reports its
            // own id, so 7757 reports 7757 and AdMessageHandler reloads it; any other next module
            // reports 0.
            dispatcher.report(9, moduleId,
                    moduleId == nextModuleId ? nextModuleId : 0);
        }
        if (mInfoBean == null) {
            return;
        }
        List<AdInfoBean> beans = mInfoBean.getAdInfoList();
        // With three beans the first is removed and two remain, so hasAdBean stays true; with one
        // or none the info is dropped and hasAdBean becomes false.
        if (beans == null || beans.size() <= 1) {
            mInfoBean = null;
        } else {
            beans.remove(0);
        }
    }
}
