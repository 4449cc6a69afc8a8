package com.welvinor.card.util;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

/**
 * A handler registered with HandlerRegistry for a range of message codes. context and hostActivity
 * are both the host activity; callback sends results to Unity.
 */
public abstract class ActivityHandler {
    protected Context context;
    protected Activity hostActivity;
    protected ResultCallback callback;

    /**
     * Runs when the handler is registered.
     */
    protected void init() {
    }

    /**
     * Runs when the host activity is destroyed.
     */
    protected void release() {
    }

    public abstract boolean handleMessage(Activity activity, Message msg);
}
