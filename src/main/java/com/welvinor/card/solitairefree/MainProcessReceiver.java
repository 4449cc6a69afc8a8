package com.welvinor.card.solitairefree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Main-process receiver from the daemon configuration. It starts MainProcessService.
 */
public class MainProcessReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, MainProcessService.class));
    }
}
