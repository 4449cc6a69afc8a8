// Stand-in for the maker's buy-channel SDK: hears the known channel.
package com.cs.bd.buychannel;

public interface BuyChannelUpdateListener {
    void onBuyChannelUpdate(String buyChannel);
}
