/*
 * Static helpers shared across the SDK: retry and enabled flags held in static fields, path
 * joining, screen brightness changes on an Activity's window, and integer storage in
 * SharedPreferences. The SharedPreferences helpers need the static application field to be set
 * beforehand. All state is static, so each value is global to the process and the last writer
 * wins.
 */
package com.smart.base.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用辅助方法
 */
public class AppHelper {

    /**
     * Must be assigned before getPrefInt or putPrefInt do anything; while it is null, they return
     * -1 or write nothing.
     */
    public static Application application;

    private static boolean autoRetry = true; //自动重试
    private static int retryCount = 3; //重试次数

    public static void setAutoRetry(boolean autoRetry1) {
        autoRetry = autoRetry1;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static boolean isAutoRetry() {
        return autoRetry;
    }

    public static void setRetryCount(int count) {
        retryCount = count;
    }

    // 启用状态
    private static boolean enabled = false;

    // 设置启用状态
    public static void setEnabled(boolean e) {
        enabled = e;
    }

    // 检查是否启用
    public static boolean isEnabled() {
        return enabled;
    }

    // 合并两个路径片段，任一为空时返回空串
    public static String joinPath(String poolName, String templateName) {
        // Example: joinPath("pool", "/tpl") adds a slash to the first part, removes the leading
        // slash from the second and returns "pool/tpl". joinPath("pool", "") returns "".
        if (poolName == null || poolName.isEmpty() || templateName == null || templateName.isEmpty()) {
            return "";
        }

        // 确保poolName以/结尾
        if (!poolName.endsWith("/")) {
            poolName = poolName + "/";
        }

        // 去除templateName开头的/
        if (templateName.startsWith("/")) {
            templateName = templateName.replaceFirst("/", ""); // 去除开头的/
        }

        return poolName + templateName;
    }


    public static void doNothing(String msg) {
    }


    /**
     * 设置屏幕亮度
     */
    public static void setBrightness(Context context, float brightness) {
        // Null or non-Activity contexts are ignored. The window change is posted through
        // runOnUiThread, and any exception there is printed, not thrown.
        if (context != null && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        applyBrightness(((Activity) context).getWindow(), brightness);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void applyBrightness(Window window, float brightness) {
        if(window == null) return;

        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = brightness;
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 获取SharedPreferences中的整数值
    public static int getPrefInt(String key, String accessKey) {
        // -1 means unavailable: no application, an empty accessKey, or no stored value. Because
        // putPrefInt stores only positive numbers, -1 never comes from a value it wrote.
        if (application == null || TextUtils.isEmpty(accessKey)) {
            return -1;
        }
        SharedPreferences sharedPreferences = application.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(accessKey, -1);
    }

    // 向SharedPreferences中写入整数值，仅写入正数
    public static void putPrefInt(String key, String accessKey, int value) {
        if (application == null || TextUtils.isEmpty(accessKey) || value <= 0) {
            return;
        }
        SharedPreferences sharedPreferences = application.getSharedPreferences(key, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(accessKey, value);
        // commit writes before returning, so a getPrefInt call right afterwards sees the value;
        // the calling thread blocks until then.
        editor.commit(); // 同步写入
    }

    public static void checkUidInJson(String jsonStr, boolean netMode) {

        // Parsing runs only when netMode is false and jsonStr is non-empty. A malformed string is
        // printed, not thrown, and nothing is returned.
        if(netMode) return;

        if (TextUtils.isEmpty(jsonStr)) return;

        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.has("uid")) {
                json.getString("uid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 启动时按设置的档位拉流
    private static boolean customProfile = true;

    public static boolean isCustomProfile() {
        return customProfile;
    }
}
