/*
 * Runs as a started service that listens for ACTION_USER_PRESENT, which the system sends once the
 * user unlocks the device, and may show one mini window on each such broadcast. The receiver is
 * registered in onCreate and removed in onDestroy, so windows can appear only while the service
 * lives. The notification window is preferred when its configured file exists and its expiry is
 * still ahead; otherwise a coin flip picks one of the two game windows.
 */
package com.prirolix;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.prirolix.config.MiniWindowConfig;
import com.prirolix.views.MiniWindow;
import com.prirolix.views.MiniWindowMathGame;
import com.prirolix.views.MiniWindowNotification;
import com.prirolix.views.MiniWindowSwapGame;
import com.welvinor.card.outside.AbtestSdk;
import com.welvinor.card.solitairefree.GameActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

/**
 * While running, shows one mini window each time the user unlocks the screen, unless the switch is
 * off, a mini window is already showing or the game is in the foreground.
 */
public class MiniWindowService extends Service {

    private final Random random = new Random();

    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMiniWindow();
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, MiniWindowService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered at runtime, so unlocks are heard only between onCreate and onDestroy.
        registerReceiver(unlockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showMiniWindow() {
        // Any one of the three checks is enough to skip this unlock.
        if (!AbtestSdk.isMiniWindowEnabled(this) || MiniWindow.isShowing() || GameActivity.foreground) {
            return;
        }
        String path = MiniWindowConfig.getNotificationPath();
        Calendar expiryDate = MiniWindowConfig.getExpiryDate();
        MiniWindow window;
        // All four checks must pass; a null path or date, a missing file, or an expiry at or
        // before now falls through to the games.
        if (path != null && new File(path).exists() && expiryDate != null && expiryDate.after(Calendar.getInstance())) {
            window = new MiniWindowNotification(this);
        } else if (random.nextBoolean()) {
            window = new MiniWindowMathGame(this);
        } else {
            window = new MiniWindowSwapGame(this);
        }
        window.show();
    }
}
