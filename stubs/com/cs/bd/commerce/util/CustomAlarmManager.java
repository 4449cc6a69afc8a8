// Stand-in for the maker's commerce alarm manager: one alarm per tag.
package com.cs.bd.commerce.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CustomAlarmManager {
    private static CustomAlarmManager instance;
    private final Map<String, CustomAlarm> alarms = new HashMap<>();

    public static synchronized CustomAlarmManager getInstance(Context context) {
        if (instance == null) {
            instance = new CustomAlarmManager();
        }
        return instance;
    }

    public synchronized CustomAlarm getAlarm(String tag) {
        CustomAlarm alarm = alarms.get(tag);
        if (alarm == null) {
            alarm = new CustomAlarm(tag);
            alarms.put(tag, alarm);
        }
        return alarm;
    }
}
