package com.welvinor.card.util;

public interface ResultCallback {

    /**
     * Delivers one numbered result, with its two arguments and extra text, to a Unity object's
     * method.
     */
    void onResult(String objectName, String methodName, int what, int arg1, int arg2, String extra);

}
