// Stand-in for the maker's ad SDK: the client's channel, upgrade time and new-user flag.
package com.cs.bd.ad.params;

public class ClientParams {
    public final String buyChannel;
    public final long upgradeTime;
    public final boolean isNewUser;
    public String useFrom;

    public ClientParams(String buyChannel, long upgradeTime, boolean isNewUser) {
        this.buyChannel = buyChannel;
        this.upgradeTime = upgradeTime;
        this.isNewUser = isNewUser;
    }

    public void setUseFrom(String useFrom) {
        this.useFrom = useFrom;
    }
}
