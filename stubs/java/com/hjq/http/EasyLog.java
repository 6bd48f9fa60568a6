package com.hjq.http;

import android.util.Log;

/**
 * Stand-in for EasyHttp's EasyLog (com.hjq.http is not served): writes to logcat.
 */
public final class EasyLog {

    private static final String TAG = "EasyHttp";

    public static void print(String log) {
        Log.i(TAG, String.valueOf(log));
    }

    public static void print(String key, String value) {
        Log.i(TAG, key + value);
    }

    public static void print(Throwable throwable) {
        Log.e(TAG, throwable.getMessage(), throwable);
    }
}
