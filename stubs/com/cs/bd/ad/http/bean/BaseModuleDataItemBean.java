// Stand-in for the maker's ad SDK: a module's server settings (virtual module id, online ad type).
package com.cs.bd.ad.http.bean;

public class BaseModuleDataItemBean {
    private final int virtualModuleId;
    private final int onlineAdvType;

    public BaseModuleDataItemBean(int virtualModuleId, int onlineAdvType) {
        this.virtualModuleId = virtualModuleId;
        this.onlineAdvType = onlineAdvType;
    }

    public int getVirtualModuleId() {
        return virtualModuleId;
    }

    public int getOnlineAdvType() {
        return onlineAdvType;
    }
}
