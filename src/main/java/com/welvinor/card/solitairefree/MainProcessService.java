/*
 * Keeps periodic work going for the main process through CustomAlarmManager repeating alarms:
 * statistics every 4 h, float-window ad init every 30 min, the mini-window config every 8 h, and
 * daily notifications at 13:00 and 19:00 when the GDPR user status is 0. Each alarm is keyed by a
 * tag and stores its state in the "Solitaire" preferences. onStartCommand returns START_STICKY and
 * counts notification clicks that arrive as service intents. Work that needs the statistics SDK
 * waits until GameApplication has set sdkInitialized.
 */
package com.welvinor.card.solitairefree;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.cs.bd.commerce.util.CustomAlarm;
import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.bd.gdpr.api.GdprApi;
import com.cs.statistic.StatisticsManager;
import com.game.floatwindowad.FloatWindowAdManager;
import com.prirolix.config.MiniWindowConfig;
import com.welvinor.card.outside.AbtestSdk;
import com.welvinor.card.statistics.StatisticsUploader;
import com.welvinor.card.util.AppUtil;

import java.util.Calendar;

public class MainProcessService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        // Delay and interval are 4 h = 14 400 000 ms, well within int range.
        scheduleAlarm(100, "game_daemon", 4 * 3600 * 1000, 4 * 3600 * 1000, new Runnable() {
            @Override
            public void run() {
                uploadDaemonStatistics();
            }
        });

        //定时初始化悬浮窗
        scheduleAlarm(101, "init_float", 30 * 60 * 1000, 30 * 60 * 1000, new Runnable() {
            @Override
            public void run() {
                // A null context means GameApplication.onCreate has not run in this process yet.
                if (GameApplication.getAppContext() == null) {
                    return;
                }

                SharedPreferences sp = getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
                // Respects the same can_init_sdk flag that gates initAllSdks.
                if (!sp.getBoolean("can_init_sdk", true)) {
                    return;
                }
                FloatWindowAdManager.getInstance().init(GameApplication.getAppContext(), GameApplication.getBuyChannel());
            }
        });

        // 拉取远程Miniwindow配置
        scheduleAlarm(102, "pull_mini_config", 8 * 3600 * 1000, 8 * 3600 * 1000, new Runnable() {
            @Override
            public void run() {
                //拉取远程配置
                if (AbtestSdk.isMiniWindowEnabled(getApplicationContext())) {
                    MiniWindowConfig.fetchRemoteConfig(getApplicationContext());
                }
            }
        });

        // Notification
        scheduleNotification(102);
        scheduleNotification(103);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        handleNotificationIntent(intent);
        // With START_STICKY the system may restart the service with a null intent, which
        // handleNotificationIntent handles.
        return START_STICKY;
    }

    private void handleNotificationIntent(Intent intent) {
        if (intent != null && intent.hasExtra("intentFromNotification")) {
            // The extra carries 214307, set when the notification is built.
            int notifyId = intent.getIntExtra("intentFromNotification", -1);
            Log.d("DWM", String.format("intent notificationid %d", notifyId));

            StatisticsUploader.getInstance(getApplicationContext()).upload101Statistics("solitaire_notice_click", "", "", 1, true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Shuts down the statistics manager along with the service.
        StatisticsManager.getInstance(getApplicationContext()).destory();
        super.onDestroy();
    }

    private void scheduleAlarm(int alarmId, String tag, int delay, int interval, final Runnable r) {
        // getAlarm(tag) selects the alarm by tag, and onAlarm runs the Runnable with the alarm id
        // ignored.
        CustomAlarmManager.getInstance(MainProcessService.this).getAlarm(tag).alarmRepeatInRealTime(
                getSharedPreferences("Solitaire", Context.MODE_PRIVATE),
                alarmId, delay, interval, true, new CustomAlarm.OnAlarmListener() {
                    @Override
                    public void onAlarm(int id) {
                        r.run();
                    }
                });
    }

    private void uploadDaemonStatistics() {
        // Runs on the main thread and, until initStatistics has set sdkInitialized, posts itself
        // again every 100 ms; the can_init_sdk check comes only after that wait.
        GameApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (!GameApplication.sdkInitialized) { // 统计sdk尚未初始化时稍后再执行一次
                    GameApplication.postToMainThreadDelayed(this, 100L);
                    return;
                }
                SharedPreferences sp = getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
                if (!sp.getBoolean("can_init_sdk", true)) {
                    return;
                }
                Context context = getApplicationContext();
                if (context == null) {
                    return;
                }
                sp = context.getSharedPreferences("Solitaire", Context.MODE_PRIVATE);
                final int abtestId = sp.getInt("abtest_id", -1);
                final int miniAbId = sp.getInt("mini_ab_id", 10012);

                // Two alarm-driven protocol 19 uploads, one per A/B id, then
                // GameApplication.upload19Statistics waits for the advertising id before its own
                // upload.
                StatisticsUploader.getInstance(MainProcessService.this.getApplicationContext()).upload19StatisticsWithAlarm(false, abtestId, true);
                StatisticsUploader.getInstance(MainProcessService.this.getApplicationContext()).upload19StatisticsWithAlarm(false, miniAbId, false);
                GameApplication.upload19Statistics(MainProcessService.this.getApplicationContext(), "MainProcessService.onAlarm");
            }
        });
    }

    private void scheduleNotification(int typeId) {
        // Notifications are scheduled only when the GDPR user status is 0.
        boolean notificationsAllowed = GdprApi.getInstance().getUserStatus() == 0;
        if (!notificationsAllowed) {
            return;
        }
        final String notificationTitle, notificationContent;
        int stHour;
        String tag;
        // 102 selects the 13:00 notification; any other id selects 19:00.
        if (typeId == 102) {
            stHour = 13;
            tag = "notification_noon";
            notificationTitle = getString(R.string.notification_title_1);
            notificationContent = getString(R.string.notification_content_1);
        } else {
            stHour = 19;
            tag = "notification_night";
            notificationTitle = getString(R.string.notification_title_2);
            notificationContent = getString(R.string.notification_content_2);
        }
        // The first run is at the next target hour and later runs come every 86 400 000 ms (24 h).
        scheduleAlarm(typeId, tag, computeDelayToHour(stHour), 86400000, new Runnable() {
            @Override
            public void run() {
                Intent mIntent = new Intent(MainProcessService.this, GameActivity.class);
                // 214307 is both the notification id and the extra that handleNotificationIntent
                // checks.
                mIntent.putExtra("intentFromNotification", 214307);//添加弹窗自定义标记

                Intent pIntent = new Intent(MainProcessService.this, MainProcessService.class);
                pIntent.putExtra("intentFromNotification", 214307);//添加弹窗自定义标记

                AppUtil.showNotification(MainProcessService.this, 214307, mIntent, pIntent, notificationContent, notificationTitle, notificationContent, R.mipmap.ic_launcher);
                StatisticsUploader.getInstance(GameApplication.getAppContext()).upload101Statistics("solitaire_notice_show", "", "", 0, true);
            }
        });
    }

    /**
     * Example: at 14:30 with stHour 13, today's 13:00 has passed, so the target becomes tomorrow
     * 13:00 and the delay is 22.5 h = 81 000 000 ms. At exactly the target time the delay is 0, so
     * the result is always under 24 h and fits in an int.
     */
    private int computeDelayToHour(int stHour) {
        final long curTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, stHour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (curTime > calendar.getTimeInMillis()) {//当前已经超过目标时间，推迟到明天同一时间
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return (int)(calendar.getTimeInMillis() - curTime);
    }

}
