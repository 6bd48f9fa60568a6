package com.hjq.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for EasyHttp's EasyUtils (com.hjq.http is not served): the main-thread handler.
 */
public final class EasyUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }
}
