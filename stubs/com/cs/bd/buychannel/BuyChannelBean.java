// Stand-in for the maker's buy-channel SDK: the known channel's id.
package com.cs.bd.buychannel;

public class BuyChannelBean {
    private final Integer buyChannelId;

    public BuyChannelBean(Integer buyChannelId) {
        this.buyChannelId = buyChannelId;
    }

    public Integer getBuyChannelId() {
        return buyChannelId;
    }
}
