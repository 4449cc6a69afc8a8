// Stand-in for the maker's keep-alive SDK: wakes the receiver configured for the current process, which starts its service.
package com.cs.bd.daemon;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.base.firebasesdk.util.ProcessUtil;

public class DaemonClient {
    private static final DaemonClient instance = new DaemonClient();
    private DaemonConfigurations configurations;

    public static DaemonClient getInstance() {
        return instance;
    }

    public void prepare() {
        Log.d("DaemonClient", "prepare");
    }

    public void setDaemonConfigurations(DaemonConfigurations configurations) {
        this.configurations = configurations;
    }

    public void onAttachBaseContext(final Context base) {
        String process = ProcessUtil.getProcessName(base);
        for (DaemonConfigurations.DaemonConfiguration c : configurations.configurations) {
            if (c.processName.equals(process)) {
                final Intent wake = new Intent().setClassName(base.getPackageName(), c.receiverName);
                // Sent from the main loop, once the app's receivers are registered.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        base.sendBroadcast(wake);
                    }
                });
            }
        }
    }
}
