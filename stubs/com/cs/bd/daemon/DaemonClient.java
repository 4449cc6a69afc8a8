// Stand-in for the maker's keep-alive SDK: starts the service configured for the current process.
package com.cs.bd.daemon;

import android.content.Context;
import android.content.Intent;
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

    public void onAttachBaseContext(Context base) {
        String process = ProcessUtil.getProcessName(base);
        for (DaemonConfigurations.DaemonConfiguration c : configurations.configurations) {
            if (c.processName.equals(process)) {
                base.startService(new Intent().setClassName(base.getPackageName(), c.serviceName));
            }
        }
    }
}
