package org.garsario.exec_cmd;

import java.lang.reflect.Method;

import org.webrtc.Logging;

/**
 * android.os.SystemProperties (a hidden API) reached by reflection.
 */
public class SysProp {
    private static final String TAG = "SysProp";

    public static String get(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            Logging.e(TAG, "get " + key + " failed", e);
            return def;
        }
    }

    public static void set(String key, String value) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            set.invoke(null, key, value);
        } catch (Exception e) {
            Logging.e(TAG, "set " + key + " failed", e);
        }
    }
}
