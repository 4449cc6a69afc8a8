/*
 * Builds one semicolon-separated key=value line from the device model, OS release, locale and app
 * version.
 */
package com.welvinor.card.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class DeviceUtils {

    /**
     * One line for the feedback, for example
     * "model=Pixel 7;android=14;lang=en;country=US;version=1.2.0".
     */
    public static String getDeviceInfo(Context context) {
        // The locale comes from the resources' configuration; version is empty when package info
        // cannot be read.
        Locale locale = context.getResources().getConfiguration().locale;
        return "model=" + Build.MODEL + ";android=" + Build.VERSION.RELEASE + ";lang=" + locale.getLanguage()
                + ";country=" + locale.getCountry() + ";version=" + AppUtil.getVersionName(context);
    }
}
