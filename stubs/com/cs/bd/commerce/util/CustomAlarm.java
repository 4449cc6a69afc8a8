// Stand-in for the maker's commerce alarm: repeats on the main looper and keeps trigger times in the given preferences.
package com.cs.bd.commerce.util;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class CustomAlarm {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Runnable> scheduled = new HashMap<>();
    private final String tag;

    public interface OnAlarmListener {
        void onAlarm(int alarmId);
    }

    CustomAlarm(String tag) {
        this.tag = tag;
    }

    public synchronized void alarmRepeatInRealTime(final SharedPreferences prefs, final int alarmId, long delay,
                                                   final long interval, boolean fromLastTrigger, final OnAlarmListener listener) {
        long last = prefs.getLong(key(alarmId), 0);
        if (fromLastTrigger && last > 0) {
            delay = Math.max(0, last + interval - System.currentTimeMillis());
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                saveTriggerTime(prefs, alarmId);
                handler.postDelayed(this, interval);
                listener.onAlarm(alarmId);
            }
        };
        handler.removeCallbacks(scheduled.put(alarmId, r));
        handler.postDelayed(r, delay);
    }

    public void saveTriggerTime(SharedPreferences prefs, int alarmId) {
        prefs.edit().putLong(key(alarmId), System.currentTimeMillis()).apply();
    }

    private String key(int alarmId) {
        return "custom_alarm_" + tag + "_" + alarmId;
    }
}
