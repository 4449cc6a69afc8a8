package com.welvinor.card.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Main-thread handler, one per context, that carries numbered messages to the application's
 * callback or to the activity's handler registry.
 */
public class AdReporter extends Handler {
    private static final Map<Context, AdReporter> instances = new ConcurrentHashMap<Context, AdReporter>();

    private AdReporter(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    public static AdReporter init(Context context, Handler.Callback callback) {
        AdReporter reporter = new AdReporter(callback);
        instances.put(context, reporter);
        return reporter;
    }

    public static AdReporter create(Activity activity, SkuCatalog catalog) {
        return init(activity, catalog);
    }

    public static AdReporter getInstance(Context context) {
        return instances.get(context);
    }

    public static void destroy(Context context) {
        AdReporter reporter = instances.remove(context);
        if (reporter != null) {
            reporter.removeCallbacksAndMessages(null);
        }
    }

    public boolean dispatch(int what, int arg1, int arg2) {
        return sendMessage(obtainMessage(what, arg1, arg2));
    }

    public boolean dispatch(int what, int arg1, int arg2, Object obj) {
        return sendMessage(obtainMessage(what, arg1, arg2, obj));
    }

    public boolean dispatchDelayed(int what, int arg1, int arg2, long delay) {
        return sendMessageDelayed(obtainMessage(what, arg1, arg2), delay);
    }

    public boolean dispatchDelayed(int what, int arg1, int arg2, Object obj, long delay) {
        return sendMessageDelayed(obtainMessage(what, arg1, arg2, obj), delay);
    }

    public boolean postMessage(int what, int arg1, int arg2, Object obj) {
        return dispatch(what, arg1, arg2, obj);
    }

    public boolean sendMessage(int what, Object obj) {
        return sendMessage(obtainMessage(what, obj));
    }

    public boolean sendMessage(int what, int arg1, int arg2, Object obj) {
        return dispatch(what, arg1, arg2, obj);
    }

    public boolean sendObjectMessage(int what, Object obj) {
        return sendMessage(what, obj);
    }

    public boolean report(int what, int arg1, int arg2) {
        return dispatch(what, arg1, arg2);
    }
}
