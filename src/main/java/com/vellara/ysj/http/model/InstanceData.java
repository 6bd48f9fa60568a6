package com.vellara.ysj.http.model;

import java.io.Serializable;

/**
 *  description : 云手机实例
 */
public class InstanceData implements Serializable {

    /** 实例编号 */
    private String jzyCode;
    private String instanceCode;
    private String name;
    /** 0 自己的 1 已授权给他人 2 他人授权给我 */
    private String auth;
    /** 渠道 1 Bd 2 Hy 3 By */
    private int source;
    /** 到期时间 yyyy-MM-dd HH:mm:ss */
    private String expireTime;
    private String createTime;
    /** ONLINE / OFFLINE */
    private String onlineStatus;
    /** MAINTAIN / NORMAL */
    private String maintainStatus;
    private String screenshotUrl;
    private String instanceGrade;
    private String instanceGradeIcon;
    /** 1 定制（游戏）实例 */
    private int customization;
    private String customizationIcon;
    private String cornerName;
    private int appId;

    public String getJzyCode() {
        return jzyCode;
    }

    public String getInstanceCode() {
        return instanceCode;
    }

    public String getName() {
        return name;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public int getSource() {
        return source;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public String getMaintainStatus() {
        return maintainStatus;
    }

    public String getScreenshotUrl() {
        return screenshotUrl;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        this.screenshotUrl = screenshotUrl;
    }

    public String getInstanceGrade() {
        return instanceGrade;
    }

    public String getInstanceGradeIcon() {
        return instanceGradeIcon;
    }

    public int getCustomization() {
        return customization;
    }

    public String getCustomizationIcon() {
        return customizationIcon;
    }

    public String getCornerName() {
        return cornerName;
    }

    public int getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        return "InstanceData{jzyCode='" + jzyCode + "', instanceCode='" + instanceCode + "', name='" + name
                + "', source=" + source + ", auth='" + auth + "', expireTime='" + expireTime + "'}";
    }
}
