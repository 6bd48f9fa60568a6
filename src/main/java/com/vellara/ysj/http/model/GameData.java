package com.vellara.ysj.http.model;

import java.io.Serializable;
import java.util.List;

/**
 *  description : 游戏（定制）套餐分类
 */
public class GameData implements Serializable {

    private int appId;
    private String appName;
    private String appIcon;
    private List<PackageData> smallSysInstancePackageVOList;

    public int getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public List<PackageData> getSmallSysInstancePackageVOList() {
        return smallSysInstancePackageVOList;
    }
}
