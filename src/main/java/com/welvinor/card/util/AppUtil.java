/*
 * Static helpers about the app and the device: process identity, installed packages, version,
 * channel and ids, opening Play Store links and posting a notification. Each call reads from the
 * system or preferences again; nothing is cached.
 */
package com.welvinor.card.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.util.List;

public class AppUtil {
    private static final String GOOGLE_PLAY = "com.android.vending";

    /**
     * True when this process carries the package's name, that is, it is not one of the app's
     * ":"-named processes.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // The process whose pid matches this one decides the answer.
                if (info.pid == Process.myPid()) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        // A null process list, or no entry for this pid, counts as not the main process.
        return false;
    }

    public static boolean isFacebookInstalled(Context context) {
        return isInstalled(context, "com.facebook.katana");
    }

    public static boolean isGooglePlayInstalled(Context context) {
        return isInstalled(context, GOOGLE_PLAY);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // NameNotFoundException, thrown when the package is not found, is read as not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 0 when the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Empty string when the package info cannot be read.
        return info == null ? "" : info.versionName;
    }

    /**
     * The buy channel stored by GameApplication, "200" until one is stored.
     */
    public static String getAppChannel(Context context) {
        return context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).getString("buy_channel", "200");
    }

    public static String getAppKey(Context context) {
        return context.getPackageName();
    }

    public static String getAndroidId(Context context) {
        // Read from the secure settings on each call.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Opens the url in the Play Store app when it is installed, otherwise in any app that takes it.
     */
    public static void openGooglePlay(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an activity start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isGooglePlayInstalled(context)) {
            // Pinning the package sends the url only to the Play Store; without it, any app that
            // takes the url can open it.
            intent.setPackage(GOOGLE_PLAY);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app takes the url, the error is printed and nothing opens.
            e.printStackTrace();
        }
    }

    public static boolean canPurchase(Context context) {
        // Only the presence of the Play Store is checked here; billing support itself is asked in
        // BillingHelper.startSetup.
        return isGooglePlayInstalled(context);
    }

    /**
     * A tap opens activityIntent; dismissing the notification starts serviceIntent.
     */
    public static void showNotification(Context context, int id, Intent activityIntent, Intent serviceIntent,
                                        String ticker, String title, String text, int icon) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O a channel is required; calling createNotificationChannel again for the
        // existing "game" id keeps that channel rather than making a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("game",
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "game");
        } else {
            builder = new Notification.Builder(context);
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent with the same id,
        // and Android 12 and later require an explicit mutability flag such as FLAG_IMMUTABLE.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        builder.setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, activityIntent, flags))
                .setDeleteIntent(PendingIntent.getService(context, id, serviceIntent, flags));
        // The same id is used for both PendingIntents and the notification, so a later call with
        // that id replaces both the shown notification and its intents.
        manager.notify(id, builder.build());
    }
}
