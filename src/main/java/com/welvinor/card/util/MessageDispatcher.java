/*
 * Keeps at most one main-looper Handler per Context in a static map: init or create registers it,
 * getInstance looks it up, and destroy unregisters it and drops its pending messages. Each
 * dispatch, send, post and report method builds a pooled Message from what, arg1, arg2 and an
 * optional obj and queues it. The callback therefore handles it later on the main thread, whatever
 * thread made the call.
 */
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
public class MessageDispatcher extends Handler {
    /**
     * A concurrent map, so registration and lookup from any thread need no extra lock; keys are
     * matched with the Context's equals.
     */
    private static final Map<Context, MessageDispatcher> instances = new ConcurrentHashMap<Context, MessageDispatcher>();

    private MessageDispatcher(Handler.Callback callback) {
        // Bound to the main looper, so messages run on the main thread even when the dispatcher is
        // built on another thread.
        super(Looper.getMainLooper(), callback);
    }

    public static MessageDispatcher init(Context context, Handler.Callback callback) {
        MessageDispatcher dispatcher = new MessageDispatcher(callback);
        // A second init for the same context replaces the entry, and getInstance then returns the
        // newer dispatcher.
        instances.put(context, dispatcher);
        return dispatcher;
    }

    public static MessageDispatcher create(Activity activity, HandlerRegistry registry) {
        return init(activity, registry);
    }

    public static MessageDispatcher getInstance(Context context) {
        return instances.get(context);
    }

    public static void destroy(Context context) {
        MessageDispatcher dispatcher = instances.remove(context);
        if (dispatcher != null) {
            // A null token removes every queued message and posted callback of this handler,
            // delayed ones included.
            dispatcher.removeCallbacksAndMessages(null);
        }
    }

    public boolean dispatch(int what, int arg1, int arg2) {
        return sendMessage(obtainMessage(what, arg1, arg2));
    }

    public boolean dispatch(int what, int arg1, int arg2, Object obj) {
        return sendMessage(obtainMessage(what, arg1, arg2, obj));
    }

    /**
     * The delay is in milliseconds from now; Android treats a negative delay as zero.
     */
    public boolean dispatchDelayed(int what, int arg1, int arg2, long delay) {
        return sendMessageDelayed(obtainMessage(what, arg1, arg2), delay);
    }

    public boolean dispatchDelayed(int what, int arg1, int arg2, Object obj, long delay) {
        return sendMessageDelayed(obtainMessage(what, arg1, arg2, obj), delay);
    }

    public boolean postMessage(int what, int arg1, int arg2, Object obj) {
        return dispatch(what, arg1, arg2, obj);
    }

    /**
     * In this form arg1 and arg2 stay 0.
     */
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
