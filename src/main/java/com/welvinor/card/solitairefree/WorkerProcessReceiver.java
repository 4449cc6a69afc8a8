package com.welvinor.card.solitairefree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Second-process receiver from the daemon configuration. It starts WorkerProcessService.
 */
public class WorkerProcessReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, WorkerProcessService.class));
    }
}
