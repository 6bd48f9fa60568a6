package com.baidu.armvm.log;

import android.util.Log;

/** Debug log of the SDK, written only once the "debug" preload parameter has switched it on. */
public class BLog {
    private static boolean sLogOn = false;

    public static void setLogOn(boolean logOn) {
        sLogOn = logOn;
    }

    public static void d(String tag, String msg) {
        if (sLogOn) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sLogOn) {
            Log.i(tag, msg);
        }
    }
}
