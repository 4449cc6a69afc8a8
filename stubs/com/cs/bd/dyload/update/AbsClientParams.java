// Stand-in for the maker's dynamic-loading SDK: the client's parameters.
package com.cs.bd.dyload.update;

public abstract class AbsClientParams {
    private String buyChannel;
    private String userFrom;

    public abstract String getCid();

    public abstract String getEntranceId();

    public abstract long getInstalledTime();

    public abstract boolean getIsUpgrade();

    public void setBuyChannel(String buyChannel) {
        this.buyChannel = buyChannel;
    }

    public void setUserFrom(String buyChannel, String buyChannelId) {
        this.userFrom = buyChannel + "," + buyChannelId;
    }
}
