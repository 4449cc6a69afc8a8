// Stand-in for the maker's statistics SDK: every upload is logged and its text kept in uploads.
package com.cs.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cs.statistic.beans.OptionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class StatisticsManager {
    public static final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
    private static StatisticsManager instance;
    private static String basicInfo;
    private boolean logEnabled;

    public static void initBasicInfo(String packageName, String productId, String provider) {
        basicInfo = packageName + "," + productId + "," + provider;
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    public static synchronized String getUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("statistics_sdk", Context.MODE_PRIVATE);
        String id = sp.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("user_id", id).apply();
        }
        return id;
    }

    public void enableLog(boolean enabled) {
        logEnabled = enabled;
    }

    public void destory() {
        Log.d("StatisticsManager", "destory");
    }

    public void uploadStaticData(int logId, int funId, String data) {
        upload("uploadStaticData(" + logId + ", " + funId + ", " + data + ")");
    }

    public void uploadStaticDataForOptions(int logId, int funId, String data, Object callback, OptionBean option) {
        upload("uploadStaticDataForOptions(" + logId + ", " + funId + ", " + data + ")");
    }

    public void upLoadBasicInfoStaticData(String channel, boolean b1, boolean b2, String abTestId, boolean isInstall, String data) {
        upload("upLoadBasicInfoStaticData(" + channel + ", " + b1 + ", " + b2 + ", " + abTestId + ", " + isInstall + ", " + data + ")");
    }

    public void upLoadStaticData(String data) {
        upload("upLoadStaticData(" + data + ")");
    }

    private void upload(String text) {
        Log.i("StatisticsManager", basicInfo + " " + text);
        uploads.add(text);
    }
}
