/*
 * trackEvent stores, per event name, the last day seen and that day's count, starts the count
 * again on a new day, and passes the count to the statistics uploader.
 */
package com.welvinor.card.uac;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvinor.card.statistics.StatisticsUploader;
import com.welvinor.card.statistics.TimeUtils;

/**
 * Counts each event per day in the "sp_uac" preferences and uploads it with that day's count.
 */
public class UACTracker {

    private static final String GAME_OPEN = "solitaire_game_open";

    public static void trackGameOpenEvent(Context context) {
        trackEvent(context, GAME_OPEN);
    }

    public static void trackEvent(Context context, String event) {
        SharedPreferences sp = context.getSharedPreferences(UACConstant.SP_NAME, Context.MODE_PRIVATE);
        String today = TimeUtils.formatNow("yyyy-MM-dd");
        int count = 1;
        // Dates are compared as local yyyy-MM-dd text; for example, a third call on one day reads
        // 2 and stores 3, while the first call after midnight finds an older date and starts at 1.
        if (today.equals(sp.getString(UACConstant.SP_TRACK_DATE_PREFIX + event, ""))) {
            count = sp.getInt(UACConstant.SP_TRACK_COUNT_PREFIX + event, 0) + 1;
        }
        sp.edit().putString(UACConstant.SP_TRACK_DATE_PREFIX + event, today)
                .putInt(UACConstant.SP_TRACK_COUNT_PREFIX + event, count).apply();
        StatisticsUploader.getInstance(context).upload101Statistics(event, "", "", count, true);
    }
}
