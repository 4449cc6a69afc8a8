// Stand-in for the maker's GDPR SDK: holds the app context where the user's choice and status are kept ("gdpr_sdk" preferences; status 0, normal, until set).
package com.cs.bd.gdpr.api;

import android.content.Context;

import com.cs.bd.gdpr.core.GdprConfig;

public class GdprApi {
    private static final GdprApi instance = new GdprApi();
    private Context context;

    public static GdprApi getInstance() {
        return instance;
    }

    public void init(Context context, GdprConfig config) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public int getUserStatus() {
        return context.getSharedPreferences("gdpr_sdk", Context.MODE_PRIVATE).getInt("user_status", 0);
    }
}
