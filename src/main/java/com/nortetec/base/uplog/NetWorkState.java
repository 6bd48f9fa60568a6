package com.nortetec.base.uplog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nortetec.base.util.CommonUtils;

/**
 * 网络类型、运营商和设备标识，用于日志上报
 */
public class NetWorkState {

    public static String getCurrentNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) CommonUtils.sApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TextUtils.isEmpty(info.getSubtypeName()) ? "mobile" : info.getSubtypeName();
            }
            return info.getTypeName();
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static String getSimOperatorInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null ? tm.getSimOperatorName() : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUniqueCUID(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }
}
