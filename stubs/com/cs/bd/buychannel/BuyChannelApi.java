// Stand-in for the maker's buy-channel SDK: knows one channel ("unknown_buychannel" until set) and tells listeners; setBuyChannel is for tests.
package com.cs.bd.buychannel;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BuyChannelApi {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<BuyChannelUpdateListener> listeners = new ArrayList<>();
    private static String channel = "unknown_buychannel";
    private static int channelId = -1;

    public static void preInit(boolean canInit, Application application) {
        Log.d("BuyChannelApi", "preInit " + canInit);
    }

    public static synchronized void init(Application application, BuySdkInitParams params) {
        if (params.oldUser) {
            channel = params.oldBuyChannel;
        }
        listeners.clear();
        handler.post(params.protocol19Handler::uploadProtocal19);
    }

    public static synchronized void registerBuyChannelListener(Context context, final BuyChannelUpdateListener listener) {
        listeners.add(listener);
        final String known = channel;
        handler.post(() -> listener.onBuyChannelUpdate(known));
    }

    public static synchronized void setBuyChannel(final String buyChannel, int id) {
        channel = buyChannel;
        channelId = id;
        for (final BuyChannelUpdateListener l : listeners) {
            handler.post(() -> l.onBuyChannelUpdate(buyChannel));
        }
    }

    public static synchronized BuyChannelBean getBuyChannelBean(Context context) {
        return new BuyChannelBean(channelId);
    }
}
