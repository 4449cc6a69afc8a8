/*
 * Static helpers for ranking code: reading the stored access token, a login check, debug logging
 * under one tag, and Base64 conversion.
 */
package com.welvinor.card.rank;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.welvinor.card.solitairefree.GameApplication;

import java.nio.charset.StandardCharsets;

public class RankUtils {

    public static String getAccessToken() {
        return GameApplication.getAppContext().getSharedPreferences("Solitaire", Context.MODE_PRIVATE).getString("login_access_token", null);
    }

    public static boolean isLoggedIn() {
        // A missing key yields null, which isEmpty treats like an empty token.
        return !TextUtils.isEmpty(getAccessToken());
    }

    public static void logMessage(String message) {
        Log.d("RankTAG", message);
    }

    public static String encodeBase64(byte[] bytes) {
        // NO_WRAP keeps the output on one line with no line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String parseBody(String body) {
        // Base64 text is decoded, then read as UTF-8; input that is not Base64 makes decode throw
        // IllegalArgumentException.
        return new String(Base64.decode(body, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
