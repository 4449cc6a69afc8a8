// Stand-in for the maker's game SDK and its gift-code server: a code put in (put) gives its reward text, any other "INVALID_CODE".
package com.fungameplay.gamesdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fungameplay.gamesdk.common.a.b;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class c_2 {
    private static final Map<String, String> rewards = new HashMap<>();
    static final Handler handler = new Handler(Looper.getMainLooper());
    private static final c_2 instance = new c_2();
    private String id;

    public static synchronized void put(String code, String reward) {
        rewards.put(code, reward);
    }

    static synchronized String reward(String code) {
        return rewards.get(code);
    }

    public static void a(Application application) {
        GameSdk.getInstance().context = application;
        SharedPreferences sp = application.getSharedPreferences("game_sdk", Context.MODE_PRIVATE);
        if (!sp.contains("id")) {
            sp.edit().putString("id", UUID.randomUUID().toString()).commit();
        }
        instance.id = sp.getString("id", null);
    }

    public static c_2 b() {
        return instance;
    }

    public String a() {
        return id;
    }

    public static void a(final String id, String code, final com.fungameplay.gamesdk.pay.a.b callback) {
        final String reward = reward(code);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reward != null) {
                    callback.a(id, new b(reward));
                } else {
                    callback.a("INVALID_CODE", new Exception("INVALID_CODE"));
                }
            }
        });
    }
}
