package com.welvinor.card.solitairefree;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Second-process service from the daemon configuration. It does no work and only keeps itself
 * running.
 */
public class WorkerProcessService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
