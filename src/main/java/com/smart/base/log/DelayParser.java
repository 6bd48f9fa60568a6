package com.smart.base.log;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放状态标记与延时解析
 */
public class DelayParser {
    private static boolean started;
    private static boolean restart;
    private static boolean reconnected;
    private static boolean profileChanged;
    private static int profileLevel = -1;

    public static int parseDelayTime(String info) {
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject json = new JSONObject(info);
                return json.optInt("netDelay", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static void setStarted(boolean isStarted) {
        started = isStarted;
    }

    public static void setRestart(boolean isRestart) {
        restart = isRestart;
    }

    public static void setReconnected(boolean isReconnected) {
        reconnected = isReconnected;
    }

    public static void setProfile(boolean changed, int level) {
        profileChanged = changed;
        profileLevel = level;
    }

    public static void reset() {
        started = false;
        restart = false;
        reconnected = false;
    }

    public static void clear() {
        reset();
        profileChanged = false;
        profileLevel = -1;
    }
}
