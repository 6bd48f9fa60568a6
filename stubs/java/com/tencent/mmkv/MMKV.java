package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for com.tencent.mmkv.MMKV: the served library needs a native library that cannot load
 * on a JVM. Each MMKV id is kept in the SharedPreferences file of that name; writes are committed
 * at once, as MMKV's are.
 */
public final class MMKV {

    private static final String DEFAULT_ID = "mmkv.default";

    private static Context sContext;

    private final SharedPreferences mPreferences;

    private MMKV(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static String initialize(Context context) {
        sContext = context.getApplicationContext();
        return sContext.getFilesDir() + "/mmkv";
    }

    public static MMKV mmkvWithID(String mmapID) {
        if (sContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV(sContext.getSharedPreferences(mmapID, Context.MODE_PRIVATE));
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID(DEFAULT_ID);
    }

    public boolean encode(String key, boolean value) {
        return mPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return mPreferences.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, long value) {
        return mPreferences.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, String value) {
        return mPreferences.edit().putString(key, value).commit();
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public int decodeInt(String key) {
        return decodeInt(key, 0);
    }

    public int decodeInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public long decodeLong(String key) {
        return mPreferences.getLong(key, 0);
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return decodeBool(key, defaultValue);
    }

    public MMKV putBoolean(String key, boolean value) {
        encode(key, value);
        return this;
    }

    public void clearAll() {
        mPreferences.edit().clear().commit();
    }
}
