// Stand-in for the maker's ad SDK: holds the load listener type.
package com.cs.bd.ad.manager;

import com.cs.bd.ad.bean.AdModuleInfoBean;

public class AdSdkManager {
    public interface ILoadAdvertDataListener {
        void onAdInfoFinish(boolean success, AdModuleInfoBean moduleInfoBean);

        void onAdImageFinish(AdModuleInfoBean moduleInfoBean);

        void onAdFail(int statusCode);

        void onAdShowed(Object adViewObj);

        void onAdClicked(Object adViewObj);

        void onAdClosed(Object adViewObj);
    }
}
