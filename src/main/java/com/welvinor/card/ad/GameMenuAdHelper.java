/*
 * Builds a data-only request (isRequestData true) for a menu ad module, using either an empty
 * filter set or the preset ad set, and ignores filterAdType. showWrapper only sends the show
 * statistic, and only when the wrapper holds an object. A click sets the reload-on-destroy flag on
 * GameMenuAdNativeViewBridge.
 */
package com.welvinor.card.ad;

import android.content.Context;
import android.support.annotation.Keep;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.params.AdSdkParamsBuilder;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.cs.bd.buychannel.BuyChannelApi;
import com.welvinor.card.solitairefree.GameApplication;
import com.elroza.GameMenuAdNativeViewBridge;

/**
 * Menu ad helper that only loads ad data. Showing just reports the impression, and nothing is ever
 * hidden here, so hideWrapper returns false.
 */
class GameMenuAdHelper extends BaseAdHelper {
    @Keep
    GameMenuAdHelper(final Context context, final int moduleId, final int buyChannelType) {
        super(context, moduleId, buyChannelType);
    }

    @Override
    protected void startLoad(int filterAdType) {
        Integer channel = BuyChannelApi.getBuyChannelBean(context).getBuyChannelId();
        // 构建获取广告参数bean
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(context, moduleId,
                GameApplication.getBuyChannel(),
                channel, moduleTag, this).isRequestData(true);
        // Without a preset set, an empty set goes in as the filter array, whatever filterAdType
        // is.
        if (mAdSet == null) {
            AdSet.Builder adSetBuilder = new AdSet.Builder();
            builder.filterAdSourceArray(adSetBuilder.build());
        } else {
            builder.supportAdTypeArray(mAdSet);
        }
        // 调用拉取广告接口
        AdSdkApi.loadAdBean(builder.build());
    }

    @Override
    protected void onAdObjectClicked(Object obj) {
        // Any click sets the flag to true, whatever the clicked object is.
        GameMenuAdNativeViewBridge.setReloadOnDestroy(true);
    }

    @Override
    protected void onWrapperShown(SdkAdSourceAdWrapper wrapper) {

    }

    @Override
    protected boolean showWrapper(int onlineAdvType, SdkAdSourceAdWrapper wrapper) {
        Object obj = wrapper.getAdObject();
        // A wrapper with no ad object reports nothing and returns false.
        if (obj != null) {
            AdSdkApi.sdkAdShowStatistic(context, mInfoBean.getModuleDataItemBean(), wrapper, moduleTag);
            return true;
        }
        return false;
    }

    @Override
    protected boolean hideWrapper(int onlineAdvType, SdkAdSourceAdWrapper wrapper) {
        return false;
    }
}
