// Stand-in for the maker's GDPR SDK consent manager: keeps the user's choice in the app's preferences.
package com.cs.bd.gdpr.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cs.bd.gdpr.api.GdprApi;
import com.cs.bd.gdpr.core.a_2.b;
import com.cs.bd.gdpr.core.a_2.c;

public class a {
    private static final a instance = new a();

    public static a l() {
        return instance;
    }

    private SharedPreferences prefs() {
        return GdprApi.getInstance().getContext().getSharedPreferences("gdpr_sdk", Context.MODE_PRIVATE);
    }

    public void g() {
        Log.d("GdprSdk", "g");
    }

    public void h() {
        Log.d("GdprSdk", "h");
    }

    public void a(c listener) {
        prefs().edit().putBoolean("agree", true).commit();
        listener.a(0, true);
    }

    public void b(c listener) {
        prefs().edit().putBoolean("agree", false).commit();
        listener.a(0, false);
    }

    public void a(b listener) {
        listener.a(prefs().getBoolean("agree", false));
    }
}
