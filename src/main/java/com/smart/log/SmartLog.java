/*
 * Wraps android.util.Log with per-category filtering. A static table maps category ids to tag
 * names, and addLogSwitchTypes fills a set of enabled ids from a comma-separated string. The
 * category-id overloads print only if addLogSwitchTypes has at some point been given a non-empty
 * string, only for enabled ids, and only when the id has a tag; they then pass that tag to the
 * matching tag overload. The string-only overloads always print under the default tag, and ex and
 * printTrack dump a stack trace one line at a time as error entries.
 */
package com.smart.log;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class SmartLog implements ILogTypes{

    private static final String DEFAULT_TAG = "SmartLog";
    /**
     * Maps category id to tag name. The static block fills it once with the 16 ids from 7 to 22,
     * so severity ids 1 to 6 have no entry.
     */
    protected static HashMap<Integer, String> sLogTypes = new HashMap<Integer, String>();
    /**
     * Holds the ids enabled by addLogSwitchTypes; only the presence of a key is checked, and the
     * stored value is always true.
     */
    protected static HashMap<Integer, Boolean> sLogSwitchTypes = new HashMap<Integer, Boolean>();
    private static boolean sSoLoadSuccess = false, sSetLogTypes = false;

    static {
        sLogTypes.put(LOG_NEW_PHONE_PARAMS, S_LOG_NEW_PHONE_PARAMS);
        sLogTypes.put(LOG_JOYSTICK_RAW, S_LOG_JOYSTICK_RAW);
        sLogTypes.put(LOG_REMOTE_CONTROL, S_LOG_REMOTE_CONTROL);
        sLogTypes.put(LOG_FORCE_PORTRAIT, S_LOG_FORCE_PORTRAIT);
        sLogTypes.put(LOG_SEND_SENSOR, S_LOG_SEND_SENSOR);
        sLogTypes.put(LOG_SEND_AV, S_LOG_SEND_AV);
        sLogTypes.put(LOG_CUT_YUV, S_LOG_CUT_YUV);
        sLogTypes.put(LOG_NO_OPS_TIMEOUT, S_LOG_NO_OPS_TIMEOUT);
        sLogTypes.put(LOG_LOAD_SO, S_LOG_LOAD_SO);
        sLogTypes.put(LOG_MOUSE_ROLLER, S_LOG_MOUSE_ROLLER);
        sLogTypes.put(LOG_TOUCH_HANDLER, S_LOG_TOUCH_HANDLER);
        sLogTypes.put(LOG_NETWORK, S_LOG_NETWORK);
        sLogTypes.put(LOG_GLSURFACE_DIRECTION, S_LOG_GLSURFACE_DIRECTION);
        sLogTypes.put(LOG_SCREEN_DIRECTION, S_LOG_SCREEN_DIRECTION);
        sLogTypes.put(LOG_SOFT_DECODE, S_LOG_SOFT_DECODE);
        sLogTypes.put(LOG_WEBSOCKET, S_LOG_WEBSOCKET);
    }
    /**
     * Replaces the enabled set rather than adding to it: "9,18" enables RemoteControl and Network
     * only. Each piece goes to Integer.valueOf untrimmed, so in "9, 18" the " 18" part throws, is
     * printed and is skipped. A null or empty string leaves the set empty but does not clear
     * sSetLogTypes.
     */
    public static void addLogSwitchTypes(String types) {
        sLogSwitchTypes.clear();
        if (!TextUtils.isEmpty(types)) {
            sSetLogTypes = true;
            String[] lTypes = types.split(",");
            for (String type : lTypes) {
                try {
                    int logType = Integer.valueOf(type);
                    sLogSwitchTypes.put(logType, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static void d(int logType,String d){
        // Both checks are needed: the flag stays false until a non-empty list arrives, and the map
        // returns null for ids that are not enabled. An enabled id with no tag, such as a level
        // from 1 to 6, is still dropped by the empty-tag check below.
        if (sSetLogTypes && sLogSwitchTypes.get(logType) != null) {
            String logTypeS = sLogTypes.get(logType);
            if (!TextUtils.isEmpty(logTypeS)) {
                d(logTypeS, d);
            }
        }
    }

    /**
     * Uses the same filtering as the debug overload, but prints at error level; the info, verbose
     * and warn overloads below follow the same pattern.
     */
    public static void e(int logType, String str) {
        if (sSetLogTypes && sLogSwitchTypes.get(logType) != null) {
            String logTypeS = sLogTypes.get(logType);
            if (!TextUtils.isEmpty(logTypeS)) {
                e(logTypeS, str);
            }
        }
    }

    public static void i(int logType,String d){
        if (sSetLogTypes && sLogSwitchTypes.get(logType) != null) {
            String logTypeS = sLogTypes.get(logType);
            if (!TextUtils.isEmpty(logTypeS)) {
                i(logTypeS, d);
            }
        }
    }

    public static void v(int logType,String d){
        if (sSetLogTypes && sLogSwitchTypes.get(logType) != null) {
            String logTypeS = sLogTypes.get(logType);
            if (!TextUtils.isEmpty(logTypeS)) {
                v(logTypeS, d);
            }
        }
    }

    public static void w(int logType,String d){
        if (sSetLogTypes && sLogSwitchTypes.get(logType) != null) {
            String logTypeS = sLogTypes.get(logType);
            if (!TextUtils.isEmpty(logTypeS)) {
                w(logTypeS, d);
            }
        }
    }
    private static void write(int level, String stamp, String str) {
    }
    public static void d(String d){
        d(DEFAULT_TAG, d);
    }

    public static void e(String str) {
        e(DEFAULT_TAG, str);
    }

    public static void i(String d){
        i(DEFAULT_TAG,d);
    }

    /**
     * The exception is never thrown; creating it captures the current call stack. Because the
     * title is also its message, ex logs the title twice.
     */
    public static void printTrack(String title) {
        Exception e = new Exception(title);
        ex(title, e);
    }

    public static void setSoLoadSuccess(boolean success) {
        sSoLoadSuccess = success;
    }

    public static void v(String d){
        v(DEFAULT_TAG,d);
    }

    public static void w(String d){
        w(DEFAULT_TAG,d);
    }

    public static void d(String tag, String d) {
        Log.d(tag, d);
    }

    public static void e(String tag, String str) {
        Log.e(tag, str);
    }

    /**
     * Writes each item as its own error-level entry under the default tag: the title, then the
     * message if it is non-empty, then one entry per stack frame, innermost call first. A null
     * exception logs only the title.
     */
    public static void ex(String title, Exception e) {
        e(DEFAULT_TAG, title);
        if (e != null) {
            String message = e.getMessage();
            if (!TextUtils.isEmpty(message)) {
                e(DEFAULT_TAG, message);
            }
            StackTraceElement[] elements = e.getStackTrace();
            if (elements != null && elements.length > 0) {
                for (int i = 0; i < elements.length; i++) {
                    StackTraceElement element = elements[i];
                    if (element != null) {
                        e(DEFAULT_TAG, element.toString());
                    }
                }
            }
        }
    }

    public static void i(String tag, String d){
        Log.i(tag, d);
    }

    public static void v(String tag, String d){
        Log.v(tag, d);
    }

    public static void w(String tag, String d){
        Log.w(tag, d);
    }
}
