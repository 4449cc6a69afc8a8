// Stand-in for the maker's remote-config server: answers a key with the values put in for it (put), else fails.
package com.base.services.conf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.base.microservicesbase.exception.InvalidArgumentException;
import com.base.microservicesbase.exception.MissingArgumentException;
import com.base.microservicesbase.exception.NoNetworkException;
import com.base.microservicesbase.exception.ProcessException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ConfigurationApi {
    private static final Map<String, Map<String, String>> answers = new HashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized void put(String key, Map<String, String> values) {
        answers.put(key, values);
    }

    /** A one-key answer: the key with that value. */
    public static void put(String key, String value) {
        put(key, Map.of(key, value));
    }

    public static void getConfiguation(Context context, final String key, Map<String, Object> data,
                                       final ResultCallback<Map<String, String>> callback)
            throws MissingArgumentException, InvalidArgumentException, ProcessException, NoNetworkException {
        final Map<String, String> values;
        synchronized (ConfigurationApi.class) {
            values = answers.get(key);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (values != null) {
                    callback.onSuccess(new HashMap<>(values));
                } else {
                    callback.onFailure(new IOException("configuration server unreachable"));
                }
            }
        });
    }
}
