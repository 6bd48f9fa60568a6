package com.vellara.ysj.util;

import android.content.Context;

import com.tencent.mmkv.MMKV;

/**
 * 记录用户拒绝过的权限，拒绝后不再反复申请
 */
public final class PermisstionsUtil {

    private static final String CACHE_ID = "permission_cache";

    private PermisstionsUtil() {}

    public static boolean isPermissionRefused(Context context, String key) {
        return MMKV.mmkvWithID(CACHE_ID).decodeBool(key, false);
    }

    public static void savePermissionRefused(Context context, String key, boolean refused) {
        MMKV.mmkvWithID(CACHE_ID).encode(key, refused);
    }
}
