// Stand-in for the maker's sign-in SDK: register succeeds; each access token is new.
package com.cs.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cs.account.register.callback.RegisterCallback;

import java.util.UUID;

public class AccountSdk {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static volatile boolean registered;

    public static void init(Context context) {
        Log.d("AccountSdk", "init");
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setTestMode(boolean testMode) {
    }

    public static void register(final RegisterCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                registered = true;
                callback.onSuccess();
            }
        });
    }

    public static void getAccessToken(final AccessTokenCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (registered) {
                    callback.onSuccess(UUID.randomUUID().toString());
                } else {
                    callback.onFailure(401, "not registered");
                }
            }
        });
    }
}
