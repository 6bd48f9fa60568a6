package com.vellara.ysj.other;

import com.dranevel.app.BuildConfig;

/**
 * App 配置管理类
 */
public final class AppConfig {

    /**
     * 当前是否为调试模式
     */
    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    /**
     * 获取当前应用的版本码
     */
    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * 获取 Bugly Id
     */
    public static String getBuglyId() {
        return BuildConfig.BUGLY_ID;
    }

    /**
     * 获取服务器主机地址（系统属性 ysj.host 可改指本机的服务）
     */
    public static String getHostUrl() {
        return System.getProperty("ysj.host", BuildConfig.HOST_URL);
    }
}
