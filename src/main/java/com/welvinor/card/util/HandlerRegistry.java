package com.welvinor.card.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the activity's handlers, each with an inclusive range of message codes. A code
 * inside registered ranges goes to those handlers in registration order until one returns true;
 * any other code goes to every handler.
 */
public class HandlerRegistry implements Handler.Callback {
    private final Activity activity;
    private final ResultCallback callback;
    private final List<ActivityHandler> handlers = new ArrayList<ActivityHandler>();
    private final List<int[]> ranges = new ArrayList<int[]>();

    public HandlerRegistry(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void register(ActivityHandler handler, int from, int to) {
        handler.context = activity;
        handler.hostActivity = activity;
        handler.callback = callback;
        handlers.add(handler);
        ranges.add(new int[]{from, to});
        handler.init();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean inRange = false;
        for (int i = 0; i < handlers.size(); i++) {
            int[] range = ranges.get(i);
            if (msg.what >= range[0] && msg.what <= range[1]) {
                inRange = true;
                if (handlers.get(i).handleMessage(activity, msg)) {
                    return true;
                }
            }
        }
        if (!inRange) {
            for (ActivityHandler handler : handlers) {
                handler.handleMessage(activity, msg);
            }
        }
        return true;
    }

    public void release() {
        for (ActivityHandler handler : handlers) {
            handler.release();
        }
    }
}
