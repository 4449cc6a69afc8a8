// Stand-in for the maker's ad SDK: wraps one ad network object.
package com.cs.bd.ad.sdk.bean;

public class SdkAdSourceAdWrapper {
    private final Object adObject;

    public SdkAdSourceAdWrapper(Object adObject) {
        this.adObject = adObject;
    }

    public Object getAdObject() {
        return adObject;
    }
}
