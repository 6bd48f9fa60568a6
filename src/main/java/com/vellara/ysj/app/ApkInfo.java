package com.vellara.ysj.app;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * 已安装应用（安装包）信息
 */
public class ApkInfo implements Serializable {

    private String appName;
    /** 图标不可序列化，只在本进程内使用 */
    private transient Drawable appIcon;
    private long size;
    private String apkDir;
    private String packageName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getApkDir() {
        return apkDir;
    }

    public void setApkDir(String apkDir) {
        this.apkDir = apkDir;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
