// Stand-in for the float-window ad SDK: keeps its settings and logs init.
package com.game.floatwindowad;

import android.content.Context;
import android.util.Log;

public class FloatWindowAdManager {
    private static final FloatWindowAdManager INSTANCE = new FloatWindowAdManager();
    private static boolean debug;
    private static boolean testMode;
    private static String buyChannel;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void setTestMode(boolean enable) {
        testMode = enable;
    }

    public static void updateBuyChannel(String channel) {
        buyChannel = channel;
    }

    public static FloatWindowAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String channel) {
        buyChannel = channel;
        Log.i("FloatWindowAdManager", "init channel=" + buyChannel + " debug=" + debug + " testMode=" + testMode);
    }
}
