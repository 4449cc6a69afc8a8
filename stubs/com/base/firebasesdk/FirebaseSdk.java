// Stand-in for the maker's Firebase wrapper: keeps its settings and logs the init.
package com.base.firebasesdk;

import android.content.Context;
import android.util.Log;

public class FirebaseSdk {
    private static String productId;
    private static boolean debug;

    public static void setProductId(String id) {
        productId = id;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void init(Context context) {
        Log.i("FirebaseSdk", "init product " + productId + " debug " + debug);
    }
}
