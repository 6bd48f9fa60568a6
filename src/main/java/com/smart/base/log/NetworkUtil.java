package com.smart.base.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.smart.base.util.AppHelper;

public class NetworkUtil {

    public static String getNetworkType() {
        if (AppHelper.application == null) {
            return "UNKNOWN";
        }
        ConnectivityManager cm = (ConnectivityManager) AppHelper.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getTypeName();
    }

    public static String getOperatorName(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm != null ? tm.getNetworkOperatorName() : null;
        return name == null ? "" : name;
    }
}
