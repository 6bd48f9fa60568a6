package com.nortetec.commonplaysdk;

import android.text.TextUtils;

import com.nortetec.base.util.CommonUtils;

import java.util.regex.Pattern;

/**
 * 接入参数校验与clientToken生成
 */
public class BgsUtils {
    private static final Pattern DOMAIN = Pattern.compile(
            "^(?=.{1,253}$)([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,63}$");
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public static boolean isValidDomain(String host) {
        return !TextUtils.isEmpty(host) && DOMAIN.matcher(host).matches();
    }

    public static boolean isValidIp(String ip) {
        return !TextUtils.isEmpty(ip) && IPV4.matcher(ip).matches();
    }

    /**
     * clientToken：appId、uuid、时间戳与随机串，以"_"分隔
     */
    public static String createClientToken(int appId) {
        return appId + "_" + CommonUtils.getUUID() + "_" + System.currentTimeMillis() + "_" + CommonUtils.getRandomString(16);
    }
}
